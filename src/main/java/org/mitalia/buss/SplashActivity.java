/*
 * Shows the privacy consent on first launch, then hands off to the ad SDK for a splash ad and
 * finally opens the game's AppActivity. Consent is kept as the isPrivacy flag in shared
 * preferences. After consent, delayEntryPage starts the ad SDK and either loads the splash ad at
 * once or waits for InvokeFromTTSDK. The static splashActivity lets that SDK callback reach the
 * live instance, and goToMainActivity ends the splash screen.
 */
package org.mitalia.buss;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ads.SplashAdSDK;
import com.ads.config.TTAdManagerHolder;
import com.fenlarix.qiuzhi.R;

import org.cocos2dx.javascript.AppActivity;

/**
 * 开屏广告Activity
 */
public class SplashActivity extends FragmentActivity {
    private static final String TAG = "SplashActivity";
    public static SplashActivity splashActivity;
    /**
     * Kept from checkPrivacy so the consent button can write the flag later.
     */
    private SharedPreferences.Editor editor;
    // 开屏广告加载布局
    public FrameLayout mSplashContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static so InvokeFromTTSDK can reach the activity; onDestroy clears it.
        splashActivity = this;
        // 设置全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN ); //设置全屏
        setContentView(R.layout.activity_splash);
        mSplashContainer = findViewById(R.id.splash_container);
        // Runs before consent, so an emulator or rooted device exits without seeing the privacy
        // dialog.
        CommonUtil.checkSafe(this);
        checkPrivacy();
    }
    public void checkPrivacy() {
        final SharedPreferences sharedPreferences = getSharedPreferences("com.fenlarix.qiuzhi", Context.MODE_PRIVATE);
        // A missing flag reads as false, so a first launch always shows the dialog.
        boolean isPrivacy = sharedPreferences.getBoolean("isPrivacy", false);

        Log.i(TAG, "checkPrivacy: " + isPrivacy);
        editor = sharedPreferences.edit();
        if (!isPrivacy) {
            showPrivacyDialog();
        } else {
            delayEntryPage();
        }
    }
    private void showPrivacyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_privacy_show, null);
        builder.setView(view);
        final TextView but_ok = view.findViewById(R.id.but_ok);
        TextView but_return = view.findViewById(R.id.but_return);
        TextView YinSi_Text = view.findViewById(R.id.YinSi);
        TextView YongHu_Text = view.findViewById(R.id.YongHu);
        YinSi_Text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        YongHu_Text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        // Not cancelable, so the user has to choose either accept or return.
        builder.setCancelable(false);
        builder.create();
        final AlertDialog dialog = builder.show();
        // Removes the window's default background so only the inflated layout is drawn.
        dialog.getWindow().getDecorView().setBackground(null);
        but_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting starts the ad flow before the flag is saved; commit writes
                // synchronously, so the flag is stored before the handler returns.
                delayEntryPage();
                dialog.dismiss();
                editor.putBoolean("isPrivacy", true);
                editor.commit();
            }
        });
        but_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining finishes the splash screen without storing the flag, so the dialog
                // appears again on the next launch.
                SplashActivity.this.finish();
            }
        });
        YinSi_Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both links open the same FullScreenDialog under the same tag.
                new FullScreenDialog().show(getSupportFragmentManager(), "FullScreenDialog");
            }
        });
        YongHu_Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FullScreenDialog().show(getSupportFragmentManager(), "FullScreenDialog");
            }
        });
    }

    /**
     * If the SDK is not ready yet, InvokeFromTTSDK starts the splash ad later. On an exception the
     * game opens without the ad.
     */
    private void delayEntryPage(){
        try {
            // isCSJGMAD always returns true, so the SDK init always runs here.
            if(AppConst.isCSJGMAD()){
                // 初始化聚合广告
                TTAdManagerHolder.init(GameApplication.getAppContext());
            }
            if(TTAdManagerHolder.isLoadSucc){
                // 加载聚合广告
                loadAndShowSplashAd();
            }
        }catch (Exception e){
            Log.e(TAG, "delayEntryPage: ", e);
            goToMainActivity();
        }
    }

    /**
     * Ignored when no splash activity exists; when loading failed the game opens without the ad.
     */
    public static void InvokeFromTTSDK(boolean isLoad){
        if(isLoad && splashActivity!=null ){
            splashActivity.loadAndShowSplashAd();
        } else if(splashActivity!=null){
            splashActivity.goToMainActivity();
        }
    }
    private void loadAndShowSplashAd() {
        Log.i(TAG,"loadAndShowSplashAd: "+ TTAdManagerHolder.isLoadSucc);
        // A new loader is built on every call, with this activity passed in.
        new SplashAdSDK(this).initAdLoader();
    }

    public void goToMainActivity() {
        Intent intent = new Intent(this, AppActivity.class);
        // REORDER_TO_FRONT brings an existing AppActivity to the front instead of stacking another
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        if(mSplashContainer!=null) {
            // Clears the ad views from the container before the activity finishes.
            mSplashContainer.removeAllViews();
        }
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the field only while it still points to this instance, so a newer splash screen
        // that has already set it keeps its reference.
        if (splashActivity == this) {
            splashActivity = null;
        }
    }

}
