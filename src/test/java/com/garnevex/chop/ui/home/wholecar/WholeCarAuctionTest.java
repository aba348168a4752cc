/*
 * Drives the whole-car auction screens under Robolectric against the ApiServer from TestServer,
 * and checks both what the screens show and what the server's tables hold afterwards. Each test
 * first registers and logs in a new user through logIn. It then opens a screen directly, with
 * details or screens.open, or follows the intent that a click started, with screens.follow.
 * Asynchronous loads are awaited with waitFor on a condition rather than with fixed delays. The
 * After hook logs the user out, so no session passes from one test to the next.
 */
package com.garnevex.chop.ui.home.wholecar;

import static com.garnevex.chop.Screens.text;
import static com.garnevex.chop.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;
import apiserver.TestServer;
import app.api.ChopApi;
import app.api.MallApi;
import app.api.UserApi;
import app.chop.helper.SessionResolver;
import app.session.UserSession;
import com.garnevex.chop.R;
import com.garnevex.chop.Screens;
import com.garnevex.chop.model.Bond;
import com.garnevex.chop.model.ChopDetatils;
import com.garnevex.chop.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Whole-car auctions (jobs 29-32) through their screens, against the replacement API server. */
@RunWith(RobolectricTestRunner.class)
public class WholeCarAuctionTest {

    /**
     * Set once in startServer before any test runs, so every test in the class talks to the same
     * server instance.
     */
    private static ApiServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    /**
     * JUnit builds a new test instance for each test, so each test gets its own Screens.Fresh rule
     * to open and follow activities.
     */
    @Rule
    public final Screens.Fresh screens = new Screens.Fresh();

    @After
    public void logOut() {
        // Runs after every test, including one that fails partway, so the next test starts with no
        // logged-in user.
        UserSession.logout(context);
    }

    /** Registers a new user with the SMS code the server made, and logs in; returns the uid. */
    public static String logIn(Context context, ApiServer server) {
        // Builds the number from the clock, so each call gets a different account. Example:
        // nanoTime 123456789012345 gives 123456789012 microseconds, and modulo 100000000 that is
        // 56789012, so tel is "13756789012".
        String tel = String.format("137%08d", (System.nanoTime() / 1000) % 100000000L);
        UserApi.sendSmsCode(context, tel, "register");
        // server.getSmsCode reads back the code that the sendSmsCode call above made the server
        // issue, so registration completes and this call has to come after it.
        UserApi.setPassword(context, tel, tel, "secret", server.getSmsCode(tel), "register", null, null);
        User user = (User) UserApi.login(context, tel, "secret", null, null).getData();
        // Stores the user in the app session, so screens opened afterwards see a logged-in user.
        UserSession.login(context, SessionResolver.getSession(context), user);
        // Returned as a string so that tests can match it inside the server's JSON table text, as
        // in "\"uid\":" + uid.
        return String.valueOf(user.getUid());
    }

    /**
     * Passes a ChopDetatils under INTENT_TYPE_PAR with only the product id set. Callers then wait
     * on the button label, not on the screen's fields, to know that loading has finished.
     */
    private WholeChopDetailsActivity details(long productId) {
        ChopDetatils car = new ChopDetatils();
        car.setProductId(productId);
        return screens.open(WholeChopDetailsActivity.class,
                new Intent(context, WholeChopDetailsActivity.class).putExtra("INTENT_TYPE_PAR", car));
    }

