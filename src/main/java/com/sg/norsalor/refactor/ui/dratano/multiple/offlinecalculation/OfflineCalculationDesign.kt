package com.sg.norsalor.refactor.ui.dratano.multiple.offlinecalculation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import app.icons.Icons2

/** The screen's pill badge (the first commit's designsystem.DSDRoundedFatBadge, found nowhere): a rounded row in the given colours. */
@Composable
fun DSDRoundedFatBadge(
    containerColor: Color,
    contentColor: Color,
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    Row(
        modifier.background(containerColor, RoundedCornerShape(50)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CompositionLocalProvider(LocalContentColor provides contentColor) { content() }
    }
}

/** The fee badge's icon (the first commit's icons.Money, found nowhere): a banknote, 16 by 16. */
val Icons2.Money: ImageVector
    get() = moneyIcon

private val moneyIcon: ImageVector by lazy {
    ImageVector.Builder("Money", 16.dp, 16.dp, 16f, 16f).path(fill = SolidColor(Color.Black)) {
        moveTo(0f, 3f); lineTo(16f, 3f); lineTo(16f, 13f); lineTo(0f, 13f); close()
        moveTo(8f, 5.5f); arcTo(2.5f, 2.5f, 0f, true, false, 8f, 10.5f); arcTo(2.5f, 2.5f, 0f, true, false, 8f, 5.5f); close()
    }.build()
}
