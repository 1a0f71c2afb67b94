/*
 * Tests three flows end to end: the free cash screen (its two offerwall tabs, the point total
 * synced from the server, the team prompt and the back path when opened from the game shop), the
 * app's own banner request and the click URL it builds, and the exit ad that back on the main
 * screen opens. Shared preferences carry state both ways: the test seeds keys before a screen
 * starts and reads the values the screen writes. Server replies arrive asynchronously, so each
 * check waits on a condition rather than asserting right after a start.
 */
package com.dalritix.dalritix;

import static com.dalritix.dalritix.ShopJobsTest.click;
import static com.dalritix.dalritix.ShopJobsTest.idle;
import static com.dalritix.dalritix.ShopJobsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.dalritix.dalritix.activity.BackPressAdActivity;
import com.dalritix.dalritix.activity.CommonImageViewActivity;
import com.dalritix.dalritix.freecash.activity.FreeCashAdActivity;
import com.dalritix.dalritix.game.GameMainActivity;
import com.dalritix.dalritix.team.activity.TeamSearchActivity;
import com.dalritix.dalritix.util.ad.dalritix.DalriTixAdListener;
import com.dalritix.dalritix.util.ad.dalritix.DalriTixAdManager;
import com.dalritix.dalritix.util.ad.dalritix.model.AdBanner;
import com.dalritix.server.ServerState;
import com.igaworks.adpopcorn.activity.layout.ApOfferWallLayout;
import com.tnkfactory.ad.AdListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Free cash (the offerwall tabs, point refresh) and the app's own ads and the exit ad. */
public class FreeCashAdsJobsTest extends AppTestBase {