    private static List<Long> ids(ListView list) {
        List<Long> ids = new ArrayList<Long>();
        // Reads the adapter again on every call and treats a missing adapter as an empty list, so
        // it can be polled before the fragment has loaded. Rows that are not ChopDetatils are
        // skipped.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof ChopDetatils) {
                ids.add(((ChopDetatils) list.getItemAtPosition(i)).getProductId());
            }
        }
        return ids;
    }

    private static ListView tab(FragmentActivity activity, String tag) {
        // Throws NullPointerException if the tagged fragment or its view does not exist yet. For
        // this reason the second tab is only read after the main looper has idled.
        return (ListView) activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.listview);
    }

    /**
     * Polls until the detail screen's action button shows the given string resource. The label is
     * the test's only signal that the screen has reached the expected auction state.
     */
    private void waitForButton(final WholeChopDetailsActivity details, final int text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return details.getString(text).equals(text(details, R.id.btn_change));
            }
        });
    }

    @Test
    public void browsesAuctionsAndMyAuctionsAndOpensACar() throws Exception {
        logIn(context, server);
        // Signs up for car 502 through the API before any screen opens, so the second tab is
        // expected to list exactly that one car.
        assertTrue(ChopApi.auctionCarApplying(context, 502).isSuccess());

        WholeChopBidActivity activity = screens.open(WholeChopBidActivity.class, new Intent(context, WholeChopBidActivity.class));
        final ListView all = tab(activity, "my");
        // Waits for all three cars before asserting the order; checking only for a non-empty list
        // could pass while the rest are still loading.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ids(all).size() == 3;
            }
        });
        assertEquals("[501, 502, 503]", ids(all).toString());

        ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // setCurrentTab only queues the fragment change. Idling the main looper runs it, so that
        // tab(activity, "car") can find the fragment's view.
        shadowOf(Looper.getMainLooper()).idle();
        final ListView mine = tab(activity, "car");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !ids(mine).isEmpty();
            }
        });
        assertEquals("[502]", ids(mine).toString());

        // The click only records the started intent, and screens.follow opens the detail activity
        // from it.
        mine.performItemClick(mine.getChildAt(0), 0, 0);
        WholeChopDetailsActivity details = screens.follow(activity, WholeChopDetailsActivity.class);
        // Car 502 was signed up for above but has no deposit paid, so it shows the same
        // status_no_pay label as in the deposit test.
        waitForButton(details, R.string.status_no_pay);
        assertEquals("Volkswagen Sagitar 2009, whole car", text(details, R.id.cbd_descirbe));
        assertEquals("the gallery holds the car's photos", 2, details.detailsLoader.getTitleBar().getImages().size());
    }

    @Test
    public void signingUpMovesTheCarToBidding_anEndedAuctionTakesNoSignUp() throws Exception {
        String uid = logIn(context, server);
        // Car 501 has not been signed up for by this new user, so its button starts at
        // status_nosignup.
        WholeChopDetailsActivity details = details(501);
        waitForButton(details, R.string.status_nosignup);

        details.findViewById(R.id.btn_change).performClick();
        waitForButton(details, R.string.status_go_bid);
        assertEquals("You have signed up for this auction", ShadowToast.getTextOfLatestToast());
        // A substring match on the table's JSON text, so it depends on the server writing
        // product_id directly before uid with no spaces. With uid 42 the test looks for
        // "\"product_id\":501,\"uid\":42".
        assertTrue(server.getTable("auction_applicants").contains("\"product_id\":501,\"uid\":" + uid));

        // Car 503 is expected to be over: the label reads status_end_bid and the button is
        // disabled, so it cannot be clicked.
        WholeChopDetailsActivity ended = details(503);
        waitForButton(ended, R.string.status_end_bid);
        assertFalse(ended.findViewById(R.id.btn_change).isEnabled());
    }

    /** The deposit stays unpaid when the billing service answers unpaid; paid offline, it waits for the platform. */
    @Test
    public void theDepositStaysUnpaidWhenTheBillingServiceAnswersUnpaid_thenIsPaidOffline() throws Exception {
        String uid = logIn(context, server);
        assertTrue(ChopApi.auctionCarApplying(context, 502).isSuccess());
        WholeChopDetailsActivity details = details(502);
        waitForButton(details, R.string.status_no_pay);
        details.findViewById(R.id.btn_change).performClick();
        // Peeking leaves the intent queued, so screens.follow below can still take it, and the
        // same intent can open two more pay screens later.
        Intent payIntent = shadowOf(details).peekNextStartedActivity();

        final PayBondActivity first = screens.follow(details, PayBondActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the surplus, since the amount arrives from the server after the screen
                // opens.
                return "￥2000".equals(text(first, R.id.tv_surplus));
            }
        });
        assertEquals("￥2000", text(first, R.id.tv_total));
        // On this first pay screen the rl_pay section stays hidden, and the pay button goes
        // straight to a dialog titled with a BOND payment number.
        assertEquals(View.GONE, first.findViewById(R.id.rl_pay).getVisibility());
        first.findViewById(R.id.btn_pay).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.findViewById(R.id.title) != null
                        && ((TextView) d.findViewById(R.id.title)).getText().toString().startsWith("Payment number BOND");
            }
        });

        // The second screen is opened from the same intent; here the test waits for rl_pay to
        // become visible before it pays.
        final PayBondActivity second = screens.open(PayBondActivity.class, payIntent);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return second.findViewById(R.id.rl_pay).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("￥2000", text(second, R.id.tv_pay));
        second.findViewById(R.id.btn_pay).performClick();
        // Counts toasts before confirming, so the assertion below only counts toasts raised by
        // this payment.
        final int toasts = ShadowToast.shownToastCount();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_pay).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return second.isFinishing();
            }
        });
        assertTrue("the screen tells the user", ShadowToast.shownToastCount() > toasts);

        // A third screen takes the offline path: choose rl_offline in the pay dialog, confirm,
        // then acknowledge the dialog that has an ok button.
        final PayBondActivity offline = screens.open(PayBondActivity.class, payIntent);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return offline.findViewById(R.id.rl_pay).getVisibility() == View.VISIBLE;
            }
        });
        offline.findViewById(R.id.btn_pay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_offline).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_pay).performClick();
        Screens.dialogWith(R.id.ok).findViewById(R.id.ok).performClick();
        Screens.waitForToast("Please pay the deposit to the platform; it counts once the platform confirms it");
        assertTrue(offline.isFinishing());
        // The applicant row is expected to record the offline channel.
        assertTrue(server.getTable("auction_applicants").contains("\"channel\":\"offline\""));

        // After the offline choice the server still reports 2000 as the surplus and bond_paid 0
        // for this user, because offline payment only counts once the platform confirms it.
        Bond bond = (Bond) MallApi.getToPayBalance(context, 502).getData();
        assertEquals("2000", bond.getSurplus());
        assertTrue(server.getTable("auction_applicants").contains("\"uid\":" + uid + ",\"bond_paid\":0"));
    }

    @Test
    public void theServerKeepsTheHighestBidAndRefusesALowerOne() throws Exception {
        logIn(context, server);
        assertTrue(ChopApi.auctionCarApplying(context, 501).isSuccess());
        WholeChopDetailsActivity details = details(501);
        waitForButton(details, R.string.status_go_bid);
        String shown = details.chopDetails.getPrice();
        // The bid beats the shown price and is never below 10500. For example, shown "12000.0" is
        // truncated to 12000, max(10000, 12000) is 12000, and adding 500 gives 12500. An empty
        // price gives 10000 + 500 = 10500.
        long bid = Math.max(10000L, shown.isEmpty() ? 0L : (long) Double.parseDouble(shown)) + 500;
        details.findViewById(R.id.btn_change).performClick();
        // Kept so that a second price screen can be opened later without going back through the
        // detail screen.
        Intent priceIntent = shadowOf(details).peekNextStartedActivity();

        final WholeChopPriceActivity price = screens.follow(details, WholeChopPriceActivity.class);
        ((TextView) price.findViewById(R.id.c_price)).setText("12a");
        // "12a" is not a number, so the screen shows put_price_msg, clears the field and stays
        // open for a valid bid.
        price.findViewById(R.id.chop_send).performClick();
        assertEquals(price.getString(R.string.put_price_msg), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(price, R.id.c_price));

        ((TextView) price.findViewById(R.id.c_price)).setText(String.valueOf(bid));
        price.findViewById(R.id.chop_send).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return price.isFinishing();
            }
        });
        // Reads the price back from the server, proving the accepted bid became the car's price.
        assertEquals(String.valueOf(bid), ((ChopDetatils) ChopApi.getProductCarInfo(context, 501, 0).getData()).getPrice());

        // Reopens the price screen and bids 100 below the stored highest bid. The screen still
        // finishes, but the toast carries the server's refusal and the stored price stays at bid.
        final WholeChopPriceActivity lower = screens.open(WholeChopPriceActivity.class, priceIntent);
        ((TextView) lower.findViewById(R.id.c_price)).setText(String.valueOf(bid - 100));
        lower.findViewById(R.id.chop_send).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lower.isFinishing();
            }
        });
        assertEquals("Your bid must be higher than the highest bid of " + bid, ShadowToast.getTextOfLatestToast());
        assertEquals(String.valueOf(bid), ((ChopDetatils) ChopApi.getProductCarInfo(context, 501, 0).getData()).getPrice());
    }
}
