/*
 * Runs order requests through OrderSubmitter and hands their progress and outcomes to the UI as
 * LiveData. Each public method starts its own coroutine on the IO dispatcher and collects a
 * Resource2 flow, so every update is posted with postValue rather than set directly. Both methods
 * write to the same loading flag. fetchDrataNo reports a SalesDocument or an error, while
 * submitOrder reports a SalesResponse or an error paired with an optional response. submitOrder
 * also keeps the success message as a token.
 */
package product.selection

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.model2.SalesDocument
import app.model2.OrderData
import app.model2.SalesResponse

import app.sales.result.Resource2
import app.sales.sync.OrderSubmitter

import com.sg.norsalor.cl.http.CommunicationException
import com.sg.norsalor.cl.http.exception.LoginException
import com.sg.norsalor.cl.http.exception.ServerBizException

import dagger.hilt.android.scopes.ActivityScoped

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@ActivityScoped
class DrataNoViewModel @Inject constructor(
    private val orderUseCase: OrderSubmitter
) : ViewModel() {

    val loadingLiveData: LiveData<Boolean>
        get() = _loadingLiveData

    /**
     * Starts as false, so observers see the not-loading state before any request is made.
     */
    private val _loadingLiveData = MutableLiveData(false)

    val productDrataNoLiveData: LiveData<SalesDocument>
        get() = _productDrataNoLiveData

    private val _productDrataNoLiveData = MutableLiveData<SalesDocument>()

    val errorLiveData: LiveData<UiErrorModel>
        get() = _errorLiveData

    private val _errorLiveData = MutableLiveData<UiErrorModel>()

    val drataNoResultLiveData: LiveData<Pair<UiErrorModel, SalesResponse?>>
        get() = _drataNoResultLiveData
    private val _drataNoResultLiveData = MutableLiveData<Pair<UiErrorModel, SalesResponse?>>()

    val drataNoDataLiveData: LiveData<SalesResponse>
        get() = _drataNoDataLiveData
    private val _drataNoDataLiveData = MutableLiveData<SalesResponse>()
    /**
     * Stays null until a submitOrder call succeeds, and each later success overwrites it.
     */
    private var _authToken: String? = null

    val authToken: String?
        get() = _authToken

    /**
     * Callers pass the message before the title, but the values are handed to UiErrorModel in its
     * title-then-message order.
     */
    private fun postError(e: Exception, messageResId: Int?, titleResId: Int) {
        _errorLiveData.postValue(UiErrorModel(e, titleResId, messageResId))
    }

    /**
     * Each call launches a separate collection. Overlapping calls post into the same LiveData, and
     * whichever posts last is what observers keep.
     */
    fun fetchDrataNo(orderId: Long?, data: OrderData) {
        viewModelScope.launch(Dispatchers.IO) {
            orderUseCase.submitOrder(orderId, data).collect { resource2 ->
                when (resource2) {
                    is Resource2.Failure -> {
                        val e = resource2.exception
                        // raw string resource ids for the error dialog title and message
                        when (e) {
                            is CommunicationException -> {
                                // For communication failures, the exception's errorCode is used as
                                // the message resource id.
                                postError(e, e.errorCode, 2131886249)
                            }

                            is LoginException -> {
                                // Login failures take their message id from errorCode in the same
                                // way.
                                postError(e, e.errorCode, 2131886249)
                            }

                            is ServerBizException -> {
                                // Server business errors pass a null message, so only the title is
                                // supplied.
                                postError(e, null, 2131886249)
                            }

                            else -> {
                                // Any other exception gets the same title and a fixed message id.
                                postError(e, 2131889183, 2131886249)
                            }
                        }
                        _loadingLiveData.postValue(false)
                    }

                    Resource2.Loading -> _loadingLiveData.postValue(true)
                    is Resource2.Success -> {
                        // The result is converted with toData before posting, so observers always
                        // receive a SalesDocument.
                        _productDrataNoLiveData.postValue(resource2.data.toData())
                        _loadingLiveData.postValue(false)
                    }

                    is Resource2.ErrorWithExtraData -> {}
                }
            }
        }
    }

    fun submitOrder(
        allowFetching: Boolean,
        coaAuthenticationToken: String,
        allowReissueAuthCode: Boolean,
        allowRequestNewAccessToken: Boolean,
        getInvoiceToken: Boolean,
        preparedOrderData: OrderData,
        originalOrderData: OrderData
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            orderUseCase.sendPreparedOrder(
                allowFetching,
                coaAuthenticationToken,
                allowReissueAuthCode,
                allowRequestNewAccessToken,
                getInvoiceToken,
                preparedOrderData,
                originalOrderData
            ).collect { result ->
                _loadingLiveData.postValue(false)
                // Loading is cleared before every emission is dispatched, so a Loading emission
                // posts false and then true. Because postValue can coalesce the two, observers may
                // only see true.
                when (result) {
                    is Resource2.Failure -> {
                        // A failure carries no response, so the second element of the pair is
                        // null.
                        _drataNoResultLiveData.postValue(
                            Pair(
                                UiErrorModel(result.exception),
                                null
                            )
                        )
                    }

                    Resource2.Loading -> _loadingLiveData.postValue(true)
                    is Resource2.Success -> {
                        // The Success message is stored and exposed through authToken.
                        _authToken = result.message
                        _drataNoDataLiveData.postValue(result.data)
                    }

                    is Resource2.ErrorWithExtraData -> {
                        // The extra data is cast to SalesResponse and paired with the error, so
                        // the UI gets both the failure and the returned response.
                        _drataNoResultLiveData.postValue(
                            Pair(
                                UiErrorModel(result.exception),
                                result.extraData as SalesResponse
                            )
                        )
                    }
                }
            }
        }
    }
}
