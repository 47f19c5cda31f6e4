/*
 * Describes an operation's progress: idle, loading, a failure with an optional message, or a
 * wrapped BusinessException.
 */
package app.format

import com.sg.norsalor.business.exception.BusinessException

sealed interface OperationState {
    data object Idle : OperationState

    data object Loading : OperationState

    data class Error(
        val errorMessage: String?,
    ) : OperationState

    data class BusinessError(
        val businessException: BusinessException,
    ) : OperationState
}
