/*
 * Builds a Wall-E folder in external storage holding two PNGs and a text file. It then checks that
 * DownloadedActivity lists only the images, opens a tapped image in PreviewActivity with the
 * favourite icon hidden and the download text in the disabled colour, and that delete-all removes
 * the images but leaves the other file.
 */
package com.drataro.android.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drataro.android.AppTestCase;
import com.drataro.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class DownloadedActivityTest extends AppTestCase {

    /**
     * An actual 8x12 PNG is written so that PreviewActivity has a decodable image. PNG is
     * lossless, so the quality value of 100 has no effect.
     */
    private static File png(File folder, String name) throws Exception {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void listsSavedImagesOpensOneLocallyAndDeleteAllRemovesThem() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Wall-E");
        folder.mkdirs();
        // note.txt sits in the same folder so that both the listing and the deletion have to skip
        // files that are not images.
        File first = png(folder, "first.png"), second = png(folder, "second.png"), note = new File(folder, "note.txt");
        Files.writeString(note.toPath(), "not an image");
        DownloadedActivity activity = Robolectric.buildActivity(DownloadedActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.id_recycler_view);
        // The count is 2, not 3, and it is taken right after setup, with no waiting.
        assertEquals(2, list.getAdapter().getItemCount());

        assertTrue(waitFor(() -> list.findViewHolderForAdapterPosition(0) != null));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        // The list order of the two files is not fixed, so either path is accepted for the first
        // row.
        assertTrue(Arrays.asList(first.getPath(), second.getPath()).contains(open.getStringExtra("url")));
        assertEquals(1, open.getIntExtra("comeFOr", 0));
        // The captured intent is replayed into PreviewActivity. With comeFOr 1 and a file path,
        // the bitmap is set directly on the ImageView, the favourite icon is gone and the download
        // text uses the disabled colour.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, open).setup().get();
        assertNotNull(((BitmapDrawable) ((ImageView) preview.findViewById(R.id.id_image)).getDrawable()).getBitmap());
        assertEquals(View.GONE, preview.findViewById(R.id.id_image_favorite).getVisibility());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.id_linear_bottom).getVisibility());
        assertEquals(ContextCompat.getColor(app, R.color.colorWhiteQrDisable), ((TextView) preview.findViewById(R.id.id_text_download)).getCurrentTextColor());

        activity.findViewById(R.id.id_image_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_button_pos).performClick();
        // Both images are gone and note.txt is still there, so delete-all filters files the same
        // way the listing does.
        assertFalse(first.exists() || second.exists());
        assertTrue(note.exists());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_linear_inbox).getVisibility());
        assertEquals(app.getString(R.string.string_inbox_downloaded), ((TextView) activity.findViewById(R.id.id_text_inbox)).getText().toString());
    }
}
