/*
 * Loads one splash ad for the hosting SplashActivity and shows its view in that activity's splash
 * container. A load error and a skip of the shown ad both call goToMainActivity, so each of these
 * paths leaves the splash the same way. The SDK gets only the activity and the slot code from
 * AppConst.
 */
package com.ads;

import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import org.mitalia.buss.AppConst;
import org.mitalia.buss.SplashActivity;

/**
 * 加载开屏广告并显示在 splash_container 中，结束后进入游戏
 */
public class SplashAdSDK {
    private static final String TAG = "SplashAdSDK";
    private final SplashActivity mActivity;

    public SplashAdSDK(SplashActivity activity) {
        mActivity = activity;
    }

    public void initAdLoader() {
        TTAdNative adNative = TTAdSdk.createAdNative(mActivity);
        adNative.loadSplashAd(AppConst.getSplashADCode(), new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "onError: " + code + " " + message);
                mActivity.goToMainActivity();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.i(TAG, "onSplashAdLoad");
                // The container is emptied first, so a repeated load replaces the old ad view
                // instead of stacking a second one beside it.
                mActivity.mSplashContainer.removeAllViews();
                mActivity.mSplashContainer.addView(ad.getSplashView());
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdSkip() {
                        mActivity.goToMainActivity();
                    }
                });
            }
        });
    }
}
