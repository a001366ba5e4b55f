/*
 * Keeps a lazily created singleton around a LazyDatabaseHelper and registers itself as that
 * helper's listener, so the schema callbacks build or rebuild the entries table. The static
 * methods share one pattern: get the singleton, open the database, act on it, release it, and
 * route failures to the helper's onError. getEntries reads all rows newest first, and dumpToFile
 * writes that list as text to external storage. reset tears the singleton down so the next call
 * builds a new one.
 */
package com.nornera.android.core.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.Log;

import com.nornera.android.core.private_.DatabaseListener;
import com.nornera.android.core.private_.DatabaseWrapper;
import com.nornera.android.core.private_.LazyDatabaseHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * setListener(this) in the constructor is what connects onCreate, onUpgrade and onDowngrade to the
 * helper.
 */
public class FileLogger implements DatabaseListener {

  private static final int DB_VERSION = 1;
  private static final String dbName = "nornera_eoitnhdentuiolceaoafdsfasueid";

  public static class LogEntry {
    public final long date;
    public final String message;

    LogEntry(long date, String message) {
      this.date = date;
      this.message = message;
    }
  }

  private static final String LOG_FILE_NAME = "sdk_logs";

  private static final String COL_ID = "_id";
  private static final String COL_DATE = "date";
  private static final String COL_MESSAGE = "message";

  private static final String TABLE_NAME = "entries";
  private static final String TAG = LogHelper.getTag(FileLogger.class);

  /**
   * Resulting statement: CREATE TABLE entries(_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER,
   * message TEXT); EntryInsertTask writes the date and message columns by literal name, so
   * renaming a column here needs the same change there.
   */
  private static final String DB_CREATE_QUERY = "CREATE TABLE " + TABLE_NAME
      + "(" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
      + COL_DATE + " INTEGER, " + COL_MESSAGE + " TEXT);";

  /**
   * volatile so the double-checked lock in getInstance hands other threads a fully built instance.
   */
  private static volatile FileLogger sInstance;

  /**
   * SimpleDateFormat is not thread-safe; it is used only inside the class-synchronized dumpToFile.
   */
  @SuppressLint("SimpleDateFormat")
  private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd - HH:mm:ss.SSS");

  /**
   * Package-private so EntryInsertTask can open, release and report errors through the same
   * helper.
   */
  LazyDatabaseHelper mLazyCloseSQLiteOpenHelper;

  private FileLogger(Context context, Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
    mLazyCloseSQLiteOpenHelper = new LazyDatabaseHelper(context, dbName, null, DB_VERSION,
        uncaughtExceptionHandler);
    mLazyCloseSQLiteOpenHelper.setListener(this);
  }

