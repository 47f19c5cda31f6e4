/*
 * Maps a stored Long to a mode; any value besides 0, 1 or 2 yields null.
 */
package app.sync

enum class FeatureMode(val value: Long) {
    Disable(0L),
    Warning(1L),
    Enable(2L);

    companion object {
        @JvmStatic
        fun valueOf(value: Long): FeatureMode? =
            entries.find { it.value == value }
    }
}
