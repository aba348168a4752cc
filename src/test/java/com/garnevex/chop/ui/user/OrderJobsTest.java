/*
 * Drives the cart, buy-now, payment and order-handling screens under Robolectric against the test
 * server, acting as a fresh buyer and as the server's seller and buyer accounts in turn. Orders
 * are placed through the screens or with placeOrder's two API calls, then found on order and
 * message lists with orderRow, which polls until a visible list holds a row with the order id.
 * Each step's effect is checked in the server's tables through rows, orderField and waitForOrder,
 * because the screens send their requests asynchronously. The pay helper chooses a method in the
 * pay dialog; setUp grants permissions and logOut clears the session after each test.
 */
package com.garnevex.chop.ui.user;

import static com.garnevex.chop.Screens.answer;
import static com.garnevex.chop.Screens.click;
import static com.garnevex.chop.Screens.dialogWith;
import static com.garnevex.chop.Screens.follow;
import static com.garnevex.chop.Screens.logIn;
import static com.garnevex.chop.Screens.open;
import static com.garnevex.chop.Screens.text;
import static com.garnevex.chop.Screens.type;
import static com.garnevex.chop.Screens.waitFor;
import static com.garnevex.chop.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;
import apiserver.TestServer;
import app.api.CartOrderApi;
import app.api.ChopApi;
import app.api.ImmediateBuyApi;
import app.api.MallApi;
import app.api.OrderApi;
import app.api.OrderSubmitApi;
import app.api.UserApi;
import app.api.WasteRequests;
import app.bid2.CartPresenter;
import app.chop.helper.SessionResolver;
import app.session.GuideHelper;
import app.session.UserSession;
import com.garnevex.chop.R;
import com.garnevex.chop.Screens;
import com.garnevex.chop.model.MakeOrder;
import com.garnevex.chop.model.MallOrder;
import com.garnevex.chop.model.OrderImmediatelyInfo;
import com.garnevex.chop.model.PayInfo;
import com.garnevex.chop.model.User;
import com.garnevex.chop.model.WastePrice;
import com.garnevex.chop.service.CCWPublishPhotoService;
import com.garnevex.chop.model.UserMessage;
import com.garnevex.chop.ui.AppealActivity;
import com.garnevex.chop.ui.Comment;
import com.garnevex.chop.ui.StoreDetailActivity;
import com.garnevex.chop.pay.unionpay.UnionPayActivity;
import com.garnevex.chop.ui.LogisticsActivity;
import com.garnevex.chop.ui.OrderImmediatelyActivity;
import com.garnevex.chop.ui.photo.SelectPictureActivity;
import com.garnevex.chop.ui.shoppingcar.OrderPayActivity;
import com.garnevex.chop.ui.tab.CartFragment;
import com.garnevex.chop.ui.tab.MainActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unionpay.UPPayResultActivity;

import java.io.FileOutputStream;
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

