/*
 * Writes one timestamped message as a row in the logger's entries table. It holds the FileLogger
 * singleton's monitor, so the insert does not interleave with that instance's synchronized schema
 * callbacks. Any failure goes to the helper's onError.
 */
package com.nornera.android.core.log;

import android.content.ContentValues;
import android.content.Context;

import com.nornera.android.core.private_.DatabaseWrapper;

final class EntryInsertTask implements Runnable {
  final Context context;
  final String message;

  EntryInsertTask(Context context, String message) {
    this.context = context;
    this.message = message;
  }

  @Override
  public void run() {
    FileLogger instance = FileLogger.getInstance(context);
    synchronized (instance) {
      try {
        ContentValues values = new ContentValues();
        values.put("date", System.currentTimeMillis());
        values.put("message", message);
        DatabaseWrapper db = instance.mLazyCloseSQLiteOpenHelper.openDatabase();
        // When the database cannot be opened, the message is dropped and no release call is made.
        if (db == null) return;
        db.insert("entries", values);
        instance.mLazyCloseSQLiteOpenHelper.releaseDatabase();
      } catch (Throwable throwable) {
        instance.mLazyCloseSQLiteOpenHelper.onError(throwable);
      }
    }
  }
}
