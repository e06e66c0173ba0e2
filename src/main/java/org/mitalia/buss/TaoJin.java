/*
 * Starts TJSDK with the fixed media id and key and the current userId, then fills device_oaid,
 * which is passed along when the SDK screen opens. userId must be set before onInit.
 */
package org.mitalia.buss;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.fc.tjcpl.sdk.TJSDK;
import com.lk.oaid.ErrorCode;
import com.lk.oaid.IGetter;
import com.lk.oaid.OAIDHelper;

public class TaoJin {
    private static String appId = "YOUR_TJ_APP_ID"; //媒体的id
    private static String appKey = "YOUR_TJ_APP_KEY"; //媒体的密钥
    public static String userId; //用户id
    private static String device_oaid;

    public static void onInit(){
        TJSDK.init(appId, appKey, userId);
        getOaid();
    }

    public static void jumpSDK(Activity activity){
        // device_oaid may still be null here if the asynchronous lookup has not returned yet or
        // has failed.
        TJSDK.show(activity, device_oaid);
    }

    public static void getOaid(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            new OAIDHelper().getOaid(GameApplication.getAppContext(), new IGetter() {
                @Override
                public void onOAIDGetComplete(String oaid) {
                    Log.e("TaoJin", "onOAIDGetComplete " + oaid);
                    device_oaid = oaid;
                }

                @Override
                public void onOAIDGetError(ErrorCode error, Exception e) {
                    Log.e("TaoJin", error + " " + e.getMessage());
                }
            });
        } else {
            // Below Android 10 the IMEI read by BuglyUtil.getIMEI is used instead; it is null if
            // that method has not run or its read failed.
            device_oaid = BuglyUtil.imeiStr;
        }
    }
}
