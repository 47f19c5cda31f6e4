package app.hilt.fragment

import app.model2.DrataNoSettlementRespiteData
import com.sg.norsalor.business.exception.BusinessException

sealed interface SettlementRespiteState {
    data object Loading : SettlementRespiteState

    /**
     * Nullable, although the view model always sets it.
     */
    data class Loaded(
        val surplusSettlementRespiteData: DrataNoSettlementRespiteData,
        val originalOrderSettlementRespite: Int?,
    ) : SettlementRespiteState

    /**
     * A business error, or another failure wrapped in one ("the operation failed").
     */
    data class Error(val e: BusinessException) : SettlementRespiteState
}
