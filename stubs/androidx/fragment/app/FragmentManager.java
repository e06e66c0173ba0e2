// Stand-in for androidx.fragment's FragmentManager (not served here): wraps the platform's android.app.FragmentManager.
package androidx.fragment.app;

/**
 * Offers none of androidx's transaction methods; it only carries the platform manager for
 * DialogFragment.show.
 */
public class FragmentManager {
    final android.app.FragmentManager platform;

    FragmentManager(android.app.FragmentManager platform) {
        this.platform = platform;
    }
}
