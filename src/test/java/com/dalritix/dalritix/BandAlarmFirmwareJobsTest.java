/*
 * Robolectric tests that drive the band's alarm, schedule and firmware screens by taps, then check
 * what reached the band through WristBandDevice.getState and what reached the phone's BandDBHelper
 * database. Each test pairs the band, walks from the hub into band settings, and opens every next
 * screen from the intent the previous tap started, so each open(…, started(…)) has to follow the
 * click that launched it. Alarm and schedule edits reuse one tab activity, which is refreshed by
 * pause().resume() after each editor is destroyed. The firmware test wraps the app's GATT callback
 * in SuotaBand, which records the image chunks and forwards the callbacks it overrides, and plays
 * the band's status replies by hand.
 */
package com.dalritix.dalritix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dalritix.dalritix.cashband.BandAlarmActivity;
import com.dalritix.dalritix.cashband.BandAlarmScheduleTabActivity;
import com.dalritix.dalritix.cashband.BandScheduleActivity;
import com.dalritix.dalritix.cashband.BandSettingActivity;
import com.dalritix.dalritix.cashband.BandSettingFirmwareActivity;
import com.dalritix.dalritix.cashband.util.firmware.BluetoothGattSingleton;
import com.dalritix.dalritix.cashband.util.firmware.NewDfuService;
import com.dalritix.dalritix.cashband.util.firmware.SuotaManager;
import com.dalritix.dalritix.cashband.CashBandMainActivity;
import com.dalritix.dalritix.model.BandAlarm;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.db.BandDBHelper;
import com.zeroner.android_zeroner_ble.bluetooth.WristBandDevice;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.Map;

/** Alarms and schedules, firmware update. */
public class BandAlarmFirmwareJobsTest extends BandTestBase {

    // ### helpers (BandTestBase has the shared ones) ###

