/*
 * Keeps a short log of step counts in c_report.db. insertStep appends a row with three counts, a
 * tag, a readable time and the time in milliseconds; getLog flattens every row into one string;
 * clearData deletes rows older than two days and every .txt file in the app folder. Rows are
 * written and deleted by milliseconds, while the text time is only for reading.
 */
package com.dalritix.dalritix.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dalritix.dalritix.util.Utils;

import java.io.File;
import java.util.ArrayList;

import org.joda.time.DateTime;

public class HarvestedReportDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "c_report.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_NAME = "c_reports";
    private static final String COLUMN_S = "s";
    private static final String COLUMN_H = "h";
    private static final String COLUMN_WH = "wh";
    private static final String COLUMN_T = "t";
    private static final String COLUMN_CREATE_AT = "create_at";
    /**
     * Epoch milliseconds; clearData compares against this column, not the text create_at.
     */
    private static final String COLUMN_CREATE_AT_L = "create_at_l";

    private final String TAG = this.getClass().getSimpleName();

    public HarvestedReportDBHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, DB_NAME, factory, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_REPORT_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_S + " INTEGER, "
                + COLUMN_H + " INTEGER, "
                + COLUMN_WH + " INTEGER, "
                + COLUMN_T + " TEXT, "
                + COLUMN_CREATE_AT + " TEXT, "
                + COLUMN_CREATE_AT_L + " INTEGER "
                + ");";

        db.execSQL(CREATE_REPORT_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    /**
     * Turns each row into "s/h/wh/t/create_at", e.g. "120/30/0/tag/<time>"; with no ORDER BY, row
     * order is whatever SQLite returns.
     */
    private ArrayList<String> selectStep() {

        ArrayList<String> results = new ArrayList<String>();

        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_NAME + "";

        Cursor cursor = db.rawQuery(query, null);

        while (cursor.moveToNext()) {
            // Indexes 1 to 5 follow the column order in onCreate; index 6, the milliseconds, only
            // goes to the log line.
            String sstring = cursor.getInt(1) + "/" +
                    cursor.getInt(2) + "/" +
                    cursor.getInt(3) + "/" +
                    cursor.getString(4) + "/" +
                    cursor.getString(5);

            results.add(sstring);
            Utils.LOG(sstring + "/" + cursor.getLong(6));

        }

        cursor.close();

        return results;
    }


    public void clearData() {
        /*2일이 지난 데이터를 삭제한다.*/
        DateTime twoDaysAgo = new DateTime().minusDays(2);

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String query = "DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_CREATE_AT_L + " < " + twoDaysAgo.getMillis() + ";";
            db.execSQL(query);
            db.close();

            /*텍스트 파일도 삭제*/
            File dir = new File(Utils.getDalriTixPath());
            // listFiles returns null when the path is not a readable directory, hence the check
            // below.
            File[] deleteTarget = dir.listFiles();

            if (deleteTarget != null) {
                for (File target : deleteTarget) {
                    // Every .txt file is deleted, whatever its age.
                    if (target.getName().endsWith(".txt")) {
                        target.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void insertStep(int stepCount, int harvestedSteps, int watchHarvestedSteps, String tag) {

        /*DB에 저장*/
        DateTime dt = new DateTime();

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(COLUMN_S, stepCount);
            values.put(COLUMN_H, harvestedSteps);
            values.put(COLUMN_WH, watchHarvestedSteps);
            values.put(COLUMN_T, tag);
            // The text has no year and is meant for reading; age checks use the milliseconds
            // column.
            values.put(COLUMN_CREATE_AT, dt.toString("MMdd HH:mm:ss"));
            values.put(COLUMN_CREATE_AT_L, dt.getMillis());
            // SQLiteDatabase.insert returns -1 on failure instead of throwing, so the catch only
            // covers errors such as failing to open the database.
            db.insert(TABLE_NAME, null, values);
        } catch (Exception e) {
            Log.d(TAG, "DB insert exception");
            e.printStackTrace();
        }

    }

    /**
     * Appends each row followed by "&" and then a separator, e.g. two rows give "a&b&\n------\n";
     * a null argument starts a new builder, otherwise the passed builder is extended and returned.
     */
    public StringBuilder getLog(StringBuilder log) {

        if (log == null) {
            log = new StringBuilder();
        }

        ArrayList<String> stepVector = selectStep();

        for (String step : stepVector) {
            log.append(step).append("&");
        }

        // 리스트 분리선
        log.append("\n------\n");

        return log;
    }


}
