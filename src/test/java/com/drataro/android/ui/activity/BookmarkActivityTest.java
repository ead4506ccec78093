/*
 * Tests BookmarkActivity, the favourites screen backed by DataRepository. Two rows saved with the
 * favourite flag set are listed. Then either delete-all, confirmed through a dialog, or
 * unfavouring a single row is checked against both the adapter and the database.
 */
package com.drataro.android.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drataro.android.AppTestCase;
import com.drataro.android.R;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.database.DataRepository;
import app.model.DataModel;

public class BookmarkActivityTest extends AppTestCase {

    private DataRepository repository;
    private BookmarkActivity activity;
    private RecyclerView list;

    /**
     * The rows are saved before the activity is built, so its first load reads them. Waiting until
     * position 1 has a view holder means both rows are laid out and can be clicked.
     */
    private void openWithTwoFavourites() {
        repository = new DataRepository(app);
        repository.save(new DataModel(0, 101, "Northern Lights", "lights_northern.jpg", true, 6221));
        repository.save(new DataModel(0, 115, "Blue Ocean", "ocean_blue.jpg", true, 9800));
        activity = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        list = activity.findViewById(R.id.id_recycler_view);
        assertTrue(waitFor(() -> list.findViewHolderForAdapterPosition(1) != null));
    }

    @Test
    public void listsTheFavouritesAndDeleteAllEmptiesListAndDatabase() {
        openWithTwoFavourites();
        assertEquals(2, list.getAdapter().getItemCount());
        // On this screen, the view with id id_image_search is the delete-all button.
        View delete = activity.findViewById(R.id.id_image_search);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // The deletion takes effect only after the positive button of the confirmation dialog is
        // clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_button_pos).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, repository.count());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_linear_inbox).getVisibility());
        assertEquals(app.getString(R.string.string_empty_list_favorite), ((TextView) activity.findViewById(R.id.id_text_inbox)).getText().toString());
    }

    @Test
    public void unfavouringARowRemovesItFromListAndDatabase() {
        openWithTwoFavourites();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.id_image_favorite).performClick();
        // Advancing 700 ms of looper time lets any delayed removal from the adapter finish before
        // the rows are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(1, list.getAdapter().getItemCount());
        ArrayList<DataModel> left = new ArrayList<>();
        // The database is read back into a new list. Only id 115 may remain, which means the row
        // at position 0 was the 101 entry.
        repository.loadData(left, -1);
        assertEquals(1, left.size());
        assertEquals(115, left.get(0).getId());
    }
}
