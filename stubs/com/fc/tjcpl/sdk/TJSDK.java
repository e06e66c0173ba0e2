// Stand-in for the TaoJin ad wall SDK (an ad service, not rebuilt): keeps the ids and logs the wall it would open.
package com.fc.tjcpl.sdk;

import android.app.Activity;
import android.util.Log;

public class TJSDK {
    private static String appId;
    private static String appKey;
    private static String userId;

    public static void init(String appId, String appKey, String userId) {
        TJSDK.appId = appId;
        TJSDK.appKey = appKey;
        TJSDK.userId = userId;
    }

    public static void show(Activity activity, String oaid) {
        Log.i("TJSDK", "show wall app=" + appId + " user=" + userId + " oaid=" + oaid);
    }
}
