/*
 * Robolectric tests for the main screen and its tabs, run against the test server's state and the
 * shared preferences. openMain() runs the app's start for a signed-in user, takes the main-screen
 * intent the splash queued, merges in extras such as start_postion, and builds the activity.
 * Static list caches are cleared before each test so that replies from one test cannot leak into
 * the next. Helpers locate fragments, lay out RecyclerViews so their holders bind, and read chart
 * values. Asynchronous replies are awaited with waitFor, drawer slides are advanced with
 * computeScroll, and a few steps run inside a synchronized block on server.state.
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
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalritix.dalritix.activity.BackPressAdActivity;
import com.dalritix.dalritix.activity.CouponActivity;
import com.dalritix.dalritix.activity.DalriTixCommonWebviewActivity;
import com.dalritix.dalritix.activity.LottoActivity;
import com.dalritix.dalritix.activity.MyPageActivity;
import com.dalritix.dalritix.activity.ShopActivity;
import com.dalritix.dalritix.activity.friend.MyFriendListActivity;
import com.dalritix.dalritix.cashband.CashBandMainActivity;
import com.dalritix.dalritix.dialog.CommonShareDialog;
import com.dalritix.dalritix.freecash.activity.FreeCashAdActivity;
import com.dalritix.dalritix.game.MoviGameWebViewActivity;
import com.dalritix.dalritix.home.FriendInviteActivity;
import com.dalritix.dalritix.activity.LottoWinnerListActivity;
import com.dalritix.dalritix.dialog.ReviewDialog;
import com.dalritix.dalritix.dialog.UserInfoDialog;
import com.dalritix.dalritix.fragment.StatBarChartFragment;
import com.dalritix.dalritix.fragment.StatLineChartFragment;
import com.dalritix.dalritix.fragment.main.FriendRankFragment;
import com.dalritix.dalritix.fragment.main.HomeFragment;
import com.dalritix.dalritix.fragment.main.MypageFragment;
import com.dalritix.dalritix.fragment.main.StepBetRankFragment;
import com.dalritix.dalritix.lockscreen.LockScreenService;
import com.dalritix.dalritix.mypage.activity.MyCashHistoryActivity;
import com.dalritix.dalritix.team.activity.TeamRankActivity;
import com.dalritix.dalritix.team.activity.TeamSearchActivity;
import com.dalritix.dalritix.team.fragment.StepTeamRankFragment;
import com.dalritix.dalritix.util.db.ContactsDBHelper;
import com.dalritix.dalritix.util.db.StepsDBHelper;
import com.dalritix.server.ServerState;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.DataSet;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen: tabs, team drawer, exit ad, home, stats, ranks, my page, cash history. */
public class MainScreenJobsTest extends AppTestBase {

    @Before
    public void freshStatics() throws Exception {
        // The shared caches are statics: they would carry the last test's lists.
        DalriTixMainActivity.mLottoWinnerList = null;
        DalriTixMainActivity.mRankingFriendAllList = null;
        DalriTixMainActivity.mRankingMe = null;
        DalriTixMainActivity.mRankingTodayList = null;
        DalriTixApp.MAIN_WINNER_LIST_LAST_TIME = 0L;
    }

    // ### helpers ###

    /** The app's start for a signed-in user, then the main screen with the intent the splash built (plus extras). */
    private static DalriTixMainActivity openMain(Intent extras) {
        // launch() runs the app's start, and nextStarted() takes the intent it queued, which must
        // target the main screen.
        launch();
        Intent main = nextStarted();
        assertEquals(DalriTixMainActivity.class.getName(), main.getComponent().getClassName());
        // putExtras merges into the splash's intent, so a start_postion of 2 reaches the activity
        // together with whatever the splash already put there.
        if (extras != null) main.putExtras(extras);
        DalriTixMainActivity a = Robolectric.buildActivity(DalriTixMainActivity.class, main).setup().get();
        // Clears the intents queued during the start, so later reads see only what the main screen
        // itself starts.
        shadowOf(app()).clearNextStartedActivities();
        return a;
    }

