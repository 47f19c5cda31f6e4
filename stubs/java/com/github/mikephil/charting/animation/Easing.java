// Stand-in for MPAndroidChart's com.github.mikephil.charting.animation.Easing (the chart library is not
// served by the registries): the easing option the tour chart animates with.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseInOutQuad
    }
}
