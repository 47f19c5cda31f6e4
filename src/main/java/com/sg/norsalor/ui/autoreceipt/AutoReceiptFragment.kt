/*
 * Lists the current tour item's documents so the user can select invoices and open the matching
 * receipt screen for them, alone or as a group. AutoReceiptAdapter supplies the rows and selected
 * positions. getSelectedInvoices keeps the invoice types, buildSettlementCalculator looks up
 * existing receipts and feeds the remaining amounts, dates and periods into a
 * SettlementCalculator, and processSelectedInvoices chooses between a single-invoice screen,
 * HybridReceiptActivity or an error dialog. Results come back two ways: onActivityResult reloads
 * the shared view model and rebuilds the adapter, and a LocalBroadcastManager receiver, registered
 * in onResume and removed in onPause, routes service replies to the delete and unexecuted-reason
 * handlers. Every launcher reads the tour, assignment and customer from the activity-scoped
 * AutoReceiptViewModel.
 */
package com.sg.norsalor.ui.autoreceipt

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.ListWithHeaderBinding
import com.sg.norsalor.R
import com.sg.norsalor.business.exception.BusinessException
import com.sg.norsalor.ui.base.BaseActivity
import com.sg.norsalor.ui.base.BaseFragment
import com.sg.norsalor.ui.customeraccountinfo.LatestInvoicesItemsActivity
import com.sg.norsalor.ui.receipt.CollectionListReceiptActivity
import com.sg.norsalor.ui.receipt.HybridReceiptActivity
import com.sg.norsalor.ui.receipt.InvoiceReceiptActivity
import com.sg.norsalor.ui.receipt.LatestInvoiceReceiptActivity
import com.sg.norsalor.ui.receipt.UnplannedReceiptActivity
import com.sg.norsalor.ui.tour.touritem.TourItemActionHandler
import com.sg.norsalor.ui.tour.touritem.TourItemAction
import com.sg.norsalor.ui.tour.touritem.TourItemDetailAdapter
import app.ui.helpers.UiHelper
import app.sales.ServiceLocator
import app.model2.Assignment2
import app.model2.ColdDefinitiveInvoiceData
import app.model2.ExtendedSalesDocument
import app.model2.Order4
import app.model2.InvoiceSummary2
import app.model2.ListContainer
import app.model2.NonDefinitiveInvoice
import app.model2.OrderView
import app.model2.ProcessRecord
import app.model2.ReturnInvoiceReplacedRecord
import app.model2.SalesDocument
import app.model2.ServiceOrder
import app.model2.PriceInfo
import app.sync.ActivityType
import presence.PresenceDurations
import app.receipt.ReceiptCalculator
import app.receipt.SettlementCalculator
import java.io.Serializable
import java.math.BigDecimal
import java.util.ArrayList
import java.util.Date

/**
 * Implements the adapter's selection and action callbacks (onItemClick, onItemInfoClick,
 * onSettleClick, refreshSettlement), so the adapter drives navigation by calling back into this
 * fragment.
 */
class AutoReceiptFragment : BaseFragment(), AutoReceiptAdapter.SelectionCallback, AutoReceiptAdapter.ReceiptActionListener {

    /**
     * Assigned in onCreateView; setupRecyclerView and getQuaveRenWithActions read it, so calling
     * them before the view exists throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: ListWithHeaderBinding
    /**
     * Replaced with a new instance by every setupRecyclerView call, so the selection and the data
     * observer belong to whichever adapter was built last.
     */
    private lateinit var adapter: AutoReceiptAdapter
    /**
     * Scoped to the host activity, so this fragment and the activity share one model holding the
     * tour (ServiceOrder), the current assignment and the customer.
     */
    private val tourViewModel: AutoReceiptViewModel by activityViewModels()
    /**
     * Created on the first onResume and kept afterwards, so onPause unregisters the same instance
     * that onResume registered.
     */
    private var pauseReceiver: AutoReceiptBroadcastReceiver? = null

    /**
     * Requires a receipt code before opening InvoiceReceiptActivity. InvoiceSummary2 is checked
     * through its collection receipt code and every other type through getReceiptCode; a missing
     * code shows the error dialog instead.
     */
    private fun startInvoiceReceipt(salesInvoiceData: ExtendedSalesDocument) {
        var receiptLoaded = true

        if (salesInvoiceData is InvoiceSummary2) {
            if (salesInvoiceData.getCollectionReceiptCode() == null) {
                receiptLoaded = false
            }
        } else if (salesInvoiceData.getReceiptCode() == null) {
            receiptLoaded = false
        }

        if (receiptLoaded) {
            val intent = Intent(getActivity(), InvoiceReceiptActivity::class.java)
            intent.putExtra("SALES_INVOICE_DATA", salesInvoiceData)
            intent.putExtra("CUSTOMER_DATA", tourViewModel.getCustomer())
            intent.putExtra("IS_FROM_TOUR", true)

            // Date.time puts the settlement date in the extra as epoch milliseconds; the receiving
            // screen has to rebuild the Date from that long.
            intent.putExtra("SETTLEMENT_DATE", ReceiptCalculator.getSettlementDate(salesInvoiceData).time)
            intent.putExtra("SETTLEMENT_PERIOD", ReceiptCalculator.getSettlementPeriodDays(salesInvoiceData))
            val activity = tourViewModel.getActivity()
            // The view model's assignment must be set, or the !! throws. Its tour gets
            // defaultStorage as status and is attached to tourItem before the tour item id is
            // sent. Every launcher except startLatestInvoiceReceipt repeats these steps.
            val tour = activity!!.getTourItem().getTour()
            tour.setStatus(defaultStorage)
            tourItem.setTour(tour)
            intent.putExtra("TOUR_ITEM_ID", tourItem.getId())
            intent.putExtra("IS_FROM_AUTO_GROUP_RECEIPT", true)
            // All receipt launches share ACTIVITY_REQUEST_CODE, so onActivityResult reloads the
            // list after any of them returns RESULT_OK.
            startActivityForResult(intent, ACTIVITY_REQUEST_CODE)
        } else {
            UiHelper.showErrorDialog(getActivity(), R.string.durable_device_title, R.string.missing_sales_invoice_receipt_code)
        }
    }
    /**
     * Latest-invoice variant: the only precondition checked is that the Order4 has an agent, and
     * unlike the other launchers it sends no tour item id.
     */
    private fun startLatestInvoiceReceipt(latestInvoicesInfoData: Order4) {
        var receiptLoaded = true

        if (latestInvoicesInfoData.getAgent() == null) {
            receiptLoaded = false
        }


        if (receiptLoaded) {
            val intent = Intent(getActivity(), LatestInvoiceReceiptActivity::class.java)
            intent.putExtra("LATEST_INVOICE_INFO_DATA", latestInvoicesInfoData)
            intent.putExtra("CUSTOMER_DATA", tourViewModel.getCustomer())
            intent.putExtra("IS_FROM_TOUR", true)

            // Date and period come from ReceiptCalculator's latest-invoice methods, not the
            // settlement methods used for sales invoices.
            intent.putExtra("SETTLEMENT_DATE", ReceiptCalculator.getLatestInvoiceDate(latestInvoicesInfoData).time)
            intent.putExtra("SETTLEMENT_PERIOD", ReceiptCalculator.getLatestInvoicePeriod(latestInvoicesInfoData))

            intent.putExtra("IS_FROM_AUTO_GROUP_RECEIPT", true)
            startActivityForResult(intent, ACTIVITY_REQUEST_CODE)
        } else {
            UiHelper.showErrorDialog(getActivity(), R.string.durable_device_title, R.string.missing_sales_invoice_receipt_code)
        }
    }

