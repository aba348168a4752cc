/*
 * Drives the message, collection, help-desk chat, push, update and share screens under Robolectric
 * against a test server, then checks both what the screens show and what the server's tables hold.
 * Each test registers or logs in a user through the API classes, opens a screen, performs clicks,
 * and polls with waitFor until asynchronous loads settle. The server is fetched once for the
 * class. The Screens.Fresh rule and the setUp and logOut hooks run around every test. The helpers
 * rows, find, textOf and started read server tables as JSON, search view trees and take the
 * activity that a click or a broadcast started.
 */
package com.garnevex.chop.ui.user;

import static com.garnevex.chop.Screens.dialogWith;
import static com.garnevex.chop.Screens.follow;
import static com.garnevex.chop.Screens.logIn;
import static com.garnevex.chop.Screens.open;
import static com.garnevex.chop.Screens.page;
import static com.garnevex.chop.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;
import apiserver.TestServer;
import app.api.ChopApi2;
import app.api.CollectionApi;
import app.api.UserApi;
import app.bid2.CollectionController;
import app.chop.helper.SessionResolver;
import app.session.GuideHelper;
import app.session.UserSession;
import com.garnevex.chop.R;
import com.garnevex.chop.Screens;
import com.garnevex.chop.helpdesk.CcwKfActivity;
import com.garnevex.chop.helpdesk.KFLoginActivity;
import com.garnevex.chop.model.ChopDetatils;
import com.garnevex.chop.model.User;
import com.garnevex.chop.service.DownloadService;
import com.garnevex.chop.service.MiPushMessageReceiver;
import com.garnevex.chop.share.ShareUtils;
import com.garnevex.chop.ui.SettingsActivity;
import com.garnevex.chop.ui.SplashActivity;
import com.garnevex.chop.ui.WebActivity;
import com.garnevex.chop.ui.home.component.ComponentWantBuyDetailActivity;
import com.garnevex.chop.ui.home.component.PublishComponentDetailsActivity;
import com.garnevex.chop.model.PublishCompomentDetails;
import com.garnevex.chop.model.ChopSearchFilter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.chat.ChatClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import cn.sharesdk.framework.ShareSDK;

import java.io.File;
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

/** Messages, collections, help-desk chat, share, push and update through their screens. */
@RunWith(RobolectricTestRunner.class)
public class MessagesCollectionsTest {

