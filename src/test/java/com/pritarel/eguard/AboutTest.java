package com.pritarel.eguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pritarel.eguard.activity.AboutUsActivity;
import com.pritarel.eguard.activity.MainActivity;
import com.pritarel.eguard.activity.Manual_activity;
import com.pritarel.eguard.activity.QuestionFeedbackActivity;
import com.pritarel.eguard.activity.ServiceManaulActivity;
import com.pritarel.eguard.activity.ShopActivity;
import com.pritarel.eguard.bean.UserInfo;
import com.pritarel.eguard.db.SQLWork;
import com.pritarel.eguard.security.Des3Util;
import com.pritarel.eguard.security.HashEncryptionUtil;
import com.pritarel.eguard.utils.SharedPreferencesUtil;
import com.pritarel.eguard.utils.Util;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

public class AboutTest extends AppTestBase {
    private static int accounts;

    /** Registers a fresh account on the server stand-in and returns its token. */
    static String newToken() throws Exception {
        String mobile = String.format("139%08d", (System.nanoTime() / 1000 + accounts++) % 100000000L);
        post("/code/sendByMobile", "mobile=" + mobile + "&scene=1001");
        String pwd = Des3Util.encode("secret12", Util.APP_LOGIN_KEY);
        String answer = post("/user/register", "name=u" + mobile + "&mobile=" + mobile
                + "&pwd=" + URLEncoder.encode(pwd, "UTF-8")
                + "&mobileVerifyCode=" + HashEncryptionUtil.sha384(pwd + server.lastCode(mobile)));
        return JSONObject.parseObject(answer).getJSONObject("result").getString("tk");
    }

    static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** A signed-in user with one saved tracker, as MainActivity's temperature tab expects. */
    static void signedInWithDevice(Context context) throws Exception {
        SharedPreferencesUtil.saveData(context, "token", newToken());
        SQLWork sql = SQLWork.getInstance(context);
        android.database.sqlite.SQLiteDatabase db = sql.getConnection();
        sql.insertUserInfo(new UserInfo("VSON#5810#1", "00:11:22:33:44:55"), db);
        db.close();
    }

    /** Clicks a view bound by xUtils' @Event, which drops a click within 300 ms of the previous one. */
    static void xClick(android.app.Activity activity, int id) throws Exception {
        setStatic(Class.forName("org.xutils.view.EventListenerManager$DynamicHandler"), "lastClickTime", 0L);
        click(activity, id);
    }

    @Test
    public void aboutShowsVersionAndOpensCompanyPage() throws Exception {
        AboutUsActivity about = start(AboutUsActivity.class);
        assertEquals(Util.getVersionName(app), ((TextView) about.findViewById(R.id.soft_name_verson_tv)).getText().toString());
        xClick(about, R.id.about_us_company);
        Intent company = nextStarted(about);
        assertEquals(Intent.ACTION_VIEW, company.getAction());
        assertEquals(Util.ABOUT_COMPANY, company.getDataString());
    }

    @Test
    public void shopRowLoadsServerShopPage() throws Exception {
        AboutUsActivity about = start(AboutUsActivity.class);
        xClick(about, R.id.about_us_mobile_shop);
        Intent intent = nextStarted(about);
        assertEquals(ShopActivity.class.getName(), intent.getComponent().getClassName());
        String url = "http://127.0.0.1:" + server.port() + "/shop/index.html";
        assertEquals(url, intent.getStringExtra("url"));
        ShopActivity shop = start(ShopActivity.class, intent);
        assertEquals(str(R.string.setting_mobile_shop), ((TextView) shop.findViewById(R.id.headTitle)).getText().toString());
        WebView web = findWebView(shop.getWindow().getDecorView());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void manualRowsShowTheirPdf() throws Exception {
        AboutUsActivity about = start(AboutUsActivity.class);
        xClick(about, R.id.about_us_manual_op);
        assertEquals("instructions_EN.pdf", nextStarted(about).getStringExtra("service"));
        xClick(about, R.id.about_us_manual);
        Intent intent = nextStarted(about);
        assertEquals(Manual_activity.class.getName(), intent.getComponent().getClassName());
        assertEquals("serverAgreement_EN.pdf", intent.getStringExtra("service"));
        Manual_activity manual = start(Manual_activity.class, intent);
        assertEquals(str(R.string.about_us_service_tv),
                ((TextView) manual.findViewById(R.id.titleBarAboutUsText)).getText().toString());
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        manual.findViewById(R.id.pdfView).draw(canvas);
        ShadowLegacyCanvas shadow = (ShadowLegacyCanvas) shadowOf(canvas);
        assertEquals("1/1", shadow.getDrawnTextEvent(0).text);
        click(manual, R.id.titleBarLeftAboutUsImg);
        assertTrue(manual.isFinishing());
    }

    @Test
    public void feedbackReachesServer() throws Exception {
        SharedPreferencesUtil.saveData(app, "token", newToken());
        AboutUsActivity about = start(AboutUsActivity.class);
        xClick(about, R.id.about_us_feedback);
        final QuestionFeedbackActivity feedback = start(QuestionFeedbackActivity.class, nextStarted(about));
        int before = server.feedback().size();
        type(feedback, R.id.question_feedback_et, "   ");
        click(feedback, R.id.rightText);
        assertEquals(str(R.string.question_feedback_content), ShadowToast.getTextOfLatestToast());
        String text = "Alarm too quiet " + System.nanoTime();
        type(feedback, R.id.question_feedback_et, text);
        click(feedback, R.id.rightText);
        waitForToast(str(R.string.question_feedback_submit_success));
        assertEquals(before + 1, server.feedback().size());
        assertTrue(server.feedback().contains(text));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void settingsServiceRowOpensServiceManual() throws Exception {
        signedInWithDevice(app);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity main = controller.get();
        main.findViewById(R.id.main_tab_setting).performClick();
        xClick(main, R.id.setting_feedback);
        Intent intent = nextStarted(main);
        assertEquals(ServiceManaulActivity.class.getName(), intent.getComponent().getClassName());
        ServiceManaulActivity manual = start(ServiceManaulActivity.class, intent);
        assertEquals(str(R.string.setting_service_per), ((TextView) manual.findViewById(R.id.headTitle)).getText().toString());
        assertFalse(manual.isFinishing());
        click(manual, R.id.leftImage);
        assertTrue(manual.isFinishing());
        controller.destroy();
    }
}
