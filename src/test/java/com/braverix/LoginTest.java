/*
 * Robolectric tests of login_Activity: the arithmetic check code, the order in which missing
 * fields are reported, the cancel and reset links, and sign-ins against the backend. A good
 * sign-in must also leave a session that a restarted Main_Activity reads. submit fills all three
 * fields and presses login, so each call overwrites the previous input. The sign-in tests use
 * waitFor because the result is not there yet when the click returns.
 */
package com.braverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.core.SessionManager;

import com.braverix.base.R;
import com.braverix.base.login_Activity;
import com.braverix.bussiness.Main_Activity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    public static void submit(login_Activity login, String empNo, String password, String code) {
        login.edtEmpNo.setText(empNo);
        login.edtPassword.setText(password);
        login.edtVerifyCode.setText(code);
        login.loginButton.performClick();
    }

    @Test
    public void sumToSolveAndMissingFields() {
        login_Activity login = Robolectric.buildActivity(login_Activity.class).setup().get();
        // The shown code is a one-digit sum such as 7-3=, and verifyCode must hold its value, here
        // 4. The assertion below also requires the answer to be non-negative.
        Matcher sum = Pattern.compile("(\\d)([+-])(\\d)=").matcher(login.verifyCodeView.getText());
        assertTrue(sum.matches());
        int x = Integer.parseInt(sum.group(1));
        int y = Integer.parseInt(sum.group(3));
        assertEquals(sum.group(2).equals("+") ? x + y : x - y, login.verifyCode);
        assertTrue(login.verifyCode >= 0);

        // The fields are checked in form order, each with its own toast. A password of one space
        // counts as missing. A wrong code is reported only after all three fields are filled.
        submit(login, "", "pw", "1");
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        submit(login, "1001", " ", "1");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        submit(login, "1001", "pw", "");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // verifyCode + 1 can never be the answer; with an answer of 4 the test types 5.
        submit(login, "1001", "pw", String.valueOf(login.verifyCode + 1));
        assertEquals("输入的验证码不正确", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelAndResetLinkOpenHome() {
        int[] ids = {R.id.cancelButton, R.id.tvLinkResetPassword};
        for (int id : ids) {
            login_Activity login = Robolectric.buildActivity(login_Activity.class).setup().get();
            login.findViewById(id).performClick();
            assertEquals(Main_Activity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
            assertTrue(login.isFinishing());
        }
    }

    @Test
    public void goodAccountSignsInAndSurvivesRestart() throws Exception {
        login_Activity login = Robolectric.buildActivity(login_Activity.class).setup().get();
        submit(login, "1001", "123456", String.valueOf(login.verifyCode));
        // Success finishes the screen with result code 100 and the employee number as the username
        // extra, for whoever started it for result.
        waitFor(login::isFinishing);
        assertEquals(100, shadowOf(login).getResultCode());
        assertEquals("1001", shadowOf(login).getResultIntent().getStringExtra("username"));
        assertTrue(SessionManager.getInstance().isSessionValid());

        // a restart reads the session back from SharedPreferences
        SessionManager.instance = null;
        Main_Activity main = Robolectric.buildActivity(Main_Activity.class).setup().get();
        assertEquals("  您好，张三", main.welcomeText.getText().toString());
        assertEquals(1, SessionManager.getInstance().userId);
        assertEquals("1001", SessionManager.getInstance().empNo);
    }

    @Test
    public void wrongPasswordShowsError() throws Exception {
        login_Activity login = Robolectric.buildActivity(login_Activity.class).setup().get();
        submit(login, "1001", "wrong", String.valueOf(login.verifyCode));
        // The backend's reason shows in the message dialog as title/message, and the screen stays
        // open for another try.
        waitFor(() -> !login.progressDialog.isShowing());
        assertEquals("错误/密码错误", messageDialog());
        assertFalse(login.isFinishing());
    }
}
