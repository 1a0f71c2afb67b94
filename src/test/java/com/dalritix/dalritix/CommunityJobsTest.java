/*
 * Robolectric tests that drive the community, post detail, new post, photo view and team screens
 * against a fake server whose records sit in server.state. Each test first seeds users, teams,
 * posts and step counts through the static helpers and writes default shared preferences, and only
 * then builds or launches an activity, because the screens load their data when they start.
 * Interaction goes through click, which runs the queued main-looper work, and through waitFor
 * polling until the UI or the server records reach the expected state. Started intents are
 * captured with nextStarted and either checked or built into real activities, and results are fed
 * back by hand with receiveResult.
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
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalritix.dalritix.activity.PhotoViewActivity;
import com.dalritix.dalritix.activity.StepBetTimelineAddActivity;
import com.dalritix.dalritix.fragment.main.CommunityFragment;
import com.dalritix.dalritix.fragment.main.RankFragment;
import com.dalritix.dalritix.team.activity.OpenRangeActivity;
import com.dalritix.dalritix.team.activity.TeamRankActivity;
import com.dalritix.dalritix.team.activity.TeamSearchActivity;
import com.dalritix.dalritix.team.activity.TeamTimelineActivity;
import com.dalritix.dalritix.team.fragment.StepTeamRankFragment;
import com.dalritix.dalritix.timeline.activity.TimelineDetailActivity;
import com.dalritix.server.ServerState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Community tab, post detail, new post, photo view and teams. */
@Config(qualifiers = "w360dp-h4000dp")
public class CommunityJobsTest extends AppTestBase {

    // ### set-up helpers ###

    private static ServerState.User me(String nick) {
        // Signs the user in, then writes the id and nickname to the default preferences; commit()
        // writes synchronously, so the values are in place before any activity built afterwards
        // reads them.
        ServerState.User u = signIn(nick);
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("USER_ID", u.id).putString("NICKNAME", nick)
                .putBoolean("NOTICE_VISIBLE", true).commit();
        return u;
    }

    private static ServerState.Post post(ServerState.User owner, ServerState.Team t, String title, String show) {
        ServerState.Post p = new ServerState.Post();
        // A random UUID without hyphens has 32 hex characters; keeping the first 24 gives ids like
        // "3f2a…" with 24 characters, unique for the posts of one test.
        p.id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        p.owner = owner.id;
        // A null team gives a post that belongs to no team, as used for the public posts in these
        // tests.
        p.team = t == null ? null : t.id;
        p.title = title;
        p.body = title + " 본문";
        // The tests pass "1" for posts everyone may see and "" for team-only or private posts; the
        // feed-count check in the leaving test counts a post as visible only when show is "1" or
        // the user owns it.
        p.show = show;
        // OffsetDateTime.toString gives an ISO-8601 timestamp with offset.
        p.date = OffsetDateTime.now().toString();
        // The post goes straight into the server map keyed by its id, so it must be added before
        // the screen that lists it loads.
        server.state.posts.put(p.id, p);
        return p;
    }

    private static void steps(ServerState.User u, int count) {
        // One slot per hour of the day; the whole count goes into hour 0, so the day's total
        // equals count, e.g. steps(me, 3000) and steps(fast, 9000) give a team total of 12,000.
        int[] hours = new int[24];
        hours[0] = count;
        // Keyed by today's date, so a second call for the same user replaces the earlier day's
        // array.
        u.steps.put(LocalDate.now(), hours);
    }

    private static void idle() {
        // Runs every task already queued on the main looper without moving the clock forward;
        // delayed tasks wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View v) {
        // performClick returns false when the view has no click listener, which fails the test
        // with the view in the message; idling afterwards lets the work the click posted run.
        assertTrue("not clickable: " + v, v.performClick());
        idle();
    }

