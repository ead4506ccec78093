/*
 * Shows the bookmarked items in an ImageListFragment, with a toolbar button that clears every
 * stored bookmark after the user confirms. The fragment gets the intent's "code" extra and mode 1
 * and is tagged "List", so a recreated activity finds it again. After each clear-all, the static
 * listener set through Companion.setRemoveListener is called with a null view.
 */
package com.drataro.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentTransaction;

import app.database.DataRepository;
import app.bookmark.BookmarkListener;
import app.category.ui.ImageListFragment;
import app.ui.dialog.BadgeListener;
import app.ui.dialog.CustomAlertDialog;

import com.drataro.android.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BookmarkActivity extends AppCompatActivity {

    /**
     * Kept so the clear-all callback can empty the visible list with resetList.
     */
    private ImageListFragment listFragment;
    /**
     * Static, so it outlives the activity and is shared by all instances; it is set only through
     * Companion.setRemoveListener.
     */
    private static View.OnClickListener removeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_explore_list);
        setupViews();
        // A recreated activity keeps the list restored with it.
        listFragment = (ImageListFragment) getSupportFragmentManager().findFragmentByTag("List");
        if (listFragment == null) {
            listFragment = ImageListFragment.factory.newInstance(getIntent().getStringExtra("code"), 1);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.id_fragment, listFragment, "List");
            fragmentTransaction.commit();
        }
    }

    private void setupViews(){
        TextView toolbarTitle = findViewById(R.id.id_text_title);
        toolbarTitle.setText(R.string.string_activity_name_favorite);
        findViewById(R.id.id_image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The delete button is shown only when the repository holds at least one bookmark at the
        // moment the views are set up.
        if (new DataRepository(this).count()!=0) {
            AppCompatImageView buttonMenu = findViewById(R.id.id_image_search);
            buttonMenu.setImageResource(R.drawable.icon_vd_delete);
            buttonMenu.setVisibility(View.VISIBLE);
            buttonMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final CustomAlertDialog customAlertDialog = new CustomAlertDialog(BookmarkActivity.this);
                    customAlertDialog.enableCancelable();
                    customAlertDialog.setMessage(R.string.string_message_are_you_sure_removed_all);
                    // The negative button carries the "yes" label and performs the clear; the
                    // positive one carries "no" and gets no listener here.
                    customAlertDialog.setNegativeButton(R.string.string_button_name_yes, new BadgeListener() {
                        @Override
                        public void onBadge(CustomAlertDialog customAlertDialog) {
                            customAlertDialog.dismiss();
                            // Storage is cleared before the fragment list is reset, and the
                            // external listener is called last.
                            new DataRepository(BookmarkActivity.this).clearAll();
                            listFragment.resetList();
                            if (removeListener!=null)removeListener.onClick(null);

                        }
                    });
                    customAlertDialog.setPositiveButton(R.string.string_button_name_no);
                    customAlertDialog.show();
                }
            });
        }

    }

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Replaces any earlier listener; passing null means the clear-all calls no listener.
         */
        public final void setRemoveListener(View.OnClickListener onClickListener) {
            BookmarkActivity.removeListener = onClickListener;

        }
        public final void onBookmarkRemoved(BookmarkListener bookmarkRemoved){
        }

    }

}