    private static int[] hours(int... first) {
        // Pads with zeros to 24 hourly slots. For example, hours(100, 200, 300) gives 100, 200,
        // 300 and then 21 zeros; more than 24 values would be cut to 24.
        return Arrays.copyOf(first, 24);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        // Walks breadth-first from the activity's top fragments into the child managers of added
        // fragments. It returns the first instance of the type that has a view, so fragments
        // without a view are skipped, and returns null if none is found.
        List<Fragment> todo = new ArrayList<>(a.getSupportFragmentManager().getFragments());
        while (!todo.isEmpty()) {
            Fragment f = todo.remove(0);
            if (type.isInstance(f) && f.getView() != null) return (T) f;
            if (f.isAdded()) todo.addAll(f.getChildFragmentManager().getFragments());
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(View v) {
        // performClick returns true only when a click listener ran, so the assertion catches a
        // view with no handler. Idling afterwards lets the handler's posted work finish.
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Bound values of the stand-in chart's first data set. */
    private static List<Float> values(Object chartData) {
        // Reads the y values of the first data set, in entry order. A chart whose data is not
        // ChartData fails the cast.
        DataSet<?> set = (DataSet<?>) ((com.github.mikephil.charting.data.ChartData<?>) chartData).getDataSetByIndex(0);
        List<Float> out = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) out.add(set.getEntryForIndex(i).getY());
        return out;
    }

    private static RecyclerView.ViewHolder row(RecyclerView rv, int position) {
        // Views are not laid out by themselves here, so the list is measured and laid out at
        // exactly 1080x4000 to bind the holders. A position outside that area yields null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position);
    }

    // ### main screen ###

    @Test
    public void startTabFromTheExtraTeamDrawerLeaveTeamAndExitAd() {
        ServerState.User me = signIn("드로어");
        ServerState.User mate = user("팀동료");
        ServerState.Team t = team("새벽걷기", me, mate);
        // The team membership is written to the preferences before start, as a joined user would
        // have it.
        pref().edit().putBoolean("TEAM_JOIN_CHECK", true).putString("KEY_MY_TEAM_ID", t.id).putString("KEY_MY_TEAM_NAME", t.name).commit();

        DalriTixMainActivity a = openMain(new Intent().putExtra("start_postion", 2));
        ViewPager pager = a.findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("랭킹", text(a.getWindow().getDecorView(), R.id.toolbar_title));
        View drawerButton = a.findViewById(R.id.toolbar_menu_btn);
        // The drawer button stays hidden until the community tab has found the user's team.
        assertEquals(View.GONE, drawerButton.getVisibility());

        // The community tab picks the user's team from GET team/my; then the team drawer can open.
        ((android.support.design.widget.TabLayout) a.findViewById(R.id.tabs)).getTabAt(3).select();
        waitFor(() -> drawerButton.getVisibility() == View.VISIBLE);
        assertEquals("#새벽걷기", text(a.getWindow().getDecorView(), R.id.tv_drawer_team_name));
        click(drawerButton);
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        TextView count = a.findViewById(R.id.tv_member_count);
        // The drawer slides in frame by frame; the host draws no frames by itself, so the test draws them.
        waitFor(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.RIGHT) && "2명".equals(count.getText().toString());
        });
        RecyclerView members = a.findViewById(R.id.rv_member_list);
        // Both team members are listed, matching the "2명" member count awaited above.
        assertEquals(2, members.getAdapter().getItemCount());

        // Leave the team through the dialog: the server drops the membership and the prefs forget it.
        click(a.findViewById(R.id.li_team_go_out));
        // The latest dialog is the leave confirmation, and its yes button sends the request to
        // leave.
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.tv_dialog_yes));
        // The preference is cleared only after the server's reply, so the test waits for it. It
        // then checks that the server dropped the membership and that TEAM_JOIN_CHECK was reset.
        waitFor(() -> pref().getString("KEY_MY_TEAM_ID", null) == null);
        assertFalse(t.members.containsKey(me.id));
        assertNull(me.team);
        assertFalse(pref().getBoolean("TEAM_JOIN_CHECK", true));
        waitFor(() -> {
            drawer.computeScroll();
            return drawerButton.getVisibility() == View.GONE && !drawer.isDrawerOpen(Gravity.RIGHT);
        });

        // Back shows the exit ad fetched from the ad host, and the main screen closes.
        a.onBackPressed();
        // Back starts BackPressAdActivity with the image URL from the ad host in KEY_IMAGE_URL,
        // and the main screen finishes.
        Intent ad = shadowOf(app()).getNextStartedActivity();
        assertEquals(BackPressAdActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("http://images.walkreward.example/ad/end.png", ad.getStringExtra(BackPressAdActivity.KEY_IMAGE_URL));
        assertTrue(a.isFinishing());
    }

    // ### home tab ###

    @Test
    public void homeCountsStepsShowsWinnerBannerAndOpensShortcuts() {
        ServerState.User me = signIn("홈화면");
        me.point = 4321;
        ServerState.User lucky = user("행운아");
        // Adds a win five minutes old to the first prize, which the winner banner reports.
        server.state.prizes.values().iterator().next().winners.add(new String[]{lucky.id, OffsetDateTime.now().minusMinutes(5).toString()});
        pref().edit().putInt("steps", 2999).commit();
        // Declares the step-detector feature and registers a detector sensor, so the home tab can
        // listen for steps.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR, true);
        SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        Sensor detector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
        shadowOf(sm).addSensor(detector);

        DalriTixMainActivity a = openMain(null);
        HomeFragment home = fragment(a, HomeFragment.class);
        View v = home.getView();
        // Home starts the step service.
        boolean serviceStarted = false;
        // Drains every queued service intent and looks for LockScreenService among the explicit
        // ones.
        for (Intent started; (started = shadowOf(app()).getNextStartedService()) != null; ) {
            serviceStarted |= started.getComponent() != null && LockScreenService.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(serviceStarted);
        assertEquals("2999", text(v, R.id.tv_step_value));
        waitFor(() -> text(v, R.id.tv_my_cash).equals("4,321 캐시"));

        // One step from the detector: 3000 steps at 175 cm → 100 kcal, 2250 m, 33 minutes.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(detector).setValues(new float[]{1f}).build(), detector);
        assertEquals("3000", text(v, R.id.tv_step_value));
        assertEquals("100\n" + a.getString(R.string.kcal), text(v, R.id.tv_main_kcal));
        // The expected distance is built with the same format call and default locale as the
        // screen, so the decimal separator matches.
        assertEquals(String.format("%.1f", 2.25) + "\nkm", text(v, R.id.tv_main_meter));
        assertEquals("33\n" + a.getString(R.string.min), text(v, R.id.tv_main_min));
        // The app-wide step counter follows the screen's count.
        assertEquals(3000L, (long) DalriTixApp.TEMP_STEP_COUNT);

        // The winner banner comes from GET raffle/winners and opens the winners' feed.
        View banner = v.findViewById(R.id.rl_realtime_winner_info_layout);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals("행운아님이 당첨되었습니다!", text(v, R.id.tv_lotto_winner_msg));
        click(banner);
        assertEquals(LottoWinnerListActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // Each shortcut opens its screen.
        Object[][] shortcuts = {
                {R.id.li_my_cash, MyCashHistoryActivity.class}, {R.id.tv_my_coupon, CouponActivity.class},
                {R.id.rl_menu_freecash_btn, FreeCashAdActivity.class}, {R.id.rl_menu_shop_btn, ShopActivity.class},
                {R.id.rl_menu_raffle_btn, LottoActivity.class}, {R.id.rl_menu_watch_btn, CashBandMainActivity.class},
                {R.id.rl_menu_game_btn, MoviGameWebViewActivity.class}, {R.id.rl_menu_friend_btn, FriendInviteActivity.class}};
        // Each click consumes one started intent, which must name that shortcut's activity.
        for (Object[] shortcut : shortcuts) {
            click(v.findViewById((Integer) shortcut[0]));
            assertEquals(((Class<?>) shortcut[1]).getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        }
        // Opening the friend invite sets FRIEND_EVENT_CLICK and hides the "new" ribbon on the
        // invite button.
        assertTrue(pref().getBoolean("FRIEND_EVENT_CLICK", false));
        assertEquals(View.GONE, v.findViewById(R.id.iv_invite_new_ribbon).getVisibility());

        // The toolbar's share button shares the home tab.
        click(a.findViewById(R.id.toolbar_menu));
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommonShareDialog);
    }

    // ### stats tab ###

    @Test
    public void statsDrawTodayFromTheDbUploadYesterdayAndFetchOtherDays() {
        ServerState.User me = signIn("통계왕");
        LocalDate today = LocalDate.now();
        // Server rows for two days ago: 100, 200 and 300 steps in hours 0 to 2.
        me.steps.put(today.minusDays(2), hours(100, 200, 300));
        // Today's server row has 777 only in its 24th slot, hour 23.
        me.steps.put(today, hours(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 777));
        StepsDBHelper db = new StepsDBHelper(app(), null);
        DateTime now = new DateTime();
        // The local DB holds 1200 steps for today and 10, 20, 30 and 40 steps for hours 0 to 3 of
        // yesterday.
        db.insert(new ArrayList<>(Arrays.asList(1200)), now);                        // hour 0 today
        db.insert(new ArrayList<>(Arrays.asList(10, 20, 30, 40)), now.minusDays(1)); // hours 0-3 yesterday
        pref().edit().putInt("steps", 1200).commit();

        DalriTixMainActivity a = openMain(new Intent().putExtra("start_postion", 1));
        assertEquals(1, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
        StatLineChartFragment day = fragment(a, StatLineChartFragment.class);
        View v = day.getView();
        LineChart line = v.findViewById(R.id.line_chart);
        waitFor(() -> line.getData() != null);
        assertEquals("1200", text(v, R.id.tv_step_count));
        List<Float> todayLine = values(line.getData());
        // The line is a running total that starts from a leading 0. Today gives 0 and then 1200;
        // two days ago gives 0, 100, 300, 600, 600, and the count shows 600.
        assertEquals(0f, todayLine.get(0), 0);
        assertEquals(1200f, todayLine.get(1), 0);

        // Yesterday's hourly rows went up with POST record/walk/sync and left the DB.
        waitFor(() -> me.steps.containsKey(today.minusDays(1)));
        // Yesterday's rows reached the server unchanged and are then removed from the local DB.
        assertEquals(Arrays.toString(hours(10, 20, 30, 40)), Arrays.toString(me.steps.get(today.minusDays(1))));
        waitFor(() -> db.getYesterdaySteps().isEmpty());

        // The left arrow shows yesterday, then the day before, from GET record/walk; kcal divides by 30.
        click(v.findViewById(R.id.iv_date_left));
        // Yesterday now comes from the server: 10+20+30+40 = 100.
        waitFor(() -> text(v, R.id.tv_step_count).equals("100"));
        click(v.findViewById(R.id.iv_date_left));
        waitFor(() -> text(v, R.id.tv_step_count).equals("600"));
        assertEquals(Arrays.asList(0f, 100f, 300f, 600f, 600f), values(line.getData()).subList(0, 5));
        click(v.findViewById(R.id.rl_menu_calorie));
        // In calorie mode each point is divided by 30: the running 600 becomes 20 at index 3, and
        // the total shows "20 kcal".
        waitFor(() -> values(line.getData()).get(3) == 20f);
        assertEquals("20 kcal", text(v, R.id.tv_calorie));

        // Week and month: daily totals from the server, today's bar at its weekday / day of month.
        View stat = fragment(a, com.dalritix.dalritix.fragment.main.StatFragment.class).getView();
        ViewGroup segments = stat.findViewById(R.id.sg_rank_type);
        // Segment 1 is the week and segment 2 the month, and each replaces the bar fragment, which
        // is therefore looked up again.
        click(segments.getChildAt(1));
        StatBarChartFragment week = fragment(a, StatBarChartFragment.class);
        BarChart bars = week.getView().findViewById(R.id.bar_chart);
        waitFor(() -> bars.getData() != null);
        List<Float> weekBars = values(bars.getData());
        assertEquals(7, weekBars.size());
        // Seven bars, with today's 777 at Joda's day of week minus 1, where Monday is 1 and gives
        // index 0.
        assertEquals(777f, weekBars.get(now.getDayOfWeek() - 1), 0);
        click(segments.getChildAt(2));
        StatBarChartFragment month = fragment(a, StatBarChartFragment.class);
        BarChart monthBars = month.getView().findViewById(R.id.bar_chart);
        waitFor(() -> monthBars.getData() != null);
        List<Float> monthValues = values(monthBars.getData());
        // One bar per day of the current month, with today's total at day of month minus 1.
        assertEquals(now.dayOfMonth().getMaximumValue(), monthValues.size());
        assertEquals(777f, monthValues.get(now.getDayOfMonth() - 1), 0);
    }

    // ### rank tab ###

    @Test
    public void friendRankCancelsARequestTotalRankAsksForReviewTeamRankOpensMembers() {
        ServerState.User me = signIn("랭커");
        ServerState.User friend = user("빠른친구");
        ServerState.User asked = user("요청받은이");
        me.friends.put(friend.id, 2);
        friend.friends.put(me.id, 2);
        me.friends.put(asked.id, 0);
        asked.friends.put(me.id, 1);
        friend.steps.put(LocalDate.now(), hours(5000));
        ServerState.Team t = team("랭킹팀", me, friend);
        // A contact in the phone book who uses the app is recommended (GET friend/recommend/phone).
        ServerState.User neighbour = user("이웃");
        neighbour.phone = "01012345678";
        // The contact's number differs from the server's only by dashes, and it is still
        // recommended.
        new ContactsDBHelper(app(), null).insert(1, "이웃", "010-1234-5678", 1);
        pref().edit().putBoolean("IS_CONTACTS_CONNECT", true).commit();

        DalriTixMainActivity a = openMain(new Intent().putExtra("start_postion", 2));
        FriendRankFragment friends = fragment(a, FriendRankFragment.class);
        RecyclerView list = friends.getView().findViewById(R.id.recycler_view);
        // Four rows are expected, and the recommendation row is at index 3.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        assertEquals("지금 1명의 친구가 기다리고 있습니다.\n추천친구를 확인해보세요!", text(row(list, 3).itemView, R.id.tv_recommend_count));
        // The recommendation count is also saved to the preferences.
        assertEquals(1, pref().getInt("FRIEND_RECOMMEND_TOTAL_COUNT", -1));
        // The friend with 5000 steps in hour 0 ranks first, shown with a thousands separator.
        RecyclerView.ViewHolder first = row(list, 0);
        assertEquals("빠른친구", text(first.itemView, R.id.nickname));
        assertEquals("5,000걸음", text(first.itemView, R.id.steps));
        click(first.itemView.findViewById(R.id.rl_default_item));
        assertTrue(ShadowDialog.getLatestDialog() instanceof UserInfoDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // The request the user sent shows a cancel button; cancelling deletes it on the server.
        View cancel = row(list, 2).itemView.findViewById(R.id.btn_cancel_add_friend);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        // Cancelling needs a confirmation. It removes the request from both users on the server,
        // leaves three rows and shows the done toast.
        click(cancel);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertFalse(me.friends.containsKey(asked.id));
        assertFalse(asked.friends.containsKey(me.id));
        assertEquals(a.getString(R.string.friend_cancel_done_request_alert_msg), ShadowToast.getTextOfLatestToast());

        // Total rank: GET stepbet/rank fills the user's row; a rank within 100 asks for a review.
        ViewGroup segments = fragment(a, com.dalritix.dalritix.fragment.main.RankFragment.class).getView().findViewById(R.id.sg_rank_type);
        click(segments.getChildAt(1));
        StepBetRankFragment total = fragment(a, StepBetRankFragment.class);
        waitFor(() -> text(total.getView(), R.id.nickname).equals("랭커"));
        // The user has no steps today, so the row shows 0 steps, and this rank is within 100, so
        // the review dialog appears.
        assertEquals("0걸음", text(total.getView(), R.id.steps));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReviewDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // Team rank: GET team/rank/daily, then a team row opens its members' rank.
        click(segments.getChildAt(2));
        StepTeamRankFragment teams = fragment(a, StepTeamRankFragment.class);
        View mine = teams.getView().findViewById(R.id.rl_my_team_rank_layout);
        waitFor(() -> text(mine, R.id.tv_team_name).equals("#랭킹팀"));
        assertEquals("5,000 걸음", text(mine, R.id.tv_my_steps));
        RecyclerView teamList = teams.getView().findViewById(R.id.rv_group_rank_list);
        // Ranks are 1-based and rows 0-based, so the team's row is its rank minus 1.
        int pos = Integer.parseInt(text(mine, R.id.tv_my_rank)) - 1;
        View teamRow = row(teamList, pos).itemView;
        assertEquals("#랭킹팀", text(teamRow, R.id.tv_team_name));
        click(teamRow.findViewById(R.id.rl_parent_layout));
        Intent rankIntent = shadowOf(app()).getNextStartedActivity();
        assertEquals(TeamRankActivity.class.getName(), rankIntent.getComponent().getClassName());
        assertEquals(t.id, rankIntent.getStringExtra("teamId"));

        // Built with the started intent, the member rank puts the user second, behind the friend's
        // 5000 steps, among two members.
        TeamRankActivity members = Robolectric.buildActivity(TeamRankActivity.class, rankIntent).setup().get();
        waitFor(() -> ((TextView) members.findViewById(R.id.tv_my_rank)).getText().toString().equals("2"));
        assertEquals("랭커", text(members.getWindow().getDecorView(), R.id.tv_my_nickname));
        assertEquals(2, ((RecyclerView) members.findViewById(R.id.rv_group_in_rank_list)).getAdapter().getItemCount());
    }

    @Test
    public void totalRankBeyond100ShowsOutOfRankAndAsksNoReview() {
        ServerState.User me = signIn("꼴찌");
        // The key uses the date of this ISO week's Monday, which with(DayOfWeek.MONDAY) gives for
        // any day of the week.
        java.util.Set<String> bet = server.state.stepBetMembers.computeIfAbsent(
                "stepbet_" + LocalDate.now().with(java.time.DayOfWeek.MONDAY), k -> new java.util.LinkedHashSet<>());
        // A hundred walkers with 1000 to 1099 steps fill the ranking, so the step-less user is
        // 101st: shown out of rank, with no review dialog.
        for (int i = 0; i < 100; i++) {
            ServerState.User u = user("걷기" + i);
            u.steps.put(LocalDate.now(), hours(1000 + i));
            bet.add(u.id);
        }
        bet.add(me.id);
        DalriTixMainActivity a = openMain(new Intent().putExtra("start_postion", 2));
        ViewGroup segments = fragment(a, com.dalritix.dalritix.fragment.main.RankFragment.class).getView().findViewById(R.id.sg_rank_type);
        click(segments.getChildAt(1));
        StepBetRankFragment total = fragment(a, StepBetRankFragment.class);
        waitFor(() -> text(total.getView(), R.id.nickname).equals("꼴찌"));
        assertEquals(a.getString(R.string.rank_out), text(total.getView(), R.id.rank));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ReviewDialog);
        RecyclerView list = total.getView().findViewById(R.id.recycler_view);
        // The top row is the walker with 1099 steps.
        assertEquals("걷기99", text(row(list, 0).itemView, R.id.nickname));
    }

    // ### my page, cash history ###

    @Test
    public void myPageShowsFriendsAndOpensCashHistoryWithTheServersSums() {
        ServerState.User me = signIn("마이페이지");
        ServerState.User pal = user("친구하나");
        me.friends.put(pal.id, 2);
        pal.friends.put(me.id, 2);
        me.point = 1234;
        // The point log gives 1500 earned and 266 spent, and the history shows the spending
        // without its sign.
        me.pointLog.put("step", 1500);
        me.pointLog.put("shop", -266);
        me.expiredPoint = 40;
        me.expiringPoint = 70;

        ServerState.User asker = user("친구요청자");
        asker.friends.put(me.id, 0);
        me.friends.put(asker.id, 1);

        DalriTixMainActivity a = openMain(new Intent().putExtra("start_postion", 4));
        MypageFragment mypage = fragment(a, MypageFragment.class);
        View v = mypage.getView();
        // Only the accepted friend is counted; the pending request shows in the badge instead.
        waitFor(() -> text(v, R.id.tv_friend_count).equals("친구 1"));
        // The request badge counts the requests the splash read from GET user; opening the friends hides it.
        assertEquals(View.VISIBLE, v.findViewById(R.id.rl_mypage_request_count).getVisibility());
        assertEquals("1", text(v, R.id.tv_mypage_request_count));
        click(v.findViewById(R.id.rl_my_friend_list));
        assertEquals(MyFriendListActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // Opening the friend list hides the request badge.
        assertEquals(View.GONE, v.findViewById(R.id.rl_mypage_request_count).getVisibility());
        click(v.findViewById(R.id.rl_edite_profile));
        assertEquals(MyPageActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        click(v.findViewById(R.id.rl_my_dalritix_faq));
        Intent faq = shadowOf(app()).getNextStartedActivity();
        assertEquals(DalriTixCommonWebviewActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals(AppConstants.DALRITIX_FAQ_URL, faq.getStringExtra("url"));
        assertEquals("마이페이지", text(v, R.id.tv_profile_nickname));
        // The screen stores the server's point total in POINT.
        assertEquals(1234, pref().getInt("POINT", 0));
        assertEquals(a.getString(R.string.s_my_team_empty), text(v, R.id.tv_group_name));
        click(v.findViewById(R.id.tv_group_name));
        assertEquals(TeamSearchActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        click(v.findViewById(R.id.rl_my_cash_history));
        Intent history = shadowOf(app()).getNextStartedActivity();
        assertEquals(MyCashHistoryActivity.class.getName(), history.getComponent().getClassName());
        Activity h = Robolectric.buildActivity(MyCashHistoryActivity.class, history).setup().get();
        View hv = h.getWindow().getDecorView();
        waitFor(() -> text(hv, R.id.tv_total_current_cash).equals("1,234"));
        assertEquals("1,500", text(hv, R.id.tv_stack_cash));
        assertEquals("266", text(hv, R.id.tv_my_used_cash));
        assertEquals("40", text(hv, R.id.tv_deleted_cash));
        assertEquals("70", text(hv, R.id.tv_delete_schedule_cash));
    }

    @Test
    public void cashHistoryWithARejectedTokenShowsTheNetworkError() {
        signIn("만료됨");
        DalriTixApp.token = "expired-token";
        Activity h = Robolectric.buildActivity(MyCashHistoryActivity.class).setup().get();
        // The label's text before any reply, so the failed reply can be shown not to have changed
        // it.
        String before = text(h.getWindow().getDecorView(), R.id.tv_total_current_cash);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // A rejected token ends in the network-error toast.
        assertEquals(h.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        assertEquals(before, text(h.getWindow().getDecorView(), R.id.tv_total_current_cash));
    }

    @Test
    public void aRecreatedMainScreenSharesTheTabItShows() {
        signIn("회전");
        launch();
        org.robolectric.android.controller.ActivityController<DalriTixMainActivity> c =
                Robolectric.buildActivity(DalriTixMainActivity.class, nextStarted()).setup();
        // A configuration change: the pager gets its tabs back from the saved state.
        c.recreate();
        DalriTixMainActivity a = c.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(fragment(a, HomeFragment.class));

        click(a.findViewById(R.id.toolbar_menu));
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommonShareDialog);
    }

    @Test
    public void aRecreatedMainScreenStillOpensTheTeamDrawer() {
        ServerState.User me = signIn("회전팀");
        ServerState.Team t = team("회전걷기", me, user("동료"));
        pref().edit().putBoolean("TEAM_JOIN_CHECK", true).putString("KEY_MY_TEAM_ID", t.id).putString("KEY_MY_TEAM_NAME", t.name).commit();
        launch();
        org.robolectric.android.controller.ActivityController<DalriTixMainActivity> c =
                Robolectric.buildActivity(DalriTixMainActivity.class, nextStarted()).setup();
        // After recreation, selecting the community tab must still reveal the team drawer button.
        c.recreate();
        DalriTixMainActivity a = c.get();
        ((android.support.design.widget.TabLayout) a.findViewById(R.id.tabs)).getTabAt(3).select();
        View drawerButton = a.findViewById(R.id.toolbar_menu_btn);
        waitFor(() -> drawerButton.getVisibility() == View.VISIBLE);
    }

    /** The week's summary speed in km/h, as the speed bars show it. */
    @Test
    public void weekStatsShowTheWalkingSpeed() {
        ServerState.User me = signIn("속도왕");
        me.height = 170;
        me.steps.put(LocalDate.now(), hours(10000));
        DalriTixMainActivity a = openMain(new Intent().putExtra("start_postion", 1));
        View stat = fragment(a, com.dalritix.dalritix.fragment.main.StatFragment.class).getView();
        click(((ViewGroup) stat.findViewById(R.id.sg_rank_type)).getChildAt(1));
        View week = fragment(a, StatBarChartFragment.class).getView();
        waitFor(() -> text(week, R.id.tv_step_count).equals("10000"));
        // For 10000 steps at height 170 the speed label reads "4.00 km/h".
        assertEquals("4.00 km/h", text(week, R.id.tv_speed));
    }

    /** The rank tab rebuilt after a configuration change shows one ranking, the friends' one its tab marks. */
    @Test
    public void rankTabRebuiltShowsOnlyTheFriendRanking() {
        signIn("회전랭커");
        launch();
        org.robolectric.android.controller.ActivityController<DalriTixMainActivity> c =
                Robolectric.buildActivity(DalriTixMainActivity.class, nextStarted()).setup();
        ViewGroup segments = fragment(c.get(), com.dalritix.dalritix.fragment.main.RankFragment.class).getView().findViewById(R.id.sg_rank_type);
        // The total segment is chosen before the recreation, yet afterwards the rank fragment
        // holds exactly one child, the friend ranking, with segment 0 checked.
        click(segments.getChildAt(1));
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment rank = fragment(c.get(), com.dalritix.dalritix.fragment.main.RankFragment.class);
        List<Fragment> shown = rank.getChildFragmentManager().getFragments();
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof FriendRankFragment);
        assertTrue(((android.widget.RadioButton) ((ViewGroup) rank.getView().findViewById(R.id.sg_rank_type)).getChildAt(0)).isChecked());
    }

    /** A failed team rank request stops the spinner and says so; a reply that comes after the user left is dropped. */
    @Test
    public void teamRankFailureStopsTheSpinnerAndALateReplyIsDropped() {
        ServerState.User me = signIn("끊긴랭커");
        team("끊긴팀", me);
        DalriTixMainActivity a = openMain(new Intent().putExtra("start_postion", 2));
        ViewGroup segments = fragment(a, com.dalritix.dalritix.fragment.main.RankFragment.class).getView().findViewById(R.id.sg_rank_type);
        click(segments.getChildAt(2));
        View teams = fragment(a, StepTeamRankFragment.class).getView();
        waitFor(() -> text(teams, R.id.tv_team_name).equals("#끊긴팀"));

        // The OkHttp client behind the Retrofit instance, whose dispatcher tells when no calls are
        // still running.
        okhttp3.OkHttpClient client = (okhttp3.OkHttpClient) com.dalritix.dalritix.util.retrofit.DalriTixAPI.mRetrofit.callFactory();
        // While this block holds server.state's monitor, any server code locking the same object
        // waits. So both clicks are made, and the tokens are cleared, before any such code runs.
        synchronized (server.state) {   // the weekly rank is asked, then the user goes to the friend rank
            click(teams.findViewById(R.id.tv_stack_rank));
            server.state.tokens.clear();
            click(segments.getChildAt(0));
        }
        // Waits until every call has ended and drains the looper, then restores the user's token
        // so later requests are accepted.
        waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        server.state.tokens.put(DalriTixApp.token, me.id);

        segments = fragment(a, com.dalritix.dalritix.fragment.main.RankFragment.class).getView().findViewById(R.id.sg_rank_type);
        click(segments.getChildAt(2));
        View again = fragment(a, StepTeamRankFragment.class).getView();
        android.support.v4.widget.SwipeRefreshLayout spinner = again.findViewById(R.id.sl_refresh);
        waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        ShadowToast.reset();
        // With the server stopped the next request fails. The spinner is set refreshing first, so
        // its turning off shows that the failure path stopped it.
        server.stop();
        spinner.setRefreshing(true);
        click(again.findViewById(R.id.tv_today_rank));
        waitFor(() -> !spinner.isRefreshing());
        assertEquals(a.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
    }

    /** Today's server copy that comes after the user switched to the week chart is dropped. */
    @Test
    public void todaySyncRepliedAfterLeavingTheDayChart() {
        signIn("늦은통계");
        pref().edit().putInt("steps", 500).commit();
        DalriTixMainActivity a = openMain(new Intent().putExtra("start_postion", 1));
        View day = fragment(a, StatLineChartFragment.class).getView();
        // The first stats load ends in the error_stat toast, which is awaited and then reset so
        // that only later toasts count.
        waitFor(() -> a.getString(R.string.error_stat).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        String today = new DateTime().toString("yyyy-MM-dd");
        boolean[] synced = {false};
        ((DalriTixApp) app()).requestQueue().addRequestFinishedListener(r ->
                synced[0] |= r.getUrl().contains("from=" + today + "&to=" + today) && !r.getUrl().contains("type=sum"));
        synchronized (server.state) {   // back to today asks for its server copy, then the week chart is chosen
            click(day.findViewById(R.id.iv_date_left));
            click(day.findViewById(R.id.iv_date_right));
            click(((ViewGroup) fragment(a, com.dalritix.dalritix.fragment.main.StatFragment.class).getView().findViewById(R.id.sg_rank_type)).getChildAt(1));
        }
        // After the week chart has been chosen, today's reply arrives and must show no toast.
        waitFor(() -> synced[0]);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