  /**
   * The Context from the first call builds the instance; later calls reuse it and ignore their
   * argument.
   */
  static FileLogger getInstance(Context context) {
    if (sInstance == null) {
      synchronized (FileLogger.class) {
        if (sInstance == null) {
          // The handler given to the helper wraps whatever it receives in a RuntimeException and
          // throws it.
          sInstance = new FileLogger(context, new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
              // simply re-throw
              throw new RuntimeException(ex);
            }
          });
        }
      }
    }
    return sInstance;
  }

  @Override
  public synchronized void onCreate(DatabaseWrapper db) {
    try {
      db.execSQL(DB_CREATE_QUERY);
    } catch (Throwable t) {
      mLazyCloseSQLiteOpenHelper.onError(t);
    }
  }

  /**
   * Upgrade and downgrade both drop and recreate the table, so all stored entries are lost
   * whenever either runs.
   */
  @Override
  public synchronized void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion) {
    try {
      db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
      onCreate(db);
    } catch (Throwable t) {
      mLazyCloseSQLiteOpenHelper.onError(t);
    }
  }

  @Override
  public synchronized void onDowngrade(DatabaseWrapper db, int oldVersion, int newVersion) {
    try {
      db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
      onCreate(db);
    } catch (Throwable t) {
      mLazyCloseSQLiteOpenHelper.onError(t);
    }
  }

  /**
   * Deletes every row but keeps the table, and, unlike getEntries and dumpToFile, takes no class
   * lock.
   */
  public static void clearDatabase(Context context) {
    FileLogger instance = getInstance(context);
    try {
      DatabaseWrapper db = instance.mLazyCloseSQLiteOpenHelper.openDatabase();
      if (db != null) {
        db.delete(TABLE_NAME, null, null);
        instance.mLazyCloseSQLiteOpenHelper.releaseDatabase();
      }
    } catch (Throwable throwable) {
      instance.mLazyCloseSQLiteOpenHelper.onError(throwable);
    }
  }

  /**
   * Retrieve all the log entries at once and place them in descending order of date (newest first).
   */
  @Nullable
  public static synchronized List<LogEntry> getEntries(Context context) {
    Cursor cursor = null;
    List<LogEntry> entries = new ArrayList<>();
    FileLogger instance = getInstance(context);
    try {
      DatabaseWrapper db = instance.mLazyCloseSQLiteOpenHelper.openDatabase();
      // Returns null rather than an empty list when the database cannot be opened; callers must
      // check for it.
      if (db == null) return null;
      cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
      int dateIndex = cursor.getColumnIndex(COL_DATE);
      int messageIndex = cursor.getColumnIndex(COL_MESSAGE);
      while (cursor.moveToNext()) {
        // Inserting at index 0 reverses the query order, but the sort below decides the final
        // order either way.
        entries.add(0, new LogEntry(cursor.getLong(dateIndex), cursor.getString(messageIndex)));
      }

      // Descending by date. For dates 5 and 9, compare(5, 9) returns 1, so 9 sorts first. Equal
      // dates return 0 and keep their relative order, because Collections.sort is stable.
      Collections.sort(entries, new Comparator() {
        public int compare(Object first, Object second) {
          return compareEntries((LogEntry) first, (LogEntry) second);
        }

        public int compareEntries(LogEntry entry1, LogEntry entry2) {
          long timestamp1 = entry1.date;
          long timestamp2 = entry2.date;
          if (timestamp2 > timestamp1) {
            return 1;
          }
          return (timestamp1 <= timestamp2) ? 0 : -1;
        }
      });
    } catch (Throwable throwable) {
      // On a failure, the entries read before it are still returned, not null.
      instance.mLazyCloseSQLiteOpenHelper.onError(throwable);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      instance.mLazyCloseSQLiteOpenHelper.releaseDatabase();
    }
    return entries;
  }

  /**
   * Dumps the log entries to a file in external storage, newest first.
   */
  public static synchronized void dumpToFile(Context context) {
    BufferedWriter writer = null;
    try {
      File location = Environment.getExternalStorageDirectory();
      // Target is nornera_logs/sdk_logs under the external storage root. mkdirs returns false when
      // the folder already exists, so the exists check keeps that case going.
      File folder = new File(location.getAbsolutePath() + "/nornera_logs/");
      boolean mkdir = folder.mkdirs();
      if (mkdir || folder.exists()) {
        List<LogEntry> entries = getEntries(context);
        File logFile = new File(folder, LOG_FILE_NAME);
        // Deleting first means the append-mode writer always starts from an empty file, so each
        // dump replaces the previous one.
        if (logFile.exists()) logFile.delete();
        writer = new BufferedWriter(new FileWriter(logFile, true));
        // A null from getEntries still leaves an empty file behind.
        if (entries != null) {
          for (LogEntry entry : entries) {
            writer.write(DATE_FORMAT.format(new Date(entry.date)));
            writer.write(": ");
            writer.write(entry.message);
            writer.write("\n");
          }
        }
        writer.flush();
      } else {
        throw new IllegalStateException("Failed to create log file at: " + folder);
      }
    } catch (Exception e) {
      // Every failure, including the folder error thrown above, is only logged as a warning and
      // not propagated.
      Log.w(TAG, e);
    } finally {
      if (writer != null) {
        try {
          writer.close();
        } catch (IOException e) {
          // ignore exceptions
        }
      }
    }
  }

  public static void insert(Context context, String string) {
    // Entry insertion is disabled.
  }

  @VisibleForTesting
  public static void reset(Context context) {
    // Does nothing before the first getInstance call. Otherwise it drops the table, closes the
    // helper and clears the singleton, so the next access starts with a fresh helper.
    if (sInstance != null) {
      FileLogger instance = getInstance(context);
      DatabaseWrapper db = instance.mLazyCloseSQLiteOpenHelper.openDatabase();
      if (db != null) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
      }
      instance.mLazyCloseSQLiteOpenHelper.releaseDatabase();
      instance.mLazyCloseSQLiteOpenHelper.closeDatabase();
      sInstance = null;
    }
  }

}
