/*
 * Robolectric tests for the WeChat callback activity and the share helpers. Each callback test
 * opens WXEntryActivity with an intent shaped like the ones the WeChat app sends, then waits until
 * the expected script shows up through AppActivityTest.gameGot. Login network calls are answered
 * by WeChatServerShadow from its answers map. Share tests read the extras of the intent that
 * WxShareUtils starts.
 */
package com.fenlarix.qiuzhi.wxapi;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.cocos2dx.javascript.AppActivityTest;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mitalia.buss.SplashActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeChatServerShadow.class)
public class WXEntryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // answers is static and shared by every test, so it is emptied to keep one test's
        // responses from answering another's requests.
        WeChatServerShadow.answers.clear();
        // Starting the game sets AppActivity.ccActivity, which every result sent to the game
        // needs; the activities it started are then cleared, so later checks see only what the
        // test causes.
        AppActivityTest.startGame();
        shadowOf(app).clearNextStartedActivities();
    }

    /** Opens WXEntryActivity with an intent built as the WeChat app builds it. */
    private WXEntryActivity fromWeChat(Object message) {
        Bundle bundle = new Bundle();
        // The SDK message object writes its own fields into the bundle through its toBundle
        // method, called by reflection. The extras added after it name the WeChat package as the
        // sender and carry a _mmessage_checksum value taken from a.a.
        ReflectionHelpers.callInstanceMethod(message, "toBundle", ReflectionHelpers.ClassParameter.from(Bundle.class, bundle));
        Intent intent = new Intent().putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", a.a(null, 0, "com.tencent.mm"));
        // Only create is driven, and the tests show that is enough for the activity to act on the
        // intent.
        return Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
    }

    private static void awaitGame(String script) throws InterruptedException {
        // Polls up to 250 times with a 20 ms sleep, about five seconds. Each pass idles the main
        // looper so posted work and background callbacks can finish, and the final assert names
        // the missing script.
        for (int i = 0; i < 250 && !AppActivityTest.gameGot(script); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(script, AppActivityTest.gameGot(script));
    }

    private static BaseResp resp(BaseResp resp, int errCode, String errStr) {
        // errCode and errStr are public fields of BaseResp, so one helper can give any response
        // type a chosen result.
        resp.errCode = errCode;
        resp.errStr = errStr;
        return resp;
    }

    @Test
    public void showMessageCopiesExtInfoAndOpensApp() {
        // An app-extend message with extInfo should be copied to the clipboard, start
        // SplashActivity and finish the entry activity.
        WXAppExtendObject extend = new WXAppExtendObject();
        extend.extInfo = "room=7";
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(extend);
        WXEntryActivity activity = fromWeChat(req);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds extInfo wrapped in brackets: "room=7" becomes "[room=7]".
        assertEquals("[room=7]", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareAndPayResultsReachTheGame() throws Exception {
        // A successful share and a cancelled one both report type WX_SHARE_SUCCESS; only errCode
        // differs, 0 for ERR_OK and 1 for ERR_USER_CANCEL.
        fromWeChat(resp(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_OK, null));
        awaitGame("window.onNativeResult({\"type\":\"WX_SHARE_SUCCESS\",\"errCode\":0})");
        fromWeChat(resp(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_USER_CANCEL, null));
        awaitGame("window.onNativeResult({\"type\":\"WX_SHARE_SUCCESS\",\"errCode\":1})");
        // Pay results go to window.payFinished with platform 1, and errCode 0, -2 and -1 become
        // result 0, 1 and 2.
        fromWeChat(resp(new PayResp(), 0, null));
        awaitGame("window.payFinished({\"result\":0,\"platform\":1,\"msg\":\"\"})");
        fromWeChat(resp(new PayResp(), -2, null));
        awaitGame("window.payFinished({\"result\":1,\"platform\":1,\"msg\":\"\"})");
        // msg is empty when errStr is null; otherwise it carries errStr URL-encoded, with the
        // space turned into +.
        fromWeChat(resp(new PayResp(), -1, "签名 错误"));
        awaitGame("window.payFinished({\"result\":2,\"platform\":1,\"msg\":\"%E7%AD%BE%E5%90%8D+%E9%94%99%E8%AF%AF\"})");
    }

    @Test
    public void loginFetchesTokenAndUserInfo() throws Exception {
        // Keys match by prefix, so this key, ending at code=C1&, matches the request whatever
        // query follows; the access_token T1 it returns is what the userinfo key expects.
        WeChatServerShadow.answers.put("POST https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=C1&",
                "{\"openid\":\"O1\",\"unionid\":\"U1\",\"access_token\":\"T1\",\"refresh_token\":\"R1\"}");
        WeChatServerShadow.answers.put("GET https://api.weixin.qq.com/sns/userinfo?access_token=T1&openid=O1",
                "{\"openid\":\"O1\",\"nickname\":\"小明\",\"sex\":1,\"headimgurl\":\"avatar.png\"}");
        SendAuth.Resp login = new SendAuth.Resp();
        login.code = "C1";
        fromWeChat(login);
        // The login result joins the token fields with the user info, renames headimgurl to
        // avatarUrl and nickname to nickName, and adds appid.
        awaitGame("window.onNativeResult({\"type\":\"WX_USER_LOGIN\",\"refresh_token\":\"R1\",\"unionid\":\"U1\",\"appid\":\"YOUR_WX_APP_ID\","
                + "\"avatarUrl\":\"avatar.png\",\"nickName\":\"小明\",\"openid\":\"O1\",\"sex\":1})");
    }

    @Test
    public void failedLoginSendsErrCode() throws Exception {
        // No answer is registered for code C2, so the shadow replies 404 with an empty body, and
        // the game is expected to get errCode -1.
        SendAuth.Resp login = new SendAuth.Resp();
        login.code = "C2";
        fromWeChat(login);
        awaitGame("window.onNativeResult({\"type\":\"WX_USER_LOGIN\",\"errCode\":-1})");
        // A denied authorisation reaches the game as errCode -4.
        fromWeChat(resp(new SendAuth.Resp(), BaseResp.ErrCode.ERR_AUTH_DENIED, null));
        awaitGame("window.onNativeResult({\"type\":\"WX_USER_LOGIN\",\"errCode\":-4})");
    }

    private void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // The signature comes from the SDK's own WX_APP_SIGNATURE constant, read by reflection, so
        // the fake WeChat package carries the signature the SDK expects.
        String signature = ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(), "com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE");
        weChat.signatures = new Signature[]{new Signature(signature)};
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    private static Bitmap noise(int width, int height) {
        // Seed 1 makes the pixels repeat from run to run. OR with Color.BLACK forces full alpha,
        // and random pixels compress poorly, so the thumbnail limits are really tested.
        Random random = new Random(1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) bitmap.setPixel(x, y, random.nextInt() | Color.BLACK);
        }
        return bitmap;
    }

    private static void assertThumbnail(Bundle message) {
        byte[] thumb = message.getByteArray("_wxobject_thumbdata");
        // Integer division lets up to 31743 bytes pass: 31743 / 1024 is 30, but 31744 / 1024 is
        // 31. The decoded thumbnail must also fit within 300 by 300.
        assertTrue(thumb.length / 1024 <= 30);
        Bitmap decoded = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
        assertTrue(decoded.getWidth() <= 300 && decoded.getHeight() <= 300);
    }

    @Test
    public void sharesHandWeChatTheMessage() throws Exception {
        // Without WeChat installed the helpers start nothing, as the last test shows, so a
        // matching package is installed first.
        installWeChat();
        WxShareUtils.shareWeb(app, "YOUR_WX_APP_ID", "https://example.com/invite", "标题", "内容", noise(60, 60));
        Bundle web = shadowOf(app).getNextStartedActivity().getExtras();
        assertEquals("https://example.com/invite", web.getString("_wxwebpageobject_webpageUrl"));
        assertEquals("标题", web.getString("_wxobject_title"));
        assertEquals("内容", web.getString("_wxobject_description"));

        // An 800 by 600 noise image is far over the limits, so the helper has to shrink and
        // compress it before the checks below can pass.
        WxShareUtils.shareImage(app, "YOUR_WX_APP_ID", null, "图", "说明", noise(800, 600));
        Bundle image = shadowOf(app).getNextStartedActivity().getExtras();
        assertEquals("图", image.getString("_wxobject_title"));
        assertThumbnail(image);

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        noise(400, 400).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, which getAddress then reports for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/share.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png.toByteArray());
            }
        });
        server.start();
        try {
            // shareImg takes only a URL and fetches the picture in the background, so the started
            // intent is polled for, for up to about five seconds.
            WxShareUtils.shareImg(app, "YOUR_WX_APP_ID", "http://127.0.0.1:" + server.getAddress().getPort() + "/share.png");
            Intent loaded = null;
            for (int i = 0; i < 250 && loaded == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
                loaded = shadowOf(app).getNextStartedActivity();
            }
            // The title is fixed by shareImg itself; no title is passed in.
            assertEquals("开来体验吧！", loaded.getExtras().getString("_wxobject_title"));
            assertThumbnail(loaded.getExtras());
            // The loader's cached bitmap stays usable for the next share or display.
            final Bitmap[] cached = new Bitmap[1];
            // Loading the same URL again hands back the loader's bitmap for it, and isRecycled
            // then shows whether the share recycled that bitmap.
            Glide.with(app).load("http://127.0.0.1:" + server.getAddress().getPort() + "/share.png").asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                    cached[0] = resource;
                }
            });
            for (int i = 0; i < 250 && cached[0] == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertFalse(cached[0].isRecycled());
        } finally {
            // stop(0) closes the server without delay and runs even when an assertion above has
            // failed.
            server.stop(0);
        }
    }

    @Test
    public void sharesWithoutWeChatSendNothing() {
        // installWeChat is not called, so the package manager has no WeChat, and neither share may
        // start an activity.
        WxShareUtils.shareWeb(app, "YOUR_WX_APP_ID", "https://example.com", "t", "c", noise(10, 10));
        WxShareUtils.shareImage(app, "YOUR_WX_APP_ID", null, "t", "c", noise(10, 10));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
