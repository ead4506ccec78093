/*
 * Drives the wallpaper preview screen under Robolectric from the "Blue" search results. searchList
 * opens the explore list, and openPreview taps a row and starts PreviewActivity with the intent
 * the list produced. Each test then works the preview's image, favourite icon and bottom-bar
 * controls. The static helpers are public so ShareSheetDialogTest can reach a preview the same
 * way. Outcomes are read from views, the DataRepository, the shadow activity's started intents and
 * results, the latest toast, and files under the Wall-E folder on external storage.
 */
package com.drataro.android.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drataro.android.AppTestCase;
import com.drataro.android.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.database.DataRepository;
import app.model.DataModel;
import backend.BackendStub;

public class PreviewActivityTest extends AppTestCase {

    /** The search results for "Blue" as Home opens them (Blue_Glacier.jpg, Blue_Ocean.jpg, ...), rows loaded. */
    public static ExploreListActivity searchList() {
        // These extras match what SearchActivity returns for a query (its test checks "code" and
        // "comeFOr" 5), so the list opens as if the user had just searched for "Blue".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExploreListActivity.class).putExtra("comeFOr", 5).putExtra("code", "Blue");
        ExploreListActivity list = Robolectric.buildActivity(ExploreListActivity.class, intent).setup().get();
        // setup() returns before the rows are loaded, so this polls until position 1 has a view
        // holder; tests rely on rows 0 and 1 both existing. A timeout fails the assertion.
        assertTrue(waitFor(() -> row(list, 1) != null));
        return list;
    }

    /**
     * Gives null for a position that is not yet bound and laid out, which is what the waits above
     * poll on.
     */
    static RecyclerView.ViewHolder row(Activity list, int position) {
        return ((RecyclerView) list.findViewById(R.id.id_recycler_view)).findViewHolderForAdapterPosition(position);
    }

    /** Taps the row and starts the preview with the intent the list built; returns it once the image shows. */
    public static PreviewActivity openPreview(Activity list, int position) {
        row(list, position).itemView.performClick();
        // The click only records the start request; it is taken off the shadow's queue here, and
        // the preview is then built by hand from that exact intent.
        Intent intent = shadowOf(list).getNextStartedActivity();
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        // The bottom bar becomes visible only once the image has shown, so its visibility marks
        // the end of loading.
        assertTrue(waitFor(() -> preview.findViewById(R.id.id_linear_bottom).getVisibility() == View.VISIBLE));
        return preview;
    }

    /** The bottom bar's controls: 0 download, 1 share, 2 set wallpaper. */
    public static View control(Activity preview, int index) {
        // The index follows the child order in the bar's layout, so reordering the layout changes
        // which control each test taps.
        return ((ViewGroup) preview.findViewById(R.id.id_linear_bottom)).getChildAt(index);
    }

    private PorterDuffColorFilter tint(int color) {
        // The tests compare icon tints by equality with a fresh filter, so the colour and the
        // SRC_ATOP mode must both match what the activity sets.
        return new PorterDuffColorFilter(ContextCompat.getColor(app, color), PorterDuff.Mode.SRC_ATOP);
    }

    private int downloadColor(Activity preview) {
        return ((TextView) preview.findViewById(R.id.id_text_download)).getCurrentTextColor();
    }

    private static String toast() {
        // Reads the custom toast layout's message view; a toast without a custom view would give
        // null here.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.id_text_message)).getText().toString();
    }

    private static void tap(View view) {
        view.performClick();
        // Lets the paused main looper run work posted up to 700 ms after the click, so the tap's
        // effects are in place before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    private static void touch(View view) {
        // Sends only a down event; the first test shows that each such touch toggles the bars on
        // its own.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    /**
     * Downloads are saved here under the wallpaper's display name, and preview temp files go in
     * its "temp" subfolder.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "Wall-E");

    @Test
    public void rowTapShowsTheFullImageAndTapsToggleTheBars() {
        PreviewActivity preview = openPreview(searchList(), 0);
        ImageView image = preview.findViewById(R.id.id_image);
        // Proves the preview fetched the full-size image from the "orignal" path rather than the
        // thumbnail.
        assertTrue(BackendStub.requests().contains("GET images.example/Src/Images/orignal/glacier_blue.jpg"));
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        View bottom = preview.findViewById(R.id.id_linear_bottom);
        // The first touch hides the bars and the second shows them again.
        touch(image);
        assertEquals(View.GONE, bottom.getVisibility());
        touch(image);
        assertEquals(View.VISIBLE, bottom.getVisibility());
    }

