/*
 * Exercises the register, login, user centre, password change and VIP purchase screens against a
 * local StubServer. Each test starts a fresh server, points RxHttp at it and calls refresh on
 * UserManager before any screen opens. The post helper calls the same API directly through OkHttp,
 * to create accounts or to read what the server stored. The screens answer asynchronously, so
 * waitFor polls until a toast, finish or dialog appears. stopServer restores the static payment
 * switch and ad flag.
 */
package com.valdania.picture.edit.loginAndVip.ui;

import static com.valdania.picture.edit.TestScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.valdania.picture.edit.R;
import com.valdania.picture.edit.ResourceIds;
import com.valdania.picture.edit.ads.AdConfig;
import com.valdania.picture.edit.loginAndVip.model.ApiModel;
import com.valdania.picture.edit.loginAndVip.wechatpay.WechatPayTools;
import com.valdania.picture.edit.util.PasswordEncoder;
import com.valdania.picture.edit.util.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rxhttp.wrapper.param.RxHttp;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Set to null by a test that stops the server early, so stopServer does not stop it a second
     * time.
     */
    private StubServer server;
    /**
     * The same client serves RxHttp and the direct post calls.
     */
    private final OkHttpClient client = new OkHttpClient();

    @Before
    public void startServer() {
        server = StubServer.start(0);
        RxHttp.init(client, "http://127.0.0.1:" + server.getPort() + "/");
        UserManager.getInstance().refresh();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        WechatPayTools.setPaidForTest(false);
        // Both are static and changed by the VIP tests, so they are restored here.
        AdConfig.adsEnabled = true;
    }

    /**
     * Arguments alternate name and value, e.g. post("dologin", "username", "a", "pwd", x) sends
     * username=a and pwd=x to /api/dologin; an odd count throws when reading the missing value.
     * The JSON reply is parsed into ApiModel.
     */
    private ApiModel post(String endpoint, String... pairs) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.add(pairs[i], pairs[i + 1]);
        }
        Request request = new Request.Builder().url("http://127.0.0.1:" + server.getPort() + "/api/" + endpoint).post(form.build()).build();
        try (Response response = client.newCall(request).execute()) {
            return new Gson().fromJson(response.body().string(), ApiModel.class);
        }
    }

    /**
     * Returns the server's code; the tests below expect 200 for a working login and 1 for a
     * rejected one.
     */
    private int login(String name, String password) throws Exception {
        return post("dologin", "username", name, "pwd", PasswordEncoder.encode(password)).getCode();
    }

    /**
     * Creates the account with password secret1 through the API and stores the returned user in
     * UserManager.
     */
    private void registerAndSave(String name) throws Exception {
        UserManager.getInstance().saveUser(post("doRegister", "username", name, "pwd", PasswordEncoder.encode("secret1"), "loginType", "1").getObj());
    }

    /**
     * Depth-first search for the first TextView whose text equals text, returning null if none
     * does; used for views found by their label.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Ids are given by resource name and resolved with getIdentifier, e.g. "et_account" resolves
     * to the et_account view; arguments alternate name and text.
     */
    private static void fill(Activity activity, String... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            int id = activity.getResources().getIdentifier(idsAndTexts[i], "id", activity.getPackageName());
            ((TextView) activity.findViewById(id)).setText(idsAndTexts[i + 1]);
        }
    }

    private static boolean toastIs(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerChecksTheFormInOrderThenRegistersOnce() throws Exception {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        // Each row of account, password and confirmation breaks the next check in order, and
        // tips[i] is the toast expected for it; e.g. row 3 has a valid account but a 5-character
        // password, so the password-length tip shows. The last row is valid but the agreement is
        // still unticked.
        String[][] forms = {{"", "", ""}, {"abc", "", ""}, {"abcdef", "", ""}, {"abcdef", "12345", ""},
                {"abcdef", "123456", "654321"}, {"abcdef", "123456", "123456"}};
        String[] tips = {"请输入账号", "账号的长度不能少于6个字符", "请输入密码", "密码的长度不能少于6个字符", "密码不一致", "请阅读并勾选用户协议"};
        for (int i = 0; i < forms.length; i++) {
            fill(register, "et_account", forms[i][0], "et_password", forms[i][1], "et_password1", forms[i][2]);
            register.findViewById(ResourceIds.registerBtn).performClick();
            assertEquals(tips[i], ShadowToast.getTextOfLatestToast());
        }
        // Ticking the agreement lets the last form through; registering finishes the screen
        // asynchronously.
        register.findViewById(ResourceIds.agreeLayout).performClick();
        register.findViewById(ResourceIds.registerBtn).performClick();
        waitFor(register::isFinishing);
        // The stored user must hold the encoded password, not the plain one.
        UserManager.getInstance().refresh();
        assertEquals("abcdef", UserManager.getInstance().getCurUser().getUsername());
        assertEquals(PasswordEncoder.encode("123456"), UserManager.getInstance().getCurUser().getPassword());

        // Registering the same name again must fail with the server's message and leave the screen
        // open.
        RegisterActivity again = Robolectric.setupActivity(RegisterActivity.class);
        fill(again, "et_account", "abcdef", "et_password", "123456", "et_password1", "123456");
        again.findViewById(ResourceIds.agreeLayout).performClick();
        again.findViewById(ResourceIds.registerBtn).performClick();
        waitFor(() -> toastIs("账号已存在"));
        assertFalse(again.isFinishing());
    }

    @Test
    public void passwordLoginFromRegisterSavesTheUserOrShowsTheServerMessage() throws Exception {
        // The account is created straight on the server, so only login is tested through the
        // screens.
        post("doRegister", "username", "loginuser", "pwd", PasswordEncoder.encode("secret1"), "loginType", "1");
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        // The password-login entry is found by its label and must start LoginActivity for a
        // result.
        withText(register.getWindow().getDecorView(), "密码登录").performClick();
        Intent intent = shadowOf(register).getNextStartedActivityForResult().intent;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // A wrong password must show the server's message and store no user.
        fill(login, "et_account", "loginuser", "et_password", "wrong11");
        login.findViewById(R.id.loginBtn).performClick();
        waitFor(() -> toastIs("账号或密码错误"));
        assertNull(UserManager.getInstance().getCurUser());

        // Only the password is replaced; the account text stays.
        fill(login, "et_password", "secret1");
        login.findViewById(R.id.loginBtn).performClick();
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("loginuser", UserManager.getInstance().getCurUser().getUsername());
        // Delivering the login's OK result makes the register screen finish too.
        shadowOf(register).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(register.isFinishing());
    }

    @Test
    public void wechatLoginNeedsTheAgreementAndFailsWithoutWechat() {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        // Without the agreement only the agreement tip shows; with it ticked, this login reports
        // failure in the test environment.
        register.findViewById(ResourceIds.wechatBtn).performClick();
        assertEquals("请阅读并勾选用户协议", ShadowToast.getTextOfLatestToast());
        register.findViewById(ResourceIds.agreeLayout).performClick();
        register.findViewById(ResourceIds.wechatBtn).performClick();
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userCentreShowsTheUserLogsOutAndDeletesTheAccount() throws Exception {
        registerAndSave("centreuser");
        UserActivity centre = Robolectric.setupActivity(UserActivity.class);
        assertEquals("centreuser", text(centre, ResourceIds.username));
        // A freshly registered account is not a VIP.
        assertEquals("未开通会员", text(centre, ResourceIds.vipState));
        // Logging out clears the local user but keeps the account, so logging in still returns
        // 200.
        centre.findViewById(ResourceIds.logout).performClick();
        assertTrue(centre.isFinishing());
        assertNull(UserManager.getInstance().getCurUser());
        assertEquals(200, login("centreuser", "secret1"));

        // The user is logged back in through the API so the centre screen can open with them.
        UserManager.getInstance().saveUser(post("dologin", "username", "centreuser", "pwd", PasswordEncoder.encode("secret1")).getObj());
        UserActivity again = Robolectric.setupActivity(UserActivity.class);
        again.findViewById(ResourceIds.deleteAccount).performClick();
        // Confirming deletion in the dialog, found by its label, clears the local user; the server
        // then rejects the login with 1.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "注销").performClick();
        waitFor(again::isFinishing);
        assertNull(UserManager.getInstance().getCurUser());
        assertEquals(1, login("centreuser", "secret1"));
    }

    @Test
    public void changedPasswordLogsInAndTheOldNoLonger() throws Exception {
        registerAndSave("passuser");
        UserActivity centre = Robolectric.setupActivity(UserActivity.class);
        centre.findViewById(ResourceIds.changePassword).performClick();
        // The password screen is started normally, not for a result.
        Intent intent = shadowOf(centre).getNextStartedActivity();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
        fill(change, "et_old_password", "secret1", "et_password", "secret2", "et_password1", "secret2");
        change.findViewById(R.id.submitBtn).performClick();
        waitFor(change::isFinishing);
        // The new password logs in, the old one is rejected, and the stored user carries the new
        // encoded password.
        assertEquals(200, login("passuser", "secret2"));
        assertEquals(1, login("passuser", "secret1"));
        assertEquals(PasswordEncoder.encode("secret2"), UserManager.getInstance().getCurUser().getPassword());
    }

    @Test
    public void vipPlansShowTheirPricesAndUnpaidLeavesTheUserWithoutVip() throws Exception {
        registerAndSave("vipuser1");
        VipActivity vip = Robolectric.setupActivity(VipActivity.class);
        // Prices load asynchronously; once the first shows, all three are set and the first plan
        // is selected, so its price is on the button.
        waitFor(() -> "¥68".equals(text(vip, ResourceIds.price1)));
        assertEquals("¥38", text(vip, ResourceIds.price2));
        assertEquals("¥18", text(vip, ResourceIds.price3));
        assertEquals("¥68  开通VIP", text(vip, ResourceIds.openVip));
        // Picking the second plan moves its price onto the button.
        vip.findViewById(ResourceIds.vipLayout2).performClick();
        assertEquals("¥38  开通VIP", text(vip, ResourceIds.openVip));
        // The payment switch is off here (stopServer sets it false), so paying reports an
        // unfinished payment and nothing changes.
        vip.findViewById(ResourceIds.openVip).performClick();
        waitFor(() -> toastIs("支付未完成"));
        assertFalse(UserManager.getInstance().isVip());
        assertFalse(vip.isFinishing());
    }

    @Test
    public void paidPlanMakesTheUserVipOnTheServerAndTurnsAdsOff() throws Exception {
        registerAndSave("vipuser2");
        UserActivity centre = Robolectric.setupActivity(UserActivity.class);
        centre.findViewById(ResourceIds.continueVip).performClick();
        Intent intent = shadowOf(centre).getNextStartedActivityForResult().intent;
        VipActivity vip = Robolectric.buildActivity(VipActivity.class, intent).setup().get();
        // The VIP screen is opened from the centre for a result, so its answer can refresh the
        // centre.
        waitFor(() -> "¥18".equals(text(vip, ResourceIds.price3)));
        vip.findViewById(ResourceIds.vipLayout3).performClick();
        // The test switch makes the payment succeed before the button is tapped.
        WechatPayTools.setPaidForTest(true);
        vip.findViewById(ResourceIds.openVip).performClick();
        waitFor(vip::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(vip).getResultCode());
        // A paid plan turns ads off and marks the user as VIP on the server, with the third plan
        // stored as vipType "2".
        assertFalse(AdConfig.adsEnabled);
        ApiModel onServer = post("dologin", "username", "vipuser2", "pwd", PasswordEncoder.encode("secret1"));
        assertEquals(1, onServer.getObj().getIsVip());
        assertEquals("2", onServer.getObj().getVipType());
        // Handing the OK result back makes the centre redraw its VIP state and type.
        shadowOf(centre).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals("已开通会员", text(centre, ResourceIds.vipState));
        assertEquals("月度会员", text(centre, ResourceIds.vipType));

        // An existing VIP tapping the button only gets a toast and starts no payment.
        VipActivity again = Robolectric.setupActivity(VipActivity.class);
        again.findViewById(ResourceIds.openVip).performClick();
        assertEquals("您已经是会员了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pricesThatFailToLoadOfferTheRetryDialog() throws Exception {
        // With the server gone the price request fails; nulling the field keeps stopServer from
        // stopping it again.
        server.stop();
        server = null;
        VipActivity vip = Robolectric.setupActivity(VipActivity.class);
        // The failed price load must open a QMUIDialog that offers a retry button.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof QMUIDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重试") != null);
    }
}
