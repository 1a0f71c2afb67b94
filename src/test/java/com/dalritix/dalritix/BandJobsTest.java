/*
 * Robolectric tests of the band's notices, sleep and heart screens and band settings. Notices
 * arrive as phone-state and SMS broadcasts and as notifications handed to BandMassageService
 * directly, and the text they put on the band is read back through WristBandDevice.getShownText.
 * The sleep and heart tests seed band readings in WristBandDevice and past days in the server
 * state (me.sleep, me.heart), then check that today is drawn from the phone's records and other
 * days from the server. Settings changes are checked through fields of the band object read by
 * reflection and through the stored preferences.
 */
package com.dalritix.dalritix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.support.v7.app.AlertDialog;
import android.widget.NumberPicker;
import org.robolectric.shadows.ShadowDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalritix.dalritix.cashband.BandHeartRateActivity;
import com.dalritix.dalritix.cashband.BandHeartRateRecordActivity;
import com.dalritix.dalritix.cashband.BandNotiMainAppActivity;
import com.dalritix.dalritix.cashband.BandSettingActivity;
import com.dalritix.dalritix.cashband.BandSettingMovementActivity;
import com.dalritix.dalritix.cashband.BandSettingSportActivity;
import com.dalritix.dalritix.cashband.BandSettingUnlockActivity;
import com.dalritix.dalritix.cashband.BandSettingVibrateActivity;
import com.dalritix.dalritix.cashband.BandSettingVibrateModeActivity;
import com.dalritix.dalritix.cashband.BandSleepActivity;
import com.dalritix.dalritix.cashband.BandSleepRecordActivity;
import com.dalritix.dalritix.cashband.BandNotiOtherAppActivity;
import com.dalritix.dalritix.cashband.CashBandMainActivity;
import com.dalritix.dalritix.cashband.service.BandMassageService;
import com.dalritix.dalritix.util.db.BandDBHelper;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.zeroner.android_zeroner_ble.bluetooth.WristBandDevice;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Band notices, sleep and heart screens, band settings (alarms, schedules and firmware are in BandAlarmFirmwareJobsTest). */
public class BandJobsTest extends BandTestBase {

    // ### helpers (BandTestBase has the shared ones) ###

    static void toggle(android.widget.CompoundButton b) {
        // The switch is flipped by a click, and the helper fails unless the checked state really
        // changed, so a switch that a listener turns back fails here.
        boolean was = b.isChecked();
        b.performClick();
        idle();
        assertTrue(was != b.isChecked());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A field of the band the stand-in plays (what the band now holds). */
    static Object band(String field) throws Exception {
        // Reads the static sFedBand of WristBandDevice, then one of its fields by name;
        // setAccessible allows private fields, and an unknown name throws NoSuchFieldException.
        Field fed = WristBandDevice.class.getDeclaredField("sFedBand");
        fed.setAccessible(true);
        Object band = fed.get(null);
        Field f = band.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(band);
    }

    /** An SMS as the radio delivers it: one SMS-DELIVER PDU, the body in UCS-2. */
    static byte[] smsPdu(String from, String body) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // No service-centre address: its length octet is 0.
        o.write(0x00);
        // First octet, with the message type SMS-DELIVER.
        o.write(0x04);
        // Sender length counted in digits, not octets: 11 for 01098765432.
        o.write(from.length());
        // Type-of-address octet for the sender number.
        o.write(0x81);
        // An odd digit count is padded with F so the digits pair up.
        String d = from.length() % 2 == 1 ? from + "F" : from;
        for (int i = 0; i < d.length(); i += 2) {
            // Each pair goes into one octet with its first digit in the low nibble: "01" becomes
            // 0x10, and the padded tail "2F" becomes 0xF2.
            o.write((Character.digit(d.charAt(i + 1), 16) << 4) | Character.digit(d.charAt(i), 16));
        }
        // Protocol identifier 0.
        o.write(0x00);
        // Data coding scheme 0x08 selects UCS-2, matching the UTF-16BE body below.
        o.write(0x08);
        // Seven-octet service-centre timestamp.
        byte[] time = {0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00};
        o.write(time, 0, time.length);
        byte[] ud = body.getBytes(StandardCharsets.UTF_16BE);
        // User-data length in octets for UCS-2: 16 for the eight characters of "오늘 저녁 7시"; only
        // the low eight bits of the count are written.
        o.write(ud.length);
        o.write(ud, 0, ud.length);
        return o.toByteArray();
    }

