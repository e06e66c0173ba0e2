/*
 * Handles callbacks that the WeChat SDK delivers to this activity and forwards each outcome to the
 * game side. onCreate and onNewIntent hand the incoming intent to IWXAPI.handleIntent, which calls
 * onReq or onResp, and then finish the activity. onReq handles a message sent from WeChat by
 * copying its extInfo to the clipboard and bringing the app's launcher activity forward. onResp
 * splits responses three ways. Share results go to OnNativeResult as WX_SHARE_SUCCESS, payment
 * results go to AppActivity.payFinished as JSON, and everything else is handled as a login. A
 * successful login code is exchanged over HTTP on a background thread for tokens and a profile,
 * and the result is reported as WX_USER_LOGIN.
 */
package com.fenlarix.qiuzhi.wxapi;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.mitalia.buss.OnNativeResult;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG     = "WXEntryActivity";
    private IWXAPI              api;
    /**
     * One builder is shared by every report this instance sends, including the one sent from the
     * login worker thread. Each report starts with JsonClear(), adds its params and ends with
     * send().
     */
    private OnNativeResult      onNativeResult;

    public WXEntryActivity () {
        onNativeResult = new OnNativeResult();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The third argument is the SDK's checkSignature flag. handleIntent dispatches the intent
        // to onReq or onResp on this handler. The activity then finishes, so it never stays on
        // screen.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.handleIntent(this.getIntent(), this);
        finish();

        Log.i(TAG, "onCreate");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent() consistent with the intent being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();

        Log.i(TAG, "onNewIntent");
    }

    @Override
    public void onReq(BaseReq req) {
        Log.i(TAG, "onReq:" + req.getType());
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX: {
                // The cast requires the shown message to carry a WXAppExtendObject; any other
                // media object throws ClassCastException here.
                WXAppExtendObject appExtend = (WXAppExtendObject) ((ShowMessageFromWX.Req) req).message.mediaObject;
                // The payload is wrapped in brackets before copying; for example, extInfo "abc" is
                // put on the clipboard as "[abc]".
                String            queryCode = "[" + appExtend.extInfo + "]";
                JSdoCopyToPasteBoard(queryCode);
                // Brings forward the launcher activity of the app's own package; the intent
                // carries FLAG_ACTIVITY_REORDER_TO_FRONT, set in getAppOpenIntentByPackageName.
                startActivity(getAppOpenIntentByPackageName(this, AppActivity.getPackageNameString()));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Runs a Runnable on an AsyncTask worker thread. Nothing is returned to the UI thread, so the
     * runnable must deliver its own results.
     */
    private class AsyncWork extends AsyncTask<Object, Object, Object> {
        Runnable task;

        public AsyncWork (Runnable _task) {
            this.task = _task;
        }

        @Override
        protected Object doInBackground(Object... arg0) {
            task.run();
            return null;
        }
    }

    /**
     * Exchanges the login code for tokens, then fetches the user profile with those tokens. Both
     * steps run in one background task, and exactly one WX_USER_LOGIN report is sent on every
     * path.
     */
    public void startAsyncWorkWithWXLoginSuccess(String authCode) {
        Runnable task = new Runnable() {
            String code;

            // Anonymous classes cannot declare constructors, so this setter stores the code and
            // returns the runnable, letting it be built and configured in one expression.
            public Runnable setCode(String code) {
                this.code = code;
                return this;
            }

            @Override
            public void run() {
                Log.i(TAG, "errCode==0 YOUR_WX_APP_ID");
                // All OAuth parameters travel in the query string; the POST body built below is an
                // empty form.
                String url    = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=" + code + "&grant_type=authorization_code";
                HttpPost            httpRequest = new HttpPost(url);
                List<NameValuePair> params      = new ArrayList<NameValuePair>();
                DefaultHttpClient   httpClient  = new DefaultHttpClient();
                try {
                    httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                    HttpResponse  httpResponse = httpClient.execute(httpRequest);
                    Log.i(TAG, httpResponse.getStatusLine().getStatusCode() + "");
                    String result = EntityUtils.toString(httpResponse.getEntity());//取出应答字符串
                    // If a key is missing, for example in a JSON error reply without openid, the
                    // lookup throws JSONException. The catch then reports ERR_COMM. The status of
                    // this first response is only logged, not checked.
                    JSONObject json    = new JSONObject(result);
                    String     openId  = (String) json.get("openid");
                    String     unionid = json.getString("unionid");
                    String     token   = (String) json.get("access_token");
                    String     reToken = (String) json.get("refresh_token");
                    Log.i(TAG, openId);
                    String userInfoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=" + token + "&openid=" + openId;
                    Log.i(TAG, "http1");
                    HttpGet httpGet = new HttpGet(userInfoUrl);
                    Log.i(TAG, "http");
                    httpResponse = httpClient.execute(httpGet);
                    Log.i(TAG, httpResponse.getStatusLine().getStatusCode() + "get");
                    // Only HTTP 200 from the userinfo call produces a profile report; any other
                    // status reports ERR_COMM.
                    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        String userInfo = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                        Log.i(TAG, userInfo);
                        JSONObject usrInfo = new JSONObject(userInfo);
                        // Merges refresh_token and unionid from the token reply with avatar,
                        // nickname, openid and sex from the profile reply.
                        onNativeResult.JsonClear()
                                .AddResultParam("type", "WX_USER_LOGIN")
                                .AddResultParam("refresh_token", reToken)
                                .AddResultParam("unionid", unionid)
                                .AddResultParam("appid", "YOUR_WX_APP_ID")
                                .AddResultParam("avatarUrl", usrInfo.get("headimgurl"))
                                .AddResultParam("nickName", usrInfo.get("nickname"))
                                .AddResultParam("openid", usrInfo.get("openid"))
                                .AddResultParam("sex", usrInfo.get("sex"))
                                .send();

                    } else {
                        onNativeResult.JsonClear()
                                .AddResultParam("type", "WX_USER_LOGIN")
                                .AddResultParam("errCode", BaseResp.ErrCode.ERR_COMM)
                                .send();
                    }
                    Log.i(TAG, "strResult");
                } catch (Exception e) {
                    onNativeResult.JsonClear()
                            .AddResultParam("type", "WX_USER_LOGIN")
                            .AddResultParam("errCode", BaseResp.ErrCode.ERR_COMM)
                            .send();
                    e.printStackTrace();
                } finally {
                    // Runs on success and failure alike, so both requests' connections are
                    // released.
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }.setCode(authCode);
        new AsyncWork(task).execute();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Share responses are recognised by comparing the class's canonical name, not by
        // getType(). ERR_OK becomes errCode 0, and every other code, including denied and
        // cancelled, becomes errCode 1.
        if ("com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Resp".equals(resp.getClass().getCanonicalName())) {
            String msg;
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    msg = "refuse";
                    break;

                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    msg = "Cancel";
                    break;

                case BaseResp.ErrCode.ERR_OK:
                    msg = "Success";
                    break;

                default:
                    msg = "back";
                    break;
            }
            onNativeResult.JsonClear().AddResultParam("type", "WX_SHARE_SUCCESS");
            if (msg.equals("Success")) {
                onNativeResult.AddResultParam("errCode", 0);
            } else {
                onNativeResult.AddResultParam("errCode", 1);
            }
            onNativeResult.send();
        } else if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            try {
                String msg = "";
                int result;

                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    result = 0;
                       } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    result = 1;
                } else {
                    result = 2;
                    if (resp.errStr != null) {
                        // The error text is URL-encoded, so "pay failed" is sent as "pay+failed".
                        // msg stays empty for results 0 and 1, and for result 2 when errStr is
                        // null.
                        msg = URLEncoder.encode(resp.errStr, "utf-8");              }
                   }

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("result", result);
                jsonObject.put("platform", 1);
                jsonObject.put("msg", msg);

                String jsonMsg = jsonObject.toString();

                AppActivity.payFinished(jsonMsg);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while building or delivering the payment JSON is reported only by
                // this toast on AppActivity.ccActivity.
                Toast.makeText(AppActivity.ccActivity, "Wechat finish callback failed", Toast.LENGTH_SHORT).show();
            }
        } else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
           // Any successful response that is neither a share nor a payment is cast to
           // SendAuth.Resp, so a different response type would throw ClassCastException here.
           startAsyncWorkWithWXLoginSuccess(((SendAuth.Resp) resp).code);
        } else {
            // Failed logins, and any other failed response, forward the SDK's raw errCode rather
            // than ERR_COMM.
            onNativeResult.JsonClear()
                    .AddResultParam("type", "WX_USER_LOGIN")
                    .AddResultParam("errCode", resp.errCode)
                    .send();
        }
    }

    /**
     * 根据包名，得到启动意图
     */
    public static Intent getAppOpenIntentByPackageName(Context context, String packageName){
        //Activity完整名
        String mainAct = null;
        //根据包名寻找
        PackageManager pkgMag = context.getPackageManager();
        // Queries every launcher activity on the device and keeps the first whose package matches.
        // The same intent object is then aimed at that component and returned.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        List<ResolveInfo> list = pkgMag.queryIntentActivities(intent,
                PackageManager.GET_ACTIVITIES);
        for (int i = 0; i < list.size(); i++) {
            ResolveInfo info = list.get(i);
            if (info.activityInfo.packageName.equals(packageName)) {
                mainAct = info.activityInfo.name;
                break;
            }
        }
        // Returns null when the package has no launcher activity among the query results.
        if (TextUtils.isEmpty(mainAct)) {
            return null;
        }
        intent.setComponent(new ComponentName(packageName, mainAct));
        return intent;
    }

    /**
     * Puts the text on the clipboard as plain text. Any exception is only printed, so callers
     * never see a failure.
     */
    public void JSdoCopyToPasteBoard(String data) {
        try {
            Log.d("JSdoCopyToPasteBoard", data);
            ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData         clipData  = ClipData.newPlainText("JSdoCopyToPasteBoard", data);
            clipboard.setPrimaryClip(clipData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
