package app.hilt.fragment

import model.SettlementRespiteData
import com.sg.norsalor.business.exception.BusinessException

sealed interface SettlementRespiteState {
    data object Loading : SettlementRespiteState

    /**
     * Nullable, although the view model always sets it.
     */
    data class Loaded(
        val surplusSettlementRespiteData: SettlementRespiteData,
        val originalOrderSettlementRespite: Int?,
    ) : SettlementRespiteState

    /**
     * Carries only business errors. Other failures never reach this state.
     */
    data class Error(val e: BusinessException) : SettlementRespiteState
}
