/*
 * BaseAdapter that shows Ticket objects as receipt cash rows. getView inflates
 * adp_receipt_cash_view only when no recycled view is offered, caches its two TextViews in a
 * ViewHolder stored in the view's tag, and then fills the holder from the Ticket at that position.
 * The formatted code becomes the price, and the row also shows an optional labelled note. The
 * constructor's context is used only for the note label string.
 */
package app.listing

import com.sg.norsalor.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.model2.Ticket
import app.util.hide
import app.util.AppUtils

class PrintableReceiptCashItemAdapter(
    private val context: Context,
    private val receiptCashItemList: List<Ticket>
) : BaseAdapter() {
    override fun getCount(): Int {
        return receiptCashItemList.size
    }

    override fun getItem(position: Int): Any {
        return receiptCashItemList[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var layoutView = convertView

        if (layoutView == null) {
            layoutView = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.adp_receipt_cash_view, parent, false)

            // The !! makes a layout missing either id fail right at inflation, rather than later
            // through a null holder field.
            val cashPrice = layoutView.findViewById<TextView>(R.id.cash_price)!!
            val cashDesc = layoutView.findViewById<TextView>(R.id.cash_desc)!!

            val viewHolder = ViewHolder(
                cashPrice,
                cashDesc,
            )
            layoutView.tag = viewHolder
        }
        val cash = receiptCashItemList[position]
        // Every view here was either just inflated with a holder or is a convertView this adapter
        // returned earlier, so the cast finds a ViewHolder. A view without one would throw.
        val holder = layoutView?.tag as ViewHolder

        holder.cashPrice.text = AppUtils.formatDecimal(cash.code)

        val note = cash.note

        // A null, empty or whitespace-only note hides the row. A note of "ok" shows the label_note
        // text, a space, then "ok".
        if (note != null && note.isNotBlank()) {
            holder.cashDesc.text = context.getString(R.string.label_note) + " " + cash.note
            holder.cashDesc.visibility = View.VISIBLE
        } else {
            // The other branch makes the view visible again, so a recycled row that was hidden
            // shows the note of its new ticket.
            holder.cashDesc.hide()
        }

        return layoutView!!
    }

    class ViewHolder(
        val cashPrice: TextView,
        val cashDesc: TextView,
    )
}
