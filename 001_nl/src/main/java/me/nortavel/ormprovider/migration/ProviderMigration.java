package me.nortavel.ormprovider.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import me.nortavel.ormprovider.DatabaseHelper;
import me.nortavel.ormprovider.logging.Logger;
import me.nortavel.ormprovider.meta.MetaTable;
import me.nortavel.ormprovider.util.ModelRegistry;

/**
 * The provider's own step: creates the table and indexes of every registered model that has no
 * table yet, so models added since the last hand-written step get theirs. Existing tables are
 * left as they are.
 */
public class ProviderMigration implements Runnable {
    private final DatabaseHelper databaseHelper;
    private final SQLiteDatabase database;

    public ProviderMigration(Context context, DatabaseHelper databaseHelper, SQLiteDatabase database) {
        this.databaseHelper = databaseHelper;
        this.database = database;
    }

    @Override
    public void run() {
        List<String> tables = databaseHelper.getTableNames(database);
        for (Class<?> type : ModelRegistry.getInstance().getModelClasses()) {
            MetaTable<?> table = MetaTable.forClass(type);
            if (!table.isExternal() && !table.mayAlreadyExist() && !tables.contains(table.getTableName())) {
                database.execSQL(table.getCreateTableSql());
                for (String index : table.getCreateIndexStatements()) {
                    database.execSQL(index);
                }
            }
        }
        Logger.log(ProviderMigration.class.getSimpleName(), "completed migration to database version 105");
    }
}
