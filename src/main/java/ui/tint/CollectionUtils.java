/*
 * Small UI helpers. withAlpha scales a colour's alpha, and createTintList builds a four-state
 * colour list from theme attributes through resolveColor and resolveFloat. getTintedDrawable wraps
 * a drawable and applies that list, but only for views implementing IndeterminateCheckable.
 * titlesOf collects the titles of non-null orders.
 */
package ui.tint;

import app.model2.Order2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.ArrayList;
import java.util.List;

public class CollectionUtils
{

    /**
     * Multiplies the existing alpha by the factor and keeps the RGB channels, e.g. alpha 255 with
     * factor 0.5 gives round(127.5) = 128.
     */
    public static int withAlpha(int color, float alpha) {
        final int alpha1 = Color.alpha(color);

        int newAlpha = Math.round(alpha1 * alpha);
        return Color.argb(
                newAlpha,
                Color.red(color),
                Color.green(color),
                Color.blue(color)
                         );
    }


    private static ColorStateList createTintList(Context context) {
        // ColorStateList uses the first matching state set, so a disabled view gets the dimmed
        // colour even when checked, and the wildcard last catches everything else.
        int[][] states = new int[][]{
                                        new int[]{-android.R.attr.state_enabled},
                                        new int[]{2130969700},
                                        new int[]{android.R.attr.state_checked},
                                        StateSet.WILD_CARD
                                    };
        int[] colors = new int[4];
        // Dark grey and cyan are used when the theme does not define the attribute.
        int primaryTextColor = resolveColor(context, 2130969049, Color.DKGRAY);
        int accentColor = resolveColor(context, 2130969047, Color.CYAN);
        // The disabled colour is the primary colour with its alpha scaled by the theme's
        // disabledAlpha, or by 0.25 when that attribute does not resolve.
        colors[0] = withAlpha(primaryTextColor,
                              resolveFloat(context, android.R.attr.disabledAlpha, 0.25f)
                             );
        colors[1] = primaryTextColor;
        colors[2] = accentColor;
        colors[3] = primaryTextColor;
        return new ColorStateList(states, colors);
    }

    /**
     * Null entries are skipped; a null list throws NullPointerException on iteration.
     */
    public static List<String> titlesOf(List<Order2> orders) {
        List<String> titles = new ArrayList<>();
        for (Order2 order : orders) {
            if (order != null) {
                titles.add(order.getTitle());
            }
        }
        return titles;
    }

    private static int resolveColor(Context context, @AttrRes int resAttrId, int defValue) {
        Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(new int[]{resAttrId});
        try {
            return a.getColor(0, defValue);
        } finally {
            // Recycling in finally releases the typed array even if getColor throws.
            a.recycle();
        }
    }

    private static float resolveFloat(Context context, @AttrRes int attribute, float defaultAlpha) {
        TypedValue outValue = new TypedValue();
        boolean resolved = context.getTheme()
                                  .resolveAttribute(attribute, outValue, true);
        // Passing true resolves attribute references down to the final value before reading the
        // float.
        return resolved ? outValue.getFloat() : defaultAlpha;
    }

    public static Drawable getTintedDrawable(View view, @DrawableRes
    int drawableResId) {
        Drawable drawable;
        // Checked before any drawable work, so other views fail immediately with
        // IllegalArgumentException.
        if (!(view instanceof IndeterminateCheckable)) {
            throw new IllegalArgumentException("view must implement IndeterminateCheckable");
        }
        ColorStateList tintList = createTintList(view.getContext());
        Drawable wrapDrawable = ContextCompat.getDrawable(view.getContext(), drawableResId);
        wrapDrawable = DrawableCompat.wrap(wrapDrawable);
        // The tint is applied only when wrapping produced a drawable; otherwise null is returned.
        if (wrapDrawable != null) {
            DrawableCompat.setTintList(wrapDrawable, tintList);
        }
        drawable = wrapDrawable;
        return drawable;
    }
}
