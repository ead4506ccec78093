/*
 * Checks how BrowserActivity uses its "url" and "comeFOr" extras. The WebView loads the url,
 * comeFOr values 1 and 2 choose different action-bar titles, and a missing url finishes the screen
 * with a custom toast.
 */
package com.drataro.android.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.drataro.android.AppTestCase;
import com.drataro.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class BrowserActivityTest extends AppTestCase {

    private static final String POLICY = "http://policy.example/hdwallpapers/pp";

    private BrowserActivity open(Intent intent) {
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    @Test
    public void loadsTheUrlUnderThePrivacyPolicyTitle() {
        // Extra keys are case-sensitive, so "comeFOr" has to be spelled exactly as the activity
        // reads it.
        BrowserActivity activity = open(new Intent(app, BrowserActivity.class).putExtra("url", POLICY).putExtra("comeFOr", 1));
        assertEquals(POLICY, shadowOf((WebView) activity.findViewById(R.id.id_web_view)).getLastLoadedUrl());
        assertEquals("Privacy Policy", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void secondTitleAndMissingUrl() {
        BrowserActivity labs = open(new Intent(app, BrowserActivity.class).putExtra("url", POLICY).putExtra("comeFOr", 2));
        assertEquals("Sample Labs", labs.getSupportActionBar().getTitle());

        // This intent has a comeFOr value but no url. The activity must finish during setup rather
        // than load an empty page.
        BrowserActivity none = open(new Intent(app, BrowserActivity.class).putExtra("comeFOr", 1));
        assertTrue(none.isFinishing());
        // The toast uses a custom layout, so its text is read from id_text_message inside the
        // toast's view.
        assertEquals("Not an Url.", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.id_text_message)).getText().toString());
    }
}
