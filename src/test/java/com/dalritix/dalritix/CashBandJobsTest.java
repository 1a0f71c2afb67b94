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
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalritix.dalritix.cashband.BandSearchActivity;
import com.dalritix.dalritix.cashband.CashBandMainActivity;
import com.dalritix.dalritix.cashband.PermissionCheckActivity;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.server.ServerState;
import com.zeroner.android_zeroner_ble.bluetooth.WristBandDevice;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The cash band, part 1 (issue 14): hub, pairing, band keys and camera, background sync, guide. */
public class CashBandJobsTest extends AppTestBase {

    private static final String MAC = "C1:A5:B0:00:00:01";

    @Before
    public void freshBand() {
        WristBandDevice.reset();
        // The search screen's rings pulse while a scan runs: frames come only as test time passes.
        ShadowChoreographer.setPaused(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    // ### helpers ###

    private static SharedPreferences pref() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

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

    // ### H2 pairing ###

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
}
