package com.sg.norsalor.ui.base;

import android.util.SparseArray;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.sg.norsalor.R;

/**
 * Base of the app's fragments: sets the host's toolbar title, reports when the toolbar is
 * attached or detached and when the fragment becomes visible to the user.
 */
public abstract class BaseFragment extends Fragment {

    /** String resource of the title shown while this fragment is on screen; 0 keeps the host's. */
    public int getTitleRes() {
        return 0;
    }

    /** Reloads what the page shows; a page of the tour screen's pager overrides it. */
    public void refresh() {
    }

    private final SparseArray<View> viewCache = new SparseArray<>();

    private Toolbar hostToolbar() {
        return getView() != null ? getView().getRootView().findViewById(R.id.toolbar) : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        viewCache.clear();
        final Toolbar toolbar = hostToolbar();
        if (toolbar != null) {
            setupToolbar(toolbar);
            toolbar.post(() -> {
                if (isResumed())
                    onToolbarAttached(toolbar);
            });
        }
    }

    @Override
    public void onPause() {
        Toolbar toolbar = hostToolbar();
        if (toolbar != null)
            onToolbarDetached(toolbar);
        super.onPause();
    }

    public void setupToolbar(Toolbar toolbar) {
        if (getTitleRes() != 0)
            toolbar.setTitle(getString(getTitleRes()));
    }

    public void onToolbarAttached(Toolbar toolbar) {
    }

    public void onToolbarDetached(Toolbar toolbar) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        onUserVisibilityChanged(isVisibleToUser);
    }

    public void onUserVisibilityChanged(boolean isVisibleToUser) {
    }

    /** A view of the host screen (toolbar action views included), looked up once. */
    public View getCachedView(int id) {
        View view = viewCache.get(id);
        if (view == null && getView() != null) {
            view = getView().getRootView().findViewById(id);
            if (view != null)
                viewCache.put(id, view);
        }
        return view;
    }
}
