/*
 * Robolectric tests for the invite screen, the viral screen and the share sheet. setUp signs in a
 * user whose server code is KRINV77 and creates two users invited by that user, so the server
 * reports an invite count of 2. Each test taps buttons with tap, then reads the next started
 * intent, the clipboard (clip) or the latest toast, and compares message text with invite, which
 * formats the app's invite string with a cash amount and the code.
 */
package com.dalritix.dalritix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalritix.dalritix.activity.ViralActivity;
import com.dalritix.dalritix.dialog.CommonShareDialog;
import com.dalritix.dalritix.home.FriendInviteActivity;
import com.dalritix.server.ServerState;
import com.kakao.kakaolink.KakaoLink;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The invite screens and the share sheet. */
public class InviteJobsTest extends AppTestBase {

    private ServerState.User me;

    @Before
    public void setUp() {
        // signIn and user come from AppTestBase; the fixed code makes the expected messages
        // predictable.
        me = signIn("초대왕");
        me.code = "KRINV77";
        // The screens read the user id from this pref.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("USER_ID", me.id).commit();
        for (int i = 0; i < 2; i++) {
            ServerState.User invited = user("새친구" + i);
            // Each invited user points back at the signed-in user, which gives the count of 2.
            invited.invitedBy = me.id;
        }
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // idleFor advances the clock by 50 ms, so delayed posts run as well as those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static String clip() {
        ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the text of the first item in the primary clip.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    static String invite(String cash) {
        // The cash amount differs by screen: 500 on the invite screen, 200 from the pref on the
        // viral screen.
        return String.format(app().getString(R.string.viral_invite_msg), cash, "KRINV77");
    }

    // The invite screen shows the server's code and sends it through KakaoTalk, Band, Facebook, copy
    @Test
    public void inviteScreenSendsTheCodeEveryWay() {
        FriendInviteActivity a = Robolectric.buildActivity(FriendInviteActivity.class,
                new Intent(app(), FriendInviteActivity.class)).setup().get();
        TextView code = a.findViewById(R.id.tv_my_code);
        // The code shows only after the server answers.
        waitFor(() -> "KRINV77".contentEquals(code.getText()));

        tap(a, R.id.rl_kakao_btn);
        Intent kakao = shadowOf(a).getNextStartedActivity();
        assertEquals(KakaoLink.ACTION_SEND_MESSAGE, kakao.getAction());
        assertEquals(invite("500"), kakao.getStringExtra(KakaoLink.EXTRA_TEXT));
        // The market parameter ends with the URL-encoded "uid=" and the user id.
        assertTrue(kakao.getStringExtra("android" + KakaoLink.EXTRA_MARKET_PARAM_SUFFIX).endsWith("uid%3D" + me.id));

        tap(a, R.id.rl_band_btn);
        Intent band = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, band.getAction());
        assertEquals("com.nhn.android.band", band.getPackage());
        assertEquals(invite("500") + "\n\nhttp://app-invite.example", band.getStringExtra(Intent.EXTRA_TEXT));

        tap(a, R.id.rl_facebook_btn);
        assertEquals("com.facebook.katana", shadowOf(a).getNextStartedActivity().getPackage());
        // The Facebook button also copies the message and link to the clipboard.
        assertEquals(invite("500") + "\n\nhttp://app-invite.example", clip());

        tap(a, R.id.tv_my_code_copy);
        assertEquals("KRINV77", clip());
        FriendJobsTest.toast(app().getString(R.string.viral_copy_mycode_done));
    }

    // Before the code arrives nothing is sent; a bad token leaves the code unknown
    @Test
    public void inviteScreenSendsNothingWithoutACode() {
        // An expired token makes the code request fail, so the code stays unknown.
        DalriTixApp.token = "expired";
        FriendInviteActivity a = Robolectric.buildActivity(FriendInviteActivity.class,
                new Intent(app(), FriendInviteActivity.class)).setup().get();
        FriendJobsTest.idle();
        tap(a, R.id.rl_kakao_btn);
        tap(a, R.id.rl_band_btn);
        // Neither share button starts an activity without a code; an error toast appears instead.
        assertNull(shadowOf(a).getNextStartedActivity());
        FriendJobsTest.toast(app().getString(R.string.error_try_again));
    }

    // The viral screen shows the code and progress from the server's invite count, and shares
    @Test
    public void viralScreenShowsProgressAndShares() {
        // This pref supplies the 200 cash amount in the viral screen's messages.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("DALRITIX_REWARD_CASH", 200).commit();
        ViralActivity a = Robolectric.buildActivity(ViralActivity.class, new Intent(app(), ViralActivity.class)).setup().get();
        TextView code = a.findViewById(R.id.tv_my_viral_code);
        waitFor(() -> "KRINV77".contentEquals(code.getText()));
        assertEquals(String.format(app().getString(R.string.viral_invite_status_1), "2"),
                ((TextView) a.findViewById(R.id.tv_viral_total_count)).getText().toString());
        // The progress bar shows the invite count of 2.
        assertEquals(2, ((ProgressBar) a.findViewById(R.id.pb_my_viral_count)).getProgress());
        assertEquals(String.format(app().getString(R.string.viral_invite_sub_status), "8", "2,000"),
                ((TextView) a.findViewById(R.id.tv_friend_sub_status)).getText().toString());

        tap(a, R.id.kakao);
        Intent kakao = shadowOf(a).getNextStartedActivity();
        assertEquals(invite("200"), kakao.getStringExtra(KakaoLink.EXTRA_TEXT));

        tap(a, R.id.band_tip);
        Intent band = shadowOf(a).getNextStartedActivity();
        assertEquals("com.nhn.android.band", band.getPackage());
        assertEquals(invite("200") + "\n\nhttp://invite.example", band.getStringExtra(Intent.EXTRA_TEXT));

        tap(a, R.id.urlurl);
        // The link button starts nothing and only copies the message and link.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(invite("200") + "\n\nhttp://invite.example", clip());

        tap(a, R.id.tv_copy_code);
        assertEquals("KRINV77", clip());
    }

    // The share sheet from the main screen sends the captured screen to an installed app only
    @Test
    public void shareSheetSendsTheCapturedScreen() {
        DalriTixMainActivity main = Robolectric.buildActivity(DalriTixMainActivity.class,
                new Intent(app(), DalriTixMainActivity.class)).setup().get();
        FriendJobsTest.idle();
        tap(main, R.id.toolbar_menu);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof CommonShareDialog);

        sheet.findViewById(R.id.fl_kakao_btn).performClick();
        FriendJobsTest.idle();
        // With no KakaoTalk package installed, the sheet shows a toast and starts nothing.
        FriendJobsTest.toast("카카오톡을 설치해주세요.");
        assertNull(shadowOf(main).getNextStartedActivity());

        PackageInfo kakao = new PackageInfo();
        kakao.packageName = "com.kakao.talk";
        // Installing the package makes the same button send through a chooser.
        shadowOf(app().getPackageManager()).installPackage(kakao);
        sheet.findViewById(R.id.fl_kakao_btn).performClick();
        FriendJobsTest.idle();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.kakao.talk", send.getPackage());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The captured screen is written to a file that is not empty, passed as EXTRA_STREAM.
        assertTrue(new File(image.getPath()).length() > 0);
        // The sheet is dismissed after sending, and the toolbar menu is visible again.
        assertTrue(!sheet.isShowing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar_menu).getVisibility());
    }
}