    /**
     * Set once in startServer before any test runs and shared by every test and static helper, so
     * rows always reads the same server that the API calls write to.
     */
    static ApiServer server;
    final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // Every test below reads SMS codes, table contents and the base URL from this one
        // instance.
        server = TestServer.get();
    }

    @Rule
    public final Screens.Fresh screens = new Screens.Fresh();

    @Before
    public void setUp() {
        GuideHelper.markGuideShown(context);
        // Granted on the shadow application before each test, so any screen that checks the
        // phone-state permission while starting finds it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void logOut() {
        // Runs after every test so the next test's logIn or newUser starts without a session;
        // clearing the share result undoes setTestShareResult, so the first share in the share
        // test still ends cancelled.
        UserSession.logout(context);
        ShareSDK.setTestShareResult(null);
    }

    /** The class of the screen that the activity (or, with null, the application) started, waiting for it. */
    static Intent started(final Activity from) throws Exception {
        // Polls with peek, which leaves the recorded intent in the queue, until a start is
        // recorded, then takes it with getNext, which removes it, so a later call only sees newer
        // starts. A null from reads the application's queue, where the push receiver's starts
        // land.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return (from == null ? shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()
                        : shadowOf(from).peekNextStartedActivity()) != null;
            }
        });
        return from == null ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                : shadowOf(from).getNextStartedActivity();
    }

    /** A new user (password "secret1"), logged in. */
    User newUser() {
        // An 11-digit number: "136" plus the microsecond clock modulo 10^8, zero-padded to eight
        // digits; e.g. nanoTime 123456789012345 gives 123456789012 µs, modulo 100000000 gives
        // 56789012, so the number is 13656789012.
        String tel = String.format("136%08d", (System.nanoTime() / 1000) % 100000000L);
        // Registration uses the same two calls as the app: ask for an SMS code for "register",
        // then read that code back from the test server and set the password with it.
        UserApi.sendSmsCode(context, tel, "register");
        UserApi.setPassword(context, tel, tel, "secret1", server.getSmsCode(tel), "register", null, null);
        // The returned user stays logged in, so the API calls after newUser act as this user until
        // another logIn.
        return logIn(tel);
    }

    /**
     * Parses the whole table as a JSON array and keeps rows whose field, read as a string, equals
     * value, in table order, so get(0) is the earliest match and the last element the newest. Rows
     * without the field are skipped, and an unmatched value gives an empty list.
     */
    static List<JsonObject> rows(String table, String field, String value) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : JsonParser.parseString(server.getTable(table)).getAsJsonArray()) {
            JsonElement v = e.getAsJsonObject().get(field);
            // Comparing as strings lets numeric columns match arguments such as "801" or a uid
            // string.
            if (v != null && value.equals(v.getAsString())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** The id of a purchase request "Wanted: rear bumper" and the owner's uid that the owner publishes. */
    long publishedRequest(User owner) {
        PublishCompomentDetails wanted = new PublishCompomentDetails();
        // The title carries the owner's uid, which tells this request apart from those of users in
        // other tests on the same server, both when reading parts below and when checking the
        // detail screen.
        wanted.setTitle("Wanted: rear bumper " + owner.getUid());
        wanted.setPublishDeadLine("2030-01-01");
        assertTrue(ChopApi2.publishProductParts(context, wanted).isSuccess());
        // The id is read from the server's parts table by title, taking the first matching row.
        return rows("parts", "title", wanted.getTitle()).get(0).get("product_id").getAsLong();
    }

    @Test
    public void theOwnerReadsAnOfferFromTheMessagesOfMyRequest() throws Exception {
        User owner = newUser();
        long id = publishedRequest(owner);
        User supplier = newUser();
        // Sent while the supplier is still logged in from newUser, with the supplier's uid and the
        // owner's request id.
        assertTrue(ChopApi2.sendProductBid(context, Integer.parseInt(supplier.getUid()), id, "Have one, 200 yuan").isSuccess());
        // Back to the owner, so the screens list the owner's requests and the offers on them.
        logIn(owner.getTelNumber());
        MyPublishActivity hub = open(MyPublishActivity.class, new Intent());
        hub.findViewById(R.id.rl_component).performClick();
        MyPublishListActivity mine = follow(hub, MyPublishListActivity.class);
        ListView requests = WalletAndStoreJobsTest.list(mine.getWindow().getDecorView());
        // Position getHeaderViewsCount() is the first row after the headers; this owner has
        // published one request, so that row is the one just made.
        requests.performItemClick(null, requests.getHeaderViewsCount(), 0);
        PublishComponentDetailsActivity request = follow(mine, PublishComponentDetailsActivity.class);
        // Waits for the detail to show this request's title before tapping rl_msg, so the messages
        // opened belong to it.
        WalletAndStoreJobsTest.waitForText(request, R.id.pcd_type, "Wanted: rear bumper " + owner.getUid());
        request.findViewById(R.id.rl_msg).performClick();
        MessageActivity messages = follow(request, MessageActivity.class);
        ListView offers = WalletAndStoreJobsTest.list(messages.getWindow().getDecorView());
        // Builds the first non-header row straight from the adapter and reads its tv_content,
        // which must hold the supplier's offer text.
        assertEquals("Have one, 200 yuan", textOf(offers.getAdapter().getView(offers.getHeaderViewsCount(), null, offers).findViewById(R.id.tv_content)));
    }

    @Test
    public void messageCentrePagesTwentyAtATimeAndATapOpensTheRequest() throws Exception {
        User owner = newUser();
        long id = publishedRequest(owner);
        User supplier = newUser();
        // 21 bids, one more than a page of 20, so the first load shows 20 and one is left for the
        // next page.
        for (int i = 0; i < 21; i++) {
            assertTrue(ChopApi2.sendProductBid(context, Integer.parseInt(supplier.getUid()), id, "Quote " + i).isSuccess());
        }
        logIn(owner.getTelNumber());
        // Opened without a request, so the list is the owner's whole message centre.
        final MessageActivity messages = open(MessageActivity.class, new Intent());
        final ListView list = (ListView) messages.findViewById(R.id.listview);
        // The ListView's adapter is a HeaderViewListAdapter; counts below use the wrapped adapter
        // so header and footer rows are not counted.
        final HeaderViewListAdapter wrapped = (HeaderViewListAdapter) list.getAdapter();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return wrapped.getWrappedAdapter().getCount() == 20;
            }
        });
        ((ViewGroup) wrapped.getView(wrapped.getCount() - 1, null, list)).getChildAt(0).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The second page adds the one left over: 20 + 1 = 21.
                return wrapped.getWrappedAdapter().getCount() == 21;
            }
        });
        // Position 20 of the wrapped adapter is the 21st message, loaded by the second page; a
        // click on its tv_content should start the request screen.
        wrapped.getWrappedAdapter().getView(20, null, list).findViewById(R.id.tv_content).performClick();
        Intent next = started(messages);
        assertEquals(ComponentWantBuyDetailActivity.class.getName(), next.getComponent().getClassName());
        // A missing extra would read as 0 and fail against the real id.
        assertEquals(id, next.getLongExtra("INTENT_PRODUCT_ID", 0));
    }

    @Test
    public void collectionsListWhatIsCollectedAndDeleteInABatch() throws Exception {
        User user = newUser();
        // Two products and one store are collected through the API before the screen opens, so the
        // product tab should list two items and the store tab one.
        assertTrue(CollectionApi.collectProduct(context, 501, 1, 1).isSuccess());
        assertTrue(CollectionApi.collectProduct(context, 801, 3, 1).isSuccess());
        assertTrue(CollectionApi.collectStore(context, 633, 1).isSuccess());
        final MyCollectionActivity screen = open(MyCollectionActivity.class, new Intent());
        // A one-element array lets the anonymous Callable hand the controller it finds back to the
        // test.
        final CollectionController[] shown = new CollectionController[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                    // Keeps the controller of the last CollectionFragment seen; fragments of other
                    // types leave the earlier value in place.
                    shown[0] = f instanceof CollectionFragment ? (CollectionController) ((CollectionFragment) f).getStore() : shown[0];
                }
                return shown[0] != null && shown[0].getStoreAdapter().getItems().size() == 2;
            }
        });
        // tv_right is clicked before any row is selected; the store tab below repeats the same
        // order before its delete.
        screen.findViewById(R.id.tv_right).performClick();
        // Row 0 is built from the adapter with no convert view and no parent, and its checkbox
        // selects that item for the batch delete.
        View row = shown[0].getStoreAdapter().getView(0, null, null);
        row.findViewById(R.id.cb_select0).performClick();
        screen.findViewById(R.id.tv_cancel_collect).performClick();
        // The confirm dialog is the one holding R.id.ok; its OK sends the delete.
        dialogWith(R.id.ok).findViewById(R.id.ok).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both must hold: the server keeps one product collection for this user and the
                // list has dropped to one item.
                return rows("collections", "uid", user.getUid()).size() == 1 && shown[0].getStoreAdapter().getItems().size() == 1;
            }
        });
        // Product 501 remains, so the row at position 0 that was deleted was 801, the one
        // collected second.
        assertEquals("501", rows("collections", "uid", user.getUid()).get(0).get("product_id").getAsString());

        screen.findViewById(R.id.tv_collect_store).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Looked up by the fl_content container each poll, because the tab switch puts
                // another CollectionFragment there and the lookup is null until it is attached.
                CollectionFragment f = (CollectionFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fl_content);
                CollectionController c = f == null ? null : (CollectionController) f.getStore();
                return c != null && c.getStoreAdapter().getItems().size() == 1;
            }
        });
        // With nothing selected the delete is refused on the screen.
        screen.findViewById(R.id.tv_right).performClick();
        // Cleared so the toast read below can only come from this click.
        ShadowToast.reset();
        screen.findViewById(R.id.tv_cancel_collect).performClick();
        // Runs the work posted to the main looper, so the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.no_selected_collection_error), ShadowToast.getTextOfLatestToast());
        // The refused delete leaves the one store collection on the server.
        assertEquals(1, rows("store_collections", "uid", user.getUid()).size());
    }

    @Test
    public void collectionsOfNobodyOfferProductsAndTheServerRefusesAnEmptyDelete() throws Exception {
        // A fresh user who has collected nothing.
        newUser();
        com.garnevex.chop.model.CollectionResult none =
                (com.garnevex.chop.model.CollectionResult) CollectionApi.getCollectedProducts(context, 1, 10).getData();
        // Even with nothing collected, the server returns items together with the
        // no_collection_product message, and the first item has type 0.
        assertEquals(context.getString(R.string.no_collection_product), none.getMessage());
        assertTrue(none.getItems().size() > 0);
        assertEquals(0, none.getItems().get(0).getType());
        // A batch delete of an empty list is refused by the server.
        assertTrue(!CollectionApi.batchDelCollectedItems(context, new ArrayList<com.garnevex.chop.model.CollectionDetails>()).isSuccess());
        // With no session the store list call fails, so it needs a logged-in user.
        UserSession.logout(context);
        assertTrue(!CollectionApi.getCollectedStores(context, 1, 10).isSuccess());
    }

    @Test
    public void helpDeskChatShowsTheProductCardAndASentMessage() throws Exception {
        // Logs the chat client out first, so the chat user checked below can only come from the
        // login screen.
        ChatClient.getInstance().logout(false, null);
        User user = logIn("wastebuyer");
        // The product card that the chat screen is expected to show, passed as INTENT_TYPE_PAR
        // together with INTENT_FROM FROM_CHOP_DETAIL.
        ChopDetatils chop = new ChopDetatils();
        chop.setProductId(501);
        chop.setTitle("Card of car 501");
        chop.setSaleWay("0");
        chop.setPrice("12000");
        KFLoginActivity login = open(KFLoginActivity.class, new Intent()
                .putExtra("INTENT_FROM", "FROM_CHOP_DETAIL").putExtra("INTENT_TYPE_PAR", chop));
        Intent next = started(login);
        assertEquals(CcwKfActivity.class.getName(), next.getComponent().getClassName());
        // The chat user name is "kf" followed by the app uid, e.g. uid 905 gives "kf905"; the
        // server must also hold one im_users row for that uid.
        assertEquals("kf" + user.getUid(), ChatClient.getInstance().currentUser());
        assertEquals(1, rows("im_users", "uid", user.getUid()).size());

        // Built from the captured intent, so the chat screen gets the same extras as the one the
        // login screen started.
        final CcwKfActivity chat = Robolectric.buildActivity(CcwKfActivity.class, next).setup().get();
        // Advances the main looper clock by two seconds, so delayed posted work runs before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        final ListView list = (ListView) find(chat.getWindow().getDecorView(), ListView.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() >= 1;
            }
        });
        ((TextView) find(chat.getWindow().getDecorView(), android.widget.EditText.class)).setText("Is it still there?");
        ((android.widget.Button) find(chat.getWindow().getDecorView(), android.widget.Button.class)).performClick();
        // Runs the send posted to the main looper before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        int count = list.getAdapter().getCount();
        assertTrue(count >= 2);
        // The card is the second-to-last row and the typed message the last; textOf joins each
        // row's texts, so contains is used.
        assertTrue(textOf(list.getAdapter().getView(count - 2, null, list)).contains("Card of car 501"));
        assertTrue(textOf(list.getAdapter().getView(count - 1, null, list)).contains("Is it still there?"));
    }

    static View find(View view, Class<?> type) {
        // Depth-first, pre-order: the view itself wins if it has the type, otherwise the first
        // match among its children in child order; null when nothing matches.
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String textOf(View view) {
        // EditText and Button are TextViews too, so their own text is returned and their
        // subclasses are not searched further.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        String out = "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each child's text is followed by a space, so a group holding TextViews "A" and
                // "B" gives "A B "; views that are neither give "", and the tests use contains so
                // trailing spaces do not matter.
                out += textOf(((ViewGroup) view).getChildAt(i)) + " ";
            }
        }
        return out;
    }

    @Test
    public void aPushMessageOpensWhatItsTypeSays() throws Exception {
        // A push payload with %s as its type field, filled by String.format below; mfile points at
        // a news page on the test server.
        String news = "{\"createtimestamp\":\"1\",\"duration\":\"0\",\"mfile\":\"" + server.getBaseUrl()
                + "/news/detail?id=1\",\"message\":\"m\",\"messageType\":\"1\",\"receiver\":\"all\",\"sender\":\"ccw\",\"senderName\":\"ccw\",\"title\":\"News\",\"type\":\"%s\"}";
        // With no session the clicked push starts SplashActivity.
        push(String.format(news, "1"));
        assertEquals(SplashActivity.class.getName(), started(null).getComponent().getClassName());
        logIn("wastebuyer");
        // Once logged in, type "1" starts WebActivity with mfile as its url extra.
        push(String.format(news, "1"));
        Intent web = started(null);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "/news/detail?id=1", web.getStringExtra("url"));
        // page loads that URL, and the page must contain the expected title element.
        assertTrue(page(web.getStringExtra("url")).contains("<title>行业资讯</title>"));
        // Type "0" starts MessageActivity instead.
        push(String.format(news, "0"));
        assertEquals(MessageActivity.class.getName(), started(null).getComponent().getClassName());
    }

    void push(String content) {
        // Wraps the content in a MiPushMessage and broadcasts the notification-clicked intent for
        // this package, as a click on a push notification would.
        context.sendBroadcast(PushMessageReceiver.messageIntent(context.getPackageName(),
                PushMessageReceiver.TYPE_NOTIFICATION_CLICKED, new MiPushMessage(null, null, content)));
        // Idling lets the receiver run and start its activity before started reads the
        // application's queue.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void checkUpdateOffersTheNewerVersionAndDownloadsIt() throws Exception {
        // The installed version name is set to 2.0.9, so the check finds the newer version offered
        // by the server.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "2.0.9";
        SettingsActivity settings = open(SettingsActivity.class, new Intent());
        settings.findViewById(R.id.rl_check).performClick();
        dialogWith(R.id.ok).findViewById(R.id.ok).performClick();
        // The dialog's OK starts DownloadService; its intent is taken from the settings activity's
        // queue of started services.
        Intent download = shadowOf(settings).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        // Robolectric records started services without running them, so the service is built and
        // onStartCommand is called by hand with the same intent.
        DownloadService service = Robolectric.buildService(DownloadService.class, download).create().get();
        service.onStartCommand(download, 0, 1);
        // The file is expected in the external cache directory, named after the version offered,
        // 2.1.0.
        final File apk = new File(context.getExternalCacheDir(), "chop-2.1.0.apk");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The download ends by starting an activity from the application; waiting for it
                // means the file is fully written before its length is read.
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        assertEquals(211, apk.length());
        // The started activity is the install intent, typed with the APK MIME type.
        assertEquals("application/vnd.android.package-archive",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());

        // Now the installed version equals the one offered, so the check only shows the
        // newest_version toast.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "2.1.0";
        ShadowToast.reset();
        settings.findViewById(R.id.rl_check).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return context.getString(R.string.newest_version).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void aCompletedShareIsRecordedOnTheServerAndACancelledOneIsNot() throws Exception {
        User user = logIn("wastebuyer");
        // A bare Activity is enough to host the share dialog.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChopSearchFilter filter = new ChopSearchFilter();
        filter.setProductType(3);
        filter.setTradeType(1);
        filter.setProductId(801);
        filter.setShareUrl(server.getBaseUrl() + "/p/801");
        // The share count before, so one new record can be told from earlier ones.
        int before = JsonParser.parseString(server.getTable("shares")).getAsJsonArray().size();
        // With no share result set, showing the dialog ends in the share_cancel toast.
        ShareUtils.showShareDialog(host, "Lot", "Copper", server.getBaseUrl() + "/p/801", null, filter);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.share_cancel), ShadowToast.getTextOfLatestToast());
        // With a result set, the next share completes and should add one record.
        ShareSDK.setTestShareResult("Wechat");
        ShareUtils.showShareDialog(host, "Lot", "Copper", server.getBaseUrl() + "/p/801", null, filter);
        // E.g. 4 rows before gives 5 expected.
        final int expected = before + 1;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return JsonParser.parseString(server.getTable("shares")).getAsJsonArray().size() == expected;
            }
        });
        assertEquals(context.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        List<JsonObject> records = rows("shares", "data_id", "801");
        // rows keeps table order, so the last row for 801 is the record just added.
        JsonObject record = records.get(records.size() - 1);
        assertEquals(user.getUid(), record.get("uid").getAsString());
        // The record stores platform_type "3" and share_result "1" for this completed share, and
        // the uid of the user logged in.
        assertEquals("3", record.get("platform_type").getAsString());
        assertEquals("1", record.get("share_result").getAsString());
    }
}
