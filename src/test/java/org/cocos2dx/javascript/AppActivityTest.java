/*
 * Robolectric tests for the game activity's permission and location flow, Umeng's first-run path,
 * and the delivery of results to the game. gameGot looks for a script among the log entries under
 * the Cocos2dxJSBridge tag. setUp clears the location fix and token that BuglyUtil holds in
 * statics, so one test's fix cannot satisfy another. startGame and gameGot are public and static
 * so other test classes can use them.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.fenlarix.qiuzhi.R;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mitalia.buss.BuglyUtil;
import org.mitalia.buss.CommonUtil;
import org.mitalia.buss.OnNativeResult;
import org.mitalia.umeng.UmengUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        BuglyUtil.mMapLocation = null;
        BuglyUtil.token = null;
    }

    private static void setLocation(boolean on) {
        Context app = RuntimeEnvironment.getApplication();
        // The shadow LocationManager's master switch decides whether onCreate requests permissions
        // or shows the location prompt.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(on);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitStarted(AMapLocationClient client, boolean started) throws InterruptedException {
        // Polls isStarted up to 100 times at 20 ms, about two seconds, idling the looper between
        // checks, then asserts the expected state.
        for (int i = 0; i < 100 && client.isStarted() != started; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(started, client.isStarted());
    }

    /** Scripts the game was handed through the engine's JS bridge. */
    public static boolean gameGot(String script) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJSBridge")) {
            if (item.msg.equals(script)) return true;
        }
        return false;
    }

    /** The game screen with location on, as the other tests use it. */
    public static AppActivity startGame() {
        setLocation(true);
        return start();
    }

    private static AppActivity start() {
        // setup drives create, start and resume, and the idle that follows runs whatever that work
        // posted to the main looper.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void locationPromptStaysUntilLocationIsOn() {
        // With location off, onCreate shows a prompt and requests no permission. OK does nothing
        // while location stays off; once location is on, OK closes the prompt and the list is
        // requested with code 1024.
        setLocation(false);
        AppActivity activity = start();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) prompt.findViewById(R.id.tvMsg)).getText().toString().contains("打开定位服务"));
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        prompt.findViewById(R.id.btOk).performClick();
        idle();
        assertTrue(prompt.isShowing());
        setLocation(true);
        prompt.findViewById(R.id.btOk).performClick();
        idle();
        assertFalse(prompt.isShowing());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1024, request.requestCode);
        assertArrayEquals(CommonUtil.permissions, request.requestedPermissions);
    }

    @Test
    public void grantedPermissionsRunTheScene() throws Exception {
        // A device answers Settings.System's read of the moved key from Secure; Robolectric keeps the tables apart.
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // androidID is cleared so that this run has to read it again and pick up the value stored
        // just above.
        BuglyUtil.androidID = null;
        AppActivity activity = startGame();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // An int array starts filled with zeros, and 0 is PERMISSION_GRANTED, so this reports
        // every requested permission as granted.
        activity.onRequestPermissionsResult(1024, asked, new int[asked.length]);
        idle();
        assertTrue(gameGot("window.onNativeResult({\"type\":\"ON_PERMISSION\"})"));
        assertTrue(CommonUtil.mShowRequestPermission);
        // Granting also runs Umeng's first-run path: uminit is stored as "1" and a policy grant is
        // written. imeiStr comes out as "none".
        assertEquals("1", app.getSharedPreferences("Umeng", 0).getString("uminit", ""));
        assertTrue(app.getSharedPreferences("um_policy_grant", 0).contains("policyGrantResult"));
        assertEquals("none", BuglyUtil.imeiStr);
        assertEquals("a1b2c3", BuglyUtil.androidID);
        // A second start before any fix leaves one client running.
        AMapLocationClient first = BuglyUtil.mClient;
        awaitStarted(first, true);
        // Calling location again while the first client runs stops that client; mClient is then
        // awaited as started.
        BuglyUtil.location();
        awaitStarted(first, false);
        // The listener list is reached by reflection through the fields b and e as they stand,
        // then polled until a listener has been registered.
        List<AMapLocationListener> listeners = ReflectionHelpers.getField(ReflectionHelpers.getField(BuglyUtil.mClient, "b"), "e");
        for (int i = 0; i < 100 && listeners.isEmpty(); i++) Thread.sleep(20);
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(31.5);
        location.setLongitude(120.25);
        location.setCity("无锡");
        BuglyUtil.openid = "o1";
        awaitStarted(BuglyUtil.mClient, true);
        // openid was set beforehand, so the fix given straight to the first listener produces an
        // ON_LOCATION result that includes it.
        listeners.get(0).onLocationChanged(location);
        idle();
        // The first fix ends the updates.
        awaitStarted(BuglyUtil.mClient, false);
        // address is empty because the fix never had one set; latitude and longitude keep their
        // double values.
        assertTrue(gameGot("window.onNativeResult({\"type\":\"ON_LOCATION\",\"openid\":\"o1\",\"latitude\":31.5,\"longitude\":120.25,\"city\":\"无锡\",\"address\":\"\"})"));

        // The token is filled in off the test thread after the flow, so it is polled for up to
        // about two seconds.
        for (int i = 0; i < 100 && BuglyUtil.token == null; i++) Thread.sleep(20);
        assertNotNull(BuglyUtil.token);
    }

    @Test
    public void deniedPermissionOpensAppSettings() {
        AppActivity activity = startGame();
        // The second entry is denied, so the scene must not start. Instead, a dialog's OK button
        // should open this package's details settings page and finish the activity.
        String[] asked = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION};
        activity.onRequestPermissionsResult(1024, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        idle();
        assertFalse(gameGot("window.onNativeResult({\"type\":\"ON_PERMISSION\"})"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btOk).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.fenlarix.qiuzhi", settings.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void locationErrorDialogClosesOnOk() {
        startGame().showErrorDialog("非常抱歉，无法获取您的地理位置。请打开位置权限");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("非常抱歉，无法获取您的地理位置。请打开位置权限", ((TextView) dialog.findViewById(R.id.tvMsg)).getText().toString());
        dialog.findViewById(R.id.btOk).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void umengSecondRunGoesStraightToInit() {
        // With uminit already "1", submitAddLoad initialises Umeng at once. isInit is reset first,
        // so the assertion shows that this call set it, and no policy grant is written on this
        // path.
        app.getSharedPreferences("Umeng", 0).edit().putString("uminit", "1").commit();
        UMConfigure.isInit = false;
        UmengUtils.Inst().submitAddLoad();
        assertTrue(UMConfigure.isInit);
        assertFalse(app.getSharedPreferences("um_policy_grant", 0).contains("policyGrantResult"));
    }

    @Test
    public void resultsReachTheGame() {
        startGame();
        // The first JsonClear call drops the earlier "OLD" type, so only T and n reach the game,
        // in the order they were added.
        new OnNativeResult().JsonClear().AddResultParam("type", "OLD").JsonClear()
                .AddResultParam("type", "T").AddResultParam("n", 1).send();
        AppActivity.payFinished("{\"result\":0}");
        idle();
        assertTrue(gameGot("window.onNativeResult({\"type\":\"T\",\"n\":1})"));
        assertTrue(gameGot("window.payFinished({\"result\":0})"));
    }
}
