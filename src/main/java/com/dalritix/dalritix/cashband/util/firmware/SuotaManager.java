/*
 * Keeps the progress of one update in mStep, mBlock and mChunk. It moves on only when a GATT event
 * or a status notification from the band is fed to processStep, so each write waits for the one
 * before it. setFile must be called, and BluetoothGattSingleton must hold the connection, before
 * services are discovered. Any failed GATT status, any unexpected band status and any missing
 * service or characteristic end the update through onError, and every later event is ignored.
 */
package com.dalritix.dalritix.cashband.util.firmware;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dalritix.dalritix.util.Utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * Sends a firmware image to the band over SUOTA, one step per GATT event (processStep):
 * status notifications on, memory device (SPI flash), GPIO map, block length, the blocks in
 * chunks (each block confirmed by the band), end of image, reboot.
 *
 * The firmware screen is told through local broadcasts: CASHBAND_FW_PROGRESS ("blockCounter",
 * "numberOfBlocks") after each block, CASHBAND_FW_UPGRADE_COMPLETE when the band takes the image
 * and reboots, CASHBAND_FW_BROADCAST_ERROR ("error", "errorCode") on a failure.
 */
public class SuotaManager {

    public static final String ACTION_PROGRESS = "com.dalritix.dalritix.cashband.CASHBAND_FW_PROGRESS";
    public static final String ACTION_UPGRADE_COMPLETE = "com.dalritix.dalritix.cashband.CASHBAND_FW_UPGRADE_COMPLETE";
    public static final String ACTION_ERROR = "com.dalritix.dalritix.cashband.CASHBAND_FW_BROADCAST_ERROR";

    // Extras of BluetoothGattReceiver.ACTION_GATT_UPDATE, sent by DeviceConnectTask.
    public static final String EXTRA_EVENT = "event";
    public static final String EXTRA_STATUS = "status";
    public static final String EXTRA_UUID = "uuid";
    public static final String EXTRA_VALUE = "value";
    public static final int EVENT_SERVICES_DISCOVERED = 1;
    public static final int EVENT_DESCRIPTOR_WRITE = 2;
    public static final int EVENT_CHARACTERISTIC_WRITE = 3;
    public static final int EVENT_CHARACTERISTIC_CHANGED = 4;

    /** The GATT connection could not be opened. */
    public static final int ERROR_CONNECT = 1001;
    /** The band has no SUOTA service, or no connection is held. */
    public static final int ERROR_NO_SERVICE = 1002;

    public static final UUID SERVICE = UUID.fromString("0000fef5-0000-1000-8000-00805f9b34fb");
    public static final UUID MEM_DEV = UUID.fromString("8082caa8-41a6-4021-91c6-56f9b954cc34");
    public static final UUID GPIO_MAP = UUID.fromString("724249f0-5ec3-4b5f-8804-42345af08651");
    public static final UUID PATCH_LEN = UUID.fromString("9d84b9a3-000c-49d8-9183-855b673fda31");
    public static final UUID PATCH_DATA = UUID.fromString("457871e8-d516-4ca1-9116-57d0b17b9cb2");
    public static final UUID SERV_STATUS = UUID.fromString("5f78df94-798c-46f5-990a-b3eb6a065c88");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final int MEM_TYPE_SPI = 0x13000000;
    private static final int MEM_END_OF_IMAGE = 0xFE000000;
    private static final int MEM_REBOOT = 0xFD000000;
    // SPI flash pins: MISO P0_5, MOSI P0_6, CS P0_3, SCK P0_0
    private static final int GPIO_MAP_SPI = 0x05060300;

    private static final int STATUS_CMP_OK = 0x02;
    private static final int STATUS_IMG_STARTED = 0x10;

    private static final int STEP_NONE = 0;
    private static final int STEP_NOTIFY = 1;
    private static final int STEP_MEM_DEV = 2;
    private static final int STEP_GPIO_MAP = 3;
    private static final int STEP_PATCH_LEN = 4;
    private static final int STEP_DATA = 5;
    private static final int STEP_END = 6;

