/*
 * Full-screen dialog showing the policy interpretations for one product. It reads its argument in
 * onCreate and immediately asks the view model to load policies with the argument's filters. Once
 * the view exists, it fills the product labels and observes the view model's state. Each state
 * switches which of the progress bar, list and message label are visible, and a Loaded state with
 * data builds a fresh adapter. Create it through newInstance, because onCreate requires the
 * serialized argument under the key newInstance writes.
 */
package policy.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.LoadingListBinding
import app.util.hide
import app.util.show
import com.sg.norsalor.R
import dagger.hilt.android.AndroidEntryPoint
import kotlin.jvm.internal.FunctionAdapter

@AndroidEntryPoint(BaseDialogFragment::class)
internal class PolicyInterpretationDialog : Hilt_PolicyInterpretationDialog() {

    private lateinit var viewModel: PolicyViewModel

    private lateinit var productName: String

    private lateinit var productCode: String

    private var productSecondCode: String? = null

    private lateinit var binding: LoadingListBinding

    private lateinit var adapter: PolicyInterpretationAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to this fragment, so the view model and its state survive configuration changes.
        viewModel = ViewModelProvider(this)[PolicyViewModel::class.java]

        // The cast has no null handling, so without the arguments set by newInstance under this
        // key the dialog fails here.
        val argument = arguments?.getSerializable("DIALOG_ARGUMENT") as PolicyInterpretationsDialogArgument

        productName = argument.productName

        productCode = argument.productCode

        productSecondCode = argument.productSecondCode

        // Loading starts before any view exists. The result is picked up in onViewCreated, since
        // LiveData hands its latest value to a new observer.
        viewModel.loadPolicies(argument.filters)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = LoadingListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()

        // Done in onStart because the dialog's window is available by then, and it stretches the
        // dialog over the whole screen.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.labelThree.text = productName
        binding.labelOne.text = productCode

        // The second code and its label appear only for a non-empty value, and both null and empty
        // hide them.
        if (productSecondCode.isNullOrEmpty().not()) {
            binding.labelFive.show()
            binding.labelFour.show()
            binding.labelFive.text = productSecondCode
        } else {
            binding.labelFour.hide()
            binding.labelFive.hide()
        }
        binding.backButton.setOnClickListener { view -> onDismissClicked(view) }
        // Observing with viewLifecycleOwner stops updates when the view is destroyed, so binding
        // isn't touched after that.
        viewModel.state.observe(viewLifecycleOwner, ChangeObserver(::onViewStateChanged))
    }

    private fun onDismissClicked(view: View) {
        dismiss()
    }

    /**
     * Idle shows only the spinner. Error and BusinessError show the list area plus a message, and
     * a null error message falls back to a generic string.
     */
    private fun onViewStateChanged(state: PolicyUiState) {

        when (state) {
            PolicyUiState.Idle -> {
                binding.recyclerView.hide()
                binding.progressBar.show()
                binding.labelTwo.hide()
            }

            is PolicyUiState.Error -> {
                binding.progressBar.hide()
                binding.recyclerView.show()
                binding.labelTwo.show()
                binding.labelTwo.text = state.errorMessage ?: getString(R.string.register_failed)
            }

            is PolicyUiState.Loaded -> {

                // With no policies, the recycler keeps whatever visibility the previous state left
                // it with, and only the no-data message is shown.
                if (state.policies.isEmpty()) {
                    binding.labelTwo.text = getString(R.string.title_error_no_data)
                    binding.labelTwo.show()
                } else {

                    // Each Loaded state replaces the adapter outright, since the adapter builds
                    // its rows only once.
                    adapter = PolicyInterpretationAdapter(state.policies)
                    binding.recyclerView.layoutManager = LinearLayoutManager(context)
                    binding.recyclerView.show()
                    binding.recyclerView.adapter = adapter
                    binding.labelTwo.hide()
                }

                binding.progressBar.hide()
            }

            is PolicyUiState.BusinessError -> {

                binding.progressBar.hide()
                binding.recyclerView.show()
                binding.labelTwo.show()
                binding.labelTwo.text = state.businessException.getErrorMessage(requireContext())
            }
        }
    }

    companion object {

        /**
         * Wraps a function as an Observer. Equality and hash go through the wrapped function, so
         * two wrappers of the same function reference count as one observer.
         */
        private class ChangeObserver(private val function: (PolicyUiState) -> Unit) : FunctionAdapter,
            Observer<PolicyUiState> {

            override fun getFunctionDelegate(): Function<*> {
                return function
            }

            override fun onChanged(t: PolicyUiState) {
                function.invoke(t)
            }

            override fun equals(other: Any?): Boolean {
                return other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()
            }

            override fun hashCode(): Int {
                return getFunctionDelegate().hashCode()
            }
        }

        @JvmStatic
        fun newInstance(policyInterpretationsDialogArgument: PolicyInterpretationsDialogArgument) = PolicyInterpretationDialog().apply {
            // Stored under the same key that onCreate reads.
            arguments = Bundle().apply { putSerializable("DIALOG_ARGUMENT", policyInterpretationsDialogArgument) }
        }
    }
}
