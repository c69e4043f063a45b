/*
 * Robolectric tests of sign-up by phone and by email, password recovery and login, run against the
 * test base's server. The server's lastCode gives the verification code it sent to a number or
 * address. Each test takes fresh names and numbers from uniq, so accounts made by earlier tests do
 * not get in the way. The tests drive the screens through typed text, editor actions and clicks,
 * and wait for the toasts that mark each server answer.
 */
package com.pritarel.eguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.pritarel.eguard.activity.GetBackPasswordActivity;
import com.pritarel.eguard.activity.LoginActivity;
import com.pritarel.eguard.activity.MainActivity;
import com.pritarel.eguard.activity.RegisterActivity;
import com.pritarel.eguard.security.Des3Util;
import com.pritarel.eguard.utils.SharedPreferencesUtil;
import com.pritarel.eguard.utils.Util;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTestBase {

    /**
     * Seeded from the clock, so separate runs start far apart: milliseconds ending in 123456 give
     * 12345600. The shared counter keeps ids distinct within a run.
     */
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 1000000 * 100);

    static String uniq() {
        // Zero-padded to eight digits and wrapped at 100000000, so 13 plus an id is always ten
        // digits.
        return String.format("%08d", SEQ.incrementAndGet() % 100000000);
    }

    static String pref(Context context, String key) {
        // Returns empty text when the key was never saved, which the isEmpty checks rely on.
        return (String) SharedPreferencesUtil.getData(context, key, "");
    }

    /** The password as the app keeps it: the protocol's 3DES text, never the plain text. */
    static String stored(String pwd) throws Exception {
        return Des3Util.encode(pwd, Util.APP_LOGIN_KEY);
    }

    static void waitShown(String text) throws Exception {
        // Matches any toast shown since the last ShadowToast.reset, not only the latest one.
        waitFor("toast " + text, () -> ShadowToast.showedToast(text));
    }

    static void done(Activity activity, int id) {
        // Clears earlier toasts, so a following waitShown only matches a toast caused by this
        // editor action.
        ShadowToast.reset();
        ((TextView) activity.findViewById(id)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    /** Waits for the activity to finish and checks that it opened MainActivity. */
    static void assertOpensMain(Activity activity) throws Exception {
        waitFor(activity.getClass().getSimpleName() + " to finish", activity::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    /** Registers by phone through RegisterActivity, as a user does, with the code the server printed. */
    static RegisterActivity signUp(AppTestBase t, String name, String phone, String pwd) throws Exception {
        RegisterActivity r = t.start(RegisterActivity.class);
        type(r, R.id.register_username_et, name);
        type(r, R.id.register_phone_et, phone);
        // The done action on the phone field asks the server whether the number is free. The
        // can-register toast is the answer the flow waits for before requesting a code.
        done(r, R.id.register_phone_et);
        waitShown(t.str(R.string.num_can_regist));
        click(r, R.id.register_identifying_code_but);
        // The code is read back from the server rather than from the app, then typed as a user
        // would.
        waitFor("a code for " + phone, () -> server.lastCode(phone) != null);
        type(r, R.id.register_password_et, pwd);
        type(r, R.id.register_identifying_code_et, server.lastCode(phone));
        click(r, R.id.register_but);
        waitShown(t.str(R.string.num_regist_success));
        return r;
    }

    @Test
    public void registerByPhoneStoresAccountAndOpensMain() throws Exception {
        String id = uniq();
        RegisterActivity r = signUp(this, "u" + id, "13" + id, "secret1");
        // Token, user name and the 3DES password are all saved once the success toast has shown.
        assertFalse(pref(app, "token").isEmpty());
        assertEquals("u" + id, pref(app, "lastLoginUser"));
        assertEquals(stored("secret1"), pref(app, "password"));
        later(2);
        assertEquals(MainActivity.class.getName(), nextStarted(r).getComponent().getClassName());
    }

    /** The first tap asks the server whether the number is free; a later tap reads the edited field. */
    @Test
    public void getCodeSendsToTheFreeNumberNowInTheField() throws Exception {
        String a = "13" + uniq();
        String b = "13" + uniq();
        RegisterActivity r = start(RegisterActivity.class);
        type(r, R.id.register_phone_et, a);
        click(r, R.id.register_identifying_code_but);
        waitFor("a code for " + a, () -> server.lastCode(a) != null);
        later(60);
        // The second number is typed after later(60), and the second code must go to it.
        type(r, R.id.register_phone_et, b);
        click(r, R.id.register_identifying_code_but);
        waitFor("a code for " + b, () -> server.lastCode(b) != null);
    }

    @Test
    public void registerByEmailWithPrintedCode() throws Exception {
        String id = uniq();
        String email = "e" + id + "@test.com";
        RegisterActivity r = start(RegisterActivity.class);
        click(r, R.id.register_email_but);
        type(r, R.id.register_username_et, "u" + id);
        // A first code goes to an address with an extra leading f. Registration then uses the code
        // sent to the corrected address.
        type(r, R.id.register_email_et, "f" + email);
        click(r, R.id.register_identifying_code_but);
        waitFor("a code for f" + email, () -> server.lastCode("f" + email) != null);
        later(60);
        type(r, R.id.register_email_et, email);
        click(r, R.id.register_identifying_code_but);
        waitFor("a code for " + email, () -> server.lastCode(email) != null);
        type(r, R.id.register_password_et, "secret1");
        type(r, R.id.register_identifying_code_et, server.lastCode(email));
        click(r, R.id.register_but);
        waitShown(str(R.string.num_regist_success));
        assertFalse(pref(app, "token").isEmpty());
        later(2);
        assertEquals(MainActivity.class.getName(), nextStarted(r).getComponent().getClassName());
    }

    @Test
    public void takenNameWrongCodeAndTakenNumberAreRefused() throws Exception {
        String a = uniq();
        String b = uniq();
        signUp(this, "u" + a, "13" + a, "secret1");
        RegisterActivity r = start(RegisterActivity.class);
        // Reuses the first account's name with a new free number, so registration is refused with
        // the already-registered toast.
        type(r, R.id.register_username_et, "u" + a);
        type(r, R.id.register_phone_et, "13" + b);
        done(r, R.id.register_phone_et);
        waitShown(str(R.string.num_can_regist));
        click(r, R.id.register_identifying_code_but);
        waitFor("a code", () -> server.lastCode("13" + b) != null);
        type(r, R.id.register_password_et, "secret1");
        type(r, R.id.register_identifying_code_et, server.lastCode("13" + b));
        click(r, R.id.register_but);
        waitShown(str(R.string.num_has_regist));

        later(5);
        type(r, R.id.register_username_et, "u" + b);
        // With a fresh name, the code with a 9 appended brings the code_out_expired toast. The
        // last logged-in user is still the first account.
        type(r, R.id.register_identifying_code_et, server.lastCode("13" + b) + "9");
        click(r, R.id.register_but);
        waitShown(str(R.string.code_out_expired));
        assertEquals("u" + a, pref(app, "lastLoginUser"));

        // The first account's number is refused both on the done action and on the code button. No
        // new code is sent, so the server's last code for it is unchanged.
        String codeOfA = server.lastCode("13" + a);
        type(r, R.id.register_phone_et, "13" + a);
        done(r, R.id.register_phone_et);
        waitShown(str(R.string.num_has_regist));
        click(r, R.id.register_identifying_code_but);
        assertEquals(str(R.string.num_has_regist), ShadowToast.getTextOfLatestToast());
        assertEquals(codeOfA, server.lastCode("13" + a));
    }

    @Test
    public void resetPasswordByPhoneThenLoginWithNewPassword() throws Exception {
        String id = uniq();
        signUp(this, "u" + id, "13" + id, "secret1");
        GetBackPasswordActivity g = start(GetBackPasswordActivity.class);
        type(g, R.id.gbp_phone_et, "13" + id);
        ShadowToast.reset();
        // Toasts are reset first, so the send-success wait cannot match an earlier toast.
        click(g, R.id.gbp_identifying_code_but);
        waitShown(str(R.string.ems_ver_send_success));
        type(g, R.id.gbp_password_et, "secret2");
        type(g, R.id.gbp_identifying_code_et, server.lastCode("13" + id));
        click(g, R.id.gbp_complete_but);
        // Completing the reset opens MainActivity and replaces the stored 3DES password. Logging
        // in by user name with the new password then opens MainActivity too.
        assertOpensMain(g);
        assertEquals(stored("secret2"), pref(app, "password"));

        LoginActivity l = start(LoginActivity.class);
        type(l, R.id.login_telnumber_et, "u" + id);
        type(l, R.id.login_password_et, "secret2");
        click(l, R.id.login_but);
        assertOpensMain(l);
    }
}
