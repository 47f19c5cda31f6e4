package app.orderitem

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sg.norsalor.R

object DsdBadgeText {

    @Composable
    fun RowScope.Content() {
        Text(
            text = stringResource(R.string.dsdBadgeMessage),
            modifier = Modifier.padding(horizontal = 4.dp),
            fontSize = 12.sp,
            maxLines = 1,
        )
    }

}
