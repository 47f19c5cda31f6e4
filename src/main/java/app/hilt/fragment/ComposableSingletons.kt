/*
 * Holds fixed composable lambdas, each showing one string resource as Material 3 text: one plain
 * title slot and three slots with a row receiver.
 */
package app.hilt.fragment

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * The lambdas are created once and shared by every caller.
 */
internal object ComposableSingletons {
	val titleText: @Composable () -> Unit = {
		Text(text = stringResource(id = 2131888964))
	}

	/**
	 * The RowScope receiver fits slots that take row-scoped content.
	 */
	val firstButtonText: @Composable RowScope.() -> Unit = {
		Text(text = stringResource(id = 2131886432))
	}

	val secondButtonText: @Composable RowScope.() -> Unit = {
		Text(text = stringResource(id = 2131886268))
	}

	val thirdButtonText: @Composable RowScope.() -> Unit = {
		Text(text = stringResource(id = 2131886660))
	}
}
