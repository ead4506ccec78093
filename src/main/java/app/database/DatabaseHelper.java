/*
 * Creates and versions the SQLite database that both repositories open. J_SEARCH holds unique
 * search words. J_DATA holds the saved items, with an autoincrement uid and columns for id, name,
 * favourite flag, image and counter.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util.ToastHelper;

import kotlin.jvm.internal.Intrinsics;

public final class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        // Version 1. Raising it makes SQLiteOpenHelper call onUpgrade, which drops both tables
        // together with their rows.
        super(context, "JAMUN_HD_WALLPAPER", null, 1);
    }

    public void onCreate(SQLiteDatabase DB) {
        Intrinsics.checkParameterIsNotNull(DB, "DB");
        try {
            DB.execSQL("CREATE TABLE J_SEARCH( words TEXT UNIQUE)");
            DB.execSQL("CREATE TABLE J_DATA( uid INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "ids REAL," +
                    "nme TEXT," +
                    "fav INTEGER," +
                    "img TEXT," +
                    "countr INTEGER" +
                    ")");
        } catch (Exception e) {
            String message = e.getMessage();
            if (message != null) {
                ToastHelper.Companion.logDebug(message);
            }
        }

    }

    public void onUpgrade(SQLiteDatabase DB, int oldVersion, int newVersion) {
        Intrinsics.checkParameterIsNotNull(DB, "DB");
        DB.execSQL("DROP TABLE IF EXISTS J_SEARCH");
        DB.execSQL("DROP TABLE IF EXISTS J_DATA");
        onCreate(DB);
    }
}