    private final Context mContext;
    private BluetoothDevice mDevice;
    private File mFile;
    /**
     * The write the manager is waiting on; it stays STEP_NONE until services are discovered.
     */
    private int mStep = STEP_NONE;
    private int mBlock;
    private int mChunk;
    /**
     * The block size last written to PATCH_LEN, so the length is rewritten only when a block's
     * size differs.
     */
    private int mPatchLength;
    private boolean mIsFinished = false;
    private boolean mIsError = false;

    public SuotaManager(Context context) {
        mContext = context;
    }

    public void setDevice(BluetoothDevice device) {
        mDevice = device;
    }

    public void setFile(File file) {
        mFile = file;
    }

    public boolean isFinished() {
        return mIsFinished;
    }

    public boolean getError() {
        return mIsError;
    }

    /** Ends the update as failed and tells the firmware screen. */
    public void onError(int errorCode) {
        // Only the first error is broadcast; later ones are dropped.
        if (mIsError) {
            return;
        }
        mIsError = true;
        String error = errorMessage(errorCode);
        Utils.LOG("SuotaManager error : " + error);
        Intent intent = new Intent(ACTION_ERROR);
        intent.putExtra("error", error);
        intent.putExtra("errorCode", errorCode);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /** One GATT event of the update (BluetoothGattReceiver.ACTION_GATT_UPDATE). */
    public void processStep(Intent intent) {
        if (mIsFinished || mIsError) {
            return;
        }
        int event = intent.getIntExtra(EXTRA_EVENT, 0);
        // A missing status counts as success; any other value ends the update with that GATT
        // status as errorCode.
        int status = intent.getIntExtra(EXTRA_STATUS, BluetoothGatt.GATT_SUCCESS);
        if (status != BluetoothGatt.GATT_SUCCESS) {
            onError(status);
            return;
        }
        String uuid = intent.getStringExtra(EXTRA_UUID);
        // Events with no matching case, and the write events of MEM_DEV, change nothing. The
        // band's status notification moves those steps on.
        switch (event) {
            case EVENT_SERVICES_DISCOVERED:
                enableStatusNotification();
                break;
            case EVENT_DESCRIPTOR_WRITE:
                // Once notifications are on, the memory type is written as the little-endian bytes
                // 00 00 00 13.
                if (mStep == STEP_NOTIFY) {
                    mStep = STEP_MEM_DEV;
                    write(MEM_DEV, intBytes(MEM_TYPE_SPI));
                }
                break;
            case EVENT_CHARACTERISTIC_WRITE:
                if (GPIO_MAP.toString().equals(uuid)) {
                    writePatchLength();
                } else if (PATCH_LEN.toString().equals(uuid)) {
                    // The band accepted the block length, so sending starts at chunk 0 of the
                    // current block.
                    mStep = STEP_DATA;
                    mChunk = 0;
                    writeChunk();
                } else if (PATCH_DATA.toString().equals(uuid)) {
                    // Counts the acknowledged chunk. A 240-byte block has 12 chunks, so writes
                    // stop after chunk 11 is acknowledged and the manager waits for CMP_OK.
                    mChunk++;
                    // After the block's last chunk the band confirms the block with CMP_OK.
                    if (mChunk < mFile.getNumberOfChunks(mBlock)) {
                        writeChunk();
                    }
                }
                break;
            case EVENT_CHARACTERISTIC_CHANGED:
                byte[] value = intent.getByteArrayExtra(EXTRA_VALUE);
                if (SERV_STATUS.toString().equals(uuid) && value != null && value.length > 0) {
                    // The first byte of the notification, read as unsigned, is the band's status.
                    onStatus(value[0] & 0xFF);
                }
                break;
        }
    }

    private void onStatus(int status) {
        // The band answers the memory-type write with IMG_STARTED; only then is the GPIO map sent,
        // as the bytes 00 03 06 05.
        if (mStep == STEP_MEM_DEV && status == STATUS_IMG_STARTED) {
            mStep = STEP_GPIO_MAP;
            write(GPIO_MAP, intBytes(GPIO_MAP_SPI));
        } else if (mStep == STEP_DATA && status == STATUS_CMP_OK) {
            // mBlock now counts confirmed blocks, so progress of 5 of 5 means every block is in.
            mBlock++;
            sendProgress();
            if (mBlock < mFile.getNumberOfBlocks()) {
                // A 1001-byte image writes a length of 240 before the first block and 41 before
                // the fifth block; the blocks in between reuse 240.
                if (mFile.getBlockSize(mBlock) != mPatchLength) {
                    writePatchLength();
                } else {
                    mChunk = 0;
                    writeChunk();
                }
            } else {
                mStep = STEP_END;
                // With all blocks confirmed, the next CMP_OK arrives in STEP_END and completes the
                // update.
                write(MEM_DEV, intBytes(MEM_END_OF_IMAGE));
            }
        } else if (mStep == STEP_END && status == STATUS_CMP_OK) {
            // The band has checked the image: it reboots into the new firmware.
            mIsFinished = true;
            // Completion is broadcast before the reboot command is written, and mIsFinished makes
            // processStep ignore the events that follow.
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(ACTION_UPGRADE_COMPLETE));
            write(MEM_DEV, intBytes(MEM_REBOOT));
        } else {
            // Any other pairing ends the update with the band's status as errorCode, for example
            // CMP_OK outside the data and end steps.
            onError(status);
        }
    }

