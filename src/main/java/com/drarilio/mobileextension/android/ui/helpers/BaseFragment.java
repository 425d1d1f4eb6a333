/*
 * Gives every tab fragment the same setup. The layout id comes from the subclass, views are bound
 * when the view is created and released when it is destroyed, and every tab adds to the options
 * menu.
 */
package com.drarilio.mobileextension.android.ui.helpers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Tab fragment base: inflates getLayoutId(), binds the subclass's views with ButterKnife and turns
 * on its options menu.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The hosting activity, set on attach.
     */
    protected Activity activity;
    /**
     * Set in onCreateView and used in onDestroyView, which the fragment lifecycle calls in that
     * order for each view.
     */
    private Unbinder unbinder;

    protected abstract int getLayoutId();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getActivity is already non-null during onAttach, so subclasses can use activity from
        // onCreate on.
        activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields, so code that checks them for null sees the view is gone.
        unbinder.unbind();
    }
}
