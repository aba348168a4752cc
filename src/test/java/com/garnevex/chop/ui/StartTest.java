/*
 * Checks the app's start: StartApp.launch goes from the launcher through the splash's work to
 * MainActivity, after which the database file, cached index images and the daily update marker
 * must be in place. Each of the four tabs is then selected and polled until its server content
 * shows. The second test pages through the first-run guide, relaunches, and checks that the guide
 * is not started again.
 */
package com.garnevex.chop.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TabHost;

import app.api.MallApi;
import app.area.AreaDao;
import app.chop.helper.SessionResolver;
import app.session.GuideHelper;
import com.garnevex.chop.ChopApplication;
import com.garnevex.chop.R;
import com.garnevex.chop.Screens;
import com.garnevex.chop.StartApp;
import com.garnevex.chop.model.User;
import com.garnevex.chop.service.UpdateDataService;
import com.garnevex.chop.ui.tab.CartFragment;
import com.garnevex.chop.ui.tab.HomeFragment;
import com.garnevex.chop.ui.tab.MainActivity;
import com.garnevex.chop.ui.tab.MallFragment;
import com.garnevex.chop.ui.tab.MineFragment;
import com.garnevex.chop.ui.widget.viewflow.ViewFlow;

import java.util.Calendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start: from the launcher through the splash's work to the four tabs, and the first-run guide. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final Screens.Fresh screens = new Screens.Fresh();

    @Test
    public void launcherLeadsToTheFourTabsWithContentFromTheServer() throws Exception {
        User user = StartApp.signUpWithACartLine();
        MainActivity main = StartApp.launch().get();
        assertTrue(app instanceof ChopApplication);
        assertTrue(AreaDao.isDatabaseReady(app));
        // An exact byte length, so a database created anew instead of copied fails here.
        assertEquals(2142208L, app.getDatabasePath("car.db").length()); // the bundled copy
        assertFalse(((List<?>) MallApi.getIndexImagesCached(app).getData()).isEmpty());
        // The update marker holds a day of the month, and it must equal today's.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
                SessionResolver.getSession(app).getCustomInt(UpdateDataService.ACTION_UPDATE_COMPONENT));

        String[] titles = app.getResources().getStringArray(R.array.main_title);
        Class<?>[] fragments = {HomeFragment.class, MallFragment.class, CartFragment.class, MineFragment.class};
        String[] fromServer = {"Beijing buyer bought a Volkswagen Bora for dismantling",
                "Honda Accord 2010, accident car", "Haidian Auto Recycling", user.getNickname()};
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        assertEquals(4, tabs.getTabWidget().getTabCount());
        for (int i = 0; i < 4; i++) {
            tabs.setCurrentTab(i);
            String screen = "";
            // Up to 20 rounds of settling and reading the screen's text, stopping once the tab's
            // expected server string appears. If it never does, the last text read is printed by
            // the assertion below.
            for (int wait = 0; wait < 20 && !screen.contains(fromServer[i]); wait++) {
                StartApp.settle(main);
                screen = StartApp.screenText(main);
            }
            assertEquals(titles[i], tabs.getCurrentTabTag());
            // The tab's title doubles as its fragment's tag, so each title must find a fragment of
            // the matching class.
            assertTrue(fragments[i].isInstance(main.getSupportFragmentManager().findFragmentByTag(titles[i])));
            assertTrue(screen, screen.contains(fromServer[i]) && screen.contains(titles[i]));
        }
    }

    @Test
    public void firstRunShowsTheGuideOnceAndItsLastPageEndsIt() throws Exception {
        ActivityController<MainActivity> first = StartApp.launch();
        Intent guide = shadowOf(first.get()).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        GuideActivity pages = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        ViewFlow flow = (ViewFlow) pages.findViewById(R.id.viewflow);
        assertEquals(3, flow.getAdapter().getCount());
        // The guide has three pages; a click on page 0 leaves it open, and only a click on the
        // last page, tag 2, finishes it.
        flow.findViewWithTag(0).performClick();
        assertFalse(pages.isFinishing());
        flow.findViewWithTag(2).performClick();
        assertTrue(pages.isFinishing());

        // The first main screen is paused and stopped before the guide flag is read.
        first.pause().stop();
        assertFalse(GuideHelper.needShowGuide(app));
        MainActivity again = StartApp.launch().get();
        // All intents from the relaunch are drained; filterEquals compares action, data, type,
        // component and categories but not extras.
        for (Intent next; (next = shadowOf(again).getNextStartedActivity()) != null; ) {
            assertFalse(next.toString(), new Intent(app, GuideActivity.class).filterEquals(next));
        }
    }
}
