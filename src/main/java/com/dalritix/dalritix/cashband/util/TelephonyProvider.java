/*
 * Hangs up the current call by reaching TelephonyManager's internal ITelephony object through
 * reflection and calling its endCall. Any exception along the way is printed and otherwise
 * ignored.
 */
package com.dalritix.dalritix.cashband.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

public class TelephonyProvider {

    private Context mContext;

    public TelephonyProvider(Context context){
        mContext = context;
    }

    public void endCall() {
        Object o;
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Class c = Class.forName(tm.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            // getDeclaredMethod also finds non-public methods, but invoking one needs
            // setAccessible first.
            m.setAccessible(true);
            o = m.invoke(tm); // Get the internal ITelephony object
            ((ITelephony) o).endCall();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
