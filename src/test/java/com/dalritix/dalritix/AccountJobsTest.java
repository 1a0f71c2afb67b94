/*
 * Robolectric tests that drive the account screens (login, terms, SMS check, profile, signup and
 * account deletion) through their real views. Each test checks the stored preferences and the
 * state of the test server that the app's requests change. A test starts activities from the
 * Intents the previous screen fired (nextStarted, then start) and clicks views with tap, which
 * also runs the main looper. It reads server.state while holding its lock. Server requests answer
 * asynchronously, so several steps poll with waitFor rather than idling once.
 */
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.view.ViewGroup;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import android.graphics.Bitmap;

import com.dalritix.dalritix.activity.AuthSMSActivity;
import com.dalritix.dalritix.activity.LoginActivity;
import com.dalritix.dalritix.activity.ProfileActivity;
import com.dalritix.dalritix.activity.QuitActivity;
import com.dalritix.dalritix.activity.SplashActivity;
import com.dalritix.dalritix.activity.ShopItemActivity;
import com.dalritix.dalritix.activity.SignupActivity;
import com.dalritix.dalritix.util.ImageUrlCache;
import com.dalritix.dalritix.fragment.SignupGenderFragment;
import com.dalritix.dalritix.fragment.SignupInviteFragment;
import com.dalritix.dalritix.fragment.SignupWeightFragment;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Account: login, terms, profile, signup, SMS check, install referrer. */
public class AccountJobsTest extends AppTestBase {

    @After
    public void resetSdkState() {
        // The Kakao session account, the Facebook access token and the current profile are static
        // and outlive an activity. Without this reset, a later test would start already logged in.
        Session.setAccount(null, null);
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent intent) {
        try {
            // Takes the class from the Intent's component, so the Intent must be explicit. setup()
            // takes the activity through create, start, resume and visible before returning it.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A class name that cannot be loaded ends the test with an unchecked exception, so
            // callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs what the click posted to the main thread, such as handlers and callbacks,
        // before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String startedClass(Intent i) {
        // An implicit Intent, such as the gallery pick, has no component, and this throws
        // NullPointerException on it.
        return i.getComponent().getClassName();
    }

    private static ServerState.User serverUserBy(java.util.function.Predicate<ServerState.User> p) {
        // Locks server.state while scanning, so a request being handled cannot change users
        // mid-loop. Returns the first match in the map's iteration order, or null.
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
        // The broadcast is limited to this package, as the store's referrer broadcast is. Its
        // receiver must store the uid value of the referrer under REFERRER.
        app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app().getPackageName())
                .putExtra("referrer", "utm_source=invite&uid=FRIEND7"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FRIEND7", pref().getString("REFERRER", null));
        // commit() writes synchronously, so the ad id is in place before the login sends it.
        pref().edit().putString("KEY_ADID", "ad-id-1").commit();

        // The first activity the app's start opens must be the login screen.
        launch();
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), startedClass(login));
        Activity a = start(login);
        tap(a, R.id.justgo);

