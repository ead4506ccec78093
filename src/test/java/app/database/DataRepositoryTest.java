/*
 * Checks DataRepository against the test database: quote characters in a saved name, loading only
 * favourites or everything, and marking models that match a stored favourite.
 */
package app.database;

import static org.junit.Assert.*;

import com.drataro.android.AppTestCase;

import java.util.ArrayList;

import org.junit.Test;

import app.model.DataModel;

public class DataRepositoryTest extends AppTestCase {

    /**
     * Fills a new list through loadData for the given status; the tests use the favourite value
     * and -1, which returns every row.
     */
    private ArrayList<DataModel> load(DataRepository repository, int status) {
        ArrayList<DataModel> list = new ArrayList<>();
        repository.loadData(list, status);
        return list;
    }

    @Test
    public void quotesSurviveAndTheFavouriteFilterAndMarkingMatchOnlyFavourites() {
        DataRepository repository = new DataRepository(app);
        repository.save(new DataModel(0, 1, "Mum's \"Day\"", "mums_day.jpg", true, 5));
        repository.save(new DataModel(0, 2, "Plain", "plain.jpg", false, 0));
        ArrayList<DataModel> favourites = load(repository, DataRepository.Companion.getFavoriteValue());
        assertEquals(1, favourites.size());
        // Double quotes come back as single quotes while the apostrophe stays.
        assertEquals("Mum's 'Day'", favourites.get(0).getName());
        assertTrue(favourites.get(0).isFavorite());
        assertEquals(2, load(repository, -1).size());

        DataModel saved = new DataModel(0, 1, "x", "x.jpg", false, 0), plain = new DataModel(0, 2, "y", "y.jpg", false, 0), other = new DataModel(0, 3, "z", "z.jpg", false, 0);
        // Only the model whose second argument, 1, matches the stored favourite is marked; 2 is
        // stored but not a favourite, and 3 is not stored.
        for (DataModel model : new DataModel[] {saved, plain, other}) repository.markIfFavorite(model);
        assertTrue(saved.isFavorite());
        assertFalse(plain.isFavorite());
        assertFalse(other.isFavorite());
    }
}
