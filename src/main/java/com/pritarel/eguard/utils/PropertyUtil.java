/*
 * Loads the properties asset on every call and returns a single value; nothing is cached, so each
 * call reads the asset again.
 */
package com.pritarel.eguard.utils;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the app's settings file, assets/eguard.properties.
 */
public class PropertyUtil {

    private static final String FILE_NAME = "eguard.properties";

    /**
     * The server address (remote_url, no trailing slash) that the request paths are appended to.
     * Gives "" when the file or the key is missing.
     */
    public static String getRemoteUrl(Context context) {
        Properties properties = new Properties();
        try {
            InputStream in = context.getAssets().open(FILE_NAME);
            try {
                properties.load(in);
            } finally {
                // Closed in finally, so the asset stream is released even when load throws.
                in.close();
            }
        } catch (IOException e) {
            Log.e("PropertyUtil", "cannot read " + FILE_NAME, e);
        }
        // trim removes stray spaces around the value in the file.
        return properties.getProperty("remote_url", "").trim();
    }
}
