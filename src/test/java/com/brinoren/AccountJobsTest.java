/*
 * Drives the account screens end to end through the API server held by ServerTest, clicking
 * buttons and typing into fields as a user would. Each test checks what the screens show (dialog
 * messages, toasts, which activity starts next) and then what the server holds, either by reading
 * its accounts or by calling the API directly. Wrong inputs are tried in the order the screens
 * validate them, and each is fixed before the next check is reached.
 */
package com.brinoren;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.brinoren.Activity.LoginActivity;
import com.brinoren.Activity.MainActivity;
import com.brinoren.Activity.SignupActivity;
import com.brinoren.Activity.SplashActivity;
import com.brinoren.Activity.Setting.ChangePassword;
import com.brinoren.Activity.Setting.PasswordReset;
import com.brinoren.Activity.Setting.SettingActivity;
import com.brinoren.Utils.Constant;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign up, log in, replace an issued password, change it, log out. */
public class AccountJobsTest extends ServerTest {

    /**
     * Posts straight to the API, bypassing the screens, so a test can see which password the
     * server now accepts. Returns true only when the reply's "success" is "true".
     */
    private static boolean logsIn(String email, String password) throws Exception {
        return call("POST", "auth/login", null, "email=" + email + "&password=" + password)
                .getString("success").equals("true");
    }