    /**
     * Used for every receipt lookup (findInvoiceReceipt, findLatestInvoiceReceipt,
     * listReceiptsByActivity).
     */
    private val receiptService = ServiceLocator.getInventoryService()
    private val activityService = ServiceLocator.getTourService()

    /**
     * Evaluated once, when the fragment instance is constructed, so a later change of the active
     * tour is not seen by the launchers that stamp it onto the tour.
     */
    private val defaultStorage = ServiceLocator.getTourService().getActiveTour()

    override fun getTitleRes(): Int {
        return 2131888325
    }

    /**
     * The only request code onActivityResult reacts to.
     */
    private val ACTIVITY_REQUEST_CODE = 100

    /**
     * Splits the selection into all selected documents and the invoice-type ones, then picks a
     * path. One selected item, or exactly one invoice among several items, goes to the
     * single-receipt flow. Two or more invoices go to the hybrid flow. Anything else shows an
     * error.
     */
    private fun processSelectedInvoices(settlementCalculator: SettlementCalculator) {
        val checkedItems = adapter.getSelectedPositions()
        // Returns with no dialog when nothing is selected; the menu action checks the empty
        // selection itself before getting here.
        if (checkedItems.isEmpty()) return

        val selectedList = mutableListOf<ExtendedSalesDocument>()
        val invoiceList = mutableListOf<ExtendedSalesDocument>()

        for (index in checkedItems) {
            // Every selected row must be an ExtendedSalesDocument, or this cast throws
            // ClassCastException.
            val item = adapter.getItem(index) as ExtendedSalesDocument
            selectedList.add(item)

            // Check if it's any type of invoice
            if (item is ListContainer ||
                item is ColdDefinitiveInvoiceData ||
                item is NonDefinitiveInvoice ||
                item is InvoiceSummary2 ||
                item is OrderView) {
                invoiceList.add(item)
            }
        }

        // Example: a ReturnInvoiceReplacedRecord plus one ListContainer gives selectedList 2 and
        // invoiceList 1, so the ListContainer is settled alone. A lone ReturnInvoiceReplacedRecord
        // gives selectedList 1 and reaches the unplanned flow.
        if (selectedList.size == 1 || invoiceList.size == 1) {
            // Single invoice logic
            val salesInvoiceData = if (selectedList.size == 1) selectedList[0] else invoiceList[0]

            // Maps the document class to the type key the receipt service expects.
            // ReturnInvoiceReplacedRecord gets null so that no lookup is made. A single selected
            // item of any other class throws IllegalArgumentException.
            val invoiceType = when (salesInvoiceData) {
                is ListContainer -> "HOT_SALE_INVOICE"
                is ColdDefinitiveInvoiceData -> "COLD_DEFINITIVE_INVOICE"
                is NonDefinitiveInvoice -> "COLD_NON_DEFINITIVE_INVOICE"
                is InvoiceSummary2 -> "COLLECTION_LIST_ITEM"
                is OrderView -> "LATEST_INVOICE"
                is ReturnInvoiceReplacedRecord -> null
                else -> throw IllegalArgumentException("Invalid type")
            }

            var receiptData: ProcessRecord? = null
            // A BusinessException is swallowed, so a failed lookup is treated like "no receipt
            // yet" and starts a new receipt.
            try {
                receiptData = if (salesInvoiceData is OrderView) {
                    val latestInvoicesInfoData = salesInvoiceData.getLatestInvoicesInfoData()
                    receiptService.findLatestInvoiceReceipt(latestInvoicesInfoData.getId(), activityService.getCurrentTourId())
                } else if (invoiceType != null) {
                    receiptService.findInvoiceReceipt(salesInvoiceData.getId(), invoiceType)
                } else null
            } catch (e: BusinessException) {
                // ignore
            }

            // No receipt exists, so a new one is started with the screen that matches the document
            // type.
            if (receiptData == null) {
                when (salesInvoiceData) {
                    is InvoiceSummary2 -> startCollectionListReceipt(salesInvoiceData)
                    is ReturnInvoiceReplacedRecord -> startUnplannedReceiptFlow()
                    is OrderView -> {
                        val latestInvoicesInfoData = salesInvoiceData.getLatestInvoicesInfoData()
                        startLatestInvoiceReceipt(latestInvoicesInfoData!!)
                    }
                    else -> startInvoiceReceipt(salesInvoiceData)
                }
            } else if (receiptData.getUnexecutedReasonType() != null) {
                val receiptTypeId = receiptData.getUnexecutedReasonType().getCode()
                if (receiptTypeId != null && receiptTypeId != "3") {
                    when (salesInvoiceData) {
                        is InvoiceSummary2 -> startCollectionListReceipt(salesInvoiceData)
                        is OrderView -> {
                            val latestInvoicesInfoData = salesInvoiceData.getLatestInvoicesInfoData()
                            startLatestInvoiceReceipt(latestInvoicesInfoData!!)
                        }
                        else -> startInvoiceReceipt(salesInvoiceData)
                    }
                }
            }
        } else if (invoiceList.size > 1) {
            // Check if they're from the same customer
            if (!allSameCustomer(invoiceList)) {
                UiHelper.showErrorDialog(getActivity(), R.string.selected_receipts, R.string.multiple_customer_receipt)
                return
            }

            // Reject due cheques unless the due date control type is zero
            val chequeSetting = ServiceLocator.getSettingsService().getSettingLong("ChequeDueDateControlType")
            // Only an explicit setting of 0 skips the due-cheque check; a missing setting or any
            // other value keeps it. Example: 0 goes straight to startHybridReceipt; null runs
            // anyHasDueCheque.
            if ((chequeSetting == null || chequeSetting.toLong() != 0L) &&
                anyHasDueCheque(invoiceList)) {
                UiHelper.showErrorDialog(getActivity(), R.string.selected_receipts, R.string.due_cheque_error)
                return
            }

            // The calculator built by the caller is passed on, so the hybrid screen gets the
            // combined settlement date and period.
            startHybridReceipt(invoiceList, settlementCalculator)
        } else {
            // No invoice among the selected items
            UiHelper.showErrorDialog(getActivity(), R.string.delivery, R.string.no_invoice_try_again)
        }
    }

