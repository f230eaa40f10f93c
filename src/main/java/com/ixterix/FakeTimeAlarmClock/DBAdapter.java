package com.ixterix.FakeTimeAlarmClock;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Handles all the database calls.
 */
public class DBAdapter {

    /**
     * Each COL_ index must equal that key's position in ALL_KEYS, because cursors from getAllRows
     * and getRow are read by index.
     */
    public static final String KEY_ROWID = "_id"; //row id of the alarm
    public static final int COL_ROWID = 0;

    public static final String KEY_TIME = "timeOfAlarm"; //name of column to store time alarm goes off
    public static final int COL_TIME = 1;

    public static final String KEY_AM = "am"; //if the alarm goes off at am or pm
    public static final int COL_AM = 2;

    public static final String KEY_DAYS = "daysOfWeek"; //days that alarm will go off
    public static final int COL_DAYS = 3;

    public static final String KEY_MINOFFSET = "minOffset"; //how early fake time will be at intended time
    public static final int COL_MINOFFSET = 4;

    public static final String KEY_MAXOFFSET = "maxOffset"; //how late fake time will be at intended time
    public static final int COL_MAXOFFSET = 5;

    public static final String KEY_RINGTONE = "ringtone"; //location of ringtone for alarm
    public static final int COL_RINGTONE = 6;

    public static final String KEY_SNOOZELENGTH = "snoozelength"; //length of time until alarm will go off again
    public static final int COL_SNOOZELENGTH = 7;

    public static final String KEY_VIBRATE = "vibrate"; //1 if vibrate is used
    public static final int COL_VIBRATE = 8;

    public static final String KEY_ENABLED = "alarmEnabled"; //storing whether an alarm is enabled or not
    public static final int COL_ENABLED = 9;

    /**
     * Used for sorting in orderDB, so it must sort correctly by length and then by text.
     */
    public static final String KEY_24HOURTIME = "time24Hour";
    public static final int COL_24HOURTIME = 10;

    public static final String KEY_ISSNOOZE = "isSnooze";
    public static final int COL_ISSNOOZE = 11;


    /**
     * Order here fixes the column indices; adding a column means appending it and its COL_
     * constant together.
     */
    public static final String[] ALL_KEYS = new String[] {KEY_ROWID, KEY_TIME, KEY_AM, KEY_DAYS, KEY_MINOFFSET, KEY_MAXOFFSET, KEY_RINGTONE, KEY_SNOOZELENGTH, KEY_VIBRATE, KEY_ENABLED, KEY_24HOURTIME, KEY_ISSNOOZE};

    //DB info:
    public static final String DATABASE_NAME = "MyDb";
    public static final String DATABASE_TABLE = "mainTable";
    /**
     * Raising this runs onUpgrade, which drops the table and loses every saved alarm.
     */
    public static final int DATABASE_VERSION = 9; //update when updating the database structure

    private static final String DATABASE_CREATE_SQL =
            "create table " + DATABASE_TABLE
            + " (" + KEY_ROWID + " integer primary key autoincrement, "
            + KEY_TIME + " string not null, "
            + KEY_AM + " int not null, "
            + KEY_DAYS + " string not null, "
            + KEY_MINOFFSET + " integer not null, "
            + KEY_MAXOFFSET + " integer not null, "
            + KEY_RINGTONE + " string not null, "
            + KEY_SNOOZELENGTH + " integer not null, "
            + KEY_VIBRATE + " int not null, "
            + KEY_ENABLED + " int not null, "
            + KEY_24HOURTIME + " string not null, "
            + KEY_ISSNOOZE + " int not null"
            + ");";

    private final Context context; //application context passed to us
    static final boolean LOG = false;

    private DatabaseHelper myDBHelper;
    private SQLiteDatabase db;


    //Get cursor that has alarms in order displayed on main list
    //Puts enabled alarms at top, then shortest time string first, then orders by the time string
    //pretty hacky way to say 09 comes before 1000
    public Cursor orderDB() {
        // Sorting by length first makes "930" come before "1000", since a plain text sort would
        // put "1000" first.
        Cursor c =  db.query(DATABASE_TABLE, null, null,
                null, null, null, KEY_ENABLED + " DESC, length(" + KEY_24HOURTIME + ") ASC, " + KEY_24HOURTIME + " ASC", null);
        if (c!=null) {
            // The cursor is left on its first row; on an empty table moveToFirst fails and reading
            // a column would throw.
            c.moveToFirst();
        }

        return c;
    }



    /**
     * Constructor.
     *
     * @param ctx the application context.
     */
    public DBAdapter(Context ctx) {
        this.context = ctx;
        myDBHelper = new DatabaseHelper(context);
    }

    /**
     * Open database for modifying.
     *
     * @return DBAdapter reference to data
     */
    public DBAdapter open() {
        // Every query and update below uses db, so open must be called before any of them.
        db = myDBHelper.getWritableDatabase();
        return this;
    }

    /**
     * Close the database.
     */
    public void close() {
        myDBHelper.close();
    }

