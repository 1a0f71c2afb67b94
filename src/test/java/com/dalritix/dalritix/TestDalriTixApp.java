package com.dalritix.dalritix;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own Application for the tests. Robolectric binds the advertising-id service with a null binder, on which
 * the Facebook SDK's background threads would wait forever and fill the AsyncTask pool; as on a phone without Play
 * services, the service is refused before the app's onCreate runs.
 */
public class TestDalriTixApp extends DalriTixApp {
    @Override
    public void onCreate() {
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
