/*
 * Stores data synced from a wrist band in a local SQLite database and reads it back for the app:
 * hourly heart-rate strings with derived max, min and average, sleep segments, per-hour step
 * counts, notification app switches, alarms and schedule memos keyed by minute. Most methods build
 * an SQL string, open the helper's database, run it and map cursor columns by position into model
 * objects, so the column order written in onCreate is what every positional getter depends on.
 * Heart and sleep rows carry an is_sent flag that moves from IS_NOT_SEND to IS_SEND by save date,
 * after which sent rows can be deleted. The sync methods first select and then insert or update,
 * so they act as upserts per hour, minute key or alarm index. Step rows also depend on a day
 * marker kept in the default SharedPreferences.
 */
package com.dalritix.dalritix.util.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v7.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.dalritix.dalritix.model.BandAlarm;
import com.dalritix.dalritix.model.BandHeart;
import com.dalritix.dalritix.model.BandSchedule;
import com.dalritix.dalritix.model.BandSleep;
import com.dalritix.dalritix.model.InstallAppInfo;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.model.StepsTableModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;

public class BandDBHelper extends SQLiteOpenHelper {

    /**
     * Taken from the runtime class, so a subclass would log under its own simple name rather than
     * this one.
     */
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Kept only so insertStep can reach the default SharedPreferences for its day marker and
     * running total.
     */
    private Context mContext;

    /**
     * Schema version; onUpgrade only acts when the target version is 2, so raising this value
     * needs a matching case there or no schema change happens.
     */
    public static int DB_VERSION = 2;
    /**
     * Values of the is_sent column; insert paths write IS_NOT_SEND, and updateSleepIsSend and
     * updateHeartIsSend flip rows of one save date to IS_SEND.
     */
    public static final int IS_SEND = 1;
    public static final int IS_NOT_SEND = 0;

    private static String DB_NAME = "dalritix_band.db";

    /* TABLE */
    private static String TABLE_NAME_HEARTS = "hearts";
    /**
     * Hearts columns in table order are _id, heart, save_date, save_hour, max, min, avg, is_sent,
     * update_at, create_at; the heart readers take positions 0 to 6 from this order.
     */
    private static String COLUMN_HEART_DATA = "heart";
    private static String COLUMN_HEART_MAX = "max";
    private static String COLUMN_HEART_MIN = "min";
    private static String COLUMN_HEART_AVG = "avg";
    /**
     * Written as yyyy-MM-dd, while save_hour holds the two-digit HH string that syncHeartData
     * parses back into an int.
     */
    private static String COLUMN_SAVE_DATE = "save_date";
    private static String COLUMN_SAVE_HOUR = "save_hour";
    private static String COLUMN_DATA_IS_SEND = "is_sent";
    private static String COLUMN_UPDATE_AT = "update_at";
    private static String COLUMN_CREATE_AT = "create_at";

    /**
     * Sleeps columns in table order are _id, sleep_index, sleep_type, start_time, end_time,
     * is_sent, save_date, create_at, which is why the readers take saveTime from position 6.
     */
    private static String TABLE_NAME_SLEEPS = "sleeps";
    private static String COLUMN_INDEX = "sleep_index";
    private static String COLUMN_SLEEP_TYPE = "sleep_type";
    private static String COLUMN_START_TIME = "start_time";
    private static String COLUMN_END_TIME = "end_time";

    /**
     * Apps columns in table order are _id, app_name, app_package, app_is_enabled, update_at,
     * create_at; readers use positions 1 to 3.
     */
    private static String TABLE_NAME_NOTI_APP = "apps";
    private static String COLUMN_APP_NAME = "app_name";
    private static String COLUMN_APP_PACKAGE = "app_package";
    private static String COLUMN_APP_IS_ENABLED = "app_is_enabled";

    /**
     * Step rows are _id, steps_count, update_at, create_at, where create_at holds an hour key in
     * the form YYYYMMddHH that the day queries match by prefix.
     */
    private static String TABLE_NAME_STEPS = "stpes";
    private static String COLUMN_STEPS = "steps_count";

    /**
     * Alarm rows are _id, alarm_index, alarm_switch, alarm_day, alarm_hour, alarm_minute,
     * update_at; unlike the other tables, update_at here is an INTEGER holding epoch milliseconds.
     */
    private static String TABLE_NAME_ALARM = "alarms";
    private static String COLUMN_ALARM_INDEX = "alarm_index";
    private static String COLUMN_ALARM_SWITCH = "alarm_switch";
    private static String COLUMN_ALARM_DAY = "alarm_day";
    private static String COLUMN_ALARM_HOUR = "alarm_hour";
    private static String COLUMN_ALARM_MINUTE = "alarm_minute";

    /**
     * schedule_time holds a minute key in the form YYYYMMddHHmm; no constraint makes it unique,
     * only syncSchedule's select-then-write keeps one row per key.
     */
    private static String TABLE_NAME_SCHEDULE = "schedules";
    private static String COLUMN_SCHEDULE_TIME = "schedule_time";
    private static String COLUMN_SCHEDULE_MEMO = "schedule_memo";


    /**
     * The file name is fixed by DB_NAME; the version passed in decides whether SQLiteOpenHelper
     * calls onCreate or onUpgrade when the database is first opened.
     */
    public BandDBHelper(Context context, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DB_NAME, factory, version);
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when no database file exists, and creates every table in its latest shape, so
        // a fresh install at version 2 never passes through onUpgrade.
        db.execSQL("CREATE TABLE " + TABLE_NAME_HEARTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_HEART_DATA + " TEXT, "
                + COLUMN_SAVE_DATE + " TEXT, "
                + COLUMN_SAVE_HOUR + " TEXT, "
                + COLUMN_HEART_MAX + " INTEGER, "
                + COLUMN_HEART_MIN + " INTEGER, "
                + COLUMN_HEART_AVG + " INTEGER, "
                + COLUMN_DATA_IS_SEND + " INTEGER, "
                + COLUMN_UPDATE_AT + " TEXT, "
                + COLUMN_CREATE_AT + " TEXT);");

        db.execSQL("CREATE TABLE " + TABLE_NAME_SLEEPS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_INDEX + " INTEGER, "
                + COLUMN_SLEEP_TYPE + " INTEGER, "
                + COLUMN_START_TIME + " INTEGER, "
                + COLUMN_END_TIME + " INTEGER, "
                + COLUMN_DATA_IS_SEND + " INTEGER, "
                + COLUMN_SAVE_DATE + " TEXT, "
                + COLUMN_CREATE_AT + " TEXT);");

