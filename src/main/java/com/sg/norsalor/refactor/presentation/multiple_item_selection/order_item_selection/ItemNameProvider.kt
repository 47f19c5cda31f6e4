/*
 * Exposes, as a composable, the display name of an Attribute, which is its name property.
 */
package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection

import androidx.compose.runtime.Composable
import app.model2.Attribute

internal object ItemNameProvider {
    @Composable
    fun itemName(it: Attribute): String = it.name
}
