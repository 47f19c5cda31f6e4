/*
 * Builds the header section of the editor screen for a TellaTecData document, filling the plant,
 * store and sales account spinners and a customer name label from views in the host activity.
 * initializeSpinners sets up each control from catalog data, per-user default settings and the
 * values already stored in the document, then hands over to the base fragment.
 * updateSpinnerEnabledState then locks every selector, so only the description can change. Plant
 * and store lists carry a leading "none" row, so a catalog entry at index i sits at spinner
 * position i + 1, while sales accounts map one to one. Every step reads the current document
 * through the inherited listener.
 */
package app.dratano.itemselection

import android.view.View
import android.widget.TextView
import com.sg.norsalor.R
import com.sg.norsalor.ui.components.DmSpinner
import com.sg.norsalor.ui.salesdoceditor.common.DrataNoHeaderFragment
import com.sg.norsalor.ui.salesdoceditor.tellaTec.TellaTecActivity
import app.model2.Document4
import app.model2.FormSection
import app.ui.numeric.SpinnerAdapter2
import app.order3.TellaTecData
import app.norrilia.NumberedItemAdapter
import app.util.SessionManager

class TellaTecFragment : DrataNoHeaderFragment() {
    
    /**
     * These views are looked up in the host activity, not in a layout of this fragment, and stay
     * null until their setup method runs; the !! uses below depend on initializeSpinners having
     * run first.
     */
    private var plantSpinner: DmSpinner? = null
    private var salesAccountSpinner: DmSpinner? = null
    private var storeSpinner: DmSpinner? = null
    private var customerNameText: TextView? = null
    
    
    init {
        // Each fragment creates its own TellaTecModule as its payer service before any view setup
        // runs.
        payerService = TellaTecModule()
    }
    
    /**
     * Returns the localized "none" label followed by each plant name in list order, so [A, B]
     * gives ["none", A, B]; an empty list yields only the "none" row.
     */
    private fun buildPlantNames(plants: List<Document4>): List<String> {
        val names = mutableListOf<String>()
        names.add(resources.getString(R.string.none))
        
        for (plant in plants) {
            names.add(plant.name)
        }
        
        return names
    }
    
    /**
     * Same shape as the plant list: "none" first, then one name per store, so store i ends up at
     * position i + 1.
     */
    private fun buildStoreNames(stores: List<FormSection>): List<String> {
        val names = mutableListOf<String>()
        names.add(resources.getString(R.string.none))
        
        for (store in stores) {
            names.add(store.name)
        }
        
        return names
    }
    
    /**
     * The plant spinner is built before the store spinner, and all header views are set up before
     * the base class continues its own initialization.
     */
    override fun initializeSpinners() {
        setupPayerSpinner()
        setupPlantSpinner()
        setupStoreSpinner()
        setupSalesAccountSpinner()
        setupPaymentAgreementSpinner(false)
        setupCustomerNameText()
        super.initializeSpinners()
    }
    
    override fun updateSpinnerEnabledState() {
        // The base state is applied first so that the blanket disabling below overrides it.
        super.updateSpinnerEnabledState()
        brokerSpinner.isEnabled = false
        payerSpinner.isEnabled = false
        partnerSpinner.isEnabled = false
        salesAccountSpinner!!.isEnabled = false
        salesAreaSpinner.isEnabled = false
        salesTypeSpinner.isEnabled = false
        plantSpinner!!.isEnabled = false
        storeSpinner!!.isEnabled = false
        orderTypeSpinner.isEnabled = false
        paymentAgreementSpinner.isEnabled = false
        descriptionLayout.isEnabled = false
        
        // the description stays editable while the document is edited (not viewed, history or finalized)
        if (!listener.isReadOnly()) {
            descriptionLayout.isEnabled = true
        }
    }
    
    override fun refreshSpinners() {
        // Only the sales account adapter is rebuilt here; plant and store keep the adapters they
        // got in initializeSpinners.
        super.refreshSpinners()
        setupSalesAccountSpinner()
    }
    
    private fun setupSalesAccountSpinner() {
        // The activity is cast to TellaTecActivity, so this fragment only works when hosted by
        // that activity.
        val salesAccounts = (activity as TellaTecActivity).getSalesAccounts()
        salesAccountSpinner = requireActivity().findViewById<View>(R.id.editorSectionSalesAccount) as DmSpinner
        salesAccountSpinner!!.setNodeKey("SELECTED_SALES_ACCOUNT")
        salesAccountSpinner!!.setSaveSelectedItem(true)
        
        val salesAccountAdapter = NumberedItemAdapter(
            activity,
            salesAccounts
        )
        // Adapter positions equal indices in salesAccounts, with no "none" row in front.
        salesAccountSpinner!!.adapter = salesAccountAdapter
        
        // In edit mode with no stored route, the first account is both shown and written into the
        // document, so a route is always set whenever any account exists.
        if (!listener.isViewMode() && !listener.isHistoryMode()) {
            // load last used sales acc
            salesAccountSpinner!!.setLoadPreSelectedItem(true)
            
            // select the first sales account when the list isn't empty
            if (salesAccountSpinner!!.adapter != null && salesAccountSpinner!!.adapter.count > 0 &&
                (listener.getDocument() as TellaTecData).route == null) {
                salesAccountSpinner!!.setSelection(0)
                val tellaTecData = listener.getDocument() as TellaTecData
                tellaTecData.setRoute(salesAccounts!![0])
            }
        }
        
        // In read-only states, and in edit mode once a route is stored, the saved route is matched
        // by id; if nothing matches, the earlier selection stays.
        if (listener.isViewMode() || listener.isHistoryMode() || listener.isFinalized() ||
            (listener.getDocument() as TellaTecData).route != null) {
            // The stored route is matched by id, so accounts [id 5, id 9] with a stored route of
            // id 9 select position 1.
            if ((listener.getDocument() as TellaTecData).route != null) {
                for (i in salesAccounts!!.indices) {
                    val salesAccount = salesAccounts[i]
                    if ((listener.getDocument() as TellaTecData).route.id == salesAccount.id) {
                        salesAccountSpinner!!.setSelection(i)
                        break
                    }
                }
            }
        }
    }
    
