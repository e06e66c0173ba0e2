// Stand-in for androidx.fragment's DialogFragment (not served here): the platform's android.app.DialogFragment.
package androidx.fragment.app;

public class DialogFragment extends android.app.DialogFragment {
    public void show(FragmentManager manager, String tag) {
        // The fragment goes into the platform fragment manager, not an androidx one, so
        // Activity.getFragmentManager finds it by tag.
        show(manager.platform, tag);
    }
}
