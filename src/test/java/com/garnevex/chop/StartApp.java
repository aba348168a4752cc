/*
 * Runs the whole app start under Robolectric as one manual pass. signUpWithACartLine makes a
 * logged-in user with one cart line through the API calls. launch replays the launcher activity,
 * drains its background work and any started IntentServices, then builds MainActivity from the
 * splash's next intent. awaitBackground and settle are the shared waiting steps: they pump the
 * main looper while polling the app executor and AsyncTask's pool, and settle then lays the window
 * out at WIDTH by HEIGHT. screenText and the screenshot rely on that layout, so settle must run
 * before either reads the screen.
 */
package com.garnevex.chop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import apiserver.ApiServer;
import apiserver.TestServer;
import app.api.CartOrderApi;
import app.api.UserApi;
import app.chop.helper.SessionResolver;
import app.session.UserSession;
import app.thread.ThreadPools;
import com.garnevex.chop.model.MakeOrder;
import com.garnevex.chop.model.User;
import com.garnevex.chop.ui.GuideActivity;
import com.garnevex.chop.ui.tab.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app under Robolectric, its host here (README, "Start the app"): the API server
 * replacement on loopback, a user who signs up and puts a car in the cart, the launcher activity
 * with its background work and the data update service, the first-run guide and the main screen;
 * prints the four tabs and writes target/start-main.png. Its name ends in no "Test", so only
 * -Dtest=StartApp runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Pixel size used both for settle's exact measure specs and for the screenshot bitmap, so the
     * PNG covers exactly the laid-out decor view.
     */
    static final int WIDTH = 1080, HEIGHT = 1920;

    @Test
    public void start() throws Exception {
        signUpWithACartLine();
        MainActivity main = launch().get();
        // getNextStartedActivity returns null when MainActivity started nothing, and the guide is
        // then skipped.
        Intent guide = shadowOf(main).getNextStartedActivity();
        if (guide != null) {
            GuideActivity pages = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
            System.out.println("== first run: " + guide.getComponent().getShortClassName());
            // The int 2 is boxed to Integer, so only a view whose tag equals Integer 2 matches; if
            // no such view exists, performClick throws NullPointerException.
            pages.findViewById(R.id.viewflow).findViewWithTag(2).performClick(); // the last page ends it
        }
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // The loop makes five passes and i % 4 maps the fifth back to tab 0. The print condition i
        // < 4 makes that pass print an empty string instead of a tab.
        for (int i = 0; i <= 4; i++) {
            tabs.setCurrentTab(i % 4); // the four tabs, then back to Home for the screenshot
            settle(main);
            System.out.println(i < 4 ? "== tab " + i + ": " + tabs.getCurrentTabTag() + "\n" + screenText(main) : "");
        }
        // Native graphics mode makes drawing into this ARGB_8888 bitmap produce real pixels of the
        // decor view as settle last laid it out.
        Bitmap shot = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        main.getWindow().getDecorView().draw(new Canvas(shot));
        // The relative path resolves against the working directory, so target must exist there or
        // FileOutputStream throws.
        File png = new File("target/start-main.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /** A user signs up with the code the server sends, logs in and puts a car in the cart. */
    public static User signUpWithACartLine() throws Exception {
        // The server handle is kept so the SMS code it generated for the number can be read back.
        ApiServer server = TestServer.get();
        Application app = RuntimeEnvironment.getApplication();
        // The number is 137 followed by eight digits: microseconds from nanoTime modulo 10^8,
        // zero-padded by %08d. For example, nanoTime 123456789012345 gives 123456789012 µs, which
        // modulo 10^8 is 56789012, so tel is 13756789012. Separate runs therefore almost always
        // register a fresh number.
        String tel = String.format("137%08d", (System.nanoTime() / 1000) % 100000000L);
        UserApi.sendSmsCode(app, tel, "register");
        // The code is requested first and only then read from the server, so it exists by the time
        // setPassword sends it.
        UserApi.setPassword(app, tel, tel, "secret", server.getSmsCode(tel), "register", null, null);
        User user = (User) UserApi.login(app, tel, "secret", null, null).getData();
        // The user is put in the session before addToCart, so that call goes out for this user.
        UserSession.login(app, SessionResolver.getSession(app), user);
        MakeOrder car = new MakeOrder(); // a car for dismantling, in the seed
        car.setProductId(522);
        car.setStoreId("602");
        car.setCount(1);
        car.setPrice("21000");
        CartOrderApi.addToCart(app, car);
        return user;
    }

    /** From the launcher intent to the main screen, as Android starts the app. */
    public static ActivityController<MainActivity> launch() throws Exception {
        // Called for its side effect: the server is running before the launcher's requests go out.
        TestServer.get();
        Application app = RuntimeEnvironment.getApplication(); // ChopApplication: its onCreate has run
        // The launcher activity is resolved from the manifest rather than named. Without a
        // launcher intent, launcher is null and getComponent throws.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the splash through create, start, resume and visible. Its background work
        // is then drained before services are looked at.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        awaitBackground();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) { // Robolectric only records them
            // Each recorded intent is run by hand. create and startCommand(0, 1) deliver it, then
            // the service's own worker looper, read from the private mServiceLooper field, is
            // idled so the intent is handled before destroy. The loop repeats until no started
            // service is left, including services started by earlier ones.
            ServiceController<? extends IntentService> data = Robolectric.buildService(
                    Class.forName(service.getComponent().getClassName()).asSubclass(IntentService.class), service);
            shadowOf((Looper) ReflectionHelpers.getField(data.create().startCommand(0, 1).get(), "mServiceLooper")).idle();
            data.destroy();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the splash's delay
        // The splash's next started intent is used as is, so any extras the splash set reach
        // MainActivity.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        settle(main.get());
        return main;
    }

    /** Waits until the app's background pools and the main looper have nothing left to do. */
    public static void awaitBackground() throws InterruptedException {
        // Both casts need the executors to be ThreadPoolExecutor instances, the type that exposes
        // active counts and the queue.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPools.getExecutor();
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Each pass idles the main looper, where finished tasks post their results, then sleeps 50
        // ms so workers can pick up queued work. The loop ends when neither pool has an active
        // thread and the app pool's queue is empty.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (pool.getActiveCount() + tasks.getActiveCount() > 0 || !pool.getQueue().isEmpty());
        // A last idle runs callbacks posted by tasks that finished during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screen's requests finish and lays it out at a fixed size. */
    public static void settle(Activity activity) throws Exception {
        // Each call ends on an idle main looper, so responses that start more work get further
        // rounds.
        for (int i = 0; i < 10; i++) { // about half a second, for the requests on other threads too
            awaitBackground();
        }
        View decor = activity.getWindow().getDecorView();
        // EXACTLY specs force the decor view to the full fixed size, whatever the window reports,
        // before layout places the children at 0,0.
        decor.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, WIDTH, HEIGHT);
    }

    /** The text of the views shown on the screen, one line each. */
    public static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    /**
     * Walks the tree depth first in child order. A shown TextView with non-empty text adds one
     * line, with newlines flattened to spaces; buttons are TextViews too. A view that is not shown
     * ends the walk for its whole subtree, because its descendants are not shown either.
     */
    private static void collect(View view, StringBuilder text) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
        }
        for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
