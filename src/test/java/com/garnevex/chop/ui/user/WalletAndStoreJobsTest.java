/*
 * UI tests that drive the wallet, store-opening, store dashboard, product management and store
 * page screens under Robolectric against one shared test API server. They check both what the
 * screens show and the server's tables afterwards. The helpers poll: list() waits for the first
 * ListView that has data rows, waitForText and waitForLists retry until a screen shows the
 * expected values, and row() reads a server table as JSON. press and act click a product row's
 * button. The server's data lives on across tests, so tests that change shared rows put them back,
 * and every test logs in itself and is logged out after.
 */
package com.garnevex.chop.ui.user;

import static com.garnevex.chop.Screens.answer;
import static com.garnevex.chop.Screens.click;
import static com.garnevex.chop.Screens.follow;
import static com.garnevex.chop.Screens.logIn;
import static com.garnevex.chop.Screens.open;
import static com.garnevex.chop.Screens.page;
import static com.garnevex.chop.Screens.text;
import static com.garnevex.chop.Screens.type;
import static com.garnevex.chop.Screens.waitAsTimePasses;
import static com.garnevex.chop.Screens.waitFor;
import static com.garnevex.chop.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;
import apiserver.TestServer;
import app.api.BalanceApi;
import app.api.ChopApi2;
import app.api.CollectionApi;
import app.api.UserApi;
import app.chop.helper.SessionResolver;
import app.session.UserSession;
import com.garnevex.chop.R;
import com.garnevex.chop.Screens;
import com.garnevex.chop.model.Area;
import com.garnevex.chop.model.ChopDetatils;
import com.garnevex.chop.model.ComponentDetails;
import com.garnevex.chop.model.MyBalanceBean;
import com.garnevex.chop.model.MyBalanceDetail;
import com.garnevex.chop.model.MyShopList;
import com.garnevex.chop.model.User;
import com.garnevex.chop.model.dictionnary.Car;
import com.garnevex.chop.model.dictionnary.ComponentCategory;
import com.garnevex.chop.ui.home.component.MyComWantBuyDetailsActivity;
import com.garnevex.chop.ui.home.component.PublishComponentActivity;
import com.garnevex.chop.ui.InputActivity;
import com.garnevex.chop.ui.StoreDetailActivity;
import com.garnevex.chop.ui.WebActivity;
import com.garnevex.chop.ui.user.myProductManager.MyProductManageActivity;
import com.garnevex.chop.ui.user.myProductManager.SearchMyProductActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The wallet (balance, payout account, withdrawal, records) and the store jobs (open a store, my stores, dashboard). */
@RunWith(RobolectricTestRunner.class)
public class WalletAndStoreJobsTest {

