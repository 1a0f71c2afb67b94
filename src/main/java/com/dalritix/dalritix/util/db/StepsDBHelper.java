/*
 * Stores hourly step counts in SQLite, keyed by a ten-character create_at string of the form
 * YYYYMMddHH. Writes go through the DatabaseManager singleton, each openDatabase paired with a
 * closeDatabase. The two day readers use this helper's own readable database instead. Readers
 * expand a day's stored rows into 24 hourly slots. updateLocalDbStep adds a delta to the current
 * hour, totals the day, and can store that total in SharedPreferences under "steps".
 */
package com.dalritix.dalritix.util.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.model.StepsTableModel;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class StepsDBHelper extends SQLiteOpenHelper {
    private static int DB_VERSION = 1;
    private static String DB_NAME = "dalritix_step.db";
    private static String TABLE_NAME = "stpes";
    private static String COLUMN_UPDATE_AT = "update_at";
    private static String COLUMN_CREATE_AT = "create_at";
    private static String COLUMN_STEPS = "steps_count";
    private static String CREATE_TABLE;
    /**
     * Used only to show the low-storage toast in insertBandSteps.
     */
    private Context mContext;

    public StepsDBHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, DB_NAME, factory, DB_VERSION);
        this.mContext = context;
    }

    static {
        // This static block runs after the static field initializers above it because they come
        // first in the source; moving it above them would build the statement from null names.
        CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_STEPS+ " INTEGER, "
                + COLUMN_UPDATE_AT + " TEXT, "
                + COLUMN_CREATE_AT + " TEXT);";
    }

    public void clear() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.execSQL("DELETE FROM " + TABLE_NAME
                        + ";");
        // Clearing the sqlite_sequence entry resets the AUTOINCREMENT counter, so the next
        // inserted row gets _id 1 again.
        db.execSQL("delete from sqlite_sequence where name='"+TABLE_NAME+"';");
        DatabaseManager.getInstance().closeDatabase();
    }

    public void delete(String createAt) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.execSQL("DELETE FROM " + TABLE_NAME
                + " WHERE " + COLUMN_CREATE_AT + "=?;", new Object[]{createAt});
        DatabaseManager.getInstance().closeDatabase();
    }

    public void deleteDay(String createAt) {
        // Drops the last two characters, the hour, so a YYYYMMddHH key becomes its YYYYMMdd day
        // prefix. The LIKE day% pattern then removes every hour row of that day. A null key, or
        // one shorter than two characters, throws.
        String day = createAt.substring(0, createAt.length()-2);
        Utils.LOG("#### 삭제할 날짜 => " + day);

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.execSQL("DELETE FROM " + TABLE_NAME
                + " WHERE " + COLUMN_CREATE_AT + " LIKE ?;", new Object[]{day + "%"});
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * 오늘에 해당하는 걸음수를 조회한다.**/
    public ArrayList<StepsTableModel> getTodaySteps() {
        DateTime now = new DateTime();
        ArrayList<StepsTableModel> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(
                "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_CREATE_AT + " LIKE '" + now.toString("YYYYMMdd") + "%'"
                , null);
        while (c.moveToNext()) {
            StepsTableModel model = new StepsTableModel();
            model._id = c.getInt(0);
            model.steps = c.getInt(1);
            model.updateAt = c.getString(2);
            model.createAt = c.getString(3);
            list.add(model);
        }

        c.close();
        db.close();

        // 시간이 없으면 0으로 채워넣기
        ArrayList<StepsTableModel> tl = new ArrayList<>();

        // With no stored rows, an empty list is returned rather than 24 zero slots, so callers can
        // tell "no data" from "zero steps".
        if(list.size() != 0){
            for(int i = 0; i < 24; i++){
                StepsTableModel model = new StepsTableModel();
                model.steps = 0;
                model._id = 0;
                // Slot keys are built the same way the writers build create_at, so the equality
                // match below works. For example, i = 9 gives the day prefix followed by "09".
                model.createAt = now.toString("YYYYMMdd") + String.format("%02d", i);
                model.updateAt = now.toString("YYYY-MM-dd HH:mm:ss");
                tl.add(model);
            }
        } else {
            return tl;
        }


        // Copies stored counts into matching hour slots. With rows at hours 09 and 14, only slots
        // 9 and 14 become non-zero. If an hour has duplicate rows, the last one in cursor order
        // wins. Slots keep _id 0 and the current time as updateAt.
        for (int i = 0; i < tl.size(); i++) {
            for (int j = 0; j < list.size(); j++) {
                if (tl.get(i).createAt.equals(list.get(j).createAt)) {
                    tl.get(i).steps = list.get(j).steps;
                }
            }
        }

        /** 걸음수 출력 **/
        int sum = 0;
        // The running sum is only logged; it does not change the returned list.
        for(int i = 0; i < list.size(); i ++) {
            Utils.LOG("#### ----------------------------------------- ####");
            Utils.LOG("#### 로컬 데이터 걸음수 => " + list.get(i).steps);
            Utils.LOG("#### 로컬 데이터 시간 => " + list.get(i).createAt);
            sum += list.get(i).steps;
            Utils.LOG("#### 로컬 데이터 총합 => " + sum);
        }

        return tl;
    }

    /**
     * 어제에 해당하는 걸음수를 조회한다.**/
    public ArrayList<StepsTableModel> getYesterdaySteps() {
        DateTime now = new DateTime();
        ArrayList<StepsTableModel> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(
                "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_CREATE_AT + " LIKE '" + now.minusDays(1).toString("YYYYMMdd") + "%'"
                , null);
        while (c.moveToNext()) {
            StepsTableModel model = new StepsTableModel();
            model._id = c.getInt(0);
            model.steps = c.getInt(1);
            model.updateAt = c.getString(2);
            model.createAt = c.getString(3);
            list.add(model);
        }

        c.close();
        db.close();

        // 시간이 없으면 0으로 채워넣기
        ArrayList<StepsTableModel> tl = new ArrayList<>();

        if(list.size() != 0){
            for(int i = 0; i < 24; i++){
                StepsTableModel model = new StepsTableModel();
                model.steps = 0;
                model._id = 0;
                // Same as getTodaySteps, but every key is built from one day before now, so the 24
                // slots cover the previous calendar day.
                model.createAt = now.minusDays(1).toString("YYYYMMdd") + String.format("%02d", i);
                model.updateAt = now.minusDays(1).toString("YYYY-MM-dd HH:mm:ss");
                tl.add(model);
            }
        } else {
            return tl;
        }

        for (int i = 0; i < tl.size(); i++) {
            for (int j = 0; j < list.size(); j++) {
                if (tl.get(i).createAt.equals(list.get(j).createAt)) {
                    tl.get(i).steps = list.get(j).steps;
                }
            }
        }

        return tl;
    }

    public void insert(ArrayList<Integer> al, DateTime dt) {
        // Silently does nothing when Utils.isInternalFreeMemorySize reports false.
        if(!Utils.isInternalFreeMemorySize()) {
            return;
        }
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        for (int i = 0; i < al.size(); i++) {
            Utils.LOG("#### 스탭 => " + al.get(i));
            // The list index becomes the hour, so a 24-element list fills hours 00 to 23. A longer
            // list would produce keys such as "24". Every row gets the same update_at taken from
            // dt, and existing rows for those hours are not removed first.
            Utils.LOG("#### 시간 => " + dt.toString("YYYYMMdd") + String.format("%02d", i));
            db.execSQL("INSERT INTO " + TABLE_NAME +
                    " VALUES(null, " + al.get(i) + ", '" + dt.toString("YYYY-MM-dd HH:mm:ss") + "', '" + dt.toString("YYYYMMdd") + String.format("%02d", i) + "');");
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    public void insertBandSteps(ArrayList<StepsTableModel> sl){
        if(!Utils.isInternalFreeMemorySize()) {
            // Same storage check as insert, but this path tells the user with a toast.
            Toast.makeText(mContext, "휴대폰의 저장공간이 부족합니다. 저장공간 확보후 다시 시도해주세요", Toast.LENGTH_SHORT).show();
            return;
        }

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        DateTime dt = new DateTime();

        try{
            // Only the day of the first element is cleared before inserting, so this replaces that
            // whole day. Elements from other days are added without clearing theirs. An empty list
            // throws here, and the catch below swallows it, so nothing is inserted.
            deleteDay(sl.get(0).createAt);

            for (int i = 0; i < sl.size(); i++) {
                Utils.LOG("#### 스탭 => " + sl.get(i).steps);
                Utils.LOG("#### 시간 => " + sl.get(i).createAt);
                db.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(null, ?, ?, ?);",
                        new Object[]{sl.get(i).steps, dt.toString("YYYY-MM-dd HH:mm:ss"), sl.get(i).createAt});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        DatabaseManager.getInstance().closeDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 아무기능도안함.
    }

    public void updateLocalDbStep(int stpes, int mode, int orderSteps, SharedPreferences pref) {
        // orderSteps is the fallback total, used when the query below never sets todaySteps.
        int todaySteps = orderSteps;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {
            DateTime now = new DateTime();
            ArrayList<StepsTableModel> list = new ArrayList<>();

            Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_CREATE_AT + " = " + now.toString("YYYYMMddHH"), null);
            if (c.moveToFirst()) {
                StepsTableModel model = new StepsTableModel();
                model._id = c.getInt(0);
                model.steps = c.getInt(1);
                model.updateAt = c.getString(2);
                model.createAt = c.getString(3);
                list.add(model);
            }
            c.close();

            int id = 0;
            int beforeSteps = 0;
            // AUTOINCREMENT ids start at 1, so id staying 0 means no row exists for the current
            // hour.
            if (list.size() != 0) {
                id = list.get(0)._id;
                beforeSteps = list.get(0).steps;
            }

            // 현재 시간의 데이터가 db에 없다면 추가
            if (id == 0) {
                db.execSQL("INSERT INTO " + TABLE_NAME +
                        " VALUES(null, " + stpes + ", '" + now.toString("YYYY-MM-dd HH:mm:ss") + "', '" + now.toString("YYYYMMddHH") + "');");

                // 아니면 기존 걸음수에 더하기
            } else {
                Utils.LOG("#### 기존스탭 => " + beforeSteps);
                Utils.LOG("#### 추가스탭 => " + stpes);
                Utils.LOG("#### 결과 => " + (stpes));

                // Adds the delta to the hour's stored count. For example, a stored 120 plus stpes
                // 30 becomes 150.
                db.execSQL("UPDATE " + TABLE_NAME +
                        " SET " + COLUMN_STEPS + "=" + (beforeSteps + stpes) + ","
                        + COLUMN_UPDATE_AT + "='" + now.toString("YYYY-MM-dd HH:mm:ss") + "'"
                        + " WHERE _id=" + id + ";");
            }

            // Sums every hour row of today, including the one just written, to get the day total.
            c = db.rawQuery("SELECT  SUM(" + COLUMN_STEPS + ")" + " FROM " + TABLE_NAME
                    + " WHERE " + COLUMN_CREATE_AT + " LIKE '" + now.toString("YYYYMMdd") + "%'", null);

            if (c.moveToFirst()) {
                todaySteps = c.getInt(0);
            }

            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the fallback is written to the "steps" preference whatever the mode is.
            pref.edit().putInt("steps", todaySteps).apply();
        }

        DatabaseManager.getInstance().closeDatabase();

        // Only modes 1 and 2 publish the day total; other modes just update the database.
        if (mode == 1 || mode == 2) {
            // 오늘 걸음수 저장
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("steps", todaySteps);
            editor.apply();
        }
    }
}
