// Stand-in for the OAID helper (library not served here): an id computed from the device's Android id, or an error without one.
package com.lk.oaid;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class OAIDHelper {
    public void getOaid(Context context, IGetter getter) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null || androidId.isEmpty()) {
            getter.onOAIDGetError(ErrorCode.NOT_SUPPORT, new IllegalStateException("no android id"));
            return;
        }
        getter.onOAIDGetComplete(UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString());
    }
}
