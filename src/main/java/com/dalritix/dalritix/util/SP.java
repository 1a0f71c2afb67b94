package com.dalritix.dalritix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Shortcut to the app's default SharedPreferences. Keys written here can be read through
 * PreferenceManager.getDefaultSharedPreferences and the other way round.
 */
public class SP {

    private static SP instance;

    private SharedPreferences mPref;

    private SP() {
    }

    public static synchronized SP getInstance() {
        if (instance == null) {
            instance = new SP();
        }
        return instance;
    }

    /**
     * Must run before any read or write, from DalriTixApp.onCreate.
     */
    public void init(Context context) {
        mPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public String getString(String key, String defValue) {
        return mPref.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return mPref.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPref.getBoolean(key, defValue);
    }

    /**
     * now true writes synchronously (commit), otherwise in the background (apply).
     */
    public void put(String key, String value, boolean now) {
        save(mPref.edit().putString(key, value), now);
    }

    public void put(String key, int value, boolean now) {
        save(mPref.edit().putInt(key, value), now);
    }

    public void put(String key, long value, boolean now) {
        save(mPref.edit().putLong(key, value), now);
    }

    public void put(String key, boolean value, boolean now) {
        save(mPref.edit().putBoolean(key, value), now);
    }

    private void save(SharedPreferences.Editor editor, boolean now) {
        if (now) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
