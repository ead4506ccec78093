/*
 * Keeps DataModel entries in the J_DATA table of the database opened by DatabaseHelper. save
 * writes a model's id, name, favourite flag, image and counter as a row, while loadData,
 * markIfFavorite, delete, count and clearAll read, test or remove those rows. Single quotes in
 * names and image paths are stored as double quotes, and escapeQuotes turns them back when
 * loadData reads them. Each method opens the writable database, starts a non-exclusive transaction
 * and hands the database, and any cursor, to DatabaseCloser in a finally block. Failures are
 * logged through ToastHelper rather than thrown, except in count, which returns 0 instead.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.model.DataModel;
import app.util.DatabaseCloser;
import app.util.ToastHelper;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

public final class DataRepository {
    public static final Companion Companion = new Companion(null);
    /**
     * Number written to fav for models that are not favourites.
     */
    private static final int notFavoriteValue = 0;
    /**
     * Number written to fav for favourites and matched by markIfFavorite and loadData.
     * Companion.getFavoriteValue returns it, for example as the loadData status that lists only
     * favourites.
     */
    private static int favoriteValue = 1;
    /**
     * Each repository makes its own DatabaseHelper for the given context, and every method opens
     * the database through it.
     */
    private final DatabaseHelper helper;

    public DataRepository(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.helper = new DatabaseHelper(context);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final int getFavoriteValue() {
            return DataRepository.favoriteValue;
        }
    }

    // Turns the double quotes written by save() back into single quotes.
    private final String escapeQuotes(String pass) {
        // Example: O"Neil is read back as O'Neil. A double quote that was already in the text
        // before save() is also read back as a single quote, because both are stored the same way.
        return new Regex(String.valueOf('\"')).replace(pass, "\'");
    }

    /**
     * Writes the model as a J_DATA row using bound arguments and leaves uid to AUTOINCREMENT. The
     * favourite flag is stored as favoriteValue or notFavoriteValue. Errors are logged, not
     * rethrown.
     */
    public final void save(DataModel dataModel) {
        Intrinsics.checkParameterIsNotNull(dataModel, "dataModel");
        SQLiteDatabase sqLiteDatabase = this.helper.getWritableDatabase();
        sqLiteDatabase.beginTransactionNonExclusive();
        try {
            // Swaps each single quote for a double quote, e.g. it's becomes it"s; escapeQuotes
            // reverses this on read.
            String name = dataModel.getDisplayName() != null ? new Regex("\'").replace(dataModel.getDisplayName(), String.valueOf('\"')) : null;
            String image = dataModel.getImagePath() != null ? new Regex("\'").replace(dataModel.getImagePath(), String.valueOf('\"')) : null;
            // A null name is stored as NULL, which loadData reads back as no name. String.valueOf
            // turns a null image into the text "null", as loadData and the lists expect an image.
            sqLiteDatabase.execSQL("INSERT OR REPLACE INTO J_DATA (" + "ids" + "," + "nme" + "," + "fav" + "," + "img" + "," + "countr" + ") VALUES(?,?,?,?,?)",
                    new Object[]{dataModel.getId(), name, (dataModel.isFavoriteState() ? favoriteValue : notFavoriteValue), String.valueOf(image), dataModel.getCounterValue()});
        } catch (Exception exception) {
            String message = exception.getMessage();
            if (message != null) {
                ToastHelper.Companion.logDebug(message);
            }
        } finally {
            DatabaseCloser.INSTANCE.close(sqLiteDatabase);
        }
    }

    /**
     * Sets the model's favourite flag to true when a row with its id and fav = favoriteValue
     * exists. It never sets the flag to false, so a model that is already marked stays marked. For
     * id 42 the query is SELECT * FROM J_DATA WHERE fav = 1 AND ids = 42.
     */
    public final void markIfFavorite(DataModel dataModel) {
        Intrinsics.checkParameterIsNotNull(dataModel, "dataModel");
        SQLiteDatabase sqLiteDatabase = this.helper.getWritableDatabase();
        sqLiteDatabase.beginTransactionNonExclusive();
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM J_DATA WHERE " + "fav" + " = " + favoriteValue + " AND " + "ids" + " = " + dataModel.getId(), null);
            // One matching row is enough; the remaining rows are not read.
            if (cursor != null && cursor.moveToFirst()) {
                dataModel.setFavorite(true);
            }
        } catch (Exception exception) {
            String message = exception.getMessage();
            if (message != null) {
                ToastHelper.Companion.logDebug(message);
            }
        } finally {
            DatabaseCloser.INSTANCE.close(sqLiteDatabase, cursor);
        }
    }

    /**
     * Appends one DataModel per matching row to arrayList without clearing the list first. A
     * status of -1 selects every row; any other value selects rows whose fav equals it, e.g. 1 for
     * favourites and 0 for the rest.
     */
    public final void loadData(ArrayList<DataModel> arrayList, int status) {
        Intrinsics.checkParameterIsNotNull(arrayList, "arrayList");
        SQLiteDatabase sqLiteDatabase = this.helper.getWritableDatabase();
        sqLiteDatabase.beginTransactionNonExclusive();
        Cursor cursor = null;
        try {
            String query = -1 == status ? "SELECT * FROM J_DATA" : "SELECT * FROM J_DATA WHERE " + "fav" + " = " + status;
            cursor = sqLiteDatabase.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Mask 63 sets all six default bits, so the model starts with zeros, nulls
                        // and false until the columns fill it.
                        DataModel bookmark = new DataModel(0, 0L, null, null, false, 0, 63, null);

                        bookmark.setDatabaseId(cursor.getInt(cursor.getColumnIndex("uid")));
                        bookmark.setId(cursor.getLong(cursor.getColumnIndex("ids")));
                        // A NULL name leaves the model's name null instead of passing it to
                        // escapeQuotes.
                        if (cursor.getString(cursor.getColumnIndex("nme")) != null) {
                            String name = cursor.getString(cursor.getColumnIndex("nme"));
                            Intrinsics.checkExpressionValueIsNotNull(name, "cursor.getString(cursor.\u2026ndex(DataBaseKeys._NAME))");
                            bookmark.setName(escapeQuotes(name));
                        }

                        String image = cursor.getString(cursor.getColumnIndex("img"));
                        // A NULL img makes this check throw. The catch below logs it and the loop
                        // stops, but rows read before it stay in arrayList.
                        Intrinsics.checkExpressionValueIsNotNull(image, "cursor.getString(cursor.\u2026dex(DataBaseKeys._IMAGE))");
                        bookmark.setImage(escapeQuotes(image));
                        // Only favoriteValue maps to true; any other stored number reads as false.
                        bookmark.setFavorite(cursor.getInt(cursor.getColumnIndex("fav")) == favoriteValue);
                        bookmark.setCounter(cursor.getInt(cursor.getColumnIndex("countr")));

                        arrayList.add(bookmark);

                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception exception) {
            String message = exception.getMessage();
            if (message != null) {
                ToastHelper.Companion.logDebug(message);
            }
        } finally {
            DatabaseCloser.INSTANCE.close(sqLiteDatabase, cursor);
        }

    }

    /**
     * Removes every row whose ids equals the model's id, regardless of its favourite flag or uid.
     */
    public final void delete(DataModel dataModel) {
        Intrinsics.checkParameterIsNotNull(dataModel, "dataModel");
        SQLiteDatabase sqLiteDatabase = this.helper.getWritableDatabase();
        sqLiteDatabase.beginTransactionNonExclusive();
        try {
            sqLiteDatabase.execSQL("DELETE FROM J_DATA WHERE " + "ids" + " = " + dataModel.getId());
        } catch (Exception exception) {
            String message = exception.getMessage();
            if (message != null) {
                ToastHelper.Companion.logDebug(message);
            }
        } finally {
            DatabaseCloser.INSTANCE.close(sqLiteDatabase);
        }
    }

    /**
     * Returns the number of J_DATA rows, or 0 if the query throws. The value is computed before
     * finally closes the database.
     */
    public final long count() {
        SQLiteDatabase sqLiteDatabase = this.helper.getWritableDatabase();
        try {
            sqLiteDatabase.beginTransactionNonExclusive();
            return DatabaseUtils.queryNumEntries(sqLiteDatabase, "J_DATA");
        } catch (Exception e) {
            return 0;
        } finally {
            DatabaseCloser.INSTANCE.close(sqLiteDatabase);
        }
    }

    public final void clearAll() {
        SQLiteDatabase sqLiteDatabase = this.helper.getWritableDatabase();
        sqLiteDatabase.beginTransactionNonExclusive();
        try {
            // Empties J_DATA only; J_SEARCH is left as it is. Failures are logged.
            sqLiteDatabase.execSQL("DELETE FROM J_DATA");
        } catch (Exception exception) {
            String message = exception.getMessage();
            if (message != null) {
                ToastHelper.Companion.logDebug(message);
            }
        } finally {
            DatabaseCloser.INSTANCE.close(sqLiteDatabase);
        }
    }

}
