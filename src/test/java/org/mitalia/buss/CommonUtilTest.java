/*
 * Robolectric tests for TaoJin's ad wall, AppConst's ad slot choice, and CommonUtil's helpers for
 * copying files, media scans, location checks and write-settings checks. The wall is checked
 * through its last log line under the TJSDK tag, which records the app, the user and the OAID.
 * Activities are built without a lifecycle, so the helpers get an Activity without the game
 * starting.
 */
package org.mitalia.buss;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import com.fenlarix.qiuzhi.R;
import com.lk.oaid.ErrorCode;
import com.lk.oaid.IGetter;
import com.lk.oaid.OAIDHelper;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ad wall, ad slot codes and the utilities, called as the game's native code calls them. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String lastWall() {
        // Takes the newest TJSDK entry; with no entry, get(-1) throws, so every call must follow a
        // jumpSDK.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TJSDK");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void adWallOpensForTheDeviceOaid() {
        // A non-null ANDROID_ID lets the OAID lookup succeed, and the id it reports is captured to
        // compare with the wall line; setting it to null later makes the lookup fail.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        final String[] oaid = new String[1];
        new OAIDHelper().getOaid(app, new IGetter() {
            @Override
            public void onOAIDGetComplete(String id) {
                oaid[0] = id;
            }

            @Override
            public void onOAIDGetError(ErrorCode error, Exception e) {
            }
        });
        TaoJin.userId = "u1";
        // userId is set before onInit, and the wall line must show it together with the OAID
        // captured above.
        TaoJin.onInit();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).get();
        TaoJin.jumpSDK(activity);
        assertEquals("show wall app=YOUR_TJ_APP_ID user=u1 oaid=" + oaid[0], lastWall());

        // An OAID error keeps the old value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        TaoJin.onInit();
        TaoJin.jumpSDK(activity);
        assertTrue(lastWall().endsWith("oaid=" + oaid[0]));

        // Below Android 10 the IMEI stands for the OAID.
        BuglyUtil.imeiStr = "860000000000001";
        // SDK_INT is forced to P to take the branch below Android 10, and finally restores the
        // level the other tests run at, even when onInit throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            TaoJin.onInit();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
        TaoJin.jumpSDK(activity);
        assertTrue(lastWall().endsWith("oaid=860000000000001"));
    }

    @Test
    public void adSlotCodesFollowTheirFlags() {
        // Flags 0, 1 and 2 select the plain, HB and other reward codes. For full-screen ads, 1
        // gives the video code, while 0 gives one entry of the GMFullADCode array, so only
        // membership is checked.
        assertEquals(AppConst.GMRewardADCode, AppConst.getRewardADCode(0));
        assertEquals(AppConst.GMRewardHBADCode, AppConst.getRewardADCode(1));
        assertEquals(AppConst.GMRewardOtherADCode, AppConst.getRewardADCode(2));
        assertEquals(AppConst.GMFullVideoADCode, AppConst.getFullADCode(1));
        assertTrue(Arrays.asList(AppConst.GMFullADCode).contains(AppConst.getFullADCode(0)));
    }

    @Test
    public void copyFileCopiesOverwritesAndSkipsMissingSource() throws Exception {
        File dir = Files.createTempDirectory("copy").toFile();
        byte[] data = new byte[5000];
        new Random(3).nextBytes(data);
        File source = new File(dir, "a.png");
        File target = new File(dir, "b.png");
        Files.write(source.toPath(), data);
        // The target starts longer than the source, 9000 bytes against 5000, so matching contents
        // show that copyFile replaces the file rather than writing over its start.
        Files.write(target.toPath(), new byte[9000]);
        CommonUtil.copyFile(source.getPath(), target.getPath());
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));

        File missingTarget = new File(dir, "c.png");
        // A missing source leaves no target file behind and throws nothing.
        CommonUtil.copyFile(new File(dir, "none.png").getPath(), missingTarget.getPath());
        assertFalse(missingTarget.exists());
    }

    @Test
    public void noticeAsksMediaScanForTheFile() {
        // Notice only sends a broadcast, so an activity without a lifecycle is enough; the
        // broadcast carries a file URI for the given path.
        CommonUtil.Notice(Robolectric.buildActivity(AppActivity.class).get(), "/sdcard/DCIM/share.png");
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(new File("/sdcard/DCIM/share.png")), scan.getData());
    }

    @Test
    public void locationNeedsProviderAndMode() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).get();
        ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Both the master switch and at least one provider are needed: with GPS and network off,
        // the check fails even while location is on.
        location.setLocationEnabled(true);
        assertTrue(CommonUtil.isLocationEnabledAll(activity));
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertFalse(CommonUtil.isLocationEnabledAll(activity));
        location.setLocationEnabled(false);
        assertFalse(CommonUtil.isLocationEnabledAll(activity));
    }

    @Test
    public void writeSettingsPromptOpensTheSettingsPage() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).get();
        // The check reads the WRITE_SETTINGS app op. MODE_ERRORED makes it return false and show a
        // dialog whose OK button opens this package's write-settings page and finishes the
        // activity.
        assertTrue(CommonUtil.CheckSysWriteEnabled(activity));
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        assertFalse(CommonUtil.CheckSysWriteEnabled(activity));
        ShadowDialog.getLatestDialog().findViewById(R.id.btOk).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:com.fenlarix.qiuzhi", settings.getDataString());
        assertTrue(activity.isFinishing());
    }
}
