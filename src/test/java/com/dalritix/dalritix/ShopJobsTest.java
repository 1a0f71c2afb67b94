/*
 * Drives the shop and coupon screens under Robolectric against the in-process server replacement
 * in server.state, and checks both what the screens show and what the server and the preferences
 * end up holding. The static helpers build activities, drain the main looper after each tap,
 * search the view tree for shown text and poll with waitFor until a text or dialog appears. Each
 * test signs a user in and sets that user's points and SMS flag. It then builds every next screen
 * from the intent the previous one launched, and finally asserts the server-side points and
 * coupons and the POINT preference.
 */
package com.dalritix.dalritix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalritix.dalritix.activity.AuthSMSActivity;
import com.dalritix.dalritix.activity.CouponActivity;
import com.dalritix.dalritix.activity.CouponDetailActivity;
import com.dalritix.dalritix.activity.ShopActivity;
import com.dalritix.dalritix.activity.ShopCategoryActivity;
import com.dalritix.dalritix.activity.ShopItemActivity;
import com.dalritix.dalritix.dialog.PurchaseDialog;
import com.dalritix.dalritix.dialog.PurchaseDoneDialog;
import com.dalritix.dalritix.dialog.PurchaseShortDialog;
import com.dalritix.dalritix.dialog.ReviewDialog;
import com.dalritix.dalritix.freecash.activity.FreeCashAdActivity;
import com.dalritix.server.ServerState;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Shop and coupons: categories, brands, items, the SMS check, buying with points, coupons and the PIN barcode. */
public class ShopJobsTest extends AppTestBase {

    /**
     * Runs before each test so that the closed shop and the zero daily limit set in
     * purchaseRulesShortPointsDailyLimitAndClosedShop cannot carry into another test if
     * server.state outlives it; every item gets a limit of 5 purchases a day.
     */
    @Before
    public void resetShop() {
        server.state.shopOpen = true;
        for (ServerState.Item i : server.state.items.values()) i.limitPerDay = 5;
    }

    // ### helpers shared with the raffle and free-cash tests ###

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are attached and shown before the test looks for text in them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void idle() {
        // Runs every task already posted to the main looper, so handlers and callbacks that a
        // click posted have finished before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View v) {
        // performClick returns false when no click listener handled the tap, so a tap on a dead
        // view fails the test instead of passing silently.
        assertTrue("not clickable: " + v, v.performClick());
        idle();
    }

