/*
 * Tests the friend features against a fake server whose state the test edits directly: my friend
 * list with its three tabs (friends, recommendations and code search, incoming requests), contact
 * and Facebook recommendations, the profile card dialog, another user's friend list, and replies
 * that race with user actions. A fake contacts provider feeds the app's phone book, and the
 * helpers lay out RecyclerViews so rows can be found by their visible text, then wait for the
 * dialogs and toasts that replies produce. Friend links are stored on both users as a map from the
 * other user's id to a state, which the befriend and request helpers write and the assertions read
 * back. Holding the server.state lock keeps replies from being delivered, which lets a test fix
 * the order of screen events and replies.
 */
package com.dalritix.dalritix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalritix.dalritix.activity.friend.FriendListActivity;
import com.dalritix.dalritix.activity.friend.MyFriendListActivity;
import com.dalritix.dalritix.dialog.UserInfoDialog;
import com.dalritix.server.ServerState;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** My friends, another user's friends and the profile card. */
public class FriendJobsTest extends AppTestBase {

    /** The device's contacts, served the way the contacts provider serves the Phone table. */
    public static class Contacts extends ContentProvider {
        /**
         * Each row is {contact id, name, number, version}; the field is static so the test fills
         * the same list that the provider instance created by Robolectric reads, and setUp clears
         * it between tests.
         */
        static final List<Object[]> rows = new ArrayList<>(); // contact id, name, number, version
        /**
         * Counts every query the app makes; reset to 0 in setUp.
         */
        static int queries;

        @Override public boolean onCreate() {
            return true;
        }

