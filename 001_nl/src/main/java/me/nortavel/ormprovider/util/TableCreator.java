package me.nortavel.ormprovider.util;

import android.database.sqlite.SQLiteDatabase;

public class TableCreator {

    /**
     * Runs the CREATE TABLE statement, then gives each of the index columns its own index.
     */
    public static void createTable(SQLiteDatabase db, String createSql, String table, String[] indexColumns) {
        db.execSQL(createSql);
        for (String column : indexColumns) {
            db.execSQL(createIndexSql(table, column));
        }
    }

    public static String createIndexSql(String table, String column) {
        return "CREATE INDEX IF NOT EXISTS [" + table + "_" + column + "] ON [" + table + "] ([" + column + "])";
    }
}
