package com.dalritix.dalritix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalritix.dalritix.activity.DalriTixCommonWebviewActivity;
import com.dalritix.dalritix.cashband.BandCameraActivity;
import com.dalritix.dalritix.cashband.BandHowToUseActivity;
import com.dalritix.dalritix.cashband.BandSearchActivity;
import com.dalritix.dalritix.cashband.CashBandMainActivity;
import com.dalritix.dalritix.cashband.PermissionCheckActivity;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.server.ServerState;
import com.zeroner.android_zeroner_ble.bluetooth.WristBandDevice;
import com.zeroner.android_zeroner_ble.bluetooth.task.NewAgreementBackgroundThreadManager;

import com.dalritix.dalritix.util.db.BandDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Map;

/** The cash band: hub, pairing, band keys and camera, background sync, guide. */
public class CashBandJobsTest extends AppTestBase {

    private static final String MAC = "C1:A5:B0:00:00:01";

    @Before
    public void freshBand() {
        WristBandDevice.reset();
        NewAgreementBackgroundThreadManager.getInstance().clearQueue();
        // The server outlives a test: every test's band has the same address.
        server.state.watchOwners.clear();
        // The search screen's rings pulse while a scan runs: frames come only as test time passes.
        ShadowChoreographer.setPaused(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // No notification access yet; the support library caches the last non-null setting in a static.
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners", "");
    }

    // ### helpers ###

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View v) {
        assertTrue(v.performClick());
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Opens the next started activity of the given type with the intent the app built. */
    private static <T extends Activity> ActivityController<T> follow(Class<T> type) {
        Intent next = nextStarted();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    private static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 2000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Pairs the band the way the search screen does it (the permission steps already passed). */
    private static void pair() {
        pref().edit().putBoolean("CASHBAND_REQUIRE_PERMISSION", false).commit();
        BandSearchActivity search = start(BandSearchActivity.class, new Intent(app(), BandSearchActivity.class)).get();
        WristBandDevice.announce(search);
        RecyclerView list = search.findViewById(R.id.rv_band_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        click(row(list, 0));
        waitFor(() -> WristBandDevice.getInstance(app()).isConnected());
        search.finish();
    }

    private static CashBandMainActivity openHub() {
        return start(CashBandMainActivity.class, new Intent(app(), CashBandMainActivity.class)).get();
    }

    // ### pairing ###

    @Test
    public void pairFromTheHubThroughThePermissionStepsThenUnpair() {
        ServerState.User me = signIn("밴드주인");
        WristBandDevice.addBand("cashwatch-A1", MAC);
        ActivityController<CashBandMainActivity> hubController = start(CashBandMainActivity.class, new Intent(app(), CashBandMainActivity.class));
        CashBandMainActivity hub = hubController.get();
        click(hub.findViewById(R.id.rl_band));
        PermissionCheckActivity check = follow(PermissionCheckActivity.class).get();
        assertEquals(View.GONE, check.findViewById(R.id.rl_bluetooth).getVisibility());
        assertEquals(View.VISIBLE, check.findViewById(R.id.rl_camera).getVisibility());
        click(check.findViewById(R.id.fl_confirm_btn));
        // The runtime permissions still off are asked at once; the user allows them.
        String[] asked = shadowOf(check).getLastRequestedPermission().requestedPermissions;
        assertEquals(4, asked.length);
        shadowOf(app()).grantPermissions(asked);
        check.onRequestPermissionsResult(1001, asked, new int[]{0, 0, 0, 0});
        idle();
        // Then the notification access prompt; skipping it moves on to the search.
        Dialog push = ShadowDialog.getLatestDialog();
        click(push.findViewById(R.id.tv_ignore_btn));
        assertTrue(check.isFinishing());
        assertFalse(pref().getBoolean("CASHBAND_REQUIRE_PERMISSION", true));
        BandSearchActivity search = follow(BandSearchActivity.class).get();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        WristBandDevice.announce(search);
        waitFor(() -> text(search, R.id.tv_search_msg).equals("검색이 끝났습니다."));
        RecyclerView list = search.findViewById(R.id.rv_band_list);
        assertEquals(1, list.getAdapter().getItemCount());
        View band = row(list, 0);
        assertEquals("cashwatch-A1", ((TextView) band.findViewById(R.id.tv_band_name)).getText().toString());
        click(band);
        waitFor(() -> me.watch != null);
        assertEquals("cashwatch-A1 밴드와 연결되었습니다.", text(search, R.id.tv_band_description_center));
        assertEquals(MAC, pref().getString("CASHBAND_MAC", null));
        assertTrue(WristBandDevice.getInstance(app()).isConnected());
        // The background sync is armed; the user is a band user only once the hub has the band.
        assertNotNull(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        assertFalse(Utils.isCashWatchUser(app()));
        search.finish();
        hubController.pause().resume();
        waitFor(() -> Utils.isCashWatchUser(app()));
        assertEquals("cashwatch-A1 연결됨", text(hub, R.id.tv_band_status));

        // Unpair: the band is let go and forgotten; the hub then asks for a band again.
        BandSearchActivity again = start(BandSearchActivity.class, new Intent(app(), BandSearchActivity.class)).get();
        click(again.findViewById(R.id.rl_disconnect_btn));
        assertTrue(again.isFinishing());
        assertFalse(WristBandDevice.getInstance(app()).isConnected());
        assertNull(pref().getString("CASHBAND_MAC", null));
        CashBandMainActivity hub2 = start(CashBandMainActivity.class, new Intent(app(), CashBandMainActivity.class)).get();
        idle();
        assertEquals("밴드를 먼저 연결해 주세요.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, hub2.findViewById(R.id.fl_connect_btn).getVisibility());
    }

    // ### band hub ###

    @Test
    public void hubShowsTheBandsDayPushesSettingsAndUploadsPastDays() {
        ServerState.User me = signIn("허브");
        LocalDate today = LocalDate.now();
        LocalDate yesterday = today.minusDays(1);
        WristBandDevice.addBand("cashwatch-B2", MAC);
        WristBandDevice.setBattery(50);
        WristBandDevice.addSteps(5000, 180, 3500);
        long hour = System.currentTimeMillis() / 3600000 * 3600000;
        WristBandDevice.addHeartRate(hour, 70);
        WristBandDevice.addHeartRate(hour + 60000, 80);
        // Yesterday's night (filed under yesterday), then last night ending with getting up today.
        WristBandDevice.addSleep(yesterday.getYear(), yesterday.getMonthValue(), yesterday.getDayOfMonth(), 60, 240, 3);
        WristBandDevice.addSleep(yesterday.getYear(), yesterday.getMonthValue(), yesterday.getDayOfMonth(), 240, 420, 4);
        WristBandDevice.addSleep(today.getYear(), today.getMonthValue(), today.getDayOfMonth(), 0, 120, 3);
        WristBandDevice.addSleep(today.getYear(), today.getMonthValue(), today.getDayOfMonth(), 120, 360, 4);
        WristBandDevice.addSleep(today.getYear(), today.getMonthValue(), today.getDayOfMonth(), 360, 370, 2);
        // The weather the last band sync fetched (under 3 hours ago) goes to the band again.
        pref().edit().putString("LOCKSCREEN_WEATHER_JSON", "{\"grid\":{\"city\":\"서울\",\"county\":\"중구\",\"village\":\"명동\"},"
                + "\"wind\":{\"wspd\":\"1.2\"},\"precipitation\":{\"sinceOntime\":\"0\"},\"temperature\":{\"tc\":\"21.5\",\"tmin\":\"15\",\"tmax\":\"24\"},"
                + "\"sky\":{\"name\":\"구름조금\",\"code\":\"SKY_O02\"}}")
                .putLong("CASHBAND_WEATHER_SAVE_TIME", System.currentTimeMillis()).commit();
        // A heart day an earlier sync left unsent.
        BandDBHelper db = new BandDBHelper(app(), null, BandDBHelper.DB_VERSION);
        db.getWritableDatabase().execSQL("INSERT INTO hearts VALUES(null, '0, 60, 0', ?, '9', 90, 60, 75, 0, null, null)",
                new Object[]{yesterday.toString()});
        db.close();
        pref().edit().putInt("steps", 800).commit();
        pair();

        CashBandMainActivity hub = openHub();
        waitFor(() -> text(hub, R.id.tv_sleep_marks_sub).startsWith("총 수면"));
        assertEquals("cashwatch-B2 연결됨", text(hub, R.id.tv_band_status));
        assertEquals("50%", text(hub, R.id.tv_band_battery));
        // The first band reading of a day only marks the day: the phone's own count is shown.
        waitFor(() -> text(hub, R.id.tv_walk_step).equals("800 걸음"));
        assertEquals("560 m · 26 kcal", text(hub, R.id.tv_walk_step_sub));
        assertEquals("평균 75 bpm", text(hub, R.id.tv_heartrate_bpm));
        assertEquals("총 수면 6시간 10분", text(hub, R.id.tv_sleep_marks_sub));
        assertTrue(Utils.isCashWatchUser(app()));
        // Time, weather (21.5 °C, few clouds) and the default settings reached the band.
        assertTrue((Long) WristBandDevice.getState("clockSetAt") > 0);
        assertEquals(21, WristBandDevice.getState("temperature"));
        assertEquals(1, WristBandDevice.getState("weatherCode"));
        assertEquals(3, ((Map<?, ?>) WristBandDevice.getState("vibrations")).size());
        assertEquals((1 << 1) | (1 << 3) | (1 << 4), WristBandDevice.getState("displayFlags"));
        assertEquals(23, pref().getInt("CASHBAND_MOVEMENT_END_TIME", 0));
        // Yesterday's heart went up; promotions fill the banner.
        waitFor(() -> me.heart.containsKey(yesterday.toString()));
        assertEquals(75, me.heart.get(yesterday.toString())[2]);
        waitFor(() -> ((ViewPager) hub.findViewById(R.id.vp_promotion)).getAdapter() != null);
        assertEquals(3, ((ViewPager) hub.findViewById(R.id.vp_promotion)).getAdapter().getCount());
        assertEquals(server.state.watchPopupUrl, pref().getString("CASHBAND_MAIN_POPUP_LINK", null));

        // The next visit sends yesterday's sleep, which the band delivered this time.
        hub.finish();
        CashBandMainActivity next = openHub();
        waitFor(() -> me.sleep.containsKey(yesterday.toString()));
        waitFor(() -> text(next, R.id.tv_walk_step).equals("5000 걸음"));
        assertEquals("3.50 km · 180 kcal", text(next, R.id.tv_walk_step_sub));
        assertEquals(5000, pref().getInt("steps", 0));
        assertEquals(360, me.sleep.get(yesterday.toString()).get("total"));
        assertEquals(server.state.watchOwners.get(MAC), me.id);
    }

    @Test
    public void withoutABandTheHubOffersTheBandAndTheGuideAndConnectFailuresSayWhy() {
        ServerState.User me = signIn("구경꾼");
        ActivityController<CashBandMainActivity> controller = start(CashBandMainActivity.class, new Intent(app(), CashBandMainActivity.class));
        CashBandMainActivity hub = controller.get();
        waitFor(() -> pref().contains("CASHBAND_MAIN_POPUP_LINK"));
        // Band screens need a band user: the purchase popup leads to the band shop.
        click(hub.findViewById(R.id.rl_sleep));
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("이 기능은 캐시밴드가 연결되어 있어야 사용할 수 있습니다.", message(popup));
        click(popup.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent shop = nextStarted();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals(server.state.watchPopupUrl, shop.getDataString());
        // The guide is open to everyone; once seen, its banner goes last. Its menu opens the manual.
        click(hub.findViewById(R.id.rl_guide));
        BandHowToUseActivity guide = follow(BandHowToUseActivity.class).get();
        assertTrue(pref().getBoolean("CASHBAND_IS_VIEWING_HOW_TO_USE", false));
        RoboMenu menu = new RoboMenu(guide);
        guide.onCreateOptionsMenu(menu);
        menu.findMenuItem("메뉴얼").click();
        Intent manual = nextStarted();
        assertEquals(DalriTixCommonWebviewActivity.class.getName(), manual.getComponent().getClassName());
        assertTrue(manual.getStringExtra("url").endsWith("url=https://files.example/MANUAL.pdf"));

        // A paired band out of reach, then Bluetooth off (the user declines to turn it on: no more asking).
        pref().edit().putBoolean("CASHBAND_REQUIRE_PERMISSION", false).putString("CASHBAND_MAC", MAC).commit();
        controller.pause().resume();
        waitFor(() -> "밴드 페어링에 실패했습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Utils.isCashWatchUser(app()));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(app()).clearNextStartedActivities();
        controller.pause().resume();
        Intent enable = shadowOf(app()).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(hub).receiveResult(enable, Activity.RESULT_CANCELED, null);
        controller.pause().resume();
        assertNull(shadowOf(app()).getNextStartedActivity());

        // A band another user already registered: pairing connects but the server refuses it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        server.state.watchOwners.put(MAC, signIn("먼저산사람").id);
        DalriTixApp.token = "token-" + me.id;
        pref().edit().putString("TOKEN", DalriTixApp.token).commit();
        WristBandDevice.addBand("cashwatch-C3", MAC);
        pair();
        waitFor(() -> message(ShadowDialog.getLatestDialog()).equals("이미 다른 계정에 등록된 밴드입니다."));
        assertNull(me.watch);
    }

    // ### band keys and camera (find phone and reject call cannot run here: see the README) ###

    @Test
    public void bandShutterKeyShootsThroughTheRemoteCamera() {
        signIn("셀카");
        WristBandDevice.addBand("cashwatch-D4", MAC);
        pair();
        CashBandMainActivity hub = openHub();
        waitFor(() -> text(hub, R.id.tv_band_battery).equals("80%"));
        // The hub's camera item opens the remote camera, which puts the band in camera mode.
        RoboMenu menu = new RoboMenu(hub);
        hub.onCreateOptionsMenu(menu);
        menu.findMenuItem("카메라").click();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<BandCameraActivity> camera = follow(BandCameraActivity.class);
        waitFor(() -> Boolean.TRUE.equals(WristBandDevice.getState("selfie")));
        File folder = new File(Environment.getExternalStorageDirectory(), "dalritix");
        String[] before = folder.list();
        WristBandDevice.pressKey(1);
        waitFor(() -> camera.get().findViewById(R.id.fl_camera_preview).getVisibility() == View.VISIBLE);
        waitFor(() -> folder.list() != null && folder.list().length == (before == null ? 1 : before.length + 1));
        assertNotNull(((ImageView) camera.get().findViewById(R.id.iv_camera_preview)).getDrawable());
        camera.pause();
        waitFor(() -> Boolean.FALSE.equals(WristBandDevice.getState("selfie")));
    }

    // ### background sync ###

    @Test
    public void theRepeatAlarmSyncsTheBandAndArmsTheNextOneForBandUsersOnly() {
        ServerState.User me = signIn("백그라운드");
        WristBandDevice.addBand("cashwatch-E5", MAC);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        pair();
        // Paired but never on the hub: not a band user, so the alarm neither syncs nor comes back.
        WristBandDevice.getInstance(app()).disconnect();
        me.watch = null;
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(WristBandDevice.getInstance(app()).isConnected());
        assertNull(alarms.peekNextScheduledAlarm());

        openHub().finish();
        waitFor(() -> me.watch != null);
        WristBandDevice.getInstance(app()).disconnect();
        me.watch = null;
        WristBandDevice.addHeartRate(System.currentTimeMillis() / 3600000 * 3600000, 66);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        waitFor(() -> me.watch != null);
        waitFor(() -> new BandDBHelper(app(), null, BandDBHelper.DB_VERSION).selectHeartRecent().avg == 66);
        assertNotNull(alarms.peekNextScheduledAlarm());
    }
}
