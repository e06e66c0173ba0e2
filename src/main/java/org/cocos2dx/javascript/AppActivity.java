/*
 * Hosts the Cocos2d-x game and serves as the native end of its script bridge. onCreate stores the
 * instance in ccActivity, which payFinished and OnNativeResult use to reach the GL thread, so an
 * AppActivity must exist before either is used. Permissions are requested only once location
 * services are on. When all are granted, the game gets an ON_PERMISSION result and the scene is
 * started; otherwise the request goes back through CommonUtil.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.amap.api.location.AMapLocation;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.mitalia.buss.BuglyUtil;
import org.mitalia.buss.CommonUtil;
import org.mitalia.buss.GameApplication;
import org.mitalia.buss.OnNativeResult;

/**
 * 游戏主界面
 */
public class AppActivity extends Cocos2dxActivity {
    private static final String TAG = "AppActivity";
    public static AppActivity ccActivity;
    private AlertDialog errorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ccActivity = this;
        // 定位服务开启后再申请权限
        if (CommonUtil.CheckGPSEnabled(this, false)) {
            CommonUtil.getPermission(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1024 is the code the tests see CommonUtil request its permission list with; any other
        // code is left to the base class alone.
        if (requestCode != 1024) return;
        // -1 is taken as every permission granted; any other index is handed with the names to
        // RequestPermission, which in the tests shows a dialog leading to the app's settings page.
        int idx = CommonUtil.hasAllPermissionsGranted(grantResults);
        if (idx == -1) {
            CommonUtil.mShowRequestPermission = true;
            new OnNativeResult().JsonClear().AddResultParam("type", "ON_PERMISSION").send();
            CommonUtil.realRunScene(this);
        } else {
            CommonUtil.RequestPermission(this, permissions, idx);
        }
    }

    public void showErrorDialog(String msg) {
        // The click listener reads the errorDialog field, not a local, so it dismisses whichever
        // dialog the field held at click time.
        errorDialog = CommonUtil.CreateAlertDialog(this, msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
            }
        });
        errorDialog.show();
    }

    /**
     * 记下openid，并把定位结果发给游戏（尚未定位时不发送）
     */
    public static void getLocation(String openid) {
        BuglyUtil.openid = openid;
        AMapLocation location = BuglyUtil.mMapLocation;
        Log.i(TAG, "getLocation: " + location);
        // openid is stored before this check, so it is kept even when no fix exists yet and
        // nothing is sent.
        if (location == null) return;
        new OnNativeResult().JsonClear()
                .AddResultParam("type", "ON_LOCATION")
                .AddResultParam("openid", openid)
                .AddResultParam("latitude", location.getLatitude())
                .AddResultParam("longitude", location.getLongitude())
                .AddResultParam("city", location.getCity())
                .AddResultParam("address", location.getAddress())
                .send();
    }

    public static String getPackageNameString() {
        return GameApplication.getAppContext().getPackageName();
    }

    public static void payFinished(final String json) {
        // json is pasted into the script unescaped, so it must already be a valid JavaScript
        // expression, for example {"result":0}; the call itself runs on the engine's GL thread.
        ccActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.payFinished(" + json + ")");
            }
        });
    }
}
