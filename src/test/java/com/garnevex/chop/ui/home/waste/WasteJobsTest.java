/*
 * Drives the waste and scrap screens under Robolectric against the shared test API server. The
 * flows cover publishing and quoting on purchase requests, bidding with a deposit, buying part of
 * a lot, accepting a bid, and picking, sorting and filtering. Screens get their results through
 * onActivityResult or Screens.answer. The test follows each screen through the intents it starts,
 * and waitFor idles the main looper until the screen shows the expected state. Direct
 * WasteRequests calls then read back what the server stored.
 */
package com.garnevex.chop.ui.home.waste;

import static com.garnevex.chop.Screens.text;
import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;
import apiserver.TestServer;
import app.api.UserApi;
import app.api.WasteRequests;
import app.bid2.WasteOrderListPresenter;
import app.bid2.WasteStoreController;
import app.chop.helper.SessionResolver;
import app.session.UserSession;
import com.garnevex.chop.R;
import com.garnevex.chop.Screens;
import com.garnevex.chop.model.Region;
import com.garnevex.chop.model.User;
import com.garnevex.chop.model.WasteDetails;
import com.garnevex.chop.model.WastePrice;
import com.garnevex.chop.model.WasteStoreDetails;
import com.garnevex.chop.model.classify.ClassifyItemInfo;
import com.garnevex.chop.model.classify.WasteClassifyInfo;
import com.garnevex.chop.ui.ClassifyActivty;
import com.garnevex.chop.ui.tab.HomeFeedTest;
import com.garnevex.chop.ui.tab.HomeFragment;
import com.garnevex.chop.ui.widget.xlistview.QLXListView;
import http2.RequestResult;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The waste and scrap jobs, through their screens, against the replacement API server. */
@RunWith(RobolectricTestRunner.class)
public class WasteJobsTest {

    /**
     * Shared by all tests in the class and set once before any of them runs; it is used to read
     * the SMS code that a registration generates.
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
        UserSession.logout(context);
    }

    /** Runs the main looper until the condition holds: requests run on background threads. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Runs up to 500 rounds, each running pending main-looper tasks and then sleeping 10 ms,
        // which is about five seconds of sleep; idling lets callbacks that background requests
        // posted to the main thread run.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checks the condition once more after the loop, so a condition that became true in the
        // last round still passes; on failure the message shows the last dialog and toast, to tell
        // where the flow stopped.
        assertTrue("timed out; last dialog: " + dialogText() + "; last toast: " + ShadowToast.getTextOfLatestToast(), done.call());
    }

    private User login(String name, String password) {
        // A direct API call whose returned user is then stored in the session, so later screens
        // and requests act as that user.
        RequestResult result = UserApi.login(context, name, password, null, null);
        assertTrue(result.getText(), result.isSuccess());
        UserSession.login(context, SessionResolver.getSession(context), (User) result.getData());
        return (User) result.getData();
    }

    private User register(String tel) {
        // The tel doubles as the user name, and the password is "pw" plus the tel; the SMS code is
        // read back from the test server.
        assertTrue(UserApi.sendSmsCode(context, tel, "register").isSuccess());
        assertTrue(UserApi.setPassword(context, tel, tel, "pw" + tel, server.getSmsCode(tel), "register", null, null).isSuccess());
        return login(tel, "pw" + tel);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** The screen that the activity starts next, once it has started one. */
    private static Intent next(final Activity activity) throws Exception {
        // Peeking leaves the intent queued until one appears; the get that follows takes it off
        // the queue, so a second call waits for the next start.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The text of the app's last prompt (DialogHelper shows a lone message as its title). */
    private static String dialogText() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns "" when no dialog has been shown or the dialog has no title view; otherwise the
        // title and content texts are joined with nothing between them.
        TextView title = dialog == null ? null : (TextView) dialog.findViewById(R.id.title);
        return title == null ? "" : title.getText() + "" + ((TextView) dialog.findViewById(R.id.content)).getText();
    }

    private WasteDetails lot(long id) {
        // Reads the lot straight from the server rather than through a screen, so assertions see
        // what the server stored; each call is a fresh request.
        return (WasteDetails) WasteRequests.loadWasteDetail(context, id, 2, 0).getData();
    }

