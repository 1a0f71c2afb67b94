/*
 * Robolectric tests of the raffle flow, run through real activities and dialogs against an
 * in-process fake server whose state (prizes, users, coupons, posts) the assertions read directly.
 * openPrize walks from the raffle list to a prize's LottoAdActivity, and scratch drags across the
 * card until it reveals the result. Before each test, every prize's win rate is set to zero, so a
 * test wins only when it raises winRate itself. The tests cover a winning paid play, the loss,
 * short-points and free-play rules, and likes, comments and reports on the winners feed.
 */
package com.dalritix.dalritix;

import static com.dalritix.dalritix.ShopJobsTest.alert;
import static com.dalritix.dalritix.ShopJobsTest.click;
import static com.dalritix.dalritix.ShopJobsTest.dialog;
import static com.dalritix.dalritix.ShopJobsTest.press;
import static com.dalritix.dalritix.ShopJobsTest.start;
import static com.dalritix.dalritix.ShopJobsTest.tapRow;
import static com.dalritix.dalritix.ShopJobsTest.text;
import static com.dalritix.dalritix.ShopJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.cooltechworks.views.ScratchImageView;
import com.dalritix.dalritix.activity.CouponActivity;
import com.dalritix.dalritix.activity.LottoActivity;
import com.dalritix.dalritix.activity.LottoAdActivity;
import com.dalritix.dalritix.activity.LottoWinnerListActivity;
import com.dalritix.dalritix.activity.StepBetTimelineDetailActivity;
import com.dalritix.dalritix.dialog.PurchaseShortDialog;
import com.dalritix.dalritix.lockscreen.LottoDialog;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.server.ServerState;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Raffle (list, winner banner, scratch card, paid and free plays) and the winners feed. */
@Config(qualifiers = "w360dp-h760dp")
public class RaffleJobsTest extends AppTestBase {

    @Before
    public void resetPrizes() {
        // With winRate 0 every play loses; a test that sets 1 on one prize wins only that prize.
        for (ServerState.Prize p : server.state.prizes.values()) p.winRate = 0;
        // A static on the app class, so without this a winner list from an earlier test could
        // still be held.
        DalriTixApp.winnerArrayList = null;
    }

