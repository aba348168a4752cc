/*
 * Checks the refusals behind the account screens: field checks shown as toasts, server refusals
 * shown with the server's message, the WeChat log-in that cannot start or is cancelled, and the
 * expired-session notice. It reuses newTel and register from AccountJobsTest, the same shared
 * server and screen helpers, and the same logout before and after each test. Where a toast is read
 * right after a click, the click itself showed it, with no request. Where waitForToast or waitFor
 * is used, the answer comes back asynchronously from the server.
 */
package com.garnevex.chop.ui.user;

import static com.garnevex.chop.Screens.click;
import static com.garnevex.chop.Screens.open;
import static com.garnevex.chop.Screens.type;
import static com.garnevex.chop.Screens.waitFor;
import static com.garnevex.chop.Screens.waitForToast;
import static com.garnevex.chop.ui.user.AccountJobsTest.newTel;
import static com.garnevex.chop.ui.user.AccountJobsTest.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import apiserver.ApiServer;
import apiserver.TestServer;
import app.api.UserApi;
import app.session.UserSession;
import app.util2.AesHexCrypto;
import cn.sharesdk.framework.ShareSDK;
import com.garnevex.chop.R;
import com.garnevex.chop.Screens;
import com.garnevex.chop.model.User;
import com.garnevex.chop.ui.LoginActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules that the account jobs rest on: fields the screens check, and refusals the user is shown. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /**
     * Set once in startServer; the address and session tests read tables and end sessions through
     * it.
     */
    static ApiServer server;
    final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    @Rule
    public final Screens.Fresh screens = new Screens.Fresh();

    /** Each test starts and ends logged out, with no WeChat and no WeChat sign-in answer. */
    @Before
    @After
    public void logOut() {
        UserSession.logout(context);
        WXAPIFactory.setTestWXAppInstalled(false);
        ShareSDK.setTestSignIn(null, null, null, null);
    }

    @Test
    public void storedValuesRoundTripWithTheDefaultKey() {
        // The stored text must not reveal the plain value, and the same input must encrypt to the
        // same output, so equal values can be compared in stored form.
        String stored = AesHexCrypto.encryptWithDefaultKey("{\"uid\":\"7\"}");
        assertFalse(stored.contains("uid"));
        assertEquals(stored, AesHexCrypto.encryptWithDefaultKey("{\"uid\":\"7\"}"));
        assertEquals("{\"uid\":\"7\"}", AesHexCrypto.decryptWithDefaultKey(stored));
    }

    @Test
    public void logInChecksTheFieldsAndShowsTheServersRefusal() throws Exception {
        String tel = newTel();
        register(context, tel, false);
        LoginActivity login = open(LoginActivity.class, new Intent());
        // With both fields empty, the screen refuses before any request.
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.username_phone_number), ShadowToast.getTextOfLatestToast());
        // An eleven-digit number the screen rejects is refused locally, with no request.
        type(login, R.id.et_phone_number, "12345678901");
        type(login, R.id.et_password, "secret1");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.mobilenumber_wrong), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone_number, tel);
        type(login, R.id.et_password, "secret9");
        click(login, R.id.btn_login);
        // A wrong password gets the server's refusal text. The screen stays open and nothing is
        // logged in.
        waitForToast("Wrong user name or password");
        assertFalse(login.isFinishing());
        assertFalse(UserSession.isLoggedIn(context));
    }

    /** The WeChat stand-in: not installed by default; installed, it answers as when the user cancels. */
    @Test
    public void wechatLogInThatCannotStartOrIsCancelledKeepsTheScreen() throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent());
        Thread.sleep(2100);
        click(login, R.id.iv_wx);
        // WeChat is not installed at first, because logOut turned the installed flag off, so the
        // click is refused at once.
        assertEquals(login.getString(R.string.pay_wx_uninstall), ShadowToast.getTextOfLatestToast());

        WXAPIFactory.setTestWXAppInstalled(true);
        Thread.sleep(2100);
        click(login, R.id.iv_wx);
        // When WeChat is installed but no sign-in answer is set, the result is the cancel notice,
        // and no further screen starts.
        waitForToast(login.getString(R.string.auth_cancel));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registrationRefusesMismatchedPasswordsAWrongCodeAndATakenNumber() throws Exception {
        final String tel = newTel();
        RegisterActivity screen = open(RegisterActivity.class, new Intent().putExtra("contant_type", "register"));
        type(screen, R.id.et_user_name, "r" + tel.substring(3));
        type(screen, R.id.et_phone_number, tel);
        type(screen, R.id.et_verify_number, "000000");
        type(screen, R.id.et_password, "secret1");
        type(screen, R.id.et_password2, "secret2");
        click(screen, R.id.btn_next);
        // The password mismatch is caught on the screen before the verification code is checked.
        assertEquals(screen.getString(R.string.password_not_match), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_password2, "secret1");
        // Requesting a code directly means the server has a code on file for the number, so the
        // refusal tested is of the typed code.
        UserApi.sendSmsCode(context, tel, "register");
        click(screen, R.id.btn_next);
        waitForToast("Wrong verification code");
        assertFalse(UserSession.isLoggedIn(context));

        String taken = newTel();
        register(context, taken, false);
        type(screen, R.id.et_phone_number, taken);
        // For a number that is already registered, asking for a code shows a dialog whose title
        // text is the "user exists" message.
        click(screen, R.id.btn_verify);
        final String existed = screen.getString(R.string.user_is_existed);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Before the server answers there may be no dialog, or one without that view, so
                // both are checked for null before reading the text.
                TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.title);
                return message != null && dialog.isShowing() && existed.equals(message.getText().toString());
            }
        });
    }

    @Test
    public void aWrongPasswordKeepsThePhoneChangeLocked() throws Exception {
        register(context, newTel(), true);
        ChangeTelActivity phone = open(ChangeTelActivity.class, new Intent());
        type(phone, R.id.et_password, "secret9");
        View password = phone.findViewById(R.id.et_password);
        // Leaving the password field starts the password check against the server.
        password.getOnFocusChangeListener().onFocusChange(password, false);
        waitForToast("Wrong password");
        // After a wrong password the verify button stays disabled, so no code can be requested for
        // a new number.
        assertFalse(phone.findViewById(R.id.btn_verify).isEnabled());
    }

    @Test
    public void addressesNeedANameAndTheDefaultOneCannotBeRemoved() throws Exception {
        User user = register(context, newTel(), true);
        AddressCreateActivity create = open(AddressCreateActivity.class, new Intent());
        // An empty form is refused on the screen, which stays open.
        click(create, R.id.tv_right);
        assertEquals(create.getString(R.string.name_request), ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());

        // Saved straight through the API as the default, so the manager lists exactly one row, and
        // it is the default.
        assertTrue(UserApi.saveUserAddress(context, user.getUid(), "Home", "13800001111", "440000", "440100",
                "440106", "1 Tianhe Road", true).isSuccess());
        AddressManagerActivity manager = open(AddressManagerActivity.class,
                new Intent().putExtra("INTENT_TYPE", AddressManagerActivity.MODE_MANAGE));
        final android.widget.ListView list = (android.widget.ListView) manager.findViewById(R.id.listview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        // Removing the only address, which is the default, is refused with a toast and no confirm
        // dialog. The server still holds the user's address.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_remove).performClick();
        assertEquals(manager.getString(R.string.address_remove_default_refused), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getTable("addresses").contains("\"uid\":\"" + user.getUid() + "\""));
    }

    /** A session that the server ended logs the user out and shows the notice that leads to the log-in screen. */
    @Test
    public void anExpiredSessionLogsOutWithANotice() throws Exception {
        User user = register(context, newTel(), true);
        // Once the server ends the token, any request returns -407. The client then logs out and
        // starts the notice screen from the application context.
        server.expireSession(user.getAuthToken());
        assertEquals(-407, UserApi.getMyPageInfo(context, user.getUid()).getErrorNo());
        assertFalse(UserSession.isLoggedIn(context));
        Intent notice = shadowOf((Application) context).getNextStartedActivity();
        assertEquals("com.garnevex.chop.ui.LogoutDialogActivity", notice.getComponent().getClassName());
        Activity dialog = open(com.garnevex.chop.ui.LogoutDialogActivity.class, notice);
        click(dialog, R.id.btn_right);
        // Confirming the notice leads to the log-in screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
    }
}
