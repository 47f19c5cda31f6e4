/*
 * A dialog where the user ticks which receive action types to fetch in a group receive. On view
 * creation it reads the user's stored choice and drops types not currently allowed, saving again
 * if that changed anything. It then shows only the allowed rows with their check state. Toggling a
 * box updates the selection and the confirm button, which is enabled only while something is
 * selected. Confirm stores the choice per user, posts it as a fragment result and closes; cancel
 * just closes.
 */
package app.model

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import app.binding.FilterPanelBinding
import app.extensions.hide
import app.extensions.show
import app.sales.ServiceLocator
import app.service.SettingsService
import app.state.ReadinessChecks
import app.sync.ReceiveActionType
import app.ui.helpers.AppUtils
import app.util.SessionManager
import app.util.UserRoles

class GroupReceiveDialog : DialogFragment() {

    private lateinit var binding: FilterPanelBinding
    private val preferences: SettingsService = ServiceLocator.getSettingsService()
    /**
     * Insertion order is kept, so the saved string and the result list follow the order in which
     * types were loaded or checked.
     */
    private val selectedTypes: MutableSet<ReceiveActionType> = LinkedHashSet<ReceiveActionType>()
    /**
     * Lazy because it reads binding, which exists only after onCreateView; it is first used in
     * onViewCreated.
     */
    private val viewsByType: Map<ReceiveActionType, Pair<View, CheckBox>> by lazy { buildTypeViewMap() }

    companion object Factory {
        @JvmStatic
        fun create(): GroupReceiveDialog {
            return GroupReceiveDialog()
        }
    }
    /**
     * Inventories need remaining-inventory permission and a visitor or hot-seller role. Quotas
     * need feature three, quota permission and the visitor role. Policy interpretations need a
     * setting that defaults to off.
     */
    private fun buildAvailableTypes(): MutableList<ReceiveActionType> {
        val types = ReceiveActionType.entries.toMutableList()

        if (!ReadinessChecks.canViewInventoryRemaining() ||
            !(UserRoles.isVisitor() || UserRoles.isHotSeller())
        ) {
            types.remove(ReceiveActionType.ProductInventories)
        }

        if (!AppUtils.isFeatureThreeEnabled() ||
            !ReadinessChecks.canViewProductsQuota() ||
            !UserRoles.isVisitor()
        ) {
            types.remove(ReceiveActionType.ProductQuotas)
        }

        if (!ServiceLocator.getSettingsService()
                .getSettingOrDefault("SelectedSalesPoliciesShouldBeSentToMobileAsText", false)
        ) {
            types.remove(ReceiveActionType.PolicyInterpretations)
        }

        return types
    }

    private fun buildTypeViewMap(): Map<ReceiveActionType, Pair<View, CheckBox>> {
        return mapOf(
            ReceiveActionType.BasicInfo to Pair(binding.layoutOne, binding.checkboxOne),
            ReceiveActionType.Customers to Pair(binding.layoutThree, binding.checkboxTwo),
            ReceiveActionType.CustomerImages to Pair(binding.layoutFour, binding.checkboxThree),
            ReceiveActionType.ProductImages to Pair(binding.layoutSeven, binding.checkboxFive),
            ReceiveActionType.ProductInventories to Pair(binding.layoutEight, binding.checkboxSix),
            ReceiveActionType.ProductQuotas to Pair(binding.layoutNine, binding.checkboxSeven),
            ReceiveActionType.PolicyInterpretations to Pair(binding.layoutSix, binding.checkboxFour),
        )
    }

    private fun saveSelection(items: Set<ReceiveActionType>) {
        // joinToString uses its default comma-and-space separator, so types are stored as action
        // strings joined by a comma and a space; onViewCreated trims each part after splitting on
        // the comma.
        preferences.setSettingWithOwner(
            "SELECTED_GROUP_RECEIVE_DATA",
            items.joinToString { it.actionType },
            SessionManager.getInstance().currentUserId
        )
    }

    private fun onConfirmClicked(view: View) {
        saveSelection(selectedTypes)

        // The set is copied into an ArrayList, so the enum values go into the bundle as one
        // serializable value under the result key.
        setFragmentResult(
            "GROUP_RECEIVE_SELECTION_REQUEST_KEY",
            bundleOf("GROUP_RECEIVE_INFO_ITEMS" to ArrayList(selectedTypes))
        )
        dismiss()
    }

    private fun onCancelClicked(view: View) {
        dismiss()
    }

    private fun onTypeCheckChanged(
        type: ReceiveActionType,
        button: CompoundButton,
        checked: Boolean
    ) {
        if (checked) {
            selectedTypes.add(type)
        } else {
            selectedTypes.remove(type)
        }

        updateConfirmButton()
    }

    private fun updateConfirmButton() {
        binding.secondButton.isEnabled = selectedTypes.isNotEmpty()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FilterPanelBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val storedSelection = preferences.findSettingText(
            "SELECTED_GROUP_RECEIVE_DATA",
            SessionManager.getInstance().currentUserId
        )

        if (storedSelection != null) {
            // Strings that match no type are dropped by mapNotNull.
            selectedTypes.addAll(
                storedSelection.split(",").mapNotNull {
                    ReceiveActionType.fromActionType(it.trim())
                }
            )
        }
        val availableTypes = buildAvailableTypes()

        // retainAll returns true only when something was removed, so the setting is rewritten only
        // when a saved type is no longer allowed.
        if (selectedTypes.retainAll(availableTypes)) {
            saveSelection(selectedTypes)
        }
        viewsByType.forEach { (type, data) ->
            val (layout, checkbox) = data

            if (type in availableTypes) {
                layout.show()
                // The check state is set before the listener is attached, so restoring it does not
                // go through onTypeCheckChanged.
                checkbox.isChecked = selectedTypes.contains(type)

                checkbox.setOnCheckedChangeListener { button, isChecked ->
                    onTypeCheckChanged(type, button, isChecked)
                }
            } else {
                layout.hide()
            }
        }

        binding.secondButton.setOnClickListener {
            onConfirmClicked(it)
        }

        binding.firstButton.setOnClickListener {
            onCancelClicked(it)
        }

        // Sets the initial enabled state, since no box change has fired yet.
        updateConfirmButton()
    }


}
