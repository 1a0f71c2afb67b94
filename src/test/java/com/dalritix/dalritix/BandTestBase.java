package com.dalritix.dalritix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dalritix.dalritix.cashband.BandSearchActivity;
import com.dalritix.dalritix.cashband.CashBandMainActivity;
import com.dalritix.dalritix.cashband.PermissionCheckActivity;
import com.dalritix.dalritix.cashband.service.BandMassageService;
import com.dalritix.dalritix.cashband.util.CashBandAuthUtil;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.server.ServerState;
import com.zeroner.android_zeroner_ble.bluetooth.WristBandDevice;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Shared set-up of the band tests (BandJobsTest, BandAlarmFirmwareJobsTest): a band to find, and the user pairing it. */
public abstract class BandTestBase extends AppTestBase {

    static final String BAND_MAC = "AA:BB:CC:DD:EE:15";
    ServerState.User me;

    @Before
    public void freshBand() {
        // Frames come only as the clock moves: the search screen's rings pulse without end.
        ShadowChoreographer.setPaused(true);
        WristBandDevice.reset();
        WristBandDevice.addBand("cashwatch-15", BAND_MAC);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app()).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        // The user has given the app notification access in the system settings.
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app(), BandMassageService.class).flattenToString());
    }

    @After
    public void framesAsBefore() {
        ShadowChoreographer.setPaused(false);
    }

    /**
     * Runs the main looper past the next frame: with frames driven by the clock, a pending layout
     * holds plain messages behind its barrier until a frame runs.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
    }

    static void click(View v) {
        assertTrue("not clickable: " + v, v.performClick());
        idle();
    }

    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    static <T extends Activity> ActivityController<T> open(Class<T> type) {
        return open(type, new Intent(app(), type));
    }

    /** Scrolls a picker to a value: the picker takes it and tells its change listener, as a user's scroll does. */
    static void pick(NumberPicker picker, int value) {
        int old = picker.getValue();
        picker.setValue(value);
        NumberPicker.OnValueChangeListener l = shadowOf(picker).getOnValueChangeListener();
        if (l != null) l.onValueChange(picker, old, value);
        idle();
    }

    static View row(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            if (text.equals(((TextView) r.findViewById(textId)).getText().toString())) return r;
        }
        throw new AssertionError("no row " + text);
    }

    static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The user pairs the band the way the app leads them: hub, permission check, band search, pick;
     * the hub then connects it and makes the user a band user, the server authorising the band.
     */
    ActivityController<CashBandMainActivity> pairBand() {
        me = signIn("밴드" + System.nanoTime() % 1000);
        ActivityController<CashBandMainActivity> hub = open(CashBandMainActivity.class);
        click(hub.get().findViewById(R.id.fl_connect_btn));
        open(PermissionCheckActivity.class, started(PermissionCheckActivity.class));
        ActivityController<BandSearchActivity> search = open(BandSearchActivity.class, started(BandSearchActivity.class));
        WristBandDevice.announce(search.get());
        RecyclerView list = search.get().findViewById(R.id.rv_band_list);
        waitFor(() -> list.getChildCount() == 1);
        click(list.getChildAt(0));
        waitFor(() -> CashBandAuthUtil.getInstance().isEnable(app()));
        assertTrue(me.watch != null);
        search.pause().stop().destroy();
        hub.pause().resume();
        waitFor(() -> Utils.isCashWatchUser(app()));
        // The user waits until the hub has read the band (its battery shows last).
        waitFor(() -> hub.get().findViewById(R.id.tv_band_battery).getVisibility() == View.VISIBLE);
        idle();
        return hub;
    }
}
