// Stand-in for a shortened androidx.fragment name: the base Fragment of the app's screens,
// mapped onto the real androidx Fragment.
package androidx.fragment.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class r_2 extends Fragment {
    /** The view that s() built. */
    public View F;
    /** Set by t(). */
    public boolean D;

    public FragmentActivity g() {
        return getActivity();
    }

    public View s(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public void t() {
        D = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        F = s(inflater, container);
        return F;
    }

    @Override
    public void onPause() {
        super.onPause();
        t();
    }
}
