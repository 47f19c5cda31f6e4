/*
 * Holds the look and timing settings for a guided tour: an animation delay, duration and
 * interpolator, a typeface, padding, flags and three colours. Only the start delay and the
 * interpolator have setters, so every other value keeps the default given here.
 */
package com.sg.norsalor.guide;

import android.graphics.Color;
import android.graphics.Typeface;

import anim.DefaultInterpolator;
import anim.Interpolator;

public class TourStyle {
    /**
     * One shared instance is the default for every style, so styles that keep the default
     * interpolator share the same object.
     */
    public static final Interpolator defaultInterpolator = new DefaultInterpolator();
    private long startDelay = 0;
    private Typeface typeface = Typeface.DEFAULT_BOLD;
    private long duration = 300;
    private Interpolator interpolator = defaultInterpolator;
    private int padding = 10;
    private boolean visible = false;
    private boolean dismissible = false;

    /**
     * Color.parseColor reads eight hex digits as alpha followed by RGB, so the background is drawn
     * partly transparent, while the six-digit text and icon colours are fully opaque.
     */
    private int backgroundColor = Color.parseColor("#c6050505");
    private int textColor = Color.parseColor("#ffffff");
    private int iconColor = Color.parseColor("#ffffff");

    public long getStartDelay() {
        return startDelay;
    }

    public void setStartDelay(long value) {
        startDelay = value;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public long getDuration() {
        return duration;
    }

    public Interpolator getInterpolator() {
        return interpolator;
    }

    public void setInterpolator(Interpolator value) {
        interpolator = value;
    }

    public int getPadding() {
        return padding;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getIconColor() {
        return iconColor;
    }
}