        db.execSQL("CREATE TABLE " + TABLE_NAME_NOTI_APP + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_APP_NAME + " TEXT, "
                + COLUMN_APP_PACKAGE + " TEXT, "
                + COLUMN_APP_IS_ENABLED + " INTEGER, "
                + COLUMN_UPDATE_AT + " TEXT, "
                + COLUMN_CREATE_AT + " TEXT);");

        // IF NOT EXISTS lets these statements match the ones in onUpgrade without failing if the
        // table is already present.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_STEPS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_STEPS + " INTEGER, "
                + COLUMN_UPDATE_AT + " TEXT, "
                + COLUMN_CREATE_AT + " TEXT);");

        // V2 NOTI TABLE
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_ALARM + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_ALARM_INDEX + " INTEGER, "
                + COLUMN_ALARM_SWITCH + " INTEGER, "
                + COLUMN_ALARM_DAY + " INTEGER, "
                + COLUMN_ALARM_HOUR + " INTEGER, "
                + COLUMN_ALARM_MINUTE + " INTEGER, "
                + COLUMN_UPDATE_AT + " INTEGER);");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_SCHEDULE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_SCHEDULE_TIME + " TEXT, "
                + COLUMN_SCHEDULE_MEMO + " TEXT);");

    }

    /**
     * Switches on the target version only and ignores the old one, so a move from 1 to 2 adds the
     * alarm and schedule tables; IF NOT EXISTS keeps the step harmless if those tables already
     * exist.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        // V2 NOTI TABLE
        switch (i1) {
            case 2:

                db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_ALARM + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COLUMN_ALARM_INDEX + " INTEGER, "
                        + COLUMN_ALARM_SWITCH + " INTEGER, "
                        + COLUMN_ALARM_DAY + " INTEGER, "
                        + COLUMN_ALARM_HOUR + " INTEGER, "
                        + COLUMN_ALARM_MINUTE + " INTEGER, "
                        + COLUMN_UPDATE_AT + " INTEGER);");

                db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_SCHEDULE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COLUMN_SCHEDULE_TIME + " TEXT, "
                        + COLUMN_SCHEDULE_MEMO + " TEXT);");
                break;
        }
    }

    /**
     * Writes one sleep segment, rounding both times to tens and choosing the save date from the
     * band's record day and the start time.
     */
    public void sleepInsert(BandSleep bandSleep) {
        try {
            int sleepIndex = bandSleep.index;
            int sleepType = bandSleep.sleepType;
            // Rounds to the nearest ten: a start of 1084 gives round(108.4) = 108, then 1080.
            int startTime = (int) Math.round(bandSleep.startTime / 10.0) * 10;
            // Only divided here; the SQL below multiplies by 10, so an end of 1237 becomes
            // round(123.7) = 124 and is stored as 1240.
            int endTime = (int) Math.round(bandSleep.endTime / 10.0);
            DateTime dateTime = new DateTime();
            // Built from the current moment with the band's year, month and day set, so only its
            // date part matters when it is formatted below.
            DateTime recordDay = new DateTime()
                    .withYear(bandSleep.year)
                    .withMonthOfYear(bandSleep.month)
                    .withDayOfMonth(bandSleep.day);
            // A start of 1080 or more moves the save date one day forward: 1084 rounds to 1080 and
            // is filed under the next day, while 1074 rounds to 1070 and keeps the record day.
            if (startTime >= 1080) {
                recordDay = recordDay.plusDays(1);
            }

            SQLiteDatabase db = this.getWritableDatabase();
            // Values follow the sleeps column order; null lets AUTOINCREMENT assign _id, save_date
            // gets the record day and create_at gets the day the insert happens.
            String sql = "INSERT INTO "
                    + TABLE_NAME_SLEEPS + " VALUES(null, "
                    + sleepIndex + ", "
                    + sleepType + ", "
                    + startTime + ", "
                    + (endTime * 10) + ", "
                    + IS_NOT_SEND + ", '"
                    + recordDay.toString("yyyy-MM-dd")
                    + "', '"
                    + dateTime.toString("yyyy-MM-dd") + "');";
            db.execSQL(sql);
            db.close();
        } catch (Exception e) {
            Log.d(TAG, "DB insert exception");
            e.printStackTrace();
        }
    }

    /**
     * Empties the sleeps table and then removes its row from sqlite_sequence, so the next
     * AUTOINCREMENT _id starts again from 1.
     */
    public void sleepClear() {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "DELETE FROM "
                + TABLE_NAME_SLEEPS
                + ";";
        db.execSQL(sql);
        db.execSQL("delete from " + "sqlite_sequence" + " where " + "name" + "=" + "'" + TABLE_NAME_SLEEPS + "'" + ";");
        db.close();
    }

    /**
     * Returns the sleep segments whose save_date is today; since sleepInsert can move a save date
     * forward, this includes segments the band recorded on the previous day with a start of 1080
     * or more.
     */
    public List<BandSleep> getAppInfoResult() {
        List<BandSleep> sleepList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        DateTime dateTime = new DateTime();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME_SLEEPS + " where " + COLUMN_SAVE_DATE + " = '"
                        + dateTime.toString("yyyy-MM-dd") + "'"
                , null);
        while (cursor.moveToNext()) {
            BandSleep sleep = new BandSleep();
            // INTEGER columns come back as decimal strings from getString, which parseInt turns
            // back into ints.
            sleep.index = Integer.parseInt(cursor.getString(1));
            sleep.sleepType = Integer.parseInt(cursor.getString(2));
            sleep.startTime = Integer.parseInt(cursor.getString(3));
            sleep.endTime = Integer.parseInt(cursor.getString(4));
            sleepList.add(sleep);
        }
        cursor.close();
        return sleepList;
    }

    /**
     * Pass IS_NOT_SEND to get segments still waiting to be sent, or IS_SEND for those already
     * marked; saveTime is filled from save_date at position 6.
     */
    public ArrayList<BandSleep> selectSleepDataStatus(int isSent) {
        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT * FROM "
                + TABLE_NAME_SLEEPS
                + " WHERE " + COLUMN_DATA_IS_SEND + " ='" + isSent + "';", null);
        ArrayList<BandSleep> bandSleeps = new ArrayList<>();
        while (cursor.moveToNext()) {
            BandSleep bandSleep = new BandSleep();
            bandSleep.index = Integer.parseInt(cursor.getString(1));
            bandSleep.sleepType = Integer.parseInt(cursor.getString(2));
            bandSleep.startTime = Integer.parseInt(cursor.getString(3));
            bandSleep.endTime = Integer.parseInt(cursor.getString(4));
            bandSleep.saveTime = cursor.getString(6);
            bandSleeps.add(bandSleep);
        }
        cursor.close();

        return bandSleeps;
    }

    /**
     * Reads every segment filed under one save date; sqlEscapeString quotes the value, so the date
     * is matched as a string such as the yyyy-MM-dd text sleepInsert writes.
     */
    public ArrayList<BandSleep> selectSleepFromDate(String date) {
        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT * FROM "
                + TABLE_NAME_SLEEPS
                + " WHERE " + COLUMN_SAVE_DATE + " =" + DatabaseUtils.sqlEscapeString(String.valueOf(date)) + ";", null);
        ArrayList<BandSleep> bandSleeps = new ArrayList<>();
        while (cursor.moveToNext()) {
            BandSleep bandSleep = new BandSleep();
            bandSleep.index = Integer.parseInt(cursor.getString(1));
            bandSleep.sleepType = Integer.parseInt(cursor.getString(2));
            bandSleep.startTime = Integer.parseInt(cursor.getString(3));
            bandSleep.endTime = Integer.parseInt(cursor.getString(4));
            bandSleep.saveTime = cursor.getString(6);
            bandSleeps.add(bandSleep);
        }
        cursor.close();
        return bandSleeps;
    }

    /**
     * Marks every segment of one save date as sent; together with selectSleepDataStatus and
     * deleteSleepIsSend this forms the read, mark and delete cycle for uploads.
     */
    public void updateSleepIsSend(String date) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String sql = "UPDATE "
                    + TABLE_NAME_SLEEPS + " SET "
                    + COLUMN_DATA_IS_SEND + "="
                    + IS_SEND + " WHERE "
                    + COLUMN_SAVE_DATE + " ="
                    + DatabaseUtils.sqlEscapeString(String.valueOf(date)) + ";";
            db.execSQL(sql);
            db.close();
        } catch (Exception e) {
            // A failed update is only logged, so the rows stay IS_NOT_SEND and are returned again
            // by the next pending read.
            Log.d(TAG, "DB update exception");
            e.printStackTrace();
        }
    }

    /**
     * Removes only rows already marked IS_SEND, so segments not yet sent survive; _id numbering
     * continues because sqlite_sequence is left alone.
     */
    public void deleteSleepIsSend() {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "DELETE FROM "
                + TABLE_NAME_SLEEPS
                + " WHERE "
                + COLUMN_DATA_IS_SEND
                + " ='"
                + IS_SEND + "';";
        db.execSQL(sql);
        db.close();
    }

    /**
     * Same pattern as sleepClear: all heart rows go and the AUTOINCREMENT counter for the table is
     * reset.
     */
    public void heartDBClear() {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "DELETE FROM "
                + TABLE_NAME_HEARTS
                + ";";
        db.execSQL(sql);
        db.execSQL("delete from " + "sqlite_sequence" + " where " + "name" + "=" + "'" + TABLE_NAME_HEARTS + "'" + ";");
        db.close();
    }

    /**
     * Removes every stored notification app row and resets its _id counter, so the app list must
     * be inserted again afterwards.
     */
    public void appInfoClear() {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "DELETE FROM "
                + TABLE_NAME_NOTI_APP
                + ";";
        db.execSQL(sql);
        db.execSQL("delete from " + "sqlite_sequence" + " where " + "name" + "=" + "'" + TABLE_NAME_NOTI_APP + "'" + ";");
        db.close();
    }

    /**
     * The newest heart row is overwritten while the clock is still in the same hour, and otherwise
     * a new row is started. Both the save date and the hour are compared.
     */
    public void syncHeartData(String hourDataString) {
        BandHeart recentHeart;
        // A failed read counts as having no previous row, which leads to a new insert instead of
        // an update.
        try {
            recentHeart = selectHeartRecent();
        } catch (Exception e) {
            recentHeart = null;
        }

        if (recentHeart == null) {
            insertHeartData(hourDataString);
        } else {

            // -1 can never equal an HOUR_OF_DAY value of 0 to 23, so a previous row with an empty
            // hour always leads to a new row.
            int recentHour = -1;

            if (!TextUtils.isEmpty(recentHeart.hour)) {
                // The stored hour is the two-digit HH text, so "09" parses to 9 and compares with
                // the clock's hour directly.
                recentHour = Integer.parseInt(recentHeart.hour);
            }

            Calendar calendar = Calendar.getInstance();
            int nowHour = calendar.get(Calendar.HOUR_OF_DAY);

            // Both must hold: with a newest row for today at hour 14, a sync at 14:50 rewrites
            // that row, while one at 15:02, or at 14:10 on a later day, inserts a new row.
            if (recentHour == nowHour && new DateTime().toString("yyyy-MM-dd").equals(recentHeart.date)) {
                updateHeartData(recentHeart._id, hourDataString);
            } else {
                insertHeartData(hourDataString);
            }
        }
    }

    /**
     * Returns the row with the highest _id, which is the last one inserted; when the table is
     * empty it still returns a new BandHeart with its fields left unset, not null.
     */
    public BandHeart selectHeartRecent() {
        BandHeart heart = new BandHeart();
        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT * FROM "
                + TABLE_NAME_HEARTS + " ORDER BY _id DESC limit 1", null);
        while (cursor.moveToNext()) {
            heart.hour = String.valueOf(cursor.getString(3));
            heart._id = cursor.getInt(0);
            heart.hourDataString = cursor.getString(1);
            heart.date = cursor.getString(2);
            heart.hour = cursor.getString(3);
            heart.max = cursor.getInt(4);
            heart.min = cursor.getInt(5);
            heart.avg = cursor.getInt(6);
        }
        cursor.close();
        return heart;
    }

    /**
     * Only writes every step row to the log and returns nothing; a read failure is printed and the
     * database is still closed.
     */
    public void selectAllStep() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM "
                    + TABLE_NAME_STEPS, null);
            while (cursor.moveToNext()) {
                Log.d(TAG, "selectAllStep(_id)     :  " + cursor.getInt(0));
                Log.d(TAG, "selectAllStep(steps)   :  " + cursor.getInt(1));
                Log.d(TAG, "selectAllStep(updateAt):  " + cursor.getString(2));
                Log.d(TAG, "selectAllStep(createAt):  " + cursor.getString(3));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
    }

    /**
     * Logs the time key and memo of each schedule row, with a separator line between rows.
     */
    public void selectAllSchedule() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM "
                    + TABLE_NAME_SCHEDULE, null);
            while (cursor.moveToNext()) {
                Log.d(TAG, "selectAllStep(COLUMN_SCHEDULE_TIME) :  " + cursor.getString(1));
                Log.d(TAG, "selectAllStep(COLUMN_SCHEDULE_MEMO) :  " + cursor.getString(2));
                Log.d(TAG, "-------------------------------------");
            }
            Log.d(TAG, "selectAllSchedule: end");
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
    }

    /**
     * Returns schedules whose minute key is later than now; keys all have the fixed YYYYMMddHHmm
     * width, so comparing them as longs follows time order, e.g. a key ending 1500 is kept when
     * now ends 1430, and one equal to now is not.
     */
    public ArrayList<BandSchedule> futureSchedule() {
        long nowTime = Long.parseLong(new DateTime().toString("YYYYMMddHHmm"));
        ArrayList<BandSchedule> arrayList = new ArrayList<>();
        try {
            Cursor cursor = this.getReadableDatabase().rawQuery("SELECT * FROM "
                    + TABLE_NAME_SCHEDULE, null);
            while (cursor.moveToNext()) {
                // A key that does not parse as a long throws and ends the loop through the catch,
                // so only rows read before it are returned.
                long dbTime = Long.parseLong(cursor.getString(1));
                if (dbTime > nowTime) {
                    BandSchedule bandSchedule = new BandSchedule();
                    bandSchedule.date = cursor.getString(1);
                    bandSchedule.memo = cursor.getString(2);

                    arrayList.add(bandSchedule);
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Empties the steps table and resets its AUTOINCREMENT counter; insertStep then treats the
     * next sync of the day as the first row.
     */
    public void clearStep() {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "DELETE FROM "
                + TABLE_NAME_STEPS
                + ";";
        db.execSQL(sql);
        db.execSQL("delete from " + "sqlite_sequence" + " where " + "name" + "=" + "'" + TABLE_NAME_STEPS + "'" + ";");
        db.close();
    }

    /**
     * Builds today's hourly chart data: an empty list when no step rows exist for today, otherwise
     * exactly 24 entries for hours 00 to 23.
     */
    public ArrayList<StepsTableModel> getTodaySteps() {
        DateTime dateTime = new DateTime();
        ArrayList<StepsTableModel> todayData = new ArrayList<>();
        ArrayList<StepsTableModel> data = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // create_at holds YYYYMMddHH keys, so a LIKE on the day prefix followed by % picks every
        // hour row of that day.
        Cursor cursor = db.rawQuery("SELECT * FROM "
                + TABLE_NAME_STEPS
                + " WHERE "
                + COLUMN_CREATE_AT
                + " LIKE '"
                + dateTime.toString("YYYYMMdd") + "%'", null);

        while (cursor.moveToNext()) {
            StepsTableModel model = new StepsTableModel();
            model._id = cursor.getInt(0);
            model.steps = cursor.getInt(1);
            model.updateAt = cursor.getString(2);
            model.createAt = cursor.getString(3);
            todayData.add(model);
        }
        cursor.close();
        db.close();


        // With no rows the list stays empty instead of holding 24 zero entries, so callers can
        // tell an empty day from a day of zeros.
        if (todayData.size() != 0) {
            for (int index = 0; index < 24; index++) {
                StepsTableModel model = new StepsTableModel();
                model.steps = 0;
                model._id = 0;
                // Each slot gets the same hour key format insertStep writes, e.g. the day key plus
                // "09" for the tenth slot, so the match below is a plain string compare.
                model.createAt = dateTime.toString("YYYYMMdd") + String.format("%02d", index);
                // Slots carry the current time as updateAt and _id 0, not values from the stored
                // rows.
                model.updateAt = dateTime.toString("YYYY-MM-dd HH:mm:ss");
                data.add(model);
            }

            // Copies each stored row's steps into the slot with the same hour key; if two rows
            // share a key, the one read later wins.
            for (int i = 0; i < data.size(); i++) {
                for (int j = 0; j < todayData.size(); j++) {
                    if (data.get(i).createAt.equals(todayData.get(j).createAt)) {
                        data.get(i).steps = todayData.get(j).steps;
                    }
                }
            }
        }
        return data;
    }

    /**
     * Same as getTodaySteps but for the day before dateTime, both in the query prefix and in the
     * 24 slot keys.
     */
    public ArrayList<StepsTableModel> getYesterdaySteps() {
        DateTime dateTime = new DateTime();
        ArrayList<StepsTableModel> todayData = new ArrayList<>();
        ArrayList<StepsTableModel> data = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM "
                + TABLE_NAME_STEPS
                + " WHERE "
                + COLUMN_CREATE_AT
                + " LIKE '"
                + dateTime.minusDays(1).toString("YYYYMMdd") + "%'", null);

        while (cursor.moveToNext()) {
            StepsTableModel model = new StepsTableModel();
            model._id = cursor.getInt(0);
            model.steps = cursor.getInt(1);
            model.updateAt = cursor.getString(2);
            model.createAt = cursor.getString(3);
            todayData.add(model);
        }
        cursor.close();
        db.close();


        if (todayData.size() != 0) {
            for (int index = 0; index < 24; index++) {
                StepsTableModel model = new StepsTableModel();
                model.steps = 0;
                model._id = 0;
                model.createAt = dateTime.minusDays(1).toString("YYYYMMdd") + String.format("%02d", index);
                model.updateAt = dateTime.minusDays(1).toString("YYYY-MM-dd HH:mm:ss");
                data.add(model);
            }

            for (int i = 0; i < data.size(); i++) {
                for (int j = 0; j < todayData.size(); j++) {
                    if (data.get(i).createAt.equals(todayData.get(j).createAt)) {
                        data.get(i).steps = todayData.get(j).steps;
                    }
                }
            }
        }
        return data;
    }

    /**
     * Turns the band's running daily total into per-hour rows: each hour row holds the steps
     * counted during that hour, so the rows of a day add up to the latest total reported.
     */
    public void insertStep(int currentTotalSteps, DateTime dateTime) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.mContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Marker of the day the band was last first seen, in yyyyMMdd form; stored and compared
        // against the current clock, not against dateTime.
        String dayCheck = sharedPreferences.getString("CASHBAND_FIRST_CONNECTION_OF_DAY", null);
        String today = new DateTime().toString("yyyyMMdd");

        // With no marker, or on the first call of a new day, only the marker is written and no
        // step row is stored, so the total reported on that call is not recorded.
        if (!TextUtils.isEmpty(dayCheck)) {
            // Both strings are eight-digit yyyyMMdd values written by this method, so contains
            // holds only when they are equal.
            if (today.contains(dayCheck)) {
                // Rows for the day of the passed dateTime, whose hour key is compared below with
                // dateTime's own hour.
                ArrayList<StepsTableModel> todaySteps = selectDayStepsData(dateTime);

                SQLiteDatabase db = this.getWritableDatabase();
                // The first row of the day stores the whole total reported so far.
                if (todaySteps == null || todaySteps.size() == 0) {
                    String sql = "INSERT INTO "
                            + TABLE_NAME_STEPS + " VALUES(null, "
                            + currentTotalSteps + ", '"
                            + dateTime.toString("YYYY-MM-dd HH:mm:ss") + "', '"
                            + dateTime.toString("YYYYMMddHH") + "');";
                    db.execSQL(sql);

                } else {
                    // The last row the cursor returned is taken as the most recent hour.
                    StepsTableModel recentData = todaySteps.get(todaySteps.size() - 1);

                    // A new hour stores only what was added since the rows already saved: rows of
                    // 120 and 300 with a total now of 500 give a new row of 80.
                    if (!recentData.createAt.equals(dateTime.toString("YYYYMMddHH"))) {
                        int stepSum = 0;

                        for (int index = 0; index < todaySteps.size(); index++) {
                            stepSum += todaySteps.get(index).steps;
                        }

                        String sql = "INSERT INTO "
                                + TABLE_NAME_STEPS + " VALUES(null, "
                                + (currentTotalSteps - stepSum) + ", '"
                                + dateTime.toString("YYYY-MM-dd HH:mm:ss") + "', '"
                                + dateTime.toString("YYYYMMddHH") + "');";
                        db.execSQL(sql);
                    } else {
                        // A single row for this hour means it is the only row of the day, so it
                        // can hold the whole total.
                        if (todaySteps.size() <= 1) {
                            String sql = "UPDATE "
                                    + TABLE_NAME_STEPS + " SET "
                                    + COLUMN_STEPS + "="
                                    + currentTotalSteps + ","
                                    + COLUMN_UPDATE_AT + "='"
                                    + dateTime.toString("YYYY-MM-dd HH:mm:ss") + "' "
                                    + "WHERE _id="
                                    + recentData._id
                                    + ";";
                            db.execSQL(sql);
                        } else {
                            // The current hour's row is rewritten as the total minus all earlier
                            // rows: rows of 120 and 300, the second being this hour, and a total
                            // of 500 set it to 380.
                            int stepSum = 0;

                            for (int index = 0; index < todaySteps.size() - 1; index++) {
                                stepSum += todaySteps.get(index).steps;
                            }

                            String sql = "UPDATE "
                                    + TABLE_NAME_STEPS + " SET "
                                    + COLUMN_STEPS + "="
                                    + (currentTotalSteps - stepSum) + ","
                                    + COLUMN_UPDATE_AT + "='"
                                    + dateTime.toString("YYYY-MM-dd HH:mm:ss") + "' "
                                    + "WHERE _id="
                                    + recentData._id
                                    + ";";
                            db.execSQL(sql);
                        }
                    }
                }
                db.close();
                // The latest total is kept in preferences after the rows are written.
                editor.putInt("CASHBAND_TOTAL_STEPS", currentTotalSteps);
                editor.apply();
            } else {
                editor.putString("CASHBAND_FIRST_CONNECTION_OF_DAY", today);
                editor.apply();
            }
        } else {
            editor.putString("CASHBAND_FIRST_CONNECTION_OF_DAY", today);
            editor.apply();
        }
    }

    /**
     * Returns every step row whose hour key starts with dateTime's day; a failure is printed and
     * leaves the list empty or partly filled.
     */
    private ArrayList<StepsTableModel> selectDayStepsData(DateTime dateTime) {
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<StepsTableModel> data = new ArrayList<>();
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM "
                    + TABLE_NAME_STEPS + " WHERE "
                    + COLUMN_CREATE_AT
                    + " LIKE '"
                    + dateTime.toString("YYYYMMdd") + "%'", null);

            while (cursor.moveToNext()) {
                StepsTableModel model = new StepsTableModel();
                model._id = cursor.getInt(0);
                model.steps = cursor.getInt(1);
                model.updateAt = cursor.getString(2);
                model.createAt = cursor.getString(3);
                data.add(model);
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
        return data;
    }

    /**
     * Matches one exact hour key; the key is written as a bare number against the TEXT column, the
     * same way insertStep stores it.
     */
    public ArrayList<StepsTableModel> selectHourStepsData(DateTime dateTime) {
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<StepsTableModel> data = new ArrayList<>();
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM "
                    + TABLE_NAME_STEPS + " WHERE "
                    + COLUMN_CREATE_AT
                    + " = "
                    + dateTime.toString("YYYYMMddHH"), null);

            while (cursor.moveToNext()) {
                StepsTableModel model = new StepsTableModel();
                model._id = cursor.getInt(0);
                model.steps = cursor.getInt(1);
                model.updateAt = cursor.getString(2);
                model.createAt = cursor.getString(3);
                data.add(model);
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
        return data;
    }

    /**
     * Reads every notification app row with its name, package and enabled flag as stored.
     */
    public ArrayList<InstallAppInfo> selectAllAppInfo() {
        ArrayList<InstallAppInfo> bandInstallAppInfos = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME_NOTI_APP + ""
                , null);
        while (cursor.moveToNext()) {
            InstallAppInfo bandInstallAppInfo = new InstallAppInfo();
            bandInstallAppInfo.name = cursor.getString(1);
            bandInstallAppInfo.appPackage = cursor.getString(2);
            bandInstallAppInfo.isEnabled = cursor.getInt(3);
            bandInstallAppInfos.add(bandInstallAppInfo);
        }
        cursor.close();
        return bandInstallAppInfos;

    }

    /**
     * Matches on the exact app name, so several apps sharing a name all come back.
     */
    public ArrayList<InstallAppInfo> selectAppInfoFromName(String name) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<InstallAppInfo> bandInstallAppInfos = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME_NOTI_APP + " where " + COLUMN_APP_NAME + " = "
                        + DatabaseUtils.sqlEscapeString(String.valueOf(name))
                , null);
        while (cursor.moveToNext()) {
            InstallAppInfo bandInstallAppInfo = new InstallAppInfo();
            bandInstallAppInfo.name = cursor.getString(1);
            bandInstallAppInfo.appPackage = cursor.getString(2);
            bandInstallAppInfo.isEnabled = cursor.getInt(3);
            bandInstallAppInfos.add(bandInstallAppInfo);
        }
        cursor.close();
        return bandInstallAppInfos;
    }

    /**
     * Returns the last row read for the package, or null when the package has no row.
     */
    public InstallAppInfo selectAppInfoFromPackage(String appPackageName) {
        SQLiteDatabase db = this.getReadableDatabase();
        InstallAppInfo bandInstallAppInfo = null;
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME_NOTI_APP + " where " + COLUMN_APP_PACKAGE + " = "
                        + DatabaseUtils.sqlEscapeString(String.valueOf(appPackageName))
                , null);
        while (cursor.moveToNext()) {
            bandInstallAppInfo = new InstallAppInfo();
            bandInstallAppInfo.name = cursor.getString(1);
            bandInstallAppInfo.appPackage = cursor.getString(2);
            bandInstallAppInfo.isEnabled = cursor.getInt(3);
        }
        cursor.close();
        return bandInstallAppInfo;
    }

    /**
     * Both update_at and create_at get today's date; nothing here checks for an existing row, so a
     * second insert for a package adds another row and selectAppInfoFromPackage then returns the
     * last one read.
     */
    public void insertAppInfo(InstallAppInfo bandInstallAppInfo) {
        try {
            DateTime dateTime = new DateTime();
            SQLiteDatabase db = this.getWritableDatabase();
            String sql = "INSERT INTO "
                    + TABLE_NAME_NOTI_APP + " VALUES(null, "
                    + DatabaseUtils.sqlEscapeString(String.valueOf(bandInstallAppInfo.name)) + ", "
                    + DatabaseUtils.sqlEscapeString(String.valueOf(bandInstallAppInfo.appPackage)) + ", "
                    + bandInstallAppInfo.isEnabled + ", '"
                    + dateTime.toString("yyyy-MM-dd") + "', '"
                    + dateTime.toString("yyyy-MM-dd") + "');";
            db.execSQL(sql);
            db.close();
        } catch (Exception e) {
            Log.d(TAG, "DB insert exception");
            e.printStackTrace();
        }
    }

    /**
     * Changes only the enabled flag and update_at of rows with this package; the name is left as
     * is, and a package with no row changes nothing and raises no error.
     */
    public void updateAppInfo(InstallAppInfo bandInstallAppInfo) {
        try {
            DateTime dateTime = new DateTime();
            SQLiteDatabase db = this.getWritableDatabase();
            String sql = "UPDATE "
                    + TABLE_NAME_NOTI_APP + " SET "
                    + COLUMN_APP_IS_ENABLED + "="
                    + bandInstallAppInfo.isEnabled + ", "
                    + COLUMN_UPDATE_AT + "='"
                    + dateTime.toString("yyyy-MM-dd") + "' "
                    + "where " + COLUMN_APP_PACKAGE + " = "
                    + DatabaseUtils.sqlEscapeString(String.valueOf(bandInstallAppInfo.appPackage));
            db.execSQL(sql);
            db.close();
        } catch (Exception e) {
            Log.d(TAG, "DB update exception");
            e.printStackTrace();
        }
    }

    /**
     * Stores one hour of readings with their max, min and average worked out from the
     * comma-and-space separated string.
     */
    private void insertHeartData(String hourDataString) {

        int maxHeart = 0;
        // Starts at 1000 so the first nonzero reading below it becomes the minimum.
        int minHeart = 1000;
        int avgHeart = 0;
        int heartSum = 0;
        int heartBeats = 0;

        try {
            for (String heart : hourDataString.split(", ")) {

                int item = 0;

                // A value that does not parse stays 0 and is therefore skipped like a missing
                // reading.
                try {
                    item = Integer.parseInt(heart);
                } catch (Exception ignored) {

                }

                // 0 means no reading; 255 counts toward the minimum only
                if (item != 0) {
                    if (item != 255) {
                        heartSum += item;
                        heartBeats++;

                        if (item > maxHeart) {
                            maxHeart = item;
                        }
                    }

                    if (item < minHeart) {
                        minHeart = item;
                    }
                }
            }

            // A zero sum means no usable reading, so max and min are reset rather than storing
            // 1000 or a minimum of 255: "0, 255" would otherwise keep 255 as the minimum.
            if (heartSum != 0) {
                // Integer division truncates: "70, 0, 255, 91" gives sum 161 over 2 readings, so
                // 80, with max 91 and min 70.
                avgHeart = heartSum / heartBeats;
            } else {
                maxHeart = 0;
                minHeart = 0;
            }

            DateTime dateTime = new DateTime();
            SQLiteDatabase db = this.getWritableDatabase();
            // Values follow the hearts column order; the raw string is quoted by sqlEscapeString,
            // and update_at and create_at get the same timestamp.
            String sql = "INSERT INTO "
                    + TABLE_NAME_HEARTS + " VALUES(null, "
                    + DatabaseUtils.sqlEscapeString(hourDataString) + ", '"
                    + dateTime.toString("yyyy-MM-dd") + "', '"
                    + dateTime.toString("HH") + "', "
                    + maxHeart + ", "
                    + minHeart + ", "
                    + avgHeart + ", "
                    + IS_NOT_SEND + ", '"
                    + dateTime.toString("yyyy-MM-dd HH:mm:ss") + "', '"
                    + dateTime.toString("yyyy-MM-dd HH:mm:ss") + "');";
            db.execSQL(sql);
            db.close();
        } catch (Exception e) {
            Log.d(TAG, "DB insert exception");
            e.printStackTrace();
        }
    }

    /**
     * Uses the same statistics as insertHeartData and rewrites the data, date, hour, statistics
     * and update_at of one row; is_sent and create_at keep their stored values.
     */
    private void updateHeartData(int id, String hourDataString) {

        int maxHeart = 0;
        int minHeart = 1000;
        int avgHeart = 0;
        int heartSum = 0;
        int heartBeats = 0;

        try {
            for (String heart : hourDataString.split(", ")) {

                int item = 0;

                try {
                    item = Integer.parseInt(heart);
                } catch (Exception ignored) {

                }

                // 0 means no reading; 255 counts toward the minimum only
                if (item != 0) {
                    if (item != 255) {
                        heartSum += item;
                        heartBeats++;

                        if (item > maxHeart) {
                            maxHeart = item;
                        }
                    }

                    if (item < minHeart) {
                        minHeart = item;
                    }
                }
            }

            if (heartSum != 0) {
                avgHeart = heartSum / heartBeats;
            } else {
                maxHeart = 0;
                minHeart = 0;
            }

            DateTime dateTime = new DateTime();
            SQLiteDatabase db = this.getWritableDatabase();
            String sql = "UPDATE " + TABLE_NAME_HEARTS + " SET "
                    + COLUMN_HEART_DATA + "=" + DatabaseUtils.sqlEscapeString(hourDataString) + ", "
                    + COLUMN_SAVE_DATE + "='" + dateTime.toString("yyyy-MM-dd") + "', "
                    + COLUMN_SAVE_HOUR + "='" + dateTime.toString("HH") + "', "
                    + COLUMN_HEART_MAX + "=" + maxHeart + ", "
                    + COLUMN_HEART_MIN + "=" + minHeart + ", "
                    + COLUMN_HEART_AVG + "=" + avgHeart + ", "
                    + COLUMN_UPDATE_AT + "='" + dateTime.toString("yyyy-MM-dd HH:mm:ss") + "' "
                    + "WHERE _id ='" + id + "';";
            db.execSQL(sql);
            db.close();
        } catch (Exception e) {
            Log.d(TAG, "DB update exception");
            e.printStackTrace();
        }
    }

    /**
     * Reads every heart row in whatever order SQLite returns them, mapping positions 0 to 6.
     */
    public ArrayList<BandHeart> selectHeartAll() {
        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT * FROM "
                + TABLE_NAME_HEARTS
                + "", null);
        ArrayList<BandHeart> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            BandHeart bandHeart = new BandHeart();
            bandHeart._id = cursor.getInt(0);
            bandHeart.hourDataString = cursor.getString(1);
            bandHeart.date = cursor.getString(2);
            bandHeart.hour = cursor.getString(3);
            bandHeart.max = cursor.getInt(4);
            bandHeart.min = cursor.getInt(5);
            bandHeart.avg = cursor.getInt(6);
            list.add(bandHeart);
        }
        cursor.close();
        return list;
    }

    /**
     * Matches save_date against today's yyyy-MM-dd text, the same form the insert and update paths
     * write.
     */
    public ArrayList<BandHeart> selectHeartTodayResult() {
        SQLiteDatabase db = this.getReadableDatabase();
        DateTime dateTime = new DateTime();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME_HEARTS + " where " + COLUMN_SAVE_DATE + " = '"
                        + dateTime.toString("yyyy-MM-dd") + "'"
                , null);
        ArrayList<BandHeart> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            BandHeart bandHeart = new BandHeart();
            bandHeart._id = cursor.getInt(0);
            bandHeart.hourDataString = cursor.getString(1);
            bandHeart.date = cursor.getString(2);
            bandHeart.hour = cursor.getString(3);
            bandHeart.max = cursor.getInt(4);
            bandHeart.min = cursor.getInt(5);
            bandHeart.avg = cursor.getInt(6);
            list.add(bandHeart);
        }
        cursor.close();
        return list;
    }

    /**
     * Returns the heart rows filed under one save date, quoted by sqlEscapeString.
     */
    public ArrayList<BandHeart> selectHeartFromDate(String date) {
        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT * FROM "
                + TABLE_NAME_HEARTS
                + " WHERE " + COLUMN_SAVE_DATE + " =" + DatabaseUtils.sqlEscapeString(String.valueOf(date)) + ";", null);
        ArrayList<BandHeart> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            BandHeart bandHeart = new BandHeart();
            bandHeart._id = cursor.getInt(0);
            bandHeart.hourDataString = cursor.getString(1);
            bandHeart.date = cursor.getString(2);
            bandHeart.hour = cursor.getString(3);
            bandHeart.max = cursor.getInt(4);
            bandHeart.min = cursor.getInt(5);
            bandHeart.avg = cursor.getInt(6);
            list.add(bandHeart);
        }
        cursor.close();
        return list;
    }

    /**
     * Pass IS_NOT_SEND for rows still waiting to be sent; the flag is compared as a quoted value
     * against the INTEGER column.
     */
    public ArrayList<BandHeart> selectHeartDataStatus(int isSent) {
        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT * FROM "
                + TABLE_NAME_HEARTS
                + " WHERE " + COLUMN_DATA_IS_SEND + " ='" + isSent + "';", null);
        ArrayList<BandHeart> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            BandHeart bandHeart = new BandHeart();
            bandHeart._id = cursor.getInt(0);
            bandHeart.hourDataString = cursor.getString(1);
            bandHeart.date = cursor.getString(2);
            bandHeart.hour = cursor.getString(3);
            bandHeart.max = cursor.getInt(4);
            bandHeart.min = cursor.getInt(5);
            bandHeart.avg = cursor.getInt(6);
            list.add(bandHeart);
        }
        cursor.close();
        return list;
    }

    /**
     * Marks every heart row of one save date as sent, matching updateSleepIsSend for the sleep
     * table.
     */
    public void updateHeartIsSend(String date) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String sql = "UPDATE "
                    + TABLE_NAME_HEARTS + " SET "
                    + COLUMN_DATA_IS_SEND + "="
                    + IS_SEND + " WHERE "
                    + COLUMN_SAVE_DATE + " ="
                    + DatabaseUtils.sqlEscapeString(String.valueOf(date)) + ";";
            db.execSQL(sql);
            db.close();
        } catch (Exception e) {
            Log.d(TAG, "DB update exception");
            e.printStackTrace();
        }
    }

    /**
     * Removes only rows already marked IS_SEND and leaves the _id counter running.
     */
    public void deleteHeartIsSend() {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "DELETE FROM "
                + TABLE_NAME_HEARTS
                + " WHERE "
                + COLUMN_DATA_IS_SEND
                + " ='"
                + IS_SEND + "';";
        db.execSQL(sql);
        db.close();
    }

    /**
     * Looks up one exact minute key; if several rows share it, the last one read is returned, and
     * null means the key has no schedule.
     */
    public BandSchedule selectSchedule(DateTime dateTime) {
        BandSchedule bandSchedule = null;
        try {
            Cursor cursor = this.getReadableDatabase().rawQuery("SELECT * FROM "
                    + TABLE_NAME_SCHEDULE
                    + " WHERE " + COLUMN_SCHEDULE_TIME + " = "
                    + dateTime.toString("YYYYMMddHHmm") + ";", null);

            while (cursor.moveToNext()) {
                bandSchedule = new BandSchedule();
                bandSchedule.date = cursor.getString(1);
                bandSchedule.memo = cursor.getString(2);
                bandSchedule.getDate();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bandSchedule;
    }

    /**
     * Returns every schedule on dateTime's day by matching the day prefix of the minute key.
     */
    public ArrayList<BandSchedule> selectDateSchedule(DateTime dateTime) {
        ArrayList<BandSchedule> bandSchedules = new ArrayList<>();
        try {
            Cursor cursor = this.getReadableDatabase().rawQuery("SELECT * FROM "
                    + TABLE_NAME_SCHEDULE
                    + " WHERE " + COLUMN_SCHEDULE_TIME + " LIKE '"
                    + dateTime.toString("YYYYMMdd") + "%'", null);

            while (cursor.moveToNext()) {
                BandSchedule bandSchedule = new BandSchedule();
                bandSchedule.date = cursor.getString(1);
                bandSchedule.memo = cursor.getString(2);
                bandSchedules.add(bandSchedule);
                bandSchedule.getDate();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bandSchedules;
    }

    /**
     * sqlEscapeString quotes the memo and doubles any single quotes in it; every row with the
     * minute key receives the new memo.
     */
    private void updateSchedule(DateTime dateTime, String memo) {
        memo = DatabaseUtils.sqlEscapeString(memo);
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String sql = "UPDATE "
                    + TABLE_NAME_SCHEDULE + " SET "
                    + COLUMN_SCHEDULE_MEMO + " = "
                    + memo + " WHERE "
                    + COLUMN_SCHEDULE_TIME + "="
                    + dateTime.toString("YYYYMMddHHmm") + ";";
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
    }

    /**
     * The minute key is written as a bare number, and the memo as a quoted string.
     */
    private void insertSchedule(DateTime dateTime, String memo) {
        memo = DatabaseUtils.sqlEscapeString(memo);
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String sql = "INSERT INTO "
                    + TABLE_NAME_SCHEDULE
                    + " VALUES(null, "
                    + dateTime.toString("YYYYMMddHHmm") + ", "
                    + memo
                    + ")";
            db.execSQL(sql);
            db.close();
        } catch (Exception e) {
            Log.d(TAG, "DB insert exception");
            e.printStackTrace();
        }
    }

    /**
     * Removes every schedule row with the given minute key.
     */
    public void deleteSchedule(DateTime dateTime) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Log.d(TAG, "deleteSchedule: " + dateTime.toString("YYYYMMddHHmm"));
            String sql = "DELETE FROM "
                    + TABLE_NAME_SCHEDULE +
                    " WHERE "
                    + COLUMN_SCHEDULE_TIME + "="
                    + dateTime.toString("YYYYMMddHHmm") + ";";
            db.execSQL(sql);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upserts by minute key: a key with no row gets a new one, otherwise the stored memo is
     * replaced.
     */
    public void syncSchedule(DateTime dateTime, String memo) {
        BandSchedule schedule = selectSchedule(dateTime);
        if (schedule == null) {
            insertSchedule(dateTime, memo);
        } else {
            updateSchedule(dateTime, memo);
        }
    }


    /**
     * A day, hour and minute that add up to 0, which for non-negative values means all three are
     * zero, deletes the alarm slot; otherwise the slot is inserted or updated by its index, e.g.
     * index 2 with 0, 0, 0 removes slot 2.
     */
    public void syncAlarm(int index, int day, int hour, int min, boolean isSyncBand) {
        if (day + hour + min == 0) {
            deleteAlarm(index);
        } else {
            BandAlarm alarm = selectAlarm(index);
            if (alarm == null) {
                insertAlarm(index, day, hour, min);
            } else {
                updateAlarm(index, day, hour, min, isSyncBand);
            }
        }
    }

    /**
     * alarm_switch is always written as 0 here, and update_at gets the current epoch milliseconds.
     */
    private void insertAlarm(int index, int day, int hour, int min) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String sql = "INSERT INTO "
                    + TABLE_NAME_ALARM + " VALUES(null, "
                    + index + ", "
                    + 0 + ", "
                    + day + ", "
                    + hour + ", "
                    + min + ", "
                    + new DateTime().getMillis()
                    + ")";
            db.execSQL(sql);
            db.close();
        } catch (Exception e) {
            Log.d(TAG, "DB insert exception");
            e.printStackTrace();
        }
    }

    /**
     * Matches on alarm_index, not _id; with isSyncBand true the stored update_at is kept, with
     * false it is set to now, and alarm_switch is never changed here.
     */
    private void updateAlarm(int index, int day, int hour, int min, boolean isSyncBand) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            if (isSyncBand) {
                db.execSQL("UPDATE " + TABLE_NAME_ALARM + " SET " +
                        COLUMN_ALARM_DAY + "=" + day + "," +
                        COLUMN_ALARM_HOUR + "=" + hour + "," +
                        COLUMN_ALARM_MINUTE + "=" + min + " " +
                        "WHERE " + COLUMN_ALARM_INDEX + "=" + index +
                        ";");
            } else {
                db.execSQL("UPDATE " + TABLE_NAME_ALARM + " SET " +
                        COLUMN_ALARM_DAY + "=" + day + "," +
                        COLUMN_ALARM_HOUR + "=" + hour + "," +
                        COLUMN_ALARM_MINUTE + "=" + min + "," +
                        COLUMN_UPDATE_AT + "=" + new DateTime().getMillis() + " " +
                        "WHERE " + COLUMN_ALARM_INDEX + "=" + index +
                        ";");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
    }

    /**
     * Removes every row with this alarm index.
     */
    public void deleteAlarm(int index) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String sql = "DELETE FROM "
                    + TABLE_NAME_ALARM
                    + " WHERE "
                    + COLUMN_ALARM_INDEX
                    + " ='"
                    + index + "';";
            db.execSQL(sql);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * alarm.id is filled from alarm_index at position 1, not from _id, and alarm_switch is not
     * read; null means no row has this index.
     */
    public BandAlarm selectAlarm(int index) {
        BandAlarm alarm = null;
        try {
            Cursor cursor = this.getReadableDatabase().rawQuery("SELECT * FROM "
                    + TABLE_NAME_ALARM
                    + " WHERE " + COLUMN_ALARM_INDEX + "=" + index + ";", null);
            while (cursor.moveToNext()) {
                alarm = new BandAlarm();
                alarm.id = cursor.getInt(1);
                alarm.day = cursor.getInt(3);
                alarm.hour = cursor.getInt(4);
                alarm.minute = cursor.getInt(5);
                alarm.updateAt = cursor.getLong(6);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alarm;
    }

    /**
     * Reads every alarm row with the same column mapping as selectAlarm.
     */
    public ArrayList<BandAlarm> selectAllAlarm() {
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<BandAlarm> bandAlarms = new ArrayList<>();
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM "
                    + TABLE_NAME_ALARM, null);
            while (cursor.moveToNext()) {
                BandAlarm alarm = new BandAlarm();
                alarm.id = cursor.getInt(1);
                alarm.day = cursor.getInt(3);
                alarm.hour = cursor.getInt(4);
                alarm.minute = cursor.getInt(5);
                alarm.updateAt = cursor.getLong(6);
                bandAlarms.add(alarm);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
        return bandAlarms;
    }

    /**
     * Counts all alarm rows and allows another write while the count is 6 or less: 6 rows gives
     * true, 7 gives false; a failed count leaves cnt at 0 and returns true.
     */
    public boolean isWriteEnableAlarm() {
        SQLiteDatabase db = this.getWritableDatabase();
        int cnt = 0;
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM "
                    + TABLE_NAME_ALARM, null);
            cnt = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
        Utils.LOG("isWriteEnableAlarm Count : " + cnt);
        return cnt <= 6;
    }
}
