/*
 * Loads the page from the "url" extra into a WebView with JavaScript, multiple windows and pinch
 * zoom, and shows page progress in a ProgressBar. The "comeFOr" extra picks the action-bar title
 * and decides whether the window title follows loading. The back key and back press first walk
 * back through the WebView history before leaving the activity. Without a url, the activity shows
 * a toast and finishes at once.
 */
package com.drataro.android.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.util.ToastHelper;

import com.drataro.android.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BrowserActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    private WebView webView;

    private void setupActionBar() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar!=null){
            // A missing "comeFOr" reads as 1 here; values other than 1 and 2 leave the title
            // unchanged.
            if (getIntent().getIntExtra("comeFOr", 1)==1){
                supportActionBar.setTitle("Privacy Policy");
            }else if (getIntent().getIntExtra("comeFOr", 1)==2){
                supportActionBar.setTitle("Sample Labs");
            }
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            setContentView(R.layout.activity_browser);
            setupActionBar();
            // The same extra is read with default 0, so title updates run only when it is 0 or
            // absent. A missing extra therefore gives both the first action-bar title and the
            // loading titles.
            final boolean loadingEnabled = getIntent().getIntExtra("comeFOr", 0)==0;
            progressBar = findViewById(R.id.id_progress_bar);
            webView = findViewById(R.id.id_web_view);
            WebSettings webSettings = webView != null ? webView.getSettings() : null;
            if (webSettings!=null)webSettings.setJavaScriptEnabled(true);
            if (webSettings!=null)webSettings.setSupportMultipleWindows(true);
            if (webSettings!=null)webSettings.setBuiltInZoomControls(true);
            if (webSettings!=null)webSettings.setDisplayZoomControls(false);
            if (webView!=null)webView.setVerticalScrollBarEnabled(false);
            if (webView!=null)webView.setHorizontalScrollBarEnabled(false);
            if (webView!=null)webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    if (loadingEnabled)
                    setTitle("Loading...");
                    // Progress bands: 0–20 and exactly 85 make the bar visible, 21–84 show
                    // determinate progress, 86–95 set the progress and may show the url as title,
                    // and anything above 95 hides the bar. For example, 90 sets progress 90 and 96
                    // hides the bar.
                    if (progress >= 21 && progress <= 84) {
                        progressBar.setIndeterminate(false);
                        progressBar.setProgress(progress);
                    } else if (progress > 95) {
                        if (progressBar!=null)progressBar.setVisibility(View.GONE);
                    } else if (progress > 85) {
                        progressBar.setProgress(progress);
                        if (loadingEnabled)
                        setTitle(url);
                    } else {
                        if (progressBar!=null)progressBar.setVisibility(View.VISIBLE);
                    }
                }
            });
            if (webView!=null)webView.loadUrl(getIntent().getStringExtra("url"));
        }else{
            ToastHelper.Companion.getInstance().showToast(this,"Not an Url.", Toast.LENGTH_SHORT);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Returning true consumes the key, so the activity stays open while there is history
            // to go back to.
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow closes the activity instead of going back in the WebView.
        if (item.getItemId()==android.R.id.home){
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        }else{
            super.onBackPressed();
        }
    }

    public static final Companion Companion = new Companion(null);
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

    }
}
