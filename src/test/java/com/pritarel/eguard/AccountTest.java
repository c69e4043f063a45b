/*
 * Robolectric tests of the account screens that share RegisterTest's sign-up and preference
 * helpers. A password change must offer the right original password, after which the stored
 * password and the token both change and a plain login still reaches the main screen. Logging out
 * clears the saved token and restarts at the login screen with the task cleared. On the account
 * details screen, each of name, phone and email is changed in turn through UserInfoDetailActivity,
 * and its result is handed back by hand so the new value appears on the details screen.
 */
package com.pritarel.eguard;

import static com.pritarel.eguard.RegisterTest.assertOpensMain;
import static com.pritarel.eguard.RegisterTest.done;
import static com.pritarel.eguard.RegisterTest.pref;
import static com.pritarel.eguard.RegisterTest.signUp;
import static com.pritarel.eguard.RegisterTest.stored;
import static com.pritarel.eguard.RegisterTest.uniq;
import static com.pritarel.eguard.RegisterTest.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.pritarel.eguard.activity.IdInfoActivity;
import com.pritarel.eguard.activity.LoginActivity;
import com.pritarel.eguard.activity.UpdatePassActivity;
import com.pritarel.eguard.activity.UserInfoActivity;
import com.pritarel.eguard.activity.UserInfoDetailActivity;
import com.pritarel.eguard.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AccountTest extends AppTestBase {

    private static String text(IdInfoActivity info, int id) {
        // Reads a TextView's current text on the details screen.
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    @Test
    public void changePasswordNeedsTheOriginalThenLoginUsesTheNewOne() throws Exception {
        String id = uniq();
        signUp(this, "u" + id, "13" + id, "secret1");
        String oldToken = pref(app, "token");
        UpdatePassActivity u = start(UpdatePassActivity.class);
        // A wrong original password must be refused with the error message before the right one is
        // tried.
        type(u, R.id.update_pas_ori_pas, "secret9");
        type(u, R.id.update_pas_new_pas, "secret2");
        click(u, R.id.update_pas_save);
        waitShown(str(R.string.original_password_err));
        type(u, R.id.update_pas_ori_pas, "secret1");
        click(u, R.id.update_pas_save);
        waitShown(str(R.string.update_pass_sucess));
        assertTrue(u.isFinishing());
        // The saved password must become the stored form of the new one, and the server must issue
        // a new token.
        assertEquals(stored("secret2"), pref(app, "password"));
        assertNotEquals(oldToken, pref(app, "token"));

        LoginActivity l = start(LoginActivity.class);
        // Nothing is typed, so the login relies on what LoginActivity fills in by itself after the
        // change.
        click(l, R.id.login_but);
        assertOpensMain(l);
    }

    @Test
    public void logOutForgetsTokenAndOpensLogin() throws Exception {
        SharedPreferencesUtil.saveData(app, "token", "stored-token");
        UserInfoActivity u = start(UserInfoActivity.class);
        click(u, R.id.user_info_login_out);
        Intent next = nextStarted(u);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK makes the login screen the only one left in the task after logging out.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The token preference is cleared to "" rather than removed.
        assertEquals("", pref(app, "token"));
        assertTrue(u.isFinishing());
    }

    @Test
    public void accountDetailsShowAndEachChangedBindingFlowsBack() throws Exception {
        String id = uniq();
        signUp(this, "u" + id, "13" + id, "secret1");
        IdInfoActivity info = start(IdInfoActivity.class);
        // Polled, because the details arrive from the server after the screen starts.
        waitFor("the account details", () -> text(info, R.id.id_info_user_name_tv).equals("u" + id));
        assertEquals("13" + id, text(info, R.id.id_info_user_phone_tv));
        // The email stays blank until it is set in the loop below.
        assertEquals("", text(info, R.id.id_info_user_email_tv));

        // Parallel arrays indexed by i: 0 is the name, 1 the phone, 2 the email.
        String[] values = {"v" + id, "15" + id, "e" + id + "@test.com"};
        int[] rows = {R.id.id_info_user_name, R.id.id_info_user_phone, R.id.id_info_user_email};
        int[] fields = {R.id.modify_user_name_name_et, R.id.modify_user_name_phone_et, R.id.modify_user_name_email_et};
        int[] shown = {R.id.id_info_user_name_tv, R.id.id_info_user_phone_tv, R.id.id_info_user_email_tv};
        for (int i = 0; i < rows.length; i++) {
            String value = values[i];
            click(info, rows[i]);
            // The row starts its editor for a result, so that request intent is kept to route the
            // result back later.
            Intent ask = shadowOf(info).getNextStartedActivityForResult().intent;
            UserInfoDetailActivity d = start(UserInfoDetailActivity.class, ask);
            type(d, fields[i], value);
            if (i == 0) {
                // The name needs no code, so the field is completed with RegisterTest's done
                // helper.
                done(d, fields[i]);
            } else {
                click(d, R.id.modify_user_name_getverycode_bt);
                // Phone and email changes need the verification code the server issued for the new
                // value, which is read back with lastCode.
                waitFor("a code for " + value, () -> server.lastCode(value) != null);
                type(d, R.id.modify_user_name_verycode_et, server.lastCode(value));
            }
            click(d, R.id.rightText);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor("the change of " + value + " to be saved", d::isFinishing);
            // Robolectric does not deliver results between activities by itself, so the editor's
            // result is passed to the details screen here.
            shadowOf(info).receiveResult(ask, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
            idle();
            assertEquals(value, text(info, shown[i]));
        }
    }
}
