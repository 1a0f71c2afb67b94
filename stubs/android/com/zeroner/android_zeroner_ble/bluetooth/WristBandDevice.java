/*
 * Stand-in for the band SDK (com.zeroner.android_zeroner_ble), which is not served.
 * Written from the calls in the app, not from the vendor: it plays a band under Robolectric.
 */
package com.zeroner.android_zeroner_ble.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;

import com.zeroner.android_zeroner_ble.model.Alerm;
import com.zeroner.android_zeroner_ble.model.CurrData_0x29;
import com.zeroner.android_zeroner_ble.model.FMdeviceInfo;
import com.zeroner.android_zeroner_ble.model.KeyModel;
import com.zeroner.android_zeroner_ble.model.Power;
import com.zeroner.android_zeroner_ble.model.Result;
import com.zeroner.android_zeroner_ble.model.ScheduleResult;
import com.zeroner.android_zeroner_ble.model.SedentaryInfo;
import com.zeroner.android_zeroner_ble.model.TB_v3_heartRate_data_hours;
import com.zeroner.android_zeroner_ble.model.TB_v3_sleep_data;
import com.zeroner.android_zeroner_ble.model.UserInfo;
import com.zeroner.android_zeroner_ble.model.WristBand;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Plays a wristband. It keeps the band's state (clock, alarms, schedules, settings, battery) and
 * the records it has measured (steps, heart rate, sleep), and answers each command through the
 * BluetoothDataParseBiz handed to setCallbackHandler, always posted on the main thread.
 *
 * Commands built by the byte[] methods travel through NewAgreementBackgroundThreadManager and
 * reach send(); the other write methods act at once. Nothing is answered while no band is
 * connected.
 *
 * The band's records are fed by a test or a run through the static methods below: addBand (a
 * band in reach: a scan finds it and connect() can reach it), setBattery, setFirmwareVersion,
 * addSteps, addHeartRate, addSleep, pressKey, announce (answers a scan that is running) and
 * reset. No scan finds a band and no connection succeeds until a band has been fed.
 */
public class WristBandDevice {

    // First byte of each command built here; the rest are the arguments as ints.
    private static final int OP_READ_ALARM = 1;
    private static final int OP_PHONE_STATUE = 2;
    private static final int OP_DAILY_DATA = 3;
    private static final int OP_DAILY_DATA_CURR = 4;
    private static final int OP_DATE = 5;
    private static final int OP_POWER = 6;
    private static final int OP_DEVICE_STATE = 7;
    private static final int OP_FM_VERSION = 8;
    private static final int OP_HEART_HOURS = 9;
    private static final int OP_HEART = 10;
    private static final int OP_READ_USER = 11;
    private static final int OP_UNBIND = 12;
    private static final int OP_GESTURE_LIGHT = 13;
    private static final int OP_SPORT_GOAL = 14;
    private static final int OP_WRITE_USER = 15;
    private static final int OP_SELFIE = 16;

    // Reply codes, as the band reports them to getData.
    private static final int REPLY_FM_INFO = 0x00;
    private static final int REPLY_POWER = 0x01;
    private static final int REPLY_ALARM = 0x15;
    private static final int REPLY_SEDENTARY = 0x17;
    private static final int REPLY_SCHEDULE = 0x1D;
    private static final int REPLY_SCHEDULE_INFO = 0x1E;
    private static final int REPLY_USER = 0x21;
    private static final int REPLY_SEGMENT = 0x28;
    private static final int REPLY_DAILY = 0x29;
    private static final int REPLY_KEY = 0x40;
    private static final int REPLY_HEART_HOURS = 0x53;

    private static final Object sLock = new Object();
    private static final LinkedHashMap<String, Band> sBands = new LinkedHashMap<>();
    private static Band sFedBand;
    private static WristBandDevice sInstance;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private BluetoothDataParseBiz mCallback;
    private Band mBand;
    private Band mLastBand;

