package com.dalritix.dalritix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import android.preference.PreferenceManager;

import com.dalritix.server.DalriTixServer;
import com.dalritix.server.ServerState;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.time.OffsetDateTime;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up of the tests: the server replacement runs in-process and the app's hosts reach it through the
 * proxy setting, the way the README's start command runs the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestDalriTixApp.class)
public abstract class AppTestBase {
    protected static DalriTixServer server;

    @Before
    public void startServer() throws Exception {
        // a fresh server each test: no test sees another's users, posts or winners
        if (server != null) server.stop();
        server = new DalriTixServer();
        server.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getTunnelPort()));
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(DalriTixServer.sslContext().getSocketFactory());
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, with time passing, until the condition holds: server replies come back meanwhile. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the next activity the app starts and returns its intent. */
    protected static Intent nextStarted() {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the next activity the app starts and checks that it is of this type. */
    protected static Intent started(Class<?> type) {
        Intent i = nextStarted();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    protected static SharedPreferences pref() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** A user with a whole profile that the server knows, signed in the way LoginActivity saves it. */
    protected static ServerState.User signIn(String nickname) {
        ServerState.User u = user(nickname);
        String token = "token-" + u.id;
        server.state.tokens.put(token, u.id);
        pref().edit().putString("TOKEN", token).commit();
        DalriTixApp.token = token;
        return u;
    }

    /** A signed-in user with these points, and the nickname and points in the prefs as the app keeps them. */
    protected static ServerState.User player(String nickname, int point) {
        ServerState.User u = signIn(nickname);
        u.point = point;
        pref().edit().putInt("POINT", point).putString("NICKNAME", nickname).commit();
        return u;
    }

    /** Another user with a whole profile that the server knows. */
    protected static ServerState.User user(String nickname) {
        ServerState.User u = new ServerState.User();
        u.id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        u.uid = "device-" + u.id;
        u.kakao = "kakao-" + u.id;
        u.nickname = nickname;
        u.profileUrl = u.id + "/profile.png";
        u.gender = "M";
        u.birth = "1990-05-17";
        u.height = 175;
        u.weight = 70;
        u.createdAt = OffsetDateTime.now().toString();
        u.gameItemUpdated = u.createdAt;
        u.code = "KR" + u.id.substring(0, 5).toUpperCase();
        server.state.users.put(u.id, u);
        return u;
    }

    /** A team that the server knows, owned by its first member. */
    protected static ServerState.Team team(String name, ServerState.User... members) {
        ServerState.Team t = new ServerState.Team();
        t.id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        t.name = name;
        t.owner = members[0].id;
        t.createdAt = OffsetDateTime.now().toString();
        for (ServerState.User m : members) {
            t.members.put(m.id, OffsetDateTime.now().toString());
            m.team = t.id;
            m.everInTeam = true;
        }
        server.state.teams.put(t.id, t);
        return t;
    }

    /** Starts the app the way the launcher does. */
    protected static Activity launch() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        try {
            Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, launcher).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
