/*
 * Serializable holder of a label, a list of inventory-and-forced-plan options and the selected
 * one, which is nullable.
 */
package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection

import app.model2.OrderInventoryAndForcedPlanData
import java.io.Serializable

data class ProductTFUiModel(
    val label: String,
    val list: List<OrderInventoryAndForcedPlanData>,
    val selectedInventoryAndForcedPlan: OrderInventoryAndForcedPlanData?
): Serializable
