/*
 * Adds mDirectionId and mInternalLineNumber to lines and mFootnotes to passing_time, then logs
 * database version 108.
 */
package nl.selvoto.travelkit.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import me.nortavel.ormprovider.DatabaseHelper;
import me.nortavel.ormprovider.logging.Logger;

public class LinesDirectionMigration implements Runnable {
    private final SQLiteDatabase database;

    public LinesDirectionMigration(final Context context, final DatabaseHelper databaseHelper, final SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public void run() {
        database.execSQL("ALTER TABLE lines ADD COLUMN mDirectionId INTEGER DEFAULT 0;");
        database.execSQL("ALTER TABLE lines ADD COLUMN mInternalLineNumber INTEGER DEFAULT 0;");
        database.execSQL("ALTER TABLE passing_time ADD COLUMN mFootnotes TEXT;");

        Logger.log(LinesDirectionMigration.class.getSimpleName(), "completed migration to database version 108");
    }
}
