/*
 * Pins the plain rules kept in Util, Des3Util and HashEncryptionUtil. These are which strings
 * count as a user name, mobile, email, password or temperature; the default and stored limits of
 * each mode and their localized labels; how the server's country list becomes spinner entries; and
 * fixed security outputs. Each test calls the helpers directly against the Robolectric app context
 * without starting an activity. Only the country test goes through the test server, by way of
 * post.
 */
package com.pritarel.eguard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pritarel.eguard.adapter.ModeGridViewBaseAdapter;
import com.pritarel.eguard.security.Des3Util;
import com.pritarel.eguard.security.HashEncryptionUtil;
import com.pritarel.eguard.utils.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RulesTest extends AppTestBase {

    @Test
    public void inputChecksTellAccountKindsApart() {
        // The three account checks must not overlap on these samples: each one passes exactly one
        // check. The sample itself is the assertion message, so a failure names it.
        for (String name : new String[]{"alice", "Bob_2024", "x123"}) {
            assertTrue(name, Util.checkUserName(name) && !Util.checkMobile(name) && !Util.checkEmail(name));
        }
        for (String mobile : new String[]{"13912345678", "91234567"}) {
            assertTrue(mobile, Util.checkMobile(mobile) && !Util.checkUserName(mobile) && !Util.checkEmail(mobile));
        }
        for (String email : new String[]{"a.b@mail.com", "x_y+z@qq.cn"}) {
            assertTrue(email, Util.checkEmail(email) && !Util.checkUserName(email) && !Util.checkMobile(email));
        }
        // The empty string is among these, so all three checks must return false on "" rather than
        // throw.
        for (String bad : new String[]{"abc", "1abc", "a b c d", "139-1234567", "a@b", "mail.com", ""}) {
            assertFalse(bad, Util.checkUserName(bad) || Util.checkMobile(bad) || Util.checkEmail(bad));
        }
        // A 6-character string of symbols and an 8-character one are accepted.
        assertTrue(Util.checkPwd("secret12") && Util.checkPwd("!@#$%^"));
        // Rejected: 5 characters, any space, and 17 characters. The allowed length therefore
        // covers 6 to 8 and stops below 5 and before 17.
        assertFalse(Util.checkPwd("12345") || Util.checkPwd("has space") || Util.checkPwd("12345678901234567"));
        // A sign and one decimal place are allowed, so "-10", "36.5" and "60.0" all pass.
        assertTrue(Util.chckTemp("36.5") && Util.chckTemp("-10") && Util.chckTemp("60.0"));
        // "36.55" fails on its second decimal. The empty string is rejected rather than throwing.
        assertFalse(Util.chckTemp("36.55") || Util.chckTemp("abc") || Util.chckTemp("3a") || Util.chckTemp(""));
    }

    @Test
    public void modeLimitsAndNames() {
        // The mode limits are read from the APP_MAIN preferences file that the app uses.
        SharedPreferences sp = app.getSharedPreferences(Util.APP_MAIN, Context.MODE_PRIVATE);
        // Modes 0 to 5 each return {min, max}, ordered and within -40..60. Their float-to-string
        // form, for example 36.0f + "" giving "36.0", must also pass chckTemp.
        for (int mode = 0; mode < 6; mode++) {
            float[] limits = Util.getModeSetTempByPosition(mode, sp);
            assertTrue("mode " + mode, limits[0] <= limits[1] && limits[0] >= -40 && limits[1] <= 60);
            assertTrue("mode " + mode, Util.chckTemp(limits[0] + "") && Util.chckTemp(limits[1] + ""));
        }
        // The limits are stored as strings under minTemp<mode> and maxTemp<mode>. commit is
        // synchronous, so the read on the next line already sees them.
        sp.edit().putString("minTemp2", "36.1").putString("maxTemp2", "38.5").commit();
        assertArrayEquals(new float[]{36.1f, 38.5f}, Util.getModeSetTempByPosition(2, sp), 0f);
        // Mode 3 has nothing stored, so it must give the same defaults as a preferences file that
        // is empty. Storing mode 2 leaves the other modes untouched.
        assertArrayEquals(Util.getModeSetTempByPosition(3, app.getSharedPreferences("empty", 0)),
                Util.getModeSetTempByPosition(3, sp), 0f);
        for (String qualifiers : new String[]{"en-rUS", "zh-rCN"}) {
            // This switches the locale for everything built after it. Each language is then
            // checked separately.
            RuntimeEnvironment.setQualifiers(qualifiers);
            ModeGridViewBaseAdapter grid = new ModeGridViewBaseAdapter(app);
            for (int mode = 0; mode < grid.getCount(); mode++) {
                // With no convertView a fresh item view is inflated for every position. Its label
                // must equal the name Util gives for that mode.
                TextView label = grid.getView(mode, null, new FrameLayout(app)).findViewById(R.id.mode_tv);
                assertEquals(qualifiers, label.getText().toString(), Util.getModeSetTvByPosition(app, mode));
            }
        }
    }

    @Test
    public void countryCodesFromServerFeedSpinner() throws Exception {
        // The result.countryCodeList array from the server is turned back into the JSON string
        // that getCountryCode takes.
        String list = JSONObject.parseObject(post("/app/queryCountryCode", ""))
                .getJSONObject("result").getJSONArray("countryCodeList").toJSONString();
        // There is one entry per element, each formatted "code-name". The first is "86-China", and
        // the seventh has code 44.
        String[] codes = Util.getCountryCode(list, app);
        assertEquals(JSONObject.parseArray(list).size(), codes.length);
        assertEquals("86-China", codes[0]);
        assertEquals("44", codes[6].split("-")[0]);
        // Empty input gives the single default entry rather than an empty array.
        assertArrayEquals(new String[]{"86-China"}, Util.getCountryCode("", app));
    }

    @Test
    public void passwordAndUserIdSecurityRoundTrip() throws Exception {
        // Encoding with APP_LOGIN_KEY is deterministic, so the Base64 text is fixed. Any change to
        // the key or the cipher settings fails here.
        String pwd = Des3Util.encode("secret12", Util.APP_LOGIN_KEY);
        assertEquals("2dQhRlwU3TUs7g8qq8F/Cw==", pwd);
        assertEquals("secret12", Des3Util.decode(pwd, Util.APP_LOGIN_KEY));
        // For APP_KEY only the round trip is checked: decode(encode(x)) returns x.
        assertEquals("10001", Des3Util.decode(Des3Util.encode("10001", Util.APP_KEY), Util.APP_KEY));
        // sha384 returns the digest as 96 lowercase hex characters.
        assertEquals("cb00753f45a35e8bb5a03d699ac65007272c32ab0eded1631a8b605a43ff5bed"
                + "8086072ba1e7cc2358baeca134c825a7", HashEncryptionUtil.sha384("abc"));
    }
}
