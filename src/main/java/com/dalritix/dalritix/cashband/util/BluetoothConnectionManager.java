package com.dalritix.dalritix.cashband.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dalritix.dalritix.util.Utils;
import com.zeroner.android_zeroner_ble.bluetooth.WristBandDevice;

/**
 * Connects the band stored at pairing (CASHBAND_MAC) and hands a CashBandManager to the listener
 * once the band's services are discovered. Each connect makes a new CashBandManager, which becomes
 * the band's callback handler.
 */
public class BluetoothConnectionManager {

    /** Bluetooth is off or missing. */
    public static final int ERROR_BLUETOOTH_OFF = -1000;
    /** The stored band could not be connected. */
    public static final int ERROR_PAIRING_FAILED = -1001;
    /** No band is stored: one must be paired first. */
    public static final int ERROR_REQUIRE_CONNECTION = -1002;

    private static final long CONNECT_TIMEOUT_MILLIS = 15000;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mIsFinished = false;

    public interface OnConnectionFinishListener {
        void onSuccess(CashBandManager manager);

        void onFailed(int errorCode);
    }

    public BluetoothConnectionManager(Context context) {
        mContext = context;
    }

    public void connect(final OnConnectionFinishListener listener) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            listener.onFailed(ERROR_BLUETOOTH_OFF);
            return;
        }

        String mac = PreferenceManager.getDefaultSharedPreferences(mContext).getString("CASHBAND_MAC", null);
        if (TextUtils.isEmpty(mac)) {
            listener.onFailed(ERROR_REQUIRE_CONNECTION);
            return;
        }

        WristBandDevice device = WristBandDevice.getInstance(mContext);
        // A link that goes down before the services are found ends the attempt as failed.
        final CashBandManager manager = new CashBandManager(mContext) {
            @Override
            public void connectStatue(boolean connected) {
                super.connectStatue(connected);
                if (!connected) {
                    finish(listener, null, ERROR_PAIRING_FAILED);
                }
            }
        };

        if (device.isConnected()) {
            mIsFinished = true;
            listener.onSuccess(manager);
            return;
        }

        manager.setOnConnectFinishListener(new CashBandManager.OnDeviceConnectListener() {
            @Override
            public void onConnect() {
                finish(listener, manager, 0);
            }
        });
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish(listener, null, ERROR_PAIRING_FAILED);
            }
        }, CONNECT_TIMEOUT_MILLIS);

        Utils.LOG("BluetoothConnectionManager connect : " + mac);
        device.connect(mac);
    }

    private void finish(OnConnectionFinishListener listener, CashBandManager manager, int errorCode) {
        if (mIsFinished) {
            return;
        }
        mIsFinished = true;
        mHandler.removeCallbacksAndMessages(null);
        if (manager != null) {
            listener.onSuccess(manager);
        } else {
            Utils.LOG("BluetoothConnectionManager failed : " + errorCode);
            listener.onFailed(errorCode);
        }
    }
}
