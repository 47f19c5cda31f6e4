/*
 * Builds the Material 3 theme that wraps the app's composable content: typography in which every
 * style uses the brand typeface, and colour schemes filled from ColorPalette values. ThemedContent
 * picks a colour scheme from its two flags and passes it, with the typography and default shapes,
 * to MaterialTheme. It then forces right-to-left layout and supplies window information to
 * everything inside. The fixed schemes and the typography are built once, when the object is first
 * used, and every call shares them; only the dynamic schemes are made per call.
 */
package app.location.ui

import com.sg.norsalor.R
import android.os.Build
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import app.amount.input.currentWindowInfo
import app.amount.input.getLocalWindowInfo

/**
 * Theme configuration for the application.
 */
object AppTheme {

    /**
     * The typeface used for every style of the app typography.
     */
    private val brandFont = FontFamily(
        Font(R.font.brand_regular, FontWeight.Normal),
        Font(R.font.brand_bold, FontWeight.Bold)
    )

    /**
     * A single regular-weight typeface.
     */
    private val secondaryFont = FontFamily(Font(R.font.secondary_regular, FontWeight.Normal))

    /**
     * Material 3 baseline typography, read only as the source of the sizes, weights, line heights
     * and spacing that appTypography copies.
     */
    private val defaultTypography = Typography()

    /**
     * Each of the fifteen Material 3 text styles is the baseline style with only fontFamily
     * replaced, so bodyLarge, for example, keeps its baseline size and weight but draws in
     * brandFont. Because brandFont declares only Normal and Bold faces, any other weight a style
     * asks for is resolved against those two. A style left out of this list would keep the
     * library's default font.
     */
    private val appTypography = Typography(
        displayLarge = defaultTypography.displayLarge.copy(fontFamily = brandFont),
        displayMedium = defaultTypography.displayMedium.copy(fontFamily = brandFont),
        displaySmall = defaultTypography.displaySmall.copy(fontFamily = brandFont),
        headlineLarge = defaultTypography.headlineLarge.copy(fontFamily = brandFont),
        headlineMedium = defaultTypography.headlineMedium.copy(fontFamily = brandFont),
        headlineSmall = defaultTypography.headlineSmall.copy(fontFamily = brandFont),
        titleLarge = defaultTypography.titleLarge.copy(fontFamily = brandFont),
        titleMedium = defaultTypography.titleMedium.copy(fontFamily = brandFont),
        titleSmall = defaultTypography.titleSmall.copy(fontFamily = brandFont),
        bodyLarge = defaultTypography.bodyLarge.copy(fontFamily = brandFont),
        bodyMedium = defaultTypography.bodyMedium.copy(fontFamily = brandFont),
        bodySmall = defaultTypography.bodySmall.copy(fontFamily = brandFont),
        labelLarge = defaultTypography.labelLarge.copy(fontFamily = brandFont),
        labelMedium = defaultTypography.labelMedium.copy(fontFamily = brandFont),
        labelSmall = defaultTypography.labelSmall.copy(fontFamily = brandFont)
    )

    private val unspecifiedColors =
        ColorFamily(
            color = Color.Unspecified,
            onColor = Color.Unspecified,
            colorContainer = Color.Unspecified,
            onColorContainer = Color.Unspecified
        )

