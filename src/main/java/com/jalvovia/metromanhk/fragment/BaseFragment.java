/*
 * Gives app fragments shared helpers for their toolbar, which has an optional back arrow, title,
 * one action button and a search view. It also provides a close button, double-back-to-exit, a
 * loading HUD, toasts and a scroll listener that hides the keyboard. The public configure methods
 * all end in one private method, which binds the toolbar views first and then sets up each part,
 * hiding any part whose inputs are missing. loadingDialog is null until showLoadingAsync runs, so
 * updates and hiding must come after it.
 */
package com.jalvovia.metromanhk.fragment;

import lib.common.util.StringUtils;
import lib.common.util.ToastUtils;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportFragment;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.jalvovia.metromanhk.R;
import com.jalvovia.planner.TransitData;

public class BaseFragment extends SupportFragment {
    /**
     * Starts at 0, so the first back press is always far more than 2000 ms later and shows the
     * toast instead of exiting.
     */
    protected long lastBackPressTime = 0;

    protected Toolbar toolbar;
    protected TextView titleView;
    protected Button actionButton;
    protected SearchView searchView;
    protected FloatingActionButton closeFab;

    protected KProgressHUD loadingDialog;

    /**
     * When the layout has no close_fab, closeFab stays null and nothing is wired.
     */
    protected void bindCloseFab(View view) {
        closeFab = (FloatingActionButton) view.findViewById(R.id.close_fab);
        if (closeFab != null) {
            closeFab.setOnClickListener(v -> onCloseClicked(v));
        }
    }

    /**
     * Title-only form: the null action and search arguments hide the action button and the search
     * view.
     */
    protected void configureToolbar(View view, Boolean showBackArrow, CharSequence title) {
        configureToolbar(view, showBackArrow, title, null, null, null, null);
    }

    protected void configureToolbar(View view, Boolean showBackArrow, CharSequence title, String actionText, View.OnClickListener actionListener) {
        configureToolbar(view, showBackArrow, title, actionText, actionListener, null, null);
    }

    /**
     * Search form: the back arrow is off and the title, being null, is hidden.
     */
    protected void configureSearch(View view, String searchHint, SearchView.OnQueryTextListener searchListener) {
        configureToolbar(view, false, null, null, null, searchHint, searchListener);
    }

    /**
     * bindViews() must run first because every setup step reads the fields it fills.
     */
    private void configureToolbar(View view, Boolean showBackArrow, CharSequence title, String actionText, View.OnClickListener actionListener, String searchHint, SearchView.OnQueryTextListener searchListener) {
        bindViews(view);
        setNavigationVisible(showBackArrow);
        setToolbarTitle(title);
        setupActionButton(actionText, actionListener);
        setupSearch(searchHint, searchListener);
    }

    /**
     * The back arrow appears only when showBackArrow is true, and false removes the icon. A null
     * argument throws on unboxing.
     */
    private void setNavigationVisible(Boolean showBackArrow) {
        if (toolbar != null) {
            if (showBackArrow) {
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
                toolbar.setNavigationOnClickListener(v -> onBackClicked(v));
            } else {
                toolbar.setNavigationIcon(null);
            }
        }
    }

    /**
     * An empty title hides the title view rather than showing a blank one.
     */
    private void setToolbarTitle(CharSequence title) {
        if (titleView != null) {
            if (StringUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            }
        }
    }

    /**
     * The search view is shown only when both a hint and a listener are given. clearFocus() keeps
     * the field from starting focused.
     */
    private void setupSearch(String searchHint, SearchView.OnQueryTextListener searchListener) {
        if (searchView != null) {
            if (searchListener == null || StringUtils.isEmpty(searchHint)) {
                searchView.setVisibility(View.GONE);
            } else {
                searchView.setVisibility(View.VISIBLE);
                searchView.setIconifiedByDefault(false);
                searchView.setQueryHint(searchHint);
                searchView.setOnQueryTextListener(searchListener);
                searchView.clearFocus();
            }
        }
    }

    /**
     * The button is shown only when both text and a listener are given.
     */
    private void setupActionButton(String actionText, View.OnClickListener actionListener) {
        if (actionButton != null) {
            if (StringUtils.isEmpty(actionText) || actionListener == null) {
                actionButton.setVisibility(View.GONE);
            } else {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(actionText);
                actionButton.setOnClickListener(actionListener);
            }
        }
    }

    /**
     * The title, button and search view are looked up inside the toolbar only.
     */
    private void bindViews(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
            actionButton = (Button) toolbar.findViewById(R.id.toolbar_button);
            searchView = (SearchView) toolbar.findViewById(R.id.toolbar_search);
        }
    }

    /**
     * Sends the close button through the activity's back handling, the same as the back arrow
     * below.
     */
    private void onCloseClicked(View v) {
        activity.onBackPressed();
    }

    /**
     * Needs showLoading() to have created loadingDialog first.
     */
    private void updateLoading(String message) {
        loadingDialog.setLabel(message);
    }

    /**
     * Builds a new HUD on each call and replaces the previous reference.
     */
    private void showLoading(String message) {
        loadingDialog = KProgressHUD.create(activity);
        loadingDialog.setLabel(message)
                .show();
    }

    private void showToast(String message) {
        ToastUtils.show(activity, message);
    }

    /**
     * The fragment is started by the parent tab host, not by this fragment. The parent must be a
     * MainFragment or the cast throws, and nothing happens when there is no parent.
     */
    protected void navigateTo(ISupportFragment fragment) {
        MainFragment tabHost = (MainFragment) getParentFragment();
        if (tabHost != null) {
            tabHost.start(fragment);
        }
    }

    protected void openPage(ISupportFragment fragment) {
        start(fragment);
    }

    /**
     * Example: presses at 10000 ms and 11500 ms are 1500 ms apart, which is under 2000, so the
     * activity finishes. A press at 12500 after one at 10000 only shows the toast. It always
     * returns true, so the press counts as handled.
     */
    protected boolean handleBackPress() {
        if (System.currentTimeMillis() - lastBackPressTime < 2000) {
            activity.finish();
        } else {
            lastBackPressTime = System.currentTimeMillis();
            showToastAsync(TransitData.getLangName("MsgPressAgain"));
        }
        return true;
    }

    private void onBackClicked(View v) {
        activity.onBackPressed();
    }

    private void hideLoading() {
        loadingDialog.dismiss();
    }

    /**
     * Posting to the UI thread lets this and the other Async helpers be called from background
     * threads.
     */
    protected void showToastAsync(String message) {
        activity.runOnUiThread(() -> showToast(message));
    }

    protected void showLoadingAsync(String message) {
        activity.runOnUiThread(() -> showLoading(message));
    }

    protected void updateLoadingAsync(String message) {
        activity.runOnUiThread(() -> updateLoading(message));
    }

    protected void hideLoadingAsync() {
        activity.runOnUiThread(() -> hideLoading());
    }

    /**
     * Hides the keyboard as soon as the user starts dragging the list. Other scroll states and
     * onScrolled do nothing extra.
     */
    protected RecyclerView.OnScrollListener createScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        BaseFragment.this.hideKeyboard();
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };
    }
}