    /** The first view under root showing exactly this text, or null. */
    private static TextView text(View root, String text) {
        // A match needs the exact text and isShown, which is true only when the view and all its
        // ancestors are visible, so hidden views with the same text are skipped.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return (TextView) root;
        }
        // Depth-first in child order, so the first match found wins when several views show the
        // same text.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row (a direct child of the RecyclerView) that shows this text. */
    private static View row(RecyclerView rv, String text) {
        // Only rows the RecyclerView has laid out are children; the very tall screen set by
        // @Config on the class leaves room for more rows to be laid out at once.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (text(rv.getChildAt(i), text) != null) return rv.getChildAt(i);
        }
        return null;
    }

    private static View waitRow(final RecyclerView rv, final String text) {
        // waitFor only signals that the row exists, so the row is looked up once more to return
        // it.
        waitFor(() -> row(rv, text) != null);
        return row(rv, text);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out and its start-up loads have been kicked off.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void confirmLatestAlert() {
        // The latest dialog must be showing and be a support AlertDialog; any other dialog type
        // fails the cast.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        // Searches the activity's fragments and one level of their child fragments; a fragment
        // nested deeper is not found and null comes back.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(c)) return type.cast(c);
            }
        }
        return null;
    }

    private static String toast() {
        // Text of the most recent toast, or null when none has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    private static DalriTixMainActivity launchMain() {
        // launch() must lead to the main activity being started; its intent is checked and then
        // built into a real activity, since Robolectric only records started intents.
        launch();
        Intent main = nextStarted();
        assertEquals(DalriTixMainActivity.class.getName(), main.getComponent().getClassName());
        return start(DalriTixMainActivity.class, main);
    }

    // ### community tab ###

    @Test
    public void communityTabShowsTeamTabsFeedLikesReportsAndOpensScreens() {
        // The user shares a team with mate, while stranger is in a different team, so the three
        // posts below cover public, own-team and other-team cases.
        ServerState.User me = me("커뮤니티왕");
        ServerState.User mate = user("팀동료");
        ServerState.User stranger = user("낯선이");
        ServerState.Team t = team("주말러너", me, mate);
        ServerState.Team other = team("다른팀", stranger);
        // Public post by the stranger; the next is team-only in the user's team and the third
        // team-only in the other team, which must never be listed.
        ServerState.Post open = post(stranger, null, "모두에게 공개글", "1");
        ServerState.Post teamOnly = post(mate, t, "우리팀 비공개글", "");
        post(stranger, other, "남의팀 비공개글", "");

        DalriTixMainActivity main = launchMain();
        // The community screen is reached as a fragment of the main activity, and its tabs and
        // feed are read from its view.
        CommunityFragment community = fragment(main, CommunityFragment.class);
        View root = community.getView();
        TabLayout tabs = root.findViewById(R.id.tl_team_tab);
        RecyclerView feed = root.findViewById(R.id.rv_story_list);

        // team tabs: "전체" and the user's team, which is picked first and shows only its posts
        waitFor(() -> tabs.getTabCount() == 2 && row(feed, "우리팀 비공개글") != null);
        // Tab 0 is the all tab and tab 1 carries the team name with a "#" prefix.
        assertEquals("전체", tabs.getTabAt(0).getText().toString());
        assertEquals("#주말러너", tabs.getTabAt(1).getText().toString());
        // While the team tab is picked, the public post by an outsider is not in the feed.
        assertNull(row(feed, "모두에게 공개글"));

        // the "전체" tab shows every post the user may see
        tabs.getTabAt(0).select();
        View openRow = waitRow(feed, "모두에게 공개글");
        assertNotNull(row(feed, "우리팀 비공개글"));
        assertNull(row(feed, "남의팀 비공개글"));

        // like
        click(openRow.findViewById(R.id.rl_like_btn));
        // The like is checked on the server record first, then on the row's icon, which must be
        // looked up again because the feed may rebind its rows.
        waitFor(() -> open.likes.containsKey(me.id));
        waitFor(() -> row(feed, "모두에게 공개글").findViewById(R.id.iv_like_icon).isSelected());

        // report, after the confirm dialog
        click(row(feed, "모두에게 공개글").findViewById(R.id.rl_report_btn));
        // The report only goes out once the confirm dialog's positive button is pressed; the toast
        // and the report set both reflect it.
        confirmLatestAlert();
        waitFor(() -> "신고가 접수되었습니다.".equals(toast()));
        assertTrue(open.reports.contains(me.id));

        // the title opens the detail, the team tag the team timeline, the button a new post
        click(row(feed, "우리팀 비공개글").findViewById(R.id.tv_body_text_title));
        // The started intent is only recorded, so its target class and its extras are checked
        // instead of opening the detail screen.
        Intent detail = nextStarted();
        assertEquals(TimelineDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(teamOnly.id, detail.getStringExtra("timelineId"));
        // For a team post the detail intent carries the team id along with the post id.
        assertEquals(t.id, detail.getStringExtra("teamId"));

        click(row(feed, "우리팀 비공개글").findViewById(R.id.tv_team_name));
        Intent teamTimeline = nextStarted();
        assertEquals(TeamTimelineActivity.class.getName(), teamTimeline.getComponent().getClassName());
        assertEquals("주말러너", teamTimeline.getStringExtra("teamName"));

        // With the all tab selected, the new-post intent passes "ALL" as the selected team.
        click(root.findViewById(R.id.fab_add_post));
        Intent add = nextStarted();
        assertEquals(StepBetTimelineAddActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("ALL", add.getStringExtra("selectTeamId"));
    }

    /** Leaving the team on its timeline: the community tab drops the team tab and shows every post once. */
    @Test
    public void leavingTheTeamResetsTheCommunityFeedToAll() {
        ServerState.User me = me("탈퇴예정");
        ServerState.User mate = user("남는사람");
        ServerState.Team t = team("떠날팀", me, mate);
        post(mate, t, "떠날팀 소식", "");
        post(mate, null, "공개 소식", "1");
        // The team id is stored under KEY_MY_TEAM_ID before launch, alongside the server-side
        // membership set up by team().
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("KEY_MY_TEAM_ID", t.id).commit();

        DalriTixMainActivity main = launchMain();
        CommunityFragment community = fragment(main, CommunityFragment.class);
        TabLayout tabs = community.getView().findViewById(R.id.tl_team_tab);
        RecyclerView feed = community.getView().findViewById(R.id.rv_story_list);
        View teamRow = waitRow(feed, "떠날팀 소식");

        click(teamRow.findViewById(R.id.tv_team_name));
        Intent open = nextStarted();
        // The captured intent is built into a real timeline activity so its leave button can be
        // used.
        TeamTimelineActivity timeline = start(TeamTimelineActivity.class, open);
        // the leave button answers once the screen knows the user is a member
        waitFor(() -> {
            // The click is repeated on every poll, because until the screen has loaded the
            // membership a click opens no dialog; the null check covers the first polls when no
            // dialog exists yet.
            click(timeline.findViewById(R.id.iv_team_go_out));
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_yes));
        // Leaving is checked on the server: the user has no team and is no longer in the member
        // map.
        waitFor(() -> me.team == null);
        assertFalse(t.members.containsKey(me.id));
        waitFor(() -> timeline.findViewById(R.id.ll_intend_layout).getVisibility() == View.VISIBLE);
        timeline.onBackPressed();
        // Going back leaves a result intent flagged teamChange, which the main screen is given
        // next.
        assertTrue(shadowOf(timeline).getResultIntent().getBooleanExtra("teamChange", false));

        // Hands the timeline's result to the main activity as if the user had returned from it.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(timeline).getResultIntent());
        // After the change the second tab is the one tagged "TeamSearch" instead of the left team,
        // and the public post is in the feed.
        waitFor(() -> tabs.getTabCount() == 2 && "TeamSearch".equals(tabs.getTabAt(1).getTag())
                && row(feed, "공개 소식") != null);
        // Moves the clock 20 × 50 ms, one second in all, so delayed loads also run and a second
        // load would show up as duplicate rows.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        // the notice row and every post the user may still see, each once
        assertNull(row(feed, "떠날팀 소식"));
        // Counts posts that are public or owned by the user; here only the public post counts (the
        // team post is by the mate with show ""), so 1 + min(20, 1) = 2 items: the notice row and
        // that post.
        int visible = 0;
        for (ServerState.Post p : server.state.posts.values()) {
            if ("1".equals(p.show) || p.owner.equals(me.id)) visible++;
        }
        // min(20, visible) caps the expected post count at 20 feed items.
        assertEquals(1 + Math.min(20, visible), feed.getAdapter().getItemCount());
    }

    // ### post detail ###

    @Test
    public void postDetailShowsCommentsTakesACommentLikesAndReports() {
        ServerState.User me = me("댓글러");
        ServerState.User writer = user("글쓴이");
        ServerState.Team t = team("댓글팀", me, writer);
        ServerState.Post p = post(writer, t, "오늘 10km", "");
        // One image path on the post gives its body row an image to tap.
        p.imageUrls.add("folder/timeline_0.png");
        ServerState.Comment c = new ServerState.Comment();
        c.id = "c1";
        c.owner = writer.id;
        c.body = "첫 댓글";
        c.date = OffsetDateTime.now().toString();
        p.comments.add(c);
        // The user has already liked the post, so the detail opens liked and the later tap unlikes
        // it.
        p.likes.put(me.id, OffsetDateTime.now().toString());

        // the intent CommunityFragment.contentClick builds
        TimelineDetailActivity detail = start(TimelineDetailActivity.class, new Intent(app(), TimelineDetailActivity.class)
                .putExtra("teamId", t.id).putExtra("timelineId", p.id));
        RecyclerView list = detail.findViewById(R.id.rv_comment_list);
        waitRow(list, "첫 댓글");
        // The list holds the post body row as well as the comment rows.
        assertNotNull(row(list, "오늘 10km 본문"));
        assertEquals(1, p.hitCount);

        // the photo opens with the like state the post has
        click(row(list, "오늘 10km 본문").findViewById(R.id.iv_body_image));
        Intent photo = nextStarted();
        assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
        // likeCheck is true because the user's id is in the post's likes.
        assertTrue(photo.getBooleanExtra("likeCheck", false));

        EditText input = detail.findViewById(R.id.et_input_comment);
        input.setText("멋져요!");
        click(detail.findViewById(R.id.iv_comment_send));
        waitFor(() -> p.comments.size() == 2);
        // The second comment has the typed text and the signed-in user as owner, and the input box
        // is cleared once it is sent.
        assertEquals("멋져요!", p.comments.get(1).body);
        assertEquals(me.id, p.comments.get(1).owner);
        waitRow(list, "멋져요!");
        assertEquals("", input.getText().toString());

        // like toggles off (it was liked), and the result tells the list
        int views = p.hitCount;
        click(row(list, "오늘 10km 본문").findViewById(R.id.iv_like_icon));
        waitFor(() -> !p.likes.containsKey(me.id));
        // the screen takes the answer, then reloads the post (one more view)
        waitFor(() -> p.hitCount > views);

        // reporting a comment reports the post (the only report call the app has)
        click(row(list, "첫 댓글").findViewById(R.id.tv_comment_report));
        confirmLatestAlert();
        waitFor(() -> p.reports.contains(me.id));

        detail.onBackPressed();
        // The result intent carries the post id and isLike false; the default true makes a missing
        // extra fail the check.
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals(p.id, result.getStringExtra("likeId"));
        assertFalse(result.getBooleanExtra("isLike", true));
    }

    // ### new post ###

    @Test
    public void newPostWithLinkPreviewPhotoAndPrivateRangeReachesTheTeam() throws Exception {
        ServerState.User me = me("작성자");
        ServerState.Team t = team("글쓰는팀", me);
        // The fake server serves this page for the link, with og:title and og:description meta
        // tags for the preview.
        server.state.pages.put("http://blog.walkreward.example/run.html",
                "<html><head><meta property=\"og:title\" content=\"한강 러닝 코스\">"
                        + "<meta property=\"og:description\" content=\"반포에서 잠실까지\"></head><body></body></html>");

        StepBetTimelineAddActivity add = start(StepBetTimelineAddActivity.class, new Intent(app(), StepBetTimelineAddActivity.class)
                .putExtra("selectTeamId", t.id).putExtra("selectTeamName", t.name));
        // The add screen shows the team header with a "#" prefix once it has loaded, and the
        // picked team name without one.
        waitFor(() -> "#글쓰는팀".equals(((TextView) add.findViewById(R.id.tv_my_group_name)).getText().toString()));
        assertEquals("글쓰는팀", ((TextView) add.findViewById(R.id.tv_select_group_name)).getText().toString());

        // an empty body is refused
        click(add.findViewById(R.id.tv_timeline_post));
        // The empty-body toast is shown at once, with no wait.
        assertEquals("내용을 입력해 주세요.", toast());

        // link preview from the page's og: tags
        ((EditText) add.findViewById(R.id.et_body_text)).setText("코스 공유 http://blog.walkreward.example/run.html 같이 뛰어요");
        // Typing a body with a link in it is enough to fetch the page; the preview title and
        // description come from the og: tags.
        waitFor(() -> "한강 러닝 코스".equals(((TextView) add.findViewById(R.id.tv_web_preview_title)).getText().toString()));
        assertEquals("반포에서 잠실까지", ((TextView) add.findViewById(R.id.tv_web_preview_desc)).getText().toString());

        // photo from the picker
        click(add.findViewById(R.id.iv_select_photo));
        // The photo button starts a content picker, whose intent is taken here so a result can be
        // sent back for it.
        Intent pick = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File png = new File(app().getCacheDir(), "run.png");
        // A 40×30 bitmap filled with one color is written as a PNG into the cache directory to
        // stand as the picked file.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns the PNG as the picker's result, after which the added-image view is visible.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals(View.VISIBLE, add.findViewById(R.id.iv_add_image).getVisibility());

        // visibility: the range screen, opened the way the add screen opens it
        click(add.findViewById(R.id.ll_private_layout));
        Intent rangeIntent = shadowOf(add).getNextStartedActivity();
        assertEquals(OpenRangeActivity.class.getName(), rangeIntent.getComponent().getClassName());
        // The add screen passes its current range, "1", to the range screen.
        assertEquals("1", rangeIntent.getStringExtra("show"));
        OpenRangeActivity range = start(OpenRangeActivity.class, rangeIntent);
        // Picks the private option; its result sets the range label and later the empty show value
        // on the stored post.
        click(range.findViewById(R.id.li_private_layout));
        range.onBackPressed();
        // The range screen's result is given back to the add screen by hand, as it would be on
        // return.
        shadowOf(add).receiveResult(rangeIntent, Activity.RESULT_OK, shadowOf(range).getResultIntent());
        assertEquals("나만 보기", ((TextView) add.findViewById(R.id.tv_open_range)).getText().toString());

        // The post count before posting; exactly one new post must appear.
        int before = server.state.posts.size();
        click(add.findViewById(R.id.tv_timeline_post));
        confirmLatestAlert();
        waitFor(add::isFinishing);
        assertEquals(before + 1, server.state.posts.size());
        // Takes the entry at index before, which assumes the posts map keeps insertion order so
        // the new post is last.
        ServerState.Post p = new ArrayList<>(server.state.posts.values()).get(before);
        assertEquals(me.id, p.owner);
        assertEquals(t.id, p.team);
        assertEquals("", p.show);
        assertEquals("코스 공유 http://blog.walkreward.example/run.html 같이 뛰어요", p.body);
        // The title is the body's first 30 characters; this body is longer than 30, so substring
        // does not throw.
        assertEquals(p.body.substring(0, 30), p.title);
        assertEquals(1, p.imageUrls.size());
        // The uploaded bytes are stored under the post's image path and must decode back to a
        // bitmap.
        byte[] stored = server.state.images.get(p.imageUrls.get(0));
        assertNotNull("uploaded bytes", stored);
        assertNotNull(android.graphics.BitmapFactory.decodeByteArray(stored, 0, stored.length));
        // The add screen's result names the team posted to.
        assertEquals(t.id, shadowOf(add).getResultIntent().getStringExtra("team"));
    }

    @Test
    public void newPostToATeamTheUserLeftShowsTheError() {
        ServerState.User me = me("팀옮긴이");
        // The user belongs only to the new team, while the old team holds another user alone, so
        // posting to the old team must fail.
        team("지금팀", me);
        ServerState.Team old = team("예전팀", user("예전동료"));
        StepBetTimelineAddActivity add = start(StepBetTimelineAddActivity.class, new Intent(app(), StepBetTimelineAddActivity.class)
                .putExtra("selectTeamId", old.id).putExtra("selectTeamName", old.name));
        waitFor(() -> "#지금팀".equals(((TextView) add.findViewById(R.id.tv_my_group_name)).getText().toString()));
        ((EditText) add.findViewById(R.id.et_body_text)).setText("안녕하세요");
        int before = server.state.posts.size();
        click(add.findViewById(R.id.tv_timeline_post));
        confirmLatestAlert();
        // The failure toast includes the user's nickname, nothing is stored and the screen stays
        // open.
        waitFor(() -> "팀옮긴이님, 스토리를 올리지 못했습니다.".equals(toast()));
        assertEquals(before, server.state.posts.size());
        assertFalse(add.isFinishing());
    }

    // ### photo view ###

    @Test
    public void photoViewTogglesTheLikeAndShowsProfiles() {
        ServerState.User me = me("사진보기");
        ServerState.User writer = user("사진작가");
        ServerState.Post p = post(writer, null, "노을 사진", "1");
        // The writer's like makes the starting count 1, matching the likeCount extra.
        p.likes.put(writer.id, OffsetDateTime.now().toString());
        p.imageUrls.add("f/timeline_0.png");

        // The contentImg type shows the post text and like count; the count arrives as the string
        // "1".
        PhotoViewActivity photo = start(PhotoViewActivity.class, new Intent(app(), PhotoViewActivity.class)
                .putExtra("photoType", "contentImg").putExtra("timelineId", p.id).putExtra("teamId", "")
                .putExtra("imgUrl", "f/timeline_0.png").putExtra("content", p.body)
                .putExtra("likeCount", "1").putExtra("commentCount", "0").putExtra("likeCheck", false));
        TextView like = photo.findViewById(R.id.tv_like_count);
        assertEquals("좋아요 1", like.getText().toString());
        assertEquals("노을 사진 본문", ((TextView) photo.findViewById(R.id.tv_content)).getText().toString());

        // Three taps toggle 1 → 2 → 1 → 2, and the server like map gains, loses and regains the
        // user's id in step.
        click(like);
        waitFor(() -> "좋아요 2".equals(like.getText().toString()));
        assertTrue(p.likes.containsKey(me.id));
        click(like);
        waitFor(() -> "좋아요 1".equals(like.getText().toString()));
        assertFalse(p.likes.containsKey(me.id));
        click(like);
        waitFor(() -> "좋아요 2".equals(like.getText().toString()));
        photo.onBackPressed();
        // The result reports the final state, liked, with the post id.
        assertTrue(shadowOf(photo).getResultIntent().getBooleanExtra("isLike", false));
        assertEquals(p.id, shadowOf(photo).getResultIntent().getStringExtra("likeId"));

        // The profile type needs only a profile path; it hides the content block and keeps the
        // screen open.
        PhotoViewActivity profile = start(PhotoViewActivity.class, new Intent(app(), PhotoViewActivity.class)
                .putExtra("photoType", "profile").putExtra("profileUrl", writer.id + "/profile.png"));
        assertEquals(View.GONE, profile.findViewById(R.id.li_content_layout).getVisibility());
        assertFalse(profile.isFinishing());
    }

    // ### teams ###

    @Test
    public void teamSearchRecommendsFindsCreatesAndTransfers() {
        ServerState.User me = me("팀찾기");
        ServerState.User dawn = user("새벽1");
        // The dawn runner gets 90,000 steps today before the search screen opens, and its team
        // appears among the recommendations.
        steps(dawn, 90000);
        team("새벽달리기클럽", dawn, user("새벽2"));
        TeamSearchActivity search = start(TeamSearchActivity.class, new Intent(app(), TeamSearchActivity.class));
        RecyclerView recommend = search.findViewById(R.id.rv_recommand_list);
        waitRow(recommend, "#새벽달리기클럽");

        EditText field = search.findViewById(R.id.et_group_search);
        // A one-character query is refused with a toast.
        field.setText("새");
        click(search.findViewById(R.id.iv_group_search));
        assertEquals("검색어를 입력해 주세요.", toast());

        // a similar team is listed, and the typed name can be made a new team
        field.setText("새벽");
        click(search.findViewById(R.id.iv_group_search));
        RecyclerView results = search.findViewById(R.id.rv_search_result_list);
        waitRow(results, "#새벽달리기클럽");
        // No team is named exactly "새벽", so the typed name is offered, with a "#" prefix, as a new
        // team.
        assertEquals("#새벽", ((TextView) search.findViewById(R.id.tv_dismatch_group)).getText().toString());
        click(search.findViewById(R.id.tv_use_group_name));
        Intent opened = nextStarted();
        assertEquals(TeamTimelineActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("새벽", opened.getStringExtra("teamName"));
        // Creating the team makes it the user's team on the server and stores its id under
        // KEY_MY_TEAM_ID.
        String first = me.team;
        assertEquals("새벽", server.state.teams.get(first).name);
        assertEquals(first, PreferenceManager.getDefaultSharedPreferences(app()).getString("KEY_MY_TEAM_ID", null));

        // with a team already, a new name goes through the transfer dialog
        field.setText("저녁산책");
        click(search.findViewById(R.id.iv_group_search));
        waitFor(() -> search.findViewById(R.id.ll_dismatch_layout).getVisibility() == View.VISIBLE
                && "#저녁산책".equals(((TextView) search.findViewById(R.id.tv_dismatch_group)).getText().toString()));
        click(search.findViewById(R.id.tv_use_group_name));
        // Now that the user already has a team, the new name goes through a dialog whose use
        // button confirms the move.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_use));
        Intent second = nextStarted();
        assertEquals("저녁산책", second.getStringExtra("teamName"));
        assertEquals("저녁산책", server.state.teams.get(me.team).name);
        // The user was the first team's only member, so leaving it removes the team from the
        // server.
        assertNull("the emptied team is gone", server.state.teams.get(first));

        search.onBackPressed();
        // Going back reports teamChange so the caller can refresh.
        assertTrue(shadowOf(search).getResultIntent().getBooleanExtra("teamChange", false));
    }

    @Test
    public void teamTimelineJoinsByTransferAndMemberDrawerAddsFriends() {
        ServerState.User me = me("이적생");
        ServerState.Team mine = team("원래팀", me, user("원래동료"));
        ServerState.User captain = user("주장");
        ServerState.Team target = team("새팀", captain);
        post(captain, target, "새팀 공지", "");
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("KEY_MY_TEAM_ID", mine.id).putString("KEY_MY_TEAM_NAME", mine.name).commit();

        TeamTimelineActivity timeline = start(TeamTimelineActivity.class, new Intent(app(), TeamTimelineActivity.class)
                .putExtra("teamName", target.name).putExtra("teamId", target.id));
        RecyclerView feed = timeline.findViewById(R.id.rv_story_list);
        // An outsider sees the header made of the bracketed team name and the join_intend string,
        // plus the join layout.
        waitFor(() -> ("[새팀]" + app().getString(R.string.team_story_join_intend))
                .equals(((TextView) timeline.findViewById(R.id.tv_group_name)).getText().toString()));
        assertEquals(View.VISIBLE, timeline.findViewById(R.id.ll_intend_layout).getVisibility());
        // The team-only post is not listed for a non-member.
        assertNull("a team-only post is hidden from outsiders", row(feed, "새팀 공지"));

        click(timeline.findViewById(R.id.tv_group_join));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_use));
        // After the transfer the user's team is the target and the old team no longer lists them;
        // the team post and the add button then appear.
        waitFor(() -> target.id.equals(me.team));
        assertFalse(mine.members.containsKey(me.id));
        waitRow(feed, "새팀 공지");
        assertEquals(View.VISIBLE, timeline.findViewById(R.id.fab_add_post).getVisibility());

        // member drawer with friend buttons
        // the drawer opens the way a swipe leaves it (Robolectric runs no slide animation)
        ((android.support.v4.widget.DrawerLayout) timeline.findViewById(R.id.drawer_layout)).openDrawer(android.view.Gravity.RIGHT, false);
        RecyclerView members = timeline.findViewById(R.id.rv_member_list);
        View captainRow = waitRow(members, "주장");
        // Two members: the captain and the user who just joined.
        assertEquals("2명", ((TextView) timeline.findViewById(R.id.tv_member_count)).getText().toString());
        TextView button = captainRow.findViewById(R.id.tv_member_confirm);
        assertEquals(app().getString(R.string.team_member_friend_add), button.getText().toString());
        click(button);
        // The friend request is stored as the value 1 under the user's id in the captain's friend
        // map, and the button text changes to the received state.
        waitFor(() -> Integer.valueOf(1).equals(captain.friends.get(me.id)));
        waitFor(() -> app().getString(R.string.team_member_friend_receive)
                .equals(((TextView) row(members, "주장").findViewById(R.id.tv_member_confirm)).getText().toString()));
        // The user's own row has no friend button.
        assertEquals(View.GONE, row(members, "이적생").findViewById(R.id.tv_member_confirm).getVisibility());
    }

    @Test
    public void teamRanksFromTheRankTabAndTheMembersRank() {
        ServerState.User me = me("랭커");
        ServerState.User fast = user("빠른발");
        ServerState.Team t = team("랭킹팀", me, fast);
        steps(me, 3000);
        steps(fast, 9000);
        // TEAM_JOIN_CHECK is set before launch, with both users already in the team.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("TEAM_JOIN_CHECK", true).commit();

        DalriTixMainActivity main = launchMain();
        ViewGroup segment = fragment(main, RankFragment.class).getView().findViewById(R.id.sg_rank_type);
        // The third segment child opens the team ranking.
        click(segment.getChildAt(2));
        StepTeamRankFragment rank = fragment(main, StepTeamRankFragment.class);
        assertNotNull(rank);
        RecyclerView list = rank.getView().findViewById(R.id.rv_group_rank_list);
        View teamRow = waitRow(list, "#랭킹팀");
        View mine = rank.getView().findViewById(R.id.rl_my_team_rank_layout);
        waitFor(() -> "#랭킹팀".equals(((TextView) mine.findViewById(R.id.tv_team_name)).getText().toString()));
        // The team total is 3,000 + 9,000 = 12,000, shown with a thousands separator in both the
        // own-team block and the team's row.
        assertEquals("12,000 걸음", ((TextView) mine.findViewById(R.id.tv_my_steps)).getText().toString());
        assertEquals("12,000 걸음", ((TextView) teamRow.findViewById(R.id.tv_team_walk)).getText().toString());

        click(teamRow.findViewById(R.id.rl_parent_layout));
        Intent open = nextStarted();
        assertEquals(TeamRankActivity.class.getName(), open.getComponent().getClassName());
        TeamRankActivity members = start(TeamRankActivity.class, open);
        RecyclerView rows = members.findViewById(R.id.rv_group_in_rank_list);
        waitRow(rows, "랭커");
        // Member ranks are sorted by steps, so the 9,000-step member is in the first row.
        assertNotNull("fastest first", text(rows.getChildAt(0), "빠른발"));
        assertEquals("9,000 걸음", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_member_step)).getText().toString());
    }

    @Test
    public void aTeamJoinedByTransferCanBeLeftAgain() {
        ServerState.User me = me("이적후탈퇴");
        ServerState.Team mine = team("원래팀", me, user("원래동료"));
        ServerState.Team target = team("새팀", user("주장"));
        // Same stored team keys as in the transfer test above, written through pref().
        pref().edit().putString("KEY_MY_TEAM_ID", mine.id).putString("KEY_MY_TEAM_NAME", mine.name).commit();

        TeamTimelineActivity timeline = start(TeamTimelineActivity.class, new Intent(app(), TeamTimelineActivity.class)
                .putExtra("teamName", target.name).putExtra("teamId", target.id));
        waitFor(() -> ("[새팀]" + app().getString(R.string.team_story_join_intend))
                .equals(((TextView) timeline.findViewById(R.id.tv_group_name)).getText().toString()));
        click(timeline.findViewById(R.id.tv_group_join));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_use));
        waitFor(() -> target.id.equals(me.team));

        // the leave button answers once the screen knows the user is a member
        waitFor(() -> {
            click(timeline.findViewById(R.id.iv_team_go_out));
            // The join dialog already exists, so the latest dialog is never null here; the poll
            // waits until a newly opened one is showing.
            return ShadowDialog.getLatestDialog().isShowing();
        });
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_yes));
        waitFor(() -> timeline.findViewById(R.id.ll_intend_layout).getVisibility() == View.VISIBLE);
        // After leaving, the join layout is back and the user has no team on the server.
        assertNull(me.team);
        assertFalse(target.members.containsKey(me.id));
    }

    /** Back from a post to all on the team tab: the "전체" feed shows each post once. */
    @Test
    public void postToAllFromTheTeamTabShowsEachPostOnce() {
        ServerState.User me = me("전체글작성");
        ServerState.User mate = user("팀메이트");
        ServerState.Team t = team("한번팀", me, mate);
        post(mate, t, "팀 소식", "");
        post(mate, null, "공개 소식", "1");

        DalriTixMainActivity main = launchMain();
        CommunityFragment community = fragment(main, CommunityFragment.class);
        TabLayout tabs = community.getView().findViewById(R.id.tl_team_tab);
        RecyclerView feed = community.getView().findViewById(R.id.rv_story_list);
        waitRow(feed, "팀 소식");
        // The user's team tab, position 1, is selected on start.
        assertEquals(1, tabs.getSelectedTabPosition());

        click(community.getView().findViewById(R.id.fab_add_post));
        Intent add = nextStarted();
        // The add screen's result with an empty team stands for a post to all, and the feed should
        // switch to the all tab.
        shadowOf(main).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("team", ""));
        waitFor(() -> tabs.getSelectedTabPosition() == 0 && row(feed, "공개 소식") != null);
        // One second of clock moves in 50 ms steps lets delayed reloads run, so any duplicate rows
        // would show up.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        // the notice row and the two posts, each once
        assertEquals(3, feed.getAdapter().getItemCount());
    }
}
