// Stand-in for the dorvinix printer SDK sample's toast helper (not in the first commit, not on a
// public registry): shows a short toast.
package com.dorvinix.example.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