        /**
         * Builds a cursor with exactly the requested columns, expecting a non-null projection:
         * CONTACT_ID, DISPLAY_NAME and NUMBER map to the row's first three fields and any other
         * column gets the version. Selection, arguments and sort order are ignored, so every query
         * returns all rows in the order they were added.
         */
        @Override public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            queries++;
            MatrixCursor c = new MatrixCursor(projection);
            for (Object[] r : rows) {
                Object[] v = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String col = projection[i];
                    v[i] = col.equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID) ? r[0]
                            : col.equals(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME) ? r[1]
                            : col.equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? r[2] : r[3];
                }
                c.addRow(v);
            }
            return c;
        }

        /**
         * Read-only: type, insert, delete and update change nothing and report nothing done.
         */
        @Override public String getType(Uri uri) {
            return null;
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /**
     * The signed-in user whose friend map, contacts and hidden recommendations the assertions
     * inspect.
     */
    private ServerState.User me;

    @Before
    public void setUp() {
        me = signIn("나걷기");
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("USER_ID", me.id).commit();
        DalriTixApp.MY_FRIEND_LIST = new ArrayList<>();
        DalriTixApp.shouldRefreshFriend = false;
        Contacts.rows.clear();
        Contacts.queries = 0;
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
    }

    /**
     * Mutual friendship is state 2 on both sides; after an accept the tests expect this same pair.
     */
    static void befriend(ServerState.User a, ServerState.User b) {
        a.friends.put(b.id, 2);
        b.friends.put(a.id, 2);
    }

    /**
     * A pending request is 0 on the sender's side and 1 on the receiver's; sending one from the
     * app is checked against this pattern.
     */
    static void request(ServerState.User from, ServerState.User to) {
        from.friends.put(to.id, 0);
        to.friends.put(from.id, 1);
    }

    /**
     * The activity is set up and the looper advanced 100 ms while the lock is held, so the pages
     * exist before any reply arrives; idle after the lock is released lets the replies land.
     */
    static MyFriendListActivity openMyFriends(Bundle extras) {
        Intent i = new Intent(app(), MyFriendListActivity.class);
        if (extras != null) i.putExtras(extras);
        MyFriendListActivity a;
        // as on a device, the screen is laid out (its pages created) before the first reply arrives
        synchronized (server.state) {
            a = Robolectric.buildActivity(MyFriendListActivity.class, i).setup().get();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        idle();
        return a;
    }

    /**
     * Runs 30 rounds of advancing the main looper 50 ms and sleeping 10 ms of real time, about 1.5
     * s of looper time and 300 ms of wall time, so replies posted from other threads get delivered
     * and processed.
     */
    static void idle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Returns the view of the first fragment of that class, failing the test rather than returning
     * null when the page was never created.
     */
    static View page(MyFriendListActivity a, Class<?> type) {
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no page " + type);
    }

    static void selectTab(Activity a, int position) {
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(position).select();
        idle();
    }

    /**
     * Refuses to click a view that is not on screen, so a test cannot pass by pressing a hidden
     * button.
     */
    static void click(View v) {
        assertTrue("clickable view shown", v.isShown());
        v.performClick();
        idle();
    }

    /** The row of a list that shows this name; the list is laid out as on a screen first. */
    static View row(View root, String name) {
        final View[] found = new View[1];
        waitFor(() -> (found[0] = findRow(root, name)) != null);
        return found[0];
    }

    /**
     * Only shown RecyclerViews are searched, after a forced measure and layout at 1080 by 1920 so
     * their rows are bound; only rows that fit that area are children and can be found. The match
     * returned is the list's direct child, the whole row, so the tests can find the row's buttons
     * inside it.
     */
    static View findRow(View v, String name) {
        if (v instanceof RecyclerView && v.isShown()) {
            RecyclerView rv = (RecyclerView) v;
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 1920);
            for (int i = 0; i < rv.getChildCount(); i++) {
                View item = rv.getChildAt(i);
                if (hasText(item, name)) return item;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = findRow(((ViewGroup) v).getChildAt(i), name);
                if (r != null) return r;
            }
        }
        return null;
    }

    static boolean hasText(View v, String text) {
        // An exact text match, so a name that is a prefix of another one does not match.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * The latest dialog must be a support AlertDialog; its positive button is pressed, then
     * replies are run.
     */
    static void confirmLatestDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Waits for an alert with this message (replies come back on other threads). */
    static void dialogSays(String message) {
        // Passes only for a showing AlertDialog whose message equals the text, so an older,
        // dismissed alert with the same text does not count.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView msg = d instanceof AlertDialog && d.isShowing() ? d.findViewById(android.R.id.message) : null;
            return msg != null && message.contentEquals(msg.getText());
        });
    }

    /** Waits for a toast with this text. */
    static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String str(int id) {
        return app().getString(id);
    }

    // My friends, requests to me (accept, refuse), deleting a friend
    @Test
    public void myFriendsAndRequestsAreShownAcceptedRefusedAndDeleted() {
        ServerState.User walker = user("산책러");
        ServerState.User runner = user("러너");
        ServerState.User hiker = user("등산객");
        befriend(me, walker);
        request(runner, me);
        request(hiker, me);

        MyFriendListActivity a = openMyFriends(null);
        // Waiting for the friend row also means the list reply has arrived; the new-request marker
        // shows because two requests are pending.
        View friendRow = row(a.getWindow().getDecorView(), "산책러");
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_request_new).getVisibility());

        // Deleting a friend asks for confirmation and, once confirmed, removes the link on both
        // users.
        click(friendRow.findViewById(R.id.rl_delete_friend));
        dialogSays(str(R.string.friend_delete_alert_msg));
        confirmLatestDialog();
        toast(str(R.string.friend_delete_done_msg));
        assertFalse(me.friends.containsKey(walker.id));
        assertFalse(walker.friends.containsKey(me.id));

        // Tab 2 lists incoming requests; the add button there accepts, so both sides become 2.
        selectTab(a, 2);
        click(row(a.getWindow().getDecorView(), "러너").findViewById(R.id.rl_add_friend));
        toast("친구가 되었습니다.");
        assertEquals(Integer.valueOf(2), me.friends.get(runner.id));
        assertEquals(Integer.valueOf(2), runner.friends.get(me.id));

        selectTab(a, 2);
        // The delete button on a request refuses it after confirmation and removes both entries.
        click(row(a.getWindow().getDecorView(), "등산객").findViewById(R.id.rl_delete_friend));
        confirmLatestDialog();
        toast(str(R.string.friend_request_delete_done_msg));
        assertFalse(me.friends.containsKey(hiker.id));
        assertFalse(hiker.friends.containsKey(me.id));

        selectTab(a, 0);
        // The accepted requester now shows on the friends page itself, found through its fragment.
        assertNotNull(row(page(a, com.dalritix.dalritix.fragment.MyFriendFragment.class), "러너"));
    }

    // A request that was withdrawn meanwhile cannot be accepted (server code 229)
    @Test
    public void acceptingAWithdrawnRequestShowsTheServersRefusal() {
        ServerState.User runner = user("러너");
        request(runner, me);
        MyFriendListActivity a = openMyFriends(null);
        selectTab(a, 2);
        View r = row(a.getWindow().getDecorView(), "러너");
        // The request is withdrawn on the server after its row is shown, so the accept reaches a
        // server that no longer has it and the alert for code 229 is expected.
        runner.friends.remove(me.id);
        me.friends.remove(runner.id);
        click(r.findViewById(R.id.rl_add_friend));
        dialogSays(str(R.string.friend_delete_error_229_alert_msg));
        assertFalse(me.friends.containsKey(runner.id));
    }

    // Recommendations from the phone's contacts: sync, add one, remove another
    @Test
    public void contactsSyncRecommendsKnownUsersToAddOrRemove() {
        // The contact numbers come in several formats; the asserts show how each is uploaded:
        // 010-2222-3333 becomes 01022223333, +821044445555 becomes 01044445555, the landline
        // 02-123-4567 is not sent, and 010-8201-0123 becomes 01082010123.
        ServerState.User cousin = user("사촌");
        cousin.phone = "01022223333";
        ServerState.User boss = user("팀장님");
        boss.phone = "01044445555";
        user("모르는사람").phone = "01099998888";
        Contacts.rows.add(new Object[]{1, "사촌동생", "010-2222-3333", 1});
        Contacts.rows.add(new Object[]{2, "팀장", "+821044445555", 1});
        Contacts.rows.add(new Object[]{3, "회사", "02-123-4567", 1});
        Contacts.rows.add(new Object[]{4, "동창", "010-8201-0123", 1});
        // Without this permission the contacts would not be read and the connect button would have
        // nothing to upload.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);

        MyFriendListActivity a = openMyFriends(null);
        selectTab(a, 1);
        click(a.findViewById(R.id.rl_contacts_connect));
        View cousinRow = row(a.getWindow().getDecorView(), "사촌");
        assertTrue(me.contacts.contains("01022223333"));
        assertTrue(me.contacts.contains("01044445555"));
        assertFalse(me.contacts.contains("021234567"));
        // a number with 82010 inside is sent and kept whole
        assertTrue(me.contacts.contains("01082010123"));
        boolean kept = false;
        // The locally stored copy of the contacts holds the same normalized number as the upload.
        for (com.dalritix.dalritix.util.network.model.Phone p : new com.dalritix.dalritix.util.db.ContactsDBHelper(app(), null).getResult())
            kept |= p.number.equals("01082010123");
        assertTrue(kept);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("IS_CONTACTS_CONNECT", false));

        click(cousinRow.findViewById(R.id.rl_add_friend));
        toast("친구 요청을 보냈습니다.");
        assertEquals(Integer.valueOf(0), me.friends.get(cousin.id));
        assertEquals(Integer.valueOf(1), cousin.friends.get(me.id));

        // Removing a recommendation confirms like a delete but records the user in
        // hiddenRecommends and creates no friend entry.
        click(row(a.getWindow().getDecorView(), "팀장님").findViewById(R.id.rl_delete_friend));
        confirmLatestDialog();
        toast(str(R.string.friend_delete_done_msg));
        assertTrue(me.hiddenRecommends.contains(boss.id));
        assertFalse(me.friends.containsKey(boss.id));
    }

    // More than 100 contacts go up in batches of 100, the remainder included
    @Test
    public void contactsBeyondOneHundredAreAllUploaded() {
        // 230 contacts give numbers 01055550000 to 01055550229; per the test's own comment they go
        // up as 100, 100 and 30, so only the number in the last batch of 30 can show the remainder
        // was sent.
        for (int i = 0; i < 230; i++) {
            Contacts.rows.add(new Object[]{i + 1, "친구" + i, String.format("0105555%04d", i), 1});
        }
        user("마지막").phone = "01055550229";
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // With the connect flag already stored, opening the recommendations tab syncs contacts
        // without a click on the connect button.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("IS_CONTACTS_CONNECT", true).commit();

        MyFriendListActivity a = openMyFriends(null);
        selectTab(a, 1);
        waitFor(() -> me.contacts.size() == 230);
        assertTrue(me.contacts.contains("01055550229"));
        assertNotNull(row(a.getWindow().getDecorView(), "마지막"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // Facebook recommendations, opened the way the rank tab's banner opens them; one is added
    @Test
    public void facebookFriendsAreRecommendedAndAdded() {
        ServerState.User fbFriend = user("페북친구");
        fbFriend.fb = "100200300";
        ServerState.User already = user("이미친구");
        already.fb = "100200400";
        befriend(me, already);
        // The current token routes the recommendations to the Facebook source; it is cleared at
        // the end so later tests start without one.
        com.facebook.AccessToken.setCurrentAccessToken(new com.facebook.AccessToken("fb-token", "1234567890",
                "100999999", null, null, null, null, null, null));

        // These extras open the activity on its recommendations page in Facebook mode, as the rank
        // tab's banner does.
        Bundle extras = new Bundle();
        extras.putInt("postion", 1);
        extras.putString("ref", "rank");
        extras.putString("type", "facebook");
        MyFriendListActivity a = openMyFriends(extras);
        View page = page(a, com.dalritix.dalritix.fragment.RecommendFriendFragment.class);
        View r = row(page, "페북친구");
        // Checked once without waiting because the first row is already shown: a user already
        // befriended is left out of the recommendations.
        assertNull(findRow(page, "이미친구"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("IS_FACEBOOK_CONNECT", false));

        click(r.findViewById(R.id.rl_add_friend));
        toast(str(R.string.friend_add_done_msg));
        assertEquals(Integer.valueOf(0), me.friends.get(fbFriend.id));
        assertEquals(Integer.valueOf(1), fbFriend.friends.get(me.id));
        com.facebook.AccessToken.setCurrentAccessToken(null);
    }

    // Search by invite code, add the found user; a friend already added is refused (205)
    @Test
    public void inviteCodeSearchFindsAndAddsAUser() {
        ServerState.User found = user("코드주인");
        ServerState.User walker = user("산책러");
        befriend(me, walker);
        MyFriendListActivity a = openMyFriends(null);
        selectTab(a, 1);

        EditText search = a.findViewById(R.id.et_input_search_text);
        // A code no user has shows the no-result layout.
        search.setText("KRZZ999");
        idle();
        waitFor(() -> a.findViewById(R.id.rl_not_search_result).getVisibility() == View.VISIBLE);

        search.setText(found.code);
        idle();
        View r = row(a.findViewById(R.id.rl_search_result_layout), "코드주인");
        click(r.findViewById(R.id.rl_add_friend));
        toast(str(R.string.friend_add_done_msg));
        assertEquals(Integer.valueOf(0), me.friends.get(found.id));
        // After a successful add the search field is emptied.
        assertEquals("", search.getText().toString());

        search.setText(walker.code);
        idle();
        click(row(a.findViewById(R.id.rl_search_result_layout), "산책러").findViewById(R.id.rl_add_friend));
        // Adding a user who is already a friend is refused with the code 205 message and the link
        // stays at 2.
        toast(str(R.string.friend_add_error_205));
        assertEquals(Integer.valueOf(2), me.friends.get(walker.id));
    }

    // A friend's card from my list, then that friend's friends, where I send a request
    @Test
    public void friendCardLeadsToTheirFriendsWhereARequestIsSent() {
        ServerState.User walker = user("산책러");
        ServerState.User stranger = user("낯선이");
        ServerState.User runner = user("러너");
        befriend(me, walker);
        befriend(walker, stranger);
        befriend(walker, runner);
        request(runner, me);

        MyFriendListActivity a = openMyFriends(null);
        // Tapping a friend row opens that user's profile card as a UserInfoDialog.
        click(row(a.getWindow().getDecorView(), "산책러").findViewById(R.id.rl_default_item));
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card instanceof UserInfoDialog);
        waitFor(() -> "산책러".contentEquals(((TextView) card.findViewById(R.id.tv_nickname)).getText()));
        TextView status = card.findViewById(R.id.tv_friend_status);
        assertEquals("친구끊기", status.getText().toString());
        // Walker's count is 3: me, stranger and runner.
        assertEquals(String.format(str(R.string.myfeed_friend_count), "3"),
                ((TextView) card.findViewById(R.id.tv_friend_count)).getText().toString());

        click(card.findViewById(R.id.rl_friend_list));
        // The card's friend list button starts FriendListActivity with the card owner's name.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(FriendListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("산책러", next.getStringExtra("name"));

        FriendListActivity list = Robolectric.buildActivity(FriendListActivity.class, next).setup().get();
        View strangerRow = row(list.getWindow().getDecorView(), "낯선이");
        View runnerRow = row(list.getWindow().getDecorView(), "러너");
        // Runner has a pending request to me, so that row shows the receive button instead of add.
        assertEquals(View.VISIBLE, runnerRow.findViewById(R.id.btn_recevie_add_friend).getVisibility());
        click(strangerRow.findViewById(R.id.rl_add_friend));
        toast(str(R.string.friend_add_done_msg));
        assertEquals(Integer.valueOf(0), me.friends.get(stranger.id));
        // The row is fetched again after the reply, because the list may rebind or replace the
        // earlier view; the bound row then offers cancel.
        strangerRow = row(list.getWindow().getDecorView(), "낯선이");
        assertEquals(View.VISIBLE, strangerRow.findViewById(R.id.btn_cancel_add_friend).getVisibility());

        runnerRow = row(list.getWindow().getDecorView(), "러너");
        click(runnerRow.findViewById(R.id.btn_recevie_add_friend));
        toast(str(R.string.friend_request_done_msg));
        assertEquals(Integer.valueOf(2), me.friends.get(runner.id));
    }

    // The card of a requester accepts; the card of a stranger adds, then withdraws
    @Test
    public void profileCardAcceptsAddsAndWithdraws() {
        ServerState.User runner = user("러너");
        ServerState.User stranger = user("낯선이");
        request(runner, me);
        MyFriendListActivity a = openMyFriends(null);
        // The shared friend list is emptied to null before the card tests run.
        DalriTixApp.MY_FRIEND_LIST = null;

        UserInfoDialog card = new UserInfoDialog(a, runner.id, runner.nickname);
        card.show();
        TextView status = card.findViewById(R.id.tv_friend_status);
        // A requester's card starts at accept, then shows unfriend once accepted; a stranger's
        // goes add, requested, then add again after a confirmed withdrawal.
        waitFor(() -> "친구수락".contentEquals(status.getText()));
        click(status);
        waitFor(() -> "친구끊기".contentEquals(status.getText()));
        assertEquals(Integer.valueOf(2), me.friends.get(runner.id));

        UserInfoDialog other = new UserInfoDialog(a, stranger.id, stranger.nickname);
        other.show();
        TextView st2 = other.findViewById(R.id.tv_friend_status);
        waitFor(() -> "친구추가".contentEquals(st2.getText()));
        click(st2);
        waitFor(() -> "친구요청됨".contentEquals(st2.getText()));
        assertEquals(Integer.valueOf(1), stranger.friends.get(me.id));
        click(st2);
        confirmLatestDialog();
        waitFor(() -> "친구추가".contentEquals(st2.getText()));
        assertFalse(stranger.friends.containsKey(me.id));
    }

    // Your own card asks for no id; the server answers with your own profile
    @Test
    public void ownProfileCardComesFromTheServer() {
        befriend(me, user("친구"));
        MyFriendListActivity a = openMyFriends(null);
        // A null id asks for your own profile, so the count reflects me's single friend.
        UserInfoDialog card = new UserInfoDialog(a, null, me.nickname);
        card.show();
        String count = String.format(str(R.string.myfeed_friend_count), "1");
        waitFor(() -> count.contentEquals(((TextView) card.findViewById(R.id.tv_friend_count)).getText()));
    }

    // the reply to an accept comes back after the user left the screen
    @Test
    public void acceptRepliedAfterLeavingTheScreen() {
        ServerState.User runner = user("러너");
        request(runner, me);
        request(user("등산객"), me);
        org.robolectric.android.controller.ActivityController<MyFriendListActivity> c;
        // The accept is sent and the activity destroyed while the lock holds the reply back, so
        // the reply is handled only after the screen is gone; the toast and server state must
        // still follow.
        synchronized (server.state) {
            c = Robolectric.buildActivity(MyFriendListActivity.class, new Intent(app(), MyFriendListActivity.class)).setup();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        idle();
        selectTab(c.get(), 2);
        View r = row(c.get().getWindow().getDecorView(), "러너");
        synchronized (server.state) {
            r.findViewById(R.id.rl_add_friend).performClick();
            c.pause().stop().destroy();
        }
        toast("친구가 되었습니다.");
        assertEquals(Integer.valueOf(2), me.friends.get(runner.id));
    }

    // a refusal confirmed after another request's accept came back drops the refused request
    @Test
    public void refusingAfterAnAcceptDropsTheRefusedRequest() {
        ServerState.User runner = user("러너");
        ServerState.User hiker = user("등산객");
        request(runner, me);
        request(hiker, me);
        MyFriendListActivity a = openMyFriends(null);
        selectTab(a, 2);
        // The request list's own order is used because the test cannot tell which of the two
        // requests comes first.
        View first = row(a.getWindow().getDecorView(), MyFriendListActivity.mRequestList.get(0).nickname);
        View second = row(a.getWindow().getDecorView(), MyFriendListActivity.mRequestList.get(1).nickname);
        // The first click's reply is held by the lock while the second click opens the refusal
        // dialog; after release the accept lands first, then the refusal is confirmed, leaving one
        // friend and an empty request list.
        synchronized (server.state) {   // the accept's reply comes after the refusal was asked
            first.findViewById(R.id.rl_add_friend).performClick();
            click(second.findViewById(R.id.rl_delete_friend));
        }
        toast("친구가 되었습니다.");
        confirmLatestDialog();
        waitFor(() -> me.friends.size() == 1);
        idle();
        assertTrue(MyFriendListActivity.mRequestList.isEmpty());
    }
}
