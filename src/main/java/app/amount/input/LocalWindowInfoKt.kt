/*
 * Sorts the current screen into one of four WindowInfo device types using LocalConfiguration. A
 * smallest width under 720 dp selects the phone pair and anything wider selects the tablet pair.
 * Width below height means portrait, and isLandscape reads the chosen type back.
 */
package app.amount.input

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalConfiguration

/**
 * If this is read with no provider, the default factory runs error and throws
 * IllegalStateException.
 */
private val LocalWindowInfo = staticCompositionLocalOf<WindowInfo> {
    error("Should be provided in DSDTheme")
}

@Composable
fun currentWindowInfo(): WindowInfo {
    val configuration = LocalConfiguration.current

    // For example, 411x891 dp has a smallest width of 411, which is under 720, and is taller than
    // wide, so it gives InvoiceDocType. Equal width and height fall into the landscape branch.
    val state = if (configuration.smallestScreenWidthDp < 720) {
        if (configuration.screenWidthDp < configuration.screenHeightDp) {
            // Phone portrait
            WindowInfo(
                deviceType = WindowInfo.DeviceType.InvoiceDocType
            )
        } else {
            // Phone landscape
            WindowInfo(
                deviceType = WindowInfo.DeviceType.OrderDocType
            )
        }
    } else {
        if (configuration.screenWidthDp < configuration.screenHeightDp) {
            // Tablet portrait
            WindowInfo(
                deviceType = WindowInfo.DeviceType.ReturnDocType
            )
        } else {
            // Tablet landscape
            WindowInfo(
                deviceType = WindowInfo.DeviceType.QuotationDocType
            )
        }
    }
    return state
}

internal fun getLocalWindowInfo() = LocalWindowInfo


/**
 * Returns true only for OrderDocType and QuotationDocType.
 */
internal fun WindowInfo.isLandscape() = deviceType == WindowInfo.DeviceType.OrderDocType || deviceType == WindowInfo.DeviceType.QuotationDocType
