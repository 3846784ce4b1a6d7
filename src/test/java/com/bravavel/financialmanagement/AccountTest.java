/*
 * Drives the account screens under Robolectric against the service at MConst.URL. Each test clicks
 * through registration, login, password reset or logout and checks dialogs, session entries and
 * the next started screen. The helpers either act as the user (type, confirm) or prepare state
 * behind the UI: registered calls the service directly, and loggedIn writes the session. Service
 * replies are awaited with waitFor, while countdowns are driven by idling the main looper for
 * simulated seconds.
 */
package com.bravavel.financialmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bravavel.financialmanagement.entity.MUser;
import com.bravavel.financialmanagement.module.login.MForgetPwdStepOneActivity;
import com.bravavel.financialmanagement.module.login.MForgetPwdStepThreeActivity;
import com.bravavel.financialmanagement.module.login.MForgetPwdStepTwoActivity;
import com.bravavel.financialmanagement.module.login.MLoginActivity;
import com.bravavel.financialmanagement.module.login.MRegisterStepOneActivity;
import com.bravavel.financialmanagement.module.login.MRegisterStepThreeActivity;
import com.bravavel.financialmanagement.module.login.MRegisterStepTwoActivity;
import com.bravavel.financialmanagement.module.main.MMainActivity;
import com.bravavel.financialmanagement.util.MConst;
import com.bravavel.financialmanagement.util.MSessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.Scanner;