    /**
     * Light scheme in which each listed role takes the matching ColorPalette light value, while
     * roles not named here keep lightColorScheme's defaults. ThemedContent chooses it when
     * darkTheme is false and dynamic colour is off or unavailable.
     */
    private val lightColors = lightColorScheme(
        primary = ColorPalette.primaryLight(),
        onPrimary = ColorPalette.onPrimaryLight(),
        primaryContainer = ColorPalette.primaryContainerLight(),
        onPrimaryContainer = ColorPalette.onPrimaryContainerLight(),
        inversePrimary = ColorPalette.inversePrimaryLight(),
        secondary = ColorPalette.secondaryLight(),
        onSecondary = ColorPalette.onSecondaryLight(),
        secondaryContainer = ColorPalette.secondaryContainerLight(),
        onSecondaryContainer = ColorPalette.onSecondaryContainerLight(),
        tertiary = ColorPalette.tertiaryLight(),
        onTertiary = ColorPalette.onTertiaryLight(),
        tertiaryContainer = ColorPalette.tertiaryContainerLight(),
        onTertiaryContainer = ColorPalette.onTertiaryContainerLight(),
        background = ColorPalette.backgroundLight(),
        onBackground = ColorPalette.onBackgroundLight(),
        surface = ColorPalette.surfaceLight(),
        onSurface = ColorPalette.onSurfaceLight(),
        surfaceVariant = ColorPalette.surfaceVariantLight(),
        onSurfaceVariant = ColorPalette.onSurfaceVariantLight(),
        inverseSurface = ColorPalette.inverseSurfaceLight(),
        inverseOnSurface = ColorPalette.inverseOnSurfaceLight(),
        error = ColorPalette.errorLight(),
        onError = ColorPalette.onErrorLight(),
        errorContainer = ColorPalette.errorContainerLight(),
        onErrorContainer = ColorPalette.onErrorContainerLight(),
        outline = ColorPalette.outlineLight(),
        outlineVariant = ColorPalette.outlineVariantLight(),
        scrim = ColorPalette.scrimLight(),
        surfaceBright = ColorPalette.surfaceBrightLight(),
        surfaceContainer = ColorPalette.surfaceContainerLight(),
        surfaceContainerHigh = ColorPalette.surfaceContainerHighLight(),
        surfaceContainerHighest = ColorPalette.surfaceContainerHighestLight(),
        surfaceContainerLow = ColorPalette.surfaceContainerLowLight(),
        surfaceContainerLowest = ColorPalette.surfaceContainerLowestLight(),
        surfaceDim = ColorPalette.surfaceDimLight()
    )

    /**
     * Dark counterpart of lightColors, with the same roles filled from the ColorPalette dark
     * values and chosen when darkTheme is true and no dynamic scheme applies. Keep the two lists
     * in step, so that a role added to one theme is not left at the library default in the other.
     */
    private val darkColors = darkColorScheme(
        primary = ColorPalette.primaryDark(),
        onPrimary = ColorPalette.onPrimaryDark(),
        primaryContainer = ColorPalette.primaryContainerDark(),
        onPrimaryContainer = ColorPalette.onPrimaryContainerDark(),
        inversePrimary = ColorPalette.inversePrimaryDark(),
        secondary = ColorPalette.secondaryDark(),
        onSecondary = ColorPalette.onSecondaryDark(),
        secondaryContainer = ColorPalette.secondaryContainerDark(),
        onSecondaryContainer = ColorPalette.onSecondaryContainerDark(),
        tertiary = ColorPalette.tertiaryDark(),
        onTertiary = ColorPalette.onTertiaryDark(),
        tertiaryContainer = ColorPalette.tertiaryContainerDark(),
        onTertiaryContainer = ColorPalette.onTertiaryContainerDark(),
        background = ColorPalette.backgroundDark(),
        onBackground = ColorPalette.onBackgroundDark(),
        surface = ColorPalette.surfaceDark(),
        onSurface = ColorPalette.onSurfaceDark(),
        surfaceVariant = ColorPalette.surfaceVariantDark(),
        onSurfaceVariant = ColorPalette.onSurfaceVariantDark(),
        inverseSurface = ColorPalette.inverseSurfaceDark(),
        inverseOnSurface = ColorPalette.inverseOnSurfaceDark(),
        error = ColorPalette.errorDark(),
        onError = ColorPalette.onErrorDark(),
        errorContainer = ColorPalette.errorContainerDark(),
        onErrorContainer = ColorPalette.onErrorContainerDark(),
        outline = ColorPalette.outlineDark(),
        outlineVariant = ColorPalette.outlineVariantDark(),
        scrim = ColorPalette.scrimDark(),
        surfaceBright = ColorPalette.surfaceBrightDark(),
        surfaceContainer = ColorPalette.surfaceContainerDark(),
        surfaceContainerHigh = ColorPalette.surfaceContainerHighDark(),
        surfaceContainerHighest = ColorPalette.surfaceContainerHighestDark(),
        surfaceContainerLow = ColorPalette.surfaceContainerLowDark(),
        surfaceContainerLowest = ColorPalette.surfaceContainerLowestDark(),
        surfaceDim = ColorPalette.surfaceDimDark()
    )

