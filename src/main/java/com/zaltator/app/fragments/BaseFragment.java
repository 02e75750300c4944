/*
 * Builds each screen's view from a layout id or from code, optionally with a NavigationBar on top,
 * and turns fragment visibility changes into one onViewAppeared hook. Visibility matters because
 * NavigationFragment hides the screen below a pushed one. onResume reports only unhidden screens,
 * and onHiddenChanged(false) reports the screen revealed by a pop. The navigation helpers find the
 * nearest NavigationFragment among the parent fragments to push, pop or finish the activity.
 * mActivity is set in onAttach and used by the other helpers, so they work only while attached.
 */
package com.zaltator.app.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.davee.assistant.widget.NavigationBar;

import com.zaltator.protocol.core.BHDataManager;

/**
 * Base of the app's screens. The content comes from getLayoutId(), or from onCreateViewInProgram
 * when that is 0, with an optional NavigationBar above it. Screens are stacked in a
 * NavigationFragment.
 */
public abstract class BaseFragment extends Fragment {

    protected Activity mActivity;
    /**
     * The content view without the navigation bar, so findViewById never searches the bar.
     */
    private View mContentView;
    private ProgressDialog mProgressDialog;

    protected abstract int getLayoutId();

    protected View onCreateViewInProgram(@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new View(getContext());
    }

    /** Called once the content view exists; findViewById works from here on. */
    protected void onViewCreated() {
    }

    protected boolean shouldCreateNavigationBar() {
        return false;
    }

    protected void onNavigationBarCreated(@NonNull NavigationBar bar) {
    }

    /** True to hide the activity's action bar while this screen shows. */
    public boolean shouldHideSupportNavigationBar() {
        return false;
    }

    /** Called each time this screen becomes visible. */
    protected void onViewAppeared() {
        // This is the platform action bar; an activity without one returns null and nothing
        // changes.
        ActionBar actionBar = mActivity.getActionBar();
        if (actionBar != null) {
            if (shouldHideSupportNavigationBar()) {
                actionBar.hide();
            } else {
                actionBar.show();
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be an Activity, or this cast throws.
        mActivity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A layout id of 0 means no layout, so the content is built in code instead.
        mContentView = getLayoutId() != 0 ? inflater.inflate(getLayoutId(), container, false)
                : onCreateViewInProgram(container, savedInstanceState);
        if (!shouldCreateNavigationBar()) {
            return mContentView;
        }
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        NavigationBar bar = new NavigationBar(getContext());
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 gives the content all the space left under the bar's wrapped
        // height.
        root.addView(mContentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // Called after the bar is in the tree, so the screen can set its title or buttons.
        onNavigationBarCreated(bar);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreated();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen hidden under a pushed one is resumed with the activity but not reported as
        // appeared.
        if (!isHidden()) {
            onViewAppeared();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onViewAppeared();
        }
    }

    public View findViewById(int id) {
        // Works only after onCreateView has set mContentView.
        return mContentView.findViewById(id);
    }

    public int getColor(int colorId) {
        return mActivity.getColor(colorId);
    }

    public void runOnUiThread(Runnable action) {
        mActivity.runOnUiThread(action);
    }

    public BHDataManager getDataManager() {
        return BHDataManager.getInstance();
    }

    public void showProgressWithMessage(int messageId) {
        // Closes any dialog still open, so only one is shown and none is left behind.
        dismissProgressDialog();
        // Indeterminate and not cancelable, so it stays until dismissProgressDialog is called.
        mProgressDialog = ProgressDialog.show(mActivity, null, getString(messageId), true, false);
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public boolean isAttachedToNavigationFragment() {
        return findNavigationFragment() != null;
    }

    public NavigationFragment requireNavigationFragment() {
        NavigationFragment navigation = findNavigationFragment();
        if (navigation == null) {
            throw new IllegalStateException("Fragment " + this + " is not in a NavigationFragment.");
        }
        return navigation;
    }

    private NavigationFragment findNavigationFragment() {
        // Walks up the parent chain and returns the nearest NavigationFragment, not only a direct
        // parent.
        for (Fragment parent = getParentFragment(); parent != null; parent = parent.getParentFragment()) {
            if (parent instanceof NavigationFragment) {
                return (NavigationFragment) parent;
            }
        }
        return null;
    }

    /** Shows the fragment above this one. */
    public void presentFragment(BaseFragment fragment) {
        // Throws when this screen is not inside a NavigationFragment.
        requireNavigationFragment().pushFragment(fragment, true);
    }

    /** Leaves this screen: back to the one below it, or closes the activity at the root. */
    public void popOut() {
        // Example: with one screen pushed above the root, popFragment pops it; at the root it
        // returns false and the activity finishes, as it also does outside any NavigationFragment.
        if (!isAttachedToNavigationFragment() || !requireNavigationFragment().popFragment()) {
            mActivity.finish();
        }
    }
}
