package com.sg.norsalor.ui.autoreceipt

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.model2.Assignment2
import app.model2.Customer2
import app.model2.ServiceOrder
import app.service.AttachmentService
import app.service.DocumentService2
import com.sg.norsalor.business.exception.BusinessException
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * The customer, tour item and visit activity AutoReceiptFragment works on, from AutoReceiptActivity's
 * extras (CUSTOMER_ID, TOUR_ITEM_ID, ACTIVITY_ID: a missing one is left out of the intent).
 */
@HiltViewModel
class AutoReceiptViewModel @Inject constructor(
    private val savedStateHandle: SavedStateHandle,
    private val customerBiz: AttachmentService,
    private val tourBiz: DocumentService2
) : ViewModel() {
    private var customer: Customer2? = null
    private var tour: ServiceOrder? = null
    private var activity: Assignment2? = null

    init {
        reload()
    }

    fun getCustomer(): Customer2? = customer

    fun getTour(): ServiceOrder? = tour

    fun getActivity(): Assignment2? = activity

    fun setActivity(activity: Assignment2?) {
        this.activity = activity
    }

    /**
     * Reads them afresh: the given tour item, else the customer's in the current tour; the given
     * activity, else the tour item's receipt activity (status sort key "4", as Channel picks it).
     */
    fun reload() {
        val customerId = savedStateHandle.get<Long>("CUSTOMER_ID")
        val tourItemId = savedStateHandle.get<Long>("TOUR_ITEM_ID")
        customer = customerId?.let { customerBiz.getCustomer(it, false) }
        tour = if (tourItemId != null) tourBiz.getServiceOrder(tourItemId, false, false)
        // none when the customer has no item in the current tour (Channel's lookup gives null there)
        else customerId?.let { try { tourBiz.getTourItemByCustomer(it) } catch (e: BusinessException) { null } }
        // the tour item's activities, as Channel loads them (the receipt actions walk them)
        tour?.let { t -> if (t.segments.isNullOrEmpty()) t.segments = tourBiz.listAssignments(t.id, false, false) }
        activity = savedStateHandle.get<Long>("ACTIVITY_ID")?.let { tourBiz.getActivity(it) }
            ?: tour?.segments?.lastOrNull { it?.status?.sortKey == "4" }
    }
}