    private val warmLightColors = lightColorScheme(
        primary = ColorPalette.primaryWarmLight(),
        onPrimary = ColorPalette.onPrimaryWarmLight(),
        primaryContainer = ColorPalette.primaryContainerWarmLight(),
        onPrimaryContainer = ColorPalette.onPrimaryContainerWarmLight(),
        inversePrimary = ColorPalette.inversePrimaryWarmLight(),
        secondary = ColorPalette.secondaryWarmLight(),
        onSecondary = ColorPalette.onSecondaryWarmLight(),
        secondaryContainer = ColorPalette.secondaryContainerWarmLight(),
        onSecondaryContainer = ColorPalette.onSecondaryContainerWarmLight(),
        tertiary = ColorPalette.tertiaryWarmLight(),
        onTertiary = ColorPalette.onTertiaryWarmLight(),
        tertiaryContainer = ColorPalette.tertiaryContainerWarmLight(),
        onTertiaryContainer = ColorPalette.onTertiaryContainerWarmLight(),
        background = ColorPalette.backgroundWarmLight(),
        onBackground = ColorPalette.onBackgroundWarmLight(),
        surface = ColorPalette.surfaceWarmLight(),
        onSurface = ColorPalette.onSurfaceWarmLight(),
        surfaceVariant = ColorPalette.surfaceVariantWarmLight(),
        onSurfaceVariant = ColorPalette.onSurfaceVariantWarmLight(),
        inverseSurface = ColorPalette.inverseSurfaceWarmLight(),
        inverseOnSurface = ColorPalette.inverseOnSurfaceWarmLight(),
        error = ColorPalette.errorWarmLight(),
        onError = ColorPalette.onErrorWarmLight(),
        errorContainer = ColorPalette.errorContainerWarmLight(),
        onErrorContainer = ColorPalette.onErrorContainerWarmLight(),
        outline = ColorPalette.outlineWarmLight(),
        outlineVariant = ColorPalette.outlineVariantWarmLight(),
        scrim = ColorPalette.scrimWarmLight(),
        surfaceBright = ColorPalette.surfaceBrightWarmLight(),
        surfaceContainer = ColorPalette.surfaceContainerWarmLight(),
        surfaceContainerHigh = ColorPalette.surfaceContainerHighWarmLight(),
        surfaceContainerHighest = ColorPalette.surfaceContainerHighestWarmLight(),
        surfaceContainerLow = ColorPalette.surfaceContainerLowWarmLight(),
        surfaceContainerLowest = ColorPalette.surfaceContainerLowestWarmLight(),
        surfaceDim = ColorPalette.surfaceDimWarmLight()
    )

    private val coolLightColors = lightColorScheme(
        primary = ColorPalette.primaryCoolLight(),
        onPrimary = ColorPalette.onPrimaryCoolLight(),
        primaryContainer = ColorPalette.primaryContainerCoolLight(),
        onPrimaryContainer = ColorPalette.onPrimaryContainerCoolLight(),
        inversePrimary = ColorPalette.inversePrimaryCoolLight(),
        secondary = ColorPalette.secondaryCoolLight(),
        onSecondary = ColorPalette.onSecondaryCoolLight(),
        secondaryContainer = ColorPalette.secondaryContainerCoolLight(),
        onSecondaryContainer = ColorPalette.onSecondaryContainerCoolLight(),
        tertiary = ColorPalette.tertiaryCoolLight(),
        onTertiary = ColorPalette.onTertiaryCoolLight(),
        tertiaryContainer = ColorPalette.tertiaryContainerCoolLight(),
        onTertiaryContainer = ColorPalette.onTertiaryContainerCoolLight(),
        background = ColorPalette.backgroundCoolLight(),
        onBackground = ColorPalette.onBackgroundCoolLight(),
        surface = ColorPalette.surfaceCoolLight(),
        onSurface = ColorPalette.onSurfaceCoolLight(),
        surfaceVariant = ColorPalette.surfaceVariantCoolLight(),
        onSurfaceVariant = ColorPalette.onSurfaceVariantCoolLight(),
        inverseSurface = ColorPalette.inverseSurfaceCoolLight(),
        inverseOnSurface = ColorPalette.inverseOnSurfaceCoolLight(),
        error = ColorPalette.errorCoolLight(),
        onError = ColorPalette.onErrorCoolLight(),
        errorContainer = ColorPalette.errorContainerCoolLight(),
        onErrorContainer = ColorPalette.onErrorContainerCoolLight(),
        outline = ColorPalette.outlineCoolLight(),
        outlineVariant = ColorPalette.outlineVariantCoolLight(),
        scrim = ColorPalette.scrimCoolLight(),
        surfaceBright = ColorPalette.surfaceBrightCoolLight(),
        surfaceContainer = ColorPalette.surfaceContainerCoolLight(),
        surfaceContainerHigh = ColorPalette.surfaceContainerHighCoolLight(),
        surfaceContainerHighest = ColorPalette.surfaceContainerHighestCoolLight(),
        surfaceContainerLow = ColorPalette.surfaceContainerLowCoolLight(),
        surfaceContainerLowest = ColorPalette.surfaceContainerLowestCoolLight(),
        surfaceDim = ColorPalette.surfaceDimCoolLight()
    )

