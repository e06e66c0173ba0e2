// Stand-in for androidx.fragment's FragmentActivity (not served here): a platform Activity.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    public FragmentManager getSupportFragmentManager() {
        // Each call makes a new wrapper, while androidx returns the same manager each time; all
        // wrappers share one platform manager.
        return new FragmentManager(getFragmentManager());
    }
}
