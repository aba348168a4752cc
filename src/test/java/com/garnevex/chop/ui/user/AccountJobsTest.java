/*
 * Drives the account screens under Robolectric against the shared test API server. The flows cover
 * log-in, WeChat log-in with account linking, registration, password recovery and change, profile
 * edits, avatar upload, addresses and settings. Users are made directly through UserApi with fresh
 * numbers from newTel. Each screen is then typed into and clicked through the Screens helpers and
 * followed to the screens it starts. Results pass back with Screens.answer. Outcomes are checked
 * in the stored login user, in server tables read back as text, or in toasts and dialogs.
 */
package com.garnevex.chop.ui.user;

import static com.garnevex.chop.Screens.answer;
import static com.garnevex.chop.Screens.click;
import static com.garnevex.chop.Screens.follow;
import static com.garnevex.chop.Screens.open;
import static com.garnevex.chop.Screens.page;
import static com.garnevex.chop.Screens.text;
import static com.garnevex.chop.Screens.type;
import static com.garnevex.chop.Screens.waitFor;
import static com.garnevex.chop.Screens.waitForFinish;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;
import apiserver.TestServer;
import app.api.UserApi;
import app.area.AreaDao;
import app.chop.helper.SessionResolver;
import app.session.SharedPreferenceStore;
import app.session.UserSession;
import cn.sharesdk.framework.ShareSDK;
import com.garnevex.chop.R;
import com.garnevex.chop.Screens;
import com.garnevex.chop.model.Area;
import com.garnevex.chop.model.User;
import com.garnevex.chop.model.UserAddress;
import com.garnevex.chop.ui.CityAreaActivity;
import com.garnevex.chop.ui.LoginActivity;
import com.garnevex.chop.ui.SettingsActivity;
import com.garnevex.chop.ui.WebActivity;
import com.garnevex.chop.ui.tab.MineFragment;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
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

