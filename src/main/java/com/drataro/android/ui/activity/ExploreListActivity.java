/*
 * Shows the image list for the category named in the "code" extra, which is also the toolbar
 * title, and finishes at once when that extra is missing. The list fragment gets the "comeFOr"
 * extra as its second argument, with 5 as the default. When SessionPrefs reports search enabled, a
 * toolbar button opens SearchActivity for a result, and a successful result is passed to the
 * fragment's search.
 */
package com.drataro.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import app.session.SessionPrefs;
import app.category.ui.ImageListFragment;

import com.drataro.android.R;

public final class ExploreListActivity extends AppCompatActivity {

    private ImageListFragment listFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getStringExtra("code")==null){
            finish();
        }else{
            setContentView(R.layout.main_activity_explore_list);
            setupViews();
            // A recreated activity keeps the list restored with it.
            listFragment = (ImageListFragment) getSupportFragmentManager().findFragmentByTag("List");
            if (listFragment == null) {
                listFragment = ImageListFragment.factory.newInstance(getIntent().getStringExtra("code"), getIntent().getIntExtra("comeFOr", 5));
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.id_fragment, listFragment, "List");
                fragmentTransaction.commit();
            }
        }
    }

    private void setupViews(){
        TextView textView = findViewById(R.id.id_text_title);
        textView.setText(getIntent().getStringExtra("code"));
        findViewById(R.id.id_image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The search button is made visible and given its click handler only when SessionPrefs
        // reports search enabled.
        if (SessionPrefs.Companion.getInstance(this).isSearchEnabled()) {
            View searchView = findViewById(R.id.id_image_search);
            searchView.setVisibility(View.VISIBLE);
            findViewById(R.id.id_image_search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExploreListActivity.this.startActivityForResult(new Intent(ExploreListActivity.this, SearchActivity.class), 112);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 112 ties this result to the search launch above; the returned "code" extra
        // becomes the search query.
        if (requestCode==112 && resultCode==RESULT_OK){
            listFragment.search(data.getStringExtra("code"));
        }
    }
}