    /**
     * Set once for the whole class in startServer; row() and theServerRefusesMoreThanTheBalance
     * read its tables, and changes made by one test remain for the next.
     */
    static ApiServer server;
    /**
     * The Robolectric application, used for string resources, for the session calls and for the
     * API calls made directly from tests.
     */
    final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // Fetched once per class rather than per test, so every test talks to the same server and
        // sees the data earlier tests left.
        server = TestServer.get();
    }

    /**
     * Public so JUnit applies it to each test; takeAProductOffSaleAndBack opens and follows its
     * screens through this instance rather than the static helpers.
     */
    @Rule
    public final Screens.Fresh screens = new Screens.Fresh();

    @After
    public void logOut() {
        // Clears the session after every test so the next test's logIn or register starts from no
        // logged-in user.
        UserSession.logout(context);
    }

    /** The first list under the view once it shows a row besides its headers and footers. */
    public static ListView list(final View root) throws Exception {
        // A one-element array because the anonymous Callable cannot assign a local variable; it
        // carries the found list out of the polling loop.
        final ListView[] found = new ListView[1];
        // The list may be created or filled only after the server answers, so the search is
        // repeated until it succeeds.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                found[0] = find(root);
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static ListView find(View view) {
        // A view that is not a ListView is never returned itself, but its children are still
        // searched below.
        ListView list = view instanceof ListView ? (ListView) view : null;
        // A list counts only when it has an adapter and more rows than headers plus footers; for
        // example one header, one footer and a count of 2 is skipped, while a count of 3 is
        // accepted.
        if (list != null && list.getAdapter() != null && list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()) {
            return list;
        }
        // Depth-first in child order, so the first qualifying list in layout order wins; a view
        // that is not a ViewGroup leaves the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        // Null makes the Callable in list() return false, so waitFor tries again.
        return null;
    }

    /** The server's row of the table whose field has the value. */
    static JsonObject row(String table, String field, String value) {
        // Parses the whole table text as a JSON array on every call, so the result reflects the
        // server as it is now, not as it was earlier.
        for (JsonElement row : JsonParser.parseString(server.getTable(table)).getAsJsonArray()) {
            // Values are compared as strings, which is why callers pass ids such as "622"; the
            // first matching row is returned.
            if (value.equals(row.getAsJsonObject().get(field).getAsString())) {
                return row.getAsJsonObject();
            }
        }
        // An AssertionError makes a missing row fail the test like a failed assertion instead of
        // returning null.
        throw new AssertionError("no " + field + " " + value + " in " + table);
    }

    static void waitForText(final Activity screen, final int id, final String shown) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The whole text must equal the expected value; a partial match keeps the wait
                // going.
                return text(screen, id).equals(shown);
            }
        });
    }

    /** Waits until the latest dialog, the screen's loading dialog, has closed. */
    private static void waitForTheLoadingDialogToClose() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // getLatestDialog returns the newest dialog, so this must run after the screen has
                // opened its loading dialog, or it watches an older one.
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    /** Sets up an Alipay account from the wallet, withdraws to it, and reads the record, the loading dialogs closing. */
    @Test
    public void setUpAnAccountWithdrawAndReadTheRecords() throws Exception {
        logIn("wastebuyer");
        final MyWalletActivity wallet = open(MyWalletActivity.class, new Intent());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both conditions are needed: the balance text must be longer than the currency
                // sign alone, so that substring(1) below yields a number.
                return wallet.findViewById(R.id.btn_withdraw_cash).isEnabled() && text(wallet, R.id.tv_balance).length() > 1;
            }
        });
        // Drops the currency sign; for example "￥250.00" becomes 250.00.
        BigDecimal before = new BigDecimal(text(wallet, R.id.tv_balance).substring(1));
        // A balance above 100 lets the later withdrawal of 100 succeed and leave a positive
        // balance.
        assertTrue(before.compareTo(new BigDecimal("100")) > 0);

        click(wallet, R.id.btn_withdraw_cash); // no payout account yet: choose one
        SelectReceiptWayActivity way = follow(wallet, SelectReceiptWayActivity.class);
        click(way, R.id.tv_right); // Alipay, the default
        WithdrawAccountInfoActivity account = follow(way, WithdrawAccountInfoActivity.class);
        assertEquals(View.VISIBLE, account.findViewById(R.id.ll_alipay).getVisibility());
        Thread.sleep(2100);
        // Saving with no fields filled must be refused with the name prompt before any details are
        // typed.
        click(account, R.id.tv_right);
        waitForToast(context.getString(R.string.write_name));
        type(account, R.id.et_payee_name, "Wang Wu");
        type(account, R.id.et_payee_phone, "13900002222");
        type(account, R.id.et_payee_ali_num, "wangwu@example.com");
        Thread.sleep(2100);
        click(account, R.id.tv_right);
        WithdrawCashActivity cash = follow(account, WithdrawCashActivity.class);
        waitForTheLoadingDialogToClose(); // the account screen's, once the server answered
        assertEquals(context.getString(R.string.alipay), text(cash, R.id.tv_bank));

        // One more than the balance, for example 251.00 for a balance of 250.00, must leave the
        // confirm button disabled.
        type(cash, R.id.ed_sum_withdraw, before.add(BigDecimal.ONE).toPlainString());
        assertFalse("more than the balance", cash.findViewById(R.id.btn_confirm_withdraw).isEnabled());
        type(cash, R.id.ed_sum_withdraw, "100");
        assertTrue(cash.findViewById(R.id.btn_confirm_withdraw).isEnabled());
        click(cash, R.id.btn_confirm_withdraw);
        waitForToast("Your withdrawal of 100 has been applied for");
        waitForTheLoadingDialogToClose(); // the cash screen's
        // A successful withdrawal sends the cash screen back to the wallet.
        assertEquals(MyWalletActivity.class.getName(), shadowOf(cash).getNextStartedActivity().getComponent().getClassName());

        // A fresh wallet screen reads the balance from the server again rather than reusing the
        // first screen's text.
        MyWalletActivity again = open(MyWalletActivity.class, new Intent());
        // The expected text is the old balance minus 100 at two decimals; for example 250.00 gives
        // "￥150.00".
        waitForText(again, R.id.tv_balance, "￥" + before.subtract(new BigDecimal("100")).setScale(2).toPlainString());
        click(again, R.id.tv_right);
        MyAccountBalanceActivity records = follow(again, MyAccountBalanceActivity.class);
        ListView lines = list(records.getWindow().getDecorView());
        // The test expects the row at the first position after the headers to be this withdrawal.
        MyBalanceDetail record = (MyBalanceDetail) lines.getItemAtPosition(lines.getHeaderViewsCount());
        assertEquals("Withdrawal to Alipay wangwu@example.com", record.getBak());
        // Money paid out is recorded as negative income.
        assertEquals(-100d, record.getIncome(), 0d);

        click(again, R.id.btn_withdraw_cash); // the account is kept: straight to the cash screen
        WithdrawCashActivity second = follow(again, WithdrawCashActivity.class);
        click(second, R.id.ll_bank_info);
        SelectBankAccountActivity accounts = follow(second, SelectBankAccountActivity.class);
        ListView rows = list(accounts.getWindow().getDecorView());
        // Only the one account set up above is saved for this user.
        assertEquals(1, rows.getAdapter().getCount());
        // Choosing the row sets the screen's result intent, which carries the chosen account under
        // INTENT_BALANCE_BEAN.
        rows.performItemClick(null, 0, 0);
        assertEquals("wangwu@example.com", ((MyBalanceBean) shadowOf(accounts).getResultIntent()
                .getParcelableExtra("INTENT_BALANCE_BEAN")).getBank_card());
    }

    /** The server refuses a withdrawal of more than the balance, or of nothing, and keeps the balance. */
    @Test
    public void theServerRefusesMoreThanTheBalance() throws Exception {
        logIn("wastebuyer");
        // The payout bean is built by hand so the API is called directly, with no screen checking
        // the amount first.
        MyBalanceBean bean = new MyBalanceBean();
        bean.setPay_type(2);
        bean.setBank_card("scrap@example.com");
        bean.setBank_card_user("Zhao");
        bean.setBank_card_phone("13900003333");
        // A snapshot of the users table text, compared at the end to prove no balance moved.
        String users = server.getTable("users");
        for (String amount : new String[] {"999999", "0"}) {
            // Both an amount far above the balance and zero must get the same refusal.
            assertTrue(BalanceApi.withdrawBalance(context, bean, amount).getText().startsWith("The amount is more than your balance"));
        }
        assertEquals(users, server.getTable("users"));
    }

    /** Opens a store in steps: information (the name checked), real name and photos, payout account, success. */
    @Test
    public void openAStoreInSteps() throws Exception {
        // A newly registered user with a fresh phone number, so this user owns no store yet and
        // each run creates a new one.
        User user = AccountJobsTest.register(context, AccountJobsTest.newTel(), true);
        CreateStoreActivity1 info = open(CreateStoreActivity1.class, new Intent());
        // The pickers' results are delivered straight to onActivityResult instead of opening the
        // pickers; each request code must be the one CreateStoreActivity1 expects for that field.
        info.onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("PORTRAIT_FILE_PATH", "/sdcard/logo.png"));
        // The first store name given here is one the server already holds, which the check below
        // must reject.
        info.onActivityResult(26, Activity.RESULT_OK, new Intent().putExtra("RESULT_CONTENT", "hangzhou body parts"));
        info.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("extra_province", new Area("330000", "浙江省"))
                .putExtra("extra_city", new Area("330100", "杭州市")).putExtra("extra_area", new Area("330106", "西湖区")));
        info.onActivityResult(37, Activity.RESULT_OK, new Intent().putExtra("RESULT_CONTENT", "Chen"));
        info.onActivityResult(38, Activity.RESULT_OK, new Intent().putExtra("RESULT_CONTENT", "13900004444"));
        type(info, R.id.edt_store_address, "9 Wensan Road");
        type(info, R.id.edt_store_intro, "Doors and bumpers");
        Thread.sleep(2100);
        click(info, R.id.rl_store_type);
        // The type popup is the application's latest popup window; its second button picks the
        // enterprise store type checked on the next line.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_2).performClick();
        assertEquals(context.getString(R.string.component_enterprise_store), text(info, R.id.tv_store_type));
        Thread.sleep(2100);
        click(info, R.id.tv_right); // a store has this name already
        final String exists = context.getString(R.string.store_name_exist);
        // Polls for a showing dialog whose title reads the name-exists message; the null checks
        // cover the time before any dialog or title view exists.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.title);
                return message != null && dialog.isShowing() && exists.equals(message.getText().toString());
            }
        });
        // Built from the new user's uid, so the name differs on every run and the server accepts
        // it.
        String name = "Store " + user.getUid();
        info.onActivityResult(26, Activity.RESULT_OK, new Intent().putExtra("RESULT_CONTENT", name));
        Thread.sleep(2100);
        click(info, R.id.tv_right);

        CreateStoreActivity2 realName = follow(info, CreateStoreActivity2.class);
        type(realName, R.id.edt_true_name, "Chen Yi");
        Thread.sleep(2100);
        click(realName, R.id.tv_right);
        // The real-name step is refused until ID or licence photos are supplied, which the next
        // result provides.
        waitForToast(context.getString(R.string.idcard_or_license));
        realName.onActivityResult(32, Activity.RESULT_OK, new Intent().putStringArrayListExtra("EXTRA_PHOTO_RESULT",
                new ArrayList<String>(Arrays.asList("/sdcard/idcard.png"))));
        Thread.sleep(2100);
        click(realName, R.id.tv_right);
        WithdrawAccountInfoActivity account = follow(realName, WithdrawAccountInfoActivity.class);
        // When opening a store, the account screen shows the bank card fields instead of the
        // Alipay ones seen in the wallet test.
        assertEquals(View.VISIBLE, account.findViewById(R.id.ll_unionpay).getVisibility());
        type(account, R.id.et_payee_name, "Chen Yi");
        type(account, R.id.et_payee_phone, "13900004444");
        type(account, R.id.et_payee_bank_num, "6222020000001234");
        type(account, R.id.et_payee_bank, "ICBC Hangzhou");
        Thread.sleep(2100);
        click(account, R.id.tv_right);
        assertEquals(CreateStoreSuccessActivity.class.getName(), follow(account, CreateStoreSuccessActivity.class).getClass().getName());
        JsonObject store = row("stores", "name", name);
        // Four columns are compared in one string: owner uid, type, status and bank card; the test
        // expects type 2 and status 0 for this new store.
        assertEquals(user.getUid() + "/2/0/6222020000001234", store.get("uid").getAsString() + "/" + store.get("type")
                + "/" + store.get("status") + "/" + store.get("bank_card").getAsString());
    }

    /** The seller's stores list leads to the dashboard of the open component store, which counts the visits to its page. */
    @Test
    public void myStoresListAndTheDashboard() throws Exception {
        logIn("wastebuyer");
        // The store's visit count before this test's visit; a row without uv counts as 0.
        long visits = row("stores", "store_id", "622").has("uv") ? row("stores", "store_id", "622").get("uv").getAsLong() : 0;
        // Opening the page as the buyer adds the visit that the dashboard must show as one more.
        waitForText(open(StoreDetailActivity.class, new Intent().putExtra("INTENT_STOREID", 622).putExtra("INTENT_TYPE", 2)),
                R.id.tv_title, "Hangzhou Body Parts");
        // Switching to the store's owner, whose store list and dashboard follow.
        logIn("hangzhoubody");
        MyStoreListActivity mine = open(MyStoreListActivity.class, new Intent());
        ListView stores = list(mine.getWindow().getDecorView());
        assertEquals("Hangzhou Body Parts", ((MyShopList) stores.getAdapter().getItem(0)).getTitle());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.btn_create_store).getVisibility());
        stores.performItemClick(null, 0, 0);
        final MyStoreActivity board = follow(mine, MyStoreActivity.class);
        waitForText(board, R.id.tv_store_name, "Hangzhou Body Parts");
        assertEquals("0", text(board, R.id.tv_order_number));
        // Addition happens before string concatenation, so a count of 5 before the visit must show
        // "6".
        assertEquals(visits + 1 + "", text(board, R.id.tv_access));
        click(board, R.id.iv_logo1); // the tiles: product management, the store's web page
        // The product management tile passes the dashboard's store id on to the next screen.
        assertEquals(622, follow(board, MyProductManageActivity.class).getIntent().getIntExtra("INTENT_STOREID", 0));
        click(board, R.id.iv_logo5);
        // The web page screen starts only after the click has been handled, so peek waits without
        // consuming it; getNextStartedActivity then takes it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(board).peekNextStartedActivity() != null;
            }
        });
        String web = shadowOf(board).getNextStartedActivity().getStringExtra(WebActivity.EXTRA_URL);
        assertTrue(web.endsWith("/index.php?c=store&a=web&id=622&type=2"));
        // page fetches the URL so the test checks that the store's web page names the store.
        assertTrue(page(web).contains("<title>Hangzhou Body Parts</title>"));
    }

    /** The list of a tab of product management. */
    private static ListView tab(MyProductManageActivity manage, int tab) {
        // Fragments of a ViewPager with a FragmentPagerAdapter are tagged "android:switcher:" plus
        // the pager id plus ":" plus the position; tab 0 lists the products on sale and tab 1
        // those in stock.
        return (ListView) manage.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_product_manage + ":" + tab)
                .getView().findViewById(R.id.listview);
    }

    /** The product ids that a tab of product management lists. */
    private static String products(MyProductManageActivity manage, int tab) {
        ListView list = tab(manage, tab);
        String ids = "";
        // Rows that are not ComponentDetails are skipped; ids are joined with spaces and trimmed,
        // so an empty tab gives "" and two rows give for example "703 704".
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i); // the adapter as it is, before the list lays it out
            ids += row instanceof ComponentDetails ? " " + ((ComponentDetails) row).getProductId() : "";
        }
        return ids.trim();
    }

    /** Waits until the tab lists the products and the tab titles show the counts on sale and in stock. */
    private void waitForLists(final MyProductManageActivity manage, final int tab, final String ids, int selling, int stock) throws Exception {
        // The expected tab titles are the two formatted strings joined, built from the counts on
        // sale and in stock.
        final String titles = context.getString(R.string.selling, selling) + context.getString(R.string.in_repertory, stock);
        waitAsTimePasses(new Callable<Boolean>() {
            public Boolean call() {
                // Both the tab's ids and both titles must match at once, since the list and the
                // counts can update at different times.
                return products(manage, tab).equals(ids) && (text(manage, R.id.tv_selling) + text(manage, R.id.tv_repertory)).equals(titles);
            }
        });
    }

    /** Clicks the button of the product's row in the tab's list. */
    private static void press(MyProductManageActivity manage, int tab, long id, int button) {
        ListView list = tab(manage, tab);
        // Starts after the headers, since list positions count the headers; the loop expects the
        // product to be listed.
        int at = list.getHeaderViewsCount();
        while (((ComponentDetails) list.getItemAtPosition(at)).getProductId() != id) {
            at++;
        }
        // A fresh row view is built from the adapter and its button clicked, so the row need not
        // be laid out on screen.
        list.getAdapter().getView(at, null, list).findViewById(button).performClick();
    }

    /** Clicks the button of the product's row in the tab's list and confirms. */
    private static void act(MyProductManageActivity manage, int tab, long id, int button) throws Exception {
        press(manage, tab, id, button);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick(); // the prompt shows at once
    }

    /** From the dashboard's product management, 下架 moves a product from the 在售 list to the 库存 list and 上架 brings it back; the tab counts follow. */
    @Test
    public void takeAProductOffSaleAndBack() throws Exception {
        logIn("hangzhoubody");
        // Opened with store 622 in the intent, unlike publishAPartForMyStore, which opens the
        // dashboard without it.
        MyStoreActivity board = screens.open(MyStoreActivity.class, new Intent().putExtra("INTENT_STOREID", 622));
        waitForText(board, R.id.tv_store_name, "Hangzhou Body Parts");
        click(board, R.id.iv_logo1); // 商品管理
        MyProductManageActivity manage = screens.follow(board, MyProductManageActivity.class);
        // At the start, products 703 and 704 are on sale and none are in stock.
        waitForLists(manage, 0, "703 704", 2, 0);
        act(manage, 0, 703, R.id.btn_down_shelves);
        waitForLists(manage, 0, "704", 1, 1);
        // Taking the product off sale sets its status to 0 on the server.
        assertEquals(0, row("parts", "product_id", "703").get("status").getAsInt());
        click(manage, R.id.tv_repertory);
        waitForLists(manage, 1, "703", 1, 1);
        act(manage, 1, 703, R.id.btn_on_shelves);
        // After going back on sale the stock tab lists nothing, shown as an empty id string.
        waitForLists(manage, 1, "", 2, 0);
        click(manage, R.id.tv_selling);
        waitForLists(manage, 0, "703 704", 2, 0);
    }

    /** The seller edits a product on sale: the form opens with the server's copy and saves the new price to it. */
    @Test
    public void editAProductOnSale() throws Exception {
        logIn("hangzhoubody");
        MyProductManageActivity manage = open(MyProductManageActivity.class, new Intent().putExtra("INTENT_STOREID", 622));
        ListView selling = list(manage.getWindow().getDecorView());
        int at = 0;
        // Walks the adapter's own positions from 0 until product 703 is found.
        while (((ComponentDetails) selling.getAdapter().getItem(at)).getProductId() != 703) {
            at++;
        }
        selling.getAdapter().getView(at, null, selling).findViewById(R.id.btn_edit).performClick();
        PublishComponentActivity form = follow(manage, PublishComponentActivity.class);
        assertEquals("Honda Accord front bumper", text(form, R.id.tv_name));
        // The price result, request code 20, is fed straight to the form as 450.
        form.onActivityResult(20, Activity.RESULT_OK, new Intent().putExtra("RESULT_CONTENT", "450"));
        click(form, R.id.ok_publish);
        waitForToast(context.getString(R.string.publish_success));
        // The new price must reach the server's copy of the product.
        assertEquals(450, row("parts", "product_id", "703").get("price").getAsInt());
    }

    /** The seller searches the store's products for a word: the rows are the server's matches. */
    @Test
    public void searchMyProducts() throws Exception {
        logIn("hangzhoubody");
        MyProductManageActivity manage = open(MyProductManageActivity.class, new Intent().putExtra("INTENT_STOREID", 622));
        click(manage, R.id.tv_right);
        SearchMyProductActivity search = follow(manage, SearchMyProductActivity.class);
        final ListView rows = list(search.getWindow().getDecorView()); // all of the store's products at first
        type(search, R.id.et_content, "bumper");
        click(search, R.id.tv_search);
        waitAsTimePasses(new Callable<Boolean>() { // the list's pull frame scrolls until the clock moves on
            public Boolean call() {
                // Only data rows are counted, so exactly one match must be left once headers and
                // footers are subtracted.
                return rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1;
            }
        });
        // The single match must be product 703, the one with the searched word in its title.
        assertEquals(703, ((ComponentDetails) rows.getItemAtPosition(rows.getHeaderViewsCount())).getProductId());
    }

    /** A buyer opens a component store's page and collects the store. */
    @Test
    public void openAStorePageAndCollectIt() throws Exception {
        logIn("wastebuyer");
        final StoreDetailActivity page = open(StoreDetailActivity.class, new Intent().putExtra("INTENT_STOREID", 622).putExtra("INTENT_TYPE", 2));
        waitForText(page, R.id.tv_title, "Hangzhou Body Parts");
        click(page, R.id.tv_collect);
        waitForText(page, R.id.tv_collect, context.getString(R.string.collected));
        // The collection row for uid 952 must point at store 622.
        assertEquals(622, row("store_collections", "uid", "952").get("store_id").getAsInt());
        CollectionApi.collectStore(context, 622, 0); // as it was, for the other tests
    }

    /** A waste and a car store's pages show the count and good rate of their listed comments; the car store shares. */
    @Test
    public void storePagesShowTheirCommentsAndShare() throws Exception {
        logIn("wastebuyer");
        StoreDetailActivity waste = open(StoreDetailActivity.class, new Intent().putExtra("INTENT_STOREID", 631).putExtra("INTENT_TYPE", 3));
        ListView comments = list(waste.getWindow().getDecorView());
        waitForText(waste, R.id.tv_title, "Pudong Metal Recycling");
        // The comment count shown must equal the data rows listed, headers and footers excluded.
        assertEquals(comments.getCount() - comments.getHeaderViewsCount() - comments.getFooterViewsCount() + "", text(waste, R.id.tv_evaluate_count));
        assertEquals("50%", text(waste, R.id.tv_goodrate_count)); // one good of two
        StoreDetailActivity car = open(StoreDetailActivity.class, new Intent().putExtra("INTENT_STOREID", 601).putExtra("INTENT_TYPE", 1));
        waitForText(car, R.id.tv_title, "Chaoyang Car Dismantling Co.");
        // The car store's comments give a good rate of 100%.
        assertEquals("100%", text(car, R.id.tv_goodrate_count));
        Thread.sleep(2100);
        click(car, R.id.ib_share);
        waitForToast(context.getString(R.string.share_cancel)); // the share went out; the stand-in answers cancelled
    }

    /** The seller's publications hub opens the list of the cars the seller published. */
    @Test
    public void myPublishedCars() throws Exception {
        logIn("hangzhoubody");
        MyPublishActivity hub = open(MyPublishActivity.class, new Intent());
        click(hub, R.id.rl_chop);
        MyPublishListActivity cars = follow(hub, MyPublishListActivity.class);
        ListView rows = list(cars.getWindow().getDecorView());
        // The first data row after the headers must be the car with product id 531.
        assertEquals(531L, ((ChopDetatils) rows.getItemAtPosition(rows.getHeaderViewsCount())).getProductId());
    }

    /** The hub opens the seller's flash sales; a row opens the sale as the server has it. */
    @Test
    public void myFlashSales() throws Exception {
        logIn("hangzhoubody");
        MyPublishActivity hub = open(MyPublishActivity.class, new Intent());
        click(hub, R.id.rl_component_flash_sale);
        MyPublishListActivity sales = follow(hub, MyPublishListActivity.class);
        ListView rows = list(sales.getWindow().getDecorView());
        // The seller has exactly one flash sale listed.
        assertEquals(1, rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        // List positions count headers, so the first data row is at the header count.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        // The sale's detail screen must show the title the server holds for it.
        waitForText(follow(sales, MyComWantBuyDetailsActivity.class), R.id.tv_details_title, "Toyota Camry rear door, flash sale");
    }

    /**
     * The seller publishes a mall part for the store; the form checks its fields in order first. The part, taken off
     * sale, is edited from the 库存 tab: the form shows its category, and a new price and 否 put it on sale again.
     */
    @Test
    public void publishAPartForMyStore() throws Exception {
        logIn("hangzhoubody");
        MyStoreActivity board = open(MyStoreActivity.class, new Intent());
        waitForText(board, R.id.tv_store_name, "Hangzhou Body Parts");
        click(board, R.id.tv_publish);
        PublishComponentActivity publish = follow(board, PublishComponentActivity.class);
        click(publish, R.id.ok_publish); // second-hand is preset: the category is the first gap
        waitForToast(context.getString(R.string.choice_component_category));
        // The category and brand beans carry only the ids and name the form reads from the picker
        // results.
        ComponentCategory category = new ComponentCategory();
        category.setCatId(1);
        Car brand = new Car();
        brand.setId(3);
        brand.setName("电装");
        // Source, category and brand are filled through onActivityResult with their request codes,
        // as the pickers would return them.
        publish.onActivityResult(27, Activity.RESULT_OK, new Intent().putExtra("RESULT_CONTENT", context.getString(R.string.sourceNew)));
        publish.onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("RESULT_CONTENT", "Body").putExtra("RESULT_ID", 11)
                .putExtra("INTENT_TYPE_PAR", category));
        publish.onActivityResult(11, Activity.RESULT_OK, new Intent().putExtra("INTENT_TYPE_PAR", brand));
        click(publish, R.id.rl_name);
        InputActivity name = follow(publish, InputActivity.class);
        // The name input screen's hint mentions second-hand, the preset that the form passes on.
        assertTrue(text(name, R.id.tv_add_name).contains(context.getString(R.string.component_second_hand)));
        type(name, R.id.et_input, "Honda Fit hood");
        click(name, R.id.ok);
        // Hands the input screen's result back to the form, as returning from it would.
        answer(publish, name);
        publish.onActivityResult(20, Activity.RESULT_OK, new Intent().putExtra("RESULT_CONTENT", "320"));
        // Quantity 2, which the server row must show below.
        publish.onActivityResult(21, Activity.RESULT_OK, new Intent().putExtra("RESULT_CONTENT", "2"));
        click(publish, R.id.rl_pending);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_1).performClick(); // 是
        click(publish, R.id.ok_publish);
        // With every other field set, the form now asks for a photo, the last gap it checks.
        waitForToast(context.getString(R.string.choice_component_photo));
        publish.onActivityResult(8888, Activity.RESULT_OK, new Intent().putStringArrayListExtra("EXTRA_PHOTO_RESULT",
                new ArrayList<String>(Arrays.asList("/sdcard/hood.png"))));
        click(publish, R.id.ok_publish);
        waitForToast(context.getString(R.string.publish_success));
        JsonObject part = row("parts", "title", "Honda Fit hood");
        // Store, price, quantity and brand id are compared in one string; the store is 622
        // although the dashboard was opened with no store id.
        assertEquals("622/320/2/3", part.get("store_id").getAsString() + "/" + part.get("price").getAsString() + "/"
                + part.get("quantity").getAsString() + "/" + part.get("brand_id").getAsString());
        long id = part.get("product_id").getAsLong();
        MyProductManageActivity manage = follow(publish, MyProductManageActivity.class);
        // The new part is listed first on sale, before 703 and 704, with 3 on sale and none in
        // stock.
        waitForLists(manage, 0, id + " 703 704", 3, 0);
        act(manage, 0, id, R.id.btn_down_shelves);
        // Taking it off sale moves one count from on sale to stock.
        waitForLists(manage, 0, "703 704", 2, 1);
        click(manage, R.id.tv_repertory);
        waitForLists(manage, 1, "" + id, 2, 1);
        // Waits for the main looper to be idle so the stock tab has settled before its row is
        // pressed.
        waitAsTimePasses(new Callable<Boolean>() { // the tab's pull frame has run its time
            public Boolean call() {
                return shadowOf(Looper.getMainLooper()).isIdle();
            }
        });
        press(manage, 1, id, R.id.btn_edit);
        PublishComponentActivity edit = follow(manage, PublishComponentActivity.class);
        // The edit form loads the part from the server and must show its category.
        waitForText(edit, R.id.tv_category, "Cylinder head");
        // The pending choice made at publishing, yes, is read back into the form.
        assertEquals(context.getString(R.string.yes), text(edit, R.id.tv_pending));
        click(edit, R.id.rl_price);
        InputActivity price = follow(edit, InputActivity.class);
        type(price, R.id.et_input, "280");
        click(price, R.id.ok);
        answer(edit, price);
        click(edit, R.id.rl_pending);
        // The popup's second button sets pending to no.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_2).performClick();
        assertEquals(context.getString(R.string.no), text(edit, R.id.tv_pending));
        click(edit, R.id.ok_publish);
        waitForToast(context.getString(R.string.publish_success));
        JsonObject edited = row("parts", "product_id", "" + id);
        // Price, status and pending are compared in one string: 280, 1 and 0.
        assertEquals("280/1/0", edited.get("price").getAsString() + "/" + edited.get("status").getAsString() // on sale again
                + "/" + edited.get("if_pending").getAsString());
        // Saving the edit returns to product management, where the part is on sale again alongside
        // 703 and 704.
        waitForLists(follow(edit, MyProductManageActivity.class), 0, id + " 703 704", 3, 0);
        // Status 2 takes the part out of the store's lists, leaving 703 and 704 as other tests
        // expect.
        assertTrue(ChopApi2.updateMallProductStatus(context, id, 2).isSuccess()); // deleted again
    }
}