    /** The system hands the listener a notification another app posted. */
    static void postNotification(BandMassageService listener, String pkg, String title, String text) {
        // Only title and text are set; together with the package they make up the band text
        // checked in the tests.
        Notification n = new Notification.Builder(app(), "c").setContentTitle(title).setContentText(text).build();
        // pkg serves as both package and op package; the listener is called directly, and idle()
        // lets its band write finish before the caller reads getShownText.
        listener.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 10123, 0, 0, n,
                android.os.Process.myUserHandle(), System.currentTimeMillis()));
        idle();
    }

    // ### phone notices to the band ###

    @Test
    public void callSmsAndAppNoticesReachTheBand() {
        // Before pairing nobody is a band user: a call shows nothing.
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "01012345678");
        Intent hangUp = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE);
        // Sent before pairing: no band user exists yet, so nothing is shown.
        app().sendBroadcast(ringing);
        idle();
        assertNull(WristBandDevice.getShownText());

        ActivityController<CashBandMainActivity> hub = pairBand();
        // The band is disconnected, so the next ringing call has to reconnect it before showing
        // anything.
        WristBandDevice.getInstance(app()).disconnect();
        idle();

        // A ringing call while the band is away: the receiver connects it first, then shows the number.
        app().sendBroadcast(hangUp);
        app().sendBroadcast(ringing);
        waitFor(() -> "01012345678".equals(WristBandDevice.getShownText()));

        // An SMS is shown as "[메시지] sender : body".
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{smsPdu("01098765432", "오늘 저녁 7시")}).putExtra("format", "3gpp");
        app().sendBroadcast(sms);
        waitFor(() -> "[메시지] 01098765432 : 오늘 저녁 7시".equals(WristBandDevice.getShownText()));

        // Notices of the apps enabled for the band (the hub seeded the defaults) go through the listener.
        BandMassageService listener = Robolectric.buildService(BandMassageService.class).create().get();
        postNotification(listener, "com.kakao.talk", "친구", "안녕");
        // The Kakao notice is prefixed with the app's name and ends with a space; com.example.chat
        // is not enabled yet, so the band keeps the earlier text.
        assertEquals("[KakaoTalk] 친구 : 안녕 ", WristBandDevice.getShownText());
        postNotification(listener, "com.example.chat", "팀", "회의");
        assertEquals("[KakaoTalk] 친구 : 안녕 ", WristBandDevice.getShownText());

        // The settings screen: the switches show what is stored; turning one off stops that notice.
        click(hub.get().findViewById(R.id.rl_notify));
        ActivityController<BandNotiMainAppActivity> noti = open(BandNotiMainAppActivity.class, started(BandNotiMainAppActivity.class));
        SwitchCompat kakao = noti.get().findViewById(R.id.sw_kakao);
        SwitchCompat call = noti.get().findViewById(R.id.sw_call);
        SwitchCompat msg = noti.get().findViewById(R.id.sw_msg);
        // All three switches start on, from the defaults the hub stored.
        assertTrue(kakao.isEnabled() && kakao.isChecked() && call.isChecked() && msg.isChecked());
        toggle(kakao);
        toggle(call);
        toggle(msg);
        postNotification(listener, "com.kakao.talk", "친구", "또 안녕");
        app().sendBroadcast(hangUp);
        app().sendBroadcast(ringing);
        app().sendBroadcast(sms);
        idle();
        // With all three switches off, neither the Kakao notice, the call nor the SMS changes the
        // band text.
        assertEquals("[KakaoTalk] 친구 : 안녕 ", WristBandDevice.getShownText());

        // Other apps: an installed app that may post notifications is listed, off; switched on, its notices reach the band.
        android.content.pm.PackageInfo chat = new android.content.pm.PackageInfo();
        chat.packageName = "com.example.chat";
        chat.applicationInfo = new android.content.pm.ApplicationInfo();
        chat.applicationInfo.packageName = chat.packageName;
        chat.applicationInfo.nonLocalizedLabel = "채팅";
        // The package is given a label, an icon and a launcher activity so it can appear in the
        // other-apps list.
        shadowOf(app().getPackageManager()).installPackage(chat);
        shadowOf(app().getPackageManager()).setApplicationIcon(chat.packageName, new android.graphics.drawable.ColorDrawable(0xff00aa00));
        ComponentName chatMain = new ComponentName(chat.packageName, chat.packageName + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(chatMain);
        android.content.IntentFilter launcher = new android.content.IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            shadowOf(app().getPackageManager()).addIntentFilterForActivity(chatMain, launcher);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        click(noti.get().findViewById(R.id.rl_other_apps));
        ActivityController<BandNotiOtherAppActivity> other = open(BandNotiOtherAppActivity.class, started(BandNotiOtherAppActivity.class));
        RecyclerView apps = other.get().findViewById(R.id.rv_app_noti_list);
        waitFor(() -> apps.getChildCount() > 0);
        View row = null;
        // Picks the row whose app name reads 채팅; if none does, row stays null and the next line
        // throws.
        for (int i = 0; i < apps.getChildCount(); i++) {
            if ("채팅".equals(((TextView) apps.getChildAt(i).findViewById(R.id.tv_app_name)).getText().toString())) {
                row = apps.getChildAt(i);
            }
        }
        SwitchCompat chatSwitch = row.findViewById(R.id.sw_app);
        assertFalse(chatSwitch.isChecked());
        toggle(chatSwitch);
        postNotification(listener, "com.example.chat", "팀", "회의");
        // An app switched on in this list shows with no name prefix: title, " : ", text and a
        // trailing space.
        assertEquals("팀 : 회의 ", WristBandDevice.getShownText());

        // Back on the main settings the enabled app is listed below the switches.
        other.pause().stop().destroy();
        // Resuming the main notice screen reloads its list of enabled apps, which now holds only
        // 채팅.
        noti.pause().resume();
        RecyclerView enabled = noti.get().findViewById(R.id.rv_app_noti_list);
        waitFor(() -> enabled.getChildCount() == 1);
        assertEquals("채팅", ((TextView) enabled.getChildAt(0).findViewById(R.id.tv_app_name)).getText().toString());
    }

    /** Taps the action-bar item with this title. */
    static void tapMenu(Activity a, String title) {
        // A one-element array holds the match because a lambda may only use effectively final
        // locals; waitFor retries until the action bar has been laid out.
        View[] item = new View[1];
        waitFor(() -> (item[0] = find(a.getWindow().getDecorView(), title)) != null);
        click(item[0]);
    }

    /**
     * Depth-first search for the action-bar item whose title equals the given text; the first
     * match in child order is returned, null if there is none.
     */
    static View find(View v, String title) {
        if (v instanceof android.support.v7.view.menu.ActionMenuItemView
                && title.equals(String.valueOf(((android.support.v7.view.menu.ActionMenuItemView) v).getItemData().getTitle()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), title);
                if (f != null) return f;
            }
        }
        return null;
    }

    static float y(com.github.mikephil.charting.data.ChartData<?> data, int set, int index) {
        // Y value of entry index in data set set; the cast fails unless that set is a DataSet.
        return ((com.github.mikephil.charting.data.DataSet<?>) data.getDataSets().get(set)).getEntryForIndex(index).getY();
    }

    // ### sleep and heart ###

    @Test
    public void sleepAndHeartShowTodayFromTheBandAndOtherDaysFromTheServer() {
        DateTime now = new DateTime();
        DateTime yesterday = now.minusDays(1);
        // Last night on the band: light from 23:00, deep 01:00-03:00, light until 07:00, then up.
        WristBandDevice.addSleep(yesterday.getYear(), yesterday.getMonthOfYear(), yesterday.getDayOfMonth(), 1380, 60, 4);
        WristBandDevice.addSleep(now.getYear(), now.getMonthOfYear(), now.getDayOfMonth(), 60, 180, 3);
        WristBandDevice.addSleep(now.getYear(), now.getMonthOfYear(), now.getDayOfMonth(), 180, 420, 4);
        WristBandDevice.addSleep(now.getYear(), now.getMonthOfYear(), now.getDayOfMonth(), 420, 420, 2);
        // Start of the current hour; the two readings fall one and two minutes in and average (70
        // + 80) / 2 = 75.
        long hour = now.withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0).getMillis();
        WristBandDevice.addHeartRate(hour + 60000, 70);
        WristBandDevice.addHeartRate(hour + 120000, 80);
        ActivityController<CashBandMainActivity> hub = pairBand();
        // The hub syncs the band's night and this hour's heart rate into the phone.
        waitFor(() -> text(hub.get(), R.id.tv_heartrate_bpm).equals("평균 75 bpm"));
        // All four pieces, the yesterday-dated 23:00 one included, are stored under today's date.
        waitFor(() -> new BandDBHelper(app(), null, BandDBHelper.DB_VERSION)
                .selectSleepFromDate(now.toString("yyyy-MM-dd")).size() == 4);
        // Past days are on the server, as the hub uploaded them then.
        Map<String, Object> night = new HashMap<>();
        // Minutes again: start 1410 is 23:30, end 390 is 06:30 and total 420 is seven hours; high
        // 60 plus low 360 make 420, as does 180 + 60 + 180 in the list.
        night.put("start", 1410);
        night.put("end", 390);
        night.put("total", 420);
        night.put("high", 60);
        night.put("low", 360);
        night.put("list", "[4,180],[3,60],[4,180]");
        me.sleep.put(yesterday.toString("yyyy-MM-dd"), night);
        // Yesterday's heart: high 80, low 60, average 70, then 24 hourly values with 60 at hour 8
        // and 80 at hour 9.
        me.heart.put(yesterday.toString("yyyy-MM-dd"), new Object[]{80, 60, 70,
                "0,0,0,0,0,0,0,0,60,80,0,0,0,0,0,0,0,0,0,0,0,0,0,0"});
        DateTime lastMonth = now.minusMonths(1);
        // Last month has heart figures on days 1 and 10 but no hourly values, and sleep on day 1
        // only.
        me.heart.put(lastMonth.withDayOfMonth(1).toString("yyyy-MM-dd"), new Object[]{90, 50, 66, ""});
        me.heart.put(lastMonth.withDayOfMonth(10).toString("yyyy-MM-dd"), new Object[]{100, 60, 77, ""});
        me.sleep.put(lastMonth.withDayOfMonth(1).toString("yyyy-MM-dd"), night);

        // Sleep today: from the phone's records.
        click(hub.get().findViewById(R.id.rl_sleep));
        ActivityController<BandSleepActivity> sleep = open(BandSleepActivity.class, started(BandSleepActivity.class));
        BandSleepActivity s = sleep.get();
        // Light 2 h + 4 h = 6 h and deep 2 h make 8 h, from 23:00 to 07:00.
        assertEquals("8시간 0분", text(s, R.id.tv_total_sleep));
        assertEquals("2시간 0분", text(s, R.id.tv_deep_sleep));
        assertEquals("6시간 0분", text(s, R.id.tv_light_sleep));
        assertEquals("23:00", text(s, R.id.tv_start_time));
        assertEquals("07:00", text(s, R.id.tv_end_time));
        // 48 equals the 480 minutes divided by ten, just as yesterday's 420 minutes give 42 below.
        assertEquals(48, ((BarChart) s.findViewById(R.id.chart_bar_sleep_low)).getData().getEntryCount());
        // Yesterday: from the server; the day before: nothing.
        click(s.findViewById(R.id.iv_left_btn));
        waitFor(() -> text(s, R.id.tv_total_sleep).equals("7시간 0분"));
        assertEquals(yesterday.toString("MM월 dd일"), text(s, R.id.tv_calendar_date));
        assertEquals("1시간 0분", text(s, R.id.tv_deep_sleep));
        assertEquals("23:30", text(s, R.id.tv_start_time));
        assertEquals(42, ((BarChart) s.findViewById(R.id.chart_bar_sleep_low)).getData().getEntryCount());
        assertEquals(View.INVISIBLE, s.findViewById(R.id.tv_data_empty).getVisibility());
        click(s.findViewById(R.id.iv_left_btn));
        waitFor(() -> s.findViewById(R.id.tv_data_empty).getVisibility() == View.VISIBLE);
        // The day before yesterday has neither phone nor server data.
        assertEquals("0시간 0분", text(s, R.id.tv_total_sleep));

        // The month record: today from the phone, last month from the server.
        tapMenu(s, "기록");
        ActivityController<BandSleepRecordActivity> sleepRecord = open(BandSleepRecordActivity.class, started(BandSleepRecordActivity.class));
        BandSleepRecordActivity sr = sleepRecord.get();
        BarChart stacked = sr.findViewById(R.id.chart_bar_stacked);
        waitFor(() -> sr.findViewById(R.id.progress).getVisibility() == View.INVISIBLE);
        // One bar for each day of the current month.
        assertEquals(now.dayOfMonth().getMaximumValue(), stacked.getData().getEntryCount());
        assertEquals("8시간 0분", text(sr, R.id.tv_total_sleep));
        assertEquals("23시 0분", text(sr, R.id.tv_start_sleep));
        click(sr.findViewById(R.id.iv_left_btn));
        waitFor(() -> sr.findViewById(R.id.progress).getVisibility() == View.INVISIBLE);
        assertEquals(lastMonth.toString("yyyy년 MM월"), text(sr, R.id.tv_calendar_date));
        assertEquals(lastMonth.dayOfMonth().getMaximumValue(), stacked.getData().getEntryCount());
        assertEquals("7시간 0분", text(sr, R.id.tv_total_sleep));
        // Day 1's first stacked value is 60, the night's high figure.
        assertEquals(60f, ((BarEntry) ((BarDataSet) stacked.getData().getDataSets().get(0)).getEntryForIndex(0)).getYVals()[0], 0);
        sleepRecord.pause().stop().destroy();
        sleep.pause().stop().destroy();

        // Heart today: this hour's readings from the band.
        click(hub.get().findViewById(R.id.rl_heartrate));
        ActivityController<BandHeartRateActivity> heart = open(BandHeartRateActivity.class, started(BandHeartRateActivity.class));
        BandHeartRateActivity h = heart.get();
        assertEquals("평균 75 bpm", text(h, R.id.tv_heartrate_avg));
        LineChart line = h.findViewById(R.id.chart_line_heartrate);
        // Today's line starts at the current hour, the hour of the band's readings.
        assertEquals(now.getHourOfDay(), line.getData().getDataSets().get(0).getEntryForIndex(0).getX(), 0);
        // Yesterday from the server: hours 8 and 9.
        click(h.findViewById(R.id.iv_left_btn));
        waitFor(() -> text(h, R.id.tv_heartrate_avg).equals("평균 70 bpm"));
        assertEquals("평균 80 bpm", text(h, R.id.tv_heartrate_high));
        assertEquals("평균 60 bpm", text(h, R.id.tv_heartrate_low));
        // Index 9 of the line holds hour 9's 80 from the server's hourly list.
        assertEquals(80f, y(line.getData(), 0, 9), 0);

        // Heart month record: today's figures from the phone; last month's days from the server.
        tapMenu(h, "기록");
        ActivityController<BandHeartRateRecordActivity> heartRecord = open(BandHeartRateRecordActivity.class, started(BandHeartRateRecordActivity.class));
        BandHeartRateRecordActivity hr = heartRecord.get();
        CombinedChart combined = hr.findViewById(R.id.chart_line_heartrate_record);
        waitFor(() -> hr.findViewById(R.id.progress).getVisibility() == View.INVISIBLE);
        // In the current month the record shows today's 75 from the phone.
        assertEquals("평균 75 bpm", text(hr, R.id.tv_heartrate_avg));
        click(hr.findViewById(R.id.iv_left_btn));
        // In last month the figures shown are day 1's 66 and 90, not a mean of both days, which
        // would be 71.5.
        waitFor(() -> text(hr, R.id.tv_heartrate_avg).equals("평균 66 bpm"));
        assertEquals("평균 90 bpm", text(hr, R.id.tv_heartrate_high));
        assertEquals(lastMonth.dayOfMonth().getMaximumValue(), combined.getData().getLineData().getDataSets().get(0).getEntryCount());
        // Entries are indexed by day minus one: index 9 is day 10 with average 77, and the second
        // bar set holds its high of 100.
        assertEquals(77f, y(combined.getData().getLineData(), 0, 9), 0);
        assertEquals(100f, y(combined.getData().getBarData(), 1, 9), 0);
        // a tap on a day's lower bar shows that day, day 1's too
        BarDataSet low = (BarDataSet) combined.getData().getBarData().getDataSets().get(0);
        // onValueSelected is called directly with a lower bar's entry, as a chart tap would; index
        // 0 checks that day 1 can be picked too.
        hr.onValueSelected(low.getEntryForIndex(9), null);
        assertEquals("평균 77 bpm", text(hr, R.id.tv_heartrate_avg));
        hr.onValueSelected(low.getEntryForIndex(0), null);
        assertEquals("평균 66 bpm", text(hr, R.id.tv_heartrate_avg));
    }

    // ### band settings ###

    @Test
    public void bandSettingsReachTheBand() throws Exception {
        ActivityController<CashBandMainActivity> hub = pairBand();
        click(hub.get().findViewById(R.id.rl_setting));
        ActivityController<BandSettingActivity> settings = open(BandSettingActivity.class, started(BandSettingActivity.class));
        BandSettingActivity st = settings.get();
        idle();
        // The display starts in 24-hour mode.
        assertEquals("24시간", text(st, R.id.tv_time_value));
        // Display: 12-hour clock; auto sleep off.
        click(st.findViewById(R.id.rl_time));
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 picks the second choice, 12 hours, before OK is pressed.
        choose.getListView().performItemClick(null, 1, 1);
        choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !choose.isShowing());
        idle();
        assertEquals("12시간", text(st, R.id.tv_time_value));
        // After choosing 12 hours with auto sleep still on, displayFlags is (1 << 1) | (1 << 4) =
        // 18.
        assertEquals((1 << 1) | (1 << 4), band("displayFlags"));
        // confirmed again without a tap: the preselected choice stays
        click(st.findViewById(R.id.rl_time));
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        // OK pressed without a tap keeps the preselected 12 hours.
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !again.isShowing());
        idle();
        assertEquals("12시간", text(st, R.id.tv_time_value));
        toggle((SwitchCompat) st.findViewById(R.id.sw_auto_sleep));
        idle();
        // Turning auto sleep off clears 1 << 4 and leaves 2, and the preference is stored as
        // false.
        assertEquals(1 << 1, band("displayFlags"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("CASHBAND_SETTING_SELECT_AUTO_SLEEP", true));

        // Vibration: a pattern for calls, previewed on the band, then saved; then its repeat count.
        click(st.findViewById(R.id.rl_vibrate));
        ActivityController<BandSettingVibrateActivity> vibrate = open(BandSettingVibrateActivity.class, started(BandSettingVibrateActivity.class));
        click(vibrate.get().findViewById(R.id.rl_call_vibrate_mode));
        ActivityController<BandSettingVibrateModeActivity> mode = open(BandSettingVibrateModeActivity.class, started(BandSettingVibrateModeActivity.class));
        RecyclerView modes = mode.get().findViewById(R.id.rv_vibrate_modes);
        waitFor(() -> modes.getChildCount() >= 3);
        click(row(modes, R.id.tv_mode_name, "Heartbeat"));
        // Tapping a mode previews it on the band as text.
        assertEquals("Heartbeat 진동 모드", WristBandDevice.getShownText());
        tapMenu(mode.get(), "저장");
        assertTrue(mode.get().isFinishing());
        // vibrations maps key 1, the entry the call settings write, to pattern and repeat count;
        // Heartbeat saves pattern 4 and the repeat dialog later sets 3.
        assertEquals(4, ((int[]) ((Map<?, ?>) band("vibrations")).get(1))[0]);
        vibrate.pause().resume();
        idle();
        assertEquals("Heartbeat", text(vibrate.get(), R.id.tv_call_vibrate_mode_value));
        click(vibrate.get().findViewById(R.id.rl_call_repeat_mode));
        Dialog count = ShadowDialog.getLatestDialog();
        pick((NumberPicker) count.findViewById(R.id.np_repeat), 3);
        click(count.findViewById(R.id.tv_confirm));
        assertEquals("3 번", text(vibrate.get(), R.id.tv_call_repeat_mode_value));
        assertEquals(3, ((int[]) ((Map<?, ?>) band("vibrations")).get(1))[1]);
        vibrate.pause().stop().destroy();

        // Movement reminder: on, 09:00-18:00 on weekdays, with a lunch break.
        click(st.findViewById(R.id.rl_movement));
        ActivityController<BandSettingMovementActivity> movement = open(BandSettingMovementActivity.class, started(BandSettingMovementActivity.class));
        BandSettingMovementActivity mv = movement.get();
        idle();
        SwitchCompat on = mv.findViewById(R.id.sw_movement);
        assertFalse(on.isChecked());
        toggle(on);
        // The reminder starts off; switching it on writes a first slot holding 0xff and 8.
        assertEquals(0xff, ((int[][]) band("pedometer"))[0][0]);
        assertEquals(8, ((int[][]) band("pedometer"))[0][1]);
        click(mv.findViewById(R.id.rl_term));
        pick((NumberPicker) mv.findViewById(R.id.np_set_end), 18);
        // The end is set to 18 first; a start of 20 is then refused when the picker closes,
        // because it lies after the end.
        pick((NumberPicker) mv.findViewById(R.id.np_set_start), 20);
        click(mv.findViewById(R.id.rl_term));
        assertEquals("시작시간은 끝시간을 초과할 수 없습니다.", latestToast());
        pick((NumberPicker) mv.findViewById(R.id.np_set_start), 9);
        click(mv.findViewById(R.id.rl_term));
        assertEquals("09:00 - 18:00", text(mv, R.id.tv_term_value));
        click(mv.findViewById(R.id.rl_repeat));
        click(mv.findViewById(R.id.tv_set_repeat_sar));
        click(mv.findViewById(R.id.tv_set_repeat_sun));
        click(mv.findViewById(R.id.rl_repeat));
        // Unticking Saturday and Sunday leaves the five weekdays.
        assertEquals("월 / 화 / 수 / 목 / 금", text(mv, R.id.tv_repeat_value));
        toggle((SwitchCompat) mv.findViewById(R.id.sw_lunch));
        int[][] slots = (int[][]) band("pedometer");
        // 0xfc is 0xff with its two lowest bits cleared after the two weekend days were unticked;
        // the lunch switch splits 09-18 into two slots, 09-12 and 14-18.
        assertEquals(0xfc, slots[0][0]);
        assertEquals(9, slots[0][1]);
        assertEquals(12, slots[0][2]);
        assertEquals(14, slots[1][1]);
        assertEquals(18, slots[1][2]);
        movement.pause().stop().destroy();

        // Sport modes: at most four; the band gets the picked modes' codes.
        click(st.findViewById(R.id.rl_sport));
        ActivityController<BandSettingSportActivity> sport = open(BandSettingSportActivity.class, started(BandSettingSportActivity.class));
        RecyclerView sports = sport.get().findViewById(R.id.rv_sport_mode);
        waitFor(() -> sports.getChildCount() >= 6);
        // Of five taps the fifth is refused with a toast, since at most four modes can be picked.
        for (String name : new String[]{"축구", "테니스", "농구", "배구", "탁구"}) {
            click(row(sports, R.id.tv_mode_name, name).findViewById(R.id.iv_mode_icon));
        }
        assertEquals("최대 4개까지 선택 가능합니다.", latestToast());
        // Unpicking 축구 leaves three modes, stored as [1,2,3].
        click(row(sports, R.id.tv_mode_name, "축구").findViewById(R.id.iv_mode_icon));
        tapMenu(sport.get(), "저장");
        assertEquals("[1,2,3]", PreferenceManager.getDefaultSharedPreferences(app()).getString("CASHBAND_SETTING_SPORT_MODE_ITEM", null));
        idle();
        // The band's sport goal bytes: ten in all, three of them checked by position.
        byte[] goals = (byte[]) band("sportGoals");
        assertEquals(10, goals.length);
        assertEquals((byte) 0x87, goals[3]);
        assertEquals((byte) 232, goals[4]);
        assertEquals((byte) 0x84, goals[9]);

        // Unlock: the system security settings.
        click(st.findViewById(R.id.rl_unlock));
        ActivityController<BandSettingUnlockActivity> unlock = open(BandSettingUnlockActivity.class, started(BandSettingUnlockActivity.class));
        click(unlock.get().findViewById(R.id.fl_go_setup));
        // The unlock screen sends the user to the system security settings.
        assertEquals("android.settings.SECURITY_SETTINGS", nextStarted().getAction());

        // Without the band nothing is stored.
        WristBandDevice.reset();
        settings.pause().resume();
        // With the band reset, resuming settings reports it; the wait ends once a toast has been
        // shown and the latest dialog has closed.
        waitFor(() -> latestToast() != null && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        toggle((SwitchCompat) st.findViewById(R.id.sw_auto_heart));
        assertEquals(st.getString(R.string.cashband_error_require_connection), latestToast());
        // getBoolean falls back to true, so this passes whether true is stored or nothing is;
        // either way no false was written.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("CASHBAND_SETTING_SELECT_AUTO_HEART", true));
    }

    @Test
    public void yesterdaysHeartAtThisHourIsKeptAndTodaysIsStillToSend() {
        BandDBHelper db = new BandDBHelper(app(), null, BandDBHelper.DB_VERSION);
        DateTime now = new DateTime();
        String yesterday = now.minusDays(1).toString("yyyy-MM-dd");
        // Yesterday at this same hour the phone kept a reading, already sent to the server.
        android.database.sqlite.SQLiteDatabase w = db.getWritableDatabase();
        // One hearts row for yesterday at this same hour, all readings 64 and marked IS_SEND; the
        // first column is null and the last two are empty strings.
        w.execSQL("INSERT INTO hearts VALUES(null, ?, ?, ?, ?, ?, ?, ?, '', '')",
                new Object[]{"64", yesterday, now.toString("HH"), 64, 64, 64, BandDBHelper.IS_SEND});
        w.close();
        long hour = now.withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0).getMillis();
        WristBandDevice.addHeartRate(hour + 60000, 70);
        WristBandDevice.addHeartRate(hour + 120000, 80);
        ActivityController<CashBandMainActivity> hub = pairBand();
        waitFor(() -> text(hub.get(), R.id.tv_heartrate_bpm).equals("평균 75 bpm"));
        assertEquals(64, db.selectHeartFromDate(yesterday).get(0).avg);
        // Yesterday's row keeps 64, and exactly one row is unsent, this hour's row for today, so
        // syncing today did not overwrite the row sharing the same hour.
        assertEquals(1, db.selectHeartDataStatus(BandDBHelper.IS_NOT_SEND).size());
    }
}
