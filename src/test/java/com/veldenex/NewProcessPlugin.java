package com.veldenex;

import com.google.firebase.FirebaseApp;
import com.squareup.picasso.Picasso;
import java.lang.reflect.Field;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric runs every test's Application in one JVM, while a phone starts each run in a new process. Before each
 * Application is created this clears the process-wide singletons that MainApplication.onCreate sets up once per
 * process (Picasso accepts its singleton once; FirebaseApp keeps the first Application's context; PaywallManager keeps
 * the first one's usage records).
 */
public class NewProcessPlugin implements TestEnvironmentLifecyclePlugin {
    /** Nothing to clear before the first Application of a sandbox (Picasso can't even load before its looper). */
    private static boolean applicationCreated;

    @Override
    public void onSetupApplicationState() {
        if (!applicationCreated) {
            applicationCreated = true;
            return;
        }
        FirebaseApp.clearInstancesForTest();
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
            Field paywallManager = app.util.ComponentProvider.class.getDeclaredField("instance");
            paywallManager.setAccessible(true);
            paywallManager.set(paywall.PaywallManager.Companion, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
