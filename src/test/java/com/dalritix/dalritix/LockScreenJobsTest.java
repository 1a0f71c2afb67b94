/*
 * Drives the step-counting service and the lock screen end to end under Robolectric, checking both
 * the app's views and the fake server's state. A boot broadcast starts the service, and fake
 * step-counter events then flow through it to step uploads and a notification. Screen-off
 * broadcasts decide whether the lock screen opens. The lock screen tests cover the coin box and
 * its daily cap, error dialogs, the drawer, the more menu, wallpaper upload and the web pages.
 * Every test shares the preferences, the static fields and the `server` of `AppTestBase`, so each
 * test first resets the state it depends on.
 */
package com.dalritix.dalritix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalritix.dalritix.activity.DalriTixCommonWebviewActivity;
import com.dalritix.dalritix.activity.SettingsActivity;
import com.dalritix.dalritix.lockscreen.LockScreenActivity;
import com.dalritix.dalritix.lockscreen.LockScreenCenterFragment;
import com.dalritix.dalritix.lockscreen.LockScreenService;
import com.dalritix.server.ServerState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.LocalDate;

/** The step service, the lock screen, its coin box, drawer, settings, wallpaper and web pages. */
public class LockScreenJobsTest extends AppTestBase {

    /** Boots the phone: BootCompleteReceiver asks for the service, which Android then creates and starts. */
    private static LockScreenService bootStepService() {
        // Static counters outlive a single test in the same JVM, so they are zeroed here.
        // Otherwise a previous test's baseline or pending difference would skew the first
        // readings.
        LockScreenService.steps = 0;
        LockScreenService.stepDiff = 0;
        LockScreenService.lastMillis = 0L;
        // The boot broadcast reaches the receiver only after the main looper is idled. The
        // receiver then asks for the service, and that request is queued, not run.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = null;
        // Drains the whole queue of started services and keeps the last intent aimed at
        // `LockScreenService`. Services for other components are skipped.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(LockScreenService.class.getName())) started = i;
        }
        assertNotNull(started);
        ServiceController<LockScreenService> c = Robolectric.buildService(LockScreenService.class, started);
        // Runs `onCreate` and then `onStartCommand` with flags 0 and startId 1, using the exact
        // intent the receiver built.
        return c.create().startCommand(0, 1).get();
    }

    /**
     * Feeds a cumulative total, the way a hardware step counter reports. The service must turn
     * successive totals into differences.
     */
    private static void stepCounter(float total) {
        ShadowSensorManager sm = shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE));
        // Uses the default step-counter sensor, so the test must have added one with `addSensor`
        // beforehand, or `sensor` is null.
        Sensor sensor = ((SensorManager) app().getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[]{total}).setTimestamp(System.nanoTime()).build());
    }

    private static int today(ServerState.User u) {
        // The user's steps for a day are stored as an int array. The per-day total is the sum of
        // its entries, and 0 when the day has no entry.
        int[] h = u.steps.get(LocalDate.now());
        int t = 0;
        for (int i = 0; h != null && i < h.length; i++) t += h[i];
        return t;
    }

    private static String text(View root, int id) {
        // Assumes the view with this id is a `TextView`; any other view type throws
        // `ClassCastException`.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void stepServiceCountsUploadsNotifiesAndOpensTheLockScreen() {
        ServerState.User me = signIn("걷는사람");
        pref().edit().putString("USER_ID", me.id).putString("NICKNAME", me.nickname).putInt("HEIGHT", 170)
                .putInt("steps", 0).putLong("LOCKSCREEN_OFF_DATETIME", 123L).commit();
        // The feature flag and the sensor must exist before the service boots, since only then can
        // it find a step counter to register on.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
        shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));

        LockScreenService service = bootStepService();
        // The default -5 tells "reset to 0" apart from "key removed".
        assertEquals(0L, pref().getLong("LOCKSCREEN_OFF_DATETIME", -5));
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        stepCounter(5000);      // the first reading is the baseline
        stepCounter(5012);      // first steps: uploaded at once
        // 5012 − 5000 = 12 steps; the wait lasts until the server records those 12 for today.
        waitFor(() -> today(me) == 12);
        stepCounter(6112);      // 1100 unsent steps: uploaded again
        // The local total is 12 + (6112 − 5012) = 12 + 1100 = 1112, and it is written before the
        // upload finishes.
        assertEquals(1112, pref().getInt("steps", 0));
        waitFor(() -> today(me) == 1112);

        // The step notification is posted with id 2, and inflating its `RemoteViews` into a
        // throwaway parent lets its texts be read.
        Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        View shown = n.contentView.apply(app(), new FrameLayout(app()));
        assertEquals("1112", text(shown, R.id.steps));
        // The distance is (height − 100) cm per step in integer maths: (170 − 100) × 1112 / 100 =
        // 77840 / 100 = 778 m.
        assertEquals(String.valueOf((170 - 100) * 1112 / 100), text(shown, R.id.meter));
        assertEquals("m", text(shown, R.id.meter_unit));
        // The displayed percentage of the daily goal for 1112 steps is truncated to 11%.
        assertEquals("11%", text(shown, R.id.percent));

        // screen off: the lock screen opens
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // With no call and no active off timer, screen-off starts `LockScreenActivity`.
        assertEquals(LockScreenActivity.class.getName(), nextStarted().getComponent().getClassName());
        // during a call it does not
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        // While the phone state is ringing, a screen-off must queue no activity, checked after
        // idling the looper.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // This must stay null: a launched lock screen would interrupt the call.
        assertNull(shadowOf(app()).getNextStartedActivity());
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        // nor while the off timer runs
        pref().edit().putLong("LOCKSCREEN_OFF_DATETIME", System.currentTimeMillis() + 3600000L).commit();
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedActivity());
        // Stops the service so its receivers and sensor listener do not leak into later tests.
        service.onDestroy();
    }

    /** A signed-in user whose lock screen tutorial is done, with today's steps counted. */
    static ServerState.User walker(int steps) {
        // The prefs mark the tutorial as finished and today as the unlock date. That keeps the
        // lock screen on its normal screen and off its day-change reset, unless a test overwrites
        // them.
        ServerState.User me = signIn("걷는사람");
        pref().edit().putString("USER_ID", me.id).putString("NICKNAME", me.nickname).putString("GENDER", "M")
                .putInt("HEIGHT", 170).putInt("WEIGHT", 60).putInt("steps", steps).putInt("LOCKSCREEN_HARVESTED_STEPS", 0)
                .putInt("CURRENT_WATCH_HARVEST_STEPS", 0)
                .putString("LOCKSCREEN_UNLOCK_DATE", new org.joda.time.DateTime().toString("yyyyMMdd"))
                .putString("LOCKSCREEN_TUTORIAL_STAGE", "LOCKSCREEN_TUTORIAL_STAGE_FINISHED").commit();
        // This static flag is shared across activity instances and tests; clearing it lets the
        // coin box show again.
        LockScreenCenterFragment.isCoinBoxShow = false;
        return me;
    }

    /** Opens the lock screen with the intent LockScreenService builds on screen-off. */
    private static org.robolectric.android.controller.ActivityController<LockScreenActivity> lockScreen;

    /**
     * Stores the controller in `lockScreen`, so tests can pause, resume or destroy the same
     * instance later. Idling lets the work queued during setup run.
     */
    private static LockScreenActivity openLockScreen() {
        lockScreen = Robolectric.buildActivity(LockScreenActivity.class, new Intent(app(), LockScreenActivity.class)).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return lockScreen.get();
    }

    private static View find(android.app.Activity a, int id) {
        // Fails the test at the lookup instead of throwing a `NullPointerException` later.
        View v = a.findViewById(id);
        assertNotNull(v);
        return v;
    }

    @Test
    public void lockScreenShowsClockStepsAndANewsTeaserThatOpensTheArticle() {
        walker(5000);
        pref().edit().putInt("LOCKSCREEN_HARVESTED_STEPS", 5000).commit();   // every coin collected
        LockScreenActivity a = openLockScreen();
        // The news list is cached in prefs by an asynchronous fetch. Pausing and resuming after it
        // arrives makes the screen rebind with that news available.
        waitFor(() -> pref().getString("LOCKSCREEN_NEWS_JSON", null) != null);
        lockScreen.pause().resume();    // the screen goes off and on again
        waitFor(() -> ((TextView) a.findViewById(R.id.tv_coach_msg)).getText().length() > 0);

        String clock = text(a.getWindow().getDecorView(), R.id.tv_lockscreen_time);
        // The clock is checked against now or one minute earlier, because the minute can roll over
        // between rendering and this check.
        assertTrue(clock, clock.equals(new org.joda.time.DateTime().toString("h:mm"))
                || clock.equals(new org.joda.time.DateTime().minusMinutes(1).toString("h:mm")));
        assertEquals("5000", text(a.getWindow().getDecorView(), R.id.value));
        // The distance is 70 cm × 5000 steps = 350000 cm = 3.5 km, shown on two lines with the
        // unit.
        assertEquals("3.5\nkm", text(a.getWindow().getDecorView(), R.id.meter));
        String teaser = text(a.getWindow().getDecorView(), R.id.tv_coach_msg);
        ServerState.Article shown = null;
        // Matches the teaser to a server article by exact title. The last match wins if titles
        // repeat.
        for (ServerState.Article n : server.state.news) if (n.title.equals(teaser)) shown = n;
        assertNotNull("teaser comes from the server's news: " + teaser, shown);
        assertEquals("NEWS", shown.type);

        find(a, R.id.tv_coach_msg).performClick();
        // Tapping the teaser must open the web view activity with the article URL in its `url`
        // extra.
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(DalriTixCommonWebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(shown.url, web.getStringExtra("url"));

        // the drawer's news tabs list the server's sections
        a.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Idles so the screen-on broadcast is handled before the free-cash message's visibility is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, find(a, R.id.tv_free_cash_msg).getVisibility());
    }

    @Test
    public void tappingTheCoinBoxEarnsAPointOnTheServer() {
        ServerState.User me = walker(350);
        int before = me.point;
        LockScreenActivity a = openLockScreen();
        View box = find(a, R.id.coinbox);
        // The box appears asynchronously and may be visible before it accepts clicks, so the wait
        // covers both.
        waitFor(() -> box.getVisibility() == View.VISIBLE && box.isClickable());
        box.performClick();
        // One tap harvests 100 steps: harvested steps go from 0 to 100 while 250 of the 350 stay
        // unharvested.
        waitFor(() -> pref().getInt("LOCKSCREEN_HARVESTED_STEPS", 0) == 100);
        assertEquals(before + 1, me.point);
        // The server counts coins per day; one tap records exactly one for today.
        assertEquals(Integer.valueOf(1), me.coins.get(LocalDate.now()));
        assertEquals(me.point, pref().getInt("POINT", -1));
        // The toast-like label shows the single point earned, with the localised point word.
        assertEquals("+ 1 " + a.getString(R.string.point), text(a.getWindow().getDecorView(), R.id.cash));
    }

    private static void tapCoinBox(LockScreenActivity a) {
        View box = find(a, R.id.coinbox);
        waitFor(() -> box.getVisibility() == View.VISIBLE && box.isClickable());
        box.performClick();
    }

    @Test
    public void coinBoxStopsAtTheDailyCapWhichAnAuthorisedBandRaises() {
        ServerState.User me = walker(10350);
        // 100 coins × 100 steps = 10000 steps already cashed today, which is the regular daily
        // cap.
        me.coins.put(LocalDate.now(), 100);          // 10000 steps already harvested today
        int before = me.point;
        LockScreenActivity a = openLockScreen();
        tapCoinBox(a);
        // At the cap, the client marks harvested steps up to 10000 without earning, then shows a
        // fixed toast message.
        waitFor(() -> pref().getInt("LOCKSCREEN_HARVESTED_STEPS", 0) == 10000);
        assertEquals("오늘 받을 수 있는 1만 캐시를 모두 받았습니다.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        View box = find(a, R.id.coinbox);
        waitFor(() -> box.getVisibility() == View.GONE);
        assertEquals(before, me.point);
        // Tears the first instance down fully, so the next `openLockScreen` starts a fresh
        // activity and re-reads the band prefs.
        lockScreen.pause().stop().destroy();

        // a band authorised today lifts the cap to 20000
        me.watch = java.time.OffsetDateTime.now().minusHours(1).toString();
        com.dalritix.dalritix.cashband.util.CashBandAuthUtil.getInstance().setAuthTime(app(), new org.joda.time.DateTime().minusHours(1));
        pref().edit().putBoolean("IS_CASHWATCH_USER", true).putBoolean("LOCKSCREEN_CASHWATCH_AUTH_MESSAGE", true).commit();
        a = openLockScreen();
        tapCoinBox(a);
        // Above the normal cap, one tap again earns one point and moves harvested steps from 10000
        // to 10100. The band counter tracks the same value.
        waitFor(() -> pref().getInt("LOCKSCREEN_HARVESTED_STEPS", 0) == 10100);
        assertEquals(before + 1, me.point);
        assertEquals(10100, pref().getInt("CURRENT_WATCH_HARVEST_STEPS", 0));

        // once the authorisation is older than a day the server holds the 10000 cap again
        me.watch = java.time.OffsetDateTime.now().minusHours(30).toString();
        tapCoinBox(a);
        // After the refusal, harvested steps jump to 20000 while the point total stays at its
        // previous value.
        waitFor(() -> pref().getInt("LOCKSCREEN_HARVESTED_STEPS", 0) == 20000);
        assertEquals(before + 1, me.point);
    }

    @Test
    public void coinBoxErrorsBannedUserAndExpiredToken() {
        ServerState.User me = walker(550);
        me.banned = true;
        LockScreenActivity a = openLockScreen();
        tapCoinBox(a);
        // Dialogs are created asynchronously after the server's reply, so the test polls for one.
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        android.app.Dialog banned = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.error_black_list), text(banned.getWindow().getDecorView(), android.R.id.message));
        // A banned user's tap must not mark any steps as harvested; the default -1 tells this
        // apart from a missing key.
        assertEquals(0, pref().getInt("LOCKSCREEN_HARVESTED_STEPS", -1));
        banned.dismiss();
        lockScreen.pause().stop().destroy();

        me.banned = false;
        // Clearing the server's tokens makes the app's stored token unknown to the server, which
        // produces the expired-token reply.
        server.state.tokens.clear();                    // the token has expired on the server
        a = openLockScreen();
        tapCoinBox(a);
        waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.error_exp_token), shadowOf(d).getMessage().toString());
        // Confirming the expired-token dialog signs out: the user id and the static token are
        // cleared.
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(pref().getString("USER_ID", null));
        assertNull(DalriTixApp.token);
        Intent next = shadowOf(a).getNextStartedActivity();
        // Other activities may be started before the splash screen. The loop skips them until the
        // splash intent or the end of the queue.
        while (next != null && !next.getComponent().getClassName().equals(com.dalritix.dalritix.activity.SplashActivity.class.getName())) {
            next = shadowOf(a).getNextStartedActivity();
        }
        assertNotNull(next);
    }

    @Test
    public void drawerShowsPointsTeamAndWeatherAndTheRankShortcutJoinsTheBattle() {
        ServerState.User me = walker(0);
        // Sets the server-side points that the drawer should fetch and show.
        me.point = 1234;
        ServerState.Team t = team("새벽걷기", me);
        // This flag asks the app to reload the cash value from the server rather than reuse a
        // cached one.
        DalriTixApp.shouldRefreshCash = true;
        // Without the fine-location permission, the passive provider's last location would not be
        // readable for the weather lookup.
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager lm = (android.location.LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        android.location.Location here = new android.location.Location(android.location.LocationManager.PASSIVE_PROVIDER);
        here.setLatitude(35.16);
        here.setLongitude(129.16);
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.PASSIVE_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(android.location.LocationManager.PASSIVE_PROVIDER, here);

        LockScreenActivity a = openLockScreen();
        find(a, R.id.rl_navi_handle).performClick();      // the handle opens the drawer
        // Takes the layout's second child as the drawer panel that holds the cash, team and
        // weather views.
        View root = a.drawerLayout.getChildAt(1);
        // the drawer slides in frame by frame (what drawing each frame does here)
        waitFor(() -> {
            // Robolectric does not draw frames, so each poll advances the drawer's slide animation
            // by hand. Without it the drawer would never finish opening.
            a.drawerLayout.computeScroll();
            return text(root, R.id.cash).equals("1234") && text(root, R.id.tv_team_name).equals("#새벽걷기")
                    && text(root, R.id.weather_title).length() > 0;
        });
        // The weather line combines the server's weather with the district name looked up for the
        // fixed coordinates.
        assertEquals("비 9°C (해운대구)", text(root, R.id.weather_title));
        assertEquals(View.VISIBLE, find(a, R.id.logged_in).getVisibility());
        assertEquals(View.GONE, find(a, R.id.logged_out).getVisibility());
        // Opening the drawer stores the user's team id locally.
        assertEquals(t.id, pref().getString("KEY_MY_TEAM_ID", null));

        find(a, R.id.rank).performClick();
        Intent main = nextStarted();
        assertEquals(DalriTixMainActivity.class.getName(), main.getComponent().getClassName());
        // The rank shortcut opens the main screen on tab index 2, passed under the extra key as
        // spelled.
        assertEquals(2, main.getIntExtra("start_postion", -1));
        // Joining the battle must add the user to the server's member set for the id saved in
        // prefs.
        assertTrue(server.state.stepBetMembers.get(pref().getString("STEPBET_ID", null)).contains(me.id));
    }

    /** Picks an entry of the lock screen's more menu (the item whose order the code switches on). */
    private static Intent pickMoreMenu(LockScreenActivity a, int order) {
        // Idling after the click lets the popup menu be created before the fragment field is read.
        find(a, R.id.iv_more_menu).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Assumes the first fragment is the one that owns the more-menu popup.
        android.support.v4.app.Fragment main = a.getSupportFragmentManager().getFragments().get(0);
        android.view.Menu menu;
        try {
            // The popup is private to the fragment, so reflection reads `mMoreMenu`. Renaming that
            // field breaks this helper with a `RuntimeException`.
            java.lang.reflect.Field f = main.getClass().getDeclaredField("mMoreMenu");
            f.setAccessible(true);
            menu = ((android.support.v7.widget.PopupMenu) f.get(main)).getMenu();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        for (int i = 0; i < menu.size(); i++) {
            // Items are matched by their order value, and each item with that order is performed
            // with flags 0.
            if (menu.getItem(i).getOrder() == order) ((android.support.v7.view.menu.MenuBuilder) menu).performItemAction(menu.getItem(i), 0);
        }
        // Returns the next queued activity, or null if the chosen item started none.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Taps the row of the preference with this key in the settings list. */
    private static void tapPreference(android.preference.PreferenceActivity s, String key) {
        android.widget.ListView list = s.getListView();
        // The preference list's adapter also contains category headers, so each entry is checked
        // for being a `Preference` with this key.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof android.preference.Preference && key.equals(((android.preference.Preference) item).getKey())) {
                // Clicks the row so the preference's own click handling runs, then idles for any
                // dialog or activity it opens.
                shadowOf(list).performItemClick(i);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails clearly when the key is missing from the visible list.
        throw new AssertionError("no preference " + key);
    }

    @Test
    public void settingsFromTheLockScreenMenuTurnTheLockScreenOffForFourHours() {
        walker(0);
        LockScreenActivity a = openLockScreen();
        // The more-menu item with order 500 opens the settings screen.
        Intent open = pickMoreMenu(a, 500);
        assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        tapPreference(s, "SETTINGS_LOCKSCREEN_SOUND");
        assertFalse(pref().getBoolean("SETTINGS_LOCKSCREEN_SOUND", true));
        // The lock-screen fragment keeps a static copy of the sound setting, which must follow the
        // preference.
        assertFalse(LockScreenCenterFragment.bSound);

        tapPreference(s, "SETTINGS_SHOW_ON_LOCKSCREEN");
        android.app.Dialog off = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Turning the lock screen off opens this dialog first instead of flipping the switch at
        // once.
        assertTrue(off instanceof com.dalritix.dalritix.lockscreen.OffDialog);
        ((android.widget.Spinner) off.findViewById(R.id.spinner)).setSelection(1);   // 4시간 동안 끄기
        // Idles after changing the spinner to its second entry, so the dialog's selection listener
        // has run before confirming.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        long now = System.currentTimeMillis();
        off.findViewById(R.id.confirm).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        long until = pref().getLong("LOCKSCREEN_OFF_DATETIME", 0);
        // The stored end time must be within one minute of now plus 4 × 3,600,000 = 14,400,000 ms.
        assertTrue(Math.abs(until - (now + 4 * 3600000L)) < 60000L);
        // Confirming also turns the show-on-lock-screen switch off.
        assertFalse(pref().getBoolean("SETTINGS_SHOW_ON_LOCKSCREEN", true));

        tapPreference(s, "preference_faq");
        Intent faq = shadowOf(s).getNextStartedActivity();
        assertEquals(DalriTixCommonWebviewActivity.class.getName(), faq.getComponent().getClassName());
        // The FAQ row opens the shared web view on the app's FAQ URL constant.
        assertEquals(AppConstants.DALRITIX_FAQ_URL, faq.getStringExtra("url"));

        tapPreference(s, "preference_feedback");
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) ask).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Accepting the feedback dialog starts some activity (the mail intent); only its presence
        // is checked.
        Intent mail = shadowOf(s).getNextStartedActivity();
        assertNotNull(mail);
    }

    @Test
    public void wallpaperBuiltInOrFromTheGalleryIsSavedOnTheServer() throws Exception {
        ServerState.User me = walker(0);
        LockScreenActivity a = openLockScreen();
        // The more-menu item with order 200 opens wallpaper selection.
        Intent open = pickMoreMenu(a, 200);
        assertEquals(com.dalritix.dalritix.lockscreen.BackgroundSelectActivity.class.getName(), open.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<com.dalritix.dalritix.lockscreen.BackgroundSelectActivity> c =
                Robolectric.buildActivity(com.dalritix.dalritix.lockscreen.BackgroundSelectActivity.class, open).setup();
        android.widget.GridView grid = (android.widget.GridView) c.get().findViewById(R.id.gv_local_list);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Grid position 3 holds a built-in image; choosing it saves the name `re_3` locally and on
        // the server, then finishes the activity.
        shadowOf(grid).performItemClick(3);
        waitFor(() -> c.get().isFinishing());
        assertEquals("re_3", me.bgImageUrl);
        assertEquals("re_3", pref().getString("LOCKSCREEN_BACKGROUND_PATH", null));

        // the gallery tile: pick a photo, crop it, upload it
        org.robolectric.android.controller.ActivityController<com.dalritix.dalritix.lockscreen.BackgroundSelectActivity> g =
                Robolectric.buildActivity(com.dalritix.dalritix.lockscreen.BackgroundSelectActivity.class, open).setup();
        android.widget.GridView grid2 = (android.widget.GridView) g.get().findViewById(R.id.gv_local_list);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Position 0 is the gallery tile; it starts a content picker for a result instead of
        // saving anything.
        shadowOf(grid2).performItemClick(0);
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(g.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // A real 90×160 JPEG is written, so the crop and upload steps have bytes to read.
        java.io.File photo = new java.io.File(app().getCacheDir(), "walk.jpg");
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(90, 160, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returns the picked file's URI, which makes the activity start the crop screen with
        // `UCrop.REQUEST_CROP`.
        shadowOf(g.get()).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(g.get()).getNextStartedActivityForResult();
        assertEquals(com.yalantis.ucrop.UCrop.REQUEST_CROP, crop.requestCode);
        android.net.Uri cropped = crop.intent.getParcelableExtra(com.yalantis.ucrop.UCrop.EXTRA_OUTPUT_URI);
        // Copies the photo to the crop's output path, so the result looks like a finished crop.
        java.nio.file.Files.copy(photo.toPath(), new java.io.File(cropped.getPath()).toPath());
        shadowOf(g.get()).receiveResult(crop.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra(com.yalantis.ucrop.UCrop.EXTRA_OUTPUT_URI, cropped));
        waitFor(() -> g.get().isFinishing());
        // The uploaded image's URL must contain "background", and the same URL must be stored
        // locally.
        assertTrue(me.bgImageUrl, me.bgImageUrl.contains("background"));
        assertEquals(me.bgImageUrl, pref().getString("LOCKSCREEN_BACKGROUND_PATH", null));
        boolean stored = false;
        // Stored image keys and the user's URL may differ by a prefix, so a suffix match in either
        // direction counts.
        for (String k : server.state.images.keySet()) stored |= me.bgImageUrl.endsWith(k) || k.endsWith(me.bgImageUrl);
        assertTrue("the photo's bytes reached the server", stored);
    }

    @Test
    public void webPagesLoadTheirUrlAndHandAppLinksToAndroid() {
        walker(0);
        // The first server news article gives a URL known to the fake server.
        String page = server.state.news.get(0).url;
        DalriTixCommonWebviewActivity w = Robolectric.buildActivity(DalriTixCommonWebviewActivity.class,
                new Intent(app(), DalriTixCommonWebviewActivity.class).putExtra("url", page).putExtra("title", "뉴스")).setup().get();
        android.webkit.WebView web = (android.webkit.WebView) w.findViewById(R.id.webView);
        // On creation, the web view loads the `url` extra and takes its bar title from the `title`
        // extra.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertEquals("뉴스", w.getSupportActionBar().getTitle());
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // `market:` links are handed to Android as a view intent, and the web view does not load
        // them.
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=com.example.walk"));
        assertEquals("market://details?id=com.example.walk", shadowOf(w).getNextStartedActivity().getDataString());
        // an intent: link to an app that is not installed goes to its store page
        assertTrue(client.shouldOverrideUrlLoading(web, "intent://open#Intent;scheme=walk;package=com.example.other;end"));
        // An `intent:` link whose package is not installed becomes a store link for that package,
        // and the current page stays loaded.
        assertEquals("market://details?id=com.example.other", shadowOf(w).getNextStartedActivity().getDataString());
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // Plain http links stay in the web view, since the client returns false.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://news.walkreward.example/next"));

        // links in the ad page open in it
        com.dalritix.dalritix.util.ad.DalritixAdWebView ad = Robolectric.buildActivity(com.dalritix.dalritix.util.ad.DalritixAdWebView.class,
                new Intent(app(), com.dalritix.dalritix.util.ad.DalritixAdWebView.class).putExtra("url", "http://www.walkreward.example/event")).setup().get();
        android.webkit.WebView adWeb = (android.webkit.WebView) ad.findViewById(R.id.common_webview);
        assertEquals("http://www.walkreward.example/event", shadowOf(adWeb).getLastLoadedUrl());
        // The ad page's client also keeps links to other hosts inside its own web view.
        assertFalse(shadowOf(adWeb).getWebViewClient().shouldOverrideUrlLoading(adWeb, "http://elsewhere.example/"));

        // sharing a link opens the chooser with it and closes
        com.dalritix.dalritix.lockscreen.UrlShareActivity share = Robolectric.buildActivity(com.dalritix.dalritix.lockscreen.UrlShareActivity.class,
                new Intent(app(), com.dalritix.dalritix.lockscreen.UrlShareActivity.class).putExtra("url", page)).setup().get();
        // The share activity wraps a text intent carrying the URL in a chooser, then finishes
        // itself at once.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(page, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.isFinishing());
    }

    @Test
    public void newDayUploadsYesterdaysTotalAndResetsTheCountersAndAnUpdateRestartsTheService() {
        ServerState.User me = walker(4200);
        String yesterday = new org.joda.time.DateTime().minusDays(1).toString("yyyyMMdd");
        // An unlock date of yesterday makes the service treat the first reading as a new day, so
        // it must reset the harvested count and the ad count.
        pref().edit().putString("LOCKSCREEN_UNLOCK_DATE", yesterday).putInt("LOCKSCREEN_HARVESTED_STEPS", 4000)
                .putInt("LOCKSCREEN_SHOW_AD_COUNT", 5).commit();
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
        shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        LockScreenService service = bootStepService();
        stepCounter(100);
        // The baseline is 100, so 110 adds 10 steps.
        stepCounter(110);       // the first upload of the new day carries the old day's total
        // The service clears its static pending difference once it has processed the reading, and
        // the test waits for that.
        waitFor(() -> LockScreenService.stepDiff == 0);
        int sent = today(me);
        ServerState.User u = me;
        int[] y = u.steps.get(LocalDate.now().minusDays(1));
        // Yesterday's total may be filed under either day, so both days are summed: 4200 + 10 =
        // 4210.
        for (int i = 0; y != null && i < y.length; i++) sent += y[i];
        assertEquals(4210, sent);
        assertEquals(0, pref().getInt("steps", -1));
        assertEquals(0, pref().getInt("LOCKSCREEN_HARVESTED_STEPS", -1));
        assertEquals(0, pref().getInt("LOCKSCREEN_SHOW_AD_COUNT", -1));
        // The reset moves the unlock date to today, so the reset runs only once per day.
        assertEquals(new org.joda.time.DateTime().toString("yyyyMMdd"), pref().getString("LOCKSCREEN_UNLOCK_DATE", null));
        service.onDestroy();

        // an app update starts the service again
        pref().edit().putBoolean("SAVE_PHONE_NUMBER", true).commit();
        // A package-replaced broadcast must start the service again and clear the
        // saved-phone-number flag.
        app().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        boolean started = false;
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            // The queue of started services is drained, and any intent for `LockScreenService`
            // counts.
            started |= i.getComponent() != null && i.getComponent().getClassName().equals(LockScreenService.class.getName());
        }
        assertTrue(started);
        assertFalse(pref().getBoolean("SAVE_PHONE_NUMBER", true));
    }

    @Test
    public void aStickyRestartOpensTheLockScreenOnceOnScreenOff() {
        walker(0);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
        shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        // the system brings the sticky service back: a new instance is created, then started with no intent
        LockScreenService service = Robolectric.buildService(LockScreenService.class).create().get();
        // A sticky restart delivers a null intent; the service must still register its screen-off
        // handling.
        service.onStartCommand(null, 0, 1);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The first screen-off after the restart opens the lock screen.
        assertEquals(LockScreenActivity.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After the queue is idled, no second lock-screen start may follow from that one
        // screen-off.
        assertNull(shadowOf(app()).getNextStartedActivity());       // not a second time
        service.onDestroy();
    }
}
