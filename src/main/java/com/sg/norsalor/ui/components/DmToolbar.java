/*
 * Toolbar that inflates its own layout for title, drawer icon and logo, and reports once when the
 * action menu view is attached. initViews runs from the constructor and wires the views plus a
 * global-layout listener. That listener sets menuAdded and calls the listener once an
 * ActionMenuView is the last child, then unregisters itself. setTitle and setLogo are overridden
 * to work with the custom views instead of the built-in ones.
 */
package com.sg.norsalor.ui.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import com.sg.norsalor.R;

public class DmToolbar extends Toolbar {

    OnMenuAddedToToolbarListener menuAddedListener;
    private ImageView ivDrawer;
    private Drawable logoDrawable;
    private int logoResId;
    private ImageView ivLogo;
    private Context context;
    private TextView titleView;
    private boolean menuAdded = false;

    public DmToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    void initViews() {
        // getParent() is still null inside the constructor, so inflate returns the layout's root
        // unattached and addView adds it.
        View inflate = inflate(context, R.layout.dm_toolbar_view, (ViewGroup) getParent());
        addView(inflate);
        titleView = (TextView) inflate.findViewById(R.id.tvTitle);
        ivDrawer = (ImageView) inflate.findViewById(R.id.ivDrawer);
        ivLogo = (ImageView) inflate.findViewById(R.id.iv_dmtoolbar_logo);
        // The logo is applied only here; an explicit drawable wins over a resource id.
        if (logoDrawable != null)
            ivLogo.setImageDrawable(logoDrawable);
        else if (logoResId != 0)
            ivLogo.setImageResource(logoResId);
        final Toolbar toolbar = this;
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Checks only the last child, and runs on every layout until a menu shows up.
                if (getChildAt(getChildCount() - 1) instanceof ActionMenuView) {
                    menuAdded = true;
                    toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (menuAddedListener != null)
                        menuAddedListener.onMenuAddedToToolbar();
                }
            }
        });
    }

    public boolean isMenuAdded() {
        return menuAdded;
    }

    public ImageView getIvDrawer() {
        return ivDrawer;
    }

    public ImageView getIvLogo() {
        return ivLogo;
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
        getChildCount();
    }

    @Override
    public void setLogo(Drawable logo) {
        // Only stores the drawable; it is shown only if stored before initViews runs.
        logoDrawable = logo;
    }

    @Override
    public void setLogo(@DrawableRes int resId) {
        logoResId = resId;
    }

    public void setOnMenuAddedToToolbarListener(OnMenuAddedToToolbarListener listener) {
        menuAddedListener = listener;
    }

    /**
     * Sets only the custom title view; it is created in the constructor, so it exists before any
     * call from outside, but not yet while the parent constructor runs.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (titleView != null)
            titleView.setText(title);
    }

    public interface OnMenuAddedToToolbarListener {
        public void onMenuAddedToToolbar();
    }
}
