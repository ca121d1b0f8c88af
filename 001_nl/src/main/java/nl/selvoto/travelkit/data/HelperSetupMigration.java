/*
 * Rebuilds the schema through the DatabaseHelper by calling dropTables and then createTables on
 * the same database handle, then logs database version 109.
 */
package nl.selvoto.travelkit.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import me.nortavel.ormprovider.DatabaseHelper;
import me.nortavel.ormprovider.logging.Logger;

public class HelperSetupMigration implements Runnable {

    private final DatabaseHelper schemaHelper;
    private final SQLiteDatabase database;

    public HelperSetupMigration(final Context context, final DatabaseHelper databaseHelper, final SQLiteDatabase database) {
        this.schemaHelper = databaseHelper;
        this.database = database;
    }

    @Override
    public void run() {
        // The drop runs first, so createTables starts from whatever state dropTables leaves;
        // swapping the two calls changes what the create step finds.
        schemaHelper.dropTables(database);
        schemaHelper.createTables(database);

        Logger.log(HelperSetupMigration.class.getSimpleName(), "completed migration to database version 109");
    }
}
