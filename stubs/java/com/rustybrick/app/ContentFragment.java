// Stand-in for the maker's unpublished library (com.rustybrick.app.ContentFragment): a screen that
// creates its content view once, keeps it while it is on the back stack and initialises it with
// initContent, telling whether the view was kept (restored).
package com.rustybrick.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.rustybrick.app.state.FragmentState;

public abstract class ContentFragment extends Fragment {
    private View contentView;
    private boolean restored;

    public abstract String getFragmentName();

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected void initContent(Bundle args, FragmentState savedInstanceState) {
    }

    public String getTitle(Context context) {
        return null;
    }

    public boolean consumesBack() {
        return false;
    }

    public void onBackPressed() {
        ((BaseActivity) getActivity()).navigateBack();
    }

    protected View findView(int id) {
        return contentView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        restored = contentView != null;
        if (!restored)
            contentView = createContentView(inflater, container, savedInstanceState);
        else if (contentView.getParent() != null)
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initContent(getArguments(), new FragmentState(restored));
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        updateTitle();
    }

    private void updateTitle() {
        BaseActivity activity = (BaseActivity) getActivity();
        String title = getTitle(activity);
        if (title != null && activity.isMainContainer(getId()))
            activity.setTitle(title);
    }
}
