package com.dalritix.dalritix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.dalritix.dalritix.activity.AuthSMSActivity;
import com.dalritix.dalritix.activity.LoginActivity;
import com.dalritix.dalritix.activity.ProfileActivity;
import com.dalritix.dalritix.activity.ShopItemActivity;
import com.dalritix.dalritix.activity.TOSActivity;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.model.StepsTableModel;
import com.dalritix.dalritix.util.network.model.User;
import com.dalritix.server.ServerState;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.Profile;
import com.kakao.auth.Session;
import com.kakao.usermgmt.response.model.UserProfile;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Account jobs: login (A2), terms (A3), profile (A4), signup (A5), SMS check (A6), install referrer (A7). */
public class AccountJobsTest extends AppTestBase {

    @After
    public void resetSdkState() {
        Session.setAccount(null, null);
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private static SharedPreferences pref() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String startedClass(Intent i) {
        return i.getComponent().getClassName();
    }

    private static ServerState.User serverUserBy(java.util.function.Predicate<ServerState.User> p) {
        synchronized (server.state) {
            for (ServerState.User u : server.state.users.values()) {
                if (p.test(u)) return u;
            }
        }
        return null;
    }

    /** The app as installed from a link: the store's referrer broadcast, then the start, then the guest button. */
    @Test
    public void guestLoginFromTheStartSendsReferrerAndAdIdAndGoesToTerms() {
        app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app().getPackageName())
                .putExtra("referrer", "utm_source=invite&uid=FRIEND7"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FRIEND7", pref().getString("REFERRER", null));
        pref().edit().putString("KEY_ADID", "ad-id-1").commit();

        launch();
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), startedClass(login));
        Activity a = start(login);
        tap(a, R.id.justgo);