    private val warmDarkColors = darkColorScheme(
        primary = ColorPalette.primaryWarmDark(),
        onPrimary = ColorPalette.onPrimaryWarmDark(),
        primaryContainer = ColorPalette.primaryContainerWarmDark(),
        onPrimaryContainer = ColorPalette.onPrimaryContainerWarmDark(),
        inversePrimary = ColorPalette.inversePrimaryWarmDark(),
        secondary = ColorPalette.secondaryWarmDark(),
        onSecondary = ColorPalette.onSecondaryWarmDark(),
        secondaryContainer = ColorPalette.secondaryContainerWarmDark(),
        onSecondaryContainer = ColorPalette.onSecondaryContainerWarmDark(),
        tertiary = ColorPalette.tertiaryWarmDark(),
        onTertiary = ColorPalette.onTertiaryWarmDark(),
        tertiaryContainer = ColorPalette.tertiaryContainerWarmDark(),
        onTertiaryContainer = ColorPalette.onTertiaryContainerWarmDark(),
        background = ColorPalette.backgroundWarmDark(),
        onBackground = ColorPalette.onBackgroundWarmDark(),
        surface = ColorPalette.surfaceWarmDark(),
        onSurface = ColorPalette.onSurfaceWarmDark(),
        surfaceVariant = ColorPalette.surfaceVariantWarmDark(),
        onSurfaceVariant = ColorPalette.onSurfaceVariantWarmDark(),
        inverseSurface = ColorPalette.inverseSurfaceWarmDark(),
        inverseOnSurface = ColorPalette.inverseOnSurfaceWarmDark(),
        error = ColorPalette.errorWarmDark(),
        onError = ColorPalette.onErrorWarmDark(),
        errorContainer = ColorPalette.errorContainerWarmDark(),
        onErrorContainer = ColorPalette.onErrorContainerWarmDark(),
        outline = ColorPalette.outlineWarmDark(),
        outlineVariant = ColorPalette.outlineVariantWarmDark(),
        scrim = ColorPalette.scrimWarmDark(),
        surfaceBright = ColorPalette.surfaceBrightWarmDark(),
        surfaceContainer = ColorPalette.surfaceContainerWarmDark(),
        surfaceContainerHigh = ColorPalette.surfaceContainerHighWarmDark(),
        surfaceContainerHighest = ColorPalette.surfaceContainerHighestWarmDark(),
        surfaceContainerLow = ColorPalette.surfaceContainerLowWarmDark(),
        surfaceContainerLowest = ColorPalette.surfaceContainerLowestWarmDark(),
        surfaceDim = ColorPalette.surfaceDimWarmDark()
    )

