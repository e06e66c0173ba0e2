/*
 * Application entry point: it keeps itself and the application context in statics for code that
 * has no Context, then starts crash reporting and Umeng pre-initialisation before any activity
 * runs. exit kills the process outright, so activities get no normal teardown.
 */
package org.mitalia.buss;

import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.util.Log;

import org.mitalia.umeng.UmengUtils;

public class GameApplication extends Application {
    private static final String TAG = "GameApplication";
    public static Context mContext;
    private static GameApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mContext = getApplicationContext();
        // 崩溃上报与友盟预初始化
        BuglyUtil.init(mContext);
        UmengUtils.Inst().preInit(mContext);
    }

    public static Context getAppContext() {
        return mContext;
    }

    public static GameApplication getInstance() {
        return instance;
    }

    /**
     * 结束应用进程
     */
    public void exit() {
        Log.e(TAG, "exit");
        Process.killProcess(Process.myPid());
    }
}
