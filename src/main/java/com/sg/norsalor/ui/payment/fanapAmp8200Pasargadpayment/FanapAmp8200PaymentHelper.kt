/*
 * Starts a payment in the external POS app, sending the amount and a random GUID in a bundle along
 * with a ResultReceiver. The listener first receives the GUID, then gets the result through that
 * receiver tagged with request code 3003. parseResult maps the returned bundle into a Ticket.
 */
package com.sg.norsalor.ui.payment.fanapAmp8200Pasargadpayment

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Parcel
import android.os.ResultReceiver
import app.model2.Ticket
import app.payment.ResultListener
import java.util.UUID
import kotlin.jvm.JvmStatic

object FanapAmp8200PaymentHelper {

    @JvmStatic
    fun parseResult(resultData: Bundle, receiptDepositNumberType: Long): Ticket {
        val ticket = Ticket()
        ticket.code = resultData.getString("AMOUNT")
        when (receiptDepositNumberType) {
            // Type 1 stores the RRN and type 0 the STAN. Any other value leaves the number unset.
            1L -> ticket.number = resultData.getString("RRN")
            0L -> ticket.number = resultData.getString("STAN")
        }
        return ticket
    }

    // Round-trips the receiver through a Parcel so a plain ResultReceiver is handed to the other app
    private fun cloneResultReceiver(actualReceiver: ResultReceiver): ResultReceiver {
        val parcel = Parcel.obtain()
        actualReceiver.writeToParcel(parcel, 0)
        // Rewinds the parcel so that reading starts at the data just written. The copy forwards
        // results to the original receiver through its binder.
        parcel.setDataPosition(0)
        val receiverForSending = ResultReceiver.CREATOR.createFromParcel(parcel)
        parcel.recycle()
        return receiverForSending
    }

    @JvmStatic
    fun startPayment(
        activity: Activity,
        receiverHandler: Handler,
        amount: String?,
        receiver: ResultListener
    ) {
        val intent = Intent()
        intent.action = "com.fanap.androidpos.TpActivity"
        val bundle = Bundle()
        bundle.putString("AMOUNT", amount)
        val guid = UUID.randomUUID().toString()
        bundle.putString("GUID", guid)
        intent.putExtra("DATA", bundle)
        // The GUID reaches the listener before the launch, even when the launch then throws.
        receiver.onSelected(guid)
        val listener = FanapAmp8200ResultReceiver(receiverHandler)
        // Overrides the default 3002 so that results carry the same code as the launch.
        listener.setRequestCode(3003)
        listener.setListener(receiver)
        intent.putExtra("receiver", cloneResultReceiver(listener))
        intent.type = "text/plain"
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivityForResult(intent, 3003)
        } else {
            // The caller must catch this when no installed app handles the action.
            throw ActivityNotFoundException()
        }
    }

    class FanapAmp8200ResultReceiver(handler: Handler?) : ResultReceiver(handler) {
        /**
         * Used only when setRequestCode is not called.
         */
        private var requestCode: Int = 3002
        private var listener: ResultListener? = null

        public override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
            // With no listener set, the result is dropped.
            listener?.onResult(requestCode, resultCode, resultData)
        }

        fun setListener(listener: ResultListener?) {
            this.listener = listener
        }

        fun setRequestCode(requestCode: Int) {
            this.requestCode = requestCode
        }
    }
}
