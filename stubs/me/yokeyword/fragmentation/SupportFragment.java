// Plain stand-in for the Fragmentation (fragment navigation) library's page fragment (not the real
// library), written for this app.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

/**
 * A page fragment: starts other pages in its own container, manages root child fragments and
 * reports lazy-init, visibility and back-press callbacks.
 */
public class SupportFragment extends Fragment implements ISupportFragment {
    protected FragmentActivity activity;

    private boolean lazyInitDone;
    private Bundle lazyState;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lazyState = savedInstanceState;
        // Only this page's own hidden flag is checked, so a child of a hidden parent runs its lazy
        // init at once; the real library also waits for the parent to be visible.
        if (!isHidden()) {
            runLazyInit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only this page's own hidden flag is checked, so a child of a hidden parent gets
        // onVisible on resume; the real library also requires the parent to be visible.
        if (!isHidden()) {
            onVisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            runLazyInit();
            showVisible();
        }
    }

    /** Reports visibility here and to the visible child pages, which show with their parent. */
    private void showVisible() {
        onVisible();
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof SupportFragment && child.isAdded() && !child.isHidden()) {
                ((SupportFragment) child).showVisible();
            }
        }
    }

    /** Called once, the first time this fragment is visible. */
    public void onLazyInitView(Bundle savedInstanceState) {
    }

    /** Called each time this fragment becomes visible. */
    public void onVisible() {
    }

    /** Returns true if the back press was consumed. */
    public boolean onBackPressed() {
        return false;
    }

    /** Starts a page on top of this one; back returns here. */
    public void start(ISupportFragment fragment) {
        Fragment f = (Fragment) fragment;
        // Reordering lets replacePage pop this entry and push a new one in one step, so the
        // page below is not shown in between.
        getFragmentManager().beginTransaction()
                .setReorderingAllowed(true)
                .add(getId(), f, f.getClass().getName())
                .hide(this)
                .addToBackStack(f.getClass().getName())
                .commit();
    }

    /** Returns to the previous page. */
    public void popBack() {
        getFragmentManager().popBackStack();
    }

    /** Starts a page in place of this one; back from it returns to the page below this one. */
    public void replacePage(ISupportFragment fragment) {
        Fragment f = (Fragment) fragment;
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() == 0) {
            fm.beginTransaction()
                    .remove(this)
                    .add(getId(), f, f.getClass().getName())
                    .commit();
            return;
        }
        Fragment below = pageBelow(fm);
        fm.popBackStack();
        FragmentTransaction ft = fm.beginTransaction()
                .setReorderingAllowed(true)
                .add(getId(), f, f.getClass().getName());
        if (below != null) {
            ft.hide(below);
        }
        ft.addToBackStack(f.getClass().getName()).commit();
    }

    /** The child fragment of that class (or a subclass) loaded by loadMultipleRootFragment, or null. */
    public <T extends SupportFragment> T findChildFragment(Class<T> cls) {
        for (Fragment f : getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    /** Loads root child fragments into containerId and shows the one at showPosition. */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... fragments) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            Fragment f = (Fragment) fragments[i];
            ft.add(containerId, f, f.getClass().getName());
            if (i != showPosition) {
                ft.hide(f);
            }
        }
        ft.commit();
    }

    /** Shows one child fragment and hides the other. */
    public void showHideFragment(ISupportFragment show, ISupportFragment hide) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (show != null) {
            ft.show((Fragment) show);
        }
        if (hide != null && hide != show) {
            ft.hide((Fragment) hide);
        }
        ft.commit();
    }

    public void hideKeyboard() {
        if (activity == null) {
            return;
        }
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View target = activity.getCurrentFocus();
        if (target == null) {
            target = getView();
        }
        if (imm != null && target != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    private void runLazyInit() {
        if (!lazyInitDone) {
            lazyInitDone = true;
            onLazyInitView(lazyState);
        }
    }

    /** The page added to the same container just before this one, or null. */
    private Fragment pageBelow(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        int index = fragments.indexOf(this);
        for (int i = index - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof SupportFragment && f.getId() == getId()) {
                return f;
            }
        }
        return null;
    }
}
