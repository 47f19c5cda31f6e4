/*
 * Adapter for sales-policy groups that lets the base adapter bind rows and headers, then narrows
 * checkbox enabling by policy rules. A checkbox stays enabled only if the base class enabled it
 * and the group's policy status is editable. Editable means ReadinessChecks allows policy changes,
 * the status is not enabled, nothing is marked "FreeProduct", and the adapter is not read-only.
 * Action menus always lose Details and lose Change Policy when the child policy fails the same
 * rules.
 */
package app.order.list

import com.sg.norsalor.R
import android.app.Activity
import android.view.View
import app.action.ActionItem
import app.action.ActionItem.ActionType
import app.expandable.ExpandableGroup
import app.model2.OrderCondition
import app.model2.AbstractDocument
import app.state.ReadinessChecks
import com.sg.norsalor.ui.components.IndeterminateCheckBox.DmIndeterminateCheckBox

class PolicyGroupAdapter(activity: Activity, isViewMode: Boolean) :
    ProductGroupResultAdapter(activity, isViewMode) {

    init {
        adapterFactory = DrataNoViewFactory()
    }
    /**
     * Document-level check: both reference and status description must differ from "FreeProduct",
     * so a document whose reference alone is "FreeProduct" is never editable.
     */
    private fun isPolicyEditable (policyResultData: AbstractDocument): Boolean  {
        return ReadinessChecks.canChangeSalesPolicy() && !policyResultData.status.isEnabled && policyResultData.reference!="FreeProduct" && policyResultData.status.description!="FreeProduct" && !readOnly
    }
    private fun isSalePolicyEditable (salePolicy: OrderCondition): Boolean  {
        return ReadinessChecks.canChangeSalesPolicy() && !salePolicy.isEnabled && salePolicy.description!="FreeProduct" && !readOnly
    }

    override fun bindItemHolder(
        holder: ProductGroupItemHolder,
        flatPosition: Int,
        group: ExpandableGroup<*, *>,
        childIndex: Int,
        groupIndex: Int) {
        super.bindItemHolder(holder, flatPosition, group, childIndex, groupIndex)

        val policyGroup = selectionManager.getGroup(groupIndex)
        val checkBox = holder.checkBox
        // ANDing with the current state only ever disables: if the base bind disabled the box, it
        // stays disabled even when the policy is editable.
        val isEnabledByBusiness = isSalePolicyEditable(policyGroup.groupInfo.status)
        checkBox.isEnabled = isEnabledByBusiness && checkBox.isEnabled
    }
    override fun bindCheckHolder(
        holder: ProductGroupCheckHolder,
        flatPosition: Int,
        group: ExpandableGroup<*, *>) {

        super.bindCheckHolder(holder, flatPosition, group)

        val checkBox = holder.checkBox
        // Requires groupInfo to be an AbstractDocument, otherwise the cast throws
        // ClassCastException.
        val isEnabledByBusiness = isSalePolicyEditable((group.groupInfo as AbstractDocument).status)

        checkBox.isEnabled = isEnabledByBusiness && checkBox.isEnabled
    }

    override fun onHeaderClick(header: View?, headerPosition: Int) {
        super.onHeaderClick(header, headerPosition)

        val group = selectionManager.getGroup(headerPosition)

        // The base click handler runs first, so its checkbox state is then narrowed. A null header
        // or a missing cb_select_group view throws NullPointerException.
        val checkBox = header!!.findViewById<DmIndeterminateCheckBox>(R.id.cb_select_group)!!
        val isEnabledByBusiness = isSalePolicyEditable(group.groupInfo.status)

        checkBox.isEnabled = isEnabledByBusiness && checkBox.isEnabled

    }

    @Suppress("DEPRECATION")
    override fun getItems(adapterPosition: Int): List<ActionItem?> {
        // The base list is edited in place and returned. Only the first Details and first Change
        // Policy entries are found, so any duplicates stay in the list.
        val items = super.getItems(adapterPosition)!!

        val changePolicyItem = items.firstOrNull { it?.type ==  ActionType.CHANGE_POLICY_ITEM}
        val changeProductItem = items.firstOrNull { it?.type ==  ActionType.DETAIL}

        // The "Details" action is always removed

        if (changeProductItem != null) {
            items.remove(changeProductItem) // This removes the "Details" action
        }

        // Logic: If the item is not editable, remove "Change Policy" from the list
        if (changePolicyItem != null) {
            // The adapter position is used directly as the child lookup and must yield a non-null
            // policy.
            val policy = selectionManager.getChild(adapterPosition)!!
            val isPolicyEditable = isPolicyEditable(policy)
            if (!isPolicyEditable) {
                items.remove(changePolicyItem) // This removes the "Change Policy" action
            }
        }

        return items
    }
}
