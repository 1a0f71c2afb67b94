/*
 * Forwards incoming-call alerts to the wrist band. onReceive needs a cash-watch user and the call
 * notification setting on, which defaults to true. It ignores a phone state equal to the previous
 * one. On RINGING it turns the caller's number into a contact name via findContactName and sends
 * it with sendMessage, connecting over Bluetooth first when the band is not connected.
 * mDisplayName carries the name into the connection callback and is cleared after each send.
 */
package com.dalritix.dalritix.cashband.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.cashband.util.BluetoothConnectionManager;
import com.dalritix.dalritix.cashband.util.CashBandManager;
import com.dalritix.dalritix.util.Utils;
import com.zeroner.android_zeroner_ble.bluetooth.WristBandDevice;

public class IncomingCallBroadcastReceiver extends BroadcastReceiver {


    /**
     * Static so the last phone state survives across receiver instances, since the platform may
     * create a new receiver for each broadcast.
     */
    private static String mLastState;
    private String mDisplayName;

    /**
     * Returns phoneNo unchanged when the permission check fails or no contact matches, so there is
     * always something to display.
     */
    private String findContactName(Context context, String phoneNo) {
        if (!Utils.checkLocationPermission(context, DalriTixApp.FRIEND_PERMISSION))
            return phoneNo;
        String contactName = null;
        // phoneNo로 연락처를 조회한다.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNo));

        Cursor cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactName = cursor.getString(0); // 0은 이름을 의미한다. 위에 new String 명령문에서 ContactsContract.PhoneLookup.DISPLAY_NAME의 0번째가 이름을 의미한다.
            }
            cursor.close();
        }
        if (TextUtils.isEmpty(contactName))
            contactName = phoneNo;
        return contactName;
    }

    private void sendMessage(final String msg, Context context) {
        // Calls are written with type argument 1, unlike the 2 used by the message paths.
        WristBandDevice.getInstance(context).writeWristBandFontLibrary(context, 1, msg);
        mDisplayName = null;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (!Utils.isCashWatchUser(context))
            return;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isAlarm = pref.getBoolean("CASHBAND_CALL_NOTIFYCATION", true);
        if (!isAlarm)
            return;
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE); // 지금 폰의 상태를 판단하는 로직

        // Repeated states are dropped: RINGING twice in a row sends once, while RINGING, IDLE,
        // RINGING sends twice.
        if (state.equals(mLastState)) {
            return; // 같은 상태가 다시 전달되면 무시한다.
        } else {
            mLastState = state;
        }

        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {

            String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER); // 전화번호
            mDisplayName = findContactName(context, incomingNumber);
            if (WristBandDevice.getInstance(context).isConnected()) {
                sendMessage(mDisplayName, context);
            } else {
                BluetoothConnectionManager conManager = new BluetoothConnectionManager(context);
                conManager.connect(new BluetoothConnectionManager.OnConnectionFinishListener() {
                    @Override
                    public void onFailed(int errorCode) {
                    }

                    @Override
                    public void onSuccess(CashBandManager manager) {
                        sendMessage(mDisplayName, context);
                    }
                });
            }
        }
    }
}
