package com.tallevex.ui;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Tab page of MainActivity. Subclasses inflate mRootView once in onCreateView and return it on
 * every later call, and decide themselves when loadData runs.
 */
public abstract class BaseFragment extends Fragment {

    protected View mRootView;

    /**
     * Fetches the page's data from the server and shows it.
     */
    protected abstract void loadData();
}
