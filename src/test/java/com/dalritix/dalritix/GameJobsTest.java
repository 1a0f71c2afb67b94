/*
 * Robolectric tests that drive the game screens against the test server's state: each test seeds a
 * user, scores or past seasons in server.state, opens an activity, clicks its views and idles the
 * main looper, then polls with waitFor until server answers reach the UI. resetGames runs before
 * every test and clears both the static fields GameMainActivity keeps across activities and every
 * game's scores and past seasons, so no test sees another's data. The helpers cover the shared
 * steps: open checks that an intent targets the expected activity before building it, nextDialog
 * waits for a newly shown dialog, and answered counts finished Volley requests.
 */
package com.dalritix.dalritix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.dalritix.dalritix.activity.StepBetTimelineAddActivity;
import com.dalritix.dalritix.freecash.activity.FreeCashAdActivity;
import com.dalritix.dalritix.game.DalriTixGameWebViewActivity;
import com.dalritix.dalritix.game.DalritixGameRewardActivity;
import com.dalritix.dalritix.game.DalritixGameSchemeActivity;
import com.dalritix.dalritix.game.DalritixGameShopActivity;
import com.dalritix.dalritix.game.GameMainActivity;
import com.dalritix.dalritix.game.MoviGameWebViewActivity;
import com.dalritix.dalritix.game.OnlyImageViewActivity;
import com.dalritix.dalritix.home.FriendInviteActivity;
import com.dalritix.dalritix.util.MoviAdmobFullAdHelper;
import com.dalritix.server.ServerState;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.util.HashMap;
import java.util.Map;

/** Games: game list, heart shop, season reward, web games. */
public class GameJobsTest extends AppTestBase {

    /**
     * The "game1" entry of the server state, fetched again before every test so that tests can
     * edit its scores and seasons directly.
     */
    private ServerState.Game game1;
    /**
     * Season key seven days before game1's start date, used as the finished season in the reward
     * tests.
     */
    private String previousSeason;

    @Before
    public void resetGames() {
        // These statics outlive a single activity, so they are put back before each test;
        // otherwise a game list or season loaded by an earlier test would be reused.
        DalriTixApp.USER_HEART = -1;
        GameMainActivity.gameStartCheck = false;
        GameMainActivity.GameList = null;
        GameMainActivity.mNowSeason = "";
        // Clears the dialog record so getLatestDialog starts out null, which the assertNull in
        // startingAGameOpensItsPageAndReloadsHeartsOnReturn and nextDialog(…, null) rely on.
        ShadowDialog.reset();
        // The state is edited under its own lock, the same one the tests take when they change
        // values that server requests read.
        synchronized (server.state) {
            for (ServerState.Game g : server.state.games.values()) {
                g.scores.clear();
                g.pastSeasons.clear();
            }
            game1 = server.state.games.get("game1");
            // For example, a start date of day D gives a previous season keyed D minus 7,
            // formatted by LocalDate.toString as yyyy-MM-dd.
            previousSeason = LocalDate.parse(game1.startDate).minusDays(7).toString();
            // With no game URL, the Home game button opens the native game list unless a test sets
            // one.
            server.state.gameUrl = null;
        }
    }

    // ### helpers ###

