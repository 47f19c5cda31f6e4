/*
 * Wraps an optional vector icon in a Material 3 BadgedBox and adds a badge at the top end only
 * while showBadge is true.
 */
package app.amount.input

import com.sg.norsalor.R
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource

object BadgedIconHolder {

    @Composable
    fun BadgedIcon(vector: ImageVector?, showBadge: Boolean) {
        BadgedBox(
            badge = { if (showBadge) Badge(modifier = Modifier.align(Alignment.TopEnd)) },
            content = {
                vector?.let { img ->
                    Icon(
                        imageVector = img,
                        contentDescription = stringResource(id = R.string.right_icon_desc)
                    )
                }
            }
        )
    }
}
