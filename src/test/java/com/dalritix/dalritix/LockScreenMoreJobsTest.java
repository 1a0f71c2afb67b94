/*
 * Robolectric tests that drive the lock screen activities against the test server's state and the
 * shared preferences. Each test seeds the user and the preferences first, then opens a screen with
 * open(), which runs setup and drains the main looper. The tests then click views and assert on
 * the intents started, the preferences written and the server's records. harvest() taps the coin
 * box and waits until the harvested-steps preference reaches the expected running total, so its
 * calls must come in order with growing totals. started() pops one queued intent per call, so each
 * click that launches something is matched by exactly one read.
 */
package com.dalritix.dalritix;

import static com.dalritix.dalritix.LockScreenJobsTest.walker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalritix.dalritix.activity.AppLaunchActivity;
import com.dalritix.dalritix.activity.LottoActivity;
import com.dalritix.dalritix.activity.SplashActivity;
import com.dalritix.dalritix.game.GameMainActivity;
import com.dalritix.dalritix.game.MoviGameWebViewActivity;
import com.dalritix.dalritix.lockscreen.LockScreenActivity19;
import com.dalritix.dalritix.team.activity.TeamSearchActivity;
import com.dalritix.dalritix.lockscreen.AppDialog;
import com.dalritix.dalritix.lockscreen.LockScreenActivity;
import com.dalritix.server.ServerState;
import com.yalantis.ucrop.UCrop;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.LocalDate;

/** More of the lock screen: coin-box popups and ads, the drawer's app row and shortcuts, the coach photo, LockScreenActivity19. */
public class LockScreenMoreJobsTest extends AppTestBase {

    /**
     * Runs the tasks already queued and due on the main looper, so UI work posted by click
     * handlers or lifecycle callbacks has finished before the next assertion reads a view.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the activity with an explicit intent for its own class and takes it through setup
     * (create, start, resume, visible). It then drains the looper so work posted during those
     * callbacks has run before the caller looks at views.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> type) {
        ActivityController<T> c = Robolectric.buildActivity(type, new Intent(app(), type)).setup();
        idle();
        return c;
    }

    /**
     * Fails the test at once when the id is absent from the activity's view tree, rather than with
     * a later NullPointerException at the use site.
     */
    private static View find(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        return v;
    }

