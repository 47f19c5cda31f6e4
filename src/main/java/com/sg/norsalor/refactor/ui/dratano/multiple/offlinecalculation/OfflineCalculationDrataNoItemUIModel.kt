/*
 * Carries one product row's display state for offline calculation, pairing the product with its
 * fee, price, weight and volume results and its expiry-policy details.
 */
package com.sg.norsalor.refactor.ui.dratano.multiple.offlinecalculation

import app.model2.Product2

/**
 * As a data class, equality and copy cover all ten properties.
 */
data class OfflineCalculationDrataNoItemUIModel(
    val uiId: String,
    val productData: Product2,
    val trackingFactor: String?,
    val fee: CalculationResult,
    val price: CalculationResult,
    val norriLiaInfo: String?,
    val quantityOfSelectedUnit: String,
    val productExpDatesAndPoliciesUIModel: ProductExpDatesAndPoliciesUiModel,
    val weight: CalculationResult,
    val volume: CalculationResult
)
