/*
 * Drives the car-dismantling flows against the shared ApiServer: publishing and editing a car, the
 * company list, buying a fixed-price car, accepting a company's bid, confirming an offline payment
 * and handing the car over, and confirming a scrapping receipt and commenting on it. Users are
 * logged in through logIn or Screens.logIn, and screens are driven through their buttons or
 * through onActivityResult with prepared intents. What was stored is then read back from the
 * server's tables as JSON through row and car. On the details screen, btn_change's label shows the
 * car's state, so tests wait for it to change from one string resource to the next before clicking
 * again. After each test the user is logged out and the session region saved at construction is
 * restored, because some tests change it.
 */
package com.garnevex.chop.ui.home.chop;

import static com.garnevex.chop.Screens.follow;
import static com.garnevex.chop.Screens.text;
import static com.garnevex.chop.Screens.waitFor;
import static com.garnevex.chop.ui.home.wholecar.WholeCarAuctionTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;
import apiserver.TestServer;
import app.api.ChopApi;
import app.api.ImmediateBuyApi;
import app.api.OrderSubmitApi;
import app.api.UserApi;
import app.chop.helper.SessionResolver;
import app.session.PreferenceStore;
import app.session.UserSession;
import com.garnevex.chop.R;
import com.garnevex.chop.Screens;
import com.garnevex.chop.helpdesk.KFLoginActivity;
import com.garnevex.chop.model.Area;
import com.garnevex.chop.model.ChopDetatils;
import com.garnevex.chop.model.ChopPrice;
import com.garnevex.chop.model.ChopStoreDetatils;
import com.garnevex.chop.model.MakeOrder;
import com.garnevex.chop.model.OrderImmediatelyInfo;
import com.garnevex.chop.model.PayInfo;
import com.garnevex.chop.model.Region;
import com.garnevex.chop.model.User;
import com.garnevex.chop.model.classify.ChopClassifyInfo;
import com.garnevex.chop.model.dictionnary.Car;
import com.garnevex.chop.service.CCWPublishPhotoService;
import com.garnevex.chop.ui.OrderImmediatelyActivity;
import com.garnevex.chop.ui.SearchPreviewActivity;
import com.garnevex.chop.ui.user.MessageActivity;
import com.garnevex.chop.ui.user.MyOrderCommentActivity;
import com.garnevex.chop.ui.user.MyPublishActivity;
import com.garnevex.chop.ui.user.MyPublishListActivity;
import com.garnevex.chop.ui.user.WalletAndStoreJobsTest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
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

/** Car dismantling (jobs 34-37, 39): publish and edit a car, the company list, a fixed-price car, progress, bids. */
@RunWith(RobolectricTestRunner.class)
public class ChopJobsTest {