    private val coolDarkColors = darkColorScheme(
        primary = ColorPalette.primaryCoolDark(),
        onPrimary = ColorPalette.onPrimaryCoolDark(),
        primaryContainer = ColorPalette.primaryContainerCoolDark(),
        onPrimaryContainer = ColorPalette.onPrimaryContainerCoolDark(),
        inversePrimary = ColorPalette.inversePrimaryCoolDark(),
        secondary = ColorPalette.secondaryCoolDark(),
        onSecondary = ColorPalette.onSecondaryCoolDark(),
        secondaryContainer = ColorPalette.secondaryContainerCoolDark(),
        onSecondaryContainer = ColorPalette.onSecondaryContainerCoolDark(),
        tertiary = ColorPalette.tertiaryCoolDark(),
        onTertiary = ColorPalette.onTertiaryCoolDark(),
        tertiaryContainer = ColorPalette.tertiaryContainerCoolDark(),
        onTertiaryContainer = ColorPalette.onTertiaryContainerCoolDark(),
        background = ColorPalette.backgroundCoolDark(),
        onBackground = ColorPalette.onBackgroundCoolDark(),
        surface = ColorPalette.surfaceCoolDark(),
        onSurface = ColorPalette.onSurfaceCoolDark(),
        surfaceVariant = ColorPalette.surfaceVariantCoolDark(),
        onSurfaceVariant = ColorPalette.onSurfaceVariantCoolDark(),
        inverseSurface = ColorPalette.inverseSurfaceCoolDark(),
        inverseOnSurface = ColorPalette.inverseOnSurfaceCoolDark(),
        error = ColorPalette.errorCoolDark(),
        onError = ColorPalette.onErrorCoolDark(),
        errorContainer = ColorPalette.errorContainerCoolDark(),
        onErrorContainer = ColorPalette.onErrorContainerCoolDark(),
        outline = ColorPalette.outlineCoolDark(),
        outlineVariant = ColorPalette.outlineVariantCoolDark(),
        scrim = ColorPalette.scrimCoolDark(),
        surfaceBright = ColorPalette.surfaceBrightCoolDark(),
        surfaceContainer = ColorPalette.surfaceContainerCoolDark(),
        surfaceContainerHigh = ColorPalette.surfaceContainerHighCoolDark(),
        surfaceContainerHighest = ColorPalette.surfaceContainerHighestCoolDark(),
        surfaceContainerLow = ColorPalette.surfaceContainerLowCoolDark(),
        surfaceContainerLowest = ColorPalette.surfaceContainerLowestCoolDark(),
        surfaceDim = ColorPalette.surfaceDimCoolDark()
    )

    /**
     * Both flags default to false, so a bare ThemedContent { ... } gets lightColors,
     * appTypography, default Shapes, right-to-left layout and the window info local. Callers
     * decide darkTheme themselves, because nothing here reads the system dark-mode setting.
     */
    @Composable
    fun ThemedContent(
        darkTheme: Boolean = false,
        dynamicColor: Boolean = false,
        content: @Composable () -> Unit
    ) {
        // The first matching branch wins, so a usable dynamic scheme takes precedence over both
        // fixed schemes. With dynamicColor=true and darkTheme=true, API 31 gives
        // dynamicDarkColorScheme, while API 30 skips the first branch and gives darkColors. With
        // both flags false the result is lightColors.
        val colorScheme = when {
            // Dynamic schemes exist only from Android 12 (S, API 31), so on older versions the
            // dynamicColor flag is ignored and the fixed schemes are used.
            dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                val context = LocalContext.current
                // The scheme is derived from the system-provided dynamic colours through context
                // and is rebuilt on every recomposition of ThemedContent, unlike the fixed
                // schemes, which are created once.
                if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
            }
            darkTheme -> darkColors
            else -> lightColors
        }

        // Shapes() is the Material default set, so corner sizes are not themed by this code.
        MaterialTheme(
            colorScheme = colorScheme,
            shapes = Shapes(),
            typography = appTypography
        ) {
            // These locals are provided inside MaterialTheme, so content sees the theme and the
            // locals together. Rtl applies to all content whatever the device locale: a Row of A
            // then B puts A at the right edge, and start padding lands on the right. The local
            // returned by getLocalWindowInfo() receives currentWindowInfo() as evaluated at this
            // point of composition.
            CompositionLocalProvider(
                LocalLayoutDirection provides LayoutDirection.Rtl,
                getLocalWindowInfo() provides currentWindowInfo()
            ) {
                // Content runs innermost, so any composable in it can read the MaterialTheme
                // values, the layout direction and the window info.
                content()
            }
        }
    }
}