    /**
     * Insert row into database.
     * Returns the rowId of this alarm as long as it is successfully added to database
     * Returns -1 if otherwise
     * @param _timeOfAlarm
     * @param _amBooly
     * @param _daysOfWeek
     * @param _minOffset
     * @param _maxOffset
     * @param _ringtone
     * @param _snoozeLength
     * @param _vibrate
     * @param _alarmEnabled
     * @param _24hourtimeString
     * @param _isSnooze
     */
    public long insertRow(String _timeOfAlarm, int _amBooly, String _daysOfWeek,
                          int _minOffset, int _maxOffset,
                          String _ringtone, int _snoozeLength, int _vibrate, int _alarmEnabled,
                          String _24hourtimeString, int _isSnooze) {

        ContentValues initialValues = new ContentValues();

        initialValues.put(KEY_TIME, _timeOfAlarm);
        initialValues.put(KEY_AM, _amBooly);
        initialValues.put(KEY_DAYS, _daysOfWeek);
        initialValues.put(KEY_MINOFFSET, _minOffset);
        initialValues.put(KEY_MAXOFFSET, _maxOffset);
        initialValues.put(KEY_RINGTONE, _ringtone);
        initialValues.put(KEY_SNOOZELENGTH, _snoozeLength);
        initialValues.put(KEY_VIBRATE, _vibrate);
        initialValues.put(KEY_ENABLED, _alarmEnabled);
        initialValues.put(KEY_24HOURTIME, _24hourtimeString);
        initialValues.put(KEY_ISSNOOZE, _isSnooze);

        // The row ID is the autoincrement _id, and -1 comes back when the insert fails.
        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * Delete row from database
     * returns boolean whether row was deleted from database
     * @param rowId
     */
    public boolean deleteRow(long rowId) {
        String where = KEY_ROWID + "=" + rowId;
        // True when at least one row matched; an unknown rowId gives false.
        return db.delete(DATABASE_TABLE, where, null) != 0;
    }

    /**
     * Delete all rows from database
     */
    public void deleteAll() {
        Cursor c = getAllRows();
        int rowIdColumn = c.getColumnIndexOrThrow(KEY_ROWID);
        if (c.moveToFirst())
        {
            do {
                // Rows are deleted one by one while the cursor is still open over the same table.
                deleteRow(c.getLong(rowIdColumn));
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Return a Cursor pointing to all data in DB
     * returns cursor
     */
    public Cursor getAllRows() {
        String where = null;
        // The distinct flag is true, but _id is unique so no rows are merged.
        Cursor c =	db.query(true, DATABASE_TABLE, ALL_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Returns Cursor positioned to matching row, if found
     * @param rowId row to return
     * returns Cursor positioned to matching row, if found
     */
    public Cursor getRow(long rowId) {
        String where = KEY_ROWID + "=" + rowId;
        // An unknown rowId gives an empty cursor, not null, so callers must check getCount or the
        // moveToFirst result.
        Cursor c = 	db.query(true, DATABASE_TABLE, ALL_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Update a row from database
     * returns boolean whether row was updated in database
     * @param rowId
     */
    public boolean updateRow(long rowId, String _timeOfAlarm, int _amBooly, String _daysOfWeek,
                             int _minOffset, int _maxOffset,
                             String _ringtone, int _snoozeLength, int _vibrate, int _alarmEnabled,
                             String _24hourtimeString, int _isSnooze) {
        String where = KEY_ROWID + "=" + rowId;

        ContentValues newValues = new ContentValues();

        newValues.put(KEY_TIME, _timeOfAlarm);
        newValues.put(KEY_AM, _amBooly);
        newValues.put(KEY_DAYS, _daysOfWeek);
        newValues.put(KEY_MINOFFSET, _minOffset);
        newValues.put(KEY_MAXOFFSET, _maxOffset);
        newValues.put(KEY_RINGTONE, _ringtone);
        newValues.put(KEY_SNOOZELENGTH, _snoozeLength);
        newValues.put(KEY_VIBRATE, _vibrate);
        newValues.put(KEY_ENABLED, _alarmEnabled);
        newValues.put(KEY_24HOURTIME, _24hourtimeString);
        newValues.put(KEY_ISSNOOZE, _isSnooze);

        return db.update(DATABASE_TABLE, newValues, where, null) != 0;
    }


    /**
     * updates whether an alarm is enabled or not
     */
    public boolean updateAlarmEnabled(long rowId, int _enabled) {
        String where = KEY_ROWID + "=" + rowId;

        ContentValues newValues = new ContentValues();

        newValues.put(KEY_ENABLED, _enabled);

        return db.update(DATABASE_TABLE, newValues, where, null) != 0;
    }


    /**
     * Sets the snooze flag to 1, and returns whether the row existed.
     */
    public boolean setSnoozing(long rowId) {
        String where = KEY_ROWID + "=" + rowId;

        ContentValues newValues = new ContentValues();

        newValues.put(KEY_ISSNOOZE, 1);

        return db.update(DATABASE_TABLE, newValues, where, null) != 0;
    }

    public boolean noLongerSnoozing(long rowId) {
        String where = KEY_ROWID + "=" + rowId;

        ContentValues newValues = new ContentValues();

        newValues.put(KEY_ISSNOOZE, 0);

        return db.update(DATABASE_TABLE, newValues, where, null) != 0;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE_SQL);
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading application's database from version " + oldVersion
                    + " to " + newVersion
                    + ", which will destroy all old data!");

            // Every upgrade drops the table and rebuilds it empty; no data is carried over.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }
    }
    private static final String TAG = "DBAdapter";
}
