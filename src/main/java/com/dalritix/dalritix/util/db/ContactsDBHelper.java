/*
 * Keeps a local copy of contacts in the SQLite table "contacts", each row holding a contacts_id, a
 * name, a normalized phone number, a version and text timestamps. insert and update rewrite
 * country-code prefixes before binding the number and stamp the current local time; getResult and
 * selectRandom map rows into Phone objects by column position; delete and clear remove rows. Each
 * method opens the database through the helper and, when it finishes normally, closes it before
 * returning.
 */
package com.dalritix.dalritix.util.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalritix.dalritix.util.network.model.Phone;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContactsDBHelper extends SQLiteOpenHelper {
    private static String DB_NAME = "dalritix.db";
    /**
     * onUpgrade does nothing, so raising this version leaves the existing table as it is.
     */
    private static int DB_VERSION = 1;
    private static String TABLE_NAME = "contacts";
    private static String COLUMN_NUMBER = "number";
    private static String COLUMN_NAME = "name";
    private static String COLUMN_VERSION = "version";
    private static String COLUMN_UPDATE_AT = "update_at";
    private static String COLUMN_CREATE_AT = "create_at";
    private static String COLUMN_CONTACTS_ID = "contacts_id";

    public ContactsDBHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, DB_NAME, factory, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters: the readers take values by index 0 to 4, and insert binds VALUES
        // by position, so reordering columns breaks both.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_CONTACTS_ID + " INTEGER, "
                + COLUMN_NAME + " TEXT, "
                + COLUMN_NUMBER + " TEXT, "
                + COLUMN_VERSION + " INTEGER, "
                + COLUMN_UPDATE_AT + " TEXT, "
                + COLUMN_CREATE_AT + " TEXT" + ");";

        db.execSQL(CREATE_CONTACTS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public List<Phone> getResult() {
        List<Phone> results = new ArrayList<Phone>();

        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_NAME + "";

        Cursor cursor = db.rawQuery(query, null);

        // Only the first five columns are read; update_at and create_at never reach Phone.
        while (cursor.moveToNext()) {
            Phone p = new Phone();
            p._id = cursor.getInt(0);
            p.contacts_id = cursor.getInt(1);
            p.name = cursor.getString(2);
            p.number = cursor.getString(3);
            p.version = cursor.getInt(4);
            results.add(p);
        }

        cursor.close();
        db.close();

        return results;
    }

    public List<Phone> selectRandom(int count) {
        List<Phone> results = new ArrayList<Phone>();

        SQLiteDatabase db = this.getReadableDatabase();
        // count goes straight into LIMIT: 0 gives an empty list, and a negative value means no
        // limit in SQLite, so every row comes back in random order.
        String query = "SELECT * FROM " + TABLE_NAME + " ORDER BY RANDOM() LIMIT " + count;

        Cursor cursor = db.rawQuery(query, null);

        while (cursor.moveToNext()) {
            Phone p = new Phone();
            p._id = cursor.getInt(0);
            p.contacts_id = cursor.getInt(1);
            p.name = cursor.getString(2);
            p.number = cursor.getString(3);
            p.version = cursor.getInt(4);
            results.add(p);
        }

        cursor.close();
        db.close();

        return results;
    }

    public void update(int contacts_id, String name, String number, int version) {
        try {
            Date now = new Date(System.currentTimeMillis());
            // Uses the default time zone; this fixed-width format sorts as text in time order.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = sdf.format(now);

            // "+821012345678" becomes "01012345678", and "821012345678" passes the four-character
            // test and becomes "0" + "1012345678". These are the only rewrites here, so
            // "8201012345678" is stored unchanged. A null number throws, is caught below, and
            // nothing is updated.
            number = number.replace("+82", "0");
            if (number.length() > 4 && number.substring(0, 4).equals("8210")) {
                number = "0" + number.substring(2, number.length());
            }

            SQLiteDatabase db = this.getWritableDatabase();
            String query = "UPDATE " + TABLE_NAME +
                    " SET " + COLUMN_NAME + "=?, " +
                    COLUMN_NUMBER + "=?, " +
                    COLUMN_VERSION + "=?, " +
                    COLUMN_UPDATE_AT + "=?" +
                    " WHERE " + COLUMN_CONTACTS_ID + "=?;";

            // A contacts_id with no row changes nothing and inserts nothing; callers cannot tell,
            // since errors are swallowed too.
            db.execSQL(query, new Object[]{name, number, version, date, contacts_id});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insert(int contacts_id, String name, String number, int version) {
        try {
            Date now = new Date(System.currentTimeMillis());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = sdf.format(now);

            // Also turns "8201012345678" into "01012345678". Only a leading "82010" is
            // rewritten.
            number = number.replace("+82", "0");
            if (number.startsWith("82010")) {
                number = number.substring(2);
            }
            // Handles the form without the extra 0, e.g. "821012345678" becomes "01012345678";
            // numbers already changed by the step above start with "010" and skip this.
            if (number.length() > 4 && number.substring(0, 4).equals("8210")) {
                number = "0" + number.substring(2, number.length());
            }

            SQLiteDatabase db = this.getWritableDatabase();
            // The null first value lets AUTOINCREMENT assign _id; nothing stops a second row with
            // the same contacts_id.
            String query = "INSERT INTO " + TABLE_NAME +
                    " VALUES(null, ?, ?, ?, ?, ?, ?);";

            // Both timestamps get the same value at insertion.
            db.execSQL(query, new Object[]{contacts_id, name, number, version, date, date});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delete(int contacts_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row with that contacts_id, including duplicates.
        String query = "DELETE FROM " + TABLE_NAME +
                " WHERE " + COLUMN_CONTACTS_ID + "=" + contacts_id + ";";
        db.execSQL(query);
        db.close();
    }

    public void clear() {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "DELETE FROM " + TABLE_NAME + ";";
        db.execSQL(query);

        // Clearing sqlite_sequence resets AUTOINCREMENT, so the next insert gets _id 1 again.
        query = "delete from sqlite_sequence where name=\'" + TABLE_NAME +"\';";
        db.execSQL(query);

        db.close();
    }
}
