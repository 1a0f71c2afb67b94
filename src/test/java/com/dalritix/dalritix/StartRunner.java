package com.dalritix.dalritix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start command: starts the server replacement, launches the LAUNCHER intent with the app's own
 * Application, lets the app go where its own code sends it and writes a PNG of each screen it reaches.
 * -Dstart.user=NICKNAME starts as a user the server knows; -Dstart.out=DIR names the folder of the PNGs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = DalriTixApp.class)
public class StartRunner extends AppTestBase {

    @Test
    public void start() throws Exception {
        String nickname = System.getProperty("start.user");
        if (nickname != null && !nickname.isEmpty()) signIn(nickname);
        File dir = new File(System.getProperty("start.out", "target/screens"));
        dir.mkdirs();
        Activity activity = launch();
        for (int n = 1; activity != null && n <= 5; n++) {
            long end = System.currentTimeMillis() + 3000;
            waitFor(() -> System.currentTimeMillis() > end);
            File png = new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png");
            shot(activity, png);
            System.out.println("screen " + n + ": " + activity.getClass().getName() + " -> " + png);
            Intent next = shadowOf(app()).getNextStartedActivity();
            activity = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void shot(Activity activity, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
