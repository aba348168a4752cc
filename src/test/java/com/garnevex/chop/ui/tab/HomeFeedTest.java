/*
 * Checks the home tab's feed under Robolectric against the TestServer: the product groups per
 * section, the city chosen by the picker or by location, booking a car from its row, and the web
 * pages the trade tiles open. The Before hook records the guide as shown and sets the session to
 * index 1 with an empty Region, so every test starts on the same section with no stored city.
 * Tests read HomeFragment through its HomePresenter's adapters and views and wait on asynchronous
 * loads with waitAsTimePasses. Tests that need a user register one through logIn, and the After
 * hook logs out.
 */
package com.garnevex.chop.ui.tab;

import static com.garnevex.chop.Screens.page;
import static com.garnevex.chop.Screens.waitAsTimePasses;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;
import apiserver.TestServer;
import com.baidu.location.LocationClient;
import com.garnevex.chop.model.Region;
import app.api.ChopApi;
import app.api.UserApi;
import app.bid2.HomePresenter;
import app.chop.helper.SessionResolver;
import app.session.GuideHelper;
import app.session.UserSession;
import com.garnevex.chop.R;
import com.garnevex.chop.Screens;
import com.garnevex.chop.model.ChopDetatils;
import com.garnevex.chop.model.ComponentDetails;
import com.garnevex.chop.model.User;
import com.garnevex.chop.model.home.ProductCategory;
import com.garnevex.chop.ui.Adapter.HomeListAdapter;
import com.garnevex.chop.ui.Adapter.WasteAdapter2;
import com.garnevex.chop.ui.CityActivity;
import com.garnevex.chop.ui.WebActivity;
import com.garnevex.chop.ui.home.component.ComponentDetailsActivity;
import home.HomeInfoView;
import http2.RequestResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home feed per section, locating or picking the city, booking from a row and the trade pages (jobs 7, 21, 22, 26, 28). */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    /**
     * Set once before any test, so all tests in the class use the same server instance.
     */
    private static ApiServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    @Rule
    public final Screens.Fresh screens = new Screens.Fresh();

    @Before
    public void skipGuide() {
        GuideHelper.markGuideShown(context);
        // Index 1 is the section the home starts on; clicking rbtn_waste later changes it to 3, as
        // the first test asserts.
        SessionResolver.getSession(context).setCurrentIndex(context, 1);
        // An empty Region means no city is stored. The locating test depends on this, and so does
        // the picked-city test, whose first list covers all cities.
        SessionResolver.getSession(context).setCurrentRegion(context, new Region());
    }

    @After
    public void logOut() {
        UserSession.logout(context);
    }

    /** A new user, registered with the code the server sent and logged in. */
    static User logIn(Context context, ApiServer server) {
        // The prefix 136 keeps these numbers apart from the 137 numbers in the auction test.
        // Example: 1234567890123000 ns gives 1234567890123 µs, modulo 100000000 that is 67890123,
        // so tel is "13667890123".
        String tel = String.format("136%08d", (System.nanoTime() / 1000) % 100000000L);
        UserApi.sendSmsCode(context, tel, "register");
        UserApi.setPassword(context, tel, tel, "secret", server.getSmsCode(tel), "register", null, null);
        User user = (User) UserApi.login(context, tel, "secret", null, null).getData();
        UserSession.login(context, SessionResolver.getSession(context), user);
        // Returns the whole User, so a test can log in a second user and use its uid in API calls.
        return user;
    }

    /** The home tab, in a plain host (Robolectric's TabHost adds no tab views, which MainTabManager colours). */
    public static HomeFragment home(Screens.Fresh screens) {
        FragmentActivity host = screens.open(FragmentActivity.class, new Intent(RuntimeEnvironment.getApplication(), FragmentActivity.class));
        HomeFragment fragment = new HomeFragment();
        // commitNow runs the transaction at once, so fragment.getView() is already non-null when
        // this returns; a plain commit would leave it null until the looper ran.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static List<String> names(android.widget.BaseAdapter adapter) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Casts every item to ProductCategory, so it throws ClassCastException on an adapter
            // that holds anything else.
            names.add(((ProductCategory) adapter.getItem(i)).getName());
        }
        return names;
    }

    private static HomePresenter presenter(HomeFragment fragment) {
        return (HomePresenter) fragment.getStore();
    }

    @Test
    public void homeShowsEachSectionsListsTickerAmountAndActivity() throws Exception {
        logIn(context, server);
        final HomeFragment fragment = home(screens);
        final HomeListAdapter cars = presenter(fragment).getChopAdapter();
        waitAsTimePasses(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the chop_selection_4 group, then checks that the three other named
                // groups are also present.
                return names(cars).contains(context.getString(R.string.chop_selection_4));
            }
        });
        List<String> groups = names(cars);
        // The group list is the failure message, so a failing run shows what the server actually
        // returned.
        assertTrue(groups.toString(), groups.contains("一口价") && groups.contains("一键拆车") && groups.contains("议价"));
        final TextView unit = (TextView) presenter(fragment).getTopView().findViewById(R.id.tv_unit);
        waitAsTimePasses(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // contentEquals compares the CharSequence itself, which also works when getText
                // returns a styled text rather than a String.
                return context.getString(R.string.unit_wan).contentEquals(unit.getText());
            }
        });

        // Switching to the waste section reloads the lists and stores section index 3 in the
        // session.
        fragment.getView().findViewById(R.id.rbtn_waste).performClick();
        waitAsTimePasses(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return presenter(fragment).getWasteAdapter().getCount() > 0;
            }
        });
        assertEquals(3, SessionResolver.getSession(context).getCurrentIndex());
        List<String> waste = names(presenter(fragment).getWasteAdapter());
        assertTrue(waste.toString(), waste.contains("Metal") && waste.contains("Batteries"));
        final TextView activity = (TextView) presenter(fragment).getBottomView().findViewById(R.id.tv_activities_title);
        waitAsTimePasses(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Spring scrap bidding".contentEquals(activity.getText());
            }
        });
    }

    @Test
    public void pickedCityNarrowsTheCarsToIt() throws Exception {
        HomeFragment fragment = home(screens);
        final HomeListAdapter cars = presenter(fragment).getChopAdapter();
        waitAsTimePasses(new Callable<Boolean>() { // the home shows all cities' cars first
            @Override
            public Boolean call() {
                return names(cars).contains("一口价");
            }
        });
        fragment.getView().findViewById(R.id.tv_city).performClick();
        // The click only records the intent, and the test opens the city picker from it.
        Intent next = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(CityActivity.class.getName(), next.getComponent().getClassName());
        CityActivity picker = screens.open(CityActivity.class, next);
        final ListView cities = (ListView) picker.findViewById(R.id.listview);
        // A one-element array, because the anonymous Callable can only capture final locals but
        // has to report the found position.
        final int[] guangzhou = {-1};
        waitAsTimePasses(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Rescans the whole list on each poll; only Area items are compared by name, and
                // the last match wins.
                for (int i = 0; i < cities.getCount(); i++) {
                    Object item = cities.getItemAtPosition(i);
                    if (item instanceof com.garnevex.chop.model.Area
                            && "广州市".equals(((com.garnevex.chop.model.Area) item).getName())) {
                        guangzhou[0] = i;
                    }
                }
                return guangzhou[0] >= 0;
            }
        });
        // Passes null as the clicked view, so this only works as long as the list's click listener
        // uses the position and not the view.
        cities.performItemClick(null, guangzhou[0], 0);
        assertTrue(picker.isFinishing());
        // Robolectric returns no result to the fragment, so the picker's result is given to
        // onActivityResult by hand with request code 0.
        fragment.onActivityResult(0, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("广州市", ((TextView) fragment.getView().findViewById(R.id.tv_city)).getText().toString());
        assertEquals("440100", SessionResolver.getSession(context).getCurrentRegion(context).getCity());

        waitAsTimePasses(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the list has reloaded: it is non-empty and no longer has the group
                // the all-cities feed showed.
                return cars.getCount() > 0 && !names(cars).contains("一口价");
            }
        });
        // Every car in every group must belong to the picked city; items that are not ChopDetatils
        // are skipped.
        for (int i = 0; i < cars.getCount(); i++) {
            for (Object car : ((ProductCategory) cars.getItem(i)).getProducts()) {
                if (car instanceof ChopDetatils) {
                    assertEquals("440100", ((ChopDetatils) car).getCity());
                }
            }
        }
    }

    @Test
    public void homeLocatesTheCityWhenNoneIsStored() throws Exception {
        // Grants location and storage permissions, so the home's location request is not stopped
        // by a permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Sets the location through a system property read by LocationClient; the finally block
        // clears it even when an assertion fails, so later tests never see it.
        System.setProperty(LocationClient.LOCATION_PROPERTY, "22.54,113.93,广东省,深圳市,南山区");
        try {
            HomeFragment fragment = home(screens);
            final TextView city = (TextView) fragment.getView().findViewById(R.id.tv_city);
            waitAsTimePasses(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "深圳市".contentEquals(city.getText());
                }
            });
            Region region = SessionResolver.getSession(context).getCurrentRegion(context);
            assertEquals("440300", region.getCity());
            // Locating stores both the city and the county in the session's Region, not just the
            // shown name.
            assertEquals("440305", region.getCounty());
        } finally {
            System.clearProperty(LocationClient.LOCATION_PROPERTY);
        }
    }

    @Test
    public void bookingAOneKeyCarFromItsRowNeedsALogInAndHappensOnce() throws Exception {
        HomeFragment fragment = home(screens);
        final HomeListAdapter cars = presenter(fragment).getChopAdapter();
        waitAsTimePasses(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return names(cars).contains("一键拆车");
            }
        });
        int row = names(cars).indexOf("一键拆车");
        // Builds the row view straight from the adapter, with a throwaway ListView as its parent.
        View view = cars.getView(row, null, new ListView(fragment.getActivity()));
        Button book = (Button) view.findViewById(R.id.btn_book_chop0);
        // The car is read from the button's tag, so the test books exactly the car that the row is
        // bound to.
        ChopDetatils car = (ChopDetatils) book.getTag();
        assertTrue(book.isEnabled());

        book.performClick();
        // A visitor's click only opens a dialog, and the server's quick-post status stays 0.
        assertNotNull("a visitor is asked to log in", ShadowDialog.getLatestDialog());
        assertEquals(0, ((ChopDetatils) ChopApi.getProductCarInfo(context, car.getProductId(), 0).getData()).getQuickPostStatus());

        logIn(context, server);
        // The same button, clicked again after login, books the car; the test waits until the
        // button disables itself.
        book.performClick();
        final Button booked = book;
        waitAsTimePasses(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !booked.isEnabled();
            }
        });
        assertEquals(context.getString(R.string.booking_chop), book.getText().toString());
        assertEquals("Booked: the owner will be told", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ChopDetatils) ChopApi.getProductCarInfo(context, car.getProductId(), 0).getData()).getQuickPostStatus());

        User other = logIn(context, server);
        // A second user booking through the API is refused, so a car can be booked only once.
        // parseInt throws NumberFormatException if the uid is not numeric.
        RequestResult again = ChopApi.bookCar(context, Integer.parseInt(other.getUid()), car.getProductId());
        assertFalse(again.isSuccess());
        assertEquals("This car is already booked", again.getText());
    }

    @Test
    public void tradeOnlineOpensTheSectionsTradePageOnTheServer() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The section number 2 becomes channel=2 in the loaded URL.
        HomeInfoView.openTradeOnline(activity, 2);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        WebActivity web = screens.open(WebActivity.class, next);
        android.webkit.WebView view = findWebView(web.getWindow().getDecorView());
        assertEquals(server.getBaseUrl() + "/trade/online?channel=2", shadowOf(view).getLastLoadedUrl());
        // Screens.page is expected to return the page's HTML for that URL, which is checked by its
        // title element.
        assertTrue(page(shadowOf(view).getLastLoadedUrl()).contains("<title>在线交易</title>"));
    }

    @Test
    public void tradeRulesTileOpensTheRulesPageWithNoShareButton() throws Exception {
        HomeFragment fragment = home(screens);
        // The iv_logo7 tile opens the rules page in a WebActivity whose share button is hidden.
        presenter(fragment).getMiddleView().findViewById(R.id.iv_logo7).performClick();
        WebActivity web = screens.follow(fragment.getActivity(), WebActivity.class);
        assertEquals(View.GONE, web.findViewById(R.id.ib_share).getVisibility());
        String url = shadowOf(findWebView(web.getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(page(url).contains("<title>交易规则</title>"));
    }

    @Test
    public void partsSectionCardsShowThePartsAndOpenTheirDetail() throws Exception {
        HomeFragment fragment = home(screens);
        fragment.getView().findViewById(R.id.rbtn_component).performClick();
        final HomeListAdapter parts = presenter(fragment).getChopAdapter();
        waitAsTimePasses(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return names(parts).contains("Engine");
            }
        });
        View card = parts.getView(names(parts).indexOf("Engine"), null, new ListView(fragment.getActivity()));
        // The card is checked against the first product of the Engine group, and its image click
        // must start ComponentDetailsActivity.
        ComponentDetails part = (ComponentDetails) ((ProductCategory) parts.getItem(names(parts).indexOf("Engine"))).getProducts().get(0);
        assertEquals(part.getTitle(), ((TextView) card.findViewById(R.id.tv_title0)).getText().toString());
        card.findViewById(R.id.iv_logo0).performClick();
        Intent next = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(ComponentDetailsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wasteSectionShowsALotWithoutABidAsHavingNoPriceYet() throws Exception {
        HomeFragment fragment = home(screens);
        fragment.getView().findViewById(R.id.rbtn_waste).performClick();
        final WasteAdapter2 lots = presenter(fragment).getWasteAdapter();
        waitAsTimePasses(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lots.getCount() > 0;
            }
        });
        List<String> prices = new ArrayList<String>();
        for (int i = 0; i < lots.getCount(); i++) {
            // Each lot row holds several cards in ll_content, and each card has its own tv_price.
            ViewGroup row = (ViewGroup) lots.getView(i, null, new ListView(fragment.getActivity())).findViewById(R.id.ll_content);
            for (int j = 0; j < row.getChildCount(); j++) {
                prices.add(((TextView) row.getChildAt(j).findViewById(R.id.tv_price)).getText().toString());
            }
        }
        // Passes if at least one card shows none_price, the text for a lot that has no bid yet.
        assertTrue(prices.toString(), prices.contains(context.getString(R.string.none_price)));
    }

    /**
     * Searches the view tree depth-first and returns the first WebView in child order, or null if
     * there is none.
     */
    private static android.webkit.WebView findWebView(View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.webkit.WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
