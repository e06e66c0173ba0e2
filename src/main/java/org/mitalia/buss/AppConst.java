/*
 * Holds fixed keys and ad slot codes and decides which slot code a caller receives. The reward,
 * full-screen, feed, banner and splash lookups all return the GM-prefixed codes. isCSJGMAD always
 * returns true, so any caller that tests it always takes the aggregated-ad path.
 */
package org.mitalia.buss;

public class AppConst {
    public static final boolean isDebug = true;
    public static final String wx_appId = "YOUR_WX_APP_ID";
    public static final String wx_appSecret = "YOUR_WX_APP_SECRET";
    public static final String package_name = "com.fenlarix.qiuzhi";
    public static final String UM_APPKEY = "YOUR_UM_APPKEY";

    public static final String ALIYUN_APPKEY = "YOUR_ALIYUN_APPKEY";

    public static final String[] GMFullADCode = new String[]{
            "102877818"
    };
    public static final String TAG_PRE = "TMediationSDK_DEMO_";
    public static final String TAG = "TTMediationSDK";
    public static final String BannerADCode = "953406835";
    public static final String SplashADCode = "888472731";
    public static final int PersonalizedState = 0;
    public static final String GMAPPID = "YOUR_GM_APP_ID";
    public static final String GMSplashADCode = "102877817";
    public static final String GMBannerADCode = "102436473";
    public static final String GMFeedADCode = "102877446";
    public static final String GMRewardADCode = "102793245";
    public static final String GMRewardHBADCode = "102793245";
    public static final String GMRewardOtherADCode = "102877305";
    public static final String GMFullVideoADCode = "102876175";
    public static final String BUGLY_APPID = "YOUR_BUGLY_APPID";
    public static final String BUGLY_APPKEY = "YOUR_BUGLY_APPKEY";

    public static Boolean isCSJGMAD(){
        return true;
    }
    /**
     * Flags 0 and 1 both resolve to the same code, because GMRewardHBADCode equals GMRewardADCode.
     * Every other flag, negative ones included, gets GMRewardOtherADCode.
     */
    public static String getRewardADCode(int flag){
        if(flag == 0){
            //金币广告
            return AppConst.GMRewardADCode;
        } else if(flag == 1){
            //红包广告
            return AppConst.GMRewardHBADCode;
        }else{
            //额外奖励
            return AppConst.GMRewardOtherADCode;
        }
    }
    /**
     * Only 1 selects the video slot; any other value draws a random index into GMFullADCode.
     * Math.random() lies in [0,1), so the index runs from 0 to length-1. With 3 codes, 0.7 gives
     * floor(2.1) = 2; with the single code here the index is always 0.
     */
    public static String getFullADCode(int isvideo){
        if(isvideo == 1){
            //视频广告
            return GMFullVideoADCode;
        }else {
            // 随机选取一个全屏广告位
            double random = Math.random();
            return GMFullADCode[(int)Math.floor(random * GMFullADCode.length)];
        }

    }

    public static String getFeedADCode(){
        return GMFeedADCode;
    }
    public static String getBannerADCode(){
        return GMBannerADCode;
    }
    public static String getAppID(){
        return GMAPPID;
    }
    public static String getSplashADCode(){
        return GMSplashADCode;
    }



}
