// Stand-in for the CSJ ad SDK's entry point (an ad service, not rebuilt): init answers later on the main thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class TTAdSdk {
    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, final String appId, final InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId)) {
                    callback.fail(4000, "empty app id");
                } else {
                    callback.success();
                }
            }
        });
    }

    public static TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
