/*
 * Forwards received SMS to the wrist band. onReceive needs the SMS permission, a cash-watch user,
 * the SMS_RECEIVED action and the SMS notification setting, which defaults to true. It then takes
 * the raw PDUs from the "pdus" extra. sendMessage decodes each PDU and resolves the sender to a
 * contact name. It writes one "[메시지] name : body" line per PDU, at once if the band is connected
 * or after a Bluetooth connection succeeds.
 */
package com.dalritix.dalritix.cashband.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.cashband.util.BluetoothConnectionManager;
import com.dalritix.dalritix.cashband.util.CashBandManager;
import com.dalritix.dalritix.util.Utils;
import com.zeroner.android_zeroner_ble.bluetooth.WristBandDevice;

public class IncomingSMSBroadcastReceiver extends BroadcastReceiver {
    static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";


    /**
     * Falls back to the raw number when the permission check fails or no contact matches.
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

    /**
     * Writes one band message per PDU, so an SMS split into several parts arrives as several
     * messages, each with the sender's name.
     */
    private void sendMessage(Object pdusObj[], Context context) {
        SmsMessage messages[] = new SmsMessage[pdusObj.length];
        for (int i = 0; i < pdusObj.length; i++) {
            messages[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
            String msg = "[메시지] ";
            msg += findContactName(context, messages[i].getDisplayOriginatingAddress());
            msg += " : ";
            msg += (messages[i].getDisplayMessageBody());
            WristBandDevice.getInstance(context).writeWristBandFontLibrary(context, 2, String.valueOf(msg));
        }
    }


    @Override
    public void onReceive(final Context context, Intent intent) {

        if (!Utils.checkLocationPermission(context, DalriTixApp.SMS_RECEIVE_PERMISSION))
            return;

        if (!Utils.isCashWatchUser(context))
            return;

        if (intent.getAction().equals(ACTION)) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isAlarm = pref.getBoolean("CASHBAND_SMS_NOTIFYCATION", true);
            if (!isAlarm)
                return;
            Bundle bundle = intent.getExtras();
            if (bundle != null) {

                // Each array element holds one PDU's bytes; a missing bundle or array ends
                // handling without sending anything.
                final Object[] pdusObj = (Object[]) bundle.get("pdus");

                if (pdusObj != null) {

                    if (WristBandDevice.getInstance(context).isConnected()) {
                        sendMessage(pdusObj, context);
                    } else {
                        BluetoothConnectionManager conManager = new BluetoothConnectionManager(context);
                        // A failed connection drops the SMS silently.
                        conManager.connect(new BluetoothConnectionManager.OnConnectionFinishListener() {
                            @Override
                            public void onFailed(int errorCode) {

                            }

                            @Override
                            public void onSuccess(CashBandManager manager) {
                                sendMessage(pdusObj, context);
                            }
                        });
                    }
                }
            }
        }

    }
}