    /**
     * Depth-first, pre-order search that returns the first view of the given type, the root itself
     * included, or null when the subtree has none; the offerwall tests use it because those views
     * are added to the pager only after their pages load.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    @Test
    public void freeCashShowsBothOfferwallTabsAndRefreshesThePoints() {
        // The server-side user gets 777 points while the local POINT is reset to 0, so the later
        // wait can only pass once the screen has fetched and stored the server's value.
        ServerState.User u = signIn("무료캐시");
        u.point = 777;
        // TEAM_JOIN_CHECK false is the no-team case that the visibility checks on li_team_event
        // and rl_enable_cash further down depend on.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("POINT", 0).putBoolean("TEAM_JOIN_CHECK", false).commit();

        FreeCashAdActivity free = start(FreeCashAdActivity.class, new Intent(app(), FreeCashAdActivity.class));
        TabLayout tabs = free.findViewById(R.id.tl_free_cash_tab);
        assertEquals("참여하기", tabs.getTabAt(0).getText().toString());
        assertEquals("설치하기", tabs.getTabAt(1).getText().toString());
        // the points come back from the server's point history
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app()).getInt("POINT", 0) == 777);

        ViewPager pager = free.findViewById(R.id.vp_free_cash_main);
        // The first tab's list must be present before switching, so the second check shows that
        // selecting tab 1 adds the other offerwall rather than finding a view that was already
        // there.
        waitFor(() -> find(pager, AdListView.class) != null);
        tabs.getTabAt(1).select();
        // Selecting a tab only posts work to the main looper; idle runs it so the pager has moved
        // before getCurrentItem is read.
        idle();
        assertEquals(1, pager.getCurrentItem());
        waitFor(() -> find(pager, ApOfferWallLayout.class) != null);

        // a user without a team is pointed at the team search
        assertEquals(View.VISIBLE, free.findViewById(R.id.li_team_event).getVisibility());
        assertEquals(View.GONE, free.findViewById(R.id.rl_enable_cash).getVisibility());
        click(free.findViewById(R.id.li_team_event));
        started(TeamSearchActivity.class);

        // opened from the game shop, back returns to the games
        PreferenceManager.getDefaultSharedPreferences(app()).edit().remove("MOVI_GAME_URL").commit();
        FreeCashAdActivity fromGame = start(FreeCashAdActivity.class, new Intent(app(), FreeCashAdActivity.class).putExtra("flag", "game_shop"));
        fromGame.onBackPressed();
        started(GameMainActivity.class);
        assertTrue(fromGame.isFinishing());
    }

    @Test
    public void ownBannerComesFromTheAdHostAndItsClickCarriesTheUser() {
        signIn("광고보기");
        // These three preferences are what the click URL must echo: USER_ID becomes client=u-42
        // and GENDER becomes gender=F; the age derived from BIRTHDAY is left unchecked by matching
        // only the URL's prefix and suffix.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("USER_ID", "u-42").putString("GENDER", "F")
                .putString("BIRTHDAY", "19950101").commit();
        FreeCashAdActivity host = start(FreeCashAdActivity.class, new Intent(app(), FreeCashAdActivity.class));
        DalriTixAdManager manager = new DalriTixAdManager(host);
        // A one-element array lets the anonymous listener hand the banner to the waiting lambda,
        // since both can capture only effectively final locals.
        final AdBanner[] loaded = new AdBanner[1];
        manager.adRequest(new DalriTixAdListener() {
            @Override
            public void onAdLoaded(AdBanner banner) {
                loaded[0] = banner;
            }

            // Failure is ignored here, so a failed load shows up only as the wait below never
            // succeeding.
            @Override
            public void onAdFailedToLoad() {
            }
        });
        waitFor(() -> loaded[0] != null);
        assertEquals("30", loaded[0].refresh);
        manager.onClickAdBanner(host, loaded[0]);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        String url = view.getDataString();
        // Example: for a banner with id 7 and partner p, the URL must start with the click
        // endpoint, then ad=7&partner=p&client=u-42&gender=F&age=, and end with &redirect=
        // followed by the banner's detailUrl.
        assertTrue(url, url.startsWith("http://adclick.adnetwork.example/v1/click?ad=" + loaded[0].id + "&partner=" + loaded[0].partner
                + "&client=u-42&gender=F&age="));
        assertTrue(url, url.endsWith("&redirect=" + loaded[0].detailUrl));
    }

    @Test
    public void exitAdFromTheMainScreenOpensItsRedirect() {
        signIn("나가기");
        launch();
        DalriTixMainActivity main = start(DalriTixMainActivity.class, started(DalriTixMainActivity.class));
        // the exit ad arrives from the ad host while the main screen runs; back then shows it
        waitFor(() -> {
            try {
                java.lang.reflect.Field f = DalriTixMainActivity.class.getDeclaredField("mBackPressAd");
                f.setAccessible(true);
                return f.get(main) != null;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        main.onBackPressed();
        final Intent[] exit = {started(BackPressAdActivity.class)};
        assertTrue(main.isFinishing());
        // The image and redirect reach the exit screen as intent extras under the activity's own
        // key constants.
        assertEquals("http://images.walkreward.example/ad/end.png", exit[0].getStringExtra(BackPressAdActivity.KEY_IMAGE_URL));
        assertEquals("http://www.walkreward.example/event?from=exit&uid=", exit[0].getStringExtra(BackPressAdActivity.KEY_REDIRECT_URL));

        BackPressAdActivity ad = start(BackPressAdActivity.class, exit[0]);
        click(ad.findViewById(R.id.iv_content));
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.walkreward.example/event?from=exit&uid=", view.getDataString());

        // without a redirect the image takes no taps
        Intent noRedirect = new Intent(exit[0]);
        noRedirect.removeExtra(BackPressAdActivity.KEY_REDIRECT_URL);
        BackPressAdActivity plain = start(BackPressAdActivity.class, noRedirect);
        assertTrue(!plain.findViewById(R.id.iv_content).hasOnClickListeners());

        // the image viewer needs a url; without one it says so and closes
        CommonImageViewActivity noUrl = start(CommonImageViewActivity.class, new Intent(app(), CommonImageViewActivity.class));
        assertEquals(app().getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        assertTrue(noUrl.isFinishing());
        CommonImageViewActivity image = start(CommonImageViewActivity.class, new Intent(app(), CommonImageViewActivity.class)
                .putExtra("url", "http://images.walkreward.example/ad/end.png").putExtra("nickname", "광고"));
        assertTrue(!image.isFinishing());
    }
}
