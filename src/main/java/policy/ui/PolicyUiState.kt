/*
 * Models the screen states as a closed set: Idle before any load, a loaded policy list, a plain
 * message error, or a business exception.
 */
package policy.ui

import app.model4.PolicyInterpretationData
import com.sg.norsalor.business.exception.BusinessException

sealed interface PolicyUiState {
	object Idle : PolicyUiState
	data class Loaded(val policies: List<PolicyInterpretationData>) : PolicyUiState
	data class Error(val errorMessage: String?) : PolicyUiState
	data class BusinessError(val businessException: BusinessException) : PolicyUiState
}