    /**
     * performClick runs the view's click listener synchronously on the calling thread.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void signUp() throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        click(splash, R.id.bt_signup);
        SignupActivity signup = next(splash, SignupActivity.class);
        click(signup, R.id.bt_signup);
        // With every field empty, only the first check fires, and it reports the missing client id
        // in a dialog.
        assertEquals(Constant.clientidmsg, dialogMessage());
        type(signup, R.id.et_clientid, "HFH-77");
        type(signup, R.id.et_email, "new@test.example");
        // "abc12" is 5 characters, one short of 6, so the length toast appears even though the two
        // passwords match.
        type(signup, R.id.et_password, "abc12");
        type(signup, R.id.et_cnfpassword, "abc12");
        click(signup, R.id.bt_signup);
        assertEquals(Constant.passwordlong_message, ShadowToast.getTextOfLatestToast());
        // Long enough now, but the confirmation differs, so the next check in order fires.
        type(signup, R.id.et_password, "secret1");
        type(signup, R.id.et_cnfpassword, "secret2");
        click(signup, R.id.bt_signup);
        assertEquals(Constant.passwordotmatch_message, ShadowToast.getTextOfLatestToast());
        // No started activity shows that the failed checks kept the request from being sent.
        assertNull(shadowOf(signup).peekNextStartedActivity());

        type(signup, R.id.et_cnfpassword, "secret1");
        click(signup, R.id.bt_signup);
        next(signup, MainActivity.class);
        // The server stored the typed client id, and the token saved on the device is the one the
        // server issued.
        assertEquals("HFH-77", server.account("new@test.example").clientId);
        assertEquals(server.account("new@test.example").token, token());
        assertTrue(logsIn("new@test.example", "secret1"));
    }

    @Test
    public void logIn() throws Exception {
        String email = newClient();
        next(start(SplashActivity.class), MainActivity.class); // a saved token skips the login
        // Kept so the test can show that logging in again issues a different token.
        String old = token();
        LoginActivity login = loginScreen();
        click(login, R.id.bt_login);
        assertEquals(Constant.emailmsg, dialogMessage());
        type(login, R.id.et_email, "not-an-email");
        click(login, R.id.bt_login);
        assertEquals(Constant.valid_email, ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, "wrong12");
        // The wrong password passes the on-device checks and is rejected by the server. Its
        // message arrives asynchronously as a toast, which is why the test waits for it.
        click(login, R.id.bt_login);
        waitUntil("the server's message", () ->
                "The email or password is incorrect.".equals(ShadowToast.getTextOfLatestToast()));

        type(login, R.id.et_password, "secret1");
        click(login, R.id.bt_login);
        MainActivity home = next(login, MainActivity.class);
        assertEquals(server.account(email).token, token());
        assertFalse(old.equals(token()));
        // The home screen stays open after the login screen finishes itself.
        assertFalse(home.isFinishing());
    }

    /** Clears the saved token (as a logout does) and follows the splash's login button. */
    private static LoginActivity loginScreen() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit()
                .putString("token", "").commit();
        // With the token blank, the splash no longer skips ahead, so its login button leads to
        // LoginActivity.
        SplashActivity splash = start(SplashActivity.class);
        click(splash, R.id.bt_login);
        return next(splash, LoginActivity.class);
    }

    @Test
    public void issuedPasswordIsReplacedAtFirstLogin() throws Exception {
        LoginActivity login = loginScreen();
        type(login, R.id.et_email, "client@example.com");
        type(login, R.id.et_password, "Temp1234");
        click(login, R.id.bt_login);
        // This account is flagged for a reset on the server, so the login reply sends the user to
        // PasswordReset instead of MainActivity.
        PasswordReset reset = next(login, PasswordReset.class);
        type(reset, R.id.et_newpass, "Mine5678");
        type(reset, R.id.et_cnfnewpass, "Mine5679");
        click(reset, R.id.bt_next);
        assertEquals(Constant.passnotmatch_msg, ShadowToast.getTextOfLatestToast());
        // A mismatch is caught on the device, and nothing starts.
        assertNull(shadowOf(reset).peekNextStartedActivity());

        type(reset, R.id.et_cnfnewpass, "Mine5678");
        click(reset, R.id.bt_next);
        next(reset, MainActivity.class);
        assertTrue(logsIn("client@example.com", "Mine5678"));
        assertFalse(logsIn("client@example.com", "Temp1234"));
        // After the new password is accepted, the old one fails and the reset flag is cleared.
        assertFalse(server.account("client@example.com").resetPassword);
    }

    @Test
    public void changePassword() throws Exception {
        String email = newClient();
        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.bt_changepass);
        ChangePassword change = next(settings, ChangePassword.class);
        type(change, R.id.et_oldpass, "wrong12");
        type(change, R.id.et_newpass, "newpass1");
        type(change, R.id.et_cnfnewpass, "newpass1");
        click(change, R.id.bt_next);
        // The wrong current password is only rejected by the server, and its message shows in a
        // dialog rather than a toast.
        waitUntil("the server's message", () -> "The current password is incorrect.".equals(dialogMessage()));
        type(change, R.id.et_oldpass, "secret1");
        type(change, R.id.et_cnfnewpass, "newpass2");
        click(change, R.id.bt_next);
        // The mismatch is caught on the device before any request is sent.
        assertEquals(Constant.passnotmatch_msg, ShadowToast.getTextOfLatestToast());

        type(change, R.id.et_cnfnewpass, "newpass1");
        click(change, R.id.bt_next);
        // The screen closes itself only after the server accepts the change.
        waitUntil("the screen to close", change::isFinishing);
        assertTrue(logsIn(email, "newpass1"));
        assertFalse(logsIn(email, "secret1"));
    }

    @Test
    public void logOut() throws Exception {
        String email = newClient();
        String session = token();
        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.bt_logoff);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil("the dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(settings).peekNextStartedActivity());
        assertEquals(session, token());
        assertEquals("true", call("GET", "auth/user", session, null).getString("success"));

        click(settings, R.id.bt_logoff);
        assertEquals(Constant.logout_msg, dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SplashActivity splash = next(settings, SplashActivity.class);
        assertEquals("", token());
        assertNull(server.account(email).token);
        assertEquals("false", call("GET", "auth/user", session, null).getString("success"));
        assertNull(shadowOf(splash).peekNextStartedActivity()); // no session left to skip the login
    }
}
