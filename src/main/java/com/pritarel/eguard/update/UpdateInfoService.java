/*
 * getUpDateInfo returns a newly created UpdateInfo on every call, with no fields set by this
 * class.
 */
package com.pritarel.eguard.update;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;

public class UpdateInfoService {

    private HttpUtils httpUtils;

    public UpdateInfoService(Context ctx) {

    }

    public UpdateInfo getUpDateInfo() throws Exception{
        UpdateInfo info = new UpdateInfo();
        return info;

    }
}