    static String text(View v, int id) {
        // Reads the text of the TextView with this id under v; if the id is absent, getText on the
        // null result throws.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Hub → band settings → the settings row named by id. */
    ActivityController<BandSettingActivity> settings(ActivityController<CashBandMainActivity> hub) {
        // Opens band settings from the hub's settings row; started() is called only after the
        // click so it takes the intent that click launched, and idle() lets the screen's start-up
        // work finish before the caller looks at it.
        click(hub.get().findViewById(R.id.rl_setting));
        ActivityController<BandSettingActivity> st = open(BandSettingActivity.class, started(BandSettingActivity.class));
        idle();
        return st;
    }

    /**
     * Row slot of the band's alarm table; the tests read each row as day value, hour, minute, for
     * example [196, 7, 30] for 07:30, and a deleted slot as [0, 0, 0].
     */
    static int[] bandAlarm(int slot) {
        return ((int[][]) WristBandDevice.getState("alarms"))[slot];
    }

    /**
     * The band's schedules, keyed by "yyyy-MM-dd HH:mm" with the title as value; after
     * WristBandDevice.reset() the tests expect null here.
     */
    @SuppressWarnings("unchecked")
    static Map<String, String> bandSchedules() {
        return (Map<String, String>) WristBandDevice.getState("schedules");
    }

    static void confirm() {
        // Presses OK on the newest dialog; the cast needs that dialog to be a support AlertDialog,
        // so this must run right after the question is shown and before any other dialog opens.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    // ### alarms and schedules ###

    @Test
    public void alarmsAreAddedEditedAndDeletedOnTheBandAndThePhone() {
        BandDBHelper db = new BandDBHelper(app(), null, BandDBHelper.DB_VERSION);
        ActivityController<BandSettingActivity> st = settings(pairBand());
        click(st.get().findViewById(R.id.rl_schedule));
        ActivityController<BandAlarmScheduleTabActivity> tab = open(BandAlarmScheduleTabActivity.class, started(BandAlarmScheduleTabActivity.class));
        BandAlarmScheduleTabActivity t0 = tab.get();
        // The alarm list lives in a tab page that is built after the activity starts, so
        // findViewById is polled instead of being read once.
        waitFor(() -> t0.findViewById(R.id.rv_alarm) != null);
        RecyclerView alarms = t0.findViewById(R.id.rv_alarm);
        // The band's six empty slots are read: nothing listed.
        View alarmTab = (View) alarms.getParent();
        // The progress view hides once the band's slots have been read; only after that does an
        // empty list show that the band holds no alarm.
        waitFor(() -> alarmTab.findViewById(R.id.progress).getVisibility() == View.GONE);
        idle();
        assertEquals(0, alarms.getChildCount());

        // Add: 07:30 on Monday and Friday into the lowest free slot.
        click(tab.get().findViewById(R.id.fab_add_alarm));
        Intent add = started(BandAlarmActivity.class);
        // The editor is told which slot to write: 0, because every slot is still empty; -1 is the
        // fallback, so a missing extra fails this check.
        assertEquals(0, add.getIntExtra(BandAlarmActivity.ALARM_INDEX_KEY, -1));
        ActivityController<BandAlarmActivity> edit = open(BandAlarmActivity.class, add);
        BandAlarmActivity a = edit.get();
        pick((NumberPicker) a.findViewById(R.id.np_set_hour), 7);
        pick((NumberPicker) a.findViewById(R.id.np_set_minute), 30);
        // No day picked: refused.
        click(a.findViewById(R.id.tv_full_save_btn));
        // With hour and minute set but no day picked, saving shows the day error and the editor
        // stays open.
        assertEquals(a.getString(R.string.cashband_alarm_day_err), latestToast());
        assertFalse(a.isFinishing());
        click(a.findViewById(R.id.tv_set_repeat_mon));
        click(a.findViewById(R.id.tv_set_repeat_fri));
        click(a.findViewById(R.id.tv_full_save_btn));
        waitFor(a::isFinishing);
        assertEquals("알람이 저장되었습니다.", latestToast());
        // 196 and 0xC4 are the same number, so the band and the database hold the same day value,
        // together with hour 7 and minute 30.
        assertEquals("[196, 7, 30]", java.util.Arrays.toString(bandAlarm(0)));
        BandAlarm stored = db.selectAlarm(0);
        assertEquals(0xC4, stored.day);
        assertEquals(7, stored.hour);
        assertEquals(30, stored.minute);
        edit.pause().stop().destroy();
        // The editor is torn down and the tab resumed; the test relies on that resume to reload
        // the list before it counts rows.
        tab.pause().resume();
        waitFor(() -> alarms.getChildCount() == 1);
        View r = alarms.getChildAt(0);
        // 07:30 is shown in 12-hour form with the morning marker.
        assertEquals("오전", text(r, R.id.tv_am_pm));
        assertEquals("07:30", text(r, R.id.tv_time));

        // Edit: the stored days show picked; Friday off, Sunday on, 20:15.
        click(r);
        // started() now yields the editor intent from tapping the row, which carries the stored
        // alarm.
        edit = open(BandAlarmActivity.class, started(BandAlarmActivity.class));
        BandAlarmActivity e = edit.get();
        // Editing an existing alarm hides the full-width save button; saving then goes through
        // tv_save_btn.
        assertEquals(View.GONE, e.findViewById(R.id.tv_full_save_btn).getVisibility());
        assertEquals(7, ((NumberPicker) e.findViewById(R.id.np_set_hour)).getValue());
        click(e.findViewById(R.id.tv_set_repeat_fri));
        click(e.findViewById(R.id.tv_set_repeat_sun));
        pick((NumberPicker) e.findViewById(R.id.np_set_hour), 20);
        pick((NumberPicker) e.findViewById(R.id.np_set_minute), 15);
        click(e.findViewById(R.id.tv_save_btn));
        waitFor(e::isFinishing);
        // 193 and 0xC1 again match between band and database: the day value moved from 196 while
        // the alarm stayed in slot 0.
        assertEquals("[193, 20, 15]", java.util.Arrays.toString(bandAlarm(0)));
        assertEquals(0xC1, db.selectAlarm(0).day);
        edit.pause().stop().destroy();
        tab.pause().resume();
        idle();
        r = alarms.getChildAt(0);
        // 20:15 in 12-hour form: 20 − 12 = 8 with the afternoon marker, giving 08:15.
        assertEquals("오후", text(r, R.id.tv_am_pm));
        assertEquals("08:15", text(r, R.id.tv_time));

        // A second alarm goes to slot 1.
        click(tab.get().findViewById(R.id.fab_add_alarm));
        // Slot 0 is taken, so the next add targets slot 1; this intent is only read, not opened,
        // and r still names the slot-0 row.
        assertEquals(1, started(BandAlarmActivity.class).getIntExtra(BandAlarmActivity.ALARM_INDEX_KEY, -1));

        // Delete, after the question.
        click(r);
        edit = open(BandAlarmActivity.class, started(BandAlarmActivity.class));
        BandAlarmActivity d = edit.get();
        click(d.findViewById(R.id.tv_remove_btn));
        confirm();
        waitFor(d::isFinishing);
        assertEquals("알람이 삭제되었습니다.", latestToast());
        // A deleted alarm reads as zeros on the band and as null in the database.
        assertEquals("[0, 0, 0]", java.util.Arrays.toString(bandAlarm(0)));
        assertNull(db.selectAlarm(0));
        edit.pause().stop().destroy();
        tab.pause().resume();
        idle();
        assertEquals(0, alarms.getChildCount());

        // Without the band nothing is added.
        WristBandDevice.reset();
        // After reset the tab is rebuilt from scratch so it reads the band again and finds it
        // missing.
        tab.pause().stop().destroy();
        tab = open(BandAlarmScheduleTabActivity.class, new Intent(app(), BandAlarmScheduleTabActivity.class));
        BandAlarmScheduleTabActivity t = tab.get();
        waitFor(() -> t.findViewById(R.id.rv_alarm) != null);
        waitFor(() -> t.getString(R.string.cashband_alarm_txt_not_connected).equals(
                text((View) t.findViewById(R.id.rv_alarm).getParent(), R.id.tv_center_desc)));
        click(t.findViewById(R.id.fab_add_alarm));
        assertEquals(t.getString(R.string.cashband_alarm_txt_not_connected), latestToast());
        // The add button only shows the not-connected toast; no editor is started.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void schedulesAreAddedEditedAndDeletedOnTheBandAndThePhone() {
        BandDBHelper db = new BandDBHelper(app(), null, BandDBHelper.DB_VERSION);
        // Start of tomorrow; day is the date half of the band's "yyyy-MM-dd HH:mm" schedule keys.
        DateTime tomorrow = new DateTime().plusDays(1).withTimeAtStartOfDay();
        String day = tomorrow.toString("yyyy-MM-dd");
        // A schedule kept on the phone from before: opening the screen writes it to the band anew.
        db.syncSchedule(tomorrow.withHourOfDay(18), "저녁");
        ActivityController<BandSettingActivity> st = settings(pairBand());
        click(st.get().findViewById(R.id.rl_schedule));
        ActivityController<BandAlarmScheduleTabActivity> tab = open(BandAlarmScheduleTabActivity.class, started(BandAlarmScheduleTabActivity.class));
        BandAlarmScheduleTabActivity t = tab.get();
        // Opening the screen writes the stored 18:00 schedule to the band; its loading dialog must
        // close before the tab is switched.
        waitFor(() -> "저녁".equals(bandSchedules().get(day + " 18:00")));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        ((android.support.design.widget.TabLayout) t.findViewById(R.id.tl_alarm_schedule)).getTabAt(1).select();
        // Tab 1 holds the schedule list; idle() lets the tab switch build it.
        idle();
        RecyclerView list = t.findViewById(R.id.rv_schedule);
        click(t.findViewById(R.id.iv_right_btn));
        // The calendar opens on today, and one step right shows tomorrow; Joda's "YYYY" is year of
        // era, which equals "yyyy" for current dates, so both sides of the check format alike.
        assertEquals(tomorrow.toString("YYYY년 MM월 dd일"), text(t.getWindow().getDecorView(), R.id.tv_calendar_date));
        // So far tomorrow holds only the 18:00 schedule.
        waitFor(() -> list.getChildCount() == 1);

        // Add tomorrow 09:05; an empty title is refused.
        click(t.findViewById(R.id.fab_add_schedule));
        Intent add = started(BandScheduleActivity.class);
        ActivityController<BandScheduleActivity> edit = open(BandScheduleActivity.class, add);
        BandScheduleActivity a = edit.get();
        click(a.findViewById(R.id.tv_full_save_btn));
        // Saving with the title still empty is refused with a toast.
        assertEquals(a.getString(R.string.cashband_schedule_require_title), latestToast());
        ((EditText) a.findViewById(R.id.et_schedule_title)).setText("병원 예약");
        // "병원 예약" counts five characters, the space included, against a limit of 16.
        assertEquals("5/16", text(a.getWindow().getDecorView(), R.id.tv_schedule_title_limit));
        pick((NumberPicker) a.findViewById(R.id.np_set_hour), 9);
        pick((NumberPicker) a.findViewById(R.id.np_set_minute), 5);
        click(a.findViewById(R.id.tv_full_save_btn));
        waitFor(a::isFinishing);
        assertEquals("일정이 저장되었습니다.", latestToast());
        // The key takes tomorrow's date, because the editor was opened with tomorrow selected, and
        // the picked 09:05.
        assertEquals("병원 예약", bandSchedules().get(day + " 09:05"));
        assertEquals("병원 예약", db.selectSchedule(tomorrow.withTime(9, 5, 0, 0)).memo);
        assertEquals(BandScheduleActivity.INTENT_SCHEDULE_RESULT_CODE, shadowOf(a).getResultCode());
        // The result is handed to the tab by hand, as the system would deliver it to the activity
        // that started the editor.
        shadowOf(t).receiveResult(add, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        edit.pause().stop().destroy();
        tab.pause().resume();
        // Both the 18:00 and the 09:05 schedules are now listed.
        waitFor(() -> list.getChildCount() == 2);

        // Edit: the title and the hour; the band drops the old time.
        click(row(list, R.id.tv_memo, "병원 예약"));
        edit = open(BandScheduleActivity.class, started(BandScheduleActivity.class));
        BandScheduleActivity e = edit.get();
        // Editing an existing schedule hides the full-width save button, as in the alarm editor.
        assertEquals(View.GONE, e.findViewById(R.id.tv_full_save_btn).getVisibility());
        assertEquals("병원 예약", ((EditText) e.findViewById(R.id.et_schedule_title)).getText().toString());
        ((EditText) e.findViewById(R.id.et_schedule_title)).setText("치과");
        pick((NumberPicker) e.findViewById(R.id.np_set_hour), 10);
        click(e.findViewById(R.id.tv_save_btn));
        waitFor(e::isFinishing);
        // Changing the hour moves the entry: the 09:05 key goes from band and database, and 10:05
        // appears, keeping the old minute 05.
        assertNull(bandSchedules().get(day + " 09:05"));
        assertEquals("치과", bandSchedules().get(day + " 10:05"));
        assertNull(db.selectSchedule(tomorrow.withTime(9, 5, 0, 0)));
        edit.pause().stop().destroy();
        tab.pause().resume();
        idle();
        // Still two rows: the edit replaced a schedule instead of adding one.
        assertEquals(2, list.getChildCount());

        // Delete, after the question: from the band and the phone.
        click(row(list, R.id.tv_memo, "치과"));
        edit = open(BandScheduleActivity.class, started(BandScheduleActivity.class));
        BandScheduleActivity d = edit.get();
        click(d.findViewById(R.id.tv_remove_btn));
        confirm();
        waitFor(d::isFinishing);
        assertEquals("일정이 삭제되었습니다.", latestToast());
        assertNull(bandSchedules().get(day + " 10:05"));
        assertNull(db.selectSchedule(tomorrow.withTime(10, 5, 0, 0)));
        // Only the 18:00 schedule from the start of the test is left on the band.
        assertEquals(1, bandSchedules().size());
        edit.pause().stop().destroy();
        tab.pause().resume();
        idle();
        assertEquals(1, list.getChildCount());

        // A past day's schedule stays on the phone only, even without the band.
        WristBandDevice.reset();
        click(t.findViewById(R.id.iv_left_btn));
        click(t.findViewById(R.id.iv_left_btn));
        // Two steps left from tomorrow land on yesterday, which is tomorrow minus two days.
        DateTime yesterday = tomorrow.minusDays(2);
        click(t.findViewById(R.id.fab_add_schedule));
        edit = open(BandScheduleActivity.class, started(BandScheduleActivity.class));
        BandScheduleActivity p = edit.get();
        ((EditText) p.findViewById(R.id.et_schedule_title)).setText("산책");
        pick((NumberPicker) p.findViewById(R.id.np_set_hour), 8);
        pick((NumberPicker) p.findViewById(R.id.np_set_minute), 0);
        click(p.findViewById(R.id.tv_full_save_btn));
        waitFor(p::isFinishing);
        // Although the band was reset, the phone stores the schedule at 08:00 yesterday.
        assertEquals("산책", db.selectSchedule(yesterday.withTime(8, 0, 0, 0)).memo);
        // The band's table is null after the reset, so nothing was written to it.
        assertNull(bandSchedules());
    }

    // ### firmware update ###

    /**
     * The band's side of the update: it takes the GATT writes the app makes (the image chunks
     * among them) and hands every callback on to the app's own GATT callback.
     */
    static class SuotaBand extends BluetoothGattCallback {
        /**
         * The app's own GATT callback, taken from the shadow before it is replaced; each
         * overridden method passes its event on to it.
         */
        final BluetoothGattCallback app;
        /**
         * Bytes of every PATCH_DATA write in order, that is the image plus its trailing checksum
         * as the app sent them.
         */
        final ByteArrayOutputStream image = new ByteArrayOutputStream();
        /**
         * Value of the latest MEM_DEV write; null until the app first writes it, which the test
         * waits for after connecting.
         */
        byte[] lastMemDev;

        SuotaBand(BluetoothGattCallback app) {
            this.app = app;
        }

        /**
         * Callbacks not overridden here fall to BluetoothGattCallback's empty defaults, so the app
         * never receives them.
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            // The write is recorded before it is forwarded, so when the app's callback goes on to
            // the next chunk, image already holds this one.
            if (c.getUuid().equals(SuotaManager.PATCH_DATA)) {
                image.write(c.getValue(), 0, c.getValue().length);
            } else if (c.getUuid().equals(SuotaManager.MEM_DEV)) {
                lastMemDev = c.getValue();
            }
            app.onCharacteristicWrite(gatt, c, status);
        }

        /** The band reports its status through a notification. */
        void status(BluetoothGatt gatt, int value) {
            // Needs the SUOTA service to have been discovered on gatt; otherwise getService
            // returns null and this line throws.
            BluetoothGattCharacteristic c = gatt.getService(SuotaManager.SERVICE).getCharacteristic(SuotaManager.SERV_STATUS);
            c.setValue(new byte[]{(byte) value});
            // The notification is delivered by calling the app's callback directly; idle() then
            // runs what the app posts in reply, such as the next chunk.
            app.onCharacteristicChanged(gatt, c);
            idle();
        }
    }

    static BluetoothGattService suotaService() {
        // The service the band offers for the update: four writable characteristics and a status
        // characteristic that can notify and be read.
        BluetoothGattService service = new BluetoothGattService(SuotaManager.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (java.util.UUID uuid : new java.util.UUID[]{SuotaManager.MEM_DEV, SuotaManager.GPIO_MAP, SuotaManager.PATCH_LEN, SuotaManager.PATCH_DATA}) {
            service.addCharacteristic(new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_WRITE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        BluetoothGattCharacteristic status = new BluetoothGattCharacteristic(SuotaManager.SERV_STATUS,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        // The status characteristic carries the standard Bluetooth client configuration
        // descriptor, which the app writes to turn notifications on.
        status.addDescriptor(new BluetoothGattDescriptor(java.util.UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
        service.addCharacteristic(status);
        return service;
    }

    @Test
    public void firmwareIsCheckedDownloadedAndSentToTheBand() throws Exception {
        ActivityController<BandSettingActivity> st = settings(pairBand());
        // The default adapter's shadow shows the LE scan callbacks the app registers and removes.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        // The band runs the version the watch host offers: nothing to do.
        click(st.get().findViewById(R.id.rl_firmware));
        ActivityController<BandSettingFirmwareActivity> fw = open(BandSettingFirmwareActivity.class, started(BandSettingFirmwareActivity.class));
        BandSettingFirmwareActivity f0 = fw.get();
        // With the host offering the version the band already runs, the screen reports it is up to
        // date and the button cannot be clicked.
        waitFor(() -> text(f0.getWindow().getDecorView(), R.id.tv_progress_title).equals("최신 버전"));
        assertEquals("최신 펌웨어를 사용 중입니다. (업데이트: 2017-11-01)", text(f0.getWindow().getDecorView(), R.id.tv_firmware_description));
        assertFalse(f0.findViewById(R.id.tv_firmware_btn).isClickable());
        fw.pause().stop().destroy();

        // A newer image on the host.
        byte[] image = new byte[500];
        // A fixed seed gives the same 500 image bytes on every run.
        new java.util.Random(15).nextBytes(image);
        server.state.bandFirmwareVersion = "1.0.3";
        server.state.bandFirmwareImage = image;
        server.state.bandFirmwareUpdated = "2018-03-02";
        WristBandDevice.getInstance(app()).disconnect();
        click(st.get().findViewById(R.id.rl_firmware));
        fw = open(BandSettingFirmwareActivity.class, started(BandSettingFirmwareActivity.class));
        BandSettingFirmwareActivity f = fw.get();
        View root = f.getWindow().getDecorView();
        waitFor(() -> text(root, R.id.tv_progress_title).equals("업데이트 필요"));
        assertEquals("업데이트", text(root, R.id.tv_firmware_btn));

        // Download, then a scan for the band: it does not answer within 5 s, the update fails.
        click(f.findViewById(R.id.tv_firmware_btn));
        // The downloaded image is stored here; the test reads it back and compares it with the
        // host's image.
        java.io.File file = new java.io.File(Utils.getDalriTixPath() + "/dalritix.img");
        // A registered LE scan callback shows that the download finished and the search for the
        // band began.
        waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertArrayEquals(image, java.nio.file.Files.readAllBytes(file.toPath()));
        // Six seconds of main-looper time pass the five-second search limit, so the update fails
        // and the scan is removed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        assertEquals("업데이트 실패", text(root, R.id.tv_progress_title));
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        // Retry: the band answers the scan; the update service gets the band and the file.
        click(f.findViewById(R.id.tv_firmware_btn));
        // This time the band answers the scan.
        WristBandDevice.announce(app());
        idle();
        assertEquals("업데이트 중", text(root, R.id.tv_progress_title));
        Intent dfu;
        // Other services may have been started first; the loop drops them until the update
        // service's intent turns up, and throws if none is left.
        do {
            dfu = shadowOf(app()).getNextStartedService();
        } while (!NewDfuService.class.getName().equals(dfu.getComponent().getClassName()));
        assertEquals(BAND_MAC, ((BluetoothDevice) dfu.getParcelableExtra("com.dalritix.dalritix.cashband.EXTRA_DEVICE")).getAddress());
        // create() then startCommand with no flags and start id 1, as the system would run the
        // started service.
        Robolectric.buildService(NewDfuService.class, dfu).create().startCommand(0, 1);
        // The service opens its own GATT link and keeps it in BluetoothGattSingleton; the band's
        // regular connection is down by then.
        waitFor(() -> BluetoothGattSingleton.getGatt() != null);
        assertFalse(WristBandDevice.getInstance(app()).isConnected());
        BluetoothGatt gatt = BluetoothGattSingleton.getGatt();
        // Added before the link comes up so that service discovery finds the SUOTA service.
        shadowOf(gatt).addDiscoverableService(suotaService());
        SuotaBand band = new SuotaBand(shadowOf(gatt).getGattCallback());
        // The app's callback is wrapped, not dropped: SuotaBand passes events on to it.
        shadowOf(gatt).setGattCallback(band);

        // The GATT link comes up: notifications on, SPI memory chosen; the band starts the image.
        shadowOf(gatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // The first MEM_DEV write shows the app has finished setting up the link, so the band's
        // status reply has somewhere to go.
        waitFor(() -> band.lastMemDev != null);
        band.status(gatt, 0x10);
        // 501 bytes (image and checksum) in blocks of 240: the band confirms each block.
        int[] expected = {240, 480, 501};
        // The figures match a block count, not a byte count: 1 of 3 is 33% and 2 of 3 is 66% after
        // integer division; by bytes the first block would be 240/501, about 48%.
        String[] percent = {"33%", "66%", "100%"};
        for (int b = 0; b < 3; b++) {
            int size = expected[b];
            // Each block is awaited in full before the band confirms it; the next block follows
            // that confirmation.
            waitFor(() -> band.image.size() == size);
            band.status(gatt, 0x02);
            assertEquals(percent[b], text(root, R.id.tv_progress_value));
        }
        // The checksum is the XOR of all image bytes, sent as the byte right after the image.
        byte crc = 0;
        for (byte x : image) crc ^= x;
        byte[] sent = band.image.toByteArray();
        assertArrayEquals(image, java.util.Arrays.copyOf(sent, 500));
        assertEquals(crc, sent[500]);
        // End of image; the band checks it, the app tells it to reboot.
        assertArrayEquals(new byte[]{0, 0, 0, (byte) 0xFE}, band.lastMemDev);
        band.status(gatt, 0x02);
        assertArrayEquals(new byte[]{0, 0, 0, (byte) 0xFD}, band.lastMemDev);
        assertEquals("업데이트 완료", text(root, R.id.tv_progress_title));
        assertEquals("펌웨어 업데이트가 완료되었습니다.", text(root, R.id.tv_firmware_description));
        // The band reboots: the link drops, the screen stays on success; confirm closes it.
        shadowOf(gatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        // The link dropping after the reboot must not turn the shown result into a failure.
        idle();
        assertEquals("업데이트 완료", text(root, R.id.tv_progress_title));
        // On success the button closes the screen.
        click(f.findViewById(R.id.tv_firmware_btn));
        assertTrue(f.isFinishing());
    }

    @Test
    public void aScheduleSavedAfterTheScreenTurnedShowsItsDay() {
        BandDBHelper db = new BandDBHelper(app(), null, BandDBHelper.DB_VERSION);
        DateTime tomorrow = new DateTime().plusDays(1).withTimeAtStartOfDay();
        db.syncSchedule(tomorrow.withHourOfDay(18), "저녁");
        ActivityController<BandSettingActivity> st = settings(pairBand());
        click(st.get().findViewById(R.id.rl_schedule));
        ActivityController<BandAlarmScheduleTabActivity> tab = open(BandAlarmScheduleTabActivity.class, started(BandAlarmScheduleTabActivity.class));
        waitFor(() -> "저녁".equals(bandSchedules().get(tomorrow.toString("yyyy-MM-dd") + " 18:00")));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The phone turns: the pager takes both tabs back from the saved state, without getItem.
        android.os.Bundle state = new android.os.Bundle();
        // Saving state and destroying the activity stands for the rotation; setup(state) rebuilds
        // it with the saved tab pages.
        tab.saveInstanceState(state).pause().stop().destroy();
        BandAlarmScheduleTabActivity t = Robolectric.buildActivity(BandAlarmScheduleTabActivity.class, tab.getIntent()).setup(state).get();
        idle();
        waitFor(() -> t.findViewById(R.id.rv_schedule) != null);
        // BandScheduleActivity hands back the day of the schedule just saved.
        Intent saved = new Intent().putExtra(BandScheduleActivity.INTENT_SCHEDULE_RESULT_DATE, tomorrow);
        // The result goes straight to the rebuilt tab with the request code it uses for the
        // editor; the tab has to move its calendar to the date in the result and list that day.
        shadowOf(t).callOnActivityResult(BandAlarmScheduleTabActivity.SCHEDULE_REQUEST_CODE,
                BandScheduleActivity.INTENT_SCHEDULE_RESULT_CODE, saved);
        idle();
        assertEquals(tomorrow.toString("YYYY년 MM월 dd일"), text(t.getWindow().getDecorView(), R.id.tv_calendar_date));
        RecyclerView list = t.findViewById(R.id.rv_schedule);
        // Tomorrow's one schedule, the 18:00 entry, is listed.
        waitFor(() -> list.getChildCount() == 1);
    }

    @Test
    public void anEditThatCannotReachTheBandKeepsTheStoredSchedule() {
        BandDBHelper db = new BandDBHelper(app(), null, BandDBHelper.DB_VERSION);
        DateTime evening = new DateTime().plusDays(1).withTimeAtStartOfDay().withHourOfDay(18);
        db.syncSchedule(evening, "저녁");
        // With the adapter disabled the band cannot be reached.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // The editor is opened directly for the stored 18:00 schedule, marked as not new, as a row
        // tap would open it.
        ActivityController<BandScheduleActivity> edit = open(BandScheduleActivity.class, new Intent(app(), BandScheduleActivity.class)
                .putExtra(BandScheduleActivity.INTENT_KEY_TITLE, "저녁")
                .putExtra(BandScheduleActivity.INTENT_KEY_TIME, evening.getMillis())
                .putExtra(BandScheduleActivity.INTENT_KEY_IS_NEW_SCHEDULE, false));
        BandScheduleActivity e = edit.get();
        pick((NumberPicker) e.findViewById(R.id.np_set_hour), 19);
        click(e.findViewById(R.id.tv_save_btn));
        // The save is refused with the not-connected toast and the editor stays open.
        assertEquals(e.getString(R.string.cashband_alarm_txt_not_connected), latestToast());
        assertFalse(e.isFinishing());
        // The save failed: the schedule is still stored at its old time.
        assertEquals("저녁", db.selectSchedule(evening).memo);
    }
}
