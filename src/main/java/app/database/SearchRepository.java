/*
 * Stores search words in J_SEARCH, where the UNIQUE constraint keeps one row per word, and reads
 * them back as SearchModel objects with only keywords set. insert adds or replaces a word, search
 * returns words containing a given text, getAll returns every word, isEmpty checks for any row and
 * clear deletes them all. Every method opens the writable database from its own DatabaseHelper,
 * starts a non-exclusive transaction and passes the database, and any cursor, to DatabaseCloser
 * when done.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.model.SearchModel;
import app.util.DatabaseCloser;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class SearchRepository {
    private final DatabaseHelper helper;

    public SearchRepository(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.helper = new DatabaseHelper(context);
    }

    /**
     * Matches words that contain character anywhere; e.g. "ca" becomes the pattern %ca% and
     * matches cat and pecan. The text is bound as an argument, but % and _ inside it still act as
     * LIKE wildcards. SQLite's LIKE ignores ASCII letter case by default.
     */
    public final ArrayList<SearchModel> search(String character) {

        Intrinsics.checkParameterIsNotNull(character, "character");
        String selectQuery = "SELECT words FROM J_SEARCH where words like ?";
        ArrayList<SearchModel> arrayList = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = this.helper.getWritableDatabase();
        sqLiteDatabase.beginTransactionNonExclusive();
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{"%" + character + "%"});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Mask 3 leaves both keywords and count null; only keywords is then set from
                    // the row.
                    SearchModel searchModel = new SearchModel(null, null, 3, null);
                    searchModel.setKeywords(cursor.getString(cursor.getColumnIndex("words")));
                    arrayList.add(searchModel);
                } while (cursor.moveToNext());
            }
        }

        DatabaseCloser.INSTANCE.close(sqLiteDatabase, cursor);

        return arrayList;
    }

    public final void clear() {
        SQLiteDatabase sqLiteDatabase = this.helper.getWritableDatabase();
        sqLiteDatabase.beginTransactionNonExclusive();
        sqLiteDatabase.execSQL("DELETE FROM J_SEARCH");

        DatabaseCloser.INSTANCE.close(sqLiteDatabase);
    }

    /**
     * No ORDER BY is given, so the list follows whatever order SQLite returns the rows in.
     */
    public final ArrayList<SearchModel> getAll() {
        ArrayList<SearchModel> words = new ArrayList<>();
        String[] columns = {"words"};
        SQLiteDatabase sqLiteDatabase = this.helper.getWritableDatabase();
        sqLiteDatabase.beginTransactionNonExclusive();
        Cursor cursor = sqLiteDatabase.query("J_SEARCH", columns, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    SearchModel searchModel = new SearchModel(null, null, 3, null);
                    searchModel.setKeywords(cursor.getString(cursor.getColumnIndex("words")));
                    words.add(searchModel);
                } while (cursor.moveToNext());
            }
        }
        DatabaseCloser.INSTANCE.close(sqLiteDatabase, cursor);
        return words;
    }

    /**
     * Because words is UNIQUE, inserting a word that is already present replaces that row, so the
     * table still holds one copy. Any exception is swallowed without logging.
     */
    public final void insert(String s) {
        Intrinsics.checkParameterIsNotNull(s, "s");
        SQLiteDatabase sqLiteDatabase = null;
        SQLiteStatement sQLiteStatement = null;
        try {
            sqLiteDatabase = this.helper.getWritableDatabase();
            sqLiteDatabase.beginTransactionNonExclusive();
            sQLiteStatement = sqLiteDatabase.compileStatement("INSERT OR REPLACE INTO J_SEARCH VALUES (?);");
            sQLiteStatement.clearBindings();
            sQLiteStatement.bindString(1, s);
            sQLiteStatement.execute();
        } catch (Exception exception) {
        } finally {
            // The statement is closed before the database is handed to DatabaseCloser, also when
            // a step above failed.
            if (sQLiteStatement != null) {
                sQLiteStatement.close();
            }
            if (sqLiteDatabase != null) {
                DatabaseCloser.INSTANCE.close(sqLiteDatabase);
            }
        }
    }

    /**
     * Calling moveToNext on a fresh cursor moves to the first row, so it fails only when J_SEARCH
     * has no rows.
     */
    public final boolean isEmpty() {
        SQLiteDatabase sqLiteDatabase = this.helper.getWritableDatabase();
        sqLiteDatabase.beginTransactionNonExclusive();
        String[] columns = {"words"};
        Cursor cursor = sqLiteDatabase.query("J_SEARCH", columns, null, null, null, null, null);
        if (!cursor.moveToNext()) {
            DatabaseCloser.INSTANCE.close(sqLiteDatabase, cursor);
            return true;
        }
        DatabaseCloser.INSTANCE.close(sqLiteDatabase, cursor);
        return false;
    }

}