/** The account jobs (log in, register, password, profile, avatar, addresses, settings) through their screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Set once before the tests; userRow and waitForCode read the users table and the SMS codes
     * from it.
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
        // Runs both before and after each test, so a failed test cannot leave a user logged in or
        // a fake WeChat answer set for the next one.
        UserSession.logout(context);
        WXAPIFactory.setTestWXAppInstalled(false);
        ShareSDK.setTestSignIn(null, null, null, null);
    }

    static String newTel() {
        // Takes the nanosecond clock in microseconds, keeps the last eight digits and zero-pads
        // them after 135, giving 11 digits; for example, 1234567890123 microseconds gives
        // 13567890123.
        return String.format("135%08d", (System.nanoTime() / 1000) % 100000000L);
    }

    /** A user registered with the server's SMS code, password "secret1", user name "u" + the number's tail. */
    static User register(Context context, String tel, boolean logIn) throws Exception {
        // Static and handed a context, so it fetches the server itself instead of using the class
        // field; the user name is "u" plus the number without its first three digits.
        ApiServer server = TestServer.get();
        UserApi.sendSmsCode(context, tel, "register");
        User user = (User) UserApi.setPassword(context, "u" + tel.substring(3), tel, "secret1",
                server.getSmsCode(tel), "register", null, null).getData();
        if (logIn) {
            // When logIn is false, the user exists on the server only, and a screen must log in.
            UserSession.login(context, SessionResolver.getSession(context), user);
        }
        return user;
    }

    /** The SMS code that the server made for the number, once the screen's request has reached it. */
    static String waitForCode(final String tel) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Polling the server rather than the screen shows that the screen's code request
                // has arrived; the code is then read once more to return it.
                return server.getSmsCode(tel) != null;
            }
        });
        return server.getSmsCode(tel);
    }

    static String userRow(String uid) {
        // Splits the users table's text on "},{" and matches the uid written either as a bare
        // number followed by a comma or as a quoted string; no match gives "", on which contains
        // checks fail.
        for (String row : server.getTable("users").split("\\},\\{")) {
            if (row.contains("\"uid\":" + uid + ",") || row.contains("\"uid\":\"" + uid + "\"")) {
                return row;
            }
        }
        return "";
    }

    @Test
    public void logInKeepsTheUserAndTheMineTabShowsIt() throws Exception {
        String tel = newTel();
        User user = register(context, tel, false);
        LoginActivity login = open(LoginActivity.class, new Intent());
        type(login, R.id.et_phone_number, tel);
        type(login, R.id.et_password, "secret1");
        click(login, R.id.btn_login);
        waitForFinish(login);

        // The log-in screen has stored both the user and the number typed into it.
        User stored = new SharedPreferenceStore(context).getLoginUser();
        assertEquals(user.getUid(), stored.getUid());
        assertEquals(tel, new SharedPreferenceStore(context).getLoginUserNumber());

        // the Mine tab, in a plain host (Robolectric's TabHost adds no tab views, which MainTabManager colours)
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineFragment()).commitNow();
        // The tab cuts the nickname to its first eight characters and adds "...".
        assertEquals(user.getNickname().substring(0, 8) + "...", text(host, R.id.tv_name));
    }

    @Test
    public void wechatLogInLinksAnAccountThenLogsInAlone() throws Exception {
        String tel = newTel();
        User user = register(context, tel, false);
        // With WeChat reported installed and a sign-in answer for a new WeChat id, the first tap
        // finds no linked account and opens the linking screen.
        WXAPIFactory.setTestWXAppInstalled(true);
        ShareSDK.setTestSignIn("wx" + tel, "wx-token", "Wei", "");
        LoginActivity login = open(LoginActivity.class, new Intent());
        Thread.sleep(2100);
        click(login, R.id.iv_wx);
        RelateAccountActivity relate = follow(login, RelateAccountActivity.class);
        type(relate, R.id.et_phone_number, tel);
        type(relate, R.id.et_password, "secret1");
        click(relate, R.id.btn_relate);
        waitForFinish(relate);
        // Linking with the number and password logs in as the registered user.
        assertEquals(user.getUid(), new SharedPreferenceStore(context).getLoginUser().getUid());

        UserSession.logout(context);
        LoginActivity again = open(LoginActivity.class, new Intent());
        Thread.sleep(2100);
        click(again, R.id.iv_wx);
        // Once linked, the same WeChat answer logs in without any further screen.
        waitForFinish(again);
        assertEquals(user.getUid(), new SharedPreferenceStore(context).getLoginUser().getUid());
    }

    @Test
    public void registerThenChooseUserTypesThenNickname() throws Exception {
        final String tel = newTel();
        // The contant_type extra set to "register" opens this screen as the registration form.
        RegisterActivity register = open(RegisterActivity.class, new Intent().putExtra("contant_type", "register"));
        click(register, R.id.tv_agreement);
        // The agreement link opens a web screen; page fetches its URL, and the title shows that it
        // is the user agreement.
        assertTrue(page(shadowOf(register).getNextStartedActivity().getStringExtra(WebActivity.EXTRA_URL)).contains("<title>用户协议</title>"));
        type(register, R.id.et_user_name, "r" + tel.substring(3));
        type(register, R.id.et_phone_number, tel);
        click(register, R.id.btn_verify);
        // The code is read from the server once the verify tap's request has reached it.
        type(register, R.id.et_verify_number, waitForCode(tel));
        type(register, R.id.et_password, "secret1");
        type(register, R.id.et_password2, "secret1");
        click(register, R.id.btn_next);

        SelectUserTypeActivity types = follow(register, SelectUserTypeActivity.class);
        // Registration both logs in and starts the user type screen; the uid is read from the
        // session once the form has closed.
        waitForFinish(register);
        String uid = UserSession.getCurrentUserId(SessionResolver.getSession(context));
        ViewGroup tags = (ViewGroup) types.findViewById(R.id.id_flowlayout);
        assertEquals("Repair shop", ((TextView) tags.getChildAt(0)).getText().toString());
        tags.getChildAt(0).performClick();
        // Tapping tags 0 and 2 saves types 1 and 3, one more than each tag's position.
        tags.getChildAt(2).performClick();
        click(types, R.id.btn_ok);

        UpdateInfoActivity info = follow(types, UpdateInfoActivity.class);
        assertTrue(userRow(uid).contains("\"types\":[1,3]"));
        type(info, R.id.et_name, "Zhang");
        click(info, R.id.btn_next);
        waitForFinish(info);
        assertTrue(userRow(uid).contains("\"nickname\":\"Zhang\""));
        // Saving the nickname finishes the screen and starts the main screen.
        assertEquals("com.garnevex.chop.ui.tab.MainActivity", shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    /** Recovers a password from the log-in screen, then changes it again from the account settings. */
    @Test
    public void recoverAndChangeThePasswordWithAnSmsCode() throws Exception {
        String tel = newTel();
        register(context, tel, false);
        LoginActivity login = open(LoginActivity.class, new Intent());
        type(login, R.id.et_phone_number, tel);
        click(login, R.id.tv_forgetPassword);
        // The number typed on the log-in screen carries into the recovery form.
        renew(follow(login, RegisterActivity.class), tel, "secret2");
        assertTrue(UserApi.login(context, tel, "secret2", null, null).isSuccess());

        AccountSettingActivity account = open(AccountSettingActivity.class, new Intent());
        click(account, R.id.rl_findpwd);
        RegisterActivity change = follow(account, RegisterActivity.class);
        assertFalse("the logged-in number is fixed", change.findViewById(R.id.et_phone_number).isEnabled());
        renew(change, tel, "secret3");
        // The old password now fails, and only the newest one works.
        assertFalse(UserApi.login(context, tel, "secret2", null, null).isSuccess());
        assertTrue(UserApi.login(context, tel, "secret3", null, null).isSuccess());
    }

    private void renew(RegisterActivity screen, final String tel, String password) throws Exception {
        // Checks that the number arrived prefilled, then gets a code and enters the password
        // twice, as the form asks for a repeat.
        assertEquals(tel, text(screen, R.id.et_phone_number));
        click(screen, R.id.btn_verify);
        type(screen, R.id.et_verify_number, waitForCode(tel));
        type(screen, R.id.et_password, password);
        type(screen, R.id.et_password2, password);
        click(screen, R.id.btn_next);
        waitForFinish(screen);
    }

    @Test
    public void editNicknameUserNameAndPhoneFromTheProfile() throws Exception {
        User user = register(context, newTel(), true);
        final PersonalInfoActivity profile = open(PersonalInfoActivity.class, new Intent().putExtra("INTENT_UID", user.getUid()));
        assertEquals(user.getTelNumber(), text(profile, R.id.tv_phonenumber));

        click(profile, R.id.rl_nickname);
        EditInfoActivity nickname = follow(profile, EditInfoActivity.class);
        type(nickname, R.id.et_text, "Li Si");
        click(nickname, R.id.tv_right);
        waitForFinish(nickname);
        // Screens.answer passes the edit screen's result back to the profile, which then shows the
        // new nickname.
        answer(profile, nickname);
        assertEquals("Li Si", text(profile, R.id.tv_nickname));

        click(profile, R.id.rl_user_name);
        EditInfoActivity userName = follow(profile, EditInfoActivity.class);
        // The user name is built from the number's tail, so it differs between runs.
        final String name = "n" + user.getTelNumber().substring(3);
        type(userName, R.id.et_text, name);
        click(userName, R.id.tv_right);
        waitForFinish(userName);
        answer(profile, userName);
        assertEquals(name, text(profile, R.id.tv_user_name));

        // The ID card editor is opened directly with TYPE_ID_CARD, and the saved value is checked
        // in the server's user row.
        EditInfoActivity idCard = open(EditInfoActivity.class, new Intent().putExtra(EditInfoActivity.EXTRA_IS_MULTI, EditInfoActivity.TYPE_ID_CARD));
        type(idCard, R.id.et_text, "11010519491231002X");
        click(idCard, R.id.tv_right);
        waitForFinish(idCard);
        assertTrue(userRow(user.getUid()).contains("\"ID_card\":\"11010519491231002X\""));

        click(profile, R.id.rl_tel);
        final ChangeTelActivity phone = follow(profile, ChangeTelActivity.class);
        type(phone, R.id.et_password, "secret1");
        View password = phone.findViewById(R.id.et_password);
        // Calls the focus listener as if the password field had lost focus; the verify button
        // becomes enabled only after that check, so the test waits for it.
        password.getOnFocusChangeListener().onFocusChange(password, false);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return phone.findViewById(R.id.btn_verify).isEnabled();
            }
        });
        final String tel = newTel();
        type(phone, R.id.et_phone_number, tel);
        click(phone, R.id.btn_verify);
        type(phone, R.id.et_verify_number, waitForCode(tel));
        click(phone, R.id.tv_right);
        waitForFinish(phone);
        answer(profile, phone);
        assertEquals(tel, text(profile, R.id.tv_phonenumber));
        String row = userRow(user.getUid());
        // The one server row holds the new phone along with the nickname and user name set
        // earlier, so the phone change kept them.
        assertTrue(row, row.contains("\"telnumber\":\"" + tel + "\"") && row.contains("\"nickname\":\"Li Si\"")
                && row.contains("\"username\":\"" + name + "\""));
    }

    @Test
    public void cropAndUploadANewAvatar() throws Exception {
        User user = register(context, newTel(), true);
        UserPortraitActivity portrait = open(UserPortraitActivity.class, new Intent());
        click(portrait, R.id.tv_right);
        // The tap starts the picture picker; its intent is kept so a result can be returned to it
        // later, and the picker itself is never run.
        Intent picker = shadowOf(portrait).getNextStartedActivity();
        assertEquals("com.garnevex.chop.ui.photo.SelectPictureActivity", picker.getComponent().getClassName());

        File photo = new File(context.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        // Writes a 40 by 40 PNG to the cache as the photo that the picker would have supplied.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        SetPortraitActivity crop = open(SetPortraitActivity.class, new Intent().putExtra(SetPortraitActivity.EXTRA_PATH, photo.getPath()));
        final ViewGroup frame = (ViewGroup) crop.findViewById(R.id.crop_image);
        // Waits until some ImageView child of the crop frame has a drawable before saving.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < frame.getChildCount(); i++) {
                    View child = frame.getChildAt(i);
                    if (child instanceof ImageView && ((ImageView) child).getDrawable() != null) {
                        return true;
                    }
                }
                return false;
            }
        });
        click(crop, R.id.tv_right);
        waitForFinish(crop);
        String cropped = shadowOf(crop).getResultIntent().getStringExtra(SetPortraitActivity.EXTRA_PATH);

        // Delivers the cropped file's path to the portrait screen as the picker's result, which
        // starts the upload.
        shadowOf(portrait).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("PORTRAIT_FILE_PATH", cropped));
        final String done = portrait.getString(R.string.modify_avatar_successed);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return done.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The uploaded icon URL contains /images/upload/ in both the stored user and the server
        // row.
        assertTrue(new SharedPreferenceStore(context).getLoginUser().getIconUrl().contains("/images/upload/"));
        assertTrue(userRow(user.getUid()).contains("/images/upload/"));
    }

    /** Fills the create screen, picking Guangdong > Guangzhou > Tianhe in the area picker, and saves. */
    private void createAddress(AddressManagerActivity manager, String name, boolean isDefault) throws Exception {
        click(manager, R.id.bt_add);
        AddressCreateActivity create = follow(manager, AddressCreateActivity.class);
        type(create, R.id.edt_name, name);
        type(create, R.id.edt_number, "13800001111");
        type(create, R.id.edt_address, "1 Tianhe Road");
        ((android.widget.RadioButton) create.findViewById(R.id.rb_default)).setChecked(isDefault);
        click(create, R.id.tv_city);
        CityAreaActivity areas = follow(create, CityAreaActivity.class);
        // Each pick waits for the next level's list to hold the name, and choosing the district
        // closes the picker.
        for (String place : new String[] {"广东省", "广州市", "天河区"}) {
            pick((ListView) areas.findViewById(R.id.listview), place);
        }
        waitForFinish(areas);
        // Passes the area picker's result to the create screen, and after saving, passes the
        // create screen's result to the manager.
        answer(create, areas);
        click(create, R.id.tv_right);
        waitForFinish(create);
        answer(manager, create);
    }

    private static void pick(final ListView list, final String name) throws Exception {
        // A one-slot array lets the anonymous Callable hand back the index, since it can capture
        // only final locals; the click passes no view, only the position and id.
        final int[] at = {-1};
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    if (name.equals(((Area) list.getAdapter().getItem(i)).getName())) {
                        at[0] = i;
                        return true;
                    }
                }
                return false;
            }
        });
        list.performItemClick(null, at[0], at[0]);
    }

    private static View row(ListView list, int position, int id) {
        // Builds a new view for the position with no convertView, so clicks reach the listeners
        // that the adapter sets on it rather than a row the ListView shows.
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    private static void waitForRows(final ListView list, final String names) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                StringBuilder shown = new StringBuilder();
                // Joins the address names with commas and no trailing comma, e.g. "Home,Office",
                // and compares the whole string.
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    shown.append(((UserAddress) list.getAdapter().getItem(i)).getName()).append(i < list.getAdapter().getCount() - 1 ? "," : "");
                }
                return names.equals(shown.toString());
            }
        });
    }

    @Test
    public void manageAddressesAndPickOneForAnOrder() throws Exception {
        AreaDao.copyDatabaseIfNeeded(context); // as the start (SplashActivity) does before any screen
        register(context, newTel(), true);
        AddressManagerActivity manager = open(AddressManagerActivity.class, new Intent().putExtra("INTENT_TYPE", AddressManagerActivity.MODE_MANAGE));
        final ListView list = (ListView) manager.findViewById(R.id.listview);
        createAddress(manager, "Home", true);
        createAddress(manager, "Office", false);
        // Both addresses are listed in the order they were made.
        waitForRows(list, "Home,Office");

        row(list, 1, R.id.tv_edit).performClick();
        AddressCreateActivity edit = follow(manager, AddressCreateActivity.class);
        // Editing opens the create screen filled in, with the saved area names joined together.
        assertEquals("广东省广州市天河区", text(edit, R.id.tv_city));
        type(edit, R.id.edt_name, "Works");
        click(edit, R.id.tv_right);
        waitForFinish(edit);
        answer(manager, edit);
        waitForRows(list, "Home,Works");

        row(list, 1, R.id.tv_default).performClick();
        // Making row 1 the default is checked on screen first, then in the server's addresses
        // table.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((UserAddress) list.getAdapter().getItem(1)).isDefault();
            }
        });
        assertTrue(server.getTable("addresses").contains("\"is_default\":1,\"name\":\"Works\""));
        row(list, 0, R.id.tv_remove).performClick();
        // Removing needs the confirm dialog's OK, after which Home is gone.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitForRows(list, "Works");

        AddressManagerActivity picker = open(AddressManagerActivity.class, new Intent().putExtra("INTENT_TYPE", AddressManagerActivity.MODE_PICK));
        ListView choices = (ListView) picker.findViewById(R.id.listview);
        waitForRows(choices, "Works");
        // In pick mode, the remaining address is listed as the default.
        assertTrue(((UserAddress) choices.getAdapter().getItem(0)).isDefault());
        row(choices, 0, R.id.ll_userinfo).performClick();
        UserAddress picked = shadowOf(picker).getResultIntent().getParcelableExtra("INTENT_TYPE_PAR");
        // The returned address joins the area names with the street.
        assertEquals("广东省广州市天河区1 Tianhe Road", picked.getAddress());
    }

    @Test
    public void settingsSendFeedbackCheckForAnUpdateAndLogOut() throws Exception {
        final User user = register(context, newTel(), true);
        SettingsActivity settings = open(SettingsActivity.class, new Intent());
        click(settings, R.id.rl_feedback);
        com.garnevex.chop.ui.FeedbackActivity feedback = follow(settings, com.garnevex.chop.ui.FeedbackActivity.class);
        type(feedback, R.id.et_text, "Please add more brands");
        click(feedback, R.id.ok);
        waitForFinish(feedback);
        // The feedback is stored under the user's uid with the typed text.
        assertTrue(server.getTable("feedback").contains("\"uid\":\"" + user.getUid() + "\",\"content\":\"Please add more brands\""));

        click(settings, R.id.rl_check);
        // The update check ends with the newest-version toast.
        final String latest = settings.getString(R.string.newest_version);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return latest.equals(ShadowToast.getTextOfLatestToast());
            }
        });

        click(settings, R.id.rl_about);
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), about.getComponent().getClassName());
        // The About entry opens a web screen whose page title is 关于我们.
        assertTrue(page(about.getStringExtra(WebActivity.EXTRA_URL)).contains("<title>关于我们</title>"));

        click(settings, R.id.logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // Logging out takes a confirm dialog and closes settings, after which the stored user is
        // null.
        waitForFinish(settings);
        assertEquals(null, new SharedPreferenceStore(context).getLoginUser());
        // Restores the old user locally so the next request carries that user; the server answers
        // with -407.
        UserSession.login(context, SessionResolver.getSession(context), user);
        assertEquals("the server ended the session", -407, UserApi.getUserAddressList(context, user.getUid()).getErrorNo());
    }
}
