/*
 * Checks SplashActivity's first-run privacy flow and what follows agreeing, declining, reopening
 * and failure. launch resolves the launch intent, runs the activity to the resumed state and idles
 * the main looper. Each test then taps views by id and checks four things: the isPrivacy flag in
 * the package's shared preferences, the splash_container children, the next started activity and
 * whether the activity is finishing. TTAdSdk.init and TTAdNative.loadSplashAd post their answers
 * to the main looper, which is why every step that leads to them is followed by an idle.
 */
package org.mitalia.buss;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.FrameLayout;

import com.ads.config.TTAdManagerHolder;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.fenlarix.qiuzhi.R;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The assertEquals makes every test fail early if the manifest's launcher entry for
     * AppConst.package_name is no longer SplashActivity.
     */
    static SplashActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(AppConst.package_name);
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Reads the preferences file named after the package in mode 0 (private); gives false when
     * isPrivacy was never written.
     */
    private static boolean consent() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(AppConst.package_name, 0).getBoolean("isPrivacy", false);
    }

    @Test
    public void launchSetsUpAppAndShowsPrivacyDialog() {
        SplashActivity activity = launch();
        // BuglyUtil.mContext holding the application object shows that app setup ran during
        // launch.
        assertSame(RuntimeEnvironment.getApplication(), BuglyUtil.mContext);
        // Robolectric's default Build values match none of EmulatorDetectUtil's checks, so launch
        // must not kill the process; compare emulatorExitsApp.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // The cast works because the androidx AlertDialog class used here extends
        // android.app.AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.but_ok));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void agreeStoresConsentAndShowsSplashAdThenGame() {
        SplashActivity activity = launch();
        // This idle lets the posted ad SDK init and the splash ad load complete before their
        // results are checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.but_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(consent());
        assertTrue(TTAdManagerHolder.isLoadSucc);
        FrameLayout container = activity.findViewById(R.id.splash_container);
        // Exactly one child, the view from TTSplashAd.getSplashView; a second load would add
        // another view or replace this one.
        assertEquals(1, container.getChildCount());
        int loads = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SplashActivity")) {
            if (item.msg.startsWith("loadAndShowSplashAd")) loads++;
        }
        // Counting log lines that start with loadAndShowSplashAd checks that the ad was requested
        // once after consent and not a second time.
        assertEquals(1, loads);
        // The tap reaches the activity through TTSplashAd's onAdSkip listener, which must start
        // the game and finish the splash screen.
        container.getChildAt(0).performClick();
        // getNextStartedActivity gives null when nothing was started, so a missing start fails
        // here with a NullPointerException.
        assertEquals(AppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void declineClosesWithoutStoringConsent() {
        SplashActivity activity = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.but_return).performClick();
        // No idle comes before this check, so finishing must happen directly in the click handler.
        assertTrue(activity.isFinishing());
        assertFalse(consent());
    }

    @Test
    public void policyLinksOpenFullScreenText() {
        SplashActivity activity = launch();
        AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
        // Both links must open the same FullScreenDialog fragment. Each pass closes it, so the
        // next lookup cannot find the fragment left over from the previous link.
        for (int link : new int[]{R.id.YinSi, R.id.YongHu}) {
            privacy.findViewById(link).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Looked up through the platform fragment manager, because that is where the
            // DialogFragment class used here adds itself.
            DialogFragment policy = (DialogFragment) activity.getFragmentManager().findFragmentByTag("FullScreenDialog");
            assertTrue(policy.getDialog().isShowing());
            assertNotNull(policy.getView().findViewById(R.id.close));
            policy.getView().findViewById(R.id.close).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // After the close click and an idle, the tag must be gone; a fragment that was only
            // hidden would still be found.
            assertNull(activity.getFragmentManager().findFragmentByTag("FullScreenDialog"));
        }
    }

    @Test
    public void secondLaunchSkipsDialog() {
        // commit writes synchronously, so the flag is in place before the activity first reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConst.package_name, 0).edit().putBoolean("isPrivacy", true).commit();
        SplashActivity activity = launch();
        // A returning user gets no privacy dialog, and the splash ad is loaded without any click.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, ((FrameLayout) activity.findViewById(R.id.splash_container)).getChildCount());
    }

    /** Test-only: the ad SDK failing, by an exception or by its answer. */
    @Implements(TTAdSdk.class)
    public static class FailingAdSdk {
        /**
         * Static, because Robolectric calls the static init; it is set before each pass of
         * adSdkFailureOpensGame.
         */
        static boolean throwing;

        @Implementation
        protected static void init(Context context, String appId, TTAdSdk.InitCallback callback) {
            if (throwing) throw new IllegalStateException("ad SDK init");
            callback.fail(4000, "no network");
        }
    }

    @Test
    @Config(shadows = FailingAdSdk.class)
    public void adSdkFailureOpensGame() {
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConst.package_name, 0).edit().putBoolean("isPrivacy", true).commit();
        // Two passes: init throwing, and init reporting failure through fail(4000, ...). Both must
        // open AppActivity and finish the splash screen.
        for (boolean throwing : new boolean[]{true, false}) {
            FailingAdSdk.throwing = throwing;
            // Clears TTAdManagerHolder's static sInit, since static fields keep their values from
            // the first pass into the second launch within the same test.
            ReflectionHelpers.setStaticField(TTAdManagerHolder.class, "sInit", false);
            SplashActivity activity = launch();
            assertEquals(AppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void emulatorExitsApp() {
        // A fingerprint starting with "generic" is the first check in
        // EmulatorDetectUtil.isEmulatorFromAll.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
        launch();
        // ShadowProcess records a killProcess call for this pid instead of ending the test JVM, so
        // the kill can be asserted.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