    private WristBandDevice(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static WristBandDevice getInstance(Context context) {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new WristBandDevice(context);
            }
            return sInstance;
        }
    }

    public void setCallbackHandler(BluetoothDataParseBiz handler) {
        mCallback = handler;
    }

    // ---------------------------------------------------------------- connection

    /**
     * Connects the band with this address. A band in reach answers connectStatue(true) and then
     * discoveredServices(0); otherwise connectStatue(false) is reported.
     */
    public void connect(final String address) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Band band;
                synchronized (sLock) {
                    band = address == null ? null : sBands.get(address.toUpperCase());
                    if (band != null) {
                        mBand = band;
                        mLastBand = band;
                    }
                }
                BluetoothDataParseBiz callback = mCallback;
                if (callback == null) {
                    return;
                }
                if (band == null) {
                    callback.connectStatue(false);
                    return;
                }
                callback.connectStatue(true);
                callback.discoveredServices(0);
            }
        });
    }

    public boolean isConnected() {
        synchronized (sLock) {
            return mBand != null;
        }
    }

    public void disconnect() {
        synchronized (sLock) {
            if (mBand == null) {
                return;
            }
            mBand = null;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.connectStatue(false);
                }
            }
        });
    }

    /** The band itself never scans here: the app scans with BluetoothAdapter. */
    public boolean isScanning() {
        return false;
    }

    public void stopLeScan() {
    }

    /** The band connected last (still held after a disconnect), or null before any connection. */
    public WristBand getLeDevice() {
        synchronized (sLock) {
            return mLastBand == null ? null : new WristBand(mLastBand.name);
        }
    }

    // ---------------------------------------------------------------- commands sent at once

    public void writeWristBandFontLibrary(Context context, int type, String text) {
        synchronized (sLock) {
            if (mBand == null) {
                return;
            }
            mBand.shownTextType = type;
            mBand.shownText = text;
        }
        acknowledgeWrite();
    }

    public void writeWeather(int a, int temperature, int weatherCode, int b) {
        synchronized (sLock) {
            if (mBand == null) {
                return;
            }
            mBand.temperature = temperature;
            mBand.weatherCode = weatherCode;
        }
        acknowledgeWrite();
    }

    public void writeAlarm(int id, int hour, int minute, int week, String label) {
        synchronized (sLock) {
            if (mBand == null || id < 0 || id >= mBand.alarms.length) {
                return;
            }
            mBand.alarms[id] = new int[]{week & 0xFF, hour, minute};
        }
        acknowledgeWrite();
    }

    public void closeAlarm(int id) {
        synchronized (sLock) {
            if (mBand == null || id < 0 || id >= mBand.alarms.length) {
                return;
            }
            mBand.alarms[id] = new int[]{0, 0, 0};
        }
        acknowledgeWrite();
    }

    public void writeSchedule(int year, int month, int day, int hour, int minute, String title) {
        Band band;
        int count;
        synchronized (sLock) {
            band = mBand;
            if (band == null) {
                return;
            }
            band.schedules.put(scheduleKey(year, month, day, hour, minute), title);
            count = band.schedules.size();
        }
        reply(band, REPLY_SCHEDULE, new ScheduleResult(count));
    }

    public void closeSchedule(int year, int month, int day, int hour, int minute) {
        synchronized (sLock) {
            if (mBand == null) {
                return;
            }
            mBand.schedules.remove(scheduleKey(year, month, day, hour, minute));
        }
        acknowledgeWrite();
    }

    public void clearAllSchedule() {
        Band band;
        synchronized (sLock) {
            band = mBand;
            if (band == null) {
                return;
            }
            band.schedules.clear();
        }
        reply(band, REPLY_SCHEDULE, new ScheduleResult(0));
    }

    public void readScheduleInfo() {
        Band band;
        int count;
        synchronized (sLock) {
            band = mBand;
            if (band == null) {
                return;
            }
            count = band.schedules.size();
        }
        reply(band, REPLY_SCHEDULE_INFO, new ScheduleResult(count));
    }

    public void readSedentaryReminder() {
        Band band;
        int[][] slots;
        synchronized (sLock) {
            band = mBand;
            if (band == null) {
                return;
            }
            slots = new int[][]{band.pedometer[0].clone(), band.pedometer[1].clone()};
        }
        reply(band, REPLY_SEDENTARY, new SedentaryInfo(slots));
    }

    public void writeDataToPedomater(int slot, int days, int startHour, int endHour, int interval, int threshold) {
        synchronized (sLock) {
            if (mBand == null || slot < 0 || slot > 1) {
                return;
            }
            mBand.pedometer[slot] = new int[]{days & 0xFF, startHour & 0xFF, endHour & 0xFF, interval, threshold};
        }
        acknowledgeWrite();
    }

    // ---------------------------------------------------------------- commands for the queue

    public byte[] readWristBandClock(int slot) {
        return command(OP_READ_ALARM, slot);
    }

    public byte[] setPhoneStatue(int a, int b, int c, ArrayList<Map<String, Integer>> list) {
        int[] args = new int[3 + list.size() * 3];
        args[0] = a;
        args[1] = b;
        args[2] = c;
        for (int i = 0; i < list.size(); i++) {
            Map<String, Integer> map = list.get(i);
            args[3 + i * 3] = valueOf(map.get("index"));
            args[4 + i * 3] = valueOf(map.get("number"));
            args[5 + i * 3] = valueOf(map.get("type"));
        }
        return command(OP_PHONE_STATUE, args);
    }

    public byte[] setWristBand_3BVersion_Dialydata(int onOff, boolean flag, int mode) {
        return command(OP_DAILY_DATA, onOff, flag ? 1 : 0, mode);
    }

    public byte[] setWristBand_3BVersion_DialydataCurr(int onOff) {
        return command(OP_DAILY_DATA_CURR, onOff);
    }

    public byte[] writeWristBandDateNew() {
        return command(OP_DATE);
    }

    public byte[] getPower() {
        return command(OP_POWER);
    }

    public byte[] getDeviceStateDate() {
        return command(OP_DEVICE_STATE);
    }

    public byte[] getFmVersionInfo() {
        return command(OP_FM_VERSION);
    }

    public byte[] syncHeartRateHoursData(int onOff) {
        return command(OP_HEART_HOURS, onOff);
    }

    public byte[] syncHeartRateData(int onOff) {
        return command(OP_HEART, onOff);
    }

    public byte[] readPersonalInformation() {
        return command(OP_READ_USER);
    }

    public byte[] unbindWristband() {
        return command(OP_UNBIND);
    }

    public byte[] setWristBandGestureAndLight(SparseBooleanArray flags, int start, int end, int x) {
        int bits = 0;
        for (int key = 0; key < 32; key++) {
            if (flags.get(key, false)) {
                bits |= 1 << key;
            }
        }
        return command(OP_GESTURE_LIGHT, bits, start, end, x);
    }

    public byte[] setSportGole(ArrayList<Byte> data) {
        byte[] bytes = new byte[1 + data.size()];
        bytes[0] = OP_SPORT_GOAL;
        for (int i = 0; i < data.size(); i++) {
            bytes[i + 1] = data.get(i);
        }
        return bytes;
    }

    public byte[] writeWristBandUserNew(int age, int height, boolean sex, int weight, int stepLength) {
        return command(OP_WRITE_USER, age, height, sex ? 1 : 0, weight, stepLength);
    }

    public byte[] setWristBandSelfie(boolean on) {
        return command(OP_SELFIE, on ? 1 : 0);
    }

    /**
     * Called by the send queue (not by the app): the band receives one queued command and, where
     * the command asks for data, answers it.
     */
    public void send(byte[] command) {
        if (command == null || command.length == 0) {
            return;
        }
        ByteBuffer in = ByteBuffer.wrap(command);
        int op = in.get();
        ArrayList<Object[]> replies = new ArrayList<>();
        Band band;
        synchronized (sLock) {
            band = mBand;
            if (band == null) {
                return;
            }
            Calendar now = Calendar.getInstance();
            switch (op) {
                case OP_READ_ALARM: {
                    int slot = in.getInt();
                    if (slot >= 0 && slot < band.alarms.length) {
                        int[] alarm = band.alarms[slot];
                        replies.add(new Object[]{REPLY_ALARM, new Alerm(slot, alarm[0], alarm[1], alarm[2])});
                    }
                    break;
                }
                case OP_PHONE_STATUE: {
                    in.getInt();
                    in.getInt();
                    in.getInt();
                    while (in.remaining() >= 12) {
                        int index = in.getInt();
                        int number = in.getInt();
                        int type = in.getInt();
                        band.vibrations.put(type, new int[]{index, number});
                    }
                    break;
                }
                case OP_DAILY_DATA: {
                    int onOff = in.getInt();
                    band.segmentSync = onOff == 1;
                    if (band.segmentSync) {
                        for (SleepSegment segment : band.sleeps) {
                            if (!segment.sent) {
                                segment.sent = true;
                                replies.add(new Object[]{REPLY_SEGMENT, new TB_v3_sleep_data(segment.index,
                                        segment.year, segment.month, segment.day,
                                        segment.start, segment.end, segment.type)});
                            }
                        }
                    }
                    break;
                }
                case OP_DAILY_DATA_CURR: {
                    if (in.getInt() == 1) {
                        DayTotals totals = band.days.get(dayKey(now));
                        if (totals == null) {
                            totals = new DayTotals();
                        }
                        replies.add(new Object[]{REPLY_DAILY,
                                new CurrData_0x29(totals.steps, totals.calories, totals.distance)});
                    }
                    break;
                }
                case OP_DATE:
                    band.clockSetAt = System.currentTimeMillis();
                    break;
                case OP_POWER:
                    replies.add(new Object[]{REPLY_POWER, new Power(band.battery)});
                    break;
                case OP_DEVICE_STATE:
                    break;
                case OP_FM_VERSION:
                    replies.add(new Object[]{REPLY_FM_INFO, new FMdeviceInfo(bleAddr(band.address),
                            band.name, band.firmwareVersion, firmwareNumber(band.firmwareVersion), 0)});
                    break;
                case OP_HEART_HOURS: {
                    band.heartSync = in.getInt() == 1;
                    if (band.heartSync) {
                        Calendar hour = hourStart(now.getTimeInMillis());
                        int[] readings = band.hearts.get(hour.getTimeInMillis());
                        if (readings == null) {
                            readings = new int[60];
                        }
                        replies.add(new Object[]{REPLY_HEART_HOURS, new TB_v3_heartRate_data_hours(
                                hour.get(Calendar.YEAR), hour.get(Calendar.MONTH) + 1,
                                hour.get(Calendar.DAY_OF_MONTH), hour.get(Calendar.HOUR_OF_DAY),
                                readings.clone())});
                    }
                    break;
                }
                case OP_HEART:
                    in.getInt();
                    break;
                case OP_READ_USER:
                    replies.add(new Object[]{REPLY_USER, new UserInfo(band.user[0], band.user[2],
                            band.user[1], band.user[3], 10000)});
                    break;
                case OP_UNBIND:
                    // The band forgets the phone and drops the link (it then waits for an update).
                    band.segmentSync = false;
                    band.heartSync = false;
                    break;
                case OP_GESTURE_LIGHT:
                    band.displayFlags = in.getInt();
                    band.lightStart = in.getInt();
                    band.lightEnd = in.getInt();
                    break;
                case OP_SPORT_GOAL: {
                    byte[] goals = new byte[in.remaining()];
                    in.get(goals);
                    band.sportGoals = goals;
                    break;
                }
                case OP_WRITE_USER:
                    band.user = new int[]{in.getInt(), in.getInt(), in.getInt(), in.getInt(), in.getInt()};
                    break;
                case OP_SELFIE:
                    band.selfie = in.getInt() == 1;
                    break;
            }
        }
        for (Object[] r : replies) {
            reply(band, (Integer) r[0], (Result) r[1]);
        }
        if (op == OP_UNBIND) {
            disconnect();
        } else if (replies.isEmpty()) {
            acknowledgeWrite();
        }
    }

    // ---------------------------------------------------------------- feeding API (tests, runs)

    /** Puts a band in reach. The address has the form "AA:BB:CC:DD:EE:FF". */
    public static void addBand(String name, String address) {
        synchronized (sLock) {
            Band band = new Band(name, address.toUpperCase());
            sBands.put(band.address, band);
            sFedBand = band;
        }
    }

    /** Battery level in percent of the band fed last. */
    public static void setBattery(int percent) {
        synchronized (sLock) {
            fedBand().battery = percent;
        }
    }

    /** Firmware version the band fed last reports, e.g. "1.0.2". */
    public static void setFirmwareVersion(String version) {
        synchronized (sLock) {
            fedBand().firmwareVersion = version;
        }
    }

    /** Adds to today's totals of the band fed last (distance in metres). */
    public static void addSteps(int steps, int calories, double distanceMeters) {
        synchronized (sLock) {
            String key = dayKey(Calendar.getInstance());
            DayTotals totals = fedBand().days.get(key);
            if (totals == null) {
                totals = new DayTotals();
                fedBand().days.put(key, totals);
            }
            totals.steps += steps;
            totals.calories += calories;
            totals.distance += distanceMeters;
        }
    }

    /** Records one heart-rate reading (bpm) taken at this time on the band fed last. */
    public static void addHeartRate(long timeMillis, int bpm) {
        synchronized (sLock) {
            long hour = hourStart(timeMillis).getTimeInMillis();
            int[] readings = fedBand().hearts.get(hour);
            if (readings == null) {
                readings = new int[60];
                fedBand().hearts.put(hour, readings);
            }
            Calendar time = Calendar.getInstance();
            time.setTimeInMillis(timeMillis);
            readings[time.get(Calendar.MINUTE)] = bpm;
        }
    }

    /**
     * Records one sleep segment on the band fed last: date (month 1-12), start and end as minutes
     * of the day, type 2 = got up, 3 = deep, 4 = light. A night ends with a type 2 segment. Each
     * segment is sent once, at the next sleep sync.
     */
    public static void addSleep(int year, int month, int day, int startMinute, int endMinute, int sleepType) {
        synchronized (sLock) {
            Band band = fedBand();
            SleepSegment segment = new SleepSegment();
            segment.index = band.sleeps.size();
            segment.year = year;
            segment.month = month;
            segment.day = day;
            segment.start = startMinute;
            segment.end = endMinute;
            segment.type = sleepType;
            band.sleeps.add(segment);
        }
    }

    /** A press of the band key (1 shutter, 2 find phone, 9 reject call), if a band is connected. */
    public static void pressKey(int keyCode) {
        WristBandDevice device;
        Band band;
        synchronized (sLock) {
            device = sInstance;
            band = device == null ? null : device.mBand;
        }
        if (band != null) {
            device.reply(band, REPLY_KEY, new KeyModel(keyCode));
        }
    }

    /** The last text the band shows (incoming call or message), or null. */
    public static String getShownText() {
        synchronized (sLock) {
            return sFedBand == null ? null : sFedBand.shownText;
        }
    }

    /**
     * What the band fed last now holds under this name, one of Band's fields (e.g. "temperature",
     * "weatherCode", "clockSetAt", "selfie", "displayFlags", "vibrations", "pedometer"), or null.
     */
    public static Object getState(String name) {
        synchronized (sLock) {
            try {
                return sFedBand == null ? null : Band.class.getDeclaredField(name).get(sFedBand);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * The bands in reach answer a scan that is running: a BluetoothAdapter discovery gets
     * ACTION_FOUND for each band and then ACTION_DISCOVERY_FINISHED; LE scan callbacks registered
     * with the adapter (Robolectric keeps them in its shadow) get onLeScan for each band.
     */
    public static void announce(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        ArrayList<Band> bands;
        synchronized (sLock) {
            bands = new ArrayList<>(sBands.values());
        }
        if (adapter.isDiscovering()) {
            for (Band band : bands) {
                Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
                found.putExtra(BluetoothDevice.EXTRA_DEVICE, device(adapter, band));
                found.putExtra(BluetoothDevice.EXTRA_NAME, band.name);
                context.sendBroadcast(found);
            }
            adapter.cancelDiscovery();
            context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        }
        Object shadow = robolectricShadow(adapter);
        if (shadow != null) {
            try {
                Collection<?> callbacks = (Collection<?>) shadow.getClass().getMethod("getLeScanCallbacks").invoke(shadow);
                for (Object callback : new ArrayList<Object>(callbacks)) {
                    for (Band band : bands) {
                        ((BluetoothAdapter.LeScanCallback) callback).onLeScan(device(adapter, band), -60, new byte[0]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Removes every band and all they recorded; the phone is left unconnected. */
    public static void reset() {
        synchronized (sLock) {
            sBands.clear();
            sFedBand = null;
            if (sInstance != null) {
                sInstance.mBand = null;
                sInstance.mLastBand = null;
            }
        }
    }

    // ---------------------------------------------------------------- internals

    private void reply(final Band band, final int cmd, final Result result) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (sLock) {
                    if (mBand != band) {
                        return;
                    }
                }
                if (mCallback != null) {
                    mCallback.getData(cmd, result);
                }
            }
        });
    }

    private void acknowledgeWrite() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null && isConnected()) {
                    mCallback.onCharacteristicWriteData();
                }
            }
        });
    }

    private static Band fedBand() {
        if (sFedBand == null) {
            throw new IllegalStateException("no band fed: call WristBandDevice.addBand first");
        }
        return sFedBand;
    }

    private static byte[] command(int op, int... args) {
        ByteBuffer buffer = ByteBuffer.allocate(1 + 4 * args.length);
        buffer.put((byte) op);
        for (int arg : args) {
            buffer.putInt(arg);
        }
        return buffer.array();
    }

    private static int valueOf(Integer value) {
        return value == null ? 0 : value;
    }

    private static String scheduleKey(int year, int month, int day, int hour, int minute) {
        return String.format("%04d-%02d-%02d %02d:%02d", year, month, day, hour, minute);
    }

    private static String dayKey(Calendar calendar) {
        return String.format("%04d-%02d-%02d", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    private static Calendar hourStart(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /** "AA:BB:CC:DD:EE:FF" becomes "ffeeddccbbaa": the address bytes, last one first. */
    private static String bleAddr(String address) {
        String[] parts = address.split(":");
        StringBuilder sb = new StringBuilder();
        for (int i = parts.length - 1; i >= 0; i--) {
            sb.append(parts[i].toLowerCase());
        }
        return sb.toString();
    }

    private static int firmwareNumber(String version) {
        String digits = version.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static BluetoothDevice device(BluetoothAdapter adapter, Band band) {
        BluetoothDevice device = adapter.getRemoteDevice(band.address);
        // Under Robolectric a device's name comes from its shadow: the band advertises its name.
        Object shadow = robolectricShadow(device);
        if (shadow != null) {
            try {
                shadow.getClass().getMethod("setName", String.class).invoke(shadow, band.name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return device;
    }

    private static Object robolectricShadow(Object instance) {
        try {
            return Class.forName("org.robolectric.shadow.api.Shadow")
                    .getMethod("extract", Object.class).invoke(null, instance);
        } catch (Exception e) {
            return null;
        }
    }

    private static class DayTotals {
        int steps;
        int calories;
        double distance;
    }

    private static class SleepSegment {
        int index;
        int year;
        int month;
        int day;
        int start;
        int end;
        int type;
        boolean sent;
    }

    /** One band: what it keeps and what it has recorded. */
    private static class Band {
        final String name;
        final String address;
        int battery = 80;
        String firmwareVersion = "1.0.0";
        long clockSetAt;
        // slot -> {repeat (0x80 | day bits), hour, minute}; {0, 0, 0} is an empty slot
        final int[][] alarms = new int[6][];
        final TreeMap<String, String> schedules = new TreeMap<>();
        // vibration type (1 call, 2 message, 3 movement) -> {pattern, repeat count}
        final HashMap<Integer, int[]> vibrations = new HashMap<>();
        // two movement-reminder slots: {days, start hour, end hour, interval, threshold}
        final int[][] pedometer = new int[][]{new int[5], new int[5]};
        // {age, height, sex, weight, step length}
        int[] user = new int[5];
        int displayFlags;
        int lightStart;
        int lightEnd;
        byte[] sportGoals = new byte[0];
        boolean selfie;
        boolean segmentSync;
        boolean heartSync;
        int temperature;
        int weatherCode;
        int shownTextType;
        String shownText;
        final HashMap<String, DayTotals> days = new HashMap<>();
        final TreeMap<Long, int[]> hearts = new TreeMap<>();
        final ArrayList<SleepSegment> sleeps = new ArrayList<>();

        Band(String name, String address) {
            this.name = name;
            this.address = address;
            for (int i = 0; i < alarms.length; i++) {
                alarms[i] = new int[]{0, 0, 0};
            }
        }
    }
}