    /**
     * Walks the tree depth-first, parent before children, and collects each shown TextView whose
     * text contains the given text. Because it matches by containment, "4,100 캐시" would also match
     * "14,100 캐시". Buttons are TextViews, so they are found too.
     */
    static List<TextView> texts(View root, String text) {
        List<TextView> out = new ArrayList<>();
        // isShown needs the view and all its ancestors to be visible, so rows hidden inside a gone
        // container are skipped.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text) && root.isShown()) {
            out.add((TextView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i), text));
        }
        return out;
    }

    /** Waits until a shown view holds the text and returns it. */
    static TextView text(Activity a, String text) {
        final List<TextView> found = new ArrayList<>();
        // A failing pass adds nothing, so found holds only the matches of the pass that ends the
        // wait, and get(0) is the first of them in tree order.
        waitFor(() -> {
            found.addAll(texts(a.getWindow().getDecorView(), text));
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /** Taps the row that shows the text: the nearest ancestor with a click listener. */
    static void tapRow(Activity a, String text) {
        View v = text(a, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        click(v);
    }

    static <D extends Dialog> D dialog(Class<D> type) {
        final Dialog[] d = new Dialog[1];
        // Only the most recently created dialog is checked on each pass. A matching dialog that
        // has a newer dialog of another type on top of it is never returned, and the wait keeps
        // going until the latest dialog is of the wanted type and showing.
        waitFor(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && type.isInstance(d[0]) && d[0].isShowing());
        return type.cast(d[0]);
    }

    /** Waits for a shown dialog (framework or support) that holds the message. */
    static Dialog alert(String message) {
        final Dialog[] d = new Dialog[1];
        // The message is matched by containment inside the latest dialog's own window, so a longer
        // message that includes the text also counts.
        waitFor(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing()
                && !texts(d[0].getWindow().getDecorView(), message).isEmpty());
        return d[0];
    }

    /** Taps the dialog's button that shows the text. */
    static void press(Dialog d, String button) {
        // texts matches by containment, so the equality check picks the exact button label and
        // skips a message line that merely contains the same word. If no view matches exactly, the
        // test fails with an AssertionError.
        for (TextView t : texts(d.getWindow().getDecorView(), button)) {
            if (t.getText().toString().equals(button)) {
                click(t);
                return;
            }
        }
        throw new AssertionError("no button " + button);
    }

    static int prefPoint() {
        // The app's copy of the user's points in the default preferences; it is 0 when the key is
        // absent.
        return PreferenceManager.getDefaultSharedPreferences(app()).getInt("POINT", 0);
    }

    // ### tests ###

    @Test
    public void buyingAnItemPassesTheSmsCheckTakesThePointsAndLeavesACoupon() {
        // signIn returns the server-side user object; the server changes it during the test, and
        // the final assertions read those changes from it.
        ServerState.User u = signIn("커피러버");
        // The americano costs 4,100 points, so one purchase leaves 5000 − 4100 = 900. The
        // confirmation dialog, the server and the preferences must all show 900.
        u.point = 5000;

        ShopActivity shop = start(ShopActivity.class, new Intent(app(), ShopActivity.class));
        tapRow(shop, "카페");
        // Robolectric records startActivity instead of running it, so each next screen is built
        // here from the intent that the tap launched.
        ShopCategoryActivity category = start(ShopCategoryActivity.class, started(ShopCategoryActivity.class));
        // brands from the category, items grouped under their brand's header, prices in points
        assertTrue(texts(category.findViewById(R.id.brand), "아침다방").size() == 1);
        text(category, "4,100 캐시");
        assertTrue(texts(category.findViewById(R.id.listView), "별빛커피").size() >= 2);
        tapRow(category, "아메리카노");

        Intent itemIntent = started(ShopItemActivity.class);
        ShopItemActivity item = start(ShopItemActivity.class, itemIntent);
        text(item, "따뜻한 아메리카노 1잔");
        // The user has smsAuth false at this point, so the first purchase is diverted to the SMS
        // check.
        click(item.findViewById(R.id.purchase));
        // the user has no SMS check yet: the purchase goes to it
        press(alert(app().getString(R.string.shop_not_auth_user_msg)), app().getString(R.string.go_to_auth));
        Intent smsIntent = started(AuthSMSActivity.class);
        // The SMS screen receives the shop type and the item id from the item screen. After the
        // code is confirmed it relaunches ShopItemActivity, and that screen is picked up again
        // below.
        assertEquals("shop", smsIntent.getStringExtra("type"));
        assertEquals(itemIntent.getStringExtra("id"), smsIntent.getStringExtra("id"));

        AuthSMSActivity sms = start(AuthSMSActivity.class, smsIntent);
        ((EditText) sms.findViewById(R.id.et_phone)).setText("010-2345-6789");
        click(sms.findViewById(R.id.tv_submit_btn));
        waitFor(() -> server.getSmsCode("01023456789") != null);
        ((EditText) sms.findViewById(R.id.et_auth_code)).setText(server.getSmsCode("01023456789"));
        // Waits until the submit button's label turns into the resend text, the sign that the send
        // request has been answered, before confirming.
        waitFor(() -> "재전송".contentEquals(((TextView) sms.findViewById(R.id.tv_submit_btn)).getText()));
        click(sms.findViewById(R.id.tv_confirm_btn));

        item = start(ShopItemActivity.class, started(ShopItemActivity.class));
        text(item, "따뜻한 아메리카노 1잔");
        click(item.findViewById(R.id.purchase));
        PurchaseDialog confirm = dialog(PurchaseDialog.class);
        // The remaining balance is shown before buying, computed as 5000 − 4100.
        assertEquals("900캐시", ((TextView) confirm.findViewById(R.id.tv_cash_remain)).getText().toString());
        click(confirm.findViewById(R.id.tv_buy_btn));
        PurchaseDoneDialog done = dialog(PurchaseDoneDialog.class);
        assertEquals("별빛커피", ((TextView) done.findViewById(R.id.tv_item_brand)).getText().toString());
        click(done.findViewById(R.id.tv_go_coupon_btn));
        // The coupon box is opened in the buy-item mode; -1 would mean that the extra is missing.
        assertEquals(CouponActivity.TYPE_BUY_ITEM, started(CouponActivity.class).getIntExtra(CouponActivity.ACTIVITY_TYPE, -1));

        assertTrue(u.smsAuth);
        assertEquals("01023456789", u.phone);
        assertEquals(900, u.point);
        assertEquals(900, prefPoint());
        // Exactly one coupon for this user with this title; a purchase sent twice would give a
        // count of 2.
        assertEquals(1, server.state.coupons.values().stream().filter(c -> c.owner.equals(u.id) && c.title.equals("아메리카노")).count());
        // The item screen finishes itself once the user moves on to the coupons.
        assertTrue(item.isFinishing());
    }

    @Test
    public void purchaseRulesShortPointsDailyLimitAndClosedShop() {
        ServerState.User u = signIn("절약왕");
        u.smsAuth = true;
        u.point = 2000;
        // isOpen tells the item screen what the shop list said about opening hours; the server
        // keeps its own shopOpen flag and checks it separately.
        Intent intent = new Intent(app(), ShopItemActivity.class).putExtra("id", "G1001").putExtra("isOpen", true);

        // fewer points than the price: the short dialog, nothing sent
        ShopItemActivity item = start(ShopItemActivity.class, intent);
        text(item, "아메리카노");
        click(item.findViewById(R.id.purchase));
        click(dialog(PurchaseShortDialog.class).findViewById(R.id.li_ad_free_btn));
        started(FreeCashAdActivity.class);

        // the daily limit is the server's: an error dialog, the points stay
        u.point = 9000;
        // Points are now enough, so only the server's daily limit can refuse the purchase. Both
        // the server and the preference must still show 9000 afterwards.
        server.state.items.get("G1001").limitPerDay = 0;
        item = start(ShopItemActivity.class, intent);
        text(item, "아메리카노");
        click(item.findViewById(R.id.purchase));
        click(dialog(PurchaseDialog.class).findViewById(R.id.tv_buy_btn));
        alert(app().getString(R.string.error_limit_purchase));
        assertEquals(9000, u.point);
        assertEquals(9000, prefPoint());

        // the shop closed after the list was loaded
        server.state.items.get("G1001").limitPerDay = 5;
        server.state.shopOpen = false;
        item = start(ShopItemActivity.class, intent);
        text(item, "아메리카노");
        click(item.findViewById(R.id.purchase));
        click(dialog(PurchaseDialog.class).findViewById(R.id.tv_buy_btn));
        alert(app().getString(R.string.error_shop_not_open));
        assertEquals(9000, u.point);
        assertTrue(server.state.coupons.values().stream().noneMatch(c -> c.owner.equals(u.id)));

        // a closed shop known from the list: the button says so and nothing is asked of the server
        item = start(ShopItemActivity.class, new Intent(intent).putExtra("isOpen", false));
        assertEquals(app().getString(R.string.purchase_close), ((TextView) item.findViewById(R.id.purchase)).getText().toString());
        click(item.findViewById(R.id.purchase));
        alert(app().getString(R.string.shop_purchase_close_time));
    }

    @Test
    public void couponsListShowsReviewPromptAndTheDetailDrawsThePinAsABarcode() {
        ServerState.User u = signIn("쿠폰부자");
        u.smsAuth = true;
        u.point = 2000;
        PreferenceManager.getDefaultSharedPreferences(app()).edit().remove("PREFERENCE_REVIEW_CLICKED")
                .remove("PREFERENCE_REVIEW_CANCEL_DATETIME").commit();

        // an empty coupon box
        CouponActivity empty = start(CouponActivity.class, new Intent(app(), CouponActivity.class));
        // A user with no coupons sees the empty-box view.
        waitFor(() -> empty.findViewById(R.id.li_coupon_empty).getVisibility() == View.VISIBLE);

        // a coupon bought through the shop
        ShopItemActivity item = start(ShopItemActivity.class, new Intent(app(), ShopItemActivity.class).putExtra("id", "G2001"));
        text(item, "바나나우유");
        click(item.findViewById(R.id.purchase));
        click(dialog(PurchaseDialog.class).findViewById(R.id.tv_buy_btn));
        click(dialog(PurchaseDoneDialog.class).findViewById(R.id.tv_go_coupon_btn));
        // The user has bought only this one coupon, so findFirst is that coupon.
        ServerState.Coupon bought = server.state.coupons.values().stream().filter(c -> c.owner.equals(u.id)).findFirst().get();

        CouponActivity coupons = start(CouponActivity.class, started(CouponActivity.class));
        // Opening the coupon box after a purchase, with both review preferences cleared above,
        // brings up the review prompt.
        ReviewDialog review = dialog(ReviewDialog.class);
        click(review.findViewById(R.id.tv_cancel_btn));
        // Cancelling the prompt stores a cancel time, which the last part of the test relies on.
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(app()).getString("PREFERENCE_REVIEW_CANCEL_DATETIME", null));
        text(coupons, app().getString(R.string.main_coupon_unused));
        text(coupons, "우리편의점");
        tapRow(coupons, "바나나우유");

        CouponDetailActivity detail = start(CouponDetailActivity.class, started(CouponDetailActivity.class));
        assertEquals(bought.pinNo, ((TextView) detail.findViewById(R.id.tv_barcode_number)).getText().toString());
        // The expiry line is the coupon's expiredAt followed by the "until" string resource.
        assertEquals(bought.expiredAt + app().getString(R.string.until), ((TextView) detail.findViewById(R.id.tv_expire)).getText().toString());
        ImageView barcode = detail.findViewById(R.id.iv_item_barcode);
        waitFor(() -> barcode.getDrawable() instanceof BitmapDrawable);
        android.graphics.Bitmap bmp = ((BitmapDrawable) barcode.getDrawable()).getBitmap();
        // CODE_128 bars: both black and white columns across the middle row
        int black = 0;
        // Counts black pixels along the middle row. For a 400-pixel-wide bitmap the count must be
        // 21 to 379, so at least 20 columns are black and at least 20 are not.
        for (int x = 0; x < bmp.getWidth(); x++) if (bmp.getPixel(x, bmp.getHeight() / 2) == android.graphics.Color.BLACK) black++;
        assertTrue(black > 20 && black < bmp.getWidth() - 20);

        // a second visit within 7 days of the cancel shows no prompt
        ShadowDialog.reset();
        start(CouponActivity.class, new Intent(app(), CouponActivity.class).putExtra(CouponActivity.ACTIVITY_TYPE, CouponActivity.TYPE_BUY_ITEM));
        idle();
        // Passes both when no dialog appears and when a dialog of another type appears.
        assertTrue(ShadowDialog.getLatestDialog() == null || !(ShadowDialog.getLatestDialog() instanceof ReviewDialog));
    }

    @Test
    public void anItemWithADelayIsBoughtOnlyAfterTheUserAcceptsIt() {
        ServerState.User u = signIn("기다림");
        u.smsAuth = true;
        u.point = 6000;
        ShopItemActivity item = start(ShopItemActivity.class,
                new Intent(app(), ShopItemActivity.class).putExtra("id", "G2002").putExtra("isOpen", true));
        text(item, "편의점 상품권");
        click(item.findViewById(R.id.purchase));
        // Item G2002 first shows the delay notice, formatted with "10". Only after the user
        // confirms it does the purchase dialog appear, and the test ends there without buying.
        press(alert(String.format(app().getString(R.string.shop_purchase_time_delay), "10")), app().getString(R.string.confirm));
        dialog(PurchaseDialog.class);
    }
}