    /** The detail screen of a lot, and what its order button opens once the server allows it. */
    private Intent orderFromDetail(long id) throws Exception {
        final WasteBidDetailsActivity detail = start(WasteBidDetailsActivity.class, new Intent().putExtra("INTENT_PRODUCT_ID", id));
        // A title that matches the server's means the detail has loaded, so the order button acts
        // on the loaded lot; lot(id) is requested again on each poll.
        waitFor(() -> text(detail, R.id.cd_descirbe).equals(lot(id).getTitle()));
        detail.findViewById(R.id.wd_make_order).performClick();
        return next(detail);
    }

    @Test
    public void browseThePurchaseRequestsAndPublishOne() throws Exception {
        // The list starts loading at once, and its adapter comes from the presenter that the
        // screen returns from getStore.
        final WasteOrderActivity list = start(WasteOrderActivity.class, new Intent());
        final BaseAdapter rows = ((WasteOrderListPresenter) list.getStore()).getAdapter();
        waitFor(() -> rows.getCount() >= 2);
        for (int i = 0; i < rows.getCount(); i++) {
            assertNotEquals("an expired request is not listed", 813, ((WasteDetails) rows.getItem(i)).getProductId());
        }
        WasteClassifyInfo batteries = new WasteClassifyInfo();
        ClassifyItemInfo top = new ClassifyItemInfo();
        top.setId(6);
        batteries.setItemInfos(java.util.Collections.singletonList(top));
        // Feeds a category result as the picker would return it with request code 14, here a
        // category whose first item has id 6, and the list then reloads filtered.
        list.onActivityResult(14, RESULT_OK, new Intent().putExtra("INTENT_TYPE_PAR", batteries));
        // Waits for exactly one row, lot 812, so the filter replaced the rows instead of adding to
        // them.
        waitFor(() -> rows.getCount() == 1 && ((WasteDetails) rows.getItem(0)).getProductId() == 812);
        // Registers only now, so the list above was browsed while logged out; the uid is kept as a
        // string for the later search.
        String uid = register("13900001601").getUid() + "";
        list.findViewById(R.id.ib_edit).performClick();
        final PublishWasteActivity form = start(PublishWasteActivity.class, next(list));

        form.findViewById(R.id.pw_ok_publish).performClick();
        assertEquals(form.getString(R.string.choice_category), ShadowToast.getTextOfLatestToast());
        // Fills the form as the pickers would, by request code: 5 for the category with its id, 0
        // for the region, 26 for the title and 18 for the note.
        form.onActivityResult(5, RESULT_OK, new Intent().putExtra("RESULT_CONTENT", "Metal-Steel scrap").putExtra("RESULT_ID", 51));
        Region region = new Region();
        region.setProvince("310000");
        region.setCity("310100");
        region.setCityName("Shanghai");
        form.onActivityResult(0, RESULT_OK, new Intent().putExtra("INTENT_TYPE_PAR", region));
        form.onActivityResult(26, RESULT_OK, new Intent().putExtra("RESULT_CONTENT", "Buying steel turnings, 8 t"));
        form.onActivityResult(18, RESULT_OK, new Intent().putExtra("RESULT_CONTENT", "Clean, no oil"));
        ((TextView) form.findViewById(R.id.pw_date)).setText("2030-6-30");
        form.findViewById(R.id.pw_ok_publish).performClick();
        waitFor(form::isFinishing);

        // Takes the first of this user's purchase requests on page 1, at 10 per page; the user is
        // new, so this is the one just published.
        WasteDetails saved = (WasteDetails) ((List<?>) WasteRequests.searchUserWasteBuying(context, uid, 1, 10).getData()).get(0);
        assertEquals("Buying steel turnings, 8 t", saved.getTitle());
        // The category was sent as "Metal-Steel scrap" and is saved as "Steel scrap".
        assertEquals("Steel scrap", saved.getCategoryName());
        assertEquals("2030-06-30", new java.text.SimpleDateFormat("yyyy-MM-dd").format(saved.getDeadLine()));
    }

