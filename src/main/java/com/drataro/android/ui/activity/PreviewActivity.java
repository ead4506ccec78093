/*
 * Full-screen preview of one image, taken either from a local file path or fetched from the
 * network for a DataModel. onCreate reads the intent extras and builds the layout, then loadImage
 * either decodes the local file or fetches the bitmap and writes it to a temporary file until the
 * user downloads it. The activity shares state across its methods: bitmap, cachedFile, tempFile
 * and the downloaded flag. Download, share and set-as-wallpaper all act on cachedFile, and
 * downloaded decides whether the temporary file is deleted on back or destroy. The favorite toggle
 * is stored through DataRepository, and the possibly changed model goes back to the caller as the
 * activity result.
 */
package com.drataro.android.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.database.DataRepository;
import app.model.DataModel;
import app.ui.dialog.ImageSaver;
import app.ui.dialog.ShareTextProvider;
import app.ui.dialog.WallpaperFiles;
import sharesheet.ShareSheetDialog;
import app.util.AppConfig;
import app.wallpaper.core.ui.util.EventTracker;
import app.util.JsonUtils;
import app.util.NetworkChecker;
import app.util.PermissionHelper;
import app.util.ProgressHelper;
import app.util.ToastHelper;

import com.android.volley.Response;
import com.google.android.material.appbar.AppBarLayout;
import com.drataro.android.R;

import lib.image.remote.loader.ImageLoader;

import java.io.File;

public final class PreviewActivity extends AppCompatActivity {

    // "comeFOr" value meaning the image is shown from a local file
    private static int localSourceMode = 1;
    /**
     * MimeHelper's constructor is private, so outside code cannot create one; this is the single
     * instance the activity uses.
     */
    public static final MimeHelper mimeHelper = new MimeHelper();
    private AppBarLayout appBarLayout;
    /**
     * Null until loadImage decodes or fetches the image; the tap toggle ignores touches while it
     * is null.
     */
    private Bitmap bitmap;
    /**
     * The file that share, wallpaper and download act on: the local path from the url extra, a
     * saved download, or the temporary copy of a fetched image.
     */
    private File cachedFile;
    /**
     * Copied from the "comeFOr" extra, default 0; only a value equal to localSourceMode selects
     * the local-file branch.
     */
    private int comeFrom;
    /**
     * True once the image exists as a saved download; while true, deleteTempFile does nothing and
     * the download button opens DownloadedActivity instead of saving.
     */
    private boolean downloaded;
    private DataModel model;
    private ProgressHelper progressDialog;
    /**
     * Set only when a fetched image was written to a temporary file, so deleteTempFile knows what
     * to remove.
     */
    private File tempFile;
    /**
     * Starts true, so the first tap on the image hides the app bar and bottom actions.
     */
    private boolean toolbarVisible = true;