    /**
     * Checks the tour state first, then opens the unplanned receipt from the callback given to the
     * presence flow. A BusinessException from either step is shown as a business error dialog.
     */
    private fun startUnplannedReceiptFlow() {
        try {
            if (!checkAllowedToSettle()) {
                return
            }
            PresenceDurations.startTourPresenceFlowNoSchedule(getActivity(), tourItem) {
                startUnplannedReceipt()
            }
        } catch (be: BusinessException) {
            UiHelper.showBusinessErrorDialog(getActivity(), R.string.delivery, be)
        }
    }

    /**
     * Sends only the customer and the tour item, no document, and marks IS_FROM_TOUR false, unlike
     * the other launchers.
     */
    private fun startUnplannedReceipt() {
        val intent = Intent(getActivity(), UnplannedReceiptActivity::class.java)
        intent.putExtra("CUSTOMER_DATA", tourViewModel.getCustomer())
        val activity = tourViewModel.getActivity()
        val tour = activity!!.getTourItem().getTour()
        tour.setStatus(defaultStorage)
        tourItem.setTour(tour)
        intent.putExtra("TOUR_ITEM_ID", tourItem.getId())
        intent.putExtra("IS_FROM_TOUR", false)
        intent.putExtra("IS_FROM_AUTO_GROUP_RECEIPT", true)
        startActivityForResult(intent, ACTIVITY_REQUEST_CODE)
    }

