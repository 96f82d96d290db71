/*
 * Shared launch steps plus one printable run of the app. The Backend rule starts an ObnovikBackend
 * on a free loopback port before each test, publishes its URL in the obnovik.backend system
 * property, and stops it afterwards. open resolves an intent through Robolectric's package manager
 * and drives the activity through its whole startup. waitUntil polls by idling the main looper, so
 * posted session, request and Gateway callbacks get to run. The start test chains launch,
 * waitOutSplash and open, then prints the button texts and every toast.
 */
package com.obnovik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.Toast;

import backend.ObnovikBackend;

import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start of the app, run by "mvn -q test -Dtest=Launch": under Robolectric it launches the
 * launcher activity, waits out the splash, opens the main screen against the backend replacement
 * and prints its button texts and every toast shown. Its steps serve the tests too.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /** Runs the backend replacement on a free loopback port, with Gateway pointed at it. */
    static class Backend extends ExternalResource {
        private final ObnovikBackend backend = new ObnovikBackend();

        @Override
        protected void before() throws Exception {
            // Port 0 lets the system choose a free port. The property is set before any activity
            // opens, so the first sign-in Gateway already reaches this server.
            System.setProperty("obnovik.backend", backend.start(0));
        }

        @Override
        protected void after() {
            backend.stop();
        }
    }

    @Rule
    public Backend backend = new Backend();

    /** Opens the activity that the intent resolves to through the package manager. */
    static Activity open(Intent intent) throws Exception {
        // If no manifest entry matches the intent, resolveActivity gives null, and the next line
        // fails with a NullPointerException.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0);
        Class<? extends Activity> activity =
                Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and makes the activity visible, so
        // onCreate's ad load and session opening happen here.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Opens the activity that the manifest's MAIN/LAUNCHER intent resolves to. */
    static Activity launch() throws Exception {
        return open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    /** Waits until the splash finishes, and returns the intent it started. */
    static Intent waitOutSplash(Activity splash) throws Exception {
        waitUntil(splash::isFinishing);
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Runs the main thread's tasks until the condition holds, for ten seconds at most. */
    static boolean waitUntil(BooleanSupplier condition) throws Exception {
        // 200 turns of 50 ms is about ten seconds. Each turn idles the main looper before
        // checking, so callbacks posted by other threads run. A timeout returns false rather than
        // throwing, so callers must assert the result themselves.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // Sleeping gives background threads, such as Gateway's HTTP call, time to finish.
            Thread.sleep(50);
        }
        return false;
    }

    static boolean waitForToast(String text) throws Exception {
        // showedToast matches any toast shown so far, not only the latest one.
        return waitUntil(() -> ShadowToast.showedToast(text));
    }

    @Test
    public void start() throws Exception {
        Activity main = open(waitOutSplash(launch()));
        waitForToast("Tus datos fueron actualizados correctamente!");
        System.out.println("Button: " + ((Button) main.findViewById(R.id.pickFacebookUser)).getText());
        System.out.println("Button: " + ((Button) main.findViewById(R.id.whoPickedTheUser)).getText());
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // The text is read by reflection from the field "text" of the toast's shadow.
            System.out.println("Toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
    }
}
