// Stand-in for the Aliyun device SDK (not served here): init answers later; the token is computed from the app key and the device.
package net.security.device.api;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

public class SecurityDevice {
    public static final int NO_IDENTIFY_DEVICE_DATA = 1;
    private static final int CODE_SUCCESS = 10000;
    private static final int CODE_NOT_INIT = 10001;
    private static final SecurityDevice INSTANCE = new SecurityDevice();
    private volatile String appKey;

    public static SecurityDevice getInstance() {
        return INSTANCE;
    }

    public void initWithOptions(Context context, final String appKey, Map<String, String> options,
                                final SecurityInitListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SecurityDevice.this.appKey = appKey;
                listener.onInitFinish(CODE_SUCCESS);
            }
        });
    }

    public SecurityToken getDeviceToken() {
        if (appKey == null) {
            return new SecurityToken(CODE_NOT_INIT, null);
        }
        String device = appKey + "|" + Build.FINGERPRINT;
        return new SecurityToken(CODE_SUCCESS, UUID.nameUUIDFromBytes(device.getBytes(StandardCharsets.UTF_8)).toString());
    }
}
