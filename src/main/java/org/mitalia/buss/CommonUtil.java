/*
 * Runs the startup checks for the game's activities: location-service prompts, runtime permission
 * requests and settings dialogs, then the startup of crash reporting, analytics, device
 * identifiers, location and device security in realRunScene. CheckGPSEnabled keeps prompting until
 * location is on; once the user answers a prompt with location enabled, it calls getPermission.
 * getPermission either asks the system for missing permissions under request code 1024 or, when
 * none are missing, reports ON_PERMISSION and runs realRunScene. All dialogs share one layout
 * built by CreateAlertDialog, and the location prompt is held in a static field so repeated checks
 * reuse it. checkSafe ends the app on an emulator or a rooted system.
 */
package org.mitalia.buss;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.fenlarix.qiuzhi.R;
import com.snail.antifake.jni.EmulatorDetectUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.security.device.api.SecurityDevice;
import net.security.device.api.SecurityInitListener;

import org.cocos2dx.javascript.AppActivity;
import org.mitalia.umeng.UmengUtils;

public class CommonUtil {
    /**
     * Requested together by getPermission; only the entries not yet granted are passed to the
     * system.
     */
    public static String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Set true once getPermission finds nothing missing, just before realRunScene runs; nothing in
     * this class resets it.
     */
    public static boolean mShowRequestPermission = false;
    private static  String TAG = "CommonUtil";
    /**
     * Overwrites newPath if it exists. It copies in 1444-byte chunks, writing only the bytes each
     * read returned. Failures are logged and swallowed, so the caller cannot tell whether the copy
     * happened.
     */
    public static void copyFile(String oldPath, String newPath) {
        try {
            File file = new File(oldPath);
            if(file.exists()){
                int byteread = 0;
                // Both streams close when the block ends, even if a read or a write throws.
                try (InputStream inStream = new FileInputStream(oldPath);
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    byte[] buffer = new byte[1444];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        fs.write(buffer, 0, byteread);
                    }
                }
                Log.e(TAG, "copyFile: success");
            }else{
                Log.e(TAG, "copyFile: failed 文件未找到");
            }

        } catch (Exception e) {
            Log.e(TAG, "copyFile: " ,e);
            e.printStackTrace();
        }

    }
    /**
     * Asks the media scanner to index the file through a broadcast, so a saved image shows up in
     * the gallery; the path is turned into a file Uri.
     */
    public static void Notice(AppActivity activity, String filePath){
        // 通知图库更新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(filePath);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        activity.sendBroadcast(intent);
    }
    /**
     * True when either the GPS or the network provider is enabled; false only when both are off.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps || network) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isLocationServiceEnabled(Context context) {
        // A missing setting defaults to 0, which equals LOCATION_MODE_OFF, so it counts as
        // disabled.
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, 0) != Settings.Secure.LOCATION_MODE_OFF;
    }

    /**
     * Static, so the same location prompt survives across calls and is shown again rather than
     * rebuilt; CheckGPSEnabled clears it once location is on.
     */
    private static AlertDialog locationDialog;
    /**
     * Builds the dialog from exit_dlg_layout with back and outside taps disabled. btOk runs
     * function and does not close the dialog by itself, while the builder's own OK button has no
     * listener and only closes it.
     */
    public static AlertDialog CreateAlertDialog(final Activity mContext, String msg, View.OnClickListener function) {
        Log.i(TAG, "CreateAlertDialog for:" + msg);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,R.style.dialog);
        builder.setPositiveButton("OK",null);
        LayoutInflater inflater = mContext.getLayoutInflater();
        View view = inflater.inflate(R.layout.exit_dlg_layout, null);
        builder.setView(view);

        TextView tvMsg = view.findViewById(R.id.tvMsg);
        tvMsg.setText(msg);
        Button ok = view.findViewById(R.id.btOk);
        ok.setOnClickListener(function);
        AlertDialog dlgok = builder.create();
        dlgok.setCanceledOnTouchOutside(false);
        dlgok.setCancelable(false);

        return dlgok;
    }

    /**
     * Requires both an enabled provider and a system location mode other than off.
     */
    public static boolean isLocationEnabledAll(Activity mContext){
        return isLocationEnabled(mContext) && isLocationServiceEnabled(mContext);
    }

    /**
     * With forcePrompt the prompt shows even when location is on. When location is on and a prompt
     * existed, it is dismissed and permissions are requested; a first check that passes does not
     * call getPermission. Dialog work is posted to the main looper.
     */
    public static boolean CheckGPSEnabled(final Activity mContext, final boolean forcePrompt) {
        if(isLocationEnabledAll(mContext)  && !forcePrompt){
            if(locationDialog != null){
                locationDialog.dismiss();
                locationDialog = null;
                // The field is cleared before this call, so a later passing check does not request
                // permissions a second time.
                getPermission(mContext);
            }
            Log.i(TAG, "CheckGPSEnabled true");
            return true;
        }else{
            Log.i(TAG, "CheckGPSEnabled false");
            // Creating and showing the dialog must happen on the main thread, so this branch can
            // be reached from any thread; the method returns false before the dialog appears.
            Handler uiThreadHandler = new Handler(Looper.getMainLooper());
            uiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(locationDialog != null){
                        locationDialog.show();
                    }else{
                        locationDialog = CreateAlertDialog(mContext, "我们的应用需要您打开定位服务，\n请打开定位服务再点击确定按钮。", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Checks again on each press. If location is now on, the branch
                                // above dismisses this dialog and requests permissions; otherwise
                                // the same dialog is posted to show again.
                                CheckGPSEnabled(mContext, false);
                            }
                        });
                        locationDialog.show();
                    }

                }
            });
            return false;
        }

    }
    /**
     * Returns false and shows a prompt when the app may not modify system settings. Pressing the
     * button opens this app's write-settings page and then finishes the activity.
     */
    public static boolean CheckSysWriteEnabled(final Activity mContext) {
        if(!Settings.System.canWrite(mContext)){
            AlertDialog dlgok = CreateAlertDialog(mContext, "我们的应用需要您授权\"修改系统设置\"的权限,请点击\"设置\"确认开启。", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到修改系统设置的权限页面（自己APP）
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                    mContext.startActivity(intent);
                    mContext.finish();
                }
            });
            dlgok.show();
            return false;
        }
        return true;
    }
    /**
     * grantidx must be a valid index into permissions, and it only decides which settings page
     * btOk opens. Either way the activity finishes once the page is started, and the method always
     * returns true.
     */
    public static boolean RequestPermission(final Activity mContext, final String[] permissions, final int grantidx) {
        AlertDialog dlgok = CreateAlertDialog(mContext, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Manifest.permission.WRITE_SETTINGS.equals(permissions[grantidx])) {
                    // 跳转到修改系统设置的权限页面（自己APP）
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                    mContext.startActivity(intent);
                }else{
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + mContext.getPackageName())); // 根据包名打开对应的设置界面
                    mContext.startActivity(intent);
                }
                mContext.finish();
            }
        });
        dlgok.show();
        return true;
    }
    /**
     * Returns the index of the first denied result, or -1 when all are granted or the array is
     * empty; for example, [GRANTED, DENIED, DENIED] gives 1. The index fits RequestPermission's
     * grantidx only when that permissions array is the one these results belong to.
     */
    public static int hasAllPermissionsGranted(@NonNull int[] grantResults) {
        int idx = 0;
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                Log.e(TAG, "hasAllPermissionsGranted: " + idx );
                return idx;
            }
            idx++;
        }
        return -1;
    }

    public static void getPermission(final Activity mContext) {
        List<String> mPermissionList = new ArrayList<>();
        // Below Android 6 permissions are granted at install, so that path goes straight to
        // realRunScene.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            mPermissionList.clear();//清空没有通过的权限
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(mContext, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permissions[i]);//添加还未授予的权限
                }
            }
            //申请权限
            if (!mPermissionList.isEmpty()) {//还有未授予的权限
                // The result arrives later in the activity's onRequestPermissionsResult with code
                // 1024; realRunScene is not called on this path.
                mContext.requestPermissions(mPermissionList.toArray(new String[mPermissionList.size()]),1024);
            }else{
                mShowRequestPermission = true;
                // Reports ON_PERMISSION to the game before the startup work runs.
                new OnNativeResult().JsonClear().AddResultParam("type", "ON_PERMISSION").send();
                realRunScene(mContext);
            }
        }else{
            mShowRequestPermission = true;
            new OnNativeResult().JsonClear().AddResultParam("type", "ON_PERMISSION").send();
            realRunScene(mContext);
        }
    }


    /**
     * Runs the startup work once permissions are settled. BuglyUtil.init must already have run,
     * because crash reporting and the identifier getters read its context. The BuglyUtil getters
     * guard themselves, so a second call skips lookups that already succeeded, but crash reporting
     * and security init are not guarded here.
     */
    public static void realRunScene(final Activity mContext) {
        Log.e(TAG, "realRunScene: ");
        // 初始化bugly
        BuglyUtil.addBuglyAdapter();
        // 初始化友盟
        UmengUtils.Inst().submitAddLoad();
        // mac
        BuglyUtil.getMacInfo();
        // imei
        BuglyUtil.getIMEI();
        // android id
        BuglyUtil.getAndroidID();
        //高德地图定位
        BuglyUtil.location();
        // 阿里云盾
        final Map<String, String> options = new HashMap<String, String>();
        options.put("DataType", String.valueOf(SecurityDevice.NO_IDENTIFY_DEVICE_DATA));

        // 初始化
        SecurityDevice.getInstance().initWithOptions(BuglyUtil.mContext,
                AppConst.ALIYUN_APPKEY, options,
                new SecurityInitListener() {
                    @Override
                    public void onInitFinish(int code) {
                        Log.e("App","onInitFinish code:" + code);
                        // The token is requested after init finishes, whatever code init reports;
                        // a failed request leaves BuglyUtil.token null.
                        BuglyUtil.getALYunToken();
                    }
                });
    }

    /**
     * Both checks run in turn, and each calls GameApplication's exit when it fires.
     */
    public static void checkSafe(final Activity mContext) {
        if(EmulatorDetectUtil.isEmulatorFromAll(mContext)){
            Log.e(TAG, "isEmulator" );
            GameApplication.getInstance().exit();
        }
        if(CheckSimulator.isRootSystem()){
            Log.e(TAG, "isRoot" );
            GameApplication.getInstance().exit();
        }
    }
}
