/*
 * Lists the images saved in the app's wallpaper folder in a grid and deletes all of them after the
 * user confirms. onCreate restores the path list from saved state under key "K". When that list is
 * absent or empty, it scans the folder through loadImages instead. Either way, updateContent then
 * switches between an empty-state layout and the RecyclerView. Orientation changes only update the
 * static column count, which takes effect the next time updateContent builds the grid.
 */
package com.drataro.android.ui.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.adapter.ImageUrlAdapter;
import app.util.ProgressHelper;
import app.ui.dialog.BadgeListener;
import app.ui.dialog.CustomAlertDialog;
import app.ui.dialog.WallpaperFiles;

import com.drataro.android.R;

import java.io.File;
import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DownloadedActivity extends AppCompatActivity {

    private ImageUrlAdapter imageAdapter;
    /**
     * Absolute paths of the shown images; saved and restored across recreation, and emptied after
     * a delete-all.
     */
    private ArrayList<String> downloadedFiles;
    /**
     * Created in onCreate before any updateContent call, which uses it to configure the grid.
     */
    private ProgressHelper gridHelper;

    /**
     * Keeps only files whose extension, as MimeTypeMap reads it from the path, is exactly png, jpg
     * or jpeg. A missing or empty folder leaves the list empty, which updateContent turns into the
     * empty-state view.
     */
    private void loadImages() {
        File[] files = new WallpaperFiles().getAppFolder().listFiles();
        if (files != null && files.length != 0) {
            for (File f : files) {
                String fileType = MimeTypeMap.getFileExtensionFromUrl(f.getAbsolutePath());
                if (("png".equals(fileType) || "jpg".equals(fileType) || "jpeg".equals(fileType))){
                    downloadedFiles.add(f.getAbsolutePath());
                }
            }
        }
        updateContent();
    }

    private void updateContent() {
        // The empty state hides the delete button, shows the inbox message and clears any adapter
        // left from an earlier non-empty state.
        if (downloadedFiles.isEmpty()){
            View deleteImageView = findViewById(R.id.id_image_delete);
            deleteImageView.setVisibility(View.GONE);
            View noInboxLayout = findViewById(R.id.id_linear_inbox);
            noInboxLayout.setVisibility(View.VISIBLE);
            TextView textView = findViewById(R.id.id_text_inbox);
            textView.setText(R.string.string_inbox_downloaded);
            if (imageAdapter!=null){
                imageAdapter.clear();
            }

        }else{
            View deleteImageView = findViewById(R.id.id_image_delete);
            deleteImageView.setVisibility(View.VISIBLE);
            findViewById(R.id.id_image_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final CustomAlertDialog customAlertDialog = new CustomAlertDialog(DownloadedActivity.this);
                    customAlertDialog.enableCancelable();
                    customAlertDialog.setPositiveButton(R.string.string_button_name_no);
                    customAlertDialog.setMessage(R.string.string_message_are_you_sure_removed_all);
                    customAlertDialog.setNegativeButton(R.string.string_button_name_yes, new BadgeListener() {
                        @Override
                        public void onBadge(CustomAlertDialog customAlertDialog) {
                            customAlertDialog.dismiss();
                            // Each file is deleted and the result is ignored; the list is then
                            // cleared and updateContent runs again, which shows the empty state.
                            for (String s:downloadedFiles){
                                File file = new File(s);
                                file.delete();
                            }
                            downloadedFiles.clear();
                            updateContent();
                        }
                    });

                    customAlertDialog.show();
                }
            });
            RecyclerView recyclerView = findViewById(R.id.id_recycler_view);
            // Every non-empty refresh sets a new layout manager and adapter using the static
            // columnCount at that moment: 3 after a landscape change, 2 after a portrait change or
            // by default.
            recyclerView.setLayoutManager(new GridLayoutManager(this, columnCount));
            gridHelper.configureRecyclerView(recyclerView, 10, true);
            imageAdapter = new ImageUrlAdapter(downloadedFiles, this);
            recyclerView.setAdapter(imageAdapter);
        }
    }

    private void setupToolbar() {
        TextView toolbarTitle = findViewById(R.id.id_text_title);
        toolbarTitle.setText(R.string.string_activity_name_downloaded);
        findViewById(R.id.id_image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Only records the column count; an orientation that is neither landscape nor portrait keeps
     * the previous value.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        if (orientation==Configuration.ORIENTATION_LANDSCAPE){
            columnCount = 3;
        }else if (orientation==Configuration.ORIENTATION_PORTRAIT){
            columnCount = 2;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity_downloaded);
        gridHelper = new ProgressHelper(this);
        // A restored non-empty list skips the folder scan, so the grid shows the paths saved
        // before recreation.
        if (savedInstanceState!=null)
            downloadedFiles = savedInstanceState.getStringArrayList("K");
        if (downloadedFiles!=null && !downloadedFiles.isEmpty()){
            updateContent();
            setupToolbar();
        }else {
            downloadedFiles = new ArrayList<String>();
            loadImages();
            setupToolbar();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("K",downloadedFiles);
    }

    /**
     * Static, so the value survives recreation and is shared by every instance of the activity.
     */
    private static int columnCount = 2;

    public static final Companion Companion = new Companion(null);
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
