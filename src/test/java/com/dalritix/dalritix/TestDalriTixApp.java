package com.dalritix.dalritix;

import static org.robolectric.Shadows.shadowOf;

import com.dalritix.dalritix.util.db.DatabaseManager;

import java.lang.reflect.Field;

/**
 * The app's own Application for the tests. Robolectric binds the advertising-id service with a null binder, on which
 * the Facebook SDK's background threads would wait forever and fill the AsyncTask pool; as on a phone without Play
 * services, the service is refused before the app's onCreate runs. One process has one Application: the step DB
 * handle that an earlier test's app left in DatabaseManager is dropped, so onCreate hands it this app's.
 */
public class TestDalriTixApp extends DalriTixApp {
    @Override
    public void onCreate() {
        try {
            Field instance = DatabaseManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
