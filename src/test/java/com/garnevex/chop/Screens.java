/*
 * Lets screen tests drive Robolectric's paused main looper. waitFor and waitAsTimePasses run it
 * until a condition holds, open and follow start screens and the ones they launch, answer returns
 * results, and small helpers type, read and click views. The Fresh rule clears the static database
 * helpers and the cached home index before each test and destroys the screens it opened
 * afterwards. The static open and follow leave their screens running.
 */
package com.garnevex.chop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.api.UserApi;
import app.area.AreaDao;
import app.area.CarDatabase;
import app.area.WasteDatabase;
import app.chop.helper.SessionResolver;
import app.session.SharedPreferenceStore;
import app.session.UserSession;
import com.garnevex.chop.model.User;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** What the screen tests share: the main looper run until a condition holds, screens opened and followed, views filled and read. */
public final class Screens {

    private Screens() {
    }

    /**
     * A rule for screen tests: each test starts without the database helpers and the cached home
     * section of an earlier one (freshDatabases), and the screens it opened through the rule are
     * closed after it.
     */
    public static final class Fresh extends ExternalResource {
        /**
         * The controllers of the screens opened through this rule, torn down in opening order
         * after the test.
         */
        private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

        @Override
        protected void before() {
            freshDatabases();
        }

        @Override
        protected void after() {
            for (ActivityController<?> controller : opened) {
                try {
                    // The lifecycle runs pause, stop, destroy, as a device would for a screen left
                    // in front.
                    controller.pause().stop().destroy();
                } catch (RuntimeException alreadyGone) {
                    // finished by the screen itself
                }
            }
        }

        public <T extends Activity> T open(Class<T> type, Intent intent) {
            // setup runs create, start and resume, so the screen is in front when it is returned.
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            opened.add(controller);
            return controller.get();
        }

        /** Opens, as open does, the screen that the activity has started. */
        public <T extends Activity> T follow(Activity from, Class<T> type) {
            // Takes the started intent off the shadow's queue without waiting, so the activity
            // must already have started it. The class check fails the test on any other target.
            Intent next = shadowOf(from).getNextStartedActivity();
            assertEquals(type.getName(), next.getComponent().getClassName());
            return open(type, next);
        }
    }

    /**
     * Each test has its own data folder, while the app's bundled databases keep their open helper
     * and the session its home section in a static field: a test starts with none, as a new process
     * would.
     */
    private static void freshDatabases() {
        for (Class<?> database : new Class<?>[] {AreaDao.class, CarDatabase.class, WasteDatabase.class}) {
            // The fields are set by name through reflection, so renaming helper or
            // cachedCurrentIndex breaks this reset at run time rather than at compile time.
            ReflectionHelpers.setStaticField(database, "helper", null);
        }
        ReflectionHelpers.setStaticField(SharedPreferenceStore.class, "cachedCurrentIndex", -1);
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500; i++) {
            // idle runs only the tasks already due and does not move the clock. The 20 ms sleep
            // lets background threads finish and post their results, and 1500 rounds give about 30
            // seconds of real time before the test fails.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Runs the main looper until the condition holds, with the clock moving on (the list's
     * pull-to-refresh frame keeps posting until its scroller has run its time).
     */
    public static void waitAsTimePasses(Callable<Boolean> condition) throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 1500; i++) {
            // Each round runs at most 100 tasks, so a frame that keeps posting itself cannot hold
            // the loop. After the check, the fake clock moves 20 ms so that delayed tasks fall
            // due.
            for (int n = 0; n < 100 && !main.isIdle(); n++) {
                main.runOneTask();
            }
            if (condition.call()) {
                return;
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    public static void waitForFinish(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    public static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Compares against the wanted text, so while there is no toast yet (null) the wait
                // simply goes on.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The latest dialog once it shows and holds the view. */
    public static Dialog dialogWith(final int id) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // Waits until a dialog is both showing and holds the view, not merely created.
                return d != null && d.isShowing() && d.findViewById(id) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass points the intent at type whatever it held before, so a bare intent with extras
        // works. The controller is not kept, so nothing destroys this screen after the test.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** Opens the screen that the activity started (waiting for it), with its intent. */
    public static <T extends Activity> T follow(final Activity from, Class<T> type) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent queued; the get below then consumes it, so a second
                // follow from the same screen needs a new launch.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Hands a started screen's answer back to the screen that started it. */
    public static void answer(Activity to, Activity from) {
        // Rebuilds the request intent from the two screens' classes so the shadow can match it to
        // the request code that to used when it started from. The result code and data are
        // whatever from set before finishing.
        shadowOf(to).receiveResult(new Intent(to, from.getClass()), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The web page at the address, as the server answers it (200 with the page, else the test fails). */
    public static String page(String url) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertEquals(url, 200, connection.getResponseCode());
        // The \A delimiter makes the whole body one token, so an empty body throws
        // NoSuchElementException.
        return new java.util.Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** Logs in a seeded account (password "secret1"), as the log-in screen does with the server's answer. */
    public static User logIn(String name) {
        Context context = RuntimeEnvironment.getApplication();
        // Logs out first so that a session left by an earlier step cannot carry over. The user is
        // then stored in the session, so later requests carry its token.
        UserSession.logout(context);
        User user = (User) UserApi.login(context, name, "secret1", null, null).getData();
        UserSession.login(context, SessionResolver.getSession(context), user);
        return user;
    }
}
