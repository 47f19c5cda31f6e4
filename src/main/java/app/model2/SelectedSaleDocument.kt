package app.model2

import java.util.Date

class SelectedSaleDocument : SalesDocument() {
    var header: Document4? = null
        private set
    var deliveryPlan: FormSection? = null
        private set
    private var startDate: Date? = null
    private var endDate: Date? = null
    private var quantity: Int? = null

    /** The modification number (MODIFIED_NUMBER) of the modified document. */
    var rank: Int? = null

    private val typeId: Long = -436934450027644843L

    fun getStartDate2(): Date? {
        return startDate
    }

    override fun getStartDate(): Date? {
        return startDate
    }

    override fun getEndDate(): Date? {
        return endDate
    }

    override fun setStartDate(date: Date?) {
        startDate = date
    }

    override fun setEndDate(date: Date?) {
        endDate = date
    }

    override fun getQuantity(): Int? {
        return quantity
    }

    override fun setQuantity(integer: Int?) {
        quantity = integer
    }

    /**
     * Builds a new list on each call, so adding or removing through the result leaves
     * drataNoItems unchanged. The cast throws ClassCastException if any item is not a
     * DrataNoItemData2.
     */
    fun getOrderItems(): MutableList<DrataNoItemData2>? {
        val list = ArrayList<DrataNoItemData2>()
        for (item in this.drataNoItems) {
            list.add(item as DrataNoItemData2)
        }
        return list
    }

    /**
     * Replaces drataNoItems with a new list; later changes to orderItems do not show through.
     */
    fun setOrderItems(orderItems: List<DrataNoItemData2?>) {
        val list = ArrayList<DrataNoItem?>()
        list.addAll(orderItems);
        this.drataNoItems = list
    }
    /**
     * Always returns an empty string.
     */
    override fun toString(): String {
        val sb = StringBuilder()

        return sb.toString()
    }
}
