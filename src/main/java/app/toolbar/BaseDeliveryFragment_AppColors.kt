package app.toolbar

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.format.TopBar
import com.sg.norsalor.R

/** The medical specifications screen's title bar. */
object BaseDeliveryFragment_AppColors {
    fun topBar(): @Composable () -> Unit = { TopBar(stringResource(R.string.medical_spec_title)) }
}
