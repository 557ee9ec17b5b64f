/*
 * Drives the app under Robolectric through AppHost, against the backend and XMPP replacements, and
 * checks the account flows from launch to cache clearing. Each test makes users through Backend,
 * writes the SharedPreferences an earlier run would have left, taps views by id and waits for the
 * screen or toast it expects. The helpers at the end open the login and settings screens, read SMS
 * codes from the backend's log, log the same account in from a second client, and confirm the
 * clear-cache dialogs.
 */
package com.rennevex.ezhuanjiao.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.widget.Button;
import android.widget.EditText;

import com.rennevex.ezhuanjiao.AppHost;
import com.rennevex.ezhuanjiao.Backend;
import com.rennevex.ezhuanjiao.Peer;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.constants.DBConstant;
import com.rennevex.ezhuanjiao.constants.Url;
import com.rennevex.ezhuanjiao.db.ChatBeanTable;
import com.rennevex.ezhuanjiao.db.ChatRecordTable;
import com.rennevex.ezhuanjiao.models.User;
import com.rennevex.ezhuanjiao.utils.DBUtils;
import com.rennevex.ezhuanjiao.utils.ProgressDialogUtil;
import com.rennevex.ezhuanjiao.utils.SPUtils;
import com.rennevex.ezhuanjiao.utils.XmppConnUtils;
import com.rennevex.ezhuanjiao.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;
import org.xutils.x;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Account jobs: launch, register, log in, password, third-party login, pages, log out, kick, cache. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * With this rule each test starts with the servers up and ends with no screens, services, XMPP
     * session or signed-in user left over.
     */
    @Rule
    public final TestRule host = AppHost.host();
    /**
     * Robolectric's application, the context for SPUtils reads and writes and for the chat
     * database's config.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * A user who logged in before is logged in at launch with the stored phone and password; with a stored password
     * that no longer matches, the app shows the refusal, sets isFirstRun back to true and opens the login choice.
     */
    @Test
    public void autoLoginAtLaunch() throws Exception {
        User user = Backend.newUser("老用户", 1);
        // isFirstRun false together with a stored phone and pwd is what makes the launch log in by
        // itself instead of showing the login choice.
        SPUtils.put(app, "isFirstRun", false);
        SPUtils.put(app, "phone", user.phone);
        SPUtils.put(app, "pwd", user.password);
        // launch returns the top screen right after setup, which must be the welcome screen; it
        // finishes once the login goes through, as checked below.
        Activity welcome = AppHost.launch();
        assertTrue(welcome instanceof WelcomeActivity);
        AppHost.screen(MainActivity.class);
        // Comparing ids shows the app logged in as this account and not one left by another test.
        assertEquals(user.id, JYYApplication.myself.id);
        assertTrue(welcome.isFinishing());

        // reset ends screens and session but leaves SharedPreferences, so the second launch still
        // sees isFirstRun false, now with a wrong password.
        AppHost.reset();
        SPUtils.put(app, "pwd", "changed1");
        welcome = AppHost.launch();
        AppHost.screen(LoginSelectActivity.class);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        // With false as the default, true comes back only if the app wrote isFirstRun itself.
        assertEquals(true, SPUtils.get(app, "isFirstRun", false));
        assertTrue(welcome.isFinishing());
        assertNull(JYYApplication.myself);
    }

    /** Register with phone and SMS code from the login screen; a wrong code is refused; then the app logs in. */
    @Test
    public void registerWithPhoneAndSmsCode() throws Exception {
        // A fresh number, so registering cannot run into an existing account.
        String phone = Backend.newPhone();
        AppHost.tap(openLogin().findViewById(R.id.act_login_btn_register));
        RegisterActivity reg = AppHost.screen(RegisterActivity.class);
        ((EditText) reg.findViewById(R.id.act_register_edit_nickname)).setText("新人");
        AppHost.tap(reg.findViewById(R.id.act_register_rb_female));
        ((EditText) reg.findViewById(R.id.act_register_edit_phone)).setText(phone);
        ((EditText) reg.findViewById(R.id.act_register_edit_pass)).setText("secret1");
        ((EditText) reg.findViewById(R.id.act_register_edit_pass_again)).setText("secret1");
        Button getCode = reg.findViewById(R.id.act_register_btn_identifycode);
        AppHost.tap(getCode);
        // Nothing steps the looper after performClick inside tap, so the button must be disabled
        // by the click handler itself, before any reply.
        assertFalse(getCode.isEnabled());
        // Blocks until the app has the backend's reply, then reads the code the backend logged.
        int code = smsCode(phone);

        ((EditText) reg.findViewById(R.id.act_register_edit_identifycode)).setText("" + (code + 1));
        AppHost.tap(reg.findViewById(R.id.act_register_btn_register));
        // Again no step runs between the click and this check, so the toast comes from the click
        // handler: the code is compared on the device, with no request.
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());

        ((EditText) reg.findViewById(R.id.act_register_edit_identifycode)).setText("" + code);
        AppHost.tap(reg.findViewById(R.id.act_register_btn_register));
        AppHost.screen(MainActivity.class);
        // showedToast looks at every toast shown, since a later toast may already be the latest
        // one.
        assertTrue(ShadowToast.showedToast("注册成功"));
        assertEquals(phone, JYYApplication.myself.phone);
        assertEquals("新人", JYYApplication.myself.nickname);
        // The female radio button gives sex 1, as gender f does in thirdPartyLogin.
        assertEquals(1, JYYApplication.myself.sex);
    }

    /**
     * From the login choice, phone login leads to the main screen; a wrong password is refused. This first run
     * logs in with the typed phone and password, not those an account logged out before left, and stores them.
     */
    @Test
    public void logInWithPhoneAndPassword() throws Exception {
        User user = Backend.newUser("登录者", 0);
        // Credentials of another account, as a logged-out account leaves them; the asserts at the
        // end show they were replaced by the typed ones.
        SPUtils.put(app, "phone", "13000000000");
        SPUtils.put(app, "pwd", "oldpass1");
        LoginActivity login = openLogin();

        ((EditText) login.findViewById(R.id.act_login_edit_username)).setText(user.phone);
        ((EditText) login.findViewById(R.id.act_login_edit_pass)).setText("wrong1");
        AppHost.tap(login.findViewById(R.id.act_login_btn_login));
        // The refusal comes from the server's reply, so this waits; the condition returns false
        // until the toast text matches.
        AppHost.waitFor("the refusal", () -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppHost.top() instanceof LoginActivity);

        ((EditText) login.findViewById(R.id.act_login_edit_pass)).setText(user.password);
        AppHost.tap(login.findViewById(R.id.act_login_btn_login));
        AppHost.waitFor("the main screen", () -> AppHost.top() instanceof MainActivity);
        assertEquals(user.id, JYYApplication.myself.id);
        assertEquals(user.phone, SPUtils.get(app, "phone", ""));
        assertEquals(user.password, SPUtils.get(app, "pwd", ""));
        // Stored false, so the next launch logs in by itself.
        assertEquals(false, SPUtils.get(app, "isFirstRun", true));
    }

    /** From the login screen, a forgotten password is reset with an SMS code; a wrong code is refused. */
    @Test
    public void resetForgottenPassword() throws Exception {
        User user = Backend.newUser("健忘者", 0);
        AppHost.tap(openLogin().findViewById(R.id.act_login_txt_forgetpass));
        ForgetPassActivity forget = AppHost.screen(ForgetPassActivity.class);
        ((EditText) forget.findViewById(R.id.act_forgetpass_edit_phone)).setText(user.phone);
        ((EditText) forget.findViewById(R.id.act_forgetpass_edit_pass)).setText("newpass1");
        ((EditText) forget.findViewById(R.id.act_forgetpass_edit_pass_again)).setText("newpass1");
        AppHost.tap(forget.findViewById(R.id.act_forgetpass_btn_identifycode));
        int code = smsCode(user.phone);

        ((EditText) forget.findViewById(R.id.act_forgetpass_edit_identifycode)).setText("" + (code + 1));
        AppHost.tap(forget.findViewById(R.id.act_forgetpass_btn_modify));
        // The forget screen words its refusal differently from the register screen, so each test
        // asserts its own text.
        assertEquals("验证码不正确, 请重新输入", ShadowToast.getTextOfLatestToast());

        ((EditText) forget.findViewById(R.id.act_forgetpass_edit_identifycode)).setText("" + code);
        AppHost.tap(forget.findViewById(R.id.act_forgetpass_btn_modify));
        // The forget screen finishes after the change, and step uncovers the login screen below
        // it.
        AppHost.screen(LoginActivity.class);
        assertEquals("更改成功", ShadowToast.getTextOfLatestToast());
        // ok throws unless the reply's code is 0, so this passing proves the backend stored the
        // new password.
        Backend.ok("userController/login", "phone", user.phone, "pwd", "newpass1", "key", "");
    }

    /** QQ login from the login choice: the backend makes or finds the account and the app opens the main screen. */
    @Test
    public void thirdPartyLogin() throws Exception {
        // A QQ-prefixed unique number gives an id no other run uses; the app stores it lowercased
        // as the phone.
        String qqId = "QQ" + Backend.newPhone();
        // The sharesdk.* properties give the id, name and gender that the sign-in returns; reset
        // clears every property with that prefix afterwards.
        System.setProperty("sharesdk.userId", qqId);
        System.setProperty("sharesdk.userName", "小Q");
        System.setProperty("sharesdk.gender", "f");
        AppHost.launch();
        AppHost.tap(AppHost.screen(LoginSelectActivity.class).findViewById(R.id.act_loginselect_relative_qq));
        AppHost.screen(MainActivity.class);
        assertEquals("小Q", JYYApplication.myself.nickname);
        assertEquals(1, JYYApplication.myself.sex);
        assertEquals(qqId.toLowerCase(), SPUtils.get(app, "phone", ""));
        // The stored password is the one the backend gave the account, read back from myself.
        assertEquals(JYYApplication.myself.password, SPUtils.get(app, "pwd", ""));
        assertEquals(false, SPUtils.get(app, "isFirstRun", true));
    }

    /** From the login choice, about us shows the version and contact service its page. */
    @Test
    public void aboutUsAndContactService() throws Exception {
        // With no stored credentials, launch leads to the login choice.
        AppHost.launch();
        AppHost.tap(AppHost.screen(LoginSelectActivity.class).findViewById(R.id.act_loginselect_txt_about));
        AboutUsActivity about = AppHost.screen(AboutUsActivity.class);
        // texts collects only shown text views, so the version line must be visible.
        assertTrue(AppHost.texts(about).contains("版本：1.0"));
        // Tapping act_base_linear_left closes the page; step then restarts the login choice below
        // it.
        AppHost.tap(about.findViewById(R.id.act_base_linear_left));
        AppHost.tap(AppHost.screen(LoginSelectActivity.class).findViewById(R.id.act_loginselect_txt_contacts));
        assertTrue(AppHost.texts(AppHost.screen(HelpActivity.class)).contains("联系客服"));
    }

    /** Log out from the settings (and the settings' help page); the app goes to the login choice. */
    @Test
    public void logOut() throws Exception {
        MainActivity main = AppHost.login(Backend.newUser("要走的人", 0));
        // Waiting for the full session means logging out must tear down a live connection and its
        // listeners.
        AppHost.online();
        SettingActivity setting = openSettings(main);
        AppHost.tap(setting.findViewById(R.id.act_setting_txt_help));
        HelpActivity help = AppHost.screen(HelpActivity.class);
        assertTrue(AppHost.texts(help).contains("帮助"));
        AppHost.tap(help.findViewById(R.id.act_base_linear_left));
        AppHost.tap(AppHost.screen(SettingActivity.class).findViewById(R.id.act_setting_txt_exit));
        // On the exit dialog it is the negative button that logs out.
        AppHost.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        AppHost.screen(LoginSelectActivity.class);
        // main finished for good, not just covered by the login choice.
        assertTrue(main.isFinishing());
        assertNull(JYYApplication.myself);
        assertNull(XmppConnUtils.getInstance().getConnection());
        assertEquals(true, SPUtils.get(app, "isFirstRun", false));
        // isXmppClose true keeps the app's connection listener from logging in again.
        assertEquals(true, SPUtils.get(app, "isXmppClose", false));
    }

    /**
     * The same account logs in elsewhere: the app shows 帐号异常; 重新登录 takes the session back; the next
     * time 退出登录 logs out to the login choice.
     */
    @Test
    public void kickedOffline() throws Exception {
        User user = Backend.newUser("被挤的人", 0);
        AppHost.login(user);
        AppHost.online();
        // Logging the same account in with the same resource as the app makes the server drop the
        // older session, which the app shows as 帐号异常.
        XMPPConnection elsewhere = elsewhere(user);
        try {
            // null as the earlier dialog lets any showing dialog with that text count.
            AlertDialog kick = kickDialog(null);
            // The negative button, 重新登录, makes the app log in again and in turn drop the other
            // session, which the next line waits for.
            AppHost.tap(kick.getButton(DialogInterface.BUTTON_NEGATIVE));
            AppHost.waitFor("the other session kicked", () -> !elsewhere.isConnected());
            AppHost.online();
            XMPPConnection again = elsewhere(user);
            try {
                // Passing the first dialog makes the wait hold out for a new one, since the old
                // one may still be the latest; the positive button is 退出登录.
                AppHost.tap(kickDialog(kick).getButton(DialogInterface.BUTTON_POSITIVE));
                AppHost.screen(LoginSelectActivity.class);
                assertNull(JYYApplication.myself);
                assertEquals(true, SPUtils.get(app, "isFirstRun", false));
                assertEquals(true, SPUtils.get(app, "isXmppClose", false));
            } finally {
                // Both extra sessions are closed in finally blocks, so a failing assert still ends
                // them.
                again.disconnect();
            }
        } finally {
            elsewhere.disconnect();
        }
    }

    /** The settings' clear cache empties the message list, the chat records with their voice files, and the pictures. */
    @Test
    public void clearCache() throws Exception {
        // friend only sends the voice message; user is the one whose cache gets cleared.
        User user = Backend.newUser("清理者", 0), friend = Backend.newUser("语音朋友", 1);
        MainActivity main = AppHost.login(user);
        AppHost.online();
        DbManager db = x.getDb(DBUtils.getDaoConfig(app));
        try (Peer peer = new Peer(friend)) {
            // Built with the fields the app reads from a voice message; the body is Base64 of
            // bytes the app writes to a file.
            Message voice = new Message();
            voice.setChattype(1);
            voice.setConenttype(2);
            voice.setBody(Base64.encodeToString("voice".getBytes(), Base64.NO_WRAP));
            voice.setNickname(friend.nickname);
            voice.setSenderid(friend.id);
            voice.setRecordTime("2");
            peer.send(user.phone, voice);
            // Returns once the app has stored the incoming message as a chat record; the peer
            // disconnects right after.
            AppHost.waitFor("the voice message", () -> db.selector(ChatRecordTable.class).where("phone", "=", friend.phone).findFirst());
        }
        // The record's content holds the path of the voice file the app wrote.
        File voiceFile = new File(db.selector(ChatRecordTable.class).where("phone", "=", friend.phone).findFirst().content);
        assertTrue(voiceFile.exists() && voiceFile.getName().endsWith(".dat"));
        assertTrue(db.selector(ChatBeanTable.class).count() > 0);
        // A file named as a chat picture in the record folder, which only the third clear option
        // should remove.
        File picture = new File(DBConstant.getRecordPath(), "chat_picture.png");
        Files.write(picture.toPath(), new byte[]{1});

        AppHost.tap(openSettings(main).findViewById(R.id.act_setting_txt_clear));
        ClearCacheActivity clear = AppHost.screen(ClearCacheActivity.class);
        AppHost.tap(clear.findViewById(R.id.act_clearcache_txt_message));
        confirm();
        // Clearing the message list empties ChatBeanTable but keeps the chat records, so friend's
        // record still counts 1.
        assertEquals(0, db.selector(ChatBeanTable.class).count());
        assertEquals(1, db.selector(ChatRecordTable.class).where("phone", "=", friend.phone).count());
        AppHost.tap(clear.findViewById(R.id.act_clearcache_txt_chat));
        confirm();
        assertEquals(0, db.selector(ChatRecordTable.class).count());
        // Clearing the chats deletes the records with their voice file but leaves the picture for
        // the next option.
        assertFalse(voiceFile.exists());
        assertTrue(picture.exists());
        AppHost.tap(clear.findViewById(R.id.act_clearcache_txt_xyx));
        confirm();
        assertFalse(picture.exists());
    }

    /** A code typed when no SMS code was received (the app's 0) is refused on the screen. */
    @Test
    public void codeWithoutSmsIsRefused() throws Exception {
        // The forget part below needs an existing account.
        User user = Backend.newUser("没收到码", 0);
        AppHost.tap(openLogin().findViewById(R.id.act_login_btn_register));
        RegisterActivity reg = AppHost.screen(RegisterActivity.class);
        ((EditText) reg.findViewById(R.id.act_register_edit_nickname)).setText("新人");
        AppHost.tap(reg.findViewById(R.id.act_register_rb_female));
        ((EditText) reg.findViewById(R.id.act_register_edit_phone)).setText(Backend.newPhone());
        ((EditText) reg.findViewById(R.id.act_register_edit_identifycode)).setText("0");
        ((EditText) reg.findViewById(R.id.act_register_edit_pass)).setText("secret1");
        ((EditText) reg.findViewById(R.id.act_register_edit_pass_again)).setText("secret1");
        AppHost.tap(reg.findViewById(R.id.act_register_btn_register));
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());

        // Going back from registration uncovers the login screen, where the forget-password link
        // is.
        AppHost.tap(reg.findViewById(R.id.act_base_linear_left));
        AppHost.tap(AppHost.screen(LoginActivity.class).findViewById(R.id.act_login_txt_forgetpass));
        ForgetPassActivity forget = AppHost.screen(ForgetPassActivity.class);
        ((EditText) forget.findViewById(R.id.act_forgetpass_edit_phone)).setText(user.phone);
        ((EditText) forget.findViewById(R.id.act_forgetpass_edit_identifycode)).setText("0");
        ((EditText) forget.findViewById(R.id.act_forgetpass_edit_pass)).setText("newpass1");
        ((EditText) forget.findViewById(R.id.act_forgetpass_edit_pass_again)).setText("newpass1");
        AppHost.tap(forget.findViewById(R.id.act_forgetpass_btn_modify));
        assertEquals("验证码不正确, 请重新输入", ShadowToast.getTextOfLatestToast());
    }

    /** QQ login twice: QQ still holds the sign-in of the last login; logging in with QQ again opens the main screen. */
    @Test
    public void thirdPartyLoginAgain() throws Exception {
        // The same id in both rounds, so the second login finds the account the first one made.
        String qqId = "QQ" + Backend.newPhone();
        for (int i = 0; i < 2; i++) {
            System.setProperty("sharesdk.userId", qqId);
            // Set true so launch shows the login choice despite the first round's stored
            // credentials.
            SPUtils.put(app, "isFirstRun", true);
            AppHost.launch();
            AppHost.tap(AppHost.screen(LoginSelectActivity.class).findViewById(R.id.act_loginselect_relative_qq));
            AppHost.screen(MainActivity.class);
            assertEquals(qqId.toLowerCase(), JYYApplication.myself.phone);
            // reset ends the session and clears the sharesdk properties, which is why the loop
            // sets the id again each round.
            AppHost.reset();
        }
    }

    /** WeChat hands the app a response other than a sign-in's (a share's): the screen takes it without closing. */
    @Test
    public void weChatShareResponse() throws Exception {
        WXEntryActivity wx = (WXEntryActivity) AppHost.start(new Intent(app, WXEntryActivity.class));
        // An empty BaseResp subclass stands for any response that is not a sign-in's.
        wx.onResp(new BaseResp() {
        });
        assertFalse(wx.isFinishing());
    }

    /** A screen closed while its loading dialog showed: the next screen's loading dialog still shows. */
    @Test
    public void loadingDialogAfterAClosedScreen() throws Exception {
        AppHost.tap(openLogin().findViewById(R.id.act_login_btn_register));
        RegisterActivity reg = AppHost.screen(RegisterActivity.class);
        // The dialog belongs to the registration screen, which is closed next while it shows.
        ProgressDialogUtil.show(reg, "加载中...");
        android.app.Dialog first = ShadowDialog.getLatestDialog();
        AppHost.tap(reg.findViewById(R.id.act_base_linear_left));
        ProgressDialogUtil.show(AppHost.screen(LoginActivity.class), "正在登录...");
        // A new dialog must show, not the one tied to the closed screen.
        assertTrue(ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
        // Hidden so no loading dialog outlives the test.
        ProgressDialogUtil.hide();
    }

    /** For the next account that logs in on the device, clear cache empties that account's pictures. */
    @Test
    public void clearCacheOfTheNextAccount() throws Exception {
        AppHost.login(Backend.newUser("先来的", 0));
        // The first account's session ends, but its stored credentials stay until the next login
        // overwrites them.
        AppHost.reset();
        User next = Backend.newUser("后来的", 1);
        MainActivity main = AppHost.login(next);
        // The folder is named after the next account's phone, so clearing must target the account
        // now logged in, not the first one.
        File picture = new File(DBConstant.DB_PATH + next.phone, "chat_picture.png");
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), new byte[]{1});
        AppHost.tap(openSettings(main).findViewById(R.id.act_setting_txt_clear));
        AppHost.tap(AppHost.screen(ClearCacheActivity.class).findViewById(R.id.act_clearcache_txt_xyx));
        confirm();
        assertFalse(picture.exists());
    }

    /**
     * Needs a launch that reaches the login choice, so no auto-login credentials may be stored.
     */
    static LoginActivity openLogin() throws Exception {
        AppHost.launch();
        AppHost.tap(AppHost.screen(LoginSelectActivity.class).findViewById(R.id.act_loginselect_relative_phone));
        return AppHost.screen(LoginActivity.class);
    }

    /**
     * Taps the act_main_linear_zdf tab, then the settings entry inside the page it shows.
     */
    static SettingActivity openSettings(MainActivity main) throws Exception {
        AppHost.tap(main.findViewById(R.id.act_main_linear_zdf));
        AppHost.tap(main.findViewById(R.id.frag_me_linear_setting));
        return AppHost.screen(SettingActivity.class);
    }

    /** The SMS code sent to the phone (the backend's SMS log), once the app has the backend's reply. */
    static int smsCode(String phone) throws Exception {
        // Waits until the app has logged its line for the code reply, so the backend has sent and
        // logged the code.
        AppHost.waitFor("the SMS reply", () -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("plcgo identifycode")));
        // Reads the backend's log; the last match wins, so a phone sent codes 1234 then 5678
        // yields 5678.
        Matcher m = Pattern.compile("SMS code for " + phone + ": (\\d+)").matcher(new String(Files.readAllBytes(Paths.get("/tmp/ezj-backend.log")), "UTF-8"));
        int code = -1;
        while (m.find()) code = Integer.parseInt(m.group(1));
        // code stays -1 when no line matched, failing here.
        assertTrue(code > 0);
        return code;
    }

    /** The account logs in on another device, with Smack's default resource, as the app does. */
    static XMPPConnection elsewhere(User user) throws Exception {
        ConnectionConfiguration config = new ConnectionConfiguration(Url.SERVER_HOST_XMPP, Url.SERVER_PORT, Url.SERVER_HOST_XMPP);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        // No reconnection, so once dropped this client stays disconnected, which the kick test
        // waits for.
        config.setReconnectionAllowed(false);
        XMPPConnection c = new XMPPConnection(config);
        c.connect();
        // No resource given, so Smack's default is used, as in the app.
        c.login(user.phone, user.password);
        return c;
    }

    static AlertDialog kickDialog(AlertDialog before) throws Exception {
        return AppHost.waitFor("the kick dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && AppHost.texts(ShadowDialog.getLatestDialog()).contains("帐号异常") ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
    }

    static void confirm() throws Exception {
        // Counted before the tap, so the wait needs a new toast rather than an earlier one.
        int shown = ShadowToast.shownToastCount();
        AppHost.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        AppHost.waitFor("the toast", () -> ShadowToast.shownToastCount() > shown);
        assertEquals("已清空", ShadowToast.getTextOfLatestToast());
    }
}
