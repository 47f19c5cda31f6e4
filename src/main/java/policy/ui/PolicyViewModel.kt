/*
 * Loads policy interpretations for a filter in the view model's coroutine scope and publishes each
 * outcome as a PolicyUiState through read-only LiveData, starting at Idle.
 */
package policy.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.model4.PolicyInterpretationFilterData
import app.service.PolicyInterpretationService
import com.sg.norsalor.business.exception.BusinessException
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class PolicyViewModel @Inject constructor(
	private val policyInterpretationBiz: PolicyInterpretationService
): ViewModel() {

	private val mutableState = MutableLiveData<PolicyUiState>(PolicyUiState.Idle)
	val state: LiveData<PolicyUiState> = mutableState
	
	fun loadPolicies(filterData: PolicyInterpretationFilterData) {
		viewModelScope.launch {
			try {
				val result = policyInterpretationBiz.loadPolicyInterpretations(filterData)
				
				mutableState.postValue(PolicyUiState.Loaded(result))
			} catch (e: BusinessException) {
				mutableState.postValue(PolicyUiState.BusinessError(e))
			} catch (e: Exception) {
				mutableState.postValue(PolicyUiState.Error(e.message))
			}
		}
	}
	
}
