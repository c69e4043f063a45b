/*
 * Initialises xUtils in onCreate, before any activity runs, so x.http() calls made elsewhere find
 * it ready.
 */
package com.pritarel.eguard.base;

import android.app.Application;

import org.xutils.x;

/**
 * Sets up xUtils (view injection and http) once for the whole app.
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
    }
}
