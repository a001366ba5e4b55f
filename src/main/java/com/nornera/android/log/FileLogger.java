/*
 * Keeps log entries in a one-table SQLite database and offers static calls that read them newest
 * first, clear them, or write them to a text file on external storage. Every call goes through one
 * lazily created, process-wide instance built on LogDatabaseHelper, whose getDatabase, release and
 * logError they use. getEntries and dumpToFile are synchronized on the class, and dumpToFile reads
 * its entries through getEntries. A schema version change in either direction drops and recreates
 * the table.
 */
package com.nornera.android.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;

import com.nornera.android.private_.LogDatabaseHelper;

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
 * Reads, clears and dumps log entries kept in a sqlite database on the device.
 */
public class FileLogger extends LogDatabaseHelper
{
  public static class LogEntry
  {
    /**
     * Milliseconds since the epoch, as dumpToFile turns it into a Date.
     */
    public final long date;
    public final String message;

    public LogEntry(long date, String message)
    {
      this.date = date;
      this.message = message;
    }
  }

  private static final String TAG = LogTagProvider.getTag(FileLogger.class);

  private static final String DATABASE_NAME = "nornera_eoitnhdentuiolceaoafdsfasueid";
  private static final String TABLE_NAME = "entries";
  private static final String COLUMN_ID = "_id";
  private static final String COLUMN_DATE = "date";
  private static final String COLUMN_MESSAGE = "message";
  @SuppressLint("SimpleDateFormat")
  private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd - HH:mm:ss.SSS");
  /**
   * volatile, so the double-checked locking in getInstance never hands out a partly built
   * instance.
   */
  private static volatile FileLogger instance;

  protected FileLogger(Context context, Thread.UncaughtExceptionHandler logger)
  {
    super(context, DATABASE_NAME, null, 1, logger);
  }

  private static FileLogger getInstance(Context context)
  {
    if(instance == null)
    {
      synchronized(FileLogger.class)
      {
        if(instance == null)
        {
          // The instance keeps the context of the first call; contexts passed in later are
          // ignored.
          instance = new FileLogger(
              context,
              new Thread.UncaughtExceptionHandler()
              {
                @Override
                public void uncaughtException(Thread t, Throwable e)
                {
                  throw new RuntimeException(e);
                }
              });
        }
      }
    }

    return instance;
  }

  public static void log(Context context, String message)
  {
  }

  public static void clearDatabase(Context context)
  {
    FileLogger logger = getInstance(context);
    try
    {
      SQLiteDatabase db = logger.getDatabase();
      // With no database nothing is deleted and release is not called.
      if(db != null)
      {
        // A null where clause deletes every row.
        db.delete(TABLE_NAME, null, null);
        logger.release();
      }
    }
    catch (Throwable e)
    {
      logger.logError(e);
    }
  }

  public static synchronized void dumpToFile(Context context)
  {
    BufferedWriter writer = null;

    try
    {
      File extDir = Environment.getExternalStorageDirectory();
      File dir = new File(
          extDir.getAbsolutePath()
              + "/nornera_logs/");
      // mkdirs returns false when the directory already exists, so the exists check separates that
      // case from a real failure.
      if (!dir.mkdirs() && !dir.exists()) {
        throw new IllegalStateException("Failed to create log file at: " + dir);
      }

      List<LogEntry> entries = getEntries(context);
      File dumpFile = new File(dir, "sdk_logs");
      // The old dump is deleted first, so the append-mode writer starts a fresh file and each dump
      // replaces the last.
      if(dumpFile.exists())
      {
        dumpFile.delete();
      }

      writer = new BufferedWriter(new FileWriter(dumpFile, true));

      // With no database there are no entries, and the dump is left empty.
      for(LogEntry entry : entries != null ? entries : Collections.<LogEntry>emptyList())
      {
        // Each line reads "<formatted date>: <message>".
        writer.write(dateFormat.format(new Date(entry.date)));
        writer.write(": ");
        writer.write(entry.message);
        writer.write("\n");
      }

      writer.flush();
    }
    catch (Exception e)
    {
      // Any failure is only logged as a warning, which can leave a partial file.
      Log.w(TAG, e);
    }
    finally
    {
      if(writer != null)
      {
        try
        {
          writer.close();
        }
        catch (IOException e)
        {
          // Discard
        }
      }
    }
  }

  @Nullable
  public static synchronized List<LogEntry> getEntries(Context context)
  {
    Cursor c = null;
    List<LogEntry> entries = new ArrayList<LogEntry>();

    FileLogger logger = getInstance(context);
    try
    {
      SQLiteDatabase db = logger.getDatabase();
      if(db != null)
      {
        // Reads every row and column of the table.
        c = db.query(TABLE_NAME, null, null, null, null, null, null);
        int dateColumn = c.getColumnIndex(COLUMN_DATE);
        int messageColumn = c.getColumnIndex(COLUMN_MESSAGE);

        while(c.moveToNext())
        {
          LogEntry entry = new LogEntry(c.getLong(dateColumn), c.getString(messageColumn));
          // Inserting at the front reverses cursor order; because Collections.sort is stable,
          // entries with equal dates keep that reversed order.
          entries.add(0, entry);
        }

        // Newest entries first
        Collections.sort(entries, new Comparator<LogEntry>()
        {
          @Override
          public int compare(LogEntry e1, LogEntry e2)
          {
            long d1 = e1.date, d2 = e2.date;
            // Sorts by date, descending: with dates 5 and 9 this returns 1, so 9 comes first.
            return d2 > d1 ? 1 : d1 > d2 ? -1 : 0;
          }
        });
      }
      else
      {
        // Null rather than an empty list; the finally block still releases the helper.
        return null;
      }
    }
    catch (Throwable e)
    {
      // After an error the entries read so far are returned.
      logger.logError(e);
    }
    finally
    {
      if(c != null)
      {
        c.close();
      }

      // Released in every path, including when no database was available.
      logger.release();
    }
    return entries;
  }

  @Override
  public synchronized void onCreate (SQLiteDatabase db)
  {
    try
    {
      // The id column is assigned by SQLite; date holds the millisecond value read back by
      // getEntries.
      db.execSQL(
          "CREATE TABLE " + TABLE_NAME
              + "("
              + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
              + COLUMN_DATE + " INTEGER, "
              + COLUMN_MESSAGE + " TEXT"
              + ");");
    }
    catch(Throwable e)
    {
      logError(e);
    }
  }

  @Override
  public synchronized void onDowngrade (SQLiteDatabase db, int oldVersion, int newVersion)
  {
    try
    {
      // Existing entries are lost; onUpgrade does the same.
      db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
      onCreate(db);
    }
    catch(Throwable e)
    {
      logError(e);
    }
  }

  @Override
  public synchronized void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion)
  {
    try
    {
      db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
      onCreate(db);
    }
    catch(Throwable e)
    {
      logError(e);
    }
  }
}
