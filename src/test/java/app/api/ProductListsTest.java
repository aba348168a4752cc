/*
 * Checks the product-list, hint, home-section and booking calls of the app's API classes against
 * the shared test server. The list helper turns a successful result into a typed list, and each
 * test then checks order, paging, content or refusal on what comes back. The booking test
 * registers and logs in a new account, then logs out.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import apiserver.ApiServer;
import apiserver.TestServer;
import app.chop.helper.SessionResolver;
import app.session.UserSession;
import com.garnevex.chop.model.User;
import com.garnevex.chop.model.ChopDetatils;
import com.garnevex.chop.model.KeyAmount;
import com.garnevex.chop.model.TotalAmountUnit;
import com.garnevex.chop.model.classify.ChopClassifyInfo;
import com.garnevex.chop.model.home.ProductCategory;
import com.garnevex.chop.model.home.SaleCategory;
import http2.RequestResult;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the browsing jobs rest on: list filters, sort and paging, hints, home groups and booking refusals. */
@RunWith(RobolectricTestRunner.class)
public class ProductListsTest {

    private static ApiServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    /**
     * Fails with the server's text when the call did not succeed, then casts the data unchecked.
     * The element type comes from the caller, so a wrong type only shows as a ClassCastException
     * when an element is read.
     */
    @SuppressWarnings("unchecked")
    private static <T> List<T> list(RequestResult result) {
        assertTrue(result.getText(), result.isSuccess());
        return (List<T>) result.getData();
    }

    @Test
    public void mallCarsAreFilteredSortedAndPaged() {
        ChopClassifyInfo fixedPrice = new ChopClassifyInfo();
        fixedPrice.setTradeStatus(0);
        List<ChopDetatils> page = list(ChopApi.searchProductByClassify(context, fixedPrice, 1, 1, 2, 1));
        assertEquals(2, page.size());
        // Because it starts from zero, the first price only has to be non-negative; each later
        // price must not be lower than the one before it.
        BigDecimal last = BigDecimal.ZERO;
        for (ChopDetatils car : page) {
            assertEquals("0", car.getSaleWay());
            assertTrue("cheapest first", new BigDecimal(car.getPrice()).compareTo(last) >= 0);
            last = new BigDecimal(car.getPrice());
        }
        // The same filter with the fourth argument moved from 1 to 2. Every price there must be at
        // least the highest one on the first page, so the order carries across pages.
        List<ChopDetatils> next = list(ChopApi.searchProductByClassify(context, fixedPrice, 1, 2, 2, 1));
        for (ChopDetatils car : next) {
            assertTrue(new BigDecimal(car.getPrice()).compareTo(last) >= 0);
        }

        ChopClassifyInfo accident = new ChopClassifyInfo();
        accident.setAccidentStatus(1);
        List<Long> ids = new ArrayList<Long>();
        // A page size of 50 brings every matching car in one page. The explicit type argument is
        // needed because a for-each header gives list no target type to infer T from.
        for (ChopDetatils car : this.<ChopDetatils>list(ChopApi.searchProductByClassify(context, accident, 0, 1, 50, 1))) {
            ids.add(car.getProductId());
        }
        assertTrue(ids.toString(), ids.contains(522L) && !ids.contains(521L));
    }

    @Test
    public void hintsCountTheProductsOrStoresThatHoldTheKeyword() {
        // The upper-case keyword still matches the seeded part name, which is written in lower
        // case, and the count is one holder.
        List<KeyAmount> parts = list(ProductSearchApi.searchHint(context, 2, 1, "BUMPER"));
        assertEquals(1, parts.size());
        assertEquals("Honda Accord front bumper", parts.get(0).getKey());
        assertEquals(1, parts.get(0).getAmount());
        List<KeyAmount> stores = list(ProductSearchApi.searchHint(context, 3, 2, "recovery"));
        assertEquals("Chengdu Battery Recovery", stores.get(0).getKey());
        // An unknown keyword yields a successful empty list; list itself would fail on an
        // unsuccessful result.
        assertTrue(this.<KeyAmount>list(ProductSearchApi.searchHint(context, 1, 1, "no such car")).isEmpty());
    }

    @Test
    public void homeGroupsTradeAmountAndActivityEntranceComeFromWhatTheServerHolds() throws Exception {
        List<ProductCategory> parts = list(ChopApi2.loadHomeComponents(context));
        assertEquals("Engine", parts.get(0).getName());
        assertEquals("Body", parts.get(1).getName());
        List<SaleCategory> waste = list(WasteRequests.loadHomeWasteList(context));
        assertEquals("Metal", waste.get(0).getName());
        assertEquals(2, waste.get(0).getSaleWays().size());

        TotalAmountUnit amount = (TotalAmountUnit) MallApi.getTradeAmount(context).getData();
        assertEquals(1, amount.getUnit());
        // Checked as a lower bound rather than for equality, so the test holds however far the
        // server's total has grown.
        assertTrue(new BigDecimal(amount.getTotalAmount()).compareTo(new BigDecimal("6.53")) >= 0);

        RequestResult entrance = ActivityApi.getActivityEntrance(context, 2, null);
        // The result data is raw JSON text and is parsed here. With 2 as the second argument the
        // reply holds an activity_info object; with 1 the data object has none.
        JSONObject info = new JSONObject(entrance.getData().toString()).getJSONObject("data").getJSONObject("activity_info");
        assertEquals(951, info.getInt("id"));
        assertEquals("ljw_engine", info.getString("activity_key"));
        assertFalse(new JSONObject(ActivityApi.getActivityEntrance(context, 1, null).getData().toString())
                .getJSONObject("data").has("activity_info"));
    }

    @Test
    public void bookingIsRefusedToVisitorsAndForCarsThatAreNoScrappingRequests() {
        // A user id of 0 is refused with the server's log-in text.
        RequestResult visitor = ChopApi.bookCar(context, 0, 524);
        assertFalse(visitor.isSuccess());
        assertEquals("Please log in first", visitor.getText());
        // The number is '135' plus eight zero-padded digits from the microsecond clock. For
        // example, nanoTime 123456789012345 gives 123456789012, which modulo 10^8 is 56789012, so
        // the number is 13556789012. It also serves as the user name, so each run registers a
        // distinct account.
        String tel = String.format("135%08d", (System.nanoTime() / 1000) % 100000000L);
        UserApi.sendSmsCode(context, tel, "register");
        UserApi.setPassword(context, tel, tel, "secret", server.getSmsCode(tel), "register", null, null);
        User user = (User) UserApi.login(context, tel, "secret", null, null).getData();
        // Logging the user into the session makes the next booking go out as this user.
        UserSession.login(context, SessionResolver.getSession(context), user);
        RequestResult fixedPrice = ChopApi.bookCar(context, Integer.parseInt(user.getUid()), 521);
        assertFalse(fixedPrice.isSuccess());
        assertEquals("This car cannot be booked", fixedPrice.getText());
        UserSession.logout(context);
    }
}