    private void enableStatusNotification() {
        // When service() returns null, it has already reported ERROR_NO_SERVICE.
        BluetoothGattService service = service();
        if (service == null) {
            return;
        }
        BluetoothGatt gatt = BluetoothGattSingleton.getGatt();
        BluetoothGattCharacteristic status = service.getCharacteristic(SERV_STATUS);
        BluetoothGattDescriptor descriptor = status == null ? null : status.getDescriptor(CLIENT_CONFIG);
        if (descriptor == null) {
            onError(ERROR_NO_SERVICE);
            return;
        }
        // Set before the write so that the descriptor-write event that follows is recognised.
        mStep = STEP_NOTIFY;
        // Two steps are needed: the local notification flag, and ENABLE_NOTIFICATION_VALUE written
        // to the band's client config descriptor.
        gatt.setCharacteristicNotification(status, true);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);
    }

    private void writePatchLength() {
        mStep = STEP_PATCH_LEN;
        mPatchLength = mFile.getBlockSize(mBlock);
        // The length goes as two little-endian bytes: 240 is sent as F0 00, and 41 as 29 00.
        write(PATCH_LEN, ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) mPatchLength).array());
    }

    private void writeChunk() {
        write(PATCH_DATA, mFile.getChunk(mBlock, mChunk));
    }

    private void sendProgress() {
        Intent intent = new Intent(ACTION_PROGRESS);
        intent.putExtra("blockCounter", mBlock);
        intent.putExtra("numberOfBlocks", mFile.getNumberOfBlocks());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private void write(UUID uuid, byte[] value) {
        BluetoothGattService service = service();
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
        if (characteristic == null) {
            onError(ERROR_NO_SERVICE);
            return;
        }
        characteristic.setValue(value);
        // The default write type waits for the band's response, which produces the
        // EVENT_CHARACTERISTIC_WRITE that drives the next step.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        BluetoothGattSingleton.getGatt().writeCharacteristic(characteristic);
    }

    private BluetoothGattService service() {
        BluetoothGatt gatt = BluetoothGattSingleton.getGatt();
        BluetoothGattService service = gatt == null ? null : gatt.getService(SERVICE);
        if (service == null) {
            onError(ERROR_NO_SERVICE);
        }
        return service;
    }

    private static byte[] intBytes(int value) {
        // Lowest byte first; MEM_END_OF_IMAGE, for example, is sent as 00 00 00 FE.
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    private String errorMessage(int errorCode) {
        // Each message starts with the band's address and a space; with no device set, there is no
        // prefix.
        String device = mDevice == null ? "" : mDevice.getAddress() + " ";
        switch (errorCode) {
            case 16:
                return device + "펌웨어 파일을 읽을 수 없습니다.";
            case ERROR_CONNECT:
                return device + "연결할 수 없습니다.";
            case ERROR_NO_SERVICE:
                return device + "업데이트 서비스가 없습니다.";
            default:
                // Other codes, GATT and band statuses alike, are shown in hex with at least two
                // digits; 19, for example, appears as 0x13.
                return device + String.format("업데이트 오류 (0x%02x)", errorCode);
        }
    }
}