    /** Scratches the card with the finger in lines across it until the dialog reveals it. */
    private static void scratch(LottoDialog d) {
        ScratchImageView card = d.findViewById(R.id.scratch);
        // The card must be enabled and laid out; at width zero the sweep would touch nothing.
        waitFor(() -> card.isEnabled() && card.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        // Each pass is a horizontal drag, with down at the left edge, move to the right edge and
        // up, then the next row 8 px lower. On a 200 px tall card that gives at most 26 rows (y =
        // 0, 8, …, 200), stopping early once the card reports revealed.
        for (float y = 0; y <= card.getHeight() && !card.isRevealed(); y += 8) {
            card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
            card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, card.getWidth(), y, 0));
            card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, card.getWidth(), y, 0));
        }
        // If the full sweep did not reveal the card, the test fails here rather than in a later
        // step.
        assertTrue(card.isRevealed());
    }

    /** The intent the lock screen's raffle popup builds for a free play of P1. */
    private static Intent freePlay() {
        return new Intent(app(), LottoActivity.class).putExtra("item_id", "P1").putExtra("is_free", true)
                .putExtra("is_free_type", "POPUP");
    }

    private static LottoAdActivity openPrize(String title) {
        LottoActivity lotto = start(LottoActivity.class, new Intent(app(), LottoActivity.class));
        // Checks the heading that reads as three raffles in progress before looking for the prize
        // card.
        text(lotto, "진행 중인 복권 3개");
        // the prize cards are tall: scroll the list the way a finger does until the card shows
        RecyclerView list = lotto.findViewById(R.id.rv_item_list);
        // At most ten half-height scrolls, and idling after each lets the list bind the rows that
        // scrolled in.
        for (int i = 0; i < 10 && texts(list, title).isEmpty(); i++) {
            list.scrollBy(0, list.getHeight() / 2);
            ShopJobsTest.idle();
        }
        tapRow(lotto, title);
        // Robolectric only records the started intent, so the helper takes it and launches the ad
        // screen itself.
        return start(LottoAdActivity.class, started(LottoAdActivity.class));
    }

    @Test
    public void aPaidPlayThatWinsTakesThePointsAndLeavesACouponAndAWinnersPost() {
        ServerState.User u = player("행운아", 100);
        // Only P1 is set to win; the other prizes stay at the zero rate from resetPrizes.
        server.state.prizes.get("P1").winRate = 1;

        LottoAdActivity ad = openPrize("아메리카노 교환권");
        // The button label gives the price, 10 cash, so 100 points become 90 after the play.
        assertEquals("10캐시로 응모하기", ((TextView) ad.findViewById(R.id.point)).getText().toString());
        click(ad.findViewById(R.id.point));
        LottoDialog card = dialog(LottoDialog.class);
        // The prize description arrives asynchronously, so the test waits for it before
        // scratching.
        waitFor(() -> ((TextView) card.findViewById(R.id.description)).getText().toString().startsWith("아메리카노 교환권"));
        scratch(card);
        TextView go = card.findViewById(R.id.coupon);
        assertEquals(app().getString(R.string.lotto_coupon_go), go.getText().toString());
        click(go);
        assertEquals(CouponActivity.TYPE_LOTTO, started(CouponActivity.class).getIntExtra(CouponActivity.ACTIVITY_TYPE, -1));

        // The charge shows both on the server user and in the local POINT preference: 100 - 10 =
        // 90.
        assertEquals(90, u.point);
        assertEquals(90, PreferenceManager.getDefaultSharedPreferences(app()).getInt("POINT", 0));
        // Each winners entry is an array whose first element is the winning user's id.
        assertEquals(u.id, server.state.prizes.get("P1").winners.get(0)[0]);
        assertTrue(server.state.coupons.values().stream().anyMatch(c -> c.owner.equals(u.id) && c.title.equals("아메리카노 교환권")));
        assertTrue(server.state.posts.values().stream().anyMatch(p -> p.raffle && p.owner.equals(u.id)));

        // the list now names the winner under the prize and in the banner
        LottoActivity lotto = start(LottoActivity.class, new Intent(app(), LottoActivity.class));
        text(lotto, "행운아님이 당첨되었습니다!");
    }

    @Test
    public void playRulesLossShortPointsAndTheFreePlayOfferedByThePopup() {
        // 15 points pay for one 10-cash play and leave 5, which is too few for a second play.
        ServerState.User u = player("도전자", 15);

        // a loss still costs the play
        LottoAdActivity ad = openPrize("아메리카노 교환권");
        click(ad.findViewById(R.id.point));
        LottoDialog card = dialog(LottoDialog.class);
        scratch(card);
        TextView fail = card.findViewById(R.id.coupon);
        assertEquals(app().getString(R.string.lotto_result_fail), fail.getText().toString());
        click(fail);
        assertFalse(card.isShowing());
        assertEquals(5, u.point);
        // participants counts the plays the server accepted, whether won or lost.
        assertEquals(1, server.state.prizes.get("P1").participants);

        // too few points for another: the short dialog, nothing sent
        SystemClock.sleep(1500);
        click(ad.findViewById(R.id.point));
        dialog(PurchaseShortDialog.class);
        // The count is still 1, so the short dialog appeared without a play request reaching the
        // server.
        assertEquals(1, server.state.prizes.get("P1").participants);

        // a free play claimed without an offer is refused by the server and costs nothing
        start(LottoActivity.class, freePlay());
        start(LottoAdActivity.class, started(LottoAdActivity.class));
        scratch(dialog(LottoDialog.class));
        assertEquals(1, server.state.prizes.get("P1").participants);
        assertEquals(5, u.point);

        // the lock screen's raffle popup offers the day's free play; the same intent then plays for free, once
        ServerState.Prize cheapest = server.state.prizes.get("P1");
        ((DalriTixApp) app()).requestQueue().add(RestClient.getEventRaffle(new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
            }
        }));
        waitFor(() -> cheapest.id.equals(u.freeRaffle));
        start(LottoActivity.class, freePlay());
        LottoAdActivity freeAd = start(LottoAdActivity.class, started(LottoAdActivity.class));
        LottoDialog freeCard = dialog(LottoDialog.class);
        scratch(freeCard);
        click(freeCard.findViewById(R.id.coupon));
        // The free play is counted (1 → 2) while the points stay at 5.
        assertEquals(2, cheapest.participants);
        assertEquals(5, u.point);
        // the next play on that screen is paid and says so first
        SystemClock.sleep(1500);
        // Points are raised on the server and in the local preference, so the next tap reaches the
        // paid-play confirmation and not the short dialog.
        u.point = 50;
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("POINT", 50).commit();
        click(freeAd.findViewById(R.id.point));
        alert("무료 응모 기회를 모두 사용했습니다. 10캐시로 응모할까요?");
    }

    @Test
    public void winnersFeedLikesAndTheDetailTakesCommentsLikesAndReports() {
        ServerState.User winner = player("당첨왕", 100);
        // P2 is set to win so that this player's play creates the raffle post that the feed lists.
        server.state.prizes.get("P2").winRate = 1;
        LottoAdActivity ad = openPrize("편의점 상품권 1만원");
        click(ad.findViewById(R.id.point));
        scratch(dialog(LottoDialog.class));
        // get() throws if the win produced no raffle post for this player.
        ServerState.Post won = server.state.posts.values().stream().filter(p -> p.raffle && p.owner.equals(winner.id)).findFirst().get();
        // The later likes, comment and report are checked under me.id, so they are taken as this
        // second player.
        ServerState.User me = player("구경꾼", 0);

        LottoWinnerListActivity feed = start(LottoWinnerListActivity.class, new Intent(app(), LottoWinnerListActivity.class));
        text(feed, "편의점 상품권 1만원 당첨!");
        text(feed, "당첨왕님이 당첨되었습니다!");
        click(text(feed, "좋아요 0"));
        // The like request is asynchronous; the test polls the post's likes map for this player's
        // id.
        waitFor(() -> won.likes.containsKey(me.id));
        text(feed, "좋아요 1");

        tapRow(feed, "편의점 상품권 1만원 당첨!");
        Intent detailIntent = started(StepBetTimelineDetailActivity.class);
        // The feed opens the shared timeline detail screen and tags it with type "winner_list".
        assertEquals("winner_list", detailIntent.getStringExtra("type"));
        StepBetTimelineDetailActivity detail = start(StepBetTimelineDetailActivity.class, detailIntent);
        text(detail, "좋아요 1 · 댓글 0");
        // the like is known to the detail: tapping again takes it back
        click(detail.findViewById(R.id.iv_like_icon));
        waitFor(() -> !won.likes.containsKey(me.id));
        text(detail, "좋아요 0 · 댓글 0");

        ((EditText) detail.findViewById(R.id.et_input_comment)).setText("축하해요!");
        click(detail.findViewById(R.id.rl_send_comment));
        waitFor(() -> won.comments.size() == 1);
        text(detail, "좋아요 0 · 댓글 1");
        // A sent comment clears the input box.
        assertEquals("", ((EditText) detail.findViewById(R.id.et_input_comment)).getText().toString());

        click(text(detail, app().getString(R.string.report)));
        // The report goes out only after the confirmation alert is answered with its report
        // button.
        press(alert(app().getString(R.string.report_alert_msg)), app().getString(R.string.report));
        waitFor(() -> won.comments.get(0).reports.contains(me.id));
        waitFor(() -> app().getString(R.string.report_done).equals(ShadowToast.getTextOfLatestToast()));

        // an empty comment sends nothing
        click(detail.findViewById(R.id.rl_send_comment));
        assertEquals(1, won.comments.size());
        // The comment text appears once, so the empty send added no row.
        assertTrue(texts(detail.getWindow().getDecorView(), "축하해요!").size() == 1);
    }

}