    /** A signed-in user with the prefs SplashActivity stores for a known user. */
    private static ServerState.User player(String nick, int point, int hearts) {
        // Builds on the two-argument player overload from AppTestBase and then sets the heart
        // count.
        ServerState.User u = player(nick, point);
        u.hearts = hearts;
        // The game-list test copies this timestamp and waits for it to change, which is how it
        // detects the server's heart grant.
        u.gameItemUpdated = OffsetDateTime.now().minusDays(2).toString();   // hearts last given two days ago
        // commit writes synchronously, so the prefs are in place before any activity built
        // afterwards reads them.
        pref().edit().putString("USER_ID", u.id).putString("PROFILE_URL", u.profileUrl).putString("CODE", u.code).commit();
        return u;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails at once if a click started a different activity than expected, instead of building
        // the wrong screen from that intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so its views and
        // first requests exist on return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(View v) {
        // performClick returns false when the view has no click listener, so the assert catches
        // buttons that are not wired; idling then runs the work the click posted.
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogMessage(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits for a new dialog of the given kind to be shown and returns it. */
    private static <T extends Dialog> T nextDialog(Class<T> type, Dialog previous) {
        // Comparing with previous skips a dialog that was already showing; passing null accepts
        // any showing dialog of the type, which relies on the reset in resetGames.
        waitFor(() -> ShadowDialog.getLatestDialog() != previous && type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** Runs the action and waits until the server calls it makes have come back. */
    private static void answered(int calls, Runnable action) {
        // A one-element array gives the lambda a counter it can change while the variable stays
        // effectively final.
        final int[] done = {0};
        RequestQueue.RequestFinishedListener<Object> l = r -> done[0]++;
        RequestQueue q = ((DalriTixApp) app()).requestQueue();
        // The listener is added before the action runs so that a request finishing very fast is
        // still counted.
        q.addRequestFinishedListener(l);
        action.run();
        // Waits for at least calls finishes, so extra requests never block the wait.
        waitFor(() -> done[0] >= calls);
        q.removeRequestFinishedListener(l);
    }

    private static int items(Activity a, int recyclerId) {
        RecyclerView rv = (RecyclerView) a.findViewById(recyclerId);
        // Returns -1 while no adapter is set, which tells "not loaded yet" apart from a loaded
        // empty list (0).
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    private static GameMainActivity openGameMain() {
        GameMainActivity a = open(GameMainActivity.class, new Intent(app(), GameMainActivity.class));
        // The rank adapter being set is the sign that the screen's first load has come back.
        waitFor(() -> items(a, R.id.rv_game_rank) >= 0);
        return a;
    }

    // ### the Home tab's game button ###

    @Test
    public void homeGameButtonOpensTheWebGameOrTheGameList() {
        ServerState.User me = player("게임러", 0, 0);
        // A game URL from the server makes the Home button open the web game instead of the list.
        server.state.gameUrl = "http://game.walkreward.example/play";
        launch();
        DalriTixMainActivity main = open(DalriTixMainActivity.class, nextStarted());
        // Drops the activities started during launch so that nextStarted returns the one the game
        // button starts.
        shadowOf(app()).clearNextStartedActivities();
        click(main.findViewById(R.id.rl_menu_game_btn));
        MoviGameWebViewActivity movi = open(MoviGameWebViewActivity.class, nextStarted());

        // The page gets the user and device in its query
        WebView wv = (WebView) movi.findViewById(R.id.wv_movi);
        Uri loaded = Uri.parse(shadowOf(wv).getLastLoadedUrl());
        assertEquals("/play", loaded.getPath());
        assertEquals(me.id, loaded.getQueryParameter("dalritix_user_id"));
        assertEquals("19900517", loaded.getQueryParameter("birth"));
        assertEquals("M", loaded.getQueryParameter("gender"));
        assertNotNull(MoviAdmobFullAdHelper.getInstance().getAd(MoviAdmobFullAdHelper.Mode.END_AD));

        // links the page opens
        android.webkit.WebViewClient client = shadowOf(wv).getWebViewClient();
        // App links return true, meaning the client handles them itself by starting an activity;
        // the game's own http pages return false below so the WebView loads them.
        assertTrue(client.shouldOverrideUrlLoading(wv, "dalritix://coin"));
        Intent coin = shadowOf(app()).getNextStartedActivity();
        assertEquals(FreeCashAdActivity.class.getName(), coin.getComponent().getClassName());
        // The coin link opens the free-cash screen with the flag "game_shop".
        assertEquals("game_shop", coin.getStringExtra("flag"));
        assertTrue(client.shouldOverrideUrlLoading(wv, "dalritix://invite"));
        // the server runs an invite event: its invite screen
        assertEquals(FriendInviteActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(client.shouldOverrideUrlLoading(wv, "mailto:help@dalritix.example?subject=game"));
        Intent mail = shadowOf(app()).getNextStartedActivity();
        // A mailto link becomes an ACTION_SEND intent carrying the address in EXTRA_EMAIL.
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("help@dalritix.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertFalse(client.shouldOverrideUrlLoading(wv, "http://game.walkreward.example/play/stage2"));
        // back: no end ad was loaded (the ad stand-in serves none), so the game closes at once
        assertTrue(client.shouldOverrideUrlLoading(wv, "dalritix://back"));
        assertTrue(movi.isFinishing());

        // with no web game URL from the server, the button opens the native game list
        server.state.gameUrl = null;
        shadowOf(app()).clearNextStartedActivities();
        // The main activity is launched again because the first one was built while a game URL was
        // set.
        launch();
        main = open(DalriTixMainActivity.class, nextStarted());
        click(main.findViewById(R.id.rl_menu_game_btn));
        assertEquals(GameMainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void dalritixLinkFromOutsideReachesTheSchemeScreen() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("dalritix://game/result"));
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(DalritixGameSchemeActivity.class.getName(),
                app().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        view.setClassName(app(), DalritixGameSchemeActivity.class.getName());
        open(DalritixGameSchemeActivity.class, view);
        assertEquals("응답", ShadowToast.getTextOfLatestToast());
    }

    // ### game list ###

    @Test
    public void gameListOffersFreeHeartsThenShowsNoticeCarouselAndRank() {
        ServerState.User me = player("하트왕", 300, 0);
        ServerState.User rival = user("라이벌");
        // The rival's 1500 beats the user's 900, which gives rank 2 and two rows in the rank list
        // below.
        game1.scores.put(rival.id, 1500);
        game1.scores.put(me.id, 900);

        GameMainActivity a = open(GameMainActivity.class, new Intent(app(), GameMainActivity.class));
        // no hearts and none given for over a day: the gift dialog
        String given = me.gameItemUpdated;
        // The gift dialog appears because the user has 0 hearts and gameItemUpdated is two days
        // old.
        Dialog gift = nextDialog(com.dalritix.dalritix.dialog.GameCommonDialog.class, null);
        assertEquals("선물이 도착했어요", ((TextView) gift.findViewById(R.id.tv_dialog_title)).getText().toString());
        click(gift.findViewById(R.id.rl_right_btn));
        // the notice layout starts visible: wait for the server to have given the hearts (its last write)
        waitFor(() -> !given.equals(me.gameItemUpdated) && a.findViewById(R.id.rl_game_notice).getVisibility() == View.VISIBLE);
        // 0 hearts plus the gift of 5.
        assertEquals(5, me.hearts);
        // the screen adds the hearts when the server's answer arrives
        waitFor(() -> "5".equals(text(a, R.id.tv_my_total_heart)));

        // the notice, closed for the day
        click(a.findViewById(R.id.rl_close_24h));
        assertEquals(View.GONE, a.findViewById(R.id.rl_game_notice).getVisibility());
        // Closing for the day hides the notice and stores a boolean pref under the key the screen
        // uses.
        assertTrue(pref().getBoolean("GAME_NOTCIE_TODAY_CHECK", false));

        // carousel: open games by order, the locked one last; the first game's rank
        assertEquals(3, GameMainActivity.GameList.size());
        assertEquals("game1", GameMainActivity.GameList.get(0).id);
        assertEquals("game3", GameMainActivity.GameList.get(2).id);
        waitFor(() -> items(a, R.id.rv_game_rank) == 2);
        assertEquals("점프런 랭킹", text(a, R.id.tv_game_name));
        assertEquals("2", text(a, R.id.tv_my_rank));
        assertEquals("900", text(a, R.id.tv_my_score));
        assertEquals("500캐시", text(a, R.id.iv_my_cash));
        assertEquals(game1.startDate + " ~ " + game1.endDate, text(a, R.id.tv_game_event_date));
        assertTrue(text(a, R.id.tv_season_d_day), text(a, R.id.tv_season_d_day).matches("D-\\d+|오늘 종료"));
        // The user's 300 points, the value passed to player.
        assertEquals("300", text(a, R.id.tv_my_total_cash));
        // no finished season yet: no reward button
        assertEquals(View.GONE, a.findViewById(R.id.rl_game_reward_btn).getVisibility());
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", which lets
        // the test reach the card at position 0.
        Fragment card = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_game + ":0");
        assertEquals("-1", ((TextView) card.getView().findViewById(R.id.tv_game_minus_heart)).getText().toString());

        // the locked game: its lock panel instead of a rank
        a.vp_game.setCurrentItem(2);
        // Idling lets the page-change handling update the panels before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        View rankLayout = a.findViewById(R.id.rl_game_rank_layout);
        assertEquals(View.GONE, rankLayout.getVisibility());
        // the screen's lock panel (the cards have one of the same id)
        ViewGroup panel = (ViewGroup) rankLayout.getParent();
        // findViewById would return a card's view with the same id, so the screen's own lock panel
        // is taken as the sibling just before the rank layout.
        View lock = panel.getChildAt(panel.indexOfChild(rankLayout) - 1);
        assertEquals(R.id.rl_lock_game, lock.getId());
        assertEquals(View.VISIBLE, lock.getVisibility());
        Fragment lockedCard = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_game + ":2");
        // The locked card's start button is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, lockedCard.getView().findViewById(R.id.iv_start_btn).getVisibility());

        // FAQ: the server's images in a list
        shadowOf(app()).clearNextStartedActivities();
        click(a.findViewById(R.id.iv_game_faq));
        OnlyImageViewActivity faq = open(OnlyImageViewActivity.class, nextStarted());
        // The FAQ screen lists the two images the server sends.
        assertEquals(2, items(faq, R.id.rv_content));
    }

    @Test
    public void startingAGameOpensItsPageAndReloadsHeartsOnReturn() {
        ServerState.User me = player("플레이어", 0, 3);
        // The controller is kept so that the test can pause and resume the same activity later.
        ActivityController<GameMainActivity> c = Robolectric.buildActivity(GameMainActivity.class,
                new Intent(app(), GameMainActivity.class)).setup();
        GameMainActivity a = c.get();
        waitFor(() -> items(a, R.id.rv_game_rank) >= 0);
        // The three hearts passed to player.
        assertEquals("3", text(a, R.id.tv_my_total_heart));
        assertNull(ShadowDialog.getLatestDialog());   // hearts left: no gift

        Fragment card = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_game + ":0");
        shadowOf(app()).clearNextStartedActivities();
        click(card.getView().findViewById(R.id.iv_start_btn));
        Intent start = nextStarted();
        // The card passes its game id to the game page.
        assertEquals("game1", start.getStringExtra("game_id"));
        DalriTixGameWebViewActivity game = open(DalriTixGameWebViewActivity.class, start);
        WebView wv = (WebView) game.findViewById(R.id.webView);
        Uri loaded = Uri.parse(shadowOf(wv).getLastLoadedUrl());
        assertEquals("/jump", loaded.getPath());
        // The page URL carries the session token and, as season, game1's start date.
        assertEquals(DalriTixApp.token, loaded.getQueryParameter("access_token"));
        assertEquals(game1.startDate, loaded.getQueryParameter("season"));
        // The page gets a JavaScript interface named DalriTixGame.
        assertNotNull(shadowOf(wv).getJavascriptInterface("DalriTixGame"));
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "dalritix://back"));
        assertTrue(game.isFinishing());

        // the game page spent a heart on the server; back on the list the count is fetched again
        synchronized (server.state) {
            me.hearts = 2;
        }
        // Pausing and resuming runs the screen's resume path, which fetches the heart count again.
        c.pause().resume();
        waitFor(() -> text(a, R.id.tv_my_total_heart).equals("2"));

        // the game rules image
        click(a.findViewById(R.id.rl_game_menual));
        Intent manual = nextStarted();
        // The rules button passes game1's manual image URL in KEY_IMAGE_URL.
        assertEquals("http://images.walkreward.example/game/game1_manual.png", manual.getStringExtra("KEY_IMAGE_URL"));
        OnlyImageViewActivity rules = open(OnlyImageViewActivity.class, manual);
        // Waits until the image view has been laid out, showing that the rules screen rendered.
        waitFor(() -> rules.findViewById(R.id.iv_full_scroll_content).isLaidOut());
    }

    // ### heart shop ###

    @Test
    public void heartShopSellsPacksForPoints() {
        ServerState.User me = player("쇼퍼", 1000, 3);
        GameMainActivity main = openGameMain();
        shadowOf(app()).clearNextStartedActivities();
        click(main.findViewById(R.id.rl_my_heart_plus));
        DalritixGameShopActivity a = open(DalritixGameShopActivity.class, nextStarted());
        waitFor(() -> items(a, R.id.rv_shop_rank) == 3);
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.rv_shop_rank);
        // Without a measure and layout pass the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition would return null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        // Position 1 is the 10-heart pack with a bonus heart, shown as 11.
        View bonusPack = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("10", ((TextView) bonusPack.findViewById(R.id.tv_heart_org)).getText().toString());
        assertEquals("11 하트", ((TextView) bonusPack.findViewById(R.id.tv_heart_sale)).getText().toString());

        // buy 10 (+1) hearts for 900
        click(bonusPack.findViewById(R.id.rl_buy_heart));
        AlertDialog ask = nextDialog(AlertDialog.class, null);
        assertEquals("하트 11개를 900캐시에 구매할까요?", dialogMessage(ask));
        click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        AlertDialog done = nextDialog(AlertDialog.class, ask);
        assertEquals("구매가 완료되었습니다.", dialogMessage(done));
        // 1000 points minus the 900 price.
        assertEquals(100, me.point);
        // 3 hearts plus 11 bought.
        assertEquals(14, me.hearts);
        waitFor(() -> text(a, R.id.tv_my_total_heart).equals("14"));
        assertEquals("100", text(a, R.id.tv_my_total_cash));
        // The saved point pref is written after the shop screen updates its text, so it is waited
        // for separately.
        waitFor(() -> pref().getInt("POINT", 0) == 100);

        // the 30 pack costs more than is left: refused, nothing taken
        View bigPack = rv.findViewHolderForAdapterPosition(2).itemView;
        click(bigPack.findViewById(R.id.rl_buy_heart));
        AlertDialog ask2 = nextDialog(AlertDialog.class, done);
        click(ask2.getButton(DialogInterface.BUTTON_POSITIVE));
        AlertDialog refused = nextDialog(AlertDialog.class, ask2);
        assertEquals("캐시가 부족합니다.", dialogMessage(refused));
        // The refusal takes neither points nor hearts.
        assertEquals(100, me.point);
        assertEquals(14, me.hearts);
    }

    @Test
    public void freeHeartsOnlyOnceADay() {
        ServerState.User me = player("욕심쟁이", 0, 0);
        me.freeHearts.put(LocalDate.now(), 5);   // already taken today, hearts since spent
        DalritixGameShopActivity a = open(DalritixGameShopActivity.class, new Intent(app(), DalritixGameShopActivity.class));
        // The gift dialog still appears because the user holds 0 hearts; the refusal comes only
        // from the server.
        Dialog gift = nextDialog(com.dalritix.dalritix.dialog.GameCommonDialog.class, null);
        shadowOf(app()).clearNextStartedActivities();
        // the server refuses (then the user is refreshed): no hearts, and no move on to the game list
        answered(2, () -> click(gift.findViewById(R.id.rl_right_btn)));
        assertEquals(0, me.hearts);
        // The refresh sets USER_HEART to 0, replacing the -1 set before the test.
        assertEquals(0, DalriTixApp.USER_HEART);
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    // ### season reward ###

    @Test
    public void seasonRewardIsPaidOnceAndShared() {
        ServerState.User me = player("우승자", 50, 1);
        ServerState.User rival = user("준우승");
        // 2000 beats the rival's 1200, so the user ranks first in the previous season.
        Map<String, Integer> past = new HashMap<>();
        past.put(me.id, 2000);
        past.put(rival.id, 1200);
        game1.pastSeasons.put(previousSeason, past);

        GameMainActivity main = openGameMain();
        // The reward button appears because a finished season exists.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_game_reward_btn).getVisibility());
        shadowOf(app()).clearNextStartedActivities();
        click(main.findViewById(R.id.rl_game_reward_btn));
        Intent intent = nextStarted();
        assertEquals(previousSeason, intent.getStringExtra("season"));
        DalritixGameRewardActivity a = open(DalritixGameRewardActivity.class, intent);
        waitFor(() -> items(a, R.id.rv_game_rank) == 2);
        assertEquals("1", text(a, R.id.tv_my_rank));
        assertEquals("2,000", text(a, R.id.tv_my_score));
        // First place pays 1,000 cash.
        assertTrue(text(a, R.id.tv_my_cash).startsWith("1,000 "));
        // The claim deadline is the season key plus 13 days, so a season keyed D minus 7 can be
        // claimed until D plus 6.
        assertEquals(LocalDate.parse(previousSeason).plusDays(13) + "까지", text(a, R.id.tv_reward_date));
        assertEquals("보상 받기", text(a, R.id.tv_get_my_reward_text));

        click(a.findViewById(R.id.rl_get_my_reward));
        AlertDialog paid = nextDialog(AlertDialog.class, null);
        assertEquals("1,000 캐시가 적립되었습니다!", dialogMessage(paid));
        // 50 points plus the 1,000 reward, saved both on the server and in the prefs.
        assertEquals(1050, me.point);
        assertEquals(1050, pref().getInt("POINT", 0));
        // The button is disabled straight after a claim.
        assertFalse(a.findViewById(R.id.rl_get_my_reward).isEnabled());

        // opened again: shown as paid
        DalritixGameRewardActivity again = open(DalritixGameRewardActivity.class, intent);
        waitFor(() -> items(again, R.id.rv_game_rank) == 2);
        assertEquals("보상 받기 완료", text(again, R.id.tv_get_my_reward_text));
        assertFalse(again.findViewById(R.id.rl_get_my_reward).isEnabled());

        // share: to a DalriTix post with the captured picture; KakaoTalk is not installed
        shadowOf(app()).clearNextStartedActivities();
        click(again.findViewById(R.id.iv_share_dalritix));
        Intent post = nextStarted();
        assertEquals(StepBetTimelineAddActivity.class.getName(), post.getComponent().getClassName());
        // The captured share image is written to a file, and its path is passed in
        // game_share_path.
        assertTrue(new java.io.File(post.getStringExtra("game_share_path")).length() > 0);
        click(again.findViewById(R.id.iv_share_kakao));
        assertEquals(again.getString(R.string.share_install_kakao), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void seasonRewardRules() {
        ServerState.User me = player("참가자", 0, 1);
        Map<String, Integer> past = new HashMap<>();
        past.put(me.id, 10);
        // Ten users with scores 100 to 109 all beat the user's 10, which puts the user 11th.
        for (int i = 0; i < 10; i++) {
            past.put(user("고수" + i).id, 100 + i);
        }
        game1.pastSeasons.put(previousSeason, past);
        Intent intent = new Intent(app(), DalritixGameRewardActivity.class)
                .putExtra("gameId", "game1").putExtra("season", previousSeason);

        // 11th: ranked, but no reward to claim
        DalritixGameRewardActivity a = open(DalritixGameRewardActivity.class, intent);
        waitFor(() -> items(a, R.id.rv_game_rank) == 3);   // the top three only
        assertEquals("11", text(a, R.id.tv_my_rank));
        assertEquals(View.GONE, a.findViewById(R.id.rl_get_my_reward).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_not_rank_msg).getVisibility());

        // the running season cannot be claimed, nor an expired one
        past.put(me.id, 9999);
        // The same scores go into the running season, so the user ranks first there too.
        game1.scores.putAll(past);
        // The second key is 21 days before game1's start date; its deadline, 13 days later, falls
        // 8 days before that start date.
        for (String season : new String[]{game1.startDate, LocalDate.parse(previousSeason).minusDays(14).toString()}) {
            game1.pastSeasons.put(season, past);
            DalritixGameRewardActivity b = open(DalritixGameRewardActivity.class,
                    new Intent(intent).putExtra("season", season));
            waitFor(() -> text(b, R.id.tv_my_rank).equals("1"));
            // Waits for the claim request to finish; the points stay 0 and the button stays
            // enabled.
            answered(1, () -> click(b.findViewById(R.id.rl_get_my_reward)));
            assertEquals(0, me.point);
            assertTrue(b.findViewById(R.id.rl_get_my_reward).isEnabled());
        }
    }

    /** Points earned elsewhere (the ad screen) show in the shop once the user is refreshed. */
    @Test
    public void heartShopShowsTheRefreshedBalance() {
        ServerState.User me = player("광고시청자", 500, 3);
        me.point = 800;   // earned on the ad screen, not yet in the prefs
        DalritixGameShopActivity a = open(DalritixGameShopActivity.class, new Intent(app(), DalritixGameShopActivity.class));
        // Waits until the user refresh has stored the 800 points in the prefs.
        waitFor(() -> pref().getInt("POINT", 0) == 800);
        assertEquals("800", text(a, R.id.tv_my_total_cash));
    }
}
