/*
 * Runs a firmware update for one Bluetooth device inside an intent service: the worker thread
 * hands setup to the main-thread handler, then blocks on a shared lock until the update ends. The
 * posted setup drops any wristband connection, builds a SuotaManager from the intent's device and
 * file path, and starts a connect task that stores the resulting GATT in BluetoothGattSingleton.
 * Two receivers registered in onCreate drive the rest: GATT updates go to the manager step by
 * step, and connection changes are relayed as local broadcasts. A disconnect or a file error
 * notifies the lock, which lets onHandleIntent return.
 */
package com.dalritix.dalritix.cashband.util.firmware;

import android.app.IntentService;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.zeroner.android_zeroner_ble.bluetooth.WristBandDevice;
import com.zeroner.android_zeroner_ble.utils.LogUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public class NewDfuService extends IntentService {
    public static final int NOTIFICATION_ID = 283;
    /**
     * Monitor shared by the worker thread blocked in onHandleIntent and the paths that end an
     * update; notifyAll on it releases that wait.
     */
    private final Object mLock = new Object();
    /**
     * Created in onCreate, which runs on the main thread, so runnables posted to it run there
     * rather than on the service's worker thread.
     */
    private Handler mHandler;
    public static final String EXTRA_DEVICE = "EXTRA_DEVICE";
    private BluetoothGattReceiver bluetoothGattReceiver;
    private BluetoothGattReceiver connectionStateReceiver;
    private SuotaManager mSuotaManager;
    private String mDeviceName;
    private String mDeviceAddress;

    public NewDfuService() {
        super(TAG);
    }

    private static final String TAG = "NewDfuService";

    private boolean mDisableNotification;

    private long mStartTime;
    private long mLastProgressTime;
    private int mLastProgress;
    private int mPartCurrent;
    private int mPartsTotal;
    private int mFileType;
    private long mBytesSent;
    private long mLastBytesSent;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
        bluetoothGattReceiver = new BluetoothGattReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                // Each GATT update advances the manager's steps; this relies on mSuotaManager
                // having been set by the setup posted from onHandleIntent.
                mSuotaManager.processStep(intent);
            }
        };
        connectionStateReceiver = new BluetoothGattReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                // A missing extra defaults to 0, which equals BluetoothGatt.STATE_DISCONNECTED, so
                // it is handled as a disconnect.
                int state = intent.getIntExtra("state", 0);
                connectionStateChanged(state);
            }
        };
        // Both receivers are unregistered in onDestroy, keeping registration and removal paired
        // over the service's life.
        registerReceiver(bluetoothGattReceiver, new IntentFilter("BluetoothGattUpdate"));
        registerReceiver(connectionStateReceiver, new IntentFilter("ConnectionState"));
    }

    /**
     * Maps a connection state to one of three local broadcasts; only a disconnect also closes the
     * stored GATT and wakes the waiting worker thread.
     */
    private void connectionStateChanged(int state) {
        if (state == BluetoothGatt.STATE_DISCONNECTED) {
            final Intent broadcast = new Intent("com.dalritix.dalritix.cashband.CASHBAND_FW_DISCONNECT");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);

            if(BluetoothGattSingleton.getGatt()!=null) {
                BluetoothGattSingleton.getGatt().close();
            }
            if(mSuotaManager.isFinished()|| mSuotaManager.getError()) {

            }
            // Releases the first, unbounded wait in onHandleIntent.
            synchronized (mLock) {
                mLock.notifyAll();
            }

        } else if (state == BluetoothGatt.STATE_CONNECTED) {
            final Intent broadcast = new Intent("com.dalritix.dalritix.cashband.CASHBAND_FW_CONNECT");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);

        } else {
            final Intent broadcast = new Intent("com.dalritix.dalritix.cashband.CASHBAND_FW_OTHER_CONNET_STATUS");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(bluetoothGattReceiver);
        unregisterReceiver(connectionStateReceiver);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            // Setup runs on the main thread while this worker thread goes on to block below.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The existing wristband connection is dropped before the update opens its
                        // own connection.
                        if (WristBandDevice.getInstance(getApplicationContext()).isConnected()) {
                            WristBandDevice.getInstance(getApplicationContext()).disconnect();
                        }
                        final BluetoothDevice device = intent.getParcelableExtra("com.dalritix.dalritix.cashband.EXTRA_DEVICE");
                        final String filePath = intent.getStringExtra("com.dalritix.dalritix.cashband.EXTRA_FILE_PATH");
                        mSuotaManager = new SuotaManager(NewDfuService.this);
                        mSuotaManager.setDevice(device);
                        // Opening the stream throws IOException if the path cannot be read, which
                        // leads to the catch block.
                        mSuotaManager.setFile(new File(new FileInputStream(filePath)));

                        mDeviceAddress = device.getAddress();
                        mDeviceName = device.getName();

                        DeviceConnectTask connectTask = new DeviceConnectTask(NewDfuService.this, device, mSuotaManager) {
                            @Override
                            protected void onProgressUpdate(BluetoothGatt... gatts) {
                                // The GATT published here is the one closed on disconnect and used
                                // by terminateConnection.
                                BluetoothGattSingleton.setGatt(gatts[0]);
                            }
                        };
                        connectTask.execute();

                    } catch (IOException e) {
                        // The error is passed on, and the lock is notified so the worker thread
                        // does not wait forever when no connection was made.
                        terminateConnection(16);
                        synchronized (mLock) {
                            mLock.notifyAll();
                        }
                        e.printStackTrace();
                    }

                }

            });
        }
        // Blocks until a disconnect or setup failure calls notifyAll, then waits twice more for at
        // most 1000 ms each, so the method returns up to about 2 seconds after the first notify,
        // sooner if more notifies arrive.
        try {
            synchronized (mLock) {
                mLock.wait();
            }

            synchronized (mLock) {
                mLock.wait(1000);
            }

            synchronized (mLock) {
                mLock.wait(1000);
            }
            LogUtil.e("onHandIntent complete");
        } catch (final InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the error and disconnects from the device.
     */
    public void terminateConnection(int errorCode) {
        // The error is reported before the null check, so it is recorded even when no GATT has
        // been stored yet.
        mSuotaManager.onError(errorCode);
        final BluetoothGatt gatt = BluetoothGattSingleton.getGatt();
        if (gatt == null)
            return;
        // Order is disconnect, cache refresh for unbonded devices, then close; close comes last
        // because the GATT cannot be used after it.
        disconnect(gatt);

        // Refresh device cache if not bonded
        refreshDeviceCache(gatt, false);
        close(gatt);

    }

    private void close(final BluetoothGatt gatt) {
        LogUtil.d("gatt.close()");
        gatt.close();

    }

    /**
     * Calls BluetoothGatt's hidden refresh method through reflection, only when forced or when the
     * device has no bond; any failure is logged and ignored. For example, terminateConnection
     * passes false, so a bonded device keeps its cache.
     */
    private void refreshDeviceCache(final BluetoothGatt gatt, final boolean force) {

        if (force || gatt.getDevice().getBondState() == BluetoothDevice.BOND_NONE) {
            try {
                final BluetoothGatt localBluetoothGatt = gatt;
                final Method refresh = localBluetoothGatt.getClass().getMethod("refresh");
                if (refresh != null) {
                    final boolean success = (Boolean) refresh.invoke(localBluetoothGatt);
                    LogUtil.d("Refreshing result: " + success);
                }
            } catch (Exception e) {
                LogUtil.e("An exception occurred while refreshing device", e.toString());
            }
        }
    }

    /**
     * Disconnects from the device.
     */
    private void disconnect(final BluetoothGatt gatt) {
        if (gatt == null)
            return;
        LogUtil.d("Disconnecting...");
        LogUtil.d("Disconnecting from the device...");
        LogUtil.d("gatt.disconnect()");
        // gatt.disconnect() starts disconnection asynchronously, so the following log line does
        // not mean the link is already down.
        gatt.disconnect();
        LogUtil.d("Disconnected");

    }
}
