/*
 * Launches the app and checks where the splash screen sends it. With a token the server knows, it
 * goes to the main screen and the server's profile is copied into the default preferences. With a
 * token the server doesn't know, the stored token and the terms flag are cleared and the app goes
 * to login.
 */
package com.dalritix.dalritix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalritix.dalritix.activity.LoginActivity;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void knownUserLandsOnMainWithTheServersProfile() {
        signIn("달리기왕");
        server.state.showInviteEvent = false;
        // FRIEND_EVENT is preset to true while the server says showInviteEvent is false, so the
        // false read at the end proves that the server's answer overwrote the stored value.
        pref().edit().putBoolean("FRIEND_EVENT", true).commit();
        android.app.Activity splash = launch();
        assertEquals(DalriTixMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue("no splash stays behind the main screen", splash.isFinishing());
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app());
        assertEquals("달리기왕", pref.getString("NICKNAME", null));
        assertEquals(175, pref.getInt("HEIGHT", 0));
        assertEquals("19900517", pref.getString("BIRTHDAY", null));
        assertFalse(pref.getBoolean("FRIEND_EVENT", true));
    }

    @Test
    public void unknownTokenClearsThePrefsAndGoesToLogin() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app());
        pref.edit().putString("TOKEN", "no-such-token").putBoolean("PREFERENCE_TOS_ACCEPTED", true).commit();
        DalriTixApp.token = "no-such-token";
        launch();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(pref.getString("TOKEN", null));
        assertFalse(pref.getBoolean("PREFERENCE_TOS_ACCEPTED", false));
    }
}
