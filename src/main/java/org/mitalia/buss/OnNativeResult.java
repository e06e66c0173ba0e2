/*
 * Collects result fields in a JSON object and delivers them to the game as a call to
 * window.onNativeResult on the GL thread. Calls chain as JsonClear().AddResultParam(...).send(),
 * and JsonClear drops every field added before it.
 */
package org.mitalia.buss;

import android.util.Log;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 原生结果回传给游戏脚本：{"type":..., ...}
 */
public class OnNativeResult {
    private static final String TAG = "OnNativeResult";
    private JSONObject result = new JSONObject();

    public OnNativeResult JsonClear() {
        result = new JSONObject();
        return this;
    }

    /**
     * A put that throws JSONException, for instance a null key or a NaN number, is logged and
     * skipped, and the chain carries on.
     */
    public OnNativeResult AddResultParam(String key, Object value) {
        try {
            result.put(key, value);
        } catch (JSONException e) {
            Log.e(TAG, "AddResultParam: ", e);
        }
        return this;
    }

    public void send() {
        // The script text is fixed here, so changes made to this object after send do not alter
        // what the game receives.
        final String js = "window.onNativeResult(" + result.toString() + ")";
        AppActivity.ccActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });
    }
}
