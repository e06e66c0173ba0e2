/*
 * Boots the app under Robolectric as the home screen would and prints what a user would see. start
 * looks up the launch intent and loads the activity class it names, then runs that activity to the
 * resumed state and drains the main looper. Only after that does it read the screen: the
 * activity's decor view first, then the newest dialog if one is showing, both through the
 * recursive print walk.
 */
package org.mitalia.buss;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would: opens the manifest's launcher activity from the package's
 * launch intent, lets the main looper run, then prints the log and the texts on the screen.
 * Run: mvn -B test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        // Set before the activity is built, so that log lines from onCreate onward go to the
        // console mixed in with the printed texts.
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The intent names the activity only by class name. asSubclass throws ClassCastException
        // if the manifest's launcher is not an Activity, and a package with no launcher entry
        // gives a null intent here.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible in that order, so the view tree
        // is built before it is read.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Work posted to the main looper during startup runs only when the looper is idled;
        // without this step the screen would be read before those callbacks.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        // Gives null when no dialog was ever shown in this run; a dialog that was dismissed is
        // skipped by the isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog:");
            print(dialog.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        // Returning here skips the children as well, so a hidden or gone container hides its whole
        // subtree. A visible child of a gone parent is never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons are TextViews, so their labels print too; empty texts are left out so that blank
        // lines do not fill the dump.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        // Depth-first and pre-order, so texts appear in layout order, parent before children.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
