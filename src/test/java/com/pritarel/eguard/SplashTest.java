/*
 * Covers the start-up paths of SplashActivity. A stored token leads to MainActivity, and refusing
 * Bluetooth finishes the splash. A newer server version is offered, downloaded and handed to an
 * ACTION_VIEW intent. A permission refused for good closes the splash, and an offline start that
 * passed both server checks opens the login screen once. Results from the server arrive later, so
 * these tests wait with waitFor instead of asserting at once.
 */
package com.pritarel.eguard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.pritarel.eguard.activity.LoginActivity;
import com.pritarel.eguard.activity.MainActivity;
import com.pritarel.eguard.activity.SplashActivity;
import com.pritarel.eguard.utils.SharedPreferencesUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SplashTest extends AppTestBase {

    @Test
    public void launchWithStoredTokenOpensMain() throws Exception {
        SharedPreferencesUtil.saveData(app, "token", "stored-token");
        // A token together with isFirstLogin false is what sends the splash to MainActivity
        // instead of the login screen.
        SharedPreferencesUtil.saveData(app, "isFirstLogin", false);
        SplashActivity splash = start(SplashActivity.class);
        waitFor("the splash screen to finish", splash::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void bluetoothOffAsksToEnableAndRefusalFinishes() throws Exception {
        // With the adapter off, the splash asks with ACTION_REQUEST_ENABLE. A cancelled answer
        // gives the open_bt_fail_hint toast and finishes.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        SplashActivity splash = start(SplashActivity.class);
        ShadowActivity.IntentForResult ask = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        shadowOf(splash).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(str(R.string.open_bt_fail_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void newerServerVersionIsOfferedAndDownloaded() throws Exception {
        // The server reports version name 1.1 with code 2. Mounted storage is needed for the
        // download, and the dialog text names the version.
        server.setAppVersion("1.1", 2);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SplashActivity splash = start(SplashActivity.class);
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("1.1"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the download to finish", splash::isFinishing);
        assertEquals(str(R.string.download_success), ShadowToast.getTextOfLatestToast());
        // The file name is built from the version name. The install intent points at this file,
        // and its bytes must equal the server's apk.
        File saved = new File(Environment.getExternalStorageDirectory(), "Download/Care(1.1).apk");
        Intent install = nextStarted(splash);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(saved.getPath(), install.getData().getPath());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/eguard-update.apk").toPath()),
                Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void permissionRefusedForGoodClosesInsteadOfAskingAgain() {
        String coarse = Manifest.permission.ACCESS_COARSE_LOCATION;
        // With coarse location denied, the splash asks for it first.
        shadowOf(app).denyPermissions(coarse);
        SplashActivity splash = start(SplashActivity.class);
        assertEquals(coarse, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // A rationale answer of false means the user chose never to be asked again. A denied
        // result for request 1 then finishes with permission_fail_hint.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(coarse, false);
        splash.onRequestPermissionsResult(1, new String[]{coarse}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(splash.isFinishing());
        assertEquals(str(R.string.permission_fail_hint), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads a private boolean by reflection. The name must match the field exactly, or
     * getDeclaredField throws NoSuchFieldException.
     */
    private static boolean flag(SplashActivity splash, String name) throws Exception {
        Field field = SplashActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getBoolean(splash);
    }

    @Test
    public void offlineStartAfterBothChecksOpensTheNextScreenOnce() throws Exception {
        String write = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        shadowOf(app).denyPermissions(write);
        // With a null active network the app is offline, and with write denied the splash stops at
        // the permission step after both checks are flagged.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = start(SplashActivity.class);
        waitFor("both server checks", () -> flag(splash, "hasCheckVersion") && flag(splash, "hasCheckCountryCode"));
        // Earlier starts are cleared, so only what the grant for request 2 triggers is counted.
        // Exactly one LoginActivity start is expected, with nothing after it.
        shadowOf(splash).clearNextStartedActivities();
        shadowOf(app).grantPermissions(write);
        splash.onRequestPermissionsResult(2, new String[]{write}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void failedUpdateDownloadClosesTheProgressAndGoesOn() throws Exception {
        server.setAppVersion("1.1", 2);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A plain file named Download blocks the directory that the apk would go into, so the
        // download fails.
        File blocker = new File(Environment.getExternalStorageDirectory(), "Download");
        blocker.getParentFile().mkdirs();
        assertTrue(blocker.createNewFile());
        SplashActivity splash = start(SplashActivity.class);
        // The positive button accepts the update and starts the download.
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(str(R.string.download_failed));
        // At this point the newest dialog is the download progress dialog, which must already be
        // closed. The splash then goes on to LoginActivity.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertFalse(progress.isShowing());
        waitFor("the splash screen to go on", splash::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }
}
