/*
 * Exercises the part screens against the test server as a logged-in user: browsing and sorting
 * purchase requests, quoting on them, offering supply, publishing requests, supplies and flash
 * sales, and stopping and republishing them. Screens are opened with open, or with next for the
 * screen that a click started. List rows are read from the adapter of the first ListView in the
 * window. Results are checked both on screen, through toasts, labels and rows, and in the server's
 * tables through row. Users are logged out after each test so the next one starts fresh, and
 * titles carry the user's uid so that row finds the rows this run wrote.
 */
package com.garnevex.chop.ui.home.component;

import static com.garnevex.chop.Screens.open;
import static com.garnevex.chop.Screens.waitFor;
import static com.garnevex.chop.Screens.waitForToast;
import static com.garnevex.chop.ui.home.wholecar.WholeCarAuctionTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import apiserver.ApiServer;
import apiserver.TestServer;
import app.bid2.HomePresenter;
import app.chop.helper.SessionResolver;
import app.loadmore.ListPagedDelegate;
import app.session.UserSession;
import com.garnevex.chop.R;
import com.garnevex.chop.Screens;
import com.garnevex.chop.model.ComponentDetails;
import com.garnevex.chop.model.ComponentWantBuy;
import com.garnevex.chop.ui.tab.HomeFragment;
import com.garnevex.chop.ui.user.MessageActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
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

/** The part jobs: purchase requests, offers and quotes, publishing, supplies. */
@RunWith(RobolectricTestRunner.class)
public class ComponentJobsTest {

    /**
     * Set once by startServer and used by every test and by row.
     */
    private static ApiServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    @Rule
    public final Screens.Fresh screens = new Screens.Fresh();

    @After
    public void logOut() {
        // Some tests log in as several users in turn; this logout clears whichever one is still
        // logged in.
        UserSession.logout(context);
    }

    /** A tap as a user makes it: the screens ignore a second tap within two seconds. */
    private static void tap(View view) throws InterruptedException {
        // 2100 ms is just past the two-second window, so even a tap made right after the previous
        // one counts.
        Thread.sleep(2100);
        view.performClick();
    }

