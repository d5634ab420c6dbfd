/*
 * Stores analytics events in one SQLite table behind a lazily created singleton, so events can be
 * buffered before upload and removed afterwards. insertEvents adds an EventBatch, queryEvents
 * pages through rows by ascending _id, and deleteEventsByIds or deleteExpired remove rows. Each
 * operation is synchronized on the single instance. Each one first checks that the shared database
 * handle is open and otherwise returns a sentinel (false, -1, an empty batch, or nothing). That
 * check covers both a failed open and an earlier closeDatabase.
 */
package com.ss.union.game.sdk.core.base.event;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ss.union.game.sdk.common.util.GlobalApplicationUtils;

class EventDatabase {

    private static final String DB_NAME = "lg_light_game_log.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_NAME = "lg_event";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_SESSION_ID = "session_id";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_TIMESTAMP = "e_timestamp";
    private static final String COLUMN_EXT_JSON = "ext_json";

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile EventDatabase instance;

    /**
     * Stays null if getWritableDatabase throws in the constructor; every method tests for this
     * before using it.
     */
    private SQLiteDatabase database;

    /**
     * Columns read back by queryEvents; values are fetched by getColumnIndex, so their order here
     * does not matter.
     */
    private static final String[] PROJECTION = {COLUMN_ID, COLUMN_NAME, COLUMN_TIMESTAMP,
            COLUMN_EXT_JSON};


    private EventDatabase(Context context) {
        EventDbOpenHelper dbHelper = new EventDbOpenHelper(context);
        // Set before the first getWritableDatabase so the database opens in write-ahead-log mode,
        // where readers and the writer do not block each other at the SQLite level.
        dbHelper.setWriteAheadLoggingEnabled(true);
        try {
            this.database = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            Log.e("DbHelper", "getWritableDatabase exception " + e);
        }
    }

    public static EventDatabase getInstance() {
        if (instance == null) {
            synchronized (EventDatabase.class) {
                if (instance == null) {
                    // Uses the application-wide context from GlobalApplicationUtils, so that
                    // context must be available before the first call.
                    instance = new EventDatabase(GlobalApplicationUtils.getContext());
                }
            }
        }

        return instance;
    }

