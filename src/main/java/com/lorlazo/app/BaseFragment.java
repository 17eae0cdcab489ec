package com.lorlazo.app;

import android.content.Context;

import com.rustybrick.app.ContentFragment;

/**
 * A screen of MainActivity.
 */
public abstract class BaseFragment extends ContentFragment {
    protected MainActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainActivity) context;
    }

    /**
     * Screens that need the network are shown only when it is there.
     */
    public boolean requiresInternet() {
        return false;
    }
}
