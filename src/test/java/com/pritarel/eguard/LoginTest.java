/*
 * Exercises the login screen with accounts created through RegisterTest's helpers. A registered
 * account logs in from the fields the screen fills itself. A wrong password and an unknown account
 * are refused with their own messages, and malformed input is refused by a toast before any
 * request.
 */
package com.pritarel.eguard;

import static com.pritarel.eguard.RegisterTest.assertOpensMain;
import static com.pritarel.eguard.RegisterTest.pref;
import static com.pritarel.eguard.RegisterTest.signUp;
import static com.pritarel.eguard.RegisterTest.stored;
import static com.pritarel.eguard.RegisterTest.uniq;
import static com.pritarel.eguard.RegisterTest.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.pritarel.eguard.activity.LoginActivity;
import com.pritarel.eguard.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    private static String text(LoginActivity l, int id) {
        return ((TextView) l.findViewById(id)).getText().toString();
    }

    @Test
    public void registeredAccountLogsInFromStoredFields() throws Exception {
        String id = uniq();
        signUp(this, "u" + id, "13" + id, "secret1");
        // Clearing the token that signUp left behind makes this a fresh login from the stored
        // account fields.
        SharedPreferencesUtil.saveData(app, "token", "");
        LoginActivity l = start(LoginActivity.class);
        assertEquals("u" + id, text(l, R.id.login_telnumber_et));
        assertEquals("secret1", text(l, R.id.login_password_et));
        click(l, R.id.login_but);
        assertOpensMain(l);
        // After login the password is kept in the form stored() gives, and the prefs hold a token
        // and a numeric user id.
        assertEquals(stored("secret1"), pref(app, "password"));
        assertFalse(pref(app, "token").isEmpty());
        assertTrue(pref(app, "lastUserid"), pref(app, "lastUserid").matches("\\d+"));
    }

    @Test
    public void wrongPasswordAndUnknownAccountAreRefused() throws Exception {
        String id = uniq();
        signUp(this, "u" + id, "13" + id, "secret1");
        LoginActivity l = start(LoginActivity.class);
        type(l, R.id.login_password_et, "secret9");
        click(l, R.id.login_but);
        waitShown(str(R.string.password_errs));
        later(5);
        // An account name built from a fresh uniq() matches no registered account.
        type(l, R.id.login_telnumber_et, "n" + uniq());
        click(l, R.id.login_but);
        waitShown(str(R.string.acount_null));
        assertFalse(l.isFinishing());
    }

    @Test
    public void badInputIsRefusedBeforeAnyRequest() throws Exception {
        LoginActivity l = start(LoginActivity.class);
        // The cases, in order, are an empty account, an account with disallowed characters, an
        // empty password and a three-character password. Each must give its own toast and leave
        // the button enabled.
        String[][] cases = {{"", "secret1"}, {"1a!", "secret1"}, {"user1", ""}, {"user1", "123"}};
        int[] toasts = {R.string.please_input_mobile_phone_number, R.string.account_is_not_correct,
                R.string.please_input_password, R.string.please_check_pwd};
        for (int i = 0; i < cases.length; i++) {
            type(l, R.id.login_telnumber_et, cases[i][0]);
            type(l, R.id.login_password_et, cases[i][1]);
            click(l, R.id.login_but);
            assertEquals(str(toasts[i]), ShadowToast.getTextOfLatestToast());
            assertTrue(l.findViewById(R.id.login_but).isEnabled());
        }
    }
}
