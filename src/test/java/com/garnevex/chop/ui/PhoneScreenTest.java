/*
 * Drives the app on a 360 by 740 dp phone through its entry points with real touch events rather
 * than performClick, so every target must be shown, have a size and lie inside its window before
 * it is touched. touch first calls onScreen to check the control's placement, then sends a down
 * and an up event at the control's centre to the window's decor view and idles the main looper, so
 * click handlers run and any activity they start is recorded. assertStarted then takes exactly one
 * started intent from the shadow, so the order of touches and checks must match the order in which
 * screens are started. One MainActivity is shared throughout, and its tabs are switched before
 * each tab's controls are looked up.
 */
package com.garnevex.chop.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;

import com.garnevex.chop.R;
import com.garnevex.chop.Screens;
import com.garnevex.chop.StartApp;
import com.garnevex.chop.ui.home.chop.OneKeyChopActivity;
import com.garnevex.chop.ui.shoppingcar.OrderPayActivity;
import com.garnevex.chop.ui.tab.MainActivity;
import com.garnevex.chop.ui.user.PersonalInfoActivity;
import com.garnevex.chop.ui.user.RegisterActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app on a phone of 360 by 740 dp: from the start, each way in is a control that has a size,
 * lies on the screen and takes the touch at its middle.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneScreenTest {

    /**
     * Its follow method turns the activity started by a screen into a live SettingsActivity or
     * LoginActivity whose own controls can then be touched.
     */
    @Rule
    public final Screens.Fresh screens = new Screens.Fresh();

    @Test
    public void theWaysInFromTheStartAreTouchedOnTheScreen() throws Exception {
        StartApp.signUpWithACartLine();
        MainActivity main = StartApp.launch().get();
        // Taking this intent here keeps the first assertStarted below from reading it as the
        // result of a touch.
        shadowOf(main).getNextStartedActivity(); // the first-run guide
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // The tabs are walked from 3 down to 0, so every touch changes the current tab (3, 2, 1,
        // 0) and the loop ends on the home tab, where the following controls live.
        for (int tab = 3; tab >= 0; tab--) {
            touch(main, tabs.getTabWidget().getChildTabViewAt(tab));
            assertEquals(tab, tabs.getCurrentTab());
        }
        touch(main, main.findViewById(R.id.tv_city));
        assertStarted(main, CityActivity.class);
        touch(main, main.findViewById(R.id.ib_search));
        assertStarted(main, SearchPreviewActivity.class);
        touch(main, main.findViewById(R.id.iv_logo0));
        assertStarted(main, OneKeyChopActivity.class);
        touch(main, main.findViewById(R.id.iv_logo7));
        assertStarted(main, WebActivity.class);

        touch(main, tabs.getTabWidget().getChildTabViewAt(1));
        touch(main, main.findViewById(R.id.ll_classify));
        assertStarted(main, ClassifyActivty.class);

        touch(main, tabs.getTabWidget().getChildTabViewAt(2));
        // cb_parent is touched before btn_pay, and only after both does the pay touch have to
        // start OrderPayActivity.
        touch(main, main.findViewById(R.id.cb_parent));
        touch(main, main.findViewById(R.id.btn_pay));
        assertStarted(main, OrderPayActivity.class);

        touch(main, tabs.getTabWidget().getChildTabViewAt(3));
        touch(main, main.findViewById(R.id.cover_user_photo));
        assertStarted(main, PersonalInfoActivity.class);
        touch(main, main.findViewById(R.id.iv_settings));
        SettingsActivity settings = screens.follow(main, SettingsActivity.class);
        touch(settings, settings.findViewById(R.id.logout));
        Dialog confirm = Screens.dialogWith(R.id.ok);
        // The dialog has its own window, so placement is checked against, and the touch is sent
        // to, that window's decor view rather than main's.
        touch(confirm.getWindow().getDecorView(), confirm.findViewById(R.id.ok));
        // Logging out finishes before the user photo is touched again, which is when it must lead
        // to LoginActivity instead of PersonalInfoActivity.
        StartApp.awaitBackground();

        touch(main, main.findViewById(R.id.cover_user_photo));
        LoginActivity login = screens.follow(main, LoginActivity.class);
        // These login controls are only checked for placement, not touched.
        for (int control : new int[] {R.id.et_phone_number, R.id.et_password, R.id.btn_login, R.id.iv_wx}) {
            onScreen(login, login.findViewById(control));
        }
        touch(login, login.findViewById(R.id.tv_reg));
        assertStarted(login, RegisterActivity.class);
    }

    private static void assertStarted(Activity from, Class<? extends Activity> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // A missing intent is compared as null, so the failure names the expected class instead of
        // throwing a NullPointerException.
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
    }

    /** The control's place on the screen, once the screen is laid out at the phone's size. */
    private static Rect onScreen(Activity activity, View control) throws Exception {
        // Background work is awaited first, then a fresh layout is forced and run, so the measured
        // position reflects the loaded content at the phone's size.
        StartApp.awaitBackground();
        View root = activity.getWindow().getDecorView();
        root.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        return onScreen(root, control);
    }

    private static Rect onScreen(View root, View control) {
        // Failure messages use the resource entry name when the control has an id, and its
        // toString otherwise.
        String name = control.getId() == View.NO_ID ? control.toString() : control.getResources().getResourceEntryName(control.getId());
        int[] at = new int[2];
        // Window coordinates match the root rectangle, which starts at 0,0. For example, a control
        // at (20, 600) with a size of 100 by 48 gives Rect(20, 600, 120, 648), which must fit
        // inside the root's width and height.
        control.getLocationInWindow(at);
        Rect place = new Rect(at[0], at[1], at[0] + control.getWidth(), at[1] + control.getHeight());
        assertTrue(name + " is shown", control.isShown());
        // isEmpty is true when the width or the height is zero, so a collapsed control fails here.
        assertTrue(name + " has a size: " + place, !place.isEmpty());
        // contains needs the whole rectangle inside, so a control partly off the edge fails as
        // well.
        assertTrue(name + " lies on the screen: " + place, new Rect(0, 0, root.getWidth(), root.getHeight()).contains(place));
        return place;
    }

    private static void touch(Activity activity, View control) throws Exception {
        onScreen(activity, control);
        touch(activity.getWindow().getDecorView(), control);
    }

    /** A finger down and up at the control's middle, handed to the window as the screen does. */
    private static void touch(View root, View control) {
        Rect place = onScreen(root, control);
        // Both events share this time as their down time and event time, with no meta keys.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, place.exactCenterX(), place.exactCenterY(), 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
        // Idling runs the work that the events post, such as the click itself, so a started
        // activity is recorded before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