/** The side menu's register, login, reset password and logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServiceTestBase {

    /**
     * Sets text directly on the view with this id, which must be an EditText.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Fills step two's captcha and password (twice) and confirms. */
    private static void confirm(Activity two, String captcha, String pwd) {
        type(two, R.id.et_ver, captcha);
        type(two, R.id.et_pwd, pwd);
        type(two, R.id.et_pwd_comfirm, pwd);
        two.findViewById(R.id.comfirm_btn).performClick();
    }

    private static void waitForNext(final Activity screen) throws Exception {
        // Polls until the screen has asked to start another activity; peek leaves that intent
        // queued rather than consuming it.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
    }

    private static String call(String path) throws Exception {
        InputStream in = new URL(MConst.URL + path).openStream();
        // The \A delimiter matches only at the start of input, so next returns the whole body as
        // one token; an empty body would throw NoSuchElementException.
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return body;
    }

    /** Registers a user with the service as a phone that got its SMS would. */
    private static void registered(String phone, String pwd) throws Exception {
        // The captcha request comes first. The register call then sends the captcha captchaFor
        // gives for this phone, and success is read from a "Status":1 field in the reply.
        call("Service/SendCaptcha?phoneNum=" + phone);
        assertTrue(call("Service/Register?phone=" + phone + "&validCode=" + captchaFor(phone) + "&pwd=" + pwd).contains("\"Status\":1"));
    }

    private static void loggedIn(String phone) {
        Map<String, Object> session = MSessionManager.getInstance().getSession();
        // Writes the session directly with id 1 and no service call, so it has to run before the
        // screen that reads the session is built.
        MUser user = new MUser();
        user.setId("1");
        user.setPhoneNum(phone);
        session.put("isLogin", true);
        session.put("userInfo", user);
    }

    @Test
    public void registerInThreeStepsThenMenuGreets() throws Exception {
        ActivityController<MMainActivity> controller = Robolectric.buildActivity(MMainActivity.class).setup();
        MMainActivity main = controller.get();
        main.findViewById(R.id.leftSpecialBtn).performClick();
        main.findViewById(R.id.reg_btn).performClick();

        MRegisterStepOneActivity one = next(main);
        type(one, R.id.phone_et, "13800000001");
        one.findViewById(R.id.phone_btn).performClick();
        waitForNext(one);
        MRegisterStepTwoActivity two = next(one);
        // The phone is masked, keeping its first three and last four digits.
        assertEquals("验证码已发送至138****0001", text(two, R.id.tips));
        // One simulated second takes the resend countdown from its start to 59.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("(59)重新获取", text(two, R.id.tv_remind));

        confirm(two, captchaFor("13800000001"), "secret1");
        waitForNext(two);
        MRegisterStepThreeActivity three = next(two);
        // Registering logs the user in before the third screen is used.
        assertEquals(true, MSessionManager.getInstance().getSession().get("isLogin"));

        three.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back on step three finishes all three register screens and leaves main open.
        assertTrue(one.isFinishing() && two.isFinishing() && three.isFinishing());
        assertFalse(main.isFinishing());
        // The greeting is checked only after main is paused and resumed, which is when the test
        // expects the menu to pick up the new session.
        controller.pause().resume();
        assertEquals("13800000001,你好", text(main, R.id.welcom_tip));
        // logout_ll is hidden while someone is logged in; logoutClearsTheSession shows it to be
        // the block seen when no one is.
        assertEquals(View.GONE, main.findViewById(R.id.logout_ll).getVisibility());
    }

    @Test
    public void registerRefusesWrongCaptchaAndCountsDownToResend() throws Exception {
        MRegisterStepOneActivity one = Robolectric.buildActivity(MRegisterStepOneActivity.class).setup().get();
        type(one, R.id.phone_et, "13800000002");
        one.findViewById(R.id.phone_btn).performClick();
        waitForNext(one);
        MRegisterStepTwoActivity two = next(one);
        // Appending a digit to the sent captcha makes it wrong.
        confirm(two, captchaFor("13800000002") + "9", "secret2");
        waitForDialog("验证码错误");
        assertNull(shadowOf(two).peekNextStartedActivity());

        View resend = two.findViewById(R.id.tv_remind);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(resend.isClickable());
        // Sixty-one seconds in all let the countdown run out, so the resend text loses its number
        // and becomes clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新获取", text(two, R.id.tv_remind));
        assertTrue(resend.isClickable());
        resend.performClick();
        final View loading = two.findViewById(R.id.loading_iv);
        // Resending shows loading_iv until the reply arrives. Once it is gone the countdown
        // restarts from 60, so one second later it reads 59.
        waitFor(() -> loading.getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("(59)重新获取", text(two, R.id.tv_remind));
    }

    @Test
    public void registerChecksPhoneAgreementAndPasswords() throws Exception {
        MRegisterStepOneActivity one = Robolectric.buildActivity(MRegisterStepOneActivity.class).setup().get();
        // Seven digits are refused at once with a format dialog.
        type(one, R.id.phone_et, "1380000");
        one.findViewById(R.id.phone_btn).performClick();
        assertEquals("电话号码格式有误", dialogText());
        ((CheckBox) one.findViewById(R.id.protocol_radio)).setChecked(false);
        // Unticking the agreement makes the next button unclickable, and ticking it again restores
        // it.
        assertFalse(one.findViewById(R.id.phone_btn).isClickable());
        ((CheckBox) one.findViewById(R.id.protocol_radio)).setChecked(true);
        assertTrue(one.findViewById(R.id.phone_btn).isClickable());

        // Step two is built on its own, with the phone passed as the "phoneNum" intent extra.
        MRegisterStepTwoActivity two = Robolectric.buildActivity(MRegisterStepTwoActivity.class,
                new android.content.Intent().putExtra("phoneNum", "13800000003")).setup().get();
        // Each row holds the password, the confirmation and the expected dialog: both empty, an
        // unconfirmed "abc", then two different values.
        String[][] cases = {{"", "", "密码不能为空"}, {"abc", "", "设置密码有误"}, {"abc", "abd", "两次密码设置不一致"}};
        for (String[] c : cases) {
            type(two, R.id.et_pwd, c[0]);
            type(two, R.id.et_pwd_comfirm, c[1]);
            two.findViewById(R.id.comfirm_btn).performClick();
            assertEquals(c[2], dialogText());
            // Dismissing between cases makes each dialogText call read the dialog of its own
            // click.
            two.dismissCustomDialog();
        }
    }

    @Test
    public void loginChecksInputThenRefusesWrongPasswordAndAcceptsTheRightOne() throws Exception {
        registered("13800000004", "right4");
        MLoginActivity login = Robolectric.buildActivity(MLoginActivity.class).setup().get();
        // Each row holds the account, the password and the expected dialog. The last row leaves
        // the right account in phone_et; the later steps keep it and retype only the password.
        String[][] cases = {{"", "x", "账号不能为空"}, {"2380000000", "x", "您输入的账号有误"}, {"13800000004", "", "密码不能为空"}};
        for (String[] c : cases) {
            type(login, R.id.phone_et, c[0]);
            type(login, R.id.pwd_et, c[1]);
            login.findViewById(R.id.login_btn).performClick();
            assertEquals(c[2], dialogText());
            login.dismissCustomDialog();
        }
        type(login, R.id.pwd_et, "wrong4");
        login.findViewById(R.id.login_btn).performClick();
        waitForDialog("手机号或密码错误");
        login.dismissCustomDialog();
        // A refused login stores nothing, so isLogin stays absent.
        assertNull(MSessionManager.getInstance().getSession().get("isLogin"));

        type(login, R.id.pwd_et, "right4");
        login.findViewById(R.id.login_btn).performClick();
        // Success is awaited through its toast. After that the session holds the user and the
        // login screen finishes itself.
        waitFor(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13800000004", ((MUser) MSessionManager.getInstance().getSession().get("userInfo")).getPhoneNum());
        assertTrue(login.isFinishing());
    }

    @Test
    public void forgottenPasswordOpensFromLoginWithItsOwnTitle() throws Exception {
        MLoginActivity login = Robolectric.buildActivity(MLoginActivity.class).setup().get();
        login.findViewById(R.id.forget_pwd).performClick();
        MForgetPwdStepOneActivity one = next(login);
        assertEquals("忘记密码", text(one, R.id.titleName));
        assertTrue(one.findViewById(R.id.phone_et).isEnabled());
    }

    @Test
    public void resetPasswordFromMenuCarriesTitleAndPhone() throws Exception {
        registered("13800000005", "old5");
        // The account is registered with the service and marked logged in, so the menu's reset
        // button carries this phone.
        loggedIn("13800000005");
        MMainActivity main = Robolectric.buildActivity(MMainActivity.class).setup().get();
        main.findViewById(R.id.reset_pwd_btn).performClick();
        MForgetPwdStepOneActivity one = next(main);
        assertEquals("重置密码", text(one, R.id.titleName));
        assertEquals("13800000005", text(one, R.id.phone_et));
        // The phone is filled in and locked when the reset starts from the logged-in menu.
        assertFalse(one.findViewById(R.id.phone_et).isEnabled());
        one.findViewById(R.id.phone_btn).performClick();
        waitForNext(one);
        MForgetPwdStepTwoActivity two = next(one);
        assertEquals("重置密码", text(two, R.id.titleName));
        confirm(two, captchaFor("13800000005"), "new5");
        waitForNext(two);
        MForgetPwdStepThreeActivity three = next(two);
        assertEquals("恭喜您已重置密码", text(three, R.id.tips));
        // Logging in with the new password through the service proves the reset reached it.
        assertTrue(call("Service/Login?phone=13800000005&pwd=new5").contains("\"Status\":1"));
    }

    @Test
    public void logoutClearsTheSession() throws Exception {
        loggedIn("13800000006");
        MMainActivity main = Robolectric.buildActivity(MMainActivity.class).setup().get();
        assertEquals("13800000006,你好", text(main, R.id.welcom_tip));
        main.findViewById(R.id.exit_btn).performClick();
        // Logging out removes userInfo and swaps which of the two menu blocks is visible.
        assertNull(MSessionManager.getInstance().getSession().get("userInfo"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.logout_ll).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.login_ll).getVisibility());
    }
}
