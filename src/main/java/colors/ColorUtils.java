package colors;

import android.content.Context;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

public class ColorUtils {

    /**
     * The colour resource as "#RRGGBB"; the alpha byte is dropped.
     */
    public static String getColorHex(Context context, @ColorRes int color) {
        return String.format("#%06X", ContextCompat.getColor(context, color) & 0xFFFFFF);
    }
}
