// Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.ColorTemplate (the chart library is
// not served by the registries): colours from colour resource ids.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

public class ColorTemplate {

    public static List<Integer> createColors(Resources resources, int[] colorIds) {
        List<Integer> colors = new ArrayList<>();
        for (int id : colorIds)
            colors.add(resources.getColor(id));
        return colors;
    }
}