    /**
     * Set once before the class and read by row, car and logIn.
     */
    private static ApiServer server;
    private final Context context = RuntimeEnvironment.getApplication();
    private final PreferenceStore session = SessionResolver.getSession(context);
    /**
     * JUnit builds a new instance for each test, so this is the region as it stood before the
     * current test.
     */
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
        // The sleep is in real time, 2100 ms, just over two seconds, so two taps in one test are
        // always at least 2.1 s apart.
        Thread.sleep(2100);
        view.performClick();
    }

    /** The car's row as the server holds it. */
    private static JsonObject car(long productId) {
        return row("products", "product_id", productId);
    }

    /** The row of the table whose key holds the id, as the server holds it. */
    private static JsonObject row(String table, String key, long id) {
        // The whole table is parsed on every call and scanned in order. When no row matches, null
        // is returned, and callers that chain get on it fail with a NullPointerException.
        for (JsonElement e : JsonParser.parseString(server.getTable(table)).getAsJsonArray()) {
            if (e.getAsJsonObject().get(key).getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static void okInLatestDialog() {
        // This expects the most recent dialog to have an R.id.ok button.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
    }

    /** Mine → 我的发布 → 我的拆车 → the car, as the list opens it. */
    static ChopPriceDetailsActivity myCar(Screens.Fresh screens, final long productId) throws Exception {
        MyPublishActivity hub = screens.open(MyPublishActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyPublishActivity.class));
        hub.findViewById(R.id.rl_chop).performClick();
        MyPublishListActivity cars = screens.follow(hub, MyPublishListActivity.class);
        final ListView rows = WalletAndStoreJobsTest.list(cars.getWindow().getDecorView());
        // The one-element array lets the anonymous Callable write the position; -1 means not found
        // yet.
        final int[] at = {-1};
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The scan stops at the first match. For example, with the car at position 1, i =
                // 0 leaves -1, i = 1 sets 1, and the loop ends. A later poll only rescans while
                // nothing has been found.
                for (int i = 0; at[0] < 0 && i < rows.getCount(); i++) {
                    Object row = rows.getItemAtPosition(i);
                    at[0] = row instanceof ChopDetatils && ((ChopDetatils) row).getProductId() == productId ? i : -1;
                }
                return at[0] >= 0;
            }
        });
        rows.performItemClick(null, at[0], 0);
        return screens.follow(cars, ChopPriceDetailsActivity.class);
    }

    /** The logged-in user puts a car up at the price, or for the companies' bids (null), and gets its id. */
    private long publishedCar(String price) {
        ChopDetatils car = new ChopDetatils();
        car.setPrice(price);
        car.setTitle("Chery QQ 2010");
        car.setLinkMan("Liu");
        car.setServiceTel("13900000000");
        car.setCity("110100");
        // The save returns the new id as a string in its data; a null price leaves the car open to
        // companies' bids.
        return Long.parseLong((String) ChopApi.saveProductCarInfo(context, null, car, 0).getData());
    }

    @Test
    public void publishesACarWithAPhoto_thenTheOwnerStopsTheSaleSeesProgressAndEditsIt() throws Exception {
        logIn(context, server);
        Region home = new Region(); // where the home screen located the user
        home.setProvince("110000");
        home.setCity("110100");
        home.setCounty("110105");
        session.setActualRegion(context, home);
        final PublishChopActivity publish = Robolectric.buildActivity(PublishChopActivity.class).setup().get();
        // Tapping publish before a car type is chosen only raises the choice_car_type toast.
        tap(publish.findViewById(R.id.tv_publish_bid));
        assertEquals(publish.getString(R.string.choice_car_type), ShadowToast.getTextOfLatestToast());

        Car type = new Car();
        type.setId(4);
        type.setName("Car");
        Intent area = new Intent().putExtra("extra_province", new Area("110000", "北京市"))
                .putExtra("extra_city", new Area("110100", "北京市")).putExtra("extra_area", new Area("110108", "海淀区"));
        File photo = new File(context.getCacheDir(), "car.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ArrayList<String> photos = new ArrayList<String>();
        photos.add(photo.getPath());
        // Each request code is answered directly with the data it is given here: a car type, the
        // area intent twice, a name, a number, a price and the list of photo paths.
        publish.onActivityResult(41, Activity.RESULT_OK, new Intent().putExtra("INTENT_TYPE_PAR", type));
        publish.onActivityResult(PublishChopActivity.REQUEST_AREA, Activity.RESULT_OK, area);
        publish.onActivityResult(40, Activity.RESULT_OK, area);
        publish.onActivityResult(17, Activity.RESULT_OK, new Intent().putExtra("RESULT_CONTENT", "Liu"));
        publish.onActivityResult(16, Activity.RESULT_OK, new Intent().putExtra("RESULT_CONTENT", "13900000001"));
        publish.onActivityResult(20, Activity.RESULT_OK, new Intent().putExtra("RESULT_CONTENT", "15000"));
        publish.onActivityResult(8888, Activity.RESULT_OK, new Intent().putStringArrayListExtra("EXTRA_PHOTO_RESULT", photos));
        // A visible first image slot shows that the photo path was taken.
        assertEquals(View.VISIBLE, publish.findViewById(R.id.chop_img1).getVisibility());
        tap(publish.findViewById(R.id.tv_publish_price));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return publish.isFinishing();
            }
        });
        Intent myList = shadowOf(publish).getNextStartedActivity();
        assertEquals(MyPublishListActivity.class.getName(), myList.getComponent().getClassName());
        assertEquals("chop", myList.getStringExtra("contant_type"));
        // Started services are drained until the photo upload appears, because its constant_id
        // extra is the only place the new car's id is read from.
        Intent upload = shadowOf(publish).getNextStartedService();
        while (!CCWPublishPhotoService.class.getName().equals(upload.getComponent().getClassName())) {
            upload = shadowOf(publish).getNextStartedService();
        }
        final long id = Long.parseLong(upload.getStringExtra("constant_id"));
        assertEquals("15000", car(id).get("price").getAsString());
        assertEquals("110108", car(id).get("license_plate_county").getAsString());
        // Robolectric only records started services, so the upload service is created and run by
        // hand with the recorded intent.
        Robolectric.buildService(CCWPublishPhotoService.class).create().get().onStartCommand(upload, 0, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return car(id).has("product_images");
            }
        });

        ownerStopsTheSaleSeesProgressAndEditsTheCar(id);
    }

    /**
     * The owner's view of the car from My publications, the app now without a location fix:
     * progress, stop the sale, publish it again without its photo at a lower price.
     */
    private void ownerStopsTheSaleSeesProgressAndEditsTheCar(final long id) throws Exception {
        // A null region stands for the app having no location fix while the owner views the car.
        session.setActualRegion(context, null);
        final ChopPriceDetailsActivity details = myCar(screens, id);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The stop_publish label means the details have loaded for a car that is on sale.
                return details.getString(R.string.stop_publish).equals(text(details, R.id.btn_change));
            }
        });
        assertEquals(View.GONE, details.findViewById(R.id.ll_order).getVisibility());

        details.findViewById(R.id.rl_waste_progress).performClick();
        ChopWasteProgressActivity progress = follow(details, ChopWasteProgressActivity.class);
        ListView steps = (ListView) progress.findViewById(R.id.lv_waste_progress);
        assertEquals("the registration is to be cancelled: all steps", 8, steps.getAdapter().getCount());
        View first = steps.getAdapter().getView(0, null, steps);
        assertEquals("发布信息", ((TextView) first.findViewById(R.id.tv_progress)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_progress_car).getVisibility());
        assertEquals("申请取消", ((TextView) steps.getAdapter().getView(4, null, steps).findViewById(R.id.tv_progress)).getText().toString());

        details.findViewById(R.id.btn_change).performClick();
        okInLatestDialog();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return details.getString(R.string.again_publish).equals(text(details, R.id.btn_change));
            }
        });
        // Stopping the sale leaves bid_status at 3 on the server; publishing again below sets it
        // back to 1.
        assertEquals("3", car(id).get("bid_status").getAsString());

        details.findViewById(R.id.btn_change).performClick();
        final PublishChopActivity edit = follow(details, PublishChopActivity.class);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.ll_photo).getVisibility());
        // Removing the only photo before publishing again is why product_images is expected to be
        // an empty array.
        edit.findViewById(R.id.ll_photo).findViewById(R.id.chop_imgremove1).performClick();
        edit.onActivityResult(20, Activity.RESULT_OK, new Intent().putExtra("RESULT_CONTENT", "14000"));
        tap(edit.findViewById(R.id.tv_publish_price));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        assertEquals("14000", car(id).get("price").getAsString());
        assertEquals("1", car(id).get("bid_status").getAsString());
        assertEquals(0, car(id).getAsJsonArray("product_images").size());
    }

    @Test
    public void listsOpenDismantlingCompaniesFiltersThemByCityAndSearches() throws Exception {
        final ChopCompanysActivity companies = Robolectric.buildActivity(ChopCompanysActivity.class).setup().get();
        companies.onWindowFocusChanged(true);
        final ListView list = (ListView) companies.findViewById(R.id.layout_refresh).findViewById(R.id.listview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The wait is on a prefix, so the next line can compare the full list and report
                // it.
                return names(list).startsWith("[Chaoyang");
            }
        });
        assertEquals("[Chaoyang Car Dismantling Co., Haidian Auto Recycling, Tianhe Scrap Car Center]", names(list));

        ChopClassifyInfo guangzhou = new ChopClassifyInfo();
        guangzhou.setLocation(440100);
        // Request code 10 returns a classification whose location narrows the list to a single
        // company.
        companies.onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("INTENT_TYPE_PAR", guangzhou));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "[Tianhe Scrap Car Center]".equals(names(list));
            }
        });

        companies.findViewById(R.id.ib_search).performClick();
        Intent search = shadowOf(companies).getNextStartedActivity();
        assertEquals(SearchPreviewActivity.class.getName(), search.getComponent().getClassName());
        // With a default of 0, a missing extra fails the check just as a wrong value does.
        assertEquals(2, search.getIntExtra("SEARCH_TYPE", 0));
    }

    private static String names(ListView list) {
        ArrayList<String> names = new ArrayList<String>();
        // No adapter gives "[]", and rows that are not ChopStoreDetatils are skipped.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof ChopStoreDetatils) {
                names.add(((ChopStoreDetatils) row).getTitle());
            }
        }
        return names.toString();
    }

    @Test
    public void aBuyerCollectsAddsToCartAndBuysAFixedPriceCar() throws Exception {
        // The buyer's uid is used to find its rows in the raw table text below.
        final String uid = logIn(context, server);
        ChopDetatils listing = new ChopDetatils();
        listing.setProductId(521);
        final ChopPriceDetailsActivity details = Robolectric.buildActivity(ChopPriceDetailsActivity.class,
                new Intent(context, ChopPriceDetailsActivity.class).putExtra("INTENT_TYPE_PAR", listing)).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The screen's chopDetail field being set is taken as the sign that the car has
                // loaded.
                return details.chopDetail != null;
            }
        });
        assertEquals("Volkswagen Lavida 2014, for dismantling", text(details, R.id.cpd_descirbe));

        details.findViewById(R.id.btn_collect).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return details.findViewById(R.id.btn_collect).isSelected();
            }
        });
        // The check looks at the table's JSON text, so it depends on uid being written just before
        // product_id.
        assertTrue(server.getTable("collections").contains("\"uid\":" + uid + ",\"product_id\":521"));

        // This is a timed tap, because it follows the collect click closely enough to be ignored
        // otherwise.
        tap(details.findViewById(R.id.btn_add_shoppingcar));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.getTable("carts").contains("\"uid\":" + uid + ",\"product_id\":521");
            }
        });

        details.findViewById(R.id.btn_order).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent in place, so the get below still reads it.
                return shadowOf(details).peekNextStartedActivity() != null;
            }
        });
        assertEquals(OrderImmediatelyActivity.class.getName(),
                shadowOf(details).getNextStartedActivity().getComponent().getClassName());

        details.findViewById(R.id.tv_contact).performClick();
        assertEquals(KFLoginActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        details.findViewById(R.id.ib_share).performClick();
        // The share button opens a popup window, which is found through the application's shadow.
        assertTrue("the menu with the share entry shows", shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_share).isShown());
    }

    @Test
    public void theOwnerAcceptsACompanysBid_theServerRefusesASecondAcceptance() throws Exception {
        logIn(context, server);
        User owner = UserSession.getCurrentUser(SessionResolver.getSession(context));
        long id = publishedCar(null);
        // logIn is called again before bidding, and afterwards the owner is logged back in from
        // the saved User.
        logIn(context, server);
        ChopPrice offer = new ChopPrice();
        offer.setPrice("9000");
        assertTrue(ChopApi.saveProductBid(context, offer, id).isSuccess());
        UserSession.login(context, SessionResolver.getSession(context), owner);

        ChopDetatils mine = new ChopDetatils();
        mine.setProductId(id);
        // The uid is parsed to an int here, so a non-numeric uid would throw.
        mine.setUid(Integer.parseInt(owner.getUid()));
        MessageActivity centre = Robolectric.buildActivity(MessageActivity.class).setup().get(); // Mine's message centre
        final ListView notes = (ListView) centre.findViewById(R.id.listview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only rows beyond the header and footer views count as notes.
                return notes.getAdapter().getCount() > notes.getHeaderViewsCount() + notes.getFooterViewsCount();
            }
        });
        // The first note after the headers is opened through its content view.
        notes.getAdapter().getView(notes.getHeaderViewsCount(), null, notes).findViewById(R.id.tv_content).performClick();
        final ChopBidListActivity bids = follow(centre, ChopBidListActivity.class);
        final ExpandableListView list = (ExpandableListView) bids.findViewById(R.id.bid_elv);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getExpandableListAdapter() != null;
            }
        });
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        // Group 0's first child is the company's bid whose accept button is tapped.
        View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        tap(row.findViewById(R.id.accept_price));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.ok) != null;
            }
        });
        okInLatestDialog();
        // The bid list returns the accepted price to its caller.
        assertEquals("9000", shadowOf(bids).getResultIntent().getStringExtra("RESULT_CONTENT"));
        // After acceptance the server marks the car with status 2 and soldout 1.
        assertEquals("2", car(id).get("status").getAsString());
        assertEquals("1", car(id).get("soldout").getAsString());
        handsTheCarOverGivingTheBankCard(mine);

        // The bid list is rebuilt from the same intent and the same bid is submitted again; the
        // server's refusal shows up as the dialog text waited for below.
        final ChopBidListActivity again = Robolectric.buildActivity(ChopBidListActivity.class, bids.getIntent()).setup().get();
        final ExpandableListView list2 = (ExpandableListView) again.findViewById(R.id.bid_elv);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list2.getExpandableListAdapter() != null;
            }
        });
        again.submitBid((ChopPrice) list2.getExpandableListAdapter().getChild(0, 0));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.content) != null
                        && "This car has already been sold".equals(((TextView) d.findViewById(R.id.content)).getText().toString());
            }
        });
    }

    /** A buyer buys the owner's car at its price and pays outside the app; from My publications the owner confirms the money and hands the car over. */
    @Test
    public void theOwnerConfirmsTheMoneyOfACarPaidOfflineThenHandsItOver() throws Exception {
        logIn(context, server);
        User owner = UserSession.getCurrentUser(session);
        long id = publishedCar("12000");
        String buyer = logIn(context, server);
        // An address for the buyer is saved before the order is made through the API.
        UserApi.saveUserAddress(context, buyer, "Li Lei", "13900001111", "330000", "330100", "330106", "8 West Lake Road", true);
        MakeOrder item = new MakeOrder();
        item.setProductId(id);
        item.setCount(1);
        // A bare Activity is opened only to host the buying API calls, which take an Activity.
        Activity host = screens.open(Activity.class, new Intent());
        // The order's data feeds the payment call, and that payment's data is marked as paid
        // offline; each step depends on the one before it.
        OrderImmediatelyInfo order = (OrderImmediatelyInfo) ImmediateBuyApi.immediatelyBuying(host, buyer, item).getData();
        PayInfo payment = (PayInfo) ImmediateBuyApi.saveImmediatelyBuying(host, buyer, order).getData();
        assertTrue(OrderSubmitApi.offlinePayment(context, payment).isSuccess());
        UserSession.login(context, session, owner);

        final ChopPriceDetailsActivity details = myCar(screens, id);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return details.getString(R.string.order_confirm_receipt).equals(text(details, R.id.btn_change));
            }
        });
        details.findViewById(R.id.btn_change).performClick();
        okInLatestDialog();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return details.getString(R.string.deliver_car).equals(text(details, R.id.btn_change));
            }
        });
        // Confirming the money moves the order to status 2 on the server.
        assertEquals("2", row("orders", "order_id", payment.getOrderId()).get("status").getAsString());
        details.findViewById(R.id.btn_change).performClick();
        okInLatestDialog(); // paid outside the app: no bank card asked
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return details.getString(R.string.buyer_close_car).equals(text(details, R.id.btn_change));
            }
        });
        // Handing over moves the car to status 3.
        assertEquals("3", car(id).get("status").getAsString());
    }

    /** The owner hands the sold car over; the bank card's holder must be a real (Chinese) name. */
    private void handsTheCarOverGivingTheBankCard(ChopDetatils mine) throws Exception {
        final ChopPriceDetailsActivity details = Robolectric.buildActivity(ChopPriceDetailsActivity.class,
                new Intent(context, ChopPriceDetailsActivity.class).putExtra("INTENT_TYPE_PAR", mine).putExtra("INTENT_TYPE", "mine")).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return details.getString(R.string.deliver_car).equals(text(details, R.id.btn_change));
            }
        });
        details.findViewById(R.id.btn_change).performClick();
        Dialog bank = ShadowDialog.getLatestDialog();
        ((TextView) bank.findViewById(R.id.et_user_name)).setText("Liu");
        ((TextView) bank.findViewById(R.id.et_card_num)).setText("6222020000000001");
        // A Latin-letter holder name is refused with the real_name_ten toast and the dialog stays
        // open, so the same dialog is filled again with a Chinese name.
        bank.findViewById(R.id.ok).performClick();
        assertEquals(details.getString(R.string.real_name_ten), ShadowToast.getTextOfLatestToast());
        ((TextView) bank.findViewById(R.id.et_user_name)).setText("刘洋");
        bank.findViewById(R.id.ok).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return details.getString(R.string.buyer_close_car).equals(text(details, R.id.btn_change));
            }
        });
        // The card number entered in the dialog is what the server stores for the car.
        assertEquals("6222020000000001", car(mine.getProductId()).get("bank_card").getAsString());
    }

    /** The owner of the car sold to a dismantler opens it from My publications, confirms the receipt and comments. */
    @Test
    public void theOwnerConfirmsTheScrappingReceiptThenComments() throws Exception {
        // This account is expected to own car 531, which is opened below without being published
        // first.
        Screens.logIn("hangzhoubody");
        final ChopPriceDetailsActivity details = myCar(screens, 531);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return details.getString(R.string.receive_receipt).equals(text(details, R.id.btn_change));
            }
        });
        details.findViewById(R.id.btn_change).performClick();
        okInLatestDialog();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return details.getString(R.string.evaluate).equals(text(details, R.id.btn_change));
            }
        });
        // Confirming the receipt sets the car's status to 10, and the comment below sets
        // is_comment to 1.
        assertEquals("10", car(531).get("status").getAsString());
        details.findViewById(R.id.btn_change).performClick();
        final MyOrderCommentActivity comment = screens.follow(details, MyOrderCommentActivity.class);
        // A good rating and a text are both filled in before ok is pressed, and the screen
        // finishing is taken as the comment having been sent.
        comment.findViewById(R.id.btn_good).performClick();
        ((TextView) comment.findViewById(R.id.content)).setText("Dismantled on time");
        comment.findViewById(R.id.ok).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return comment.isFinishing();
            }
        });
        assertEquals("1", car(531).get("is_comment").getAsString());
    }
}
