/*
 * Robolectric tests of the About-us screen and the settings service row. They check the version
 * label, the company page intent, the shop web page, the two PDF manuals, feedback sent to the
 * EguardServer, and the service manual opened from MainActivity's settings tab. Each test starts a
 * screen with AppTestBase.start, clicks a row, and reads the recorded intent with nextStarted. It
 * then starts the target screen itself from that intent, since Robolectric only records started
 * activities. Tests that call the server first save a token from newToken so authorized requests
 * succeed.
 */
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

import com.pritarel.eguard.activity.AboutUsActivity;
import com.pritarel.eguard.activity.MainActivity;
import com.pritarel.eguard.activity.Manual_activity;
import com.pritarel.eguard.activity.QuestionFeedbackActivity;
import com.pritarel.eguard.activity.ServiceManaulActivity;
import com.pritarel.eguard.activity.ShopActivity;
import com.pritarel.eguard.bean.UserInfo;
import com.pritarel.eguard.db.SQLWork;
import com.pritarel.eguard.db.ServerWork;
import com.pritarel.eguard.utils.SharedPreferencesUtil;
import com.pritarel.eguard.utils.Util;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

public class AboutTest extends AppTestBase {
    /** A signed-in user with one saved tracker, as MainActivity's temperature tab expects. */
    static void signedInWithDevice(Context context) throws Exception {
        // The token comes from an account really registered on the EguardServer, so calls that
        // need a login are accepted.
        SharedPreferencesUtil.saveData(context, "token", newToken());
        SQLWork sql = SQLWork.getInstance(context);
        android.database.sqlite.SQLiteDatabase db = sql.getConnection();
        // One UserInfo row with a device name and a Bluetooth address, giving MainActivity a saved
        // tracker at launch.
        sql.insertUserInfo(new UserInfo("VSON#5810#1", "00:11:22:33:44:55"), db);
        // The connection is opened by the test, so the test closes it after the insert.
        db.close();
    }

    @Test
    public void aboutShowsVersionAndOpensCompanyPage() throws Exception {
        AboutUsActivity about = start(AboutUsActivity.class);
        // The label must show exactly the versionName the package manager reports.
        assertEquals(Util.getVersionName(app), ((TextView) about.findViewById(R.id.soft_name_verson_tv)).getText().toString());
        click(about, R.id.about_us_company);
        Intent company = nextStarted(about);
        assertEquals(Intent.ACTION_VIEW, company.getAction());
        // The company row hands the ABOUT_COMPANY address to a viewer intent instead of opening
        // its own screen.
        assertEquals(Util.ABOUT_COMPANY, company.getDataString());
    }

    @Test
    public void shopRowLoadsServerShopPage() throws Exception {
        AboutUsActivity about = start(AboutUsActivity.class);
        click(about, R.id.about_us_mobile_shop);
        Intent intent = nextStarted(about);
        assertEquals(ShopActivity.class.getName(), intent.getComponent().getClassName());
        // The shop page is served by the EguardServer on its local port, so the expected address
        // is built from server.port().
        String url = "http://127.0.0.1:" + server.port() + "/shop/index.html";
        assertEquals(url, intent.getStringExtra("url"));
        ShopActivity shop = start(ShopActivity.class, intent);
        assertEquals(str(R.string.setting_mobile_shop), ((TextView) shop.findViewById(R.id.headTitle)).getText().toString());
        // The WebView is found by walking the decor view, not by an id.
        WebView web = findWebView(shop.getWindow().getDecorView());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The ServerWork address of the shop carries a query after "?". The screen is handed the
        // bare page address and loads that one.
        assertTrue(ServerWork.getInstance(app).getMobileShop().startsWith(url + "?"));
    }

    private static WebView findWebView(View view) {
        // Depth-first search that returns the first WebView met in child order, or null if the
        // tree has none.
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
        click(about, R.id.about_us_manual_op);
        // The operating-manual row passes the English instructions PDF under the same "service"
        // extra that the service row uses.
        assertEquals("instructions_EN.pdf", nextStarted(about).getStringExtra("service"));
        click(about, R.id.about_us_manual);
        Intent intent = nextStarted(about);
        assertEquals(Manual_activity.class.getName(), intent.getComponent().getClassName());
        assertEquals("serverAgreement_EN.pdf", intent.getStringExtra("service"));
        Manual_activity manual = start(Manual_activity.class, intent);
        assertEquals(str(R.string.about_us_service_tv),
                ((TextView) manual.findViewById(R.id.titleBarAboutUsText)).getText().toString());
        // The PDF view is drawn onto an off-screen 100x100 bitmap so its text draw calls can be
        // read back from the shadow.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        manual.findViewById(R.id.pdfView).draw(canvas);
        ShadowLegacyCanvas shadow = (ShadowLegacyCanvas) shadowOf(canvas);
        assertEquals("1/1", shadow.getDrawnTextEvent(0).text);
        click(manual, R.id.titleBarLeftAboutUsImg);
        // The title bar's back image finishes the manual screen.
        assertTrue(manual.isFinishing());
    }

    @Test
    public void feedbackReachesServer() throws Exception {
        SharedPreferencesUtil.saveData(app, "token", newToken());
        AboutUsActivity about = start(AboutUsActivity.class);
        click(about, R.id.about_us_feedback);
        final QuestionFeedbackActivity feedback = start(QuestionFeedbackActivity.class, nextStarted(about));
        int before = server.feedback().size();
        // Spaces alone count as no content: the screen shows the prompt toast and sends nothing.
        type(feedback, R.id.question_feedback_et, "   ");
        click(feedback, R.id.rightText);
        assertEquals(str(R.string.question_feedback_content), ShadowToast.getTextOfLatestToast());
        // nanoTime makes the text unique, so contains() below finds this test's entry and no
        // earlier one.
        String text = "Alarm too quiet " + System.nanoTime();
        type(feedback, R.id.question_feedback_et, text);
        click(feedback, R.id.rightText);
        // The success toast comes after the server answers on another thread, so it is polled for
        // instead of read at once.
        waitForToast(str(R.string.question_feedback_submit_success));
        // The count rising by exactly one also shows that the rejected blank submission never
        // reached the server.
        assertEquals(before + 1, server.feedback().size());
        assertTrue(server.feedback().contains(text));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void settingsServiceRowOpensServiceManual() throws Exception {
        signedInWithDevice(app);
        // Built directly with setup() so the controller stays at hand and can be destroyed at the
        // end.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity main = controller.get();
        // The settings tab is opened first, because the service row is on that tab.
        main.findViewById(R.id.main_tab_setting).performClick();
        // The row with id setting_feedback is the one that opens ServiceManaulActivity.
        click(main, R.id.setting_feedback);
        Intent intent = nextStarted(main);
        assertEquals(ServiceManaulActivity.class.getName(), intent.getComponent().getClassName());
        ServiceManaulActivity manual = start(ServiceManaulActivity.class, intent);
        assertEquals(str(R.string.setting_service_per), ((TextView) manual.findViewById(R.id.headTitle)).getText().toString());
        assertFalse(manual.isFinishing());
        click(manual, R.id.leftImage);
        assertTrue(manual.isFinishing());
        // MainActivity was driven by this test's own controller, so its lifecycle is ended here.
        controller.destroy();
    }
}
