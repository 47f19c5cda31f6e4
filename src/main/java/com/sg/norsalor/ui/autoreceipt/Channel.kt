/*
 * Loads a customer, one of the customer's service orders (held as tour) and one assignment from
 * that order (held as activity), and publishes the customer and a sales document through LiveData.
 * loadTour fetches the customer, picks the order by id or by customer, and then resolves the
 * activity through loadActivity. refresh reloads the order from the customerId field, so that
 * field must be set first.
 */
package com.sg.norsalor.ui.autoreceipt

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.model2.Assignment2
import app.model2.Customer2
import app.model2.SalesDocument2
import app.model2.ServiceOrder
import app.service.AttachmentService
import app.service.DocumentService2
import app.service.StockService
import com.sg.norsalor.business.exception.BusinessException
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class Channel @Inject constructor(
    private val customerBiz: AttachmentService,
    private val basicBiz: StockService,
    private val tourBiz: DocumentService2
) : ViewModel() {
    var customerId: Long? = null
    /**
     * Reading this before loadTour has run throws UninitializedPropertyAccessException.
     */
    lateinit var customer: Customer2
        private set
    var tour: ServiceOrder? = null
        private set
    var activity: Assignment2? = null

    /**
     * Builds an inactive assignment linked to tourItem, with its status looked up under type
     * "ACTIVITY_TYPE" and key "4".
     */
    private fun createActivity(tourItem: ServiceOrder?): Assignment2 = Assignment2().also {
        it.isActive = false
        it.status =
            basicBiz.findAddress("ACTIVITY_TYPE", "4")
        it.grade = tourItem
        it.title = "1"
    }

    private fun loadActivity(id: Long) {
        // Segments are fetched only when the order has none loaded.
        if (tour!!.segments == null || tour!!.segments!!.isEmpty())
            tour!!.segments = tourBiz.listAssignments(tour!!.id, false, false)
        // The last segment whose status sort key is "4" becomes the activity
        tour?.segments?.forEach {
            if (it?.status?.sortKey.equals("4")) {
                activity = it
            }
        }
        // If no segment matches, an activity set by an earlier call is kept. Otherwise an id of -1
        // creates a new assignment, and any other id is fetched, with a new assignment as the
        // fallback on BusinessException.
        if (activity == null) {
            activity =
                if (id == -1L) createActivity(tour)
                else (try {
                    tourBiz.getActivity(id)
                } catch (e: BusinessException) {
                    createActivity(tour)
                })!!
        }
    }

    fun loadCustomerData(customerId: Long) {
        dataLiveData.setValue(customerBiz.findAttachment(customerId, false))
    }

    fun loadTour(customerId: Long, tourItemId: Long, tourItemActivityId: Long) {
        customer = customerBiz.getCustomer(customerId, false)
        tour = if (tourItemId != -1L)
            tourBiz.getServiceOrder(tourItemId, false, false)
        else
            tourBiz.getTourItemByCustomer(customerId)
        if (tour != null) {
            loadActivity(tourItemActivityId)
        }
        customerLiveData.value = customer
    }

    val customerLiveData: MutableLiveData<Customer2> = MutableLiveData<Customer2>()
    val dataLiveData: MutableLiveData<SalesDocument2> =
        MutableLiveData<SalesDocument2>()

    fun refresh() {
        tour = tourBiz.getTourItemByCustomer(customerId)
        if (tour == null) return
        // Cleared so that the lookup below starts fresh and, with id -1, creates a new assignment
        // when no segment matches.
        activity = null
        if (tour!!.segments == null || tour!!.segments!!.isEmpty())
            tour!!.segments = tourBiz.listAssignments(tour!!.id, false, false)
        loadActivity(-1)
    }
}