    private fun setupCustomerNameText() {
        // If the document has no customer6, the label keeps whatever text the layout gave it.
        customerNameText = requireActivity().findViewById<View>(R.id.tvDocType) as TextView
        val currentDoc = listener.getDocument() as TellaTecData
        if (currentDoc.customer6 != null) {
            customerNameText!!.setText(currentDoc.customer6.name)
        }
    }
    
    private fun setupPlantSpinner() {
        val plants = catalogService.getPlants()
        plantSpinner = requireActivity().findViewById<View>(R.id.editorSectionPlant) as DmSpinner
        plantSpinner!!.setNodeKey("SelectedPlant")
        plantSpinner!!.setSaveSelectedItem(true)
        
        val plantNames = buildPlantNames(plants!!)
        val plantAdapter = SpinnerAdapter2(
            activity,
            R.layout.spinner_item_checked,
            plantNames
        )
        plantAdapter.setDropDownViewResource(R.layout.spinner_item_checked)
        plantSpinner!!.adapter = plantAdapter
        
        val tellaTecData = listener.getDocument() as TellaTecData
        
        // Defaults apply only in edit mode, only when the document has no plant stored in order,
        // and only while the inherited populated flag is unset.
        if (!listener.isViewMode() && !listener.isHistoryMode() && tellaTecData.order == null && !populated) {
        // load default or last used plant
        val defaultPlant = configService.findSettingId(
            "DEFAULT_PLANT",
            SessionManager.getInstance().currentUserId
        )
        // A missing setting or "-1" picks the "none" row, "-2" lets the spinner restore its own
        // saved item under the "SelectedPlant" key, and any other value is matched against plant
        // ids.
        if (defaultPlant == null || defaultPlant.toString() == "-1") {
            plantSpinner!!.setSelection(0)
        } else if (defaultPlant.toString() == "-2") {
            plantSpinner!!.setLoadPreSelectedItem(true)
        } else {
            for (i in plants.indices) {
                if (defaultPlant == plants[i].id) {
                    // Example: plants [id 3, id 7] with default 7 select position 2, because
                    // position 0 is "none"; if no id matches, the selection is left as it was.
                    plantSpinner!!.setSelection(i + 1)
                    break
                }
            }
        }
        }
        
        // A plant stored in the document is applied last and in every mode, so it wins over any
        // default chosen above.
        if (tellaTecData.order != null) {
            for (i in plants.indices) {
                val plant = plants[i]
                val selectedPlant = tellaTecData.order!!
                if (selectedPlant.id == plant.id) {
                    plantSpinner!!.setSelection(i + 1)
                    break
                }
            }
        }
    }
    
    private fun setupStoreSpinner() {
        val tellaTecData = listener.getDocument() as TellaTecData
        
        storeSpinner = requireActivity().findViewById<View>(R.id.editorSectionStore) as DmSpinner
        // Stores are listed for the id of the document's order, which is null when no plant is
        // stored.
        val stores = catalogService.listFormSectionsById(tellaTecData.order?.id)
        storeSpinner!!.setNodeKey("SelectedStore")
        storeSpinner!!.setSaveSelectedItem(true)
        
        val storeNames = buildStoreNames(stores!!)
        val storeAdapter = SpinnerAdapter2(
            activity,
            R.layout.spinner_item_checked,
            storeNames
        )
        storeAdapter.setDropDownViewResource(R.layout.spinner_item_checked)
        storeSpinner!!.adapter = storeAdapter
        
        if (!listener.isViewMode() && !listener.isHistoryMode()) {
            // load default or last used store
            if (tellaTecData.contract == null) {
                val defaultStore = configService.findSettingId(
                    "DEFAULT_STORE",
                    SessionManager.getInstance().currentUserId
                )
                // Same setting handling as for plants: null or "-1" selects "none", "-2" restores
                // the saved "SelectedStore" item, and other values are matched by id.
                if (defaultStore == null || defaultStore.toString() == "-1") {
                    storeSpinner!!.setSelection(0)
                } else if (defaultStore.toString() == "-2") {
                    storeSpinner!!.setLoadPreSelectedItem(true)
                } else {
                    for (i in stores.indices) {
                        if (defaultStore == stores[i].id) {
                            storeSpinner!!.setSelection(i + 1)
                            break
                        }
                    }
                }
            }
        }
        
        // A stored contract is matched by id and offset by one for the "none" row; without a match
        // the earlier selection stays.
        if (tellaTecData.contract != null) {
            for (i in stores.indices) {
                val store = stores[i]
                val selectedStore = tellaTecData.contract!!
                if (selectedStore.id == store.id) {
                    storeSpinner!!.setSelection(i + 1)
                    break
                }
            }
        }
    }
    
    // string resource id
    override fun getTitleRes(): Int = 2131888044
}
