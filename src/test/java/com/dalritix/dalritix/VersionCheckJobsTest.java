/*
 * Checks that the app's version request reaches the server replacement and how its answer is
 * shown. On the lock screen, the coach message becomes the forced-update note only when the
 * server's versions are newer than the app's, and a tap opens the store page. In settings, the
 * version row's title changes. Answers are counted by a listener on the app's request queue, so
 * each check triggered by a broadcast can be awaited.
 */
package com.dalritix.dalritix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dalritix.dalritix.activity.SettingsActivity;
import com.dalritix.dalritix.lockscreen.LockScreenActivity;
import com.dalritix.dalritix.lockscreen.LockScreenCenterFragment;
import com.dalritix.server.ServerState;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The version check (an https address) reaches the server replacement. */
public class VersionCheckJobsTest extends AppTestBase {

    /**
     * JUnit creates a new instance for each test, so the count starts at 0 in every test.
     */
    private int versionAnswers;

    private void countVersionAnswers() {
        ((DalriTixApp) app()).requestQueue().addRequestFinishedListener(r -> {
            // The queue calls this listener for each finished request; only requests whose URL
            // ends with the version path are counted.
            if (r.getUrl().endsWith("/0_admin/version/android")) versionAnswers++;
        });
    }

    @Test
    public void lockScreenShowsTheForcedUpdateNoteOnlyWhenTheServerAsksForANewerVersion() {
        ServerState.User me = signIn("걷는사람");
        pref().edit().putString("USER_ID", me.id)
                .putString("NICKNAME", me.nickname)
                .putString("LOCKSCREEN_TUTORIAL_STAGE", "LOCKSCREEN_TUTORIAL_STAGE_FINISHED").commit();
        LockScreenCenterFragment.isCoinBoxShow = false;
        countVersionAnswers();
        LockScreenActivity a = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        TextView coach = a.findViewById(R.id.tv_coach_msg);

        server.state.appVersion = server.state.minAppVersion = "1.0";    // the app's own version
        a.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // The first screen-on broadcast triggers the first version request. The assertions run
        // only after its answer, so they see the message as set for version 1.0.
        waitFor(() -> versionAnswers == 1);
        assertNotEquals(a.getString(R.string.lockscreen_force_update_msg), coach.getText().toString());
        assertNotEquals(a.getString(R.string.lockscreen_require_update_msg), coach.getText().toString());

        // Both versions are now above the app's own, which the coach message shows as the
        // forced-update note.
        server.state.appVersion = server.state.minAppVersion = "1.1";
        a.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        waitFor(() -> versionAnswers == 2);
        assertEquals(a.getString(R.string.lockscreen_force_update_msg), coach.getText().toString());
        coach.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.dalritix.dalritix",
                shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void settingsVersionRowSaysAnUpdateIsThere() {
        signIn("걷는사람");
        server.state.appVersion = "1.1";
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The version request is asynchronous, so the test polls until the row's title changes.
        waitFor(() -> s.findPreference("preference_version").getTitle().equals(s.getString(R.string.settings_app_version_update)));
    }
}
