package com.sg.norsalor.refactor.ui.dratano.multiple.offlinecalculation

import app.format.OperationState

/** The offline estimate of one document as OfflineCalculationViewModel fills it. */
data class OrderUiState(
    val operationState: OperationState,
    val plantId: Long?,
    val storeId: Long?,
    val customerDebitAmount: String?,
    val allowedDebts: String?,
    val customerSettlementPeriod: CalculationResult,
    val itemsCount: String,
    val documentPrice: CalculationResult,
    val description: String?,
    val executedPolicies: List<OfflineCalculationDrataNoItemUIModel>,
    val documentExtraWeightUnit: String?,
    val documentExtraWeight: CalculationResult,
    val documentExtraVolumeUnit: String?,
    val documentExtraVolume: CalculationResult,
)
