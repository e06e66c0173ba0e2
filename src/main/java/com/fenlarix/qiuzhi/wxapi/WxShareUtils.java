/*
 * Builds share requests for WeChat and sends them to a chat session. Each public share method
 * creates its own IWXAPI for the given appId and returns after logging when WeChat is not
 * installed. shareImg loads a remote image with Glide on the main thread and hands a copy of it to
 * shareImage. shareImage attaches a thumbnail produced by thumbBmp and shrunk by bmpToByteArray.
 */
package com.fenlarix.qiuzhi.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WxShareUtils {

    private static String Tag = "WxShareUtils";

    public static void shareWeb(Context context, String appId, String webUrl, String title, String content, Bitmap bitmap) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
        if (!api.isWXAppInstalled()) {
            Log.e(Tag,"您还没有安装微信");
            return;
        }
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = webUrl;//分享的网页地址
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = title;
        msg.description = content;
        msg.setThumbImage(bitmap);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is the fixed string "webpage", while shareImage uses the current time in
        // milliseconds.
        req.transaction = "webpage";
        req.message = msg;
        // WXSceneSession sends to a chat conversation, not to the timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * 微信分享自己的图片
     * @param appId
     * @param webUrl
     * @param title
     * @param content
     */
    public static void shareImage(Context context,String appId, String webUrl, String title, String content, Bitmap bmp) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
        if (!api.isWXAppInstalled()) {
            Log.e(Tag,"您还没有安装微信");
            return;
        }
        WXImageObject imageObject = new WXImageObject(bmp);
        // The thumbnail is made before recycle(), because a recycled bitmap can no longer be
        // scaled. The caller's bitmap is recycled here, so the caller must not use it afterwards.
        Bitmap thumb = thumbBmp(bmp, 300, 300);
        bmp.recycle();
        WXMediaMessage msg = new WXMediaMessage(imageObject);
        if (title != null) {
            msg.title = title;//分享标题
        }
        if (content != null) {
            msg.description = content;//分享内容
        }
        if (thumb != null) {
            // Aims for a thumbnail of at most 30 KB, counted in whole kilobytes.
            msg.thumbData = bmpToByteArray(thumb, 30);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * 微信分享网络图片（在主线程上通过Glide加载图片）
     * @param context
     * @param appId
     * @param imgUrl
     */
    public static void shareImg(final Context context, final String appId, final String imgUrl) {
        // Posting to a main-looper Handler makes the Glide call run on the main thread, whichever
        // thread shareImg is called from.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    Glide.with(context).load(imgUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            Log.i(Tag, "加载图片成功............................");
                            String webUrl = null;
                            String title = "开来体验吧！";
                            String content = "邀请好友加入红包多多";
                            // shareImage recycles the bitmap it gets; the loader's cached one must stay usable.
                            shareImage(context, appId, webUrl, title, content, resource.copy(resource.getConfig(), false));
                        }
                    });
                }
            }
        };
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    /**
     * 缩略图的参数处理
     */
    public static Bitmap thumbBmp(Bitmap bm, int x, int y) {
        Bitmap bitMap = null;
        int width = bm.getWidth();
        int height = bm.getHeight();
        double x1 = width;
        double y1 = height;
        // Scales by the smaller of the two ratios so the result fits inside x by y and keeps its
        // aspect. For example, 600x400 into 300x300 gives ratios 0.5 and 0.75, takes the else
        // branch, and yields 300x200.
        if (x / x1 > y / y1) {
            double x0 = (y / y1 * x1);
            bitMap = Bitmap.createScaledBitmap(bm, (int) x0, y, true);
        } else {
            double y0 = (x / x1 * y1);
            bitMap = Bitmap.createScaledBitmap(bm, x, (int) y0, true);
        }
        return bitMap;
    }

    /**
     * 将图片变成byte[]
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final int maxkb) {

        ByteArrayOutputStream output = new ByteArrayOutputStream();

        int quality = 100;

        // The first attempt is PNG, for which the quality value has no effect. Each later pass
        // re-encodes as JPEG at quality 100, 90 and so on.
        bmp.compress(Bitmap.CompressFormat.PNG, quality, output);

        // Sizes use integer division by 1024, so up to 30*1024+1023 bytes still passes a 30 KB
        // limit.
        while (output.toByteArray().length / 1024 > maxkb) {

            // The loop stops once quality reaches 10, before encoding at 10. The last attempt is
            // therefore JPEG at quality 20, and it is returned even if still over the limit.
            if (quality == 10) {

                break;

            }

            output.reset();

            bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);

            quality -= 10;

        }

        return output.toByteArray();
    }
}
