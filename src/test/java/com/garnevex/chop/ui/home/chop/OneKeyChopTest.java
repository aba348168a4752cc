/*
 * Drives one request for dismantling a car from the first screen to stopping it again, against the
 * test server, as a user would. The test sets a Beijing region, then changes the pickup area,
 * company and car type through their pickers. Each picker runs in the same steps: tap the row,
 * open the started picker with pick, choose, then hand the result back with answer. It then gets a
 * code by SMS and submits, first with a wrong code and then with the right one. The saved products
 * table is checked, and the request is stopped from its details screen.
 */
package com.garnevex.chop.ui.home.chop;

import static com.garnevex.chop.Screens.text;
import static com.garnevex.chop.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;
import apiserver.TestServer;
import app.area.AreaDao;
import app.chop.helper.SessionResolver;
import app.session.PreferenceStore;
import app.session.UserSession;
import com.garnevex.chop.R;
import com.garnevex.chop.Screens;
import com.garnevex.chop.model.Area;
import com.garnevex.chop.model.Region;
import com.garnevex.chop.ui.CityAreaActivity;
import com.garnevex.chop.ui.home.wholecar.WholeCarAuctionTest;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** One-key dismantling request: pick a recommended company, verify the phone, submit. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyChopTest {

    /**
     * Set once per class, so every test in it uses the same server.
     */
    private static ApiServer server;
    private final Context context = RuntimeEnvironment.getApplication();
    private final PreferenceStore session = SessionResolver.getSession(context);
    private final Region before = session.getActualRegion(context);

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    @Rule
    public final Screens.Fresh screens = new Screens.Fresh();

    @After
    public void logOutAndRestoreRegion() {
        UserSession.logout(context);
        session.setActualRegion(context, before);
    }

    /** A tap as a user makes it: the screens ignore a second tap within two seconds. */
    private static void tap(View view) throws InterruptedException {
        // 2100 ms is just past the two-second window, so even a tap made right after the previous
        // one counts.
        Thread.sleep(2100);
        view.performClick();
    }

    /**
     * Written by pick and read by answer, so answer must follow the pick for the same picker; a
     * second pick in between would send the result for the wrong intent.
     */
    private Intent started;

    /** Opens the picker that the screen started, with the screen's intent. */
    private <T extends Activity> T pick(Activity from, Class<T> type) {
        // Takes the next intent the screen started; the assertion fails if that intent targets
        // another activity.
        started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // setup runs the picker through create, start and resume, with the screen's intent, so it
        // reads the same extras the real launch would give it.
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Hands the picker's answer back to the screen that started it. */
    private void answer(Activity from, Activity picker) {
        // Robolectric finds the request the screen made with this intent and delivers the picker's
        // result code and data to the screen's result callback.
        shadowOf(from).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** A user submits the request, then finds it in My publications and stops it. */
    @Test
    public void submitsMyCarWithTheCompanyIPickAndTheSmsCode() throws Exception {
        WholeCarAuctionTest.logIn(context, server);
        // Setting county 110105 as the current region makes the screen first recommend the
        // Chaoyang company, which the wait below expects.
        Region beijing = new Region();
        beijing.setProvince("110000");
        beijing.setCity("110100");
        beijing.setCounty("110105");
        beijing.setProvinceName("北京市");
        beijing.setCityName("北京市");
        beijing.setCountyName("朝阳区");
        session.setActualRegion(context, beijing);

        AreaDao.copyDatabaseIfNeeded(context); // as the start (SplashActivity) does before any screen
        final OneKeyChopActivity screen = Robolectric.buildActivity(OneKeyChopActivity.class).setup().get();
        // The recommendation arrives from the server after setup, so the test polls instead of
        // asserting at once.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Chaoyang Car Dismantling Co.".equals(text(screen, R.id.tv_recommend_company));
            }
        });

        tap(screen.findViewById(R.id.rl_take_car_area));
        CityAreaActivity areas = pick(screen, CityAreaActivity.class);
        // Province, city and county are chosen in that order; each choose waits until the list
        // shows that level before it clicks.
        for (String code : new String[] {"110000", "110100", "110108"}) {
            choose((ListView) areas.findViewById(R.id.listview), code);
        }
        answer(screen, areas);
        // After the answer the county is 110108, so the recommendation changes to Haidian, and the
        // saved request must carry that county.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Haidian Auto Recycling".equals(text(screen, R.id.tv_recommend_company));
            }
        });

        tap(screen.findViewById(R.id.rl_recommend));
        ChopCompanyListActivity companies = pick(screen, ChopCompanyListActivity.class);
        final RecyclerView list = (RecyclerView) companies.findViewById(R.id.rcv_company_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 2;
            }
        });
        // The adapter makes and binds a row for position 1 directly, with no layout pass; clicking
        // that row picks the second company.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 1);
        row.itemView.performClick();
        answer(screen, companies);
        // The company picked by hand replaces the one the area recommended.
        assertEquals("Chaoyang Car Dismantling Co.", text(screen, R.id.tv_recommend_company));

        tap(screen.findViewById(R.id.rl_car_type));
        CarTypeActivity carTypes = pick(screen, CarTypeActivity.class);
        final ListView types = findList(carTypes);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return types.getCount() == 4;
            }
        });
        // The click is at position 3, the last of the four types; the saved request holds car_type
        // 4, one more than that zero-based index.
        types.performItemClick(null, 3, 0);
        answer(screen, carTypes);
        assertEquals("轿车", text(screen, R.id.tv_car_type));

        // The phone number is 136 plus eight zero-padded digits of the clock in microseconds; for
        // example 12345 gives 13600012345. This keeps the SMS code and the saved row apart from
        // other runs.
        final String tel = String.format("136%08d", (System.nanoTime() / 1000) % 100000000L);
        ((TextView) screen.findViewById(R.id.edt_name)).setText("Zhang San");
        ((TextView) screen.findViewById(R.id.edt_phone)).setText(tel);
        tap(screen.findViewById(R.id.btn_verify));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.getSmsCode(tel) != null;
            }
        });

        ((TextView) screen.findViewById(R.id.et_verify_number)).setText("000000".equals(server.getSmsCode(tel)) ? "111111" : "000000");
        tap(screen.findViewById(R.id.btn_publish));
        // The publish button is enabled again once the server has rejected the code, so the toast
        // can be read.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.btn_publish).isEnabled();
            }
        });
        assertEquals("Wrong verification code", ShadowToast.getTextOfLatestToast());

        ((TextView) screen.findViewById(R.id.et_verify_number)).setText(server.getSmsCode(tel));
        tap(screen.findViewById(R.id.btn_publish));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // On success the screen finishes itself.
                return screen.isFinishing();
            }
        });
        assertEquals(screen.getString(R.string.publish_success), ShadowToast.getTextOfLatestToast());
        String saved = server.getTable("products");
        // The table is passed as the message, so a failure prints it; this check needs the server
        // to write service_tel and linkman next to each other, in that order.
        assertTrue(saved, saved.contains("\"service_tel\":\"" + tel + "\",\"linkman\":\"Zhang San\""));
        assertTrue(saved, saved.contains("\"county\":\"110108\""));
        assertTrue(saved, saved.contains("\"recommend_store_id\":\"601\""));
        assertTrue(saved, saved.contains("\"car_type\":4"));

        long id = 0;
        for (JsonElement car : JsonParser.parseString(saved).getAsJsonArray()) {
            // String.valueOf of a JSON string gives its quoted JSON text, so the phone number is
            // wrapped in quotes to match. If no row matches, id stays 0; if several match, the
            // last one wins.
            if (("\"" + tel + "\"").equals(String.valueOf(car.getAsJsonObject().get("service_tel")))) {
                id = car.getAsJsonObject().get("product_id").getAsLong();
            }
        }
        final ChopPriceDetailsActivity mine = ChopJobsTest.myCar(screens, id);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mine.getString(R.string.stop_publish).equals(text(mine, R.id.btn_change));
            }
        });
        // Stopping asks for confirmation, so the dialog's ok button must be clicked before the
        // label can change.
        mine.findViewById(R.id.btn_change).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mine.getString(R.string.again_publish).equals(text(mine, R.id.btn_change));
            }
        });
    }

    /** Taps the area with the code once the picker's list shows it. */
    private static void choose(final ListView list, final String code) throws Exception {
        // An array, so the anonymous Callable can store the found index for the click after the
        // wait.
        final int[] at = {-1};
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll scans again from the top and stops at the first item whose code
                // matches; every item must be an Area, or the cast fails.
                for (int i = 0; at[0] < 0 && i < list.getAdapter().getCount(); i++) {
                    at[0] = code.equals(((Area) list.getItemAtPosition(i)).getCode()) ? i : -1;
                }
                return at[0] >= 0;
            }
        });
        // The click uses the index found during the wait; a null view is enough for the list's
        // item click listener.
        list.performItemClick(null, at[0], 0);
    }

    /** The car type picker's list: the last view of its content, as it builds it. */
    private static ListView findList(Activity activity) {
        View view = activity.findViewById(android.R.id.content);
        // Takes the last child at each level. If that child is neither a ListView nor a ViewGroup,
        // the cast fails.
        while (!(view instanceof ListView)) {
            view = ((ViewGroup) view).getChildAt(((ViewGroup) view).getChildCount() - 1);
        }
        return (ListView) view;
    }
}
