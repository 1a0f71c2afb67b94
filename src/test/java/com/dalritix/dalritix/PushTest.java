/*
 * Robolectric tests of push handling, checked by reading the next activity intent the shadowed
 * application recorded. Taps go straight into NotificationOpenedHandler with a "type" and "value"
 * in the payload's additional data, and the type picks the screen. Sign-in state is USER_ID and
 * NICKNAME in default shared preferences, and without it the member screens route to
 * SplashActivity. One test resets Firebase statics, seeds a token, starts
 * MyFirebaseInstanceIDService and waits for the token to reach PUSH_ID and the server's user
 * record.
 */
package com.dalritix.dalritix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.dalritix.dalritix.activity.CouponActivity;
import com.dalritix.dalritix.activity.DalriTixCommonWebviewActivity;
import com.dalritix.dalritix.activity.LottoActivity;
import com.dalritix.dalritix.activity.MyPageActivity;
import com.dalritix.dalritix.activity.SplashActivity;
import com.dalritix.dalritix.activity.ViralActivity;
import com.dalritix.dalritix.freecash.activity.FreeCashAdActivity;
import com.dalritix.server.ServerState;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

public class PushTest extends AppTestBase {

    @Before
    public void pointFacebookAtThisApp() throws Exception {
        // the handler starts its screen from the context the Facebook SDK keeps, a static that an earlier test set
        Field context = FacebookSdk.class.getDeclaredField("applicationContext");
        // The field is private, so it must be made accessible; it is static, so set receives null
        // as its target object.
        context.setAccessible(true);
        context.set(null, app());
    }

    /**
     * Builds only the object chain the handler reads (result, notification, payload,
     * additionalData), calls the handler directly and returns the next recorded start, or null if
     * none. Each getNextStartedActivity call removes that intent from the shadow's queue, so
     * consecutive taps never see each other's intents.
     */
    private static Intent tap(String type, String value) throws Exception {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.additionalData = new JSONObject().put("type", type).put("value", value);
        new NotificationOpenedHandler().notificationOpened(result);
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Passes an empty value because only the webview and extweb types read it; if nothing was
     * started, getComponent on the null intent throws.
     */
    private static String target(String type) throws Exception {
        return tap(type, "").getComponent().getClassName();
    }

    @Test
    public void tappedNotificationOpensTheScreenOfItsType() throws Exception {
        // With a stored user, the member-only types reach their own screens;
        // signedOutUserIsSentToTheSplash checks the same types with no user stored.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("USER_ID", "u1").putString("NICKNAME", "달리기왕").commit();
        assertEquals(FreeCashAdActivity.class.getName(), target("reward"));
        assertEquals(ViralActivity.class.getName(), target("viral"));
        assertEquals(MyPageActivity.class.getName(), target("mypage"));
        assertEquals(CouponActivity.class.getName(), target("coupon"));
        assertEquals(LottoActivity.class.getName(), target("lotto"));
        assertEquals(SplashActivity.class.getName(), target("main"));
        // A webview tap carries its value to DalriTixCommonWebviewActivity as the "url" extra.
        Intent web = tap("webview", "http://www.walkreward.example/event");
        assertEquals(DalriTixCommonWebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.walkreward.example/event", web.getStringExtra("url"));
        // An extweb tap builds an ACTION_VIEW intent whose data is the value, not an intent naming
        // a component in this app.
        Intent ext = tap("extweb", "http://www.walkreward.example/notice");
        assertEquals(Intent.ACTION_VIEW, ext.getAction());
        assertEquals("http://www.walkreward.example/notice", ext.getDataString());
        // a link that no app opens falls back to the splash
        shadowOf(app()).checkActivities(true);
        assertEquals(SplashActivity.class.getName(), target("extweb"));
    }

    @Test
    public void signedOutUserIsSentToTheSplash() throws Exception {
        // This test stores no USER_ID, so each of these five types lands on SplashActivity instead
        // of its screen.
        for (String type : new String[]{"reward", "viral", "mypage", "coupon", "lotto"}) {
            assertEquals(SplashActivity.class.getName(), target(type));
        }
    }

    @Test
    public void refreshedPushTokenIsSentToTheServer() throws Exception {
        // Firebase keeps its app and its token store in statics that an earlier test's context filled
        FirebaseApp.clearInstancesForTest();
        // This static is cleared so that FirebaseInstanceId does not keep a store built from an
        // earlier context.
        Field store = FirebaseInstanceId.class.getDeclaredField("zzb");
        store.setAccessible(true);
        store.set(null, null);
        FirebaseApp.initializeApp(app());
        ServerState.User user = signIn("달리기왕");
        // Writes the token entry, push-token-1 with the current time, into the shared preferences
        // file named com.google.android.gms.appid under the key the test uses.
        app().getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|100000000000|*", "{\"token\":\"push-token-1\",\"appVersion\":\"1\",\"timestamp\":" + System.currentTimeMillis() + "}")
                .commit();
        // The INSTANCE_ID_EVENT intent starts the service; startCommand(0, 1) means no flags and
        // start id 1.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        // The upload is asynchronous, so the test polls for PUSH_ID before checking that the
        // server's user record got the same token.
        waitFor(() -> "push-token-1".equals(PreferenceManager.getDefaultSharedPreferences(app()).getString("PUSH_ID", null)));
        assertEquals("push-token-1", user.pushId);
    }

    @Test
    public void oneSignalOpensOnlyTheScreenTheHandlerRoutesTo() throws Exception {
        pref().edit().putString("USER_ID", "u1").putString("NICKNAME", "달리기왕").commit();
        // The "a" object carries the same "type" field that the handler routes on, so "lotto"
        // should open LottoActivity as in the direct taps.
        JSONObject custom = new JSONObject().put("i", "n1").put("a", new JSONObject().put("type", "lotto"));
        OneSignal.handleNotificationOpen(app(), new JSONArray().put(new JSONObject().put("custom", custom)), false);
        assertEquals(LottoActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app()).getNextStartedActivity());   // no launcher screen besides it
    }
}
