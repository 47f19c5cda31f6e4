/*
 * Reads private TabLayout state by reflection after construction and, in scrollable mode,
 * reapplies the tab strip's padding and gravity and each tab's minimum width and layout params.
 * The values are snapshots taken in the constructor, so later changes to the parent's mode or
 * gravity are not seen here. Reflection depends on the library's private field names. Any
 * exception is printed and the strip keeps the parent's own layout.
 */
package com.sg.norsalor.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;

public class DmTabLayout extends TabLayout {

    private int tabMode;
    private int contentInsetStart;
    private int tabPaddingStart;
    private int requestedTabMinWidth;
    private int invalidWidth;
    private int scrollableTabMinWidth;
    private int tabGravity;
    private LinearLayout slidingTabIndicator;

    public DmTabLayout(Context context, AttributeSet attrs){
        super(context,attrs);
        // Runs after super, so the parent has already read its XML attributes into the fields
        // copied here.
        readTabLayoutFields();
    }

    private void readTabLayoutFields() {
        try {
            Field mode = TabLayout.class.getDeclaredField("mode");
            mode.setAccessible(true);
            tabMode = mode.getInt(this);
            Field contentInsetStart = TabLayout.class.getDeclaredField("contentInsetStart");
            contentInsetStart.setAccessible(true);
            this.contentInsetStart = contentInsetStart.getInt(this);
            Field tabPaddingStart = TabLayout.class.getDeclaredField("tabPaddingStart");
            tabPaddingStart.setAccessible(true);
            this.tabPaddingStart = tabPaddingStart.getInt(this);
            Field requestedTabMinWidth = TabLayout.class.getDeclaredField("requestedTabMinWidth");
            requestedTabMinWidth.setAccessible(true);
            this.requestedTabMinWidth = requestedTabMinWidth.getInt(this);
            Field invalidWidth = TabLayout.class.getDeclaredField("INVALID_WIDTH");
            invalidWidth.setAccessible(true);
            this.invalidWidth = invalidWidth.getInt(this.invalidWidth);
            Field requestMinWidth = TabLayout.class.getDeclaredField("scrollableTabMinWidth");
            requestMinWidth.setAccessible(true);
            this.scrollableTabMinWidth = requestMinWidth.getInt(this);
            Field tabGravity = TabLayout.class.getDeclaredField("tabGravity");
            tabGravity.setAccessible(true);
            this.tabGravity = tabGravity.getInt(this);
            Field slidingTabIndicator = TabLayout.class.getDeclaredField("slidingTabIndicator");
            slidingTabIndicator.setAccessible(true);
            this.slidingTabIndicator = (LinearLayout) slidingTabIndicator.get(this);
            // An exception partway through leaves the later fields at their defaults and skips
            // this step.
            if (this.tabMode == MODE_SCROLLABLE)
                applyModeAndGravity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyModeAndGravity() {
        int paddingStart = 0;
        if (tabMode == MODE_SCROLLABLE) {
            // Offset the tabs by the content inset, less the padding the tabs already have
            paddingStart = Math.max(0, contentInsetStart - tabPaddingStart);
        }
        ViewCompat.setPaddingRelative(slidingTabIndicator, paddingStart, 0, 0, 0);
        switch (tabMode) {
            case MODE_SCROLLABLE:
                // Scrollable tabs are packed toward the end of the strip.
                slidingTabIndicator.setGravity(Gravity.END);
                break;
            case MODE_FIXED:
                slidingTabIndicator.setGravity(Gravity.FILL);
                break;
        }
        updateTabViews(true);
    }

    private int getTabMinWidth() {
        // requestedTabMinWidth equal to invalidWidth means no explicit minimum was set.
        if (requestedTabMinWidth != invalidWidth) {
            // If we have been given a min width, use it
            return requestedTabMinWidth;
        }
        // Else, we'll use the default value
        return tabMode == MODE_SCROLLABLE ? scrollableTabMinWidth : 0;
    }


    private void updateTabViewLayoutParams(LinearLayout.LayoutParams lp) {
        lp.width = 0;
        lp.weight = 1;
        // Only fixed mode with fill gravity gets width 0 and weight 1, so the tabs share the strip
        // equally; every other combination wraps its content.
        if (tabMode != MODE_FIXED || tabGravity != GRAVITY_FILL) {
            lp.width = LayoutParams.WRAP_CONTENT;
            lp.weight = 0;
        }
    }

    private void updateTabViews(boolean requestLayout) {
        for (int i = 0; i < slidingTabIndicator.getChildCount(); i++) {
            View child = slidingTabIndicator.getChildAt(i);
            child.setMinimumWidth(getTabMinWidth());
            updateTabViewLayoutParams((LinearLayout.LayoutParams) child.getLayoutParams());
            if (requestLayout) {
                // Each tab is re-laid out so the new width rules take effect.
                child.requestLayout();
            }
        }
    }
}