    @Test
    public void othersQuoteOnARequestAndItsOwnerStopsAndRepublishesIt() throws Exception {
        // The owner publishes through the API directly, and saveWasteInfo returns the new id as a
        // string.
        register("13900001602");
        WasteDetails request = new WasteDetails();
        request.setPublishTitle("Buying cast iron, 3 t");
        request.setCategoryName("Steel scrap");
        request.setCategoryId(51);
        request.setCity("310100");
        request.setPublishDeadLine("2030-1-1");
        request.setInfo("Engine blocks welcome");
        final long id = Long.parseLong((String) WasteRequests.saveWasteInfo(context, request).getData());
        UserSession.logout(context);

        // A second user opens the request and quotes on it, and an empty quote is refused with a
        // toast first.
        register("13900001603");
        final PublishWasteDetailsActivity detail = start(PublishWasteDetailsActivity.class, new Intent().putExtra("INTENT_PRODUCT_ID", id));
        waitFor(() -> text(detail, R.id.tv_waste_title).equals("Buying cast iron, 3 t"));
        detail.findViewById(R.id.pwd_offer_price).performClick();
        final WastePriceActivity quote = start(WastePriceActivity.class, next(detail));
        quote.findViewById(R.id.wast_send).performClick();
        assertEquals(quote.getString(R.string.put_price_msg), ShadowToast.getTextOfLatestToast());
        ((EditText) quote.findViewById(R.id.com_price)).setText("2100 a tonne, we collect");
        quote.findViewById(R.id.wast_send).performClick();
        waitFor(quote::isFinishing);
        UserSession.logout(context);

        // Back as the owner, the message count shows the one quote, and the change button offers
        // to stop the request.
        login("13900001602", "pw13900001602");
        final PublishWasteDetailsActivity mine = start(PublishWasteDetailsActivity.class, new Intent().putExtra("INTENT_PRODUCT_ID", id));
        waitFor(() -> text(mine, R.id.tv_msg_num).equals("1"));
        assertEquals(mine.getString(R.string.stop_bid), text(mine, R.id.btn_change));
        mine.findViewById(R.id.btn_change).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitFor(() -> text(mine, R.id.btn_change).equals(mine.getString(R.string.again_publish)));
        mine.findViewById(R.id.btn_change).performClick();
        // Republishing opens the publish form, and only a new date is set before publishing.
        final PublishWasteActivity again = start(PublishWasteActivity.class, next(mine));
        ((TextView) again.findViewById(R.id.pw_date)).setText("2031-1-1");
        again.findViewById(R.id.pw_ok_publish).performClick();
        waitFor(again::isFinishing);
        // After republishing, the server reports status 1 for the request.
        assertEquals(1, ((WasteDetails) WasteRequests.loadWasteDetail(context, id, 1, 0).getData()).getStatus());
        UserSession.logout(context);

        login("13900001603", "pw13900001603");
        // Lot 813 is closed, so the quote button brings up the ended message instead of the quote
        // screen.
        final PublishWasteDetailsActivity expired = start(PublishWasteDetailsActivity.class, new Intent().putExtra("INTENT_PRODUCT_ID", 813L));
        waitFor(() -> text(expired, R.id.tv_waste_title).equals("Buying aluminium scrap (closed)"));
        expired.findViewById(R.id.pwd_offer_price).performClick();
        waitFor(() -> dialogText().equals("This publication has ended"));
    }

