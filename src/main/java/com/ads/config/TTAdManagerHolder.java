/*
 * Initialises the ad SDK at most once per process and passes the outcome to SplashActivity through
 * InvokeFromTTSDK: true on success, false on failure. isLoadSucc turns true only in the success
 * callback and stays false after a failure.
 */
package com.ads.config;

import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdSdk;

import org.mitalia.buss.AppConst;
import org.mitalia.buss.SplashActivity;

/**
 * 广告SDK初始化，只初始化一次
 */
public class TTAdManagerHolder {
    private static final String TAG = "TTAdManagerHolder";
    private static boolean sInit;
    public static boolean isLoadSucc = false;

    public static void init(Context context) {
        // sInit is set before the asynchronous init reports back, so a later call returns at once
        // even if the first attempt fails; nothing retries within the process.
        if (sInit) return;
        sInit = true;
        TTAdSdk.init(context, AppConst.getAppID(), new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                Log.i(TAG, "init success");
                isLoadSucc = true;
                SplashActivity.InvokeFromTTSDK(true);
            }

            @Override
            public void fail(int code, String msg) {
                Log.e(TAG, "init fail: " + code + " " + msg);
                SplashActivity.InvokeFromTTSDK(false);
            }
        });
    }
}