    private static void setText(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Takes a root view instead of an activity, so it also reads rows built through an adapter and
     * dialog windows.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the screen that the given one started last, with its intent. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next intent that the screen started; the assertion fails if it targets another
        // activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /**
     * Depth-first search that returns the first ListView it finds, in child order, or null if
     * there is none.
     */
    private static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The rows of the screen's list that are of the type (headers left out). */
    private static <T> List<T> rows(Activity activity, Class<T> type) {
        // Adapter items that are not of the type, such as the data of header views, are dropped.
        // An empty list is returned if the window has no list or no adapter yet, so a wait can
        // keep polling.
        List<T> out = new ArrayList<T>();
        ListView view = list(activity.getWindow().getDecorView());
        for (int i = 0; view != null && view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
            if (type.isInstance(view.getAdapter().getItem(i))) {
                out.add(type.cast(view.getAdapter().getItem(i)));
            }
        }
        return out;
    }

    private static Callable<Boolean> hasRows(final Activity activity, final Class<?> type, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // At least count, so rows already in the server's tables do not make the wait
                // fail.
                return rows(activity, type).size() >= count;
            }
        };
    }

    private static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    /** The server's row of a table whose field holds the value. */
    private static JsonObject row(String table, String field, String value) {
        // The whole table is parsed again on each call, and the first matching row is returned.
        // Values are compared as strings, so a numeric field such as uid matches its text. null is
        // returned if no row matches.
        for (JsonElement e : JsonParser.parseString(server.getTable(table)).getAsJsonArray()) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && v.isJsonPrimitive() && value.equals(v.getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static void confirmDialog() {
        // Clicks ok on the dialog shown most recently, so it must run right after the click that
        // opens the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
    }

    @Test
    public void browsesOpenRequestsAndQuotesAPriceThatTheOwnerReceives() throws Exception {
        logIn(context, server);
        final ComponentOrderActivity orders = open(ComponentOrderActivity.class, new Intent());
        // Waits for at least two requests before sorting, so the sort acts on a loaded list.
        waitFor(hasRows(orders, ComponentDetails.class, 2));
        orders.findViewById(R.id.ll_sort).performClick();
        // The sort choices open in a popup window, taken from the application's shadow.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_2).performClick();
        // After the second sort choice, the first row is expected to be request 712.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<ComponentDetails> byQuantity = rows(orders, ComponentDetails.class);
                return !byQuantity.isEmpty() && byQuantity.get(0).getProductId() == 712;
            }
        });
        int position = -1;
        List<ComponentDetails> shown = rows(orders, ComponentDetails.class);
        for (int i = 0; i < shown.size(); i++) {
            assertFalse("a stopped request is not listed", shown.get(i).getTitle().contains("stopped"));
            // Keeps the index of request 711; it stays -1 if 711 is not listed.
            position = shown.get(i).getProductId() == 711 ? i : position;
        }
        ListView view = list(orders.getWindow().getDecorView());
        // rows leaves out headers but item positions count them; for example, with one header and
        // 711 as row 1, the click goes to position 2.
        view.performItemClick(null, view.getHeaderViewsCount() + position, 0);
        final ComponentWantBuyDetailActivity detail = next(orders, ComponentWantBuyDetailActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The title is drawn as part of the detail screen's list, so it is read through
                // that list.
                return "Wanted: Audi A4 cylinder head".equals(text(list(detail.getWindow().getDecorView()), R.id.tv_bid_title));
            }
        });

        detail.findViewById(R.id.tv_offer_price).performClick();
        ComponentPriceActivity price = next(detail, ComponentPriceActivity.class);
        // Sending with no price stays on the screen and shows put_price_msg.
        price.findViewById(R.id.btn_send).performClick();
        assertEquals(price.getString(R.string.put_price_msg), ShadowToast.getTextOfLatestToast());
        setText(price, R.id.com_price, "Tested head, 1200 yuan");
        price.findViewById(R.id.btn_send).performClick();
        waitFor(finishing(price));
        assertEquals(price.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
        JsonObject message = row("messages", "message", "Tested head, 1200 yuan");
        // The quote is stored as a message addressed to user 943, the owner of request 711.
        assertEquals("the owner of the request gets the quote", "943", message.get("uid").getAsString());
        assertEquals("711", message.get("product_id").getAsString());
    }

    @Test
    public void aRequestWithoutQuotesShowsItsDetailsAndSharesFromTheTitleBar() throws Exception {
        logIn(context, server);
        ComponentOrderActivity orders = open(ComponentOrderActivity.class, new Intent());
        waitFor(hasRows(orders, ComponentDetails.class, 2));
        List<ComponentDetails> shown = rows(orders, ComponentDetails.class);
        int position = 0;
        // Walks to the row of request 712; if that request is missing, get throws.
        while (shown.get(position).getProductId() != 712) {
            position++;
        }
        ListView view = list(orders.getWindow().getDecorView());
        view.performItemClick(null, view.getHeaderViewsCount() + position, 0);
        final ComponentWantBuyDetailActivity detail = next(orders, ComponentWantBuyDetailActivity.class);
        final ListView details = list(detail.getWindow().getDecorView());
        // Polls until the title shows and getCurrentLoad of the paging delegate returns null.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Wanted: Buick Excelle front bumper".equals(text(details, R.id.tv_bid_title))
                        && ((ListPagedDelegate) detail.getRefreshDelegate()).getCurrentLoad() == null;
            }
        });
        assertTrue("the details show above no quotes", details.isShown());
        View share = detail.findViewById(R.id.tv_right);
        assertEquals(View.VISIBLE, share.getVisibility());
        tap(share);
        // A tap on share leads to the share_cancel toast here.
        waitForToast(detail.getString(R.string.share_cancel));
    }

    @Test
    public void offersSupplyOnARequestWithContactDetails() throws Exception {
        logIn(context, server);
        // The product id is a long extra, so 712L is used.
        Intent intent = new Intent(context, ComponentWantBuyDetailActivity.class).putExtra("INTENT_PRODUCT_ID", 712L);
        final ComponentWantBuyDetailActivity detail = open(ComponentWantBuyDetailActivity.class, intent);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Wanted: Buick Excelle front bumper".equals(text(list(detail.getWindow().getDecorView()), R.id.tv_bid_title));
            }
        });
        detail.findViewById(R.id.btn_bid).performClick();
        // The bid button gives this user a dialog with no_component_store_tip as its title, and no
        // offer screen.
        assertEquals("a user without a part store is told to open one", detail.getString(R.string.no_component_store_tip),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.title));

        ComponentDetails request = new ComponentDetails();
        request.setProductId(712);
        // The supply screen is opened for the request, with INTENT_TYPE 1.
        PublishComponentSupplyActivity offer = open(PublishComponentSupplyActivity.class,
                new Intent(context, PublishComponentSupplyActivity.class).putExtra("INTENT_TYPE_PAR", request).putExtra("INTENT_TYPE", 1));
        // The phone number 12345 is refused with remind_input_contact_tel.
        setText(offer, R.id.tv_supply_phone, "12345");
        setText(offer, R.id.tv_detail, "Original bumper, 500 yuan");
        tap(offer.findViewById(R.id.btn_publish));
        assertEquals(offer.getString(R.string.remind_input_contact_tel), ShadowToast.getTextOfLatestToast());
        setText(offer, R.id.tv_supply_phone, "13912345678");
        // The contact name goes into tv_supply_title; the quote must show it later.
        setText(offer, R.id.tv_supply_title, "Qian");
        tap(offer.findViewById(R.id.btn_publish));
        waitFor(finishing(offer));
        assertEquals(offer.getString(R.string.offer_success), ShadowToast.getTextOfLatestToast());

        ComponentWantBuyDetailActivity again = open(ComponentWantBuyDetailActivity.class, intent);
        // The details are opened again so they reload from the server and list the new quote.
        waitFor(hasRows(again, ComponentWantBuy.class, 1));
        assertEquals("Original bumper, 500 yuan", rows(again, ComponentWantBuy.class).get(0).getMessage());
        ListView quotes = list(again.getWindow().getDecorView());
        // The adapter renders the first quote, which sits right after the headers, without a
        // layout pass.
        View quote = quotes.getAdapter().getView(quotes.getHeaderViewsCount(), null, quotes);
        assertEquals("the quote shows its contact", "Qian", text(quote, R.id.tv_user_name));
        assertEquals("and the contact's phone", "13912345678", text(quote, R.id.tv_user_phone));
        // The server stores the contact phone with the bid too, not only in the screen's row.
        assertEquals("13912345678", row("bids", "message", "Original bumper, 500 yuan").get("contact_phone").getAsString());
    }

    @Test
    public void publishesARequestThenStopsAndRepublishesIt() throws Exception {
        // logIn returns the user's uid, which goes into the title so that row finds this run's
        // request.
        String uid = logIn(context, server);
        PublishBidComponentActivity publish = open(PublishBidComponentActivity.class, new Intent());
        tap(publish.findViewById(R.id.ok_publish));
        // Publishing with an empty title is refused with waste_title_null.
        assertEquals(publish.getString(R.string.waste_title_null), ShadowToast.getTextOfLatestToast());
        String title = "Wanted: Audi A4 rear door " + uid;
        setText(publish, R.id.p_com_num, title);
        setText(publish, R.id.p_com_describe, "Silver, no dents");
        tap(publish.findViewById(R.id.ok_publish));
        waitFor(finishing(publish));
        assertEquals(publish.getString(R.string.publish_success), ShadowToast.getTextOfLatestToast());
        final JsonObject saved = row("parts", "title", title);
        assertEquals(uid, saved.get("uid").getAsString());
        // A purchase request is saved with the_way 1; the supply and flash sale tests below expect
        // 8 and 7.
        assertEquals("1", saved.get("the_way").getAsString());

        Intent intent = new Intent(context, PublishComponentDetailsActivity.class)
                .putExtra("INTENT_PRODUCT_ID", saved.get("product_id").getAsLong());
        final PublishComponentDetailsActivity mine = open(PublishComponentDetailsActivity.class, intent);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The details load after opening; the button shows stop_bid once the request is
                // known to be live.
                return mine.getString(R.string.stop_bid).equals(text(mine.getWindow().getDecorView(), R.id.btn_change));
            }
        });
        assertEquals(title, text(mine.getWindow().getDecorView(), R.id.pcd_type));
        mine.findViewById(R.id.btn_change).performClick();
        confirmDialog();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mine.getString(R.string.again_publish).equals(text(mine.getWindow().getDecorView(), R.id.btn_change));
            }
        });
        // Stopping sets the row's status to 3.
        assertEquals(3, row("parts", "title", title).get("status").getAsInt());

        mine.findViewById(R.id.btn_change).performClick();
        // On a stopped request the same button opens the publish screen, filled in from the
        // request, and no dialog is shown.
        PublishBidComponentActivity edit = next(mine, PublishBidComponentActivity.class);
        assertEquals(title, text(edit.getWindow().getDecorView(), R.id.p_com_num));
        tap(edit.findViewById(R.id.ok_publish));
        waitFor(finishing(edit));
        // Publishing again from that screen sets the status back to 1.
        assertEquals(1, row("parts", "title", title).get("status").getAsInt());
    }

    @Test
    public void publishesASupplyThatTheSupplyListShowsAndStopsIt() throws Exception {
        String uid = logIn(context, server);
        PublishComponentSupplyActivity supply = open(PublishComponentSupplyActivity.class, new Intent());
        String title = "Supply: Honda gearbox " + uid;
        setText(supply, R.id.tv_supply_title, title);
        tap(supply.findViewById(R.id.btn_publish));
        // A title with no detail is refused with input_info.
        assertEquals(supply.getString(R.string.input_info), ShadowToast.getTextOfLatestToast());
        setText(supply, R.id.tv_detail, "Automatic, 80000 km");
        tap(supply.findViewById(R.id.btn_publish));
        // This publish does not wait for the screen to finish; it waits for the row to appear on
        // the server.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return row("parts", "title", title) != null;
            }
        });
        assertEquals("8", row("parts", "title", title).get("the_way").getAsString());

        FragmentActivity host = open(FragmentActivity.class, new Intent());
        HomeFragment home = new HomeFragment();
        // commitNow adds the fragment at once, so its view exists for the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        home.getView().findViewById(R.id.rbtn_component).performClick();
        View tiles = ((HomePresenter) home.getStore()).getMiddleView();
        int tile = 0;
        // Tiles are found by the number in their view names: tv_0, tv_1 and so on are checked
        // until one shows component_supply. That tile's iv_logo view with the same number is then
        // clicked.
        while (!context.getString(R.string.component_supply).equals(text(tiles, tiles.getResources().getIdentifier("tv_" + tile, "id", context.getPackageName())))) {
            tile++;
        }
        tiles.findViewById(tiles.getResources().getIdentifier("iv_logo" + tile, "id", context.getPackageName())).performClick();
        // The supply list was started from the host activity that holds the fragment.
        ComponentSupplyListActivity supplies = next(host, ComponentSupplyListActivity.class);
        waitFor(hasRows(supplies, ComponentDetails.class, 1));
        // The newest supply is expected first, and it is also passed to the "my supply" screen
        // below.
        ComponentDetails newest = rows(supplies, ComponentDetails.class).get(0);
        assertEquals(title, newest.getTitle());
        ListView view = list(supplies.getWindow().getDecorView());
        view.performItemClick(null, view.getHeaderViewsCount(), 0);
        ComponentSupplyDetailActivity shown = next(supplies, ComponentSupplyDetailActivity.class);
        assertEquals(title, text(shown.getWindow().getDecorView(), R.id.tv_detail_title));
        assertEquals("Automatic, 80000 km", text(shown.getWindow().getDecorView(), R.id.tv_detail));

        final MyComSupplyDetailActivity mine = open(MyComSupplyDetailActivity.class,
                new Intent(context, MyComSupplyDetailActivity.class).putExtra("INTENT_TYPE_PAR", newest));
        tap(mine.findViewById(R.id.btn_stop_supply));
        confirmDialog();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mine.getString(R.string.again_publish).equals(text(mine.getWindow().getDecorView(), R.id.btn_stop_supply));
            }
        });
        // Stopping a supply sets its status to 3, as it does for a request.
        assertEquals(3, row("parts", "title", title).get("status").getAsInt());
    }

    @Test
    public void theServerRefusesAQuoteOnMyOwnRequestAndTheScreenSaysSo() throws Exception {
        String uid = logIn(context, server);
        PublishBidComponentActivity publish = open(PublishBidComponentActivity.class, new Intent());
        String title = "Wanted: my own mirror " + uid;
        setText(publish, R.id.p_com_num, title);
        tap(publish.findViewById(R.id.ok_publish));
        waitFor(finishing(publish));

        // Quotes on the user's own new request, through its product_id from the parts table.
        ComponentPriceActivity price = open(ComponentPriceActivity.class, new Intent(context, ComponentPriceActivity.class)
                .putExtra("INTENT_PRODUCT_ID", row("parts", "title", title).get("product_id").getAsLong()));
        setText(price, R.id.com_price, "100 yuan");
        final View send = price.findViewById(R.id.btn_send);
        send.performClick();
        // The send button is enabled again once the server has answered, so the refusal toast can
        // be read.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return send.isEnabled();
            }
        });
        assertEquals("You cannot make an offer on your own publication", ShadowToast.getTextOfLatestToast());
        assertFalse(price.isFinishing());
        // A refused quote leaves the screen open and keeps the user logged in.
        assertTrue(UserSession.isLoggedIn(SessionResolver.getSession(context)));
    }

    @Test
    public void publishesAFlashSaleAndTheSellerAcceptsAnOffer() throws Exception {
        String seller = logIn(context, server);
        PublishFlashComponentActivity publish = open(PublishFlashComponentActivity.class, new Intent());
        String title = "Flash: Camry headlight " + seller;
        setText(publish, R.id.tv_com_title, title);
        setText(publish, R.id.tv_address, "Nanjing Xuanwu");
        tap(publish.findViewById(R.id.ok_publish));
        // Title and address with no description are refused with input_info.
        assertEquals(publish.getString(R.string.input_info), ShadowToast.getTextOfLatestToast());
        setText(publish, R.id.tv_describe_content, "Left side, LED");
        tap(publish.findViewById(R.id.ok_publish));
        waitFor(finishing(publish));
        JsonObject sale = row("parts", "title", title);
        assertEquals("7", sale.get("the_way").getAsString());
        // The seller's phone number is read now, so the test can log in as the seller again after
        // the buyer.
        String tel = row("users", "uid", seller).get("telnumber").getAsString();
        ComponentDetails item = new ComponentDetails();
        item.setProductId(sale.get("product_id").getAsLong());

        final MyComWantBuyDetailsActivity mine = open(MyComWantBuyDetailsActivity.class,
                new Intent(context, MyComWantBuyDetailsActivity.class).putExtra("INTENT_TYPE_PAR", item));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mine.getString(R.string.stop_bid).equals(text(mine.getWindow().getDecorView(), R.id.btn_change));
            }
        });
        mine.findViewById(R.id.btn_change).performClick();
        confirmDialog();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mine.getString(R.string.again_publish).equals(text(mine.getWindow().getDecorView(), R.id.btn_change));
            }
        });
        // Stopping the flash sale sets its status to 3.
        assertEquals(3, row("parts", "title", title).get("status").getAsInt());
        // Here, unlike the purchase request, republishing asks for confirmation and then closes
        // the screen.
        mine.findViewById(R.id.btn_change).performClick();
        confirmDialog();
        waitFor(finishing(mine));
        assertEquals(1, row("parts", "title", title).get("status").getAsInt());

        UserSession.logout(context);
        // The offer below is made under this second login.
        logIn(context, server);
        PublishComponentSupplyActivity offer = open(PublishComponentSupplyActivity.class,
                new Intent(context, PublishComponentSupplyActivity.class).putExtra("INTENT_TYPE_PAR", item).putExtra("INTENT_TYPE", 1));
        setText(offer, R.id.tv_detail, "I take it for 300 yuan");
        tap(offer.findViewById(R.id.btn_publish));
        waitFor(finishing(offer));

        UserSession.logout(context);
        // Logs the seller back in: the user data that UserApi.login returns for the phone number
        // goes into the session.
        UserSession.login(context, SessionResolver.getSession(context),
                (com.garnevex.chop.model.User) app.api.UserApi.login(context, tel, "secret", null, null).getData());
        ComponentSaleBidInfoActivity bids = open(ComponentSaleBidInfoActivity.class, new Intent(context,
                ComponentSaleBidInfoActivity.class).putExtra("INTENT_PRODUCT_ID", item.getProductId()));
        waitFor(hasRows(bids, ComponentWantBuy.class, 1));
        ListView view = list(bids.getWindow().getDecorView());
        // The adapter renders the first offer's row without a layout pass, and its accept button
        // is clicked.
        final TextView accept = (TextView) view.getAdapter().getView(view.getHeaderViewsCount(), null, view).findViewById(R.id.btn_accept);
        accept.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The accept button is disabled once the server has accepted the offer.
                return !accept.isEnabled();
            }
        });
        // Accepting sets the sale's status to 2 and the accepted bid's status to 1.
        assertEquals(2, row("parts", "title", title).get("status").getAsInt());
        assertEquals(1, row("bids", "message", "I take it for 300 yuan").get("status").getAsInt());
    }

    @Test
    public void browsesFlashSalesAndPartCompaniesAndPutsAMallPartInTheCart() throws Exception {
        String uid = logIn(context, server);
        ComponentFlashSaleActivity sales = open(ComponentFlashSaleActivity.class, new Intent());
        waitFor(hasRows(sales, ComponentDetails.class, 1));
        for (ComponentDetails sale : rows(sales, ComponentDetails.class)) {
            // Every flash sale listed has status 1, so stopped or sold sales are not shown.
            assertEquals(1, sale.getStatus());
        }
        ComponentCompanyActivity companies = open(ComponentCompanyActivity.class, new Intent());
        waitFor(hasRows(companies, com.garnevex.chop.model.ComponentStoreDetails.class, 2));

        final ComponentDetailsActivity part = open(ComponentDetailsActivity.class,
                new Intent(context, ComponentDetailsActivity.class).putExtra("INTENT_PRODUCT_ID", 703L));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Honda Accord front bumper".equals(text(part.getWindow().getDecorView(), R.id.cd_title));
            }
        });
        assertEquals("Hangzhou Body Parts", text(part.getWindow().getDecorView(), R.id.cd_store_name));
        tap(part.findViewById(R.id.cd_make_order));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The uid is matched with no quotes, as a JSON number, and must be followed
                // directly by product_id 703.
                return server.getTable("carts").contains("\"uid\":" + uid + ",\"product_id\":703");
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the latest dialog is no longer showing before checking for popups.
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("no popup is left over the part once it is in the cart", popup == null || !popup.isShowing());
    }

    @Test
    public void theTitleBarMenuOfAPartLeadsToMyMessages() throws Exception {
        logIn(context, server);
        final ComponentDetailsActivity part = open(ComponentDetailsActivity.class,
                new Intent(context, ComponentDetailsActivity.class).putExtra("INTENT_PRODUCT_ID", 703L));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Honda Accord front bumper".equals(text(part.getWindow().getDecorView(), R.id.cd_title));
            }
        });
        part.findViewById(R.id.iv_more_white).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_message).performClick();
        // The message entry of the menu popup starts MessageActivity.
        assertEquals(MessageActivity.class.getName(), shadowOf(part).getNextStartedActivity().getComponent().getClassName());
    }
}
