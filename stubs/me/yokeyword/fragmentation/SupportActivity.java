// Plain stand-in for the Fragmentation (fragment navigation) library's host activity (not the real
// library), written for this app.
package me.yokeyword.fragmentation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts {@link SupportFragment} pages and hands back presses to the visible page, deepest child
 * first.
 */
public class SupportActivity extends AppCompatActivity {

    public void loadRootFragment(int containerId, ISupportFragment fragment) {
        Fragment f = (Fragment) fragment;
        getSupportFragmentManager().beginTransaction()
                .add(containerId, f, f.getClass().getName())
                .commit();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        List<SupportFragment> chain = new ArrayList<>();
        SupportFragment current = topVisible(fm);
        while (current != null) {
            chain.add(current);
            current = current.isAdded() ? topVisible(current.getChildFragmentManager()) : null;
        }
        for (int i = chain.size() - 1; i >= 0; i--) {
            if (chain.get(i).onBackPressed()) {
                return;
            }
        }
        if (fm.getBackStackEntryCount() > 0) {
            if (!fm.isStateSaved()) {
                fm.popBackStack();
            }
        } else {
            super.onBackPressed();
        }
    }

    /** The last added page in fm that is not hidden, or null. */
    private static SupportFragment topVisible(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof SupportFragment && f.isAdded() && !f.isHidden()) {
                return (SupportFragment) f;
            }
        }
        return null;
    }
}