        Intent tos = nextStarted();
        assertEquals(TOSActivity.class.getName(), startedClass(tos));
        User sent = (User) tos.getSerializableExtra("user");
        String uuid = Utils.getDeviceUUID(app());
        ServerState.User u = serverUserBy(x -> uuid.equals(x.uid));
        assertNotNull(u);
        assertEquals(u.id, sent.uid);
        assertEquals("FRIEND7", u.recommender);
        assertEquals("ad-id-1", u.adId);
        assertEquals(u.id, server.state.tokens.get(pref().getString("TOKEN", null)));
        assertEquals(u.code, pref().getString("CODE", null));
        assertFalse(pref().getBoolean("IS_LOGIN", true));
        assertFalse(pref().getBoolean("GUEST_AUTH_SMS", true));
        assertTrue(a.isFinishing());
    }

    /** A Kakao account the server knows with a whole profile: today's steps come back into the step DB, then main. */
    @Test
    public void kakaoLoginOfAKnownUserStoresTodaysStepsAndOpensMain() {
        ServerState.User u = signIn("카카오걷기");
        u.kakao = "424242";
        int[] hours = new int[24];
        hours[0] = 1200;
        hours[1] = 3456;
        u.steps.put(LocalDate.now(), hours);
        pref().edit().clear().commit();
        Session.setAccount(new UserProfile(424242L, "카카오걷기", "http://k.example/p.png"), "kakao-token");

        Activity a = start(new Intent(app(), LoginActivity.class));
        tap(a, R.id.login_kakaoBtn);

        assertEquals(DalriTixMainActivity.class.getName(), startedClass(nextStarted()));
        assertEquals(u.id, server.state.tokens.get(pref().getString("TOKEN", null)));
        assertTrue(pref().getBoolean("IS_LOGIN", false));
        assertEquals(4656, pref().getInt("steps", 0));
        assertEquals(4600, pref().getInt("LOCKSCREEN_HARVESTED_STEPS", 0));
        assertEquals(175, pref().getInt("HEIGHT", 0));
        assertEquals("19900517", pref().getString("BIRTHDAY", null));
        List<StepsTableModel> today = DalriTixApp.StepsDBHelper.getTodaySteps();
        assertEquals(1200, today.get(0).steps);
        assertEquals(3456, today.get(1).steps);
    }

    /**
     * Facebook: the served SDK's login button asks for FacebookActivity; Facebook's sign-in service cannot be
     * reached here, so the test hands back the result that activity returns after a sign-in.
     */
    @Test
    public void facebookLoginRegistersANewUserFromTheSdkCallback() throws Exception {
        Activity a = start(new Intent(app(), LoginActivity.class));
        tap(a, R.id.login_faceBtn);

        Intent fb = nextStarted();
        assertEquals(FacebookActivity.class.getName(), startedClass(fb));
        Parcelable request = fb.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("fb-token-1", app().getString(R.string.facebook_app_id), "fb-555",
                Collections.singletonList("public_profile"), null, null, null, null, null);
        Method created = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        created.setAccessible(true);
        Intent result = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) created.invoke(null, request, token));
        shadowOf(a).receiveResult(fb, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        // the profile arrives after the token, as the SDK's profile request would bring it
        Profile.setCurrentProfile(new Profile("fb-555", "민", null, "김", "김민", Uri.parse("http://fb.example/555")));

        Intent tos = nextStarted();
        assertEquals(TOSActivity.class.getName(), startedClass(tos));
        ServerState.User u = serverUserBy(x -> "fb-555".equals(x.fb));
        assertNotNull(u);
        assertEquals("김민", u.nickname);
        assertTrue(u.profileUrl.contains("fb-555"));
        assertTrue(pref().getBoolean("IS_LOGIN", false));
        assertEquals("김민", pref().getString("NICKNAME", null));
    }
    /** A3: the terms as a guest's login opens them: both boxes through "agree to all", then the SMS check. */
    @Test
    public void termsAcceptedGoOnToTheSmsCheck() {
        User guest = new User();
        guest.uid = "guest-id";
        TOSActivity a = start(new Intent(app(), TOSActivity.class).putExtra("user", guest));
        assertEquals(TOSActivity.TOS1_URL, shadowOf((android.webkit.WebView) a.findViewById(R.id.twv_tos_1)).getLastLoadedUrl());
        assertEquals(TOSActivity.TOS2_URL, shadowOf((android.webkit.WebView) a.findViewById(R.id.twv_tos_2)).getLastLoadedUrl());

        tap(a, R.id.cb_agree_1);
        tap(a, R.id.tv_next_btn);
        assertEquals(a.getString(R.string.signup_tos_please), ShadowToast.getTextOfLatestToast());
        assertFalse(pref().getBoolean("PREFERENCE_TOS_ACCEPTED", false));

        tap(a, R.id.cb_all_agree);
        assertTrue(((android.widget.CheckBox) a.findViewById(R.id.cb_agree_2)).isChecked());
        tap(a, R.id.tv_next_btn);
        assertTrue(pref().getBoolean("PREFERENCE_TOS_ACCEPTED", false));
        Intent next = nextStarted();
        assertEquals(AuthSMSActivity.class.getName(), startedClass(next));
        assertEquals("join", next.getStringExtra("type"));
        assertTrue(a.isFinishing());
    }

    /** A3 branches: a signed-in member (or an SMS-checked guest) goes straight to the profile; back logs out. */
    @Test
    public void termsSkipTheSmsCheckForMembersAndBackLogsOut() {
        User member = new User();
        member.uid = "member-id";
        pref().edit().putBoolean("IS_LOGIN", true).putString("TOKEN", "t").commit();
        TOSActivity a = start(new Intent(app(), TOSActivity.class).putExtra("user", member));
        tap(a, R.id.cb_all_agree);
        tap(a, R.id.tv_next_btn);
        Intent next = nextStarted();
        assertEquals(ProfileActivity.class.getName(), startedClass(next));
        assertEquals("member-id", ((User) next.getSerializableExtra("user")).uid);

        TOSActivity b = start(new Intent(app(), TOSActivity.class).putExtra("user", member));
        tap(b, R.id.toolbar_back_btn);
        assertEquals(LoginActivity.class.getName(), startedClass(nextStarted()));
        assertNull(pref().getString("TOKEN", null));
        assertFalse(pref().getBoolean("PREFERENCE_TOS_ACCEPTED", false));
    }

    /** A6 for the join: the phone gets a code (read from the server's state), a wrong code is refused, the right one opens the profile. */
    @Test
    public void smsCheckOfAJoiningUserOpensTheProfile() {
        ServerState.User u = signIn("문자인증");
        Activity a = start(new Intent(app(), AuthSMSActivity.class).putExtra("type", "join").putExtra("root", "login"));
        EditText phone = a.findViewById(R.id.et_phone);
        EditText code = a.findViewById(R.id.et_auth_code);

        tap(a, R.id.tv_confirm_btn);
        assertEquals("먼저 인증번호를 받아 주세요.", ShadowToast.getTextOfLatestToast());
        phone.setText("1234");
        tap(a, R.id.tv_submit_btn);
        assertEquals("휴대폰 번호를 정확히 입력해 주세요.", ShadowToast.getTextOfLatestToast());
        assertTrue(server.state.smsCodes.isEmpty() || server.getSmsCode("1234") == null);

        phone.setText("010-2345-6789");
        tap(a, R.id.tv_submit_btn);
        waitFor(() -> "인증번호를 보냈습니다.".equals(ShadowToast.getTextOfLatestToast()));
        String sent = server.getSmsCode("01023456789");
        assertNotNull(sent);

        code.setText(sent.equals("000000") ? "111111" : "000000");
        tap(a, R.id.tv_confirm_btn);
        waitFor(() -> "인증번호가 올바르지 않습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(u.smsAuth);

        code.setText(sent);
        tap(a, R.id.tv_confirm_btn);
        Intent next = nextStarted();
        assertEquals(ProfileActivity.class.getName(), startedClass(next));
        assertEquals("문자인증", ((User) next.getSerializableExtra("user")).nickname);
        assertTrue(next.getBooleanExtra("from_signup", false));
        assertTrue(u.smsAuth);
        assertEquals("01023456789", u.phone);
        assertTrue(pref().getBoolean("GUEST_AUTH_SMS", false));
    }

    /** A6 for a purchase: after the check the shop item the purchase started from opens again. */
    @Test
    public void smsCheckForAPurchaseReturnsToTheShopItem() {
        ServerState.User u = signIn("쇼핑");
        Activity a = start(new Intent(app(), AuthSMSActivity.class).putExtra("type", "shop").putExtra("id", "G100"));
        ((EditText) a.findViewById(R.id.et_phone)).setText("01098765432");
        tap(a, R.id.tv_submit_btn);
        waitFor(() -> "인증번호를 보냈습니다.".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) a.findViewById(R.id.et_auth_code)).setText(server.getSmsCode("01098765432"));
        tap(a, R.id.tv_confirm_btn);
        Intent next = nextStarted();
        assertEquals(ShopItemActivity.class.getName(), startedClass(next));
        assertEquals("G100", next.getStringExtra("id"));
        assertTrue(u.smsAuth);
    }
}
