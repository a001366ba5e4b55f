/*
 * Stores one last-create time per named alarm in an SQLite table called alarms. getInstance opens
 * the shared writable database once and keeps it in a static field. The static read methods use
 * that field directly, so getInstance must run before them. Columns come from the Field enum
 * through DbUtils, which also builds the statements used when the schema version changes in either
 * direction.
 */
package com.raltatia.datacollection.schedules.timebased;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.utils.Database;
import com.raltatia.datacollection.utils.DbField;
import com.raltatia.datacollection.utils.DbUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmDatabase implements Database {

    private static final String TAG = AlarmDatabase.class.getSimpleName();
    private static DatabaseHelper helper;
    /**
     * Shared by every method; it stays null until getInstance runs.
     */
    public static SQLiteDatabase database;
    private static AlarmDatabase instance;

    private AlarmDatabase() {
        helper = new DatabaseHelper(RaltaTiaNdcSdk.context);
    }

    public static AlarmDatabase getInstance() {
        // Checked again inside the lock so two threads cannot both create the helper or open the
        // database. The instance is created first because its constructor sets the helper that the
        // next step opens.
        if (instance == null || database == null) {
            synchronized (AlarmDatabase.class) {
                if (instance == null) {
                    instance = new AlarmDatabase();
                }
                if (database == null) {
                    database = helper.getWritableDatabase();
                }
            }
        }
        return instance;
    }

    @Override
    public final SQLiteDatabase getDatabase() {
        return database;
    }

    public enum Field implements DbField {
        NAME(String.class), LAST_CREATE_TIME(Long.class);

        /**
         * Every field gets size 4000, whatever its type.
         */
        final Class type;
        final int size;

        Field(Class type) {
            this.type = type;
            this.size = 4000;
        }

        @Override
        public final String getColumnName() {
            return name();
        }

        @Override
        public final Class getType() {
            return type;
        }

        @Override
        public final int getSize() {
            return size;
        }

        public static List<String> getUpgradeStatements(int newVersion, int oldVersion, String tableName) {
            return DbUtils.buildUpgradeStatements(newVersion, oldVersion, tableName, Field.values(),
                    DbUtils.AddSuffixes.NO_SESSION_SUFFIXES);
        }
    }


    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "alarms", null, 6609);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            DbUtils.execSql(db, "create table alarms (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + DbUtils.buildColumnDefinitions(Field.values(), DbUtils.AddSuffixes.NO_SESSION_SUFFIXES) + " )");
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A downgrade runs the same statements as an upgrade, so both go through the fallback
            // below.
            onUpgrade(db, oldVersion, newVersion);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            List<String> upgradeScripts = Field.getUpgradeStatements(newVersion, oldVersion, "alarms");

            try {
                for (String upgradeScript : upgradeScripts) {
                    db.execSQL(upgradeScript);
                }
            } catch (Exception e) {
                DbUtils.execSql(db, "DROP TABLE alarms");
                onCreate(db);
            }
        }
    }

    public AlarmDatabase saveAlarm(String alarm, long lastCreateTime) {
        // Deleting first keeps at most one row per name, so saving an existing alarm replaces its
        // time; returning this lets calls be chained.
        database.delete("alarms", Field.NAME + " = ?", new String[]{String.valueOf(alarm)});
        ContentValues contentValues = new ContentValues();
        contentValues.put(Field.NAME.name(), alarm);
        contentValues.put(Field.LAST_CREATE_TIME.name(), lastCreateTime);
        database.insert("alarms", null, contentValues);
        return this;
    }

    public static long getLastCreateTime(String alarm) {
        // Stays 0 when no row matches, so an unknown alarm looks the same as one saved with time
        // 0. String.valueOf turns a null name into the text "null".
        long result = 0;
        try {
            String query = "select " + Field.LAST_CREATE_TIME
                    + " from alarms where "
                    + Field.NAME + "=?";
            result = DatabaseUtils.longForQuery(database, query, new String[]{String.valueOf(alarm)});
        } catch (SQLiteDoneException e) {
            // no such entries found.
        }
        return result;
    }

    @NonNull
    public static Map<String, Long> getAllAlarms() {
        Cursor cursor = database.rawQuery("select " + Field.NAME.name() + "," +
                Field.LAST_CREATE_TIME.name() + " from alarms", null);
        // Keys are alarm names; an empty table gives an empty map.
        Map<String, Long> results = new HashMap<>();
        if (cursor.moveToFirst()) {
            do {
                results.put(cursor.getString(0), cursor.getLong(1));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return results;
    }

    public static boolean hasAlarm(String alarm) {

        String query = "select count(*) from alarms where " + Field.NAME.name() + " = ?";
        // count(*) always yields one row, so unlike getLastCreateTime no SQLiteDoneException is
        // expected here.
        long count = DatabaseUtils.longForQuery(database, query, new String[]{String.valueOf(alarm)});

        return count > 0;
    }
}