    @Test
    public void aBidStandsOnlyWhenTheBalanceCoversItsDeposit() throws Exception {
        register("13900001604");
        // A fresh user with no balance bids 1200, and the send tap opens the balance dialog, which
        // states the deposit.
        WasteBidPriceActivity poor = start(WasteBidPriceActivity.class, orderFromDetail(804));
        poor.onActivityResult(20, RESULT_OK, new Intent().putExtra("RESULT_CONTENT", "1200"));
        poor.findViewById(R.id.wast_send).performClick();
        // 10% of 1200 x 10 t, with nothing in the account
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_balance_not_enough)).getText().toString().contains("1200.00"));
        assertEquals("", lot(804).getPrice());
        UserSession.logout(context);

        login("scrapbuyer", "scrap951");
        double balance = Double.parseDouble(lot(804).getBalance());
        final WasteBidPriceActivity bid = start(WasteBidPriceActivity.class, orderFromDetail(804));
        bid.onActivityResult(20, RESULT_OK, new Intent().putExtra("RESULT_CONTENT", "900"));
        bid.findViewById(R.id.wast_send).performClick();
        // A bid of 900 is refused with the price-too-low prompt, while 1200 goes on to the confirm
        // dialog.
        assertEquals(bid.getString(R.string.price_too_little), dialogText());
        bid.onActivityResult(20, RESULT_OK, new Intent().putExtra("RESULT_CONTENT", "1200"));
        bid.findViewById(R.id.wast_send).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor(bid::isFinishing);
        // Once the bid screen closes, it has started the lot's bid list, which should show the one
        // bid.
        final ListView bids = (ListView) start(WasteBidListActivity.class, next(bid)).findViewById(R.id.lv_waste_bid);
        waitFor(() -> bids.getAdapter().getCount() == 1);
        android.view.View offer = bids.getAdapter().getView(0, null, bids); // 1200 a tonne on the lot's 10 t
        assertEquals("x10吨", ((TextView) offer.findViewById(R.id.tv_num)).getText().toString());
        assertEquals("总价格￥12000.0", ((TextView) offer.findViewById(R.id.tv_total_price)).getText().toString());

        WasteDetails after = lot(804);
        assertEquals("1200", after.getPrice());
        // The balance drops by 1200, the 10% deposit on 1200 a tonne for 10 t, not by the 12000
        // total.
        assertEquals(balance - 1200, Double.parseDouble(after.getBalance()), 0.001);
        final ListView myBids = (ListView) Robolectric.buildActivity(WasteBidActivity.class).setup()
                .windowFocusChanged(true).get().findViewById(R.id.listview);
        // Scans every row for lot 804 instead of relying on its position in the user's own bids.
        waitFor(() -> {
            boolean found = false;
            for (int i = 0; i < myBids.getCount(); i++) {
                Object row = myBids.getItemAtPosition(i);
                found |= row instanceof WasteDetails && ((WasteDetails) row).getProductId() == 804;
            }
            return found;
        });
        assertFalse("a short, last page offers no more", ((QLXListView) myBids).isPullLoadEnable());
    }

    @Test
    public void buyALotNowAndAcceptABidOnMyOwnLot() throws Exception {
        register("13900001605");
        final int left = lot(803).getAmount();
        final WasteMakeOrderActivity order = start(WasteMakeOrderActivity.class, orderFromDetail(803));
        ((EditText) order.findViewById(R.id.et_num)).setText(String.valueOf(left + 1));
        order.findViewById(R.id.tv_send).performClick();
        // Asking for one more unit than is left is refused with the most-number toast.
        assertEquals(order.getString(R.string.waste_most_num), ShadowToast.getTextOfLatestToast());
        ((EditText) order.findViewById(R.id.et_num)).setText("20");
        order.findViewById(R.id.tv_send).performClick();
        waitFor(() -> dialogText().equals(order.getString(R.string.waste_order)));
        assertEquals(left - 20, lot(803).getAmount());
        final WasteBidDetailsActivity detail = start(WasteBidDetailsActivity.class, new Intent().putExtra("INTENT_PRODUCT_ID", 803L));
        waitFor(() -> text(detail, R.id.cd_descirbe).equals(lot(803).getTitle()));
        detail.findViewById(R.id.tv_collect).performClick();
        // Collecting shows both on screen, as the selected state, and on the server, as isCollect
        // 1.
        waitFor(() -> detail.findViewById(R.id.tv_collect).isSelected() && lot(803).getIsCollect() == 1);
        UserSession.logout(context);

        login("scrapbuyer", "scrap951");
        WastePrice price = new WastePrice();
        price.setPriceId(805);
        price.setTitle("650");
        // scrapbuyer bids 650 on lot 805 through the API, so scrapseller has one bid to accept.
        assertTrue(WasteRequests.saveBid(context, price, 1).isSuccess());
        UserSession.logout(context);

        login("scrapseller", "scrap953");
        final WasteBidListActivity bids = start(WasteBidListActivity.class, new Intent().putExtra("INTENT_TYPE_PAR", lot(805)));
        final ListView rows = (ListView) bids.findViewById(R.id.lv_waste_bid);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        // Builds the row's view from the adapter and taps its accept button; the click goes to the
        // listener that the adapter set on that view.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_accept_price).performClick();
        waitFor(() -> dialogText().equals(bids.getString(R.string.bid_success)));
        assertEquals(1, lot(805).getSoldOut());
        // a refused offer's OK leaves the list open and reports no accepted bid
        Thread.sleep(2000); // past the double-tap guard
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_accept_price).performClick();
        waitFor(() -> dialogText().equals("This lot has already been sold"));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertFalse(bids.isFinishing());
        // The result stays cancelled, so the caller is not told that a bid was accepted.
        assertEquals(RESULT_CANCELED, shadowOf(bids).getResultCode());
    }

    @Test
    public void pickAWasteCategoryAndBrowseWasteCompanies() throws Exception {
        WasteCategoryActivity pick = start(WasteCategoryActivity.class, new Intent());
        final ExpandableListView tree = (ExpandableListView) pick.findViewById(R.id.wt_elv);
        waitFor(() -> tree.getExpandableListAdapter() != null);
        ExpandableListAdapter groups = tree.getExpandableListAdapter();
        assertEquals(2, groups.getGroupCount());
        tree.expandGroup(0);
        // With group 0 expanded, flat position 1 is its first child, since position 0 is the group
        // header.
        tree.performItemClick(groups.getChildView(0, 0, false, null, tree), 1, 0);
        // Picking the child puts category id 51 in the result intent, the same id the publish test
        // uses.
        assertEquals(51, shadowOf(pick).getResultIntent().getIntExtra("RESULT_ID", 0));

        final WasteCompanyActivity companies = Robolectric.buildActivity(WasteCompanyActivity.class).setup().windowFocusChanged(true).get();
        final BaseAdapter shops = ((WasteStoreController) companies.getStore()).getAdapter();
        waitFor(() -> shops.getCount() >= 3);
        // a lot's store link reads the store with its lots on sale
        WasteStoreDetails shop = (WasteStoreDetails) WasteRequests.loadStoreInfo(context, 632).getData();
        assertEquals("Chengdu Battery Recovery", shop.getAddress());
        assertEquals(2, shop.getOnSaleSum());
    }

    /** The store ids that the list shows, in order. */
    private static String rows(ListView list) {
        // Skips any row that is not a store and joins the ids with single spaces, e.g. "631 632
        // 633"; an unset adapter gives an empty string.
        String ids = "";
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            ids += row instanceof WasteStoreDetails ? " " + ((WasteStoreDetails) row).getId() : "";
        }
        return ids.trim();
    }

    /** Picks an entry of the companies' sort menu. */
    private static void sort(WasteCompanyActivity companies, int entry) {
        companies.findViewById(R.id.ll_sort).performClick();
        // The menu opens as a popup window, so the entry is found in the application's latest
        // popup rather than in the activity.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
    }

    /**
     * Home, waste section, 企业名录: 好评最多 reloads the companies in that order; 成交最多 with 筛选
     * opened before its list comes (the screen stops, its load ends unanswered), then 本地, reloads
     * them in the user's city.
     */
    @Test
    public void sortAndFilterTheWasteCompanies() throws Exception {
        Region shanghai = new Region();
        shanghai.setCity("310100");
        // Sets the current city to 310100 before the home screen is built, so the local filter
        // later has a city to use.
        SessionResolver.getSession(context).setCurrentRegion(context, shanghai);
        HomeFragment home = HomeFeedTest.home(screens);
        home.getView().findViewById(R.id.rbtn_waste).performClick();
        home.getView().findViewById(R.id.iv_logo4).performClick(); // 企业名录
        // The companies screen is built from the intent that the home screen started, so it gets
        // the extras that the real tap passes.
        ActivityController<WasteCompanyActivity> screen = Robolectric.buildActivity(WasteCompanyActivity.class, next(home.getActivity()))
                .setup().windowFocusChanged(true);
        final WasteCompanyActivity companies = screen.get();
        final ListView list = (ListView) companies.findViewById(R.id.listview);
        // Default order as the server returns it; after the 好评最多 entry the order changes to 632
        // 633 631.
        waitFor(() -> rows(list).equals("631 632 633"));
        sort(companies, R.id.btn_2); // 好评最多
        waitFor(() -> rows(list).equals("632 633 631"));

        sort(companies, R.id.btn_3); // 成交最多
        companies.findViewById(R.id.ll_classify).performClick();
        // Pauses and stops the screen as Android would when the filter opens over it.
        screen.pause().stop();
        ClassifyActivty filter = screens.follow(companies, ClassifyActivty.class);
        ((ViewGroup) filter.findViewById(R.id.rl_place)).getChildAt(0).performClick(); // 本地
        filter.findViewById(R.id.ll_done).performClick();
        waitFor(() -> filter.isFinishing());
        // Restarts the screen, hands it the filter's result and resumes it, in the order Android
        // uses when the user returns from the filter.
        screen.restart();
        Screens.answer(companies, filter);
        screen.resume();
        waitFor(() -> rows(list).equals("631"));
        screen.pause().stop().destroy();
    }
}
