/*
 * Checks a list of permissions and stops at the first one that is missing; an empty list gives
 * true.
 */
package com.pritarel.eguard.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class PermissionUtils {

    /**
     * True when every permission is granted. WRITE_SETTINGS is never granted through the runtime
     * check, so for it the system's "modify system settings" switch is read instead.
     */
    public static boolean hasSelfPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (Manifest.permission.WRITE_SETTINGS.equals(permission)) {
                // Settings.System.canWrite and Context.checkSelfPermission both need API 23, so
                // callers must run on that level or later.
                if (!Settings.System.canWrite(context)) {
                    return false;
                }
            } else if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
