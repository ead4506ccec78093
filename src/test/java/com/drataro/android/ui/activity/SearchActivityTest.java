/*
 * Tests the search screen against history stored through SearchRepository. openWithHistory stores
 * words before the activity starts, and shownRows reads back the rows that are laid out. The tests
 * cover filtering as the user types, the minimum query length on submit, the result handed back,
 * and clearing the history. Checks read views, the activity's result and a fresh repository over
 * the same database.
 */
package com.drataro.android.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drataro.android.AppTestCase;
import com.drataro.android.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.database.SearchRepository;
import app.model.SearchModel;

public class SearchActivityTest extends AppTestCase {

    private SearchActivity openWithHistory(String... words) {
        SearchRepository history = new SearchRepository(app);
        for (String word : words) {
            history.insert(word);
        }
        // The history is inserted before setup(), because the rows are expected to be on screen
        // right after creation.
        return Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    private static List<String> shownRows(SearchActivity search) {
        RecyclerView list = search.findViewById(R.id.id_recycler_view);
        // Measuring and laying out at a fixed 480x800 makes the RecyclerView bind its holders;
        // without a layout, findViewHolderForAdapterPosition gives null and the loop below would
        // fail.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.id_text)).getText().toString());
        }
        // Sorting with the natural order makes the comparison independent of the order the adapter
        // shows.
        rows.sort(null);
        return rows;
    }

    private static List<String> words(List<SearchModel> models) {
        List<String> words = new ArrayList<>();
        models.forEach(m -> words.add(m.getKeywords()));
        return words;
    }

    @Test
    public void typingFiltersTheHistoryAndATwoLetterQueryIsStoredAndReturned() {
        SearchActivity search = openWithHistory("blue", "lake", "black");
        assertEquals(List.of("black", "blue", "lake"), shownRows(search));
        EditText input = search.findViewById(R.id.id_edit_search);
        View submit = search.findViewById(R.id.id_float_submit);
        assertEquals(View.GONE, submit.getVisibility());

        // "bl" keeps black and blue but drops lake, and any text makes the submit button appear.
        input.setText("bl");
        assertEquals(List.of("black", "blue"), shownRows(search));
        assertEquals(View.VISIBLE, submit.getVisibility());

        // A one-letter query is refused: the input turns the error colour and the screen stays
        // open.
        input.setText("a");
        submit.performClick();
        assertEquals(ContextCompat.getColor(search, R.color.colorErrorMessage), input.getCurrentTextColor());
        assertFalse(search.isFinishing());

        // Two letters are enough. The result carries the query in "code" and 5 in "comeFOr", the
        // extras searchList gives ExploreListActivity, and the word is added to the history.
        input.setText("ab");
        submit.performClick();
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals("ab", shadowOf(search).getResultIntent().getStringExtra("code"));
        assertEquals(5, shadowOf(search).getResultIntent().getIntExtra("comeFOr", 0));
        assertTrue(words(new SearchRepository(app).getAll()).contains("ab"));
    }

    @Test
    public void deleteClearsTheHistory() {
        SearchActivity search = openWithHistory("blue", "lake");
        assertEquals(View.VISIBLE, search.findViewById(R.id.id_linear_recent).getVisibility());
        // Deleting hides the recent section, shows the empty-history message and empties both the
        // database and the list.
        search.findViewById(R.id.id_button_delete).performClick();
        assertEquals(View.GONE, search.findViewById(R.id.id_linear_recent).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.id_linear_inbox).getVisibility());
        assertEquals(search.getString(R.string.string_message_empty_history), ((TextView) search.findViewById(R.id.id_text_inbox)).getText().toString());
        assertTrue(new SearchRepository(app).isEmpty());
        assertTrue(shownRows(search).isEmpty());
    }
}
