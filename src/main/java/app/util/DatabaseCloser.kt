/*
 * Gives every database user one closing routine, with or without a cursor.
 */
package app.util

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/**
 * Ends the work the repositories began: marks the open transaction successful and ends it, so the
 * writes are kept, then closes the cursor and the database.
 */
object DatabaseCloser {

    fun close(database: SQLiteDatabase) {
        close(database, null)
    }

    fun close(database: SQLiteDatabase, cursor: Cursor?) {
        cursor?.close()
        // setTransactionSuccessful throws when no transaction is open, so a database used without
        // one is only closed.
        if (database.inTransaction()) {
            database.setTransactionSuccessful()
            database.endTransaction()
        }
        database.close()
    }
}
