package app.hilt.fragment

import app.service.SummaryRepository
import app.model2.OrderData
import app.model2.DrataNoSettlementRespiteData

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.sg.norsalor.business.exception.BusinessException

import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import dagger.hilt.android.lifecycle.HiltViewModel

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import timber.log.Timber

/**
 * Built only through RespiteViewModelFactory, which supplies orderId.
 */
@HiltViewModel(assistedFactory = RespiteViewModelFactory::class)
class RespiteViewModel @AssistedInject constructor(
    private val orderBiz: SummaryRepository,
    @Assisted
    private val orderId: Long,
) : ViewModel() {
    /**
     * Stays Loading until the init coroutine finishes or the handler sees its failure.
     */
    private val mutableState = MutableStateFlow<SettlementRespiteState>(SettlementRespiteState.Loading)

    val state: StateFlow<SettlementRespiteState> = mutableState.asStateFlow()

    // Business errors are shown as state; anything else is logged and shown as "the operation failed"
    private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        if (exception is BusinessException) {
            mutableState.update {
                SettlementRespiteState.Error(e = exception)
            }
        } else {
            Timber.tag(RespiteViewModel::class.simpleName!!)
                .e(exception)
            mutableState.update {
                SettlementRespiteState.Error(e = BusinessException(2131889183, exception))
            }
        }
    }

    init {
        // Both repository calls run on IO. A throw in either skips the Loaded update.
        viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
            val details: DrataNoSettlementRespiteData = orderBiz.findSummaryDetail(orderId)
            // If getOrder returns another type, the cast throws; the handler shows it as an error.
            val order = orderBiz.loadOrder(orderId, false, false) as OrderData
            mutableState.update {
                SettlementRespiteState.Loaded(
                    details,
                    originalOrderSettlementRespite = order.settlementPeriod.toInt()
                )
            }
        }
    }
}
