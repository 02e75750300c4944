/*
 * Keeps a stack of BaseFragments in one container through the child FragmentManager. The root is
 * added without a back-stack entry. Each push hides the current top and adds the new screen as one
 * back-stack entry, and popping reverses that entry, showing the screen below again. The
 * back-stack count therefore equals the number of screens pushed above the root.
 */
package com.zaltator.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cylatec.ctfit.R;

/**
 * A stack of screens: the root, then each pushed screen above the one before, which stays
 * (hidden) until the pushed one is popped.
 */
public class NavigationFragment extends Fragment {

    /**
     * Held in a field, not in arguments, so an instance the system recreates has none; its
     * restored child fragments remain.
     */
    private BaseFragment mRootFragment;

    public static NavigationFragment newInstance(BaseFragment root) {
        NavigationFragment fragment = new NavigationFragment();
        fragment.mRootFragment = root;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(inflater.getContext());
        layout.setId(R.id.navigation_container);
        return layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Adds the root only when the container is empty, so a recreated view does not get a
        // second root.
        if (mRootFragment != null && getChildFragmentManager().findFragmentById(R.id.navigation_container) == null) {
            // commitNow applies at once, so getTopFragment sees the root right away.
            getChildFragmentManager().beginTransaction().add(R.id.navigation_container, mRootFragment).commitNow();
        }
    }

    public Fragment getTopFragment() {
        // Returns the most recently added fragment in the container, hidden ones included, which
        // is the top of the stack.
        return getChildFragmentManager().findFragmentById(R.id.navigation_container);
    }

    public void pushFragment(BaseFragment fragment, boolean animated) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (animated) {
            // Only enter and exit animations are set, so pops play none.
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        Fragment top = getTopFragment();
        if (top != null) {
            transaction.hide(top);
        }
        // commit is asynchronous; the new screen becomes the top only once the transaction runs.
        transaction.add(R.id.navigation_container, fragment).addToBackStack(null).commit();
    }

    /** Pops the top screen; false when only the root is left. */
    public boolean popFragment() {
        // The root has no back-stack entry, so zero means only the root is left.
        if (getChildFragmentManager().getBackStackEntryCount() == 0) {
            return false;
        }
        getChildFragmentManager().popBackStack();
        return true;
    }

    public void popToRoot(boolean animated) {
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            // Pops every entry in one step, leaving the root shown again.
            getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