    /**
     * The cast is unchecked: the id must name a TextView (or subclass) under root, otherwise this
     * throws ClassCastException, and a missing id throws NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Consumes the next intent from the shadow's started-activity queue. An explicit intent yields
     * its class name and an implicit one its action, e.g. ACTION_DIAL; an empty queue fails the
     * assertion.
     */
    private static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull(i);
        return i.getComponent() == null ? i.getAction() : i.getComponent().getClassName();
    }

    /** An app the user installed, with a launcher activity. */
    private static void install(String pkg, String label) {
        // Registers the package with the shadow package manager, together with a label and an
        // icon. It also adds a Main activity that matches a MAIN/LAUNCHER intent filter, so a
        // query for launcher activities can return the package.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
        shadowOf(app().getPackageManager()).setApplicationIcon(pkg, new android.graphics.drawable.ColorDrawable(0xff3366cc));
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, f);
    }

    @Test
    public void appPickedInTheDialogJoinsTheDrawerRowLaunchesAndCanBeRemoved() {
        walker(0);
        install("com.example.pedometer", "만보기노트");
        LockScreenActivity a = open(LockScreenActivity.class).get();
        LinearLayout row = (LinearLayout) find(a, R.id.fab_app_container);
        // The row is filled after setup returns, so the test waits for the count instead of
        // asserting it at once.
        waitFor(() -> row.getChildCount() == 5);       // call, camera, gallery, internet, then the add button

        find(a, R.id.fab_add).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof AppDialog);
        // The list sits inside a pull-to-refresh wrapper, and getRefreshableView gives the inner
        // ListView whose adapter holds the app entries.
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) d.findViewById(R.id.listView)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        assertEquals(a.getString(R.string.lockscreen_app), text(d.getWindow().getDecorView(), R.id.title));
        // The scan keeps the last index whose item is the installed package. at stays -1 if the
        // package never appears in the adapter, and the assertion below then fails.
        int at = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ApplicationInfo && "com.example.pedometer".equals(((ApplicationInfo) item).packageName)) at = i;
        }
        assertTrue(at > 0);                             // after the list's pull header
        // Picking the row adds the app: the drawer row grows from five to six children and the
        // dialog closes, and both are awaited.
        shadowOf(list).performItemClick(at);
        waitFor(() -> row.getChildCount() == 6);
        waitFor(() -> !d.isShowing());

        // the picked app sits after the fixed icons and opens with its launcher intent
        row.getChildAt(4).performClick();
        // The picked app is launched through an intent whose component package is the picked one,
        // and the lock screen finishes itself once it has launched the app.
        Intent launch = shadowOf(a).getNextStartedActivity();
        assertEquals("com.example.pedometer", launch.getComponent().getPackageName());
        assertTrue(a.isFinishing());

        // the fixed icons: call and gallery go through AppLaunchActivity
        LockScreenActivity b = open(LockScreenActivity.class).get();
        // A fresh activity reads the saved pick back, so the row has six children again without
        // another dialog.
        LinearLayout row2 = (LinearLayout) find(b, R.id.fab_app_container);
        waitFor(() -> row2.getChildCount() == 6);       // the pick is kept in the file
        // Child 0 is the call icon. It starts AppLaunchActivity, which is then built with that
        // same intent to see what it forwards: a dial intent, after which it finishes.
        row2.getChildAt(0).performClick();
        Intent call = shadowOf(b).getNextStartedActivity();
        assertEquals(AppLaunchActivity.class.getName(), call.getComponent().getClassName());
        AppLaunchActivity launcher = Robolectric.buildActivity(AppLaunchActivity.class, call).setup().get();
        assertEquals(Intent.ACTION_DIAL, shadowOf(launcher).getNextStartedActivity().getAction());
        assertTrue(launcher.isFinishing());
        // Child 2 is the gallery icon. Its launcher forwards ACTION_VIEW on the external images
        // content URI.
        row2.getChildAt(2).performClick();
        launcher = Robolectric.buildActivity(AppLaunchActivity.class, shadowOf(b).getNextStartedActivity()).setup().get();
        Intent gallery = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, gallery.getAction());
        assertEquals(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());

        // a long press offers to remove it
        row2.getChildAt(4).performLongClick();
        // The long press shows a framework AlertDialog whose message contains the app's label. Its
        // positive button removes the app from the row, shows a toast naming the app and drops the
        // app's key from the stored app list.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("만보기노트"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> row2.getChildCount() == 5);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("만보기노트"));
        // Opens the MapDB file under external storage directly, to check that the package's key is
        // gone from the app-list tree map. The DB is closed afterwards so the file is not left
        // open for later tests.
        org.mapdb.DB db = org.mapdb.DBMaker.newFileDB(new File(android.os.Environment.getExternalStorageDirectory(), "dalritix/dalritix.db")).make();
        assertFalse(db.getTreeMap("db_table_applist").containsKey("com.example.pedometer"));
        db.close();
    }

    /** Taps the coin box once it can be tapped and waits for the server's answer to be saved. */
    private static void harvest(Activity a, int harvested) {
        View box = find(a, R.id.coinbox);
        // The box must be both visible and clickable. Popups and ads make it unclickable, so this
        // wait also proves that the previous popup or ad has been dismissed.
        waitFor(() -> box.getVisibility() == View.VISIBLE && box.isClickable());
        box.performClick();
        // The preference holds a running total, 100 per coin in these tests, so the third call in
        // a test waits for 300. A wrong total makes the wait time out.
        waitFor(() -> pref().getInt("LOCKSCREEN_HARVESTED_STEPS", 0) == harvested);
        // Drains the UI work that follows the saved answer, such as showing a popup, before the
        // caller asserts on it.
        idle();
    }

    /**
     * Goes through find(), so a missing id fails the test instead of just reading as not shown.
     */
    private static boolean shown(Activity a, int id) {
        return find(a, id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void coinBoxPopupsTeamInviteRaffleWebGameAndAnAdEveryAdRateCoins() {
        ServerState.User me = walker(2000);
        // the intervals the splash stored from the server's version answer, and the counters so far
        pref().edit().putInt("LOCKSCREEN_AD_SHOW_RATE", 4).putInt("LOCKSCREEN_GAME_SHOW_RATE", 3)
                .putInt("LOCKSCREEN_LOTTO_EVENT_RATE", 3).putInt("LOCKSCREEN_MOVI_GAME_RATE", 3)
                .putInt("LOCKSCREEN_GAME_SHOW_COUNT", 3).putInt("LOCKSCREEN_SHOW_AD_COUNT", 3)
                .putInt("LOCKSCREEN_MOVI_GAME_COUNT", 3).putString("MOVI_GAME_URL", server.state.gameUrl).commit();
        // All the rates and counters are committed before the activity opens. With these values
        // the next four coins bring, in order, the team invite, the raffle popup, the web game
        // popup and the ad, as the steps below assert.
        ActivityController<LockScreenActivity> c = open(LockScreenActivity.class);
        LockScreenActivity a = c.get();
        View box = find(a, R.id.coinbox);

        // 1st coin: the team invite, whose button opens the team search
        harvest(a, 100);
        assertTrue(shown(a, R.id.rl_team_popup_layout));
        assertEquals(a.getString(R.string.lockscreen_team_popup_msg), text(a.getWindow().getDecorView(), R.id.tv_team_msg));
        // While the team popup is up the coin box cannot be tapped.
        assertFalse(box.isClickable());
        find(a, R.id.tv_team_right_btn).performClick();
        // The popup's right button starts TeamSearchActivity and hides the popup.
        assertEquals(TeamSearchActivity.class.getName(), started(a));
        assertFalse(shown(a, R.id.rl_team_popup_layout));

        // 2nd: the raffle popup; the day's first offer is a free play of the server's cheapest prize
        harvest(a, 200);
        waitFor(() -> shown(a, R.id.rl_lotto_popup_layout));
        // The server records P1 as the user's free raffle for the day.
        assertEquals("P1", me.freeRaffle);
        assertTrue(text(a.getWindow().getDecorView(), R.id.tv_lotto_msg_1).startsWith("걷는사람님"));
        find(a, R.id.tv_lotto_right_btn).performClick();
        Intent lotto = shadowOf(a).getNextStartedActivity();
        assertEquals(LottoActivity.class.getName(), lotto.getComponent().getClassName());
        // The raffle intent carries the prize id, is_free set to true and the free type "POPUP".
        assertEquals("P1", lotto.getStringExtra("item_id"));
        assertTrue(lotto.getBooleanExtra("is_free", false));
        assertEquals("POPUP", lotto.getStringExtra("is_free_type"));

        // 3rd: the web game popup from the server opens the web game
        harvest(a, 300);
        waitFor(() -> shown(a, R.id.rl_movi_popup_layout));
        assertFalse(box.isClickable());
        find(a, R.id.tv_movi_right_btn).performClick();
        assertEquals(MoviGameWebViewActivity.class.getName(), started(a));
        // Starting the web game leaves the coin box tappable again.
        assertTrue(box.isClickable());

        // 4th (AD_RATE): the ad takes the box's place until it is closed
        harvest(a, 400);
        // The ad layout is shown and the box stays disabled until the close button is pressed.
        assertTrue(shown(a, R.id.ad_layout));
        assertFalse(box.isClickable());
        find(a, R.id.close).performClick();
        assertFalse(shown(a, R.id.ad_layout));

        // a second raffle offer the same day costs points: with fewer than 50 an ad is shown instead
        pref().edit().putInt("LOCKSCREEN_SHOW_AD_COUNT", 3).commit();
        harvest(a, 500);
        waitFor(() -> shown(a, R.id.ad_layout));
        assertFalse(shown(a, R.id.rl_lotto_popup_layout));
        assertEquals(2, pref().getInt("LOCKSCREEN_SHOW_AD_COUNT", 0));
        find(a, R.id.close).performClick();
        // with enough points (as the server's answer to the coin tells) it asks before spending them
        me.point = 100;
        pref().edit().putInt("LOCKSCREEN_SHOW_AD_COUNT", 3).commit();
        harvest(a, 600);
        waitFor(() -> shown(a, R.id.rl_lotto_popup_layout));
        // The second message line is the x2 string formatted with "10", exactly as the screen
        // formats it.
        assertEquals(String.format(a.getString(R.string.lockscreen_lotto_popup_x2_msg_2), "10"),
                text(a.getWindow().getDecorView(), R.id.tv_lotto_msg_2));
        find(a, R.id.tv_lotto_right_btn).performClick();
        // This confirmation is a support-library AlertDialog, unlike the framework one used for
        // removing an app, so casting it to the other class would throw.
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        lotto = shadowOf(a).getNextStartedActivity();
        assertEquals("P1", lotto.getStringExtra("item_id"));
        // The default passed is true, so a missing is_free extra would also fail the assertion,
        // not only a true one.
        assertFalse(lotto.getBooleanExtra("is_free", true));

        // a team member gets no invite; an account younger than three days gets no ad
        pref().edit().putBoolean("TEAM_JOIN_CHECK", true).putInt("LOCKSCREEN_GAME_SHOW_COUNT", 3)
                .putString("CREATED_DATETIME", new DateTime().toString()).commit();
        harvest(a, 700);
        assertFalse(shown(a, R.id.rl_team_popup_layout));
        assertTrue(box.isClickable());
        // The game-show counter reads 1 after this coin, as pinned here.
        assertEquals(1, pref().getInt("LOCKSCREEN_GAME_SHOW_COUNT", 0));
        // The activity is paused and resumed before the next coin.
        c.pause().resume();
        harvest(a, 800);
        assertFalse(shown(a, R.id.ad_layout));
        assertTrue(box.isClickable());
        // Eight harvest calls were made, one coin each, and the server keeps the user's coins per
        // local date, so today's entry is 8.
        assertEquals(Integer.valueOf(8), me.coins.get(LocalDate.now()));
    }

    @Test
    public void coachPhotoIsPickedCroppedUploadedAndSavedOnTheServer() throws Exception {
        ServerState.User me = walker(0);
        LockScreenActivity a = open(LockScreenActivity.class).get();
        find(a, R.id.iv_coach_photo).performClick();
        // Tapping the photo starts an ACTION_GET_CONTENT picker for a result.
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // backing out of the gallery changes nothing
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals(a.getString(R.string.image_select_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        find(a, R.id.iv_coach_photo).performClick();
        pick = shadowOf(a).getNextStartedActivityForResult();
        // Writes a real 120x120 JPEG into the cache dir, so the Uri handed back by the picker
        // points at a readable file.
        File photo = new File(app().getCacheDir(), "coach-pick.jpg");
        Bitmap bmp = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A successful pick leads to uCrop's crop activity being started for a result.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // uCrop's screen crops natively: hand back its output file
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(UCrop.class.getPackage().getName() + ".UCropActivity", crop.intent.getComponent().getClassName());
        Uri cropped = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // Copies the picked photo to uCrop's output path, because the crop activity never runs
        // here. Files.copy throws if the target already exists, so the output file must not be
        // there yet.
        Files.copy(photo.toPath(), new File(cropped.getPath()).toPath());
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        // Waits for both the server's coach image URL and the saved preference, since they are
        // written at different times.
        waitFor(() -> me.coachImageUrl != null && pref().getString("LOCKSCREEN_COACH_PROFILE_PATH", null) != null);
        assertEquals(me.coachImageUrl, pref().getString("LOCKSCREEN_COACH_PROFILE_PATH", null));
        assertTrue(me.coachImageUrl, me.coachImageUrl.contains("coach"));
        boolean stored = false;
        // Compares by suffix in both directions, so either a full URL or a bare image key counts
        // as a match.
        for (String k : server.state.images.keySet()) stored |= me.coachImageUrl.endsWith(k) || k.endsWith(me.coachImageUrl);
        assertTrue("the photo's bytes reached the server", stored);
    }

    /** Opens the drawer the way its handle does and lets it settle. */
    private static View openDrawer(LockScreenActivity a) {
        // Clicks the handle, then advances the drawer's scroller on each poll because no frames
        // are drawn by the host. Child 1 of a DrawerLayout is the drawer panel, and child 0 is the
        // main content.
        find(a, R.id.rl_navi_handle).performClick();
        waitFor(() -> {
            a.drawerLayout.computeScroll();
            return a.drawerLayout.isDrawerOpen(android.view.Gravity.RIGHT);
        });
        idle();
        return a.drawerLayout.getChildAt(1);
    }

    @Test
    public void drawerShortcutsOpenLottoStatsAndGamesAndSendAGuestToTheStart() {
        walker(0);
        // Without a web game URL, the game shortcut goes to the app's own GameMainActivity.
        pref().edit().remove("MOVI_GAME_URL").commit();
        LockScreenActivity a = open(LockScreenActivity.class).get();
        // The lotto "new" badge is visible until the lotto shortcut is tapped. Tapping it hides
        // the badge and sets FRIEND_LOTTO_NEW_FLAG.
        assertTrue(shown(a, R.id.iv_menu_lotto_new));
        openDrawer(a);
        find(a, R.id.lotto).performClick();
        assertEquals(LottoActivity.class.getName(), started(a));
        assertFalse(shown(a, R.id.iv_menu_lotto_new));
        assertTrue(pref().getBoolean("FRIEND_LOTTO_NEW_FLAG", false));
        find(a, R.id.stat).performClick();
        Intent stat = shadowOf(a).getNextStartedActivity();
        assertEquals(DalriTixMainActivity.class.getName(), stat.getComponent().getClassName());
        // The stats shortcut opens the main screen on tab 1 through the start_postion extra,
        // spelled as the code spells it.
        assertEquals(1, stat.getIntExtra("start_postion", -1));
        // the game shortcut: the app's own games, or the web game once the server named one
        find(a, R.id.shop).performClick();
        assertEquals(GameMainActivity.class.getName(), started(a));
        // Opening the games sets LOCKSCREEN_GAME_NEW_FLAG, and storing the URL afterwards switches
        // the same shortcut to the web game.
        assertTrue(pref().getBoolean("LOCKSCREEN_GAME_NEW_FLAG", false));
        pref().edit().putString("MOVI_GAME_URL", server.state.gameUrl).commit();
        find(a, R.id.shop).performClick();
        assertEquals(MoviGameWebViewActivity.class.getName(), started(a));

        // signed out: the drawer shows the signed-out header and every shortcut leads to the start
        pref().edit().remove("USER_ID").commit();
        // Removing USER_ID and opening a new activity gives the signed-out drawer.
        LockScreenActivity b = open(LockScreenActivity.class).get();
        openDrawer(b);
        assertTrue(shown(b, R.id.logged_out));
        assertFalse(shown(b, R.id.logged_in));
        // Each click must start an activity, because started() fails on an empty queue, and each
        // one must go to SplashActivity.
        for (int id : new int[]{R.id.lotto, R.id.stat, R.id.shop, R.id.rank, R.id.logged_out}) {
            find(b, id).performClick();
            assertEquals(SplashActivity.class.getName(), started(b));
        }
    }

    @Test
    public void lockScreen19ShowsItsPagerClockAndCoinBoxAndItsDrawerJoinsTheBattle() {
        ServerState.User me = walker(550);
        me.point = 1234;
        DalriTixApp.shouldRefreshCash = true;
        LockScreenActivity19 a = open(LockScreenActivity19.class).get();
        View root = a.getWindow().getDecorView();
        // This screen opens its pager on page 1.
        assertEquals(1, ((android.support.v4.view.ViewPager) find(a, R.id.pager)).getCurrentItem());
        String clock = text(root, R.id.tv_lockscreen_time);
        // The previous minute is also accepted, in case a minute boundary passes between drawing
        // the clock and reading it. The format is 12-hour "h:mm".
        assertTrue(clock, clock.equals(new DateTime().toString("h:mm"))
                || clock.equals(new DateTime().minusMinutes(1).toString("h:mm")));
        assertEquals("550", text(root, R.id.value));
        // One coin adds one point on the server, 1234 to 1235, and the label shows "+ 1" followed
        // by the point string.
        harvest(a, 100);
        assertEquals(1235, me.point);
        assertEquals("+ 1 " + a.getString(R.string.point), text(root, R.id.cash));

        a.openDrawer();                   // what its handle does on the phones that get this screen
        View drawer = a.drawerLayout.getChildAt(1);
        // The drawer's cash label updates from the server only after the drawer opens, so the test
        // polls and advances the drawer's scroll each time.
        waitFor(() -> {
            a.drawerLayout.computeScroll();
            return text(drawer, R.id.cash).equals("1235");
        });
        assertTrue(shown(a, R.id.logged_in));
        find(a, R.id.rank).performClick();
        // The rank shortcut opens the main screen on tab 2.
        Intent main = nextStarted();
        assertEquals(DalriTixMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(2, main.getIntExtra("start_postion", -1));
        // The server's step-bet members, under the id saved in STEPBET_ID, now include the user.
        assertTrue(server.state.stepBetMembers.get(pref().getString("STEPBET_ID", null)).contains(me.id));
    }

    @Test
    public void anAdRateOfZeroShowsNoAdAndKeepsTheCoinBoxForTheNextCoin() {
        walker(2000);
        pref().edit().putInt("LOCKSCREEN_AD_SHOW_RATE", 0).commit();    // the server's adInterval 0: no ad
        LockScreenActivity a = open(LockScreenActivity.class).get();
        harvest(a, 100);
        harvest(a, 200);                                                // waits for the box to be shown and tappable again
        // Had an ad covered the box after the first coin, the second harvest's wait for a
        // clickable box could not finish, so reaching this line already shows that no ad appeared.
        assertFalse(shown(a, R.id.ad_layout));
    }
}
