/*
 * doInBackground only starts the connection; everything after that arrives in GattCallback.
 * GattCallback packs each GATT callback into an intent with SuotaManager's event, status, uuid and
 * value extras. A connected state triggers service discovery, and its result is the first update
 * event the manager acts on. From here, a failure reaches SuotaManager only when connectGatt
 * returns no connection at all.
 */
package com.dalritix.dalritix.cashband.util.firmware;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.dalritix.dalritix.util.Utils;

import java.util.UUID;

/**
 * Opens the GATT connection of the firmware update. The connection is handed out through
 * onProgressUpdate; its callbacks come back as broadcasts (BluetoothGattReceiver's actions), so
 * that NewDfuService hands each step to SuotaManager on the main thread.
 */
public class DeviceConnectTask extends AsyncTask<Void, BluetoothGatt, Boolean> {

    private final Context mContext;
    private final BluetoothDevice mDevice;
    private final SuotaManager mSuotaManager;

    public DeviceConnectTask(Context context, BluetoothDevice device, SuotaManager suotaManager) {
        mContext = context;
        mDevice = device;
        mSuotaManager = suotaManager;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // autoConnect false asks for a direct connection now. The callback keeps the application
        // context rather than the caller's.
        BluetoothGatt gatt = mDevice.connectGatt(mContext, false, new GattCallback(mContext.getApplicationContext()));
        if (gatt == null) {
            return false;
        }
        // publishProgress hands the connection to onProgressUpdate on the main thread. Returning
        // true only means the attempt started, not that the band is connected.
        publishProgress(gatt);
        return true;
    }

    @Override
    protected void onPostExecute(Boolean connected) {
        // Runs on the main thread, so SuotaManager's error broadcast is sent from there.
        if (!connected) {
            mSuotaManager.onError(SuotaManager.ERROR_CONNECT);
        }
    }

    private static class GattCallback extends BluetoothGattCallback {
        private final Context mContext;

        GattCallback(Context context) {
            mContext = context;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Utils.LOG("DeviceConnectTask connection state : " + newState + " status : " + status);
            // Every state is broadcast, disconnects included, but discovery starts only on
            // connect.
            Intent intent = new Intent(BluetoothGattReceiver.ACTION_CONNECTION_STATE);
            intent.putExtra(BluetoothGattReceiver.EXTRA_STATE, newState);
            mContext.sendBroadcast(intent);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            update(SuotaManager.EVENT_SERVICES_DISCOVERED, null, status, null);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // The uuid sent is that of the descriptor's characteristic, not of the descriptor
            // itself.
            update(SuotaManager.EVENT_DESCRIPTOR_WRITE, descriptor.getCharacteristic().getUuid(), status, null);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            update(SuotaManager.EVENT_CHARACTERISTIC_WRITE, characteristic.getUuid(), status, null);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // This callback has no status, so success is sent along with the characteristic's
            // current value.
            update(SuotaManager.EVENT_CHARACTERISTIC_CHANGED, characteristic.getUuid(), BluetoothGatt.GATT_SUCCESS,
                    characteristic.getValue());
        }

        private void update(int event, UUID uuid, int status, byte[] value) {
            Intent intent = new Intent(BluetoothGattReceiver.ACTION_GATT_UPDATE);
            intent.putExtra(SuotaManager.EXTRA_EVENT, event);
            intent.putExtra(SuotaManager.EXTRA_STATUS, status);
            if (uuid != null) {
                // UUIDs travel as strings; SuotaManager compares them against its constants'
                // toString.
                intent.putExtra(SuotaManager.EXTRA_UUID, uuid.toString());
            }
            if (value != null) {
                intent.putExtra(SuotaManager.EXTRA_VALUE, value);
            }
            mContext.sendBroadcast(intent);
        }
    }
}
