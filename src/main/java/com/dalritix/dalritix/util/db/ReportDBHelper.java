/*
 * Keeps a local SQLite log of tagged messages and hands them back as one delimited string. insert
 * stamps each row twice: once as display text and once as epoch milliseconds. getLog formats every
 * row through selectReport. clearData later uses the milliseconds to drop rows older than five
 * days, and also deletes text files from the app's folder.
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

public class ReportDBHelper extends SQLiteOpenHelper {
    /**
     * Log tag taken from the runtime class name, so a subclass would log under its own name.
     */
    private final String TAG = getClass().getSimpleName();
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "report.db";
    private static final String TABLE_NAME = "reports";
    private static final String COLUMN_TAG = "tag";
    private static final String COLUMN_MSG = "msg";
    private static final String COLUMN_CREATE_AT = "create_at";
    private static final String COLUMN_CREATE_AT_L = "create_at_l";

    public ReportDBHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, DB_NAME, factory, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters: selectReport reads tag, msg and create_at by position 1, 2 and 3,
        // after the _id column at 0.
        String CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME
                        + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COLUMN_TAG + " TEXT, "
                        + COLUMN_MSG + " TEXT, "
                        + COLUMN_CREATE_AT + " TEXT, "
                        + COLUMN_CREATE_AT_L + " INTEGER "
                        + ");";

        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 아무기능도 안함.
        return;
    }

    /**
     * Builds one line per row as "[tag] msg (create_at)", in the order SQLite returns them. An
     * empty table gives an empty list.
     */
    private ArrayList<String> selectReport() {
        ArrayList<String> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);

        while (c.moveToNext()) {
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            sb.append(c.getString(1));
            sb.append("] ");
            sb.append(c.getString(2));
            sb.append(" ");
            sb.append("(" + c.getString(3) + ")");
            list.add(sb.toString());
        }

        c.close();
        return list;
    }

    public void clearData() {
        DateTime now = new DateTime();
        // Cutoff is exactly five days before now, to the millisecond, and is compared against the
        // numeric create_at_l column rather than the text timestamp.
        DateTime time = now.minusDays(5);
        try {
            /** DB 정리 **/
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DELETE FROM " + TABLE_NAME
                    + " WHERE " + COLUMN_CREATE_AT_L + " < " + time.getMillis() + ";");
            db.close();

            /** 로그파일 삭제 **/
            File dalritixFldr = new File(Utils.getDalriTixPath());
            // listFiles returns null when the path is missing or is not a directory. The row
            // cleanup above has already happened by then.
            File files[] = dalritixFldr.listFiles();
            if (files == null) return;

            for (File file : files) {
                String fileName = file.getName();

                // Every ".txt" file in the folder is removed, whatever its age; the five-day rule
                // applies only to database rows.
                if (fileName.endsWith(".txt")) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            // Any failure in the row or file cleanup is printed and swallowed, so callers never
            // see it.
            e.printStackTrace();
        }
    }

    /**
     * Appends to the caller's builder when one is given, otherwise to a new one. Each entry is
     * followed by "&", and a closing "------\n" is always added, even when there are no rows.
     */
    public StringBuilder getLog(StringBuilder source) {
        StringBuilder sb = source == null ? new StringBuilder() : source;

        for (String s : selectReport()) {
            sb.append(s).append("&");
        }

        sb.append("------\n");
        return sb;
    }

    public void insert(String tag, String msg) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            DateTime dt = new DateTime();

            values.put(COLUMN_TAG, tag);
            values.put(COLUMN_MSG, msg);
            // The display text has no year, so the numeric column below is the only value usable
            // for age comparisons.
            values.put(COLUMN_CREATE_AT, dt.toString("MMdd HH:mm:ss"));
            values.put(COLUMN_CREATE_AT_L, dt.getMillis());

            db.insert(TABLE_NAME, null, values);
        } catch (Exception e) {
            // A failed insert is logged and dropped; the message is not retried.
            Log.d(TAG, "DB insert exception");
            e.printStackTrace();
        }
    }
}