/** Cart, buy-now, payment and the order jobs of buyer and seller through their screens. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /**
     * Set once in startServer before any test and shared by every test and static helper.
     */
    static ApiServer server;
    final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    @Rule
    public final Screens.Fresh screens = new Screens.Fresh();

    @Before
    public void setUp() {
        GuideHelper.markGuideShown(context);
        // Phone-state and NFC permissions are granted before each test, so screens that check them
        // while starting find them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.NFC);
    }

    @After
    public void logOut() {
        // Clears the session, so the next test's buyer or logIn starts without one.
        UserSession.logout(context);
    }

    /** A new buyer (password "secret1"), logged in, with a default address unless told otherwise. */
    User buyer(boolean withAddress) {
        // "137" plus the microsecond clock modulo 10^8, zero-padded to eight digits; e.g. nanoTime
        // 9876543210000 gives 9876543210 µs, modulo 100000000 gives 76543210, so the number is
        // 13776543210.
        String tel = String.format("137%08d", (System.nanoTime() / 1000) % 100000000L);
        UserApi.sendSmsCode(context, tel, "register");
        UserApi.setPassword(context, tel, tel, "secret1", server.getSmsCode(tel), "register", null, null);
        User user = logIn(tel);
        // The saved address is marked default; the buy-now and checkout screens show it, and
        // buyer(false) leaves the buyer without one, which the refusals test needs.
        if (withAddress) {
            UserApi.saveUserAddress(context, user.getUid(), "Li Lei", "13900001111", "330000", "330100", "330106", "8 West Lake Road", true);
        }
        return user;
    }

    static MakeOrder item(long productId, int type, String storeId, int seller, int count) {
        // Arguments in order: product id, order type, store id as a string, seller uid, count;
        // e.g. item(703, 2, "622", 942, 1) is one of product 703 from store 622 whose seller uid
        // is 942.
        MakeOrder order = new MakeOrder();
        order.setProductId(productId);
        order.setOrderType(type);
        order.setStoreId(storeId);
        order.setUid(seller);
        order.setCount(count);
        return order;
    }

    /** A buy-now order made with the app's two calls, as OrderImmediatelyPresenter makes it. */
    static String placeOrder(Activity host, User buyer, MakeOrder item) {
        // The first call returns the order's details, which the second saves; its PayInfo carries
        // the new order id, returned as a string to match how rows compares order_id.
        OrderImmediatelyInfo info = (OrderImmediatelyInfo) ImmediateBuyApi.immediatelyBuying(host, buyer.getUid(), item).getData();
        PayInfo pay = (PayInfo) ImmediateBuyApi.saveImmediatelyBuying(host, buyer.getUid(), info).getData();
        return String.valueOf(pay.getOrderId());
    }

    /** The rows of a server table whose field has the value. */
    static List<JsonObject> rows(String table, String field, String value) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : JsonParser.parseString(server.getTable(table)).getAsJsonArray()) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && value.equals(v.getAsString())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    static String orderField(String id, String field) {
        // Takes the first orders row with this id; with no such row get(0) throws
        // IndexOutOfBoundsException.
        return rows("orders", "order_id", id).get(0).get(field).getAsString();
    }

    static void waitForOrder(final String id, final String field, final String value) throws Exception {
        // Polls until the order's field reads value, since screens send their changes
        // asynchronously.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return value.equals(orderField(id, field));
            }
        });
    }

    /** Chooses the way to pay (R.id.rl_alipay, rl_wxpay, rl_UPPay, rl_offline) in the pay-method dialog. */
    static void pay(int method) throws Exception {
        // The method is clicked before btn_confirm_pay, so the choice is set when the confirm is
        // pressed.
        Dialog dialog = dialogWith(R.id.btn_confirm_pay);
        dialog.findViewById(method).performClick();
        dialog.findViewById(R.id.btn_confirm_pay).performClick();
    }

    /** The row of the order (or of a message about it) in the list of the page on screen, bound anew once the list shows it. */
    static View orderRow(final Activity orders, final String id) throws Exception {
        // One-element arrays let the Callable hand back both the list and the matching position.
        final ListView[] found = new ListView[1];
        final int[] at = new int[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The list is looked up again on every poll, since the page can show a different
                // list once it has loaded.
                found[0] = listWithRows(orders.getWindow().getDecorView());
                for (at[0] = 0; found[0] != null && at[0] < found[0].getCount(); at[0]++) {
                    Object row = found[0].getItemAtPosition(at[0]);
                    // Rows are matched by order id whether they are MallOrder or UserMessage
                    // items; any other item gives null, which never equals id.
                    if (id.equals(row instanceof MallOrder ? ((MallOrder) row).getOrderId()
                            : row instanceof UserMessage ? ((UserMessage) row).getOrderId() : null)) {
                        return true;
                    }
                }
                return false;
            }
        });
        // at[0] still holds the matching position; the row view is bound anew with no convert
        // view, so its buttons act on this order.
        return found[0].getAdapter().getView(at[0], null, found[0]);
    }

    static ListView listWithRows(View view) {
        // Only a shown ListView with id listview and more items than headers plus footers counts;
        // e.g. one header, one footer and a count of 2 is passed over. A ListView that fails is
        // not searched into, because of the else.
        if (view instanceof ListView && view.getId() == R.id.listview && view.isShown()) {
            ListView list = (ListView) view;
            if (list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()) {
                return list;
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listWithRows(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void cartGroupsQuantityDeleteThenCheckOutAndWechatPayLeavesTheOrderUnpaid() throws Exception {
        final User user = buyer(true);
        // Products 703 ×2 and 704 ×1 from store 622 with order type 2, and 801 ×1 from store 631
        // with type 3.
        assertTrue(CartOrderApi.addToCart(context, item(703, 2, "622", 942, 2)).isSuccess());
        assertTrue(CartOrderApi.addToCart(context, item(704, 2, "622", 942, 1)).isSuccess());
        assertTrue(CartOrderApi.addToCart(context, item(801, 3, "631", 931, 1)).isSuccess());
        // Both the session index and INTENT_TYPE are 2, the tab that the wait below expects to
        // hold a CartFragment with a view.
        SessionResolver.getSession(context).setCurrentIndex(context, 2);
        final MainActivity main = open(MainActivity.class, new Intent().putExtra("INTENT_TYPE", 2));
        final CartFragment[] tab = new CartFragment[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                    // Only fragments whose view exists are kept, so the adapter read below belongs
                    // to a fragment on screen.
                    tab[0] = f instanceof CartFragment && f.getView() != null ? (CartFragment) f : tab[0];
                }
                // The type-2 cart shows one group, store 622, with its two lines.
                return tab[0] != null && ((CartPresenter) tab[0].getStore()).getAdapter().getGroupCount() == 1
                        && ((CartPresenter) tab[0].getStore()).getAdapter().getChildrenCount(0) == 2;
            }
        });
        final CartPresenter cart = (CartPresenter) tab[0].getStore();
        final ExpandableListView list = (ExpandableListView) main.findViewById(R.id.expandablelistview);

        // The add button of group 0, child 0 raises product 703 on the server from 2 to 3.
        cart.getAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.iv_count_add).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows("carts", "product_id", "703").get(0).get("pro_num").getAsInt() == 3;
            }
        });

        // The other tab lists the single line of product 801.
        click(main, R.id.rbtn_waste);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cart.getAdapter().getGroupCount() == 1 && cart.getAdapter().getChildrenCount(0) == 1;
            }
        });
        // Delete, choose all, then pay and confirm remove the 801 line: the user's cart rows drop
        // from 3 to 2 and the tab shows no group.
        click(main, R.id.ll_delete);
        click(main, R.id.cball_choose);
        click(main, R.id.btn_pay);
        dialogWith(R.id.ok).findViewById(R.id.ok).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows("carts", "uid", user.getUid()).size() == 2 && cart.getAdapter().getGroupCount() == 0;
            }
        });

        // Back on the first tab, which must show its group again with mode 0 before choosing all.
        click(main, R.id.rbtn_component);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cart.getAdapter().getGroupCount() == 1 && cart.getMode() == 0;
            }
        });
        click(main, R.id.cball_choose);
        // Choosing all counts the two lines of store 622.
        assertEquals(2, cart.getCount());
        click(main, R.id.btn_pay);
        final OrderPayActivity checkout = follow(main, OrderPayActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // 2430 = 3 × 650 for product 703 plus 1 × 480 for product 704, the unit prices the
                // price and buy-now tests see.
                return text(checkout, R.id.tv_total_price).contains("2430") && text(checkout, R.id.tv_address).contains("West Lake");
            }
        });
        Thread.sleep(2100);
        click(checkout, R.id.btn_submit);
        pay(R.id.rl_wxpay);
        waitForToast(context.getString(R.string.pay_wx_uninstall));

        // The order screen is started after the rl_wxpay choice, with the uninstalled toast shown.
        assertEquals(MyOrderActivity.class.getName(), shadowOf(checkout).getNextStartedActivity().getComponent().getClassName());
        List<JsonObject> orders = rows("orders", "buyer_uid", user.getUid());
        assertEquals(1, orders.size());
        // The one order is stored with status 1, the total 2430 and the default address, and both
        // lines have left the cart.
        assertEquals(1, orders.get(0).get("status").getAsInt());
        assertEquals("2430", orders.get(0).get("total").getAsString());
        assertEquals("8 West Lake Road", orders.get(0).get("address").getAsString());
        assertTrue(rows("carts", "uid", user.getUid()).isEmpty());
    }

    @Test
    public void buyNowWithAnotherQuantityThenAlipayLeavesTheOrderUnpaid() throws Exception {
        User user = buyer(true);
        final OrderImmediatelyActivity buy = open(OrderImmediatelyActivity.class,
                new Intent().putExtra("INTENT_TYPE_PAR", item(704, 2, "622", 942, 1)));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // One of product 704 costs 480; after the add it must read 960 = 2 × 480.
                return text(buy, R.id.tv_total_price).contains("480");
            }
        });
        click(buy, R.id.iv_count_add);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(buy, R.id.tv_total_price).contains("960");
            }
        });
        // Cleared so the toast read below comes only from the submit and payment steps.
        ShadowToast.reset();
        click(buy, R.id.btn_submit);
        pay(R.id.rl_alipay);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(buy).peekNextStartedActivity() != null;
            }
        });
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertEquals(MyOrderActivity.class.getName(), shadowOf(buy).getNextStartedActivity().getComponent().getClassName());
        JsonObject order = rows("orders", "buyer_uid", user.getUid()).get(0);
        assertEquals(1, order.get("status").getAsInt());
        assertEquals("960", order.get("total").getAsString());
        // The stored product line keeps the count of 2 chosen on screen.
        assertEquals(2, order.getAsJsonArray("product_list").get(0).getAsJsonObject().get("pro_num").getAsInt());
    }

    @Test
    public void myOrdersUnionPayIsCancelledThenOfflinePayIsConfirmedBySellerThenCancelAsked() throws Exception {
        User user = buyer(true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // One of product 703 from store 622, ordered through the API.
        final String id = placeOrder(host, user, item(703, 2, "622", 942, 1));

        // contant_index 1 picks the page whose list orderRow then searches for the order.
        MyOrderActivity orders = open(MyOrderActivity.class, new Intent().putExtra("contant_index", 1));
        orderRow(orders, id).findViewById(R.id.btn_confirm).performClick();
        pay(R.id.rl_UPPay);
        UnionPayActivity unionPay = follow(orders, UnionPayActivity.class);
        UPPayResultActivity plugin = follow(unionPay, UPPayResultActivity.class);
        answer(unionPay, plugin);
        waitForToast(context.getString(R.string.pay_cancel));
        // The payments row at index 1 of this user records the unionpay channel, while the order
        // status stays "1".
        assertEquals("unionpay", rows("payments", "uid", user.getUid()).get(1).get("channel").getAsString());
        assertEquals("1", orderField(id, "status"));

        Thread.sleep(3100);
        orderRow(orders, id).findViewById(R.id.btn_confirm).performClick();
        // The offline choice asks for one more confirmation; afterwards pay_type reads "2" and the
        // status is still "1".
        pay(R.id.rl_offline);
        dialogWith(R.id.ok).findViewById(R.id.ok).performClick();
        waitForOrder(id, "pay_type", "2");
        assertEquals("1", orderField(id, "status"));

        // As the seller account, INTENT_UID 622 and INTENT_TYPE 2 list the sales of store 622.
        logIn("hangzhoubody");
        MyOrderActivity sales = open(MyOrderActivity.class, new Intent().putExtra("contant_index", 1)
                .putExtra("INTENT_UID", 622).putExtra("INTENT_TYPE", 2));
        orderRow(sales, id).findViewById(R.id.btn_confirm).performClick();
        dialogWith(R.id.ok).findViewById(R.id.ok).performClick();
        // The seller's confirm moves the status to "2".
        waitForOrder(id, "status", "2");

        logIn(user.getTelNumber());
        // The buyer's cancel sets is_suspend to "2" and adds a message for uid 942, the seller
        // given in the item.
        assertTrue(OrderApi.cancelOrder(context, user.getUid(), id, 2).isSuccess());
        assertEquals("2", orderField(id, "is_suspend"));
        assertEquals("942", rows("messages", "order_id", id).get(0).get("uid").getAsString());

        logIn("hangzhoubody");
        MessageActivity messages = open(MessageActivity.class, new Intent());
        orderRow(messages, id).findViewById(R.id.go).performClick();
        MessageOrderHandleActivity reply = follow(messages, MessageOrderHandleActivity.class);
        final ListView list = (ListView) reply.findViewById(R.id.listview);
        final View[] footer = new View[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The last adapter position is the footer; it and its ll_confirm must both be
                // visible before btn_confirm is clicked.
                footer[0] = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
                return footer[0].getVisibility() == View.VISIBLE // shown once the order is bound
                        && footer[0].findViewById(R.id.ll_confirm).getVisibility() == View.VISIBLE;
            }
        });
        footer[0].findViewById(R.id.btn_confirm).performClick();
        // The seller's reply moves the status to "5".
        waitForOrder(id, "status", "5");
    }

    @Test
    public void sellerChangesPriceAndShipsThenBuyerFollowsLogisticsConfirmsAndRates() throws Exception {
        User user = buyer(true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final String id = placeOrder(host, user, item(703, 2, "622", 942, 1));
        logIn("hangzhoubody");
        MyOrderActivity sales = open(MyOrderActivity.class, new Intent().putExtra("contant_index", 1)
                .putExtra("INTENT_UID", 622).putExtra("INTENT_TYPE", 2));
        orderRow(sales, id).findViewById(R.id.btn_confirm).performClick();
        final EditOrderInfoActivity price = follow(sales, EditOrderInfoActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The edit screen shows the current price of 650 for one of product 703.
                return text(price, R.id.tv_price).contains("650");
            }
        });
        type(price, R.id.edt_new_price, "600");
        Thread.sleep(2100);
        click(price, R.id.btn_confirm);
        // The total becomes 600 while original_price keeps 650.
        waitForOrder(id, "total", "600");
        assertEquals("650", orderField(id, "original_price"));

        logIn(user.getTelNumber());
        // Payment goes through the API: the buyer gets a peerpay number and pays offline, then the
        // seller records receipt.
        PayInfo payment = (PayInfo) OrderApi.getOrderPeerpayNo(context, id, 2, user.getUid()).getData();
        assertTrue(OrderSubmitApi.offlinePayment(context, payment).isSuccess());
        logIn("hangzhoubody");
        assertTrue(OrderApi.mallReceiptPayment(context, id, 2).isSuccess());

        // contant_type carries the order id to the shipping screen.
        final DeliverGoodsActivity ship = open(DeliverGoodsActivity.class,
                new Intent().putExtra("contant_type", id).putExtra("INTENT_TYPE", 2));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(ship, R.id.tv_address).contains("West Lake");
            }
        });
        Thread.sleep(2100);
        click(ship, R.id.rl_logistics);
        final LogisticsCompanyActivity companies = follow(ship, LogisticsCompanyActivity.class);
        final ListView list = (ListView) companies.findViewById(R.id.lv_logistics_company);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The company list must load its three entries before the first one is picked.
                return list.getAdapter() != null && list.getAdapter().getCount() == 3;
            }
        });
        list.performItemClick(null, 0, 0);
        // The chosen name is then shown in tv_logistics_company.
        answer(ship, companies);
        assertEquals("SF Express", text(ship, R.id.tv_logistics_company));
        type(ship, R.id.tv_tracking_number, "SF1234567");
        Thread.sleep(2100);
        click(ship, R.id.btn_confirm);
        // Shipping moves the status to "3" and stores the tracking number as express_no.
        waitForOrder(id, "status", "3");
        assertEquals("SF1234567", orderField(id, "express_no"));

        logIn(user.getTelNumber());
        // contant_index 3 picks the page whose list now holds the shipped order.
        MyOrderActivity orders = open(MyOrderActivity.class, new Intent().putExtra("contant_index", 3));
        View row = orderRow(orders, id);
        row.findViewById(R.id.rl_product).performClick();
        final OrderDetailActivity detail = follow(orders, OrderDetailActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the detail's presenter to load logistics info before opening the
                // logistics screen.
                return ((app.bid2.MallOrderPresenter) detail.getStore()).getLogisticsInfo() != null;
            }
        });
        click(detail, R.id.rl_logistics);
        LogisticsActivity logistics = follow(detail, LogisticsActivity.class);
        assertTrue(text(logistics, R.id.tv_logicNumber).contains("SF1234567"));

        Thread.sleep(3100);
        orderRow(orders, id).findViewById(R.id.btn_confirm).performClick();
        dialogWith(R.id.ok).findViewById(R.id.ok).performClick();
        // The buyer's receipt confirmation moves the status to "10".
        waitForOrder(id, "status", "10");

        // The rating screen is started directly with the order detail read through the API.
        MyOrderCommentActivity.start(orders, (com.garnevex.chop.model.MallOrder) OrderApi.getMallOrderDetail(
                context, user.getUid(), id, 2).getData(), 1);
        MyOrderCommentActivity rate = follow(orders, MyOrderCommentActivity.class);
        click(rate, R.id.btn_good);
        type(rate, R.id.content, "Fits well");
        click(rate, R.id.ok);
        // The rating sets commented to "true" and stores the text in order_comments.
        waitForOrder(id, "commented", "true");
        assertEquals("Fits well", rows("order_comments", "order_id", id).get(0).get("content").getAsString());
        StoreDetailActivity page = open(StoreDetailActivity.class, new Intent().putExtra("INTENT_STOREID", 622).putExtra("INTENT_TYPE", 2));
        ListView comments = WalletAndStoreJobsTest.list(page.getWindow().getDecorView()); // the store's page lists the rating
        // The store page lists that rating as the first item after its headers.
        assertEquals("Fits well", ((Comment) comments.getItemAtPosition(comments.getHeaderViewsCount())).getContent());
    }

    @Test
    public void theBuyerOfAWonLotAppealsFromItsOrderWithAPhoto() throws Exception {
        logIn("wastebuyer");
        WastePrice bid = new WastePrice();
        bid.setPriceId(802);
        bid.setTitle("12000");
        // The bid on price 802 is saved as wastebuyer and then accepted by the seller account,
        // which makes a bid order.
        assertTrue(WasteRequests.saveBid(context, bid, 1).isSuccess());
        logIn("pudongmetal");
        int bidId = rows("waste_bids", "product_id", "802").get(0).get("bid_id").getAsInt();
        assertTrue(ChopApi.acceptUserOffer(context, 0, bidId, 3).isSuccess());
        // The first orders row flagged as a bid order.
        final String id = rows("orders", "is_bid_order", "1").get(0).get("order_id").getAsString();

        logIn("wastebuyer");
        MyOrderActivity orders = open(MyOrderActivity.class, new Intent().putExtra("contant_index", 1));
        orderRow(orders, id).findViewById(R.id.btn_appeal).performClick();
        final AppealActivity appeal = follow(orders, AppealActivity.class);
        click(appeal, R.id.add_pic);
        SelectPictureActivity chooser = follow(appeal, SelectPictureActivity.class);
        // A camera activity is registered for ACTION_IMAGE_CAPTURE so the chooser's camera choice
        // resolves, and the camera and storage permissions are granted.
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "camera";
        cameraApp.activityInfo.name = "camera.Shoot";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(chooser, R.id.btn_one);
        // The camera intent was started for a result; its EXTRA_OUTPUT URI names the file to
        // write.
        Intent camera = shadowOf(chooser).getNextStartedActivityForResult().intent;
        FileOutputStream shot = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // A 40 × 30 JPEG is written at that path, where the camera would have saved its picture.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, shot);
        shot.close();
        // RESULT_OK is delivered for the camera intent, so the chooser reads the written file.
        shadowOf(chooser).receiveResult(camera, Activity.RESULT_OK, null);
        answer(appeal, chooser);
        click(appeal, R.id.tv_right);
        // Submitting with no text shows the appeal_content_null toast.
        waitForToast(context.getString(R.string.appeal_content_null));
        type(appeal, R.id.et_appeal, "Only 2 t of the 3 t were there");
        click(appeal, R.id.tv_right);
        final Intent[] upload = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(appeal).getNextStartedService();
                // getNextStartedService removes each intent it returns, so the first
                // CCWPublishPhotoService intent is kept once found.
                upload[0] = next != null && CCWPublishPhotoService.class.getName().equals(next.getComponent().getClassName()) ? next : upload[0];
                return upload[0] != null;
            }
        });
        // Robolectric records started services without running them, so the upload runs by hand
        // with the same intent.
        Robolectric.buildService(CCWPublishPhotoService.class).create().get().onStartCommand(upload[0], 0, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows("appeals", "order_id", id).get(0).getAsJsonArray("photos").size() == 1;
            }
        });
        // The appeal marks the order with is_suspend "1" and stores the text with one photo.
        assertEquals("1", orderField(id, "is_suspend"));
        assertEquals("Only 2 t of the 3 t were there", rows("appeals", "order_id", id).get(0).get("content").getAsString());
    }

    @Test
    public void refusalsAndChecksAreShownToTheUser() throws Exception {
        // No default address, so buy-now is refused.
        User user = buyer(false);
        final OrderImmediatelyActivity buy = open(OrderImmediatelyActivity.class,
                new Intent().putExtra("INTENT_TYPE_PAR", item(704, 2, "622", 942, 1)));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(buy, R.id.tv_total_price).contains("480");
            }
        });
        click(buy, R.id.btn_submit);
        waitForToast(context.getString(R.string.address_is_empty));

        assertTrue(CartOrderApi.addToCart(context, item(702, 2, "621", 941, 1)).isSuccess());
        String line = rows("carts", "uid", user.getUid()).get(0).get("cart_id").getAsString();
        assertEquals("Not enough in stock", CartOrderApi.updateProductNum(context, user.getUid(), 2, Integer.parseInt(line)).getText());

        UserApi.saveUserAddress(context, user.getUid(), "Li Lei", "13900001111", "330000", "330100", "330106", "8 West Lake Road", true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String id = placeOrder(host, user, item(703, 2, "622", 942, 1));
        PayInfo payment = (PayInfo) OrderApi.getOrderPeerpayNo(context, id, 2, user.getUid()).getData();
        // The sign check returns the refusal text for this payment number.
        assertEquals("The bank has not confirmed this payment",
                MallApi.unionPayValidateSign(context, "signed", payment.getPeerpayNo()).getText());
        // The buyer cannot confirm delivery of this order.
        assertFalse(OrderApi.confirmDelivery(context, user.getUid(), 622, id, 2).isSuccess());

        logIn("hangzhoubody");
        final DeliverGoodsActivity ship = open(DeliverGoodsActivity.class,
                new Intent().putExtra("contant_type", id).putExtra("INTENT_TYPE", 2));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(ship, R.id.tv_address).contains("West Lake");
            }
        });
        // A company without a tracking number gives input_tracking_number; with one, the server
        // refuses because the order cannot be shipped.
        type(ship, R.id.tv_logistics_company, "SF Express");
        Thread.sleep(2100);
        click(ship, R.id.btn_confirm);
        waitForToast(context.getString(R.string.input_tracking_number));
        type(ship, R.id.tv_tracking_number, "SF1");
        Thread.sleep(2100);
        click(ship, R.id.btn_confirm);
        waitForToast("This order cannot be shipped now");

        User rich = logIn("wastebuyer");
        String waste = placeOrder(host, rich, item(801, 3, "631", 931, 1));
        // For wastebuyer the waste order moves to status "2"; the same call for the new buyer
        // returns error number -415.
        assertTrue(OrderApi.confirmPayingWasteOrder(context, rich.getUid(), waste).isSuccess());
        assertEquals("2", orderField(waste, "status"));
        logIn(user.getTelNumber());
        String poor = placeOrder(host, user, item(801, 3, "631", 931, 1));
        assertEquals(-415, OrderApi.confirmPayingWasteOrder(context, user.getUid(), poor).getErrorNo());
    }
}
