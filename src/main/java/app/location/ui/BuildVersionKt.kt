/*
 * Top-level checks of the device's API level against O and S.
 */
package app.location.ui

import android.os.Build

fun isAtLeastO(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
}

fun isAtLeastS(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
}