    /**
     * Close errors are swallowed so that a cursor problem inside a finally block never replaces
     * the method's own result.
     */
    private static void closeCursor(Cursor aCursor) {
        try {
            if (aCursor != null) {
                if (!aCursor.isClosed()) {
                    aCursor.close();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * All rows go in one transaction. A row the insert rejects (row id -1) is only counted as
     * rejected and does not stop the batch. A thrown error skips setTransactionSuccessful, so
     * endTransaction rolls back every row of the batch and false is returned. An empty batch
     * returns false before the database is touched.
     */
    synchronized boolean insertEvents(EventBatch appEvents) {
        if (appEvents.size() <= 0) {
            EventLogger.logError("appEvent less than 0,skip", null);
            return false;
        }
        if (database == null || !database.isOpen()) {
            EventLogger.logError("db not establish and open", null);
            return false;
        }

        boolean success = false;
        database.beginTransaction();
        try {
            StringBuilder insertedList = new StringBuilder();
            StringBuilder rejectList = new StringBuilder();
            for (EventRecord event : appEvents.getEvents()) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_NAME, event.getName());
                values.put(COLUMN_TIMESTAMP, event.getTimestamp());
                values.put(COLUMN_EXT_JSON, event.getExtJson());
                long rowId = database.insert(TABLE_NAME, null, values);
                if (rowId > 0) {
                    insertedList.append(event.getName()).append("\n");
                } else {
                    rejectList.append(event.getName()).append("\n");
                }
                // Reports each row's outcome as it happens, so a row reported as inserted here is
                // still rolled back if a later row throws.
                PageStater.recordInsert(rowId > 0, event.getName(), -1);
            }
            EventLogger.log("插入事件数目总和: " + appEvents.size());
            database.setTransactionSuccessful();
            success = true;
        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
            try {
                database.endTransaction();
            } catch (Throwable ignores) {
            }
        }

        return success;
    }


    public synchronized void deleteExpired() {
        if (database == null || !database.isOpen()) {
            EventLogger.logError("db not establish and open", null);
            return;
        }
        long now = System.currentTimeMillis();
        // The bound is inclusive. With now = 1,000,000,000,000 ms the cutoff is 999,136,000,000
        // (now minus 10 × 24 × 3600 × 1000), and a row stamped exactly at the cutoff is deleted.
        // Stored e_timestamp values must be in milliseconds for this comparison to hold.
        String whereClause = COLUMN_TIMESTAMP + " <= ?";
        String[] whereArgs = new String[1];
        // events older than 10 days
        whereArgs[0] = String.valueOf(now - 864000000L);
        try {
            database.delete(TABLE_NAME, whereClause, whereArgs);
        } catch (Exception e) {
            EventLogger.log("清除过期日志失败");
        }
    }

    synchronized boolean canUpload(long epoch, boolean forceUpload) {
        return false;
    }


    /**
     * Returns the number of rows removed. It returns -1 when the database is not open, when ids is
     * null or empty, or when any delete throws; in that last case the transaction rolls back and
     * no row is removed. Example: ids {3, 4, 99} with no row 99 returns 2, because a missing id
     * simply deletes nothing.
     */
    synchronized int deleteEventsByIds(long[] ids, boolean isForce) {
        if (database == null || !database.isOpen()) {
            EventLogger.logError("db not establish and open", null);
            return -1;
        }
        if (ids == null || ids.length == 0) {
            return -1;
        }
        int count = 0;
        try {
            database.beginTransaction();
            for (long id : ids) {
                String whereClause = COLUMN_ID + " = ?";
                String[] whereArgs = new String[1];
                whereArgs[0] = String.valueOf(id);
                count += database.delete(TABLE_NAME, whereClause, whereArgs);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            EventLogger.logError("onLogSent :", e);
            count = -1;
        } finally {
            try {
                database.endTransaction();
            } catch (Throwable ignored) {
            }
        }
        return count;
    }


    /**
     * Returns -1 both when the database is closed and when the query fails, so callers must treat
     * a negative value as unknown rather than as zero.
     */
    synchronized long queryEventCount() {
        if (database == null || !database.isOpen()) {
            EventLogger.logError("db not establish and open", null);
            return -1;
        }

        long result = 0;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select count(*) from " + TABLE_NAME, null);
            if (cursor == null) {
                return -1;
            }
            cursor.moveToFirst();
            result = cursor.getLong(0);
        } catch (Exception e) {
            e.printStackTrace();
            EventLogger.logError("queryEventCount fail:", e);
            result = -1;
        } finally {
            closeCursor(cursor);
        }
        return result;
    }


    /**
     * Reads the page after a known id: rows with _id greater than pos, in ascending order, at most
     * limit of them. With pos 0 and limit 50 on ids 1..120 it returns 1..50, and passing 50 next
     * returns 51..100. A failure is logged and yields either an empty batch or the records read
     * before the error, so an empty result does not prove the table is empty.
     */
    synchronized EventBatch queryEvents(int limit, long pos) {
        if (database == null || !database.isOpen()) {
            EventLogger.logError("db not establish and open", null);
            return new EventBatch();
        }
        String selection = COLUMN_ID + " > ?";
        String[] selectionArgs = new String[1];
        selectionArgs[0] = String.valueOf(pos);
        String sortOrder = COLUMN_ID + " ASC ";
        EventBatch appEvents = new EventBatch();
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_NAME, PROJECTION, selection,
                    selectionArgs, null, null, sortOrder, String.valueOf(limit));
            while (cursor.moveToNext()) {
                // The indexes are looked up again for every row; they depend only on PROJECTION,
                // so the same values repeat.
                int idIndex = cursor.getColumnIndex(COLUMN_ID);
                int nameIndex = cursor.getColumnIndex(COLUMN_NAME);
                int extJsonIndex = cursor.getColumnIndex(COLUMN_EXT_JSON);
                int createTimeIndex = cursor.getColumnIndex(COLUMN_TIMESTAMP);
                long itemId = cursor.getLong(idIndex);
                long createTime = cursor.getLong(createTimeIndex);
                String name = cursor.getString(nameIndex);

                String extJson = cursor.getString(extJsonIndex);

                EventRecord item = new EventRecord(itemId, createTime, name, extJson);
                appEvents.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            EventLogger.logError("queryEvents fail:", e);
        } finally {
            closeCursor(cursor);
        }

        return appEvents;
    }

    synchronized void closeDatabase() {
        try {
            if (this.database != null && this.database.isOpen()) {
                this.database.close();
                // Nulling the field sends every later call down its not-open path; the singleton
                // is kept, so getInstance does not reopen the database.
                this.database = null;
            }
        } catch (Throwable t) {
            EventLogger.log("closeDatabase error: ", t);
        }
    }

    /**
     * Creates the table on first open. AUTOINCREMENT keeps _id values increasing and never reuses
     * them after deletes, which the pos paging in queryEvents depends on.
     */
    private static class EventDbOpenHelper extends SQLiteOpenHelper {
        static final String CREATE_TABLE_SQL =
                "CREATE TABLE " + TABLE_NAME + " ( " +
                        COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        COLUMN_NAME + " VARCHAR, " +
                        COLUMN_TIMESTAMP + " INTEGER, " +
                        COLUMN_EXT_JSON + " VARCHAR " +
                        " )";
        static final String DROP_TABLE_SQL =
                "DROP TABLE IF EXISTS " + TABLE_NAME;

        EventDbOpenHelper(final Context context) {
            super(context, DB_NAME, null, EventDatabase.DB_VERSION);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            try {
                db.execSQL(CREATE_TABLE_SQL);
            } catch (Exception e) {
                // A failed CREATE is only logged and the open still completes, so later inserts
                // and queries fail and take their own error paths.
                EventLogger.log("fail to create event table", e);
            }
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            EventLogger.logError("onUpgrade: oldVersion =" + oldVersion + "  newVersion =" + newVersion, null);
        }
    }

}
