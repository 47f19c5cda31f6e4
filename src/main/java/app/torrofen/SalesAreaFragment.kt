/*
 * Shows and edits one priced line of a drata-no document as a dialog built on
 * DrataNoItemBaseDialog, adding a sale-area spinner and its own Save button. Factory.create builds
 * the dialog with its no-argument constructor and hands the line and flags to setItem before it is
 * shown. initViews then does three things in order: it fills the price field from the line's fee,
 * builds the spinner, and applies the read-only state. A Save click first checks that the price
 * field is not empty. onConfirmClicked, in its readOnly branch, then writes the typed fee back to
 * the line and passes fee times quantity to saveWithConfirmation.
 */
package app.torrofen

import android.view.View
import android.widget.Button
import android.widget.TextView
import app.model2.ContactLink
import app.model2.DrataNoItem
import app.order.cache.OrderPolicyCache
import app.norrilia.DataChangeListener
import app.norrilia.DocumentHolder
import app.ui.helpers.UiHelper
import app.ui.numeric.SpinnerAdapter2
import com.sg.norsalor.ui.components.DmCurrencyEditText
import com.sg.norsalor.ui.components.DmSpinner
import com.sg.norsalor.ui.dratano.BaseDrataNoItemAdapter
import com.sg.norsalor.ui.dratano.DrataNoItemBaseDialog
import com.sg.norsalor.ui.dratano.DrataNoListAdapter
import dratano.items.DrataNoSelectionConfig

class SalesAreaFragment : DrataNoItemBaseDialog() {

    /**
     * Both this and removedSavedItems are set only by Factory.create, straight from its arguments,
     * and stay null when the caller passes null.
     */
    private var saleDocDataHolder: DocumentHolder? = null
    private var removedSavedItems: OrderPolicyCache? = null

    /**
     * Assigned in initSaleAreaSpinner; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var saleAreaSpinner: DmSpinner

    // The first entry is the placeholder shown before any sale area
    private fun buildSaleAreaNames(saleAreaDataList: List<ContactLink>): List<String> {
        val saleAreaNames = mutableListOf<String>()
        saleAreaNames.add(resources.getString(2131886856))
        // With an empty list the result holds just the placeholder; with one area it is
        // [placeholder, area name], so an area sits at its list index plus one.
        for (saleArea in saleAreaDataList) {
            saleAreaNames.add(saleArea.name)
        }
        return saleAreaNames
    }

    private fun initSaleAreaSpinner() {
        saleAreaSpinner = rootView.findViewById<DmSpinner>(2131363900)!!
        val saleAreaLabelTextView = rootView.findViewById<TextView>(2131363901)!!
        // Boolean.valueOf(String) is true only for "true" in any letter case, so a missing (null)
        // or any other setting value hides both the spinner and its label.
        val isSalesAreaVisible = java.lang.Boolean.valueOf(configService.getSettingString("SalesAreaVisible"))
        if (!isSalesAreaVisible) {
            saleAreaSpinner.setVisibility(View.GONE)
            saleAreaLabelTextView.setVisibility(View.GONE)
        } else {
            saleAreaSpinner.setVisibility(View.VISIBLE)
            saleAreaLabelTextView.setVisibility(View.VISIBLE)

            // The spinner lists only the edited line's current sale area: listOfNotNull yields
            // zero or one entry, so the adapter holds one or two names.
            val adapter = SpinnerAdapter2(
                activity,
                2131559063,
                buildSaleAreaNames(listOfNotNull<ContactLink>(editedItem?.salesArea))
            )
            saleAreaSpinner.setAdapter(adapter)
            // Index 1 is that area's name, behind the placeholder at 0; without an area the
            // spinner stays on the placeholder.
            if (editedItem?.salesArea != null) {
                saleAreaSpinner.setSelection(1)
            }
        }
    }

    override fun initViews() {
        super.initViews()
        // the price field shows the line's unit fee (its price is the line's total)
        if (isInitialized()) priceLayout.editText!!.setText(editedItem.fee)
        // Must run before applyReadOnlyState, which disables saleAreaSpinner when readOnly and so
        // needs it assigned.
        initSaleAreaSpinner()
        applyReadOnlyState()
    }

    /**
     * Lists the given items through DrataNoListAdapter with a fixed row layout, passing null for
     * its last two arguments.
     */
    override fun createAdapter(currentDrataNoItems: MutableList<DrataNoItem>): BaseDrataNoItemAdapter {
        return DrataNoListAdapter(
            requireActivity(),
            2131558567,
            currentDrataNoItems,
            null,
            null)
    }

    override fun applyReadOnlyState() {
        super.applyReadOnlyState()
        if (readOnly) {
            saleAreaSpinner.setEnabled(false)
        }
        // This view is hidden whether or not the dialog is read-only; only disabling the spinner
        // depends on readOnly.
        rootView.findViewById<View>(2131363908)!!.visibility = View.GONE
    }

    override fun setupButtons() {
        super.setupButtons()
        // its own Save (with the price check) stands for the base dialog's
        confirmButton.visibility = View.GONE
        // From here on confirmButton refers to this dialog's own button, so later uses of
        // confirmButton act on it, not on the hidden base button.
        confirmButton = rootView.findViewById<Button>(2131363849)
        confirmButton.visibility = View.VISIBLE
        confirmButton.setOnClickListener {
            val priceEditText = priceLayout.editText!!
            // Only emptiness is checked: any entered text goes on to onConfirmClicked, while an
            // empty field shows an error dialog and nothing is saved.
            if (priceEditText.text.toString().length > 0) {
                onConfirmClicked()
            } else {
                UiHelper.showErrorDialog(
                    activity,
                    2131889224,
                    2131886882
                )
            }
        }
    }

    override fun onConfirmClicked() {
        when {
            readOnly -> {
                val priceEditText = priceLayout.editText!!
                // An empty field counts as "0" so the BigDecimal parse below always gets a number;
                // otherwise the DmCurrencyEditText's currencyText is used.
                val priceStr =
                    if (priceEditText.length() == 0) "0" else (priceLayout.editText as DmCurrencyEditText).currencyText
                // the typed fee is the line's unit fee; its price is fee x quantity
                editedItem.fee = priceStr
                // For a fee of "10" and a quantity of 2 the price passed is "20", with extra
                // decimal places when either operand carries a scale; toPlainString keeps the
                // result out of exponent notation.
                saveWithConfirmation(java.math.BigDecimal(priceStr).multiply(java.math.BigDecimal.valueOf(editedItem.quantity)).toPlainString(), null)
            }
        }
    }

    companion object Factory {
        /**
         * The dialog is made with its no-argument constructor and configured through setItem and
         * its fields before it is shown; itemFactory gets a new DrataNoSelectionConfig on each
         * call.
         */
        fun create(
            saleDocDataHolder: DocumentHolder?,
            editingProductDrataNoItemData: DrataNoItem?,
            pagerCurrentPosition: Int,
            isFromItemDetail: Boolean,
            wasCalculated: Boolean,
            removedSavedItems: OrderPolicyCache?,
            changeFeeMode: Boolean,
            changeDescription: Boolean,
            listener: DataChangeListener?
        ): SalesAreaFragment {
            val fragment = SalesAreaFragment()
            fragment.setItem(
                editingProductDrataNoItemData,
                pagerCurrentPosition,
                isFromItemDetail,
                wasCalculated,
                changeFeeMode,
                changeDescription,
                listener
            )
            fragment.saleDocDataHolder = saleDocDataHolder
            fragment.itemFactory = DrataNoSelectionConfig()
            fragment.removedSavedItems = removedSavedItems
            return fragment
        }
    }
}
