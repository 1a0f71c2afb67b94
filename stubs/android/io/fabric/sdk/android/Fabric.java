/*
 * Stand-in for Fabric (io.fabric.sdk.android.Fabric; the Fabric repository that served it is
 * gone). with() starts nothing; the kits it is handed report nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric instance;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Object... kits) {
        if (instance == null) {
            instance = new Fabric();
        }
        return instance;
    }
}
