/*
 * Registers accounts through UserApi with the SMS code read back from the test server, then checks
 * a refused log-in and a successful one. Each test uses its own phone number because the server
 * keeps registrations until the next test class. The @After step logs out, so every test starts as
 * a visitor.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import apiserver.ApiServer;
import apiserver.TestServer;
import app.chop.helper.SessionResolver;
import app.session.UserSession;
import com.garnevex.chop.model.User;
import http2.RequestResult;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Registration and log-in through the app's own UserApi, against the replacement API server. */
@RunWith(RobolectricTestRunner.class)
public class UserLoginTest {

    private static ApiServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    @After
    public void logOut() {
        UserSession.logout(context);
    }

    private void register(String tel, String username, String password) {
        // The wrong-code attempt comes first. It shows that the server checks the code, and the
        // later success shows that a failed attempt leaves the sent code usable.
        assertTrue(UserApi.sendSmsCode(context, tel, "register").isSuccess());
        RequestResult wrongCode = UserApi.setPassword(context, username, tel, password, "not-the-code", "register", null, null);
        assertFalse("registration needs the code that the server sent", wrongCode.isSuccess());
        RequestResult registered = UserApi.setPassword(context, username, tel, password,
                server.getSmsCode(tel), "register", null, null);
        assertTrue(registered.getText(), registered.isSuccess());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersText() {
        register("13900000001", "driver1", "secret1");

        // Logs in by phone number rather than user name. ApiClient.handleResult then shows the
        // server's refusal text as the latest toast.
        RequestResult refused = UserApi.login(context, "13900000001", "secret2", null, null);
        assertFalse(refused.isSuccess());
        assertEquals("Wrong user name or password", refused.getText());
        ApiClient.handleResult(context, refused);
        assertEquals(refused.getText(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registeredUserLogsInAndTheTokenGoesWithTheNextRequest() {
        register("13900000002", "driver2", "secret2");

        RequestResult loggedIn = UserApi.login(context, "driver2", "secret2", null, null);
        assertTrue(loggedIn.getText(), loggedIn.isSuccess());
        User user = (User) loggedIn.getData();
        assertNotNull(user.getAuthToken());
        // Storing the user in the session is what makes the next request carry the token. The
        // server records the last request's authtoken header for the check below.
        UserSession.login(context, SessionResolver.getSession(context), user);

        RequestResult page = UserApi.getMyPageInfo(context, user.getUid());
        assertTrue(page.getText(), page.isSuccess());
        assertEquals(user.getAuthToken(), server.getLastHeader("authtoken"));
    }
}
