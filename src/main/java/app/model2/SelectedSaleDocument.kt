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

    private val typeId: Long = -436934450027644843L

    fun getStartDate2(): Date? {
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
     * ModifiedSaleDocItemData.
     */
    fun getOrderItems(): MutableList<ModifiedSaleDocItemData>? {
        val list = ArrayList<ModifiedSaleDocItemData>()
        for (item in this.drataNoItems) {
            list.add(item as ModifiedSaleDocItemData)
        }
        return list
    }

    /**
     * Replaces drataNoItems with a new list; later changes to orderItems do not show through.
     */
    fun setOrderItems(orderItems: MutableList<ModifiedSaleDocItemData?>) {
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