    /**
     * Builds a new adapter from the view model's tour, assignment and customer each time. Called
     * from onCreateView and after a successful receipt, so a reload drops the old adapter with its
     * selection.
     */
    private fun setupRecyclerView() {
        adapter = AutoReceiptAdapter(activity, tourViewModel.getTour(), tourViewModel.getActivity(), tourViewModel.getCustomer(), this)
        adapter.setActionListener(this)
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
        // Only full onChanged notifications switch the header. It shows when the list is empty and
        // hides otherwise; item-range notifications leave it as it is.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                if (adapter.itemCount == 0) {
                    binding.headerText.visibility = View.VISIBLE
                } else {
                    binding.headerText.visibility = View.GONE
                }
            }
        })
    }
    /**
     * True when an existing receipt has a step whose getActive() is true; comparing with == true
     * counts a null flag as inactive. No receipt, or a BusinessException during the lookup, gives
     * false, so a failed lookup never blocks a group receipt.
     */
    private fun hasDueCheque(salesInvoiceData: ExtendedSalesDocument): Boolean {
        return try {
            val receiptData = findReceiptData(salesInvoiceData)
            if (receiptData != null) {
                receiptData.getSteps().any { step ->
                    step.getActive() == true
                }
            } else {
                false
            }
        } catch (e: BusinessException) {
            false
        }
    }
    /**
     * Stops at the first invoice that has a due cheque.
     */
    private fun anyHasDueCheque(invoices: List<ExtendedSalesDocument>): Boolean {
        return invoices.any { hasDueCheque(it) }
    }

    /**
     * Handles the reply to a receipt deletion. A missing EXTRA_RESULT_CODE defaults to 2 and is
     * handled as a failure, and nothing happens without the callback intent.
     */
    private fun handleReceiptDeleteResult(intent: Intent) {
        val resultCode = intent.getIntExtra("EXTRA_RESULT_CODE", 2)
        val callbackIntent = intent.getParcelableExtra<Intent>("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA")
        if (callbackIntent != null) {
            if (resultCode == 1) {
                try {
                    val dataIndex = callbackIntent.getIntExtra("RECEIPT_DATA_LIST_INDEX", -1)
                    // The handler gets the adapter's current documents and the receipts recorded
                    // for the assignment, so it can update the row's receipt status before the
                    // list reloads.
                    val handler = TourItemActionHandler(activity, tourItem, tourViewModel.getActivity(), adapter)
                    handler.setItems(adapter.getDocuments())
                    // The assignment id goes through ?., so a null assignment passes a null id to
                    // listReceiptsByActivity.
                    handler.setReceipts(receiptService.listReceiptsByActivity(tourViewModel.getActivity()?.getId(), false, true))

                    // DeleteReceiptProcessor answers with the one receipt it deleted (a ProcessRecord)
                    val returnedData = (callbackIntent.getSerializableExtra("RECEIPT_RESULT") as ProcessRecord?)?.let { listOf(it) }

                    if (returnedData != null && returnedData.size > 1) {
                        val indexes = returnedData.map { invoiceData -> handler.findItemIndex(invoiceData) }
                        if (indexes.isNotEmpty()) {
                            for (index in indexes) {
                                handler.updateReceiptStatus(index)
                            }
                        }
                    } else {
                        // The index comes from RECEIPT_DATA_LIST_INDEX in the callback intent and
                        // is -1 when that extra is missing.
                        handler.updateReceiptStatus(dataIndex)
                    }
                    refreshList()
                } catch (ex: BusinessException) {
                    UiHelper.showSimpleMessageDialog(getActivity(), 2131888335, ex.message)
                }
            } else if (resultCode == 2) {
                refreshList()
                val message = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE")
                if (message != null && !message.equals("", ignoreCase = true)) {
                    val details = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_DETAILED_MESSAGE")
                    UiHelper.showDetailedDialog(getActivity(), 2131888335, message, details)
                }
            }
        }
    }

    /**
     * Inner class, so it can call the fragment's handlers. REQUEST_RESULT is routed by
     * ACTION_TYPE, compared case-insensitively; the two document-change actions both reload the
     * assignment and the data through refreshQuaveRen.
     */
    private inner class AutoReceiptBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "REQUEST_RESULT") {
                val serviceActionType = intent.getStringExtra("ACTION_TYPE")

                if (serviceActionType != null && serviceActionType.equals("SEND_UNEXECUTED_REASON_DATA", ignoreCase = true)) {
                    handleUnexecutedReasonSent(intent)
                } else if (serviceActionType != null && serviceActionType.equals("DELETE_UNEXECUTED_REASON_DATA", ignoreCase = true)) {
                    handleUnexecutedReasonResult(intent)
                } else if (serviceActionType != null && serviceActionType.equals("DELETE_RECEIPT_DATA", ignoreCase = true)) {
                    handleReceiptDeleteResult(intent)
                }

            } else if (intent.action == "com.sg.norsalor.DO_AFTER_DELETE_SALES_DOC") {
                refreshQuaveRen()

            } else if (intent.action == "com.sg.norsalor.DO_AFTER_CHANGE_UNEXECUTED_REASON_DOC") {
                refreshQuaveRen()
            }
        }
    }

    /**
     * Opens CollectionListReceiptActivity without the receipt-code check that startInvoiceReceipt
     * and startHybridReceipt make.
     */
    private fun startCollectionListReceipt(collectionListItemData: InvoiceSummary2) {
        val intent = Intent(getActivity(), CollectionListReceiptActivity::class.java)
        intent.putExtra("SALES_INVOICE_DATA", collectionListItemData)
        intent.putExtra("CUSTOMER_DATA", tourViewModel.getCustomer())
        intent.putExtra("IS_FROM_TOUR", true)
        intent.putExtra("SETTLEMENT_DATE", ReceiptCalculator.getSettlementDate(collectionListItemData).time)
        intent.putExtra("SETTLEMENT_PERIOD", ReceiptCalculator.getSettlementPeriodDays(collectionListItemData))
        val activity = tourViewModel.getActivity()
        val tour = activity!!.getTourItem().getTour()
        tour.setStatus(defaultStorage)
        tourItem.setTour(tour)
        intent.putExtra("TOUR_ITEM_ID", tourItem.getId())
        intent.putExtra("IS_FROM_AUTO_GROUP_RECEIPT", true)
        startActivityForResult(intent, ACTIVITY_REQUEST_CODE)
    }

    /**
     * Reacts only to this fragment's request code with RESULT_OK. Action mode is cleared on the
     * old adapter before the view model reloads and setupRecyclerView replaces the adapter with
     * one built from fresh data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            adapter.clearActionMode()
            tourViewModel.reload()
            setupRecyclerView()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed for this fragment to receive onOptionsItemSelected for the guide-tour and
        // order-received menu items.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The binding must exist before setupRecyclerView, which reads binding.recyclerView and
        // binding.headerText.
        binding = ListWithHeaderBinding.inflate(inflater)
        setupRecyclerView()

        return binding.root
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.a_t_show_guid_tour -> {
                // Passes the actions found on the rows on screen; the list is null when the list
                // is empty or no action view was found.
                UiHelper.showGuideTour(getActivity(), getQuaveRenWithActions())
                return true
            }

            R.id.a_t_order_received -> {
                // Selects every row first. The selection can still be empty, and the error dialog
                // shows, only when the adapter has no selectable rows.
                adapter.selectAll()
                if (adapter.getSelectedPositions().isEmpty()) {
                    UiHelper.showErrorDialog(getContext(), R.string.delivery, R.string.selection_required_for_invoicing)
                } else {
                    (getActivity() as BaseActivity).showProgressDialog(R.string.group_receipt)
                    // Waits 500 ms on a background thread, then hides the progress dialog and
                    // settles on the UI thread. requireActivity needs the fragment to still be
                    // attached when the pause ends.
                    Thread(Runnable {
                        // Short pause before settling the selection
                        Thread.sleep(500)

                        // Dismiss the progress dialog and settle the selected items
                        requireActivity().runOnUiThread {
                            (getActivity() as BaseActivity).hideProgressDialog()
                            refreshSettlement()
                        }
                    }).start()
                }


                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        // Unregistering while paused keeps broadcasts from reaching the fragment until onResume
        // registers the receiver again.
        if (pauseReceiver != null) {
            LocalBroadcastManager.getInstance(context!!).unregisterReceiver(pauseReceiver!!)
        }
    }

    override fun onResume() {
        super.onResume()
        if (pauseReceiver == null) {
            pauseReceiver = AutoReceiptBroadcastReceiver()
        }
        // The filter is rebuilt on each resume and covers exactly the three actions handled in
        // AutoReceiptBroadcastReceiver.onReceive.
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.sg.norsalor.DO_AFTER_DELETE_SALES_DOC")
        intentFilter.addAction("REQUEST_RESULT")
        intentFilter.addAction("com.sg.norsalor.DO_AFTER_CHANGE_UNEXECUTED_REASON_DOC")
        LocalBroadcastManager.getInstance(getActivity()!!).registerReceiver(pauseReceiver!!, intentFilter)
    }

    /**
     * Builds the calculator before showing its dialog, so the dialog has the computed totals. The
     * same-customer check runs only for two or more invoices, and the dialog callback settles with
     * that same calculator.
     */
    override fun onSettleClick() {
        val settlementCalculator = buildSettlementCalculator()
        val selectedInvoices = getSelectedInvoices()
        if (selectedInvoices.size > 1 ) {
            if (!allSameCustomer(selectedInvoices)) {
                UiHelper.showErrorDialog(getActivity(), R.string.selected_receipts, R.string.multiple_customer_receipt)
                return
            }
        }
        settlementCalculator.showDialog(getActivity(), null) { _ -> processSelectedInvoices(settlementCalculator) }
    }

    /**
     * Settles at once, with no dialog, using a calculator built from the current selection.
     */
    override fun refreshSettlement() {
        processSelectedInvoices(buildSettlementCalculator())
    }

    /**
     * Compares every item's customer id with the first item's. An OrderView uses its latest
     * invoice's category id, every other type its customer id. The list must not be empty, and a
     * null id throws through !!. Example: ids 7, 7, 9 give false.
     */
    private fun allSameCustomer(selectedList: List<ExtendedSalesDocument>): Boolean {
        // Get the first customer's ID
        val firstCustomerId = when (val firstItem = selectedList[0]) {
            is OrderView -> {
                val order = firstItem.getLatestInvoicesInfoData()
                order.getCategory().getId()!!.toLong()
            }
            else -> firstItem.getCustomer()!!.getId()!!.toLong()
        }

        // Compare all items with the first customer's ID
        return selectedList.all { item ->
            val currentCustomerId = when (item) {
                is OrderView -> {
                    val order = item.getLatestInvoicesInfoData()
                    order.getCategory().getId()!!.toLong()
                }
                else -> item.getCustomer()!!.getId()!!.toLong()
            }
            firstCustomerId == currentCustomerId
        }
    }

    /**
     * Scans only the completely visible rows and collects one guide action per action id. The
     * SparseArray keeps the last row that supplies an id, and its values come out in ascending key
     * order, so the list reads 8, 9, 10. Returns null when nothing is found.
     */
    private fun getQuaveRenWithActions(): List<TourItemAction>? {
        var result: MutableList<TourItemAction>? = null
        if (adapter.getItemCount() > 0) {
            val layoutManager = binding.recyclerView.layoutManager as LinearLayoutManager
            val firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition()
            val lastVisible = layoutManager.findLastCompletelyVisibleItemPosition()
            val actionIds = SparseArray<TourItemAction>()
            // With no completely visible row both positions are NO_POSITION (-1);
            // findViewByPosition(-1) gives null, which fails the ViewGroup check, so nothing is
            // added.
            for (i in firstVisible..lastVisible) {
                if (layoutManager.findViewByPosition(i) is ViewGroup) {
                    val currentItem = adapter.getItem(i) as ExtendedSalesDocument
                    // The adapter's receipt record for the row supplies the unexecuted-reason code
                    // tested below.
                    val receiptData = adapter.findRecordFor(adapter.getItem(i) as ExtendedSalesDocument)
                    val unexecutedReasonTypeId = receiptData?.getUnexecutedReasonType()?.getCode()

                    val sectionView = layoutManager.findViewByPosition(i) as ViewGroup
                    var collectionReceiptView: View? = null
                    var deliveryReceiptView: View? = null
                    var notCompletedView: View? = null

                    // Invoice rows look up the collection, delivery and not-complete buttons;
                    // every other row looks up only the delivery button.
                    if (currentItem is NonDefinitiveInvoice ||
                        currentItem is ColdDefinitiveInvoiceData ||
                        currentItem is ListContainer ||
                        currentItem is InvoiceSummary2 ||
                        currentItem is OrderView) {

                        collectionReceiptView = sectionView.findViewById(R.id.b_td_collection_receipt)
                        deliveryReceiptView = sectionView.findViewById(R.id.b_td_delivery_receipt)
                        notCompletedView = sectionView.findViewById(R.id.b_td_not_complete)
                    } else {
                        deliveryReceiptView = sectionView.findViewById(R.id.b_td_delivery_receipt)
                    }

                    // Reads the code only when the not-complete button is visible. Code "2" adds
                    // actions 9 and 10, code "3" adds 10, and any other code adds nothing here.
                    if (unexecutedReasonTypeId != null && notCompletedView != null && notCompletedView.visibility == View.VISIBLE) {
                        if (unexecutedReasonTypeId == "2") {
                            actionIds.put(9, TourItemAction(9, deliveryReceiptView))
                            actionIds.put(10, TourItemAction(10, notCompletedView))

                        } else if (unexecutedReasonTypeId == "3") {
                            actionIds.put(10, TourItemAction(10, notCompletedView))
                        }
                    } else {

                        // Every row must contain b_td_delivery_receipt, or the !! throws. When
                        // that button is hidden, action 8 goes to the collection button if the row
                        // has one.
                        if (deliveryReceiptView!!.visibility != View.VISIBLE) {
                            if (collectionReceiptView != null) {
                                actionIds.put(8, TourItemAction(8, collectionReceiptView))
                            }
                        }
                    }

                    // A visible delivery button adds 9, and 8 when a collection button exists,
                    // even after the unexecuted-reason branch above has run.
                    if (deliveryReceiptView!!.visibility == View.VISIBLE) {
                        actionIds.put(9, TourItemAction(9, deliveryReceiptView))
                        if (collectionReceiptView != null) {
                            actionIds.put(8, TourItemAction(8, collectionReceiptView))
                        }
                    }
                }
            }
            if (actionIds.size() > 0) {
                result = ArrayList()
                // valueAt walks the keys in ascending order, so the result is sorted by action id.
                for (i in 0 until actionIds.size()) result.add(actionIds.valueAt(i))
            }
        }
        return result
    }

    private fun refreshAfterReceiptChange() {
        refreshQuaveRen()
    }

    override fun onItemClick(position: Int) {
        // The item is read inside the presence-flow callback, so the position is resolved against
        // the adapter's data as it stands when the callback runs.
        PresenceDurations.startTourPresenceFlowNoSchedule(activity, tourItem) {
            val data: SalesDocument = adapter.getItem(position)
            openItemAction(data)
        }
    }

    /**
     * Single-document version of the receipt choice. Unlike processSelectedInvoices, a failed
     * lookup shows a dialog. ReturnInvoiceReplacedRecord goes to the unplanned flow, and other
     * types are ignored.
     */
    private fun openItemAction(tourItemResultData: SalesDocument) {

        if (tourItemResultData is ListContainer ||
            tourItemResultData is ColdDefinitiveInvoiceData ||
            tourItemResultData is NonDefinitiveInvoice ||
            tourItemResultData is InvoiceSummary2 ||
            tourItemResultData is OrderView) {

            val salesInvoiceData = tourItemResultData as ExtendedSalesDocument

            val invoiceType = when {
                salesInvoiceData is ListContainer -> "HOT_SALE_INVOICE"
                salesInvoiceData is ColdDefinitiveInvoiceData -> "COLD_DEFINITIVE_INVOICE"
                salesInvoiceData is NonDefinitiveInvoice -> "COLD_NON_DEFINITIVE_INVOICE"
                salesInvoiceData is InvoiceSummary2 -> "COLLECTION_LIST_ITEM"
                salesInvoiceData is OrderView -> "LATEST_INVOICE"
                else -> null
            }

            var receiptData: ProcessRecord? = null
            try {
                receiptData = when (invoiceType) {
                    "LATEST_INVOICE" -> {
                        receiptService.findLatestInvoiceReceipt(
                            salesInvoiceData.getId(), activityService.getCurrentTourId())
                    }
                    else -> {
                        receiptService.findInvoiceReceipt(salesInvoiceData.getId(), invoiceType)
                    }
                }
            } catch (be: BusinessException) {
                // After this dialog receiptData is still null, so the code below also starts a new
                // receipt for the document.
                UiHelper.showSimpleMessageDialog(
                    getActivity(),
                    R.string.delivery,
                    be.getDisplayMessage(getActivity())
                )
            }
            if (receiptData == null) {
                when (salesInvoiceData) {
                    is InvoiceSummary2 -> startCollectionListReceipt(salesInvoiceData)
                    is OrderView -> {
                        val latestInvoicesInfoData = salesInvoiceData.getLatestInvoicesInfoData()
                        startLatestInvoiceReceipt(latestInvoicesInfoData!!)
                    }
                    else -> startInvoiceReceipt(salesInvoiceData)
                }
            } else if (receiptData.getUnexecutedReasonType() != null) {
                val receiptTypeId = receiptData.getUnexecutedReasonType().getCode()
                // Same rule as the selection path: a receipt with a reason code other than "3"
                // reopens, and one without an unexecuted reason does nothing.
                if (receiptTypeId != null && receiptTypeId != "3") {
                    when (salesInvoiceData) {
                        is InvoiceSummary2 -> startCollectionListReceipt(salesInvoiceData)
                        is OrderView -> {
                            val latestInvoicesInfoData = salesInvoiceData.getLatestInvoicesInfoData()
                            startLatestInvoiceReceipt(latestInvoicesInfoData!!)
                        }
                        else -> startInvoiceReceipt(salesInvoiceData)
                    }
                }
            }
        } else if (tourItemResultData is ReturnInvoiceReplacedRecord) {
            startUnplannedReceiptFlow()
        }
    }

    override fun onItemInfoClick(position: Int) {
        val invoiceItem = adapter.getItem(position)
        // Latest-invoice rows open their item list filtered to unsettled invoices; every other row
        // behaves like a normal click.
        if (invoiceItem is OrderView){
            val order: Order4 = invoiceItem.getLatestInvoicesInfoData()
            val intent = Intent(getActivity(), LatestInvoicesItemsActivity::class.java)
            intent.putExtra("FILTER_UNSETTLED_INVOICES", true)
            intent.putExtra("LATEST_INVOICES_INFO_ID", order.getId())
            intent.putExtra("CUSTOMER_DATA", tourViewModel.getCustomer())
            // Started without a request code, so returning from the items screen does not trigger
            // the reload in onActivityResult.
            activity!!.startActivity(intent)
        }else{
            onItemClick(position)
        }

    }

    /**
     * Reloads the adapter's data every time. For a non-Order assignment it first reloads the tour
     * item's assignments and, when one has lookup code "4", makes it the current assignment in the
     * view model, the adapter and the tour item. A failed load shows a dialog, leaves the
     * assignment unchanged and still reloads.
     */
    fun refreshQuaveRen() {
        val tourItemActivity: Assignment2 = tourViewModel.getActivity()!!
        val isOrderActivity: Boolean = tourItemActivity.getActivityType() == ActivityType.Order

        if (!isOrderActivity) {
            val currentActivityList: List<Assignment2>? = loadTourActivities()
            val returnActivity: Assignment2? =
                findActivityByType(currentActivityList, "4")

            if (returnActivity != null) {
                tourViewModel.setActivity(returnActivity)
                adapter.setAssignment(tourViewModel.getActivity())
                tourItem.setActivities(currentActivityList)
            }
        }
        adapter.loadData()
    }

    /**
     * Reloads the data with the adapter's current assignment, without reloading the assignments
     * first.
     */
    private fun refreshList() {
        adapter.loadData()
    }

    /**
     * Handles the reply to sending an unexecuted reason, only for the codes in
     * getUnexecutedReasonTypes. Success sets the rule's tour item status to "2". A failure with
     * exception code 1 sets it to "4" and shows the message. Both status changes reload through
     * refreshQuaveRen.
     */
    fun handleUnexecutedReasonSent(intent: Intent) {
        val resultCode = intent.getIntExtra("EXTRA_RESULT_CODE", 2)
        val callbackIntent = intent.getParcelableExtra<Intent>("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA")

        if (callbackIntent != null) {
            val unexecutedReasonType = callbackIntent.getSerializableExtra("UNEXECUTED_REASON_TYPE") as String?

            if (unexecutedReasonType != null && getUnexecutedReasonTypes().contains(unexecutedReasonType)) {
                if (resultCode == 1) {
                    // Success storing unexecuted reason data
                    val returnedData = callbackIntent.getSerializableExtra("UNEXECUTED_REASON_RESULT") as PriceInfo?
                    if (returnedData != null) {
                        try {
                            activityService.updateTourItemStatus(returnedData.getRule().getId(), "2")
                            refreshAfterReceiptChange()
                        } catch (be: BusinessException) {
                            UiHelper.showSimpleMessageDialog(getActivity(), R.string.invoice, be.message)
                        }
                    }
                } else if (resultCode == 2) {
                    // Failure storing unexecuted reason data
                    val errorMessage = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE")
                    // Defaults to -1 when the extra is missing, so such a failure leaves the
                    // status as it is.
                    val errorCode = intent.getIntExtra("SERVICE_RESULT_EXCEPTION_CODE", -1)

                    if (errorCode == 1) {
                        val returnedData = callbackIntent.getSerializableExtra("UNEXECUTED_REASON_RESULT") as PriceInfo?
                        if (returnedData != null) {
                            try {
                                activityService.updateTourItemStatus(returnedData.getRule().getId(), "4")
                                refreshAfterReceiptChange()
                                UiHelper.showSimpleMessageDialog(getActivity(), R.string.invoice, errorMessage)
                            } catch (be: BusinessException) {
                                UiHelper.showSimpleMessageDialog(getActivity(), R.string.invoice, be.message)
                            }
                        }
                    }

                    // Reloads after every failure, whether or not the status was changed.
                    refreshList()
                }
            }
        }
    }

    /**
     * Handles the reply to deleting an unexecuted reason. On success the reason type selects the
     * document from the rule's term, and for "10" the term's document is wrapped in an OrderView.
     * The reason is then confirmed through a TourItemDetailAdapter and the list reloads.
     */
    fun handleUnexecutedReasonResult(intent: Intent) {
        val resultCode = intent.getIntExtra("EXTRA_RESULT_CODE", 2)
        val callbackIntent = intent.getParcelableExtra<Intent>("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA")

        if (callbackIntent != null) {
            val unexecutedReasonType = callbackIntent.getSerializableExtra("UNEXECUTED_REASON_TYPE") as String?

            if (unexecutedReasonType != null && getUnexecutedReasonTypes().contains(unexecutedReasonType)) {
                if (resultCode == 1) {
                    val returnedData = callbackIntent.getSerializableExtra("UNEXECUTED_REASON_RESULT") as PriceInfo?

                    try {
                        val drataNo: ExtendedSalesDocument? = when (unexecutedReasonType) {
                            "3" -> returnedData?.getRule()?.getTerm()?.getContainer()
                            "5" -> returnedData?.getRule()?.getTerm()?.getAddress()
                            "7" -> returnedData?.getRule()?.getTerm()?.getContact()
                            "9" -> returnedData?.getRule()?.getTerm()?.getBank()
                            "10" -> OrderView(returnedData?.getRule()?.getTerm()?.getDocument())
                            else -> null
                        }

                        // returnedData must be present; the !! throws a NullPointerException,
                        // which the BusinessException catch below does not handle.
                        val handler = TourItemDetailAdapter(
                            activity,
                            returnedData!!.getRule().getOwner().getTourItem(),
                            returnedData.getRule().getOwner(),
                            adapter,
                            returnedData.getRule().getTerm(),
                            drataNo
                        )

                        handler.confirmReason(returnedData.getRule())

                        refreshList()
                    } catch (be: BusinessException) {
                        UiHelper.showSimpleMessageDialog(getActivity(), R.string.unexecuteed_reason, be.message)
                    }
                } else if (resultCode == 2) {
                    // On failure the list reloads first, then a detailed dialog shows if the
                    // service sent a non-empty message.
                    refreshList()
                    val message = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE")
                    if (message != null && !message.equals("", ignoreCase = true)) {
                        val details = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_DETAILED_MESSAGE")
                        UiHelper.showDetailedDialog(getActivity(), R.string.unexecuteed_reason, message, details)
                    }
                }
            }
        }
    }

    /**
     * Reads the status of tourItem's tour and lets UiHelper.checkInvoiceAllowed decide from its
     * sort key; a false result stops the unplanned flow.
     */
    private fun checkAllowedToSettle(): Boolean {
        val tourState = activityService.findStatus(tourItem.getTour().getId())
        return UiHelper.checkInvoiceAllowed(getActivity(), tourState.getSortKey())
    }

    /**
     * Every invoice in the group needs a receipt code (a collection receipt code for
     * InvoiceSummary2). The loop stops at the first one without it, and the error dialog replaces
     * the launch.
     */
    private fun startHybridReceipt(salesInvoiceDatas: List<ExtendedSalesDocument>, settlementCalculator: SettlementCalculator?) {
        var receiptLoaded = true
        for (salesInvoiceData in salesInvoiceDatas) {
            if (salesInvoiceData is InvoiceSummary2) {
                if (salesInvoiceData.getCollectionReceiptCode() == null) {
                    receiptLoaded = false
                    break
                }
            } else if (salesInvoiceData.getReceiptCode() == null) {
                receiptLoaded = false
                break
            }
        }
        if (receiptLoaded) {
            val intent = Intent(getActivity(), HybridReceiptActivity::class.java)
            // The cast works because processSelectedInvoices builds the list with mutableListOf,
            // which is a java.util.ArrayList and so Serializable.
            intent.putExtra("SALES_INVOICE_DATA_LIST", salesInvoiceDatas as Serializable)
            intent.putExtra("CUSTOMER_DATA", tourViewModel.getCustomer())
            intent.putExtra("IS_FROM_TOUR", true)
            // With a null calculator no date or period extras are sent; the period is narrowed to
            // Int.
            if (settlementCalculator != null) {
                intent.putExtra("SETTLEMENT_DATE", settlementCalculator.getSettlementDate().time)
                intent.putExtra("SETTLEMENT_PERIOD", settlementCalculator.getSettlementPeriod().toInt())
            }
            val activity = tourViewModel.getActivity()
            val tour = activity!!.getTourItem().getTour()
            tour.setStatus(defaultStorage)
            tourItem.setTour(tour)
            intent.putExtra("TOUR_ITEM_ID", tourItem.getId())
            intent.putExtra("IS_FROM_AUTO_GROUP_RECEIPT", true)
            startActivityForResult(intent, ACTIVITY_REQUEST_CODE)
        } else {
            UiHelper.showErrorDialog(getActivity(), R.string.durable_device_title, R.string.missing_sales_invoice_receipt_code)
        }
    }

    /**
     * Example: a receipt whose steps carry 100 and 50.5 gives 150.5; a receipt with no steps gives
     * 0.
     */
    private fun sumReceiptAmounts(receiptData: ProcessRecord?): BigDecimal {
        var total = BigDecimal.ZERO

        if (receiptData != null) {
            for (step in receiptData.getSteps()) {
                // Each step amount (its code, as the receipt DAO reads it) is turned into a
                // BigDecimal; a null receipt gives 0.
                total = total.add(BigDecimal(step.getCode()))
            }
        }
        return total
    }

    /**
     * Builds three parallel lists with one entry per selected invoice, in selection order. The
     * amount is the invoice's base value minus what its receipt has already collected, and a
     * missing base value gives 0 without subtracting. Example: net price "1000" with steps of 300
     * and 200 leaves 500. calculate() runs before the return, so callers get computed values.
     */
    private fun buildSettlementCalculator(): SettlementCalculator {
        val amounts: MutableList<BigDecimal?> = ArrayList<BigDecimal?>()
        val dates: MutableList<Date?> = ArrayList<Date?>()
        val durations: MutableList<Int?> = ArrayList<Int?>()

        val selectedInvoices = getSelectedInvoices()

        for (i in selectedInvoices.indices) {
            val salesInvoiceData = selectedInvoices[i]

            val invoiceType = when {
                salesInvoiceData is ListContainer -> "HOT_SALE_INVOICE"
                salesInvoiceData is ColdDefinitiveInvoiceData -> "COLD_DEFINITIVE_INVOICE"
                salesInvoiceData is NonDefinitiveInvoice -> "COLD_NON_DEFINITIVE_INVOICE"
                salesInvoiceData is InvoiceSummary2 -> "COLLECTION_LIST_ITEM"
                salesInvoiceData is OrderView -> "LATEST_INVOICE"
                else -> null
            }

            // Reset for each invoice, so one invoice's receipt never reduces another invoice's
            // amount.
            var receiptData: ProcessRecord? = null

            when {
                salesInvoiceData is OrderView -> {
                    // Handle latest invoices
                    val latestInvoicesInfoData = salesInvoiceData.getLatestInvoicesInfoData()

                    try {
                        // A failed lookup counts as "nothing received yet", so the full gross
                        // amount is used.
                        receiptData = receiptService.findLatestInvoiceReceipt(latestInvoicesInfoData.getId(), activityService.getCurrentTourId())
                    } catch (be: BusinessException) {
                        // No receipt data available
                        receiptData = null
                    }

                    // Receivable amount minus the amounts already received
                    if (latestInvoicesInfoData.getGross() != null) {
                        val invoiceValue: BigDecimal = latestInvoicesInfoData.getGross()
                        amounts.add(invoiceValue.subtract(sumReceiptAmounts(receiptData)))
                    } else {
                        amounts.add(BigDecimal.ZERO)
                    }

                    // Settlement date and period
                    dates.add(ReceiptCalculator.getLatestInvoiceDate(latestInvoicesInfoData!!))
                    durations.add(ReceiptCalculator.getLatestInvoicePeriod(latestInvoicesInfoData))
                }

                salesInvoiceData is InvoiceSummary2 -> {
                    // Collection list items use the collectable amount
                    try {
                        receiptData = receiptService.findInvoiceReceipt(salesInvoiceData.getId(), invoiceType)
                    } catch (be: BusinessException) {
                        // No receipt data available
                        receiptData = null
                    }

                    // Collection list items are measured against their collectable amount, not a
                    // price.
                    if (salesInvoiceData.getCollectableAmount() != null) {
                        val invoiceValue: BigDecimal = salesInvoiceData.getCollectableAmount()
                        amounts.add(invoiceValue.subtract(sumReceiptAmounts(receiptData)))
                    } else {
                        amounts.add(BigDecimal.ZERO)
                    }

                    dates.add(ReceiptCalculator.getSettlementDate(salesInvoiceData))
                    durations.add(ReceiptCalculator.getSettlementPeriodDays(salesInvoiceData))
                }

                else -> {
                    // Handle other invoice types (hot, cold definitive, non-definitive)
                    try {
                        receiptData = receiptService.findInvoiceReceipt(salesInvoiceData.getId(), invoiceType)
                    } catch (be: BusinessException) {
                        // No receipt data available
                        receiptData = null
                    }

                    // Net price for the other invoice types
                    if (salesInvoiceData.getNetPrice() != null) {
                        // The net price is a String and is parsed into a BigDecimal; a non-numeric
                        // value throws NumberFormatException.
                        val invoiceValue: String = salesInvoiceData.getNetPrice()
                        val invoiceAmount = BigDecimal(invoiceValue)
                        amounts.add(invoiceAmount.subtract(sumReceiptAmounts(receiptData)))
                    } else {
                        amounts.add(BigDecimal.ZERO)
                    }

                    dates.add(ReceiptCalculator.getSettlementDate(salesInvoiceData))
                    durations.add(ReceiptCalculator.getSettlementPeriodDays(salesInvoiceData))
                }
            }
        }

        // The count passed is the number of selected invoices, which equals the size of each list
        // built above.
        val settlementCalculator = SettlementCalculator(selectedInvoices.size, amounts, dates, durations)
        settlementCalculator.calculate()
        return settlementCalculator
    }
    /**
     * Keeps only the five invoice types, in the order of the adapter's selected positions; other
     * selected rows are dropped.
     */
    private fun getSelectedInvoices(): MutableList<ExtendedSalesDocument> {
        val selectedInvoices: MutableList<ExtendedSalesDocument> = ArrayList<ExtendedSalesDocument>()
        val checkedItems = adapter.getSelectedPositions()

        for (index in checkedItems) {
            // The !! means a null position throws; each selected row must be an
            // ExtendedSalesDocument.
            val currentItem = adapter.getItem(index!!) as ExtendedSalesDocument

            // Only include invoice types for receipt settlement
            if (currentItem is ListContainer ||
                currentItem is ColdDefinitiveInvoiceData ||
                currentItem is NonDefinitiveInvoice ||
                currentItem is InvoiceSummary2 ||
                currentItem is OrderView) {

                selectedInvoices.add(currentItem)
            }
        }

        return selectedInvoices
    }

    /**
     * Takes the invoice type from ReceiptCalculator.getInvoiceType instead of the local when
     * blocks. BusinessException is not caught here and reaches the caller; hasDueCheque catches
     * it.
     */
    private fun findReceiptData(salesInvoiceData: ExtendedSalesDocument): ProcessRecord? {
        val invoiceType = ReceiptCalculator.getInvoiceType(salesInvoiceData)
        val receiptData: ProcessRecord? = if (salesInvoiceData is OrderView) {
            val latestInvoicesInfoData = salesInvoiceData.getLatestInvoicesInfoData()
            receiptService.findLatestInvoiceReceipt(latestInvoicesInfoData.getId(), activityService.getCurrentTourId())
        } else {
            receiptService.findInvoiceReceipt(salesInvoiceData.getId(), invoiceType)
        }
        return receiptData
    }

    /**
     * Re-read from the view model on every access and !!-asserted, so each use sees the model's
     * current ServiceOrder and throws if none is set.
     */
    private val tourItem: ServiceOrder
        get() = tourViewModel.getTour()!!

    /**
     * Loads the tour item's assignments with both flags false; a BusinessException shows a dialog
     * and gives null.
     */
    private fun loadTourActivities(): List<Assignment2>? {
        try {
            return activityService.listAssignments(tourItem.getId(), false, false)
        } catch (be: BusinessException) {
            UiHelper.showSimpleMessageDialog(
                activity,
                R.string.delivery,
                be.getDisplayMessage(getActivity())
            )
            return null
        }
    }

    /**
     * Returns the first assignment whose activity type lookup code equals activityType. A null
     * list, or no match, gives null, and an assignment with a null activity type is passed over
     * through ?. .
     */
    private fun findActivityByType(
        tourItemActivityDataList: List<Assignment2>?,
        activityType: String,
    ): Assignment2? {
        if (tourItemActivityDataList == null) {
            return null
        }
        for (i in tourItemActivityDataList.indices) {
            val tourItemActivityData = tourItemActivityDataList.get(i)
            if (tourItemActivityData.getActivityType()?.lookupCode == activityType) {
                return tourItemActivityData
            }
        }
        return null
    }

    /**
     * Builds a new list on each call; both unexecuted-reason handlers ignore replies whose type is
     * not in it.
     */
    private fun getUnexecutedReasonTypes(): MutableList<String> {
        val unexecutedReasonTypes: MutableList<String> = ArrayList<String>()
        unexecutedReasonTypes.add("3")
        unexecutedReasonTypes.add("5")
        unexecutedReasonTypes.add("7")
        unexecutedReasonTypes.add("9")
        unexecutedReasonTypes.add("10")
        return unexecutedReasonTypes
    }

    companion object {
        @JvmStatic
        fun createInstance(): AutoReceiptFragment {
            return AutoReceiptFragment()
        }
    }
}