    @Test
    public void favouriteToggleIsSavedAndBackUpdatesTheListRow() {
        ExploreListActivity list = searchList();
        PreviewActivity preview = openPreview(list, 1);
        ImageView favorite = preview.findViewById(R.id.id_image_favorite);
        // A second repository on the same application context reads the database the activity
        // writes.
        DataRepository repository = new DataRepository(app);
        tap(favorite);
        ArrayList<DataModel> saved = new ArrayList<>();
        repository.loadData(saved, DataRepository.Companion.getFavoriteValue());
        assertEquals(1, saved.size());
        // Row 1 of the "Blue" results is the wallpaper with id 115.
        assertEquals(115, saved.get(0).getId());
        assertEquals(tint(R.color.colorFavorite), favorite.getColorFilter());
        tap(favorite);
        // Unfavouriting deletes the stored row, so the repository becomes empty rather than
        // holding a non-favourite entry.
        assertEquals(0, repository.count());
        assertEquals(tint(R.color.colorFavoriteDefault), favorite.getColorFilter());
        // The third tap leaves the wallpaper favoured, so the result sent back on exit must say
        // favourite.
        tap(favorite);

        // Back returns RESULT_OK with the row position in "pos" and the updated model in "mdl".
        preview.onBackPressed();
        ShadowActivity shadow = shadowOf(preview);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(1, shadow.getResultIntent().getIntExtra("pos", -1));
        assertTrue(((DataModel) shadow.getResultIntent().getParcelableExtra("mdl")).isFavorite());
        // Feeds that result into the list as its activity result; idling then lets the adapter
        // rebind row 1 with the favourite tint.
        shadowOf(list).receiveResult(preview.getIntent(), Activity.RESULT_OK, shadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        ImageView rowIcon = row(list, 1).itemView.findViewById(R.id.id_image_favorite);
        assertEquals(tint(R.color.colorFavorite), rowIcon.getColorFilter());
    }

    @Test
    public void downloadSavesUnderTheNameGreysTheControlThenOpensDownloads() {
        PreviewActivity preview = openPreview(searchList(), 0);
        assertEquals(ContextCompat.getColor(app, R.color.colorWhite), downloadColor(preview));
        // The assertions below run without idling the looper, so the file, the grey colour and the
        // toast must already be in place when the click returns.
        control(preview, 0).performClick();
        // The file takes the display name (Blue_Glacier.jpg), not the name of the image on the
        // server.
        File saved = new File(folder, "Blue_Glacier.jpg");
        assertTrue(saved.length() > 0);
        assertEquals(ContextCompat.getColor(app, R.color.colorWhiteQrDisable), downloadColor(preview));
        assertEquals(app.getString(R.string.string_toast_successfully_downloaded), toast());
        // Once downloaded, the same control opens DownloadedActivity instead of downloading again.
        control(preview, 0).performClick();
        Intent downloads = shadowOf(preview).getNextStartedActivity();
        assertEquals(DownloadedActivity.class.getName(), downloads.getComponent().getClassName());
        DownloadedActivity listed = Robolectric.buildActivity(DownloadedActivity.class, downloads).setup().get();
        // The empty-state view is hidden and exactly the one saved file is listed.
        assertEquals(View.GONE, listed.findViewById(R.id.id_linear_inbox).getVisibility());
        assertEquals(1, ((RecyclerView) listed.findViewById(R.id.id_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void setWallpaperOffersTheFileThroughTheProviderAndToastsOnSuccess() throws Exception {
        PreviewActivity preview = openPreview(searchList(), 0);
        control(preview, 2).performClick();
        ShadowActivity.IntentForResult started = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        // The chooser wraps the real ACTION_ATTACH_DATA intent in EXTRA_INTENT.
        Intent attach = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        Uri uri = attach.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.drataro.android.fileprovider", uri.getAuthority());
        assertEquals("image/png", attach.getType());
        // The content URI must resolve through the app's FileProvider to a stream that decodes as
        // an image.
        assertNotNull(BitmapFactory.decodeStream(app.getContentResolver().openInputStream(uri)));
        // Replying to the started intent with RESULT_OK and no data is what triggers the success
        // toast.
        shadowOf(preview).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("Wallpaper Set Successfully", toast());
    }

    @Test
    public void tempFileIsRemovedOnBackUnlessDownloaded() {
        // Opening a preview writes one file here; the test tracks when it is removed.
        File temp = new File(folder, "temp");
        ExploreListActivity list = searchList();
        PreviewActivity first = openPreview(list, 0);
        assertEquals(1, temp.list().length);
        // Leaving without downloading deletes the temp file.
        first.onBackPressed();
        assertEquals(0, temp.list().length);

        PreviewActivity second = openPreview(list, 0);
        // After a download, back still leaves the temp folder empty, while the saved copy stays.
        control(second, 0).performClick();
        second.onBackPressed();
        File saved = new File(folder, "Blue_Glacier.jpg");
        assertTrue(saved.exists());
        assertEquals(0, temp.list().length);

        // An already-downloaded wallpaper opens without a temp file and with the download control
        // already greyed.
        PreviewActivity third = openPreview(list, 0);
        assertEquals(0, temp.list().length);
        assertEquals(ContextCompat.getColor(app, R.color.colorWhiteQrDisable), downloadColor(third));
        third.onBackPressed();
        // Back must not delete the downloaded copy.
        assertTrue(saved.exists());
    }
}
