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
     * Carries only business errors. Other failures never reach this state.
     */
    data class Error(val e: BusinessException) : SettlementRespiteState
}