    /**
     * Plays a 300 ms full rotation, then a 300 ms scale from 0.2 to 1 with overshoot on both axes,
     * and flips the favorite state when the scale begins.
     */
    private final void animateFavorite(final DataModel dataModel, final ImageView imageView) {
        ObjectAnimator rotation = ObjectAnimator.ofFloat(imageView, "rotation", 0.0f, 360.0f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(imageView, "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(imageView, "scaleY", 0.2f, 1.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        rotation.setDuration(300);
        rotation.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleX.setDuration(300);
        scaleX.setInterpolator(new OvershootInterpolator());
        scaleY.setDuration(300);
        scaleY.setInterpolator(new OvershootInterpolator());
        // The toggle runs when scaleY starts, right after the 300 ms rotation, so the icon is
        // swapped while it is at 0.2 size and then grows back.
        scaleY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                boolean favorite;
                // Not yet a favorite: show the filled icon, store the model through
                // DataRepository, and log event 4 with its id only when a network is available.
                // Otherwise the model is deleted from the repository.
                if (!dataModel.isFavoriteState()) {
                    imageView.setImageResource(R.drawable.icon_vd_favorite);
                    imageView.setColorFilter(ContextCompat.getColor(PreviewActivity.this, R.color.colorFavorite));
                    dataModel.setFavorite(true);
                    new DataRepository(PreviewActivity.this).save(dataModel);
                    if (NetworkChecker.INSTANCE.isNetworkAvailable(PreviewActivity.this)) {
                        EventTracker.instance.logEvent(4, dataModel.getId());
                    }
                    favorite = true;
                } else {
                    imageView.setImageResource(R.drawable.icon_vd_favorite_default);
                    imageView.setColorFilter(ContextCompat.getColor(PreviewActivity.this, R.color.colorFavoriteDefault));
                    new DataRepository(PreviewActivity.this).delete(dataModel);
                    favorite = false;
                }
                // Keeps the in-memory model in step with what was saved or deleted; onBackPressed
                // returns this model to the caller.
                dataModel.setFavorite(favorite);
            }
        });
        animatorSet.play(rotation);
        // Rotation runs alone first; both scale animators start together once it ends, so the
        // whole animation takes about 600 ms.
        animatorSet.play(scaleX).with(scaleY).after(rotation);
        animatorSet.start();
    }

    /**
     * These static helpers let the anonymous listeners in loadImage read and write the private
     * fields and call the private methods through an explicit activity reference.
     */
    public static final void refreshDownloadButtons(PreviewActivity previewActivity) {
        previewActivity.disableDownloadButtons();
    }

    public static final void setBitmap(PreviewActivity previewActivity, Bitmap bitmap) {
        previewActivity.bitmap = bitmap;
    }

    public static final void animateFavoriteFrom(PreviewActivity previewActivity, DataModel dataModel, ImageView imageView) {
        previewActivity.animateFavorite(dataModel, imageView);
    }

    public static final void setCachedFile(PreviewActivity previewActivity, File file) {
        previewActivity.cachedFile = file;
    }

    public static final void setDownloaded(PreviewActivity previewActivity, boolean z) {
        previewActivity.downloaded = z;
    }

    public static final AppBarLayout getAppBarLayout(PreviewActivity previewActivity) {
        return previewActivity.appBarLayout;
    }

    public static final void setTempFile(PreviewActivity previewActivity, File file) {
        previewActivity.tempFile = file;
    }

    public static final void setToolbarVisible(PreviewActivity previewActivity, boolean z) {
        previewActivity.toolbarVisible = z;
    }

    public static final Bitmap getBitmap(PreviewActivity previewActivity) {
        return previewActivity.bitmap;
    }

    public static final DataModel getModel(PreviewActivity previewActivity) {
        return previewActivity.model;
    }

    public static final File getCachedFile(PreviewActivity previewActivity) {
        return previewActivity.cachedFile;
    }

    public static final ProgressHelper getProgressDialog(PreviewActivity previewActivity) {
        return previewActivity.progressDialog;
    }

    public static final boolean isToolbarVisible(PreviewActivity previewActivity) {
        return previewActivity.toolbarVisible;
    }

    public static final int getLocalSourceMode() {
        return localSourceMode;
    }

    /**
     * Only recolours the download icon and label to mark the image as saved; clicks still work,
     * and onClickDownload then routes them to DownloadedActivity.
     */
    private final void disableDownloadButtons() {
        ((AppCompatImageView) findViewById(R.id.id_image_download)).setColorFilter(ContextCompat.getColor(this, R.color.colorWhiteQrDisable));
        ((TextView) findViewById(R.id.id_text_download)).setTextColor(ContextCompat.getColor(this, R.color.colorWhiteQrDisable));
    }

    // Removes the temporary preview file unless the image was kept
    private final void deleteTempFile() {
        // Called from both onBackPressed and onDestroy; after the first call deletes the file,
        // tempFile is null and the second call does nothing. A saved download is never removed
        // because downloaded is checked first.
        if (!this.downloaded && this.tempFile != null) {
            if (this.tempFile.exists()) {
                this.tempFile.delete();
                this.tempFile = null;
            }
        }
    }

    /**
     * Shows the image from one of two sources chosen by comeFrom; only the remote branch wires up
     * the favorite button and the tap-to-toggle behaviour.
     */
    private final void loadImage() {
        final ImageView imageView = findViewById(R.id.id_image);
        // Local mode: cachedFile was set from the url extra in onCreate, so the file is decoded
        // directly, counted as downloaded, and the favorite button is hidden.
        if (this.comeFrom == localSourceMode) {
            imageView.setVisibility(View.VISIBLE);
            this.downloaded = true;
            this.bitmap = BitmapFactory.decodeFile(this.cachedFile.getAbsolutePath());
            findViewById(R.id.id_image_favorite).setVisibility(View.GONE);
            imageView.setImageBitmap(this.bitmap);
            findViewById(R.id.id_linear_bottom).setVisibility(View.VISIBLE);
            disableDownloadButtons();
        } else {
            // Remote mode: the progress indicator stays up until the response arrives; failures go
            // to EmptyErrorListener, which ignores them.
            this.progressDialog.showProgress();
            // The request path is the fixed prefix followed by the model's image path.
            ImageLoader.getInstance().fetchBitmap("http://images.example/Src/Images/orignal/" + this.model.getImagePath(), new Response.Listener<Bitmap>() {
                @Override
                public final void onResponse(Bitmap bitmap) {
                    // A screen already closed has cleaned up, so no temp file is made for it.
                    if (PreviewActivity.this.isDestroyed()) {
                        return;
                    }
                    PreviewActivity.setBitmap(PreviewActivity.this, bitmap);
                    // A null bitmap skips showing the image and bottom actions, but the progress
                    // is still hidden below.
                    if (JsonUtils.INSTANCE.isNotNull(bitmap)) {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap(PreviewActivity.getBitmap(PreviewActivity.this));
                        PreviewActivity previewActivity = PreviewActivity.this;
                        WallpaperFiles wallpaperFiles = new WallpaperFiles();
                        DataModel dataModel = PreviewActivity.getModel(PreviewActivity.this);
                        // Looks for an earlier download named after the model's display name; if
                        // that file exists it becomes cachedFile and no copy is written.
                        PreviewActivity.setCachedFile(previewActivity, wallpaperFiles.getFile(dataModel.getDisplayName()));
                        File file = PreviewActivity.getCachedFile(PreviewActivity.this);
                        if (!file.exists()) {
                            // Not downloaded yet: keep the image in a temporary file
                            PreviewActivity.setCachedFile(PreviewActivity.this, new WallpaperFiles().newTempFile());
                            previewActivity = PreviewActivity.this;
                            PreviewActivity.setTempFile(previewActivity, PreviewActivity.getCachedFile(previewActivity));
                            ImageSaver.Companion companion2 = ImageSaver.Companion;
                            Bitmap savedBitmap = PreviewActivity.getBitmap(PreviewActivity.this);
                            File savedFile = PreviewActivity.getCachedFile(PreviewActivity.this);
                            companion2.saveBitmap(savedBitmap, savedFile);
                        } else {
                            // Already on disk from an earlier download, so the buttons are greyed
                            // and a download click will open DownloadedActivity.
                            PreviewActivity.setDownloaded(PreviewActivity.this, true);
                            PreviewActivity.refreshDownloadButtons(PreviewActivity.this);
                        }
                        PreviewActivity.this.findViewById(R.id.id_linear_bottom).setVisibility(View.VISIBLE);
                    }
                    ProgressHelper progressHelper = PreviewActivity.getProgressDialog(PreviewActivity.this);
                    progressHelper.hideProgress();
                }
            }, EmptyErrorListener.INSTANCE);
            final AppCompatImageView appCompatImageView = findViewById(R.id.id_image_favorite);
            int colorRes;
            // The initial icon and tint follow the model's saved favorite state; taps then go
            // through animateFavorite.
            if (this.model.isFavoriteState()) {
                appCompatImageView.setImageResource(R.drawable.icon_vd_favorite);
                colorRes = R.color.colorFavorite;
            } else {
                appCompatImageView.setImageResource(R.drawable.icon_vd_favorite_default);
                colorRes = R.color.colorFavoriteDefault;
            }
            appCompatImageView.setColorFilter(ContextCompat.getColor(this, colorRes));
            appCompatImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    PreviewActivity.animateFavoriteFrom(PreviewActivity.this, PreviewActivity.getModel(PreviewActivity.this), appCompatImageView);
                }
            });
            // A tap on the image toggles the app bar and the bottom actions
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View view, MotionEvent motionEvent) {
                    // Touches before the bitmap has loaded are not consumed.
                    if (PreviewActivity.getBitmap(PreviewActivity.this) == null) {
                        return false;
                    }
                    // Only ACTION_DOWN toggles, so one tap flips the state once rather than again
                    // on the matching ACTION_UP.
                    if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
                        return false;
                    }
                    // When shown, collapse the app bar with animation and hide the bottom actions;
                    // otherwise expand and show them again.
                    if (PreviewActivity.isToolbarVisible(PreviewActivity.this)) {
                        PreviewActivity.setToolbarVisible(PreviewActivity.this, false);
                        AppBarLayout appBar = PreviewActivity.getAppBarLayout(PreviewActivity.this);
                        appBar.setExpanded(false, true);
                        View bottom = PreviewActivity.this.findViewById(R.id.id_linear_bottom);
                        bottom.setVisibility(View.GONE);
                        return true;
                    }
                    AppBarLayout appBar = PreviewActivity.getAppBarLayout(PreviewActivity.this);
                    appBar.setExpanded(true, true);
                    PreviewActivity.setToolbarVisible(PreviewActivity.this, true);
                    View bottom = PreviewActivity.this.findViewById(R.id.id_linear_bottom);
                    bottom.setVisibility(View.VISIBLE);
                    return true;
                }
            });
        }
    }

    /**
     * Must run after setContentView, since it looks up the app bar views in the activity_preview
     * layout.
     */
    private final void setupToolbar() {
        this.appBarLayout = findViewById(R.id.id_parent_app_bar);
        Toolbar toolbar = findViewById(R.id.id_app_bar);
        toolbar.setTitle("Preview");
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the chooser in onClickWallpaper.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            ToastHelper.Companion.getInstance().showToast(this, "Wallpaper Set Successfully", 1);
        }
    }

    @Override
    public void onBackPressed() {
        // Returns the model, whose favorite flag animateFavorite may have changed, together with
        // the "pos" extra it was opened with (0 if absent).
        setResult(RESULT_OK, new Intent().putExtra("mdl", this.model).putExtra("pos", getIntent().getIntExtra("pos", 0)));
        deleteTempFile();
        super.onBackPressed();
    }

    /**
     * Saves the loaded bitmap as a permanent download, or opens DownloadedActivity if it is
     * already saved. If checkPermission returns false nothing happens here;
     * onRequestPermissionsResult calls this again with a null view after a grant.
     */
    public final void onClickDownload(View view) {
        PermissionHelper permissionHelper = PermissionHelper.INSTANCE;
        if (permissionHelper.checkPermission(this, permissionHelper.getStorageRequestCode())) {
            // Saving needs a cachedFile that is not yet a saved download; local-mode images are
            // already files and only reach the DownloadedActivity branch.
            if (this.cachedFile != null && !this.downloaded && this.comeFrom != localSourceMode) {
                // downloaded is set first so deleteTempFile will not act later; the temporary copy
                // is deleted and the bitmap is written to the file named after the display name.
                this.downloaded = true;
                this.cachedFile.delete();
                File file = new WallpaperFiles().getFile(this.model.getDisplayName());
                ImageSaver.Companion.saveBitmap(this.bitmap, file);
                this.cachedFile = file;
                ToastHelper.Companion.getInstance().showToast(this, getString(R.string.string_toast_successfully_downloaded), 1);
                EventTracker.instance.logEvent(1, this.model.getId());
                disableDownloadButtons();
                // Asks the media scanner to index the new file; the completion callback is
                // ignored.
                MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, EmptyScanListener.INSTANCE);
            } else if (this.downloaded) {
                startActivity(new Intent(this, DownloadedActivity.class));
            }
        }
    }

    public final void onClickShare(View view) {
        // Sharing is ignored until cachedFile exists, that is, until a fetched image was written
        // to disk or a local path was given.
        if (this.cachedFile != null) {
            EventTracker.instance.logEvent(3, this.model.getId());
            ShareSheetDialog shareSheetDialog = new ShareSheetDialog();
            // The file is shared through the same FileProvider authority that onClickWallpaper
            // uses.
            shareSheetDialog.withActivity(this, "com.drataro.android.fileprovider");
            shareSheetDialog.showFile(getSupportFragmentManager(), this.cachedFile, new ShareTextProvider().getShortMessage(this), new ShareTextProvider().getShortTitle());
        }
    }

    /**
     * Opens a chooser of apps that accept ACTION_ATTACH_DATA for the image; the result comes back
     * in onActivityResult with request code 1.
     */
    public final void onClickWallpaper(View view) {
        if (this.cachedFile != null) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_ATTACH_DATA);
                Uri uri;
                if (AppConfig.Companion.isAndroidN()) {
                    uri = FileProvider.getUriForFile(this, "com.drataro.android.fileprovider", this.cachedFile);
                } else {
                    uri = Uri.fromFile(this.cachedFile);
                }
                // The MIME type comes from the file extension and is null when MimeTypeMap does
                // not know that extension.
                intent.setDataAndType(uri, mimeHelper.mimeTypeOf(this.cachedFile.getAbsolutePath()));
                intent.putExtra("mimeType", mimeHelper.mimeTypeOf(this.cachedFile.getAbsolutePath()));
                startActivityForResult(Intent.createChooser(intent, "Select Actions"), 1);
            } catch (Exception e) {
                String message = e.getMessage();
                if (message != null) {
                    ToastHelper.Companion.getInstance().showToast(this, message);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A model means a remote image; without one the activity needs a "url" extra holding a
        // local file path, or it finishes at once.
        this.model = getIntent().getParcelableExtra("mdl");
        this.comeFrom = getIntent().getIntExtra("comeFOr", 0);
        this.progressDialog = new ProgressHelper(this);
        if (this.model != null) {
            setContentView(R.layout.activity_preview);
            setupToolbar();
            // Logs event 2 with the model id; the local-path case logs nothing.
            EventTracker.instance.logEvent(2, this.model.getId());
        } else {
            if (getIntent().getStringExtra("url") == null) {
                finish();
                return;
            }
            this.cachedFile = new File(getIntent().getStringExtra("url"));
            setContentView(R.layout.activity_preview);
            setupToolbar();
        }
        // Runs only after the layout and toolbar exist, since loadImage looks up views in them.
        loadImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also covers a destroy without a back press, so an unsaved temporary image is removed
        // here as well.
        deleteTempFile();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow goes through onBackPressed, so the result and temp-file cleanup
        // happen there too.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checked for any request code; a grant reruns onClickDownload.
        if (AppConfig.Companion.isGranted(grantResults)) {
            onClickDownload(null);
        }
    }

    /**
     * Holds the MIME lookup used by onClickWallpaper, plus an accessor for localSourceMode.
     */
    public static final class MimeHelper {
        private MimeHelper() {
        }

        /**
         * Takes the extension from the path and maps it to a MIME type, giving null when no type
         * is known.
         */
        private final String mimeTypeOf(String path) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(path);
            return extension != null
                    ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) : null;
        }

        /**
         * Delegates to PreviewActivity.getLocalSourceMode, which returns localSourceMode,
         * initially 1.
         */
        public final int getLocalSourceMode() {
            return PreviewActivity.getLocalSourceMode();
        }
    }
}