        Intent tos = nextStarted();
        assertEquals(TOSActivity.class.getName(), startedClass(tos));
        User sent = (User) tos.getSerializableExtra("user");
        String uuid = Utils.getDeviceUUID(app());
        // The server user is found by the device UUID, which proves the guest registration carried
        // it along with the referrer and the ad id.
        ServerState.User u = serverUserBy(x -> uuid.equals(x.uid));
        assertNotNull(u);
        assertEquals(u.id, sent.uid);
        assertEquals("FRIEND7", u.recommender);
        assertEquals("ad-id-1", u.adId);
        // The stored TOKEN must map to this user in the server's token table.
        assertEquals(u.id, server.state.tokens.get(pref().getString("TOKEN", null)));
        assertEquals(u.code, pref().getString("CODE", null));
        // The default true makes these asserts fail if the key is absent, so the guest login must
        // have written false explicitly.
        assertFalse(pref().getBoolean("IS_LOGIN", true));
        assertFalse(pref().getBoolean("GUEST_AUTH_SMS", true));
        // The login screen finishes itself, so back from the terms cannot return to it.
        assertTrue(a.isFinishing());
    }

    /** A Kakao account the server knows with a whole profile: today's steps come back into the step DB, then main. */
    @Test
    public void kakaoLoginOfAKnownUserStoresTodaysStepsAndOpensMain() throws Exception {
        ServerState.User u = signIn("카카오걷기");
        u.kakao = "424242";
        int[] hours = new int[24];
        // hours holds hourly step counts; only the first two hours have steps, 1200 and 3456.
        hours[0] = 1200;
        hours[1] = 3456;
        u.steps.put(LocalDate.now(), hours);
        // Clearing here means the login has to rebuild the local state from the server alone.
        pref().edit().clear().commit();
        // The Kakao account id 424242 matches u.kakao, so the server treats the login as a known
        // user.
        Session.setAccount(new UserProfile(424242L, "카카오걷기", "http://k.example/p.png"), "kakao-token");

        Activity a = start(new Intent(app(), LoginActivity.class));
        tap(a, R.id.login_kakaoBtn);

        assertEquals(DalriTixMainActivity.class.getName(), startedClass(nextStarted()));
        assertEquals(u.id, server.state.tokens.get(pref().getString("TOKEN", null)));
        assertTrue(pref().getBoolean("IS_LOGIN", false));
        // 4656 is 1200 + 3456, the day's steps summed from the server's hourly counts.
        assertEquals(4656, pref().getInt("steps", 0));
        assertEquals(4600, pref().getInt("LOCKSCREEN_HARVESTED_STEPS", 0));
        // The height and birthday come from the server user that signIn set up. The birthday is
        // stored as digits only, unlike the server's dashed birth format seen in the signup tests.
        assertEquals(175, pref().getInt("HEIGHT", 0));
        assertEquals("19900517", pref().getString("BIRTHDAY", null));
        // Row 0 and row 1 carry hours[0] and hours[1], so the per-hour counts were written into
        // the step DB, not just their sum.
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

        // The login button starts FacebookActivity for a result. Its Intent carries the SDK's
        // request under the key read below.
        Intent fb = nextStarted();
        assertEquals(FacebookActivity.class.getName(), startedClass(fb));
        Parcelable request = fb.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The token's application id must equal the app's facebook_app_id, and fb-555 is the id
        // the server user is later found by.
        AccessToken token = new AccessToken("fb-token-1", app().getString(R.string.facebook_app_id), "fb-555",
                Collections.singletonList("public_profile"), null, null, null, null, null);
        // The factory is reached by reflection with setAccessible, so the result Parcelable is
        // built by the SDK's own code for this very request and token.
        Method created = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        created.setAccessible(true);
        Intent result = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) created.invoke(null, request, token));
        // Delivers RESULT_OK to the login activity's onActivityResult, as if FacebookActivity had
        // finished.
        shadowOf(a).receiveResult(fb, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        // the profile arrives after the token, as the SDK's profile request would bring it
        Profile.setCurrentProfile(new Profile("fb-555", "민", null, "김", "김민", Uri.parse("http://fb.example/555")));

        // Once the token and the profile are both present, the app registers the user and opens
        // the terms.
        Intent tos = nextStarted();
        assertEquals(TOSActivity.class.getName(), startedClass(tos));
        ServerState.User u = serverUserBy(x -> "fb-555".equals(x.fb));
        assertNotNull(u);
        // The nickname comes from the profile's full name, and the picture URL must contain the
        // Facebook user id.
        assertEquals("김민", u.nickname);
        assertTrue(u.profileUrl.contains("fb-555"));
        assertTrue(pref().getBoolean("IS_LOGIN", false));
        assertEquals("김민", pref().getString("NICKNAME", null));
    }
    /** The terms as a guest's login opens them: both boxes through "agree to all", then the SMS check. */
    @Test
    public void termsAcceptedGoOnToTheSmsCheck() {
        User guest = new User();
        guest.uid = "guest-id";
        TOSActivity a = start(new Intent(app(), TOSActivity.class).putExtra("user", guest));
        // Both WebViews load the terms pages from TOSActivity's constants when the screen is
        // created.
        assertEquals(TOSActivity.TOS1_URL, shadowOf((android.webkit.WebView) a.findViewById(R.id.twv_tos_1)).getLastLoadedUrl());
        assertEquals(TOSActivity.TOS2_URL, shadowOf((android.webkit.WebView) a.findViewById(R.id.twv_tos_2)).getLastLoadedUrl());

        tap(a, R.id.cb_agree_1);
        // With only the first box checked, next is refused with a toast and the acceptance flag
        // stays unset.
        tap(a, R.id.tv_next_btn);
        assertEquals(a.getString(R.string.signup_tos_please), ShadowToast.getTextOfLatestToast());
        assertFalse(pref().getBoolean("PREFERENCE_TOS_ACCEPTED", false));

        // The all-agree box also checks the second box, as the next assertion confirms.
        tap(a, R.id.cb_all_agree);
        assertTrue(((android.widget.CheckBox) a.findViewById(R.id.cb_agree_2)).isChecked());
        tap(a, R.id.tv_next_btn);
        assertTrue(pref().getBoolean("PREFERENCE_TOS_ACCEPTED", false));
        Intent next = nextStarted();
        assertEquals(AuthSMSActivity.class.getName(), startedClass(next));
        // type "join" tells the SMS screen that this is the signup path.
        assertEquals("join", next.getStringExtra("type"));
        assertTrue(a.isFinishing());
    }

    /** Terms branches: a signed-in member (or an SMS-checked guest) goes straight to the profile; back logs out. */
    @Test
    public void termsSkipTheSmsCheckForMembersAndBackLogsOut() {
        User member = new User();
        member.uid = "member-id";
        // IS_LOGIN true with a token marks a signed-in member, and the terms then open the profile
        // instead of the SMS check.
        pref().edit().putBoolean("IS_LOGIN", true).putString("TOKEN", "t").commit();
        TOSActivity a = start(new Intent(app(), TOSActivity.class).putExtra("user", member));
        tap(a, R.id.cb_all_agree);
        tap(a, R.id.tv_next_btn);
        Intent next = nextStarted();
        assertEquals(ProfileActivity.class.getName(), startedClass(next));
        // The same user the terms received is handed on to the profile.
        assertEquals("member-id", ((User) next.getSerializableExtra("user")).uid);

        // A second terms instance is used for the back button, since the first one has moved on.
        TOSActivity b = start(new Intent(app(), TOSActivity.class).putExtra("user", member));
        tap(b, R.id.toolbar_back_btn);
        assertEquals(LoginActivity.class.getName(), startedClass(nextStarted()));
        // Back clears both the token and the acceptance flag, so the user is logged out and must
        // accept again.
        assertNull(pref().getString("TOKEN", null));
        assertFalse(pref().getBoolean("PREFERENCE_TOS_ACCEPTED", false));
    }

    /** SMS check for the join: the phone gets a code (read from the server's state), a wrong code is refused, the right one opens the profile. */
    @Test
    public void smsCheckOfAJoiningUserOpensTheProfile() {
        ServerState.User u = signIn("문자인증");
        Activity a = start(new Intent(app(), AuthSMSActivity.class).putExtra("type", "join").putExtra("root", "login"));
        EditText phone = a.findViewById(R.id.et_phone);
        EditText code = a.findViewById(R.id.et_auth_code);

        tap(a, R.id.tv_confirm_btn);
        // Confirming before any code was requested is refused without contacting the server.
        assertEquals("먼저 인증번호를 받아 주세요.", ShadowToast.getTextOfLatestToast());
        phone.setText("1234");
        // "1234" is too short for a phone number, so it is refused locally.
        tap(a, R.id.tv_submit_btn);
        assertEquals("휴대폰 번호를 정확히 입력해 주세요.", ShadowToast.getTextOfLatestToast());
        // Either no code was issued at all, or none was issued for 1234.
        assertTrue(server.state.smsCodes.isEmpty() || server.getSmsCode("1234") == null);

        phone.setText("010-2345-6789");
        // The dashes are stripped: the server issued the code for 01023456789.
        tap(a, R.id.tv_submit_btn);
        // The code request answers asynchronously, so the test polls for the sent toast.
        waitFor(() -> "인증번호를 보냈습니다.".equals(ShadowToast.getTextOfLatestToast()));
        String sent = server.getSmsCode("01023456789");
        assertNotNull(sent);

        // Picks a code certain to differ from the one sent: 000000, or 111111 if 000000 was the
        // code issued.
        code.setText(sent.equals("000000") ? "111111" : "000000");
        tap(a, R.id.tv_confirm_btn);
        waitFor(() -> "인증번호가 올바르지 않습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code leaves the server's SMS flag unset.
        assertFalse(u.smsAuth);

        code.setText(sent);
        tap(a, R.id.tv_confirm_btn);
        Intent next = nextStarted();
        assertEquals(ProfileActivity.class.getName(), startedClass(next));
        assertEquals("문자인증", ((User) next.getSerializableExtra("user")).nickname);
        // from_signup tells the profile to run in signup mode.
        assertTrue(next.getBooleanExtra("from_signup", false));
        // After the right code, the server marks the user as checked and records the digits-only
        // phone number.
        assertTrue(u.smsAuth);
        assertEquals("01023456789", u.phone);
        assertTrue(pref().getBoolean("GUEST_AUTH_SMS", false));
    }

    /** SMS check for a purchase: after the check the shop item the purchase started from opens again. */
    @Test
    public void smsCheckForAPurchaseReturnsToTheShopItem() {
        ServerState.User u = signIn("쇼핑");
        // type "shop" with an item id makes the check return to that item instead of going to the
        // profile.
        Activity a = start(new Intent(app(), AuthSMSActivity.class).putExtra("type", "shop").putExtra("id", "G100"));
        ((EditText) a.findViewById(R.id.et_phone)).setText("01098765432");
        tap(a, R.id.tv_submit_btn);
        waitFor(() -> "인증번호를 보냈습니다.".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) a.findViewById(R.id.et_auth_code)).setText(server.getSmsCode("01098765432"));
        tap(a, R.id.tv_confirm_btn);
        Intent next = nextStarted();
        assertEquals(ShopItemActivity.class.getName(), startedClass(next));
        // The item id is passed back unchanged, so the item screen reopens on the same goods.
        assertEquals("G100", next.getStringExtra("id"));
        assertTrue(u.smsAuth);
    }
    /**
     * Profile in signup mode, as the SMS check opens it: a nickname up to 20 characters, a gallery photo through uCrop
     * and the upload, then PUT user and on to the signup. The photo comes back on the image host's path.
     */
    @Test
    public void profileOfANewUserUploadsThePhotoAndGoesToSignup() throws Exception {
        ServerState.User u = signIn("임시");
        // Nickname and photo are cleared on the server, so the profile must set both.
        u.nickname = null;
        u.profileUrl = null;
        User parsed = new User();
        parsed.uid = u.id;
        ProfileActivity a = start(new Intent(app(), ProfileActivity.class).putExtra("user", parsed)
                .putExtra("from_signup", true).putExtra("root", "login"));
        assertEquals(a.getString(R.string.signup), ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString());

        EditText name = a.findViewById(R.id.et_nickname);
        // This is 20 characters: the limit message shows at 20, and the appended X is dropped by
        // the field's length cap, so the length stays 20.
        name.setText("가나다라마바사아자차카타파하가나다라마바");
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_name_count_limit_msg).getVisibility());
        name.append("X");
        assertEquals(20, name.getText().length());
        // Next with a name but no photo is refused with the picture toast.
        tap(a, R.id.tv_next_btn);
        assertEquals(a.getString(R.string.signup_profile_input_picture), ShadowToast.getTextOfLatestToast());
        name.setText("새달리미");

        tap(a, R.id.iv_profile);
        Intent pick = nextStarted();
        // The gallery pick is an implicit Intent, so it is checked by its action and not by its
        // class.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = new File(app().getCacheDir(), "gallery.png");
        byte[] png = png();
        // A real PNG is written so the app can read and decode the file it was given.
        Files.write(picked.toPath(), png);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = nextStarted();
        assertEquals(UCropActivity.class.getName(), startedClass(crop));
        // The test writes the PNG to the output URI the app gave uCrop, then returns that URI just
        // as uCrop's result does.
        Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Files.write(new File(out.getPath()).toPath(), png);
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        // The upload runs in the background, so the test waits until the server holds an image
        // keyed with the user's id and the progress view is hidden.
        waitFor(() -> hasImageOf(u.id) && a.findViewById(R.id.progress).getVisibility() == View.GONE);

        tap(a, R.id.tv_next_btn);
        Intent next = nextStarted();
        assertEquals(SignupActivity.class.getName(), startedClass(next));
        assertEquals("새달리미", u.nickname);
        // The server keeps the uploaded photo under a profile/ path. The app stores the same key
        // and hands it on.
        assertTrue(u.profileUrl.startsWith("profile/"));
        assertEquals("device-" + u.id, u.uid);
        assertEquals(u.profileUrl, ((User) next.getSerializableExtra("user")).profileUrl);
        assertEquals(u.profileUrl, pref().getString("PROFILE_URL", null));
        // ImageUrlCache turns the stored path into a full URL. Fetching it must return exactly the
        // uploaded bytes, from a host whose name starts with "images.".
        HttpURLConnection c = (HttpURLConnection) new URL(ImageUrlCache.getInstance().getImageUrl(u.profileUrl)).openConnection();
        assertTrue(c.getURL().getHost().startsWith("images."));
        try (InputStream in = c.getInputStream()) {
            assertArrayEquals(png, readAll(in));
        }
    }

    /** Profile in edit mode, as My page opens it: the stored nickname is shown, an empty one is refused, a new one is saved. */
    @Test
    public void profileEditChangesTheNickname() {
        ServerState.User u = signIn("옛이름");
        pref().edit().putString("NICKNAME", "옛이름").commit();
        // Opened without a user extra, the profile runs in edit mode and fills the nickname from
        // preferences.
        ProfileActivity a = start(new Intent(app(), ProfileActivity.class));
        EditText name = a.findViewById(R.id.et_nickname);
        assertEquals("옛이름", name.getText().toString());
        assertEquals(a.getString(R.string.profile_info), ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString());

        name.setText("");
        tap(a, R.id.tv_next_btn);
        // An empty nickname is refused in edit mode with its own toast, different from the signup
        // one.
        assertEquals(a.getString(R.string.signup_profile_input_edit), ShadowToast.getTextOfLatestToast());
        name.setText("새이름");
        tap(a, R.id.tv_next_btn);
        // Saving finishes the activity once the server has answered, so the test waits for that.
        waitFor(a::isFinishing);
        assertEquals("새이름", u.nickname);
        // No photo was picked, and the profile URL ends up as the id followed by /profile.png.
        assertEquals(u.id + "/profile.png", u.profileUrl);
        assertEquals("새이름", pref().getString("NICKNAME", null));
    }

    /**
     * Signup for a member (Kakao or Facebook), as the profile opens it: gender and birthday through the date picker,
     * height and weight, a friend's invite code; the server holds the body data and the invite, then main.
     */
    @Test
    public void signupOfAMemberWithAnInviteCodeOpensMain() {
        ServerState.User friend = signIn("초대한친구");
        ServerState.User u = newcomer("가입자");
        // IS_LOGIN true marks a Kakao or Facebook member, who is shown the invite page.
        pref().edit().putBoolean("IS_LOGIN", true).commit();
        SignupActivity a = start(new Intent(app(), SignupActivity.class).putExtra("user", parsed(u)));
        // The gender page greets the user with the nickname from the User extra.
        assertTrue(((TextView) page(a, SignupGenderFragment.class).getView().findViewById(R.id.tv_nickname))
                .getText().toString().contains("가입자"));

        bodyData(a, R.id.tv_male, 1992, 3, 14, "172", "65");
        Fragment invite = page(a, SignupInviteFragment.class);
        TextView next = invite.getView().findViewById(R.id.tv_next_btn);
        ((EditText) invite.getView().findViewById(R.id.et_invite_code)).setText(" " + friend.code + " ");
        // On the invite page, the last step, the next button reads "confirm".
        assertEquals(a.getString(R.string.confirm), next.getText().toString());
        next.performClick();

        assertEquals(DalriTixMainActivity.class.getName(), startedClass(nextStarted()));
        assertEquals("m", u.gender);
        // The birthday from the wheels (1992, 3, 14) reaches the server as 1992-03-14,
        // zero-padded.
        assertEquals("1992-03-14", u.birth);
        assertEquals(172, u.height);
        assertEquals(65, u.weight);
        assertEquals(friend.id, u.invitedBy);
        // The inviting friend's points equal the server's recommend point after the invite.
        assertEquals(server.state.recommendPoint, friend.point);
        assertEquals(172, pref().getInt("HEIGHT", 0));
        // The lock-screen background follows the entered data: re_6 here, for a male born in 1992,
        // and re_25 in the guest test, for a female born in 1985.
        assertEquals("re_6", pref().getString("LOCKSCREEN_BACKGROUND_PATH", null));
    }

    /** Signup rules: each page refuses missing data; a guest skips the invite page; back on the first page logs out. */
    @Test
    public void signupOfAGuestChecksEachPageAndSkipsTheInvite() {
        ServerState.User u = newcomer("손님");
        // IS_LOGIN false marks a guest, whose signup ends after the height and weight page.
        pref().edit().putBoolean("IS_LOGIN", false).commit();
        SignupActivity a = start(new Intent(app(), SignupActivity.class).putExtra("user", parsed(u)));
        View gender = page(a, SignupGenderFragment.class).getView();
        gender.findViewById(R.id.tv_female).performClick();
        gender.findViewById(R.id.tv_next_btn).performClick();
        // A gender with no birthday is refused.
        assertEquals(a.getString(R.string.signup_gender_input), ShadowToast.getTextOfLatestToast());
        // The weight page's view already exists, so it can be filled directly; a height without a
        // weight is refused.
        View weight = page(a, SignupWeightFragment.class).getView();
        ((EditText) weight.findViewById(R.id.et_height)).setText("160");
        weight.findViewById(R.id.tv_next_btn).performClick();
        assertEquals(a.getString(R.string.signup_weight_input), ShadowToast.getTextOfLatestToast());

        bodyData(a, R.id.tv_female, 1985, 12, 1, "160", "50");
        assertEquals(DalriTixMainActivity.class.getName(), startedClass(nextStarted()));
        assertEquals("f", u.gender);
        assertEquals("1985-12-01", u.birth);
        // A guest sends no invite, so the server records none.
        assertNull(u.invitedBy);
        assertEquals("re_25", pref().getString("LOCKSCREEN_BACKGROUND_PATH", null));

        SignupActivity b = start(new Intent(app(), SignupActivity.class).putExtra("user", parsed(u)));
        // Back on the first signup page logs out: the login screen opens and the token is removed.
        b.onBackPressed();
        assertEquals(LoginActivity.class.getName(), startedClass(nextStarted()));
        assertNull(pref().getString("TOKEN", null));
    }

    /** Signup invite errors: an unknown code keeps the user on the page with the server's message; the event path (PUT invite/event) then takes a good code. */
    @Test
    public void signupInviteCodeErrorsAndTheInviteEvent() {
        ServerState.User friend = signIn("이벤트친구");
        ServerState.User u = newcomer("이벤트가입");
        pref().edit().putBoolean("IS_LOGIN", true).commit();
        SignupActivity a = start(new Intent(app(), SignupActivity.class).putExtra("user", parsed(u)));
        bodyData(a, R.id.tv_male, 2000, 1, 1, "180", "80");
        View invite = page(a, SignupInviteFragment.class).getView();
        EditText code = invite.findViewById(R.id.et_invite_code);

        // NOSUCH matches no user's code. The server's error is shown in a dialog, and no screen is
        // started.
        code.setText("NOSUCH");
        invite.findViewById(R.id.tv_next_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(a.getString(R.string.signup_invite_not_found_error),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // No started activity means main was not opened after the refusal.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertNull(u.invitedBy);

        // With FRIEND_EVENT set, the retry with the friend's real code registers the invite and
        // opens main.
        pref().edit().putBoolean("FRIEND_EVENT", true).commit();
        code.setText(friend.code);
        invite.findViewById(R.id.tv_next_btn).performClick();
        assertEquals(DalriTixMainActivity.class.getName(), startedClass(nextStarted()));
        assertEquals(friend.id, u.invitedBy);
    }

    /** Signup recreated on the invite page, as a rotation does: the steps come back and what was entered registers. */
    @Test
    public void signupRecreatedMidwayKeepsWhatWasEntered() {
        ServerState.User friend = signIn("회전친구");
        ServerState.User u = newcomer("회전가입");
        pref().edit().putBoolean("IS_LOGIN", true).commit();
        // The controller is kept so that the activity can be recreated as on a configuration
        // change.
        org.robolectric.android.controller.ActivityController<SignupActivity> c = Robolectric.buildActivity(SignupActivity.class,
                new Intent(app(), SignupActivity.class).putExtra("user", parsed(u))).setup();
        bodyData(c.get(), R.id.tv_male, 1992, 3, 14, "172", "65");
        // recreate() rebuilds the activity from its saved state. Idling lets the restored
        // fragments attach before the invite page is looked up.
        SignupActivity a = c.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        View invite = page(a, SignupInviteFragment.class).getView();
        ((EditText) invite.findViewById(R.id.et_invite_code)).setText(friend.code);
        invite.findViewById(R.id.tv_next_btn).performClick();

        assertEquals(DalriTixMainActivity.class.getName(), startedClass(nextStarted()));
        assertEquals("m", u.gender);
        assertEquals("1992-03-14", u.birth);
        assertEquals(172, u.height);
        assertEquals(friend.id, u.invitedBy);
    }

    /** Account deletion: one the server refuses keeps the local data; a done one resets it and restarts at the splash. */
    @Test
    public void quitResetsTheLocalDataOnlyAfterTheServerDeletedTheAccount() {
        ServerState.User me = signIn("탈퇴자");
        pref().edit().putString("NICKNAME", "탈퇴자").commit();
        QuitActivity a = start(new Intent(app(), QuitActivity.class));
        // The confirmation checkbox has to be ticked before confirm does anything.
        tap(a, R.id.checkbox);
        String token = DalriTixApp.token;
        // An unknown token makes the server refuse the deletion, so the app shows the network
        // error and keeps its local data.
        DalriTixApp.token = "expired";
        tap(a, R.id.confirm);
        waitFor(() -> a.getString(R.string.error_network).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("탈퇴자", pref().getString("NICKNAME", null));

        // The real token is put back, so the second confirm succeeds.
        DalriTixApp.token = token;
        tap(a, R.id.confirm);
        assertEquals(SplashActivity.class.getName(), startedClass(nextStarted()));
        // The server removed the user, and the app cleared its preferences before restarting at
        // the splash.
        assertFalse(server.state.users.containsKey(me.id));
        assertNull(pref().getString("NICKNAME", null));
    }

    /** A signed-in user the server knows without body data, as after the profile step. */
    private static ServerState.User newcomer(String nickname) {
        ServerState.User u = signIn(nickname);
        // These four fields are what the signup pages must fill and send.
        u.gender = null;
        u.birth = null;
        u.height = 0;
        u.weight = 0;
        return u;
    }

    /** The user as the profile step hands it on (ResponseParser puts the server's id into uid). */
    private static User parsed(ServerState.User u) {
        User user = new User();
        user.uid = u.id;
        user.nickname = u.nickname;
        user.profileUrl = u.profileUrl;
        return user;
    }

    /**
     * Searches the fragments currently attached and fails the test if the wanted page is not among
     * them.
     */
    private static Fragment page(SignupActivity a, Class<? extends Fragment> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Fills the gender page (with the date picker) and the height/weight page as a user does. */
    private static void bodyData(SignupActivity a, int genderId, int year, int month, int day, String height, String weight) {
        View gender = page(a, SignupGenderFragment.class).getView();
        gender.findViewById(genderId).performClick();
        gender.findViewById(R.id.tv_birthday_box).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The birthday box opens the date picker under the tag fragment_dialog. Its wheels are
        // found by walking the dialog's views, year, month and day in the order they were added.
        DialogFragment picker = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("fragment_dialog");
        List<NumberPicker> wheels = new ArrayList<>();
        collect(picker.getDialog().getWindow().getDecorView(), wheels);
        // setValue fires no change listener, so the day wheel keeps its 1-31 range and any day up
        // to 31 is accepted.
        wheels.get(0).setValue(year);
        wheels.get(1).setValue(month);
        wheels.get(2).setValue(day);
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(year + "년 " + month + "월 " + day + "일",
                ((TextView) gender.findViewById(R.id.tv_birthday_box)).getText().toString());
        // Next on the gender page moves to the height and weight page; idling lets the switch
        // finish.
        gender.findViewById(R.id.tv_next_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View body = page(a, SignupWeightFragment.class).getView();
        ((EditText) body.findViewById(R.id.et_height)).setText(height);
        ((EditText) body.findViewById(R.id.et_weight)).setText(weight);
        // On the last body page, next either opens the invite page or, for a guest, registers.
        body.findViewById(R.id.tv_next_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collect(View v, List<NumberPicker> into) {
        if (v instanceof NumberPicker) {
            into.add((NumberPicker) v);
        } else if (v instanceof ViewGroup) {
            // Walks the tree depth-first with children in index order, so pickers come out in
            // layout order.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), into);
        }
    }

    private static boolean hasImageOf(String userId) {
        synchronized (server.state) {
            for (String key : server.state.images.keySet()) {
                // Matches by substring, so any stored image key containing the user id counts as
                // that user's upload.
                if (key.contains(userId)) return true;
            }
        }
        return false;
    }

    private static byte[] png() {
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The image is one opaque colour. For PNG the quality argument 100 is ignored, since PNG
        // is lossless.
        b.eraseColor(0xff3366cc);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, bo);
        return bo.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    /** The terms opened without a user (a Kakao account not yet signed up) still go on to the SMS check. */
    @Test
    public void termsWithoutAUserGoOnToTheSmsCheck() {
        // With no user extra, the terms still go on to the SMS check with type "join".
        TOSActivity a = start(new Intent(app(), TOSActivity.class));
        tap(a, R.id.cb_all_agree);
        tap(a, R.id.tv_next_btn);
        Intent next = nextStarted();
        assertEquals(AuthSMSActivity.class.getName(), startedClass(next));
        assertEquals("join", next.getStringExtra("type"));
    }

    /** A registration the server refuses (it no longer knows the token) neither opens main nor stores a profile. */
    @Test
    public void signupWhoseRegistrationIsRefusedStaysOnTheSignup() {
        ServerState.User u = newcomer("거절된가입");
        pref().edit().putBoolean("IS_LOGIN", false).commit();
        SignupActivity a = start(new Intent(app(), SignupActivity.class).putExtra("user", parsed(u)));
        synchronized (server.state) {
            // Clearing every token makes the server reject the PUT user as coming from an unknown
            // token.
            server.state.tokens.clear();
        }
        final boolean[] answered = {false};
        ((DalriTixApp) app()).requestQueue().addRequestFinishedListener(r ->
                answered[0] |= r.getMethod() == com.android.volley.Request.Method.PUT && r.getUrl().endsWith("/user"));
        bodyData(a, R.id.tv_female, 1985, 12, 1, "160", "50");
        waitFor(() -> answered[0]);
        // After the refusal, nothing was started, no user id was stored and the signup stays open.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertNull(pref().getString("USER_ID", null));
        assertFalse(a.isFinishing());
    }
}
