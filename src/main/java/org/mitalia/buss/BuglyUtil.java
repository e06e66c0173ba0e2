/*
 * Gathers device identifiers and a location fix into static fields and starts crash reporting.
 * init must run first, because addBuglyAdapter, getIMEI and getAndroidID read mContext, while
 * location uses GameApplication.mContext instead. Each getter returns at once when its field is
 * already non-null, so a value is looked up again only while an earlier attempt left it null. The
 * location callback forwards every update to AppActivity.getLocation with openid, and
 * getALYunToken fills token on a background thread.
 */
package org.mitalia.buss;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.tencent.bugly.crashreport.CrashReport;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import net.security.device.api.SecurityDevice;
import net.security.device.api.SecurityToken;

import org.cocos2dx.javascript.AppActivity;

public class BuglyUtil {
    private static final String TAG = "BuglyUtil";
    public static Context mContext;
    public static String macStr;
    public static String imeiStr;
    public static String androidID;
    public static String openid;
    public static String token;

    public static AMapLocation mMapLocation;

    public static void init(Context context){
        mContext = context;
    }

    public static void addBuglyAdapter() {
        // Reads mContext, so init must already have been called; the third argument of
        // initCrashReport turns on the library's debug mode.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(mContext);
        strategy.setAppChannel("myChannel");  //设置渠道
        strategy.setAppVersion("1.0.1");      //App的版本
        strategy.setAppPackageName("com.fenlarix.qiuzhi");  //App的包名

        // 初始化Bugly
        CrashReport.initCrashReport(mContext, AppConst.BUGLY_APPID, true, strategy);
    }

    public static AMapLocationClient mClient;

    /**
     * Returns once any location has arrived; until then every call replaces the client with a new
     * one.
     */
    public static void location(){
        if(mMapLocation != null) return;
        // Privacy consent is declared before the client is constructed, which the location library
        // requires.
        AMapLocationClient.updatePrivacyShow(GameApplication.mContext, true, true);
        AMapLocationClient.updatePrivacyAgree(GameApplication.mContext, true);
        Log.e(TAG, "start get location" );
        try {
            //初始化定位
            if(mClient != null) mClient.onDestroy();
            mClient = new AMapLocationClient(GameApplication.mContext);
            //设置定位回调监听
            mClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation amapLocation) {
                    Log.i(TAG, "onLocationChanged: " + amapLocation);
                    // Whatever arrives first sets mMapLocation and blocks later location() calls.
                    // Updates come every 1000 ms until the first fix without an error ends the
                    // client.
                    mMapLocation = amapLocation;
                    if(amapLocation.getErrorCode() == 0) mClient.onDestroy();
                    // Runs on every update, error or not, so the game side hears about each one;
                    // openid is passed as it stands and may be null if nothing set it.
                    AppActivity.getLocation(openid);
                }
            });

            //初始化定位参数
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            //设置定位间隔,单位毫秒
            mLocationOption.setInterval(1000);
            //设置是否返回地址信息（默认返回地址信息）
            mLocationOption.setNeedAddress(true);
            //设置请求超时时间,涉及到网络通讯，请酌情设置
            mLocationOption.setHttpTimeOut(5000);
            //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);

            if(mClient != null){
                //将定位参数设置给定位客户端对象
                mClient.setLocationOption(mLocationOption);
                //开始定位,直到调用stopLocation()，否则会一直回调amapLocation方法。
                mClient.stopLocation();
                mClient.startLocation();
            }
        }catch (Exception e){
            Log.e(TAG, "location: ", e);
            // Any exception in this block, including one from the client constructor, shows an
            // error dialog on AppActivity.ccActivity asking the user to enable location
            // permission.
            AppActivity.ccActivity.showErrorDialog("非常抱歉，无法获取您的地理位置。请打开位置权限");
        }

    }

    public static void getALYunToken() {
        // Returns early only once a token was stored; after an error code or a null result token
        // stays null, so the next call starts another thread.
        if(token != null) return;
        Thread thread = new Thread() {
            public void run() {
                SecurityToken securityToken = SecurityDevice.getInstance().getDeviceToken();
                if (null != securityToken) {
                    // Only code 10000 counts as success; any other code is logged and leaves token
                    // unset.
                    if (10000 == securityToken.code) {
                        Log.d("AliyunDevice", "token: " + securityToken.token);
                        token = securityToken.token;
                    } else {
                        Log.e("AliyunDevice", "getDeviceToken error, code: " + securityToken.code);
                    }
                } else {
                    Log.e("AliyunDevice", "getDeviceToken is null.");
                }
            }
        };
        thread.start();
    }
    public static void getMacInfo(){
        try {
            if(macStr != null) return;
            // Every interface with a hardware address overwrites macStr, so it ends up holding the
            // last such interface in enumeration order.
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    continue;
                }

                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two upper-case hex digits and a colon: bytes 0x0A and 0x1B
                    // give "0A:1B:", and the trailing colon is dropped next to give "0A:1B".
                    mac.append(String.format("%02X:",b));
                }

                // An empty address leaves the builder empty and stores an empty string, which is
                // non-null and so still stops later calls.
                if (mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                macStr = mac.toString();
                Log.e(TAG, "getMacInfo: " + macStr );
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static void getIMEI() {
        if(imeiStr != null ) return;
        // Above Android 10 the identifier is not read at all; the string "none" is stored instead,
        // which also blocks later calls.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
            imeiStr = "none";
        }else {
            try {
                TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                imeiStr = tm.getDeviceId();
            } catch (Exception e) {
                Log.e(TAG, "getIMEI: " + e);
            }
        }
    }
    public static void getAndroidID(){
        if(androidID != null) return;
        // A null result leaves the guard open, so the next call reads the setting again.
        androidID = Settings.System.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.e(TAG, "AndroidID:" + androidID);
    }



}
