/*
 * Launches a card payment in an external terminal app and turns the JSON it returns into a Ticket.
 * startPayment stores the amount in a field shared by the whole object, and buildResult must run
 * after it to copy that amount into the ticket and clear it. A second startPayment before
 * buildResult overwrites the stored amount.
 */
package app.payment.intent

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.model2.Ticket
import app.payment.PaymentDevice
import org.json.JSONException
import org.json.JSONObject

object TransactionLauncher {
    // Amount of the payment started last, attached to the next built result
    private var pendingAmount: String? = null

    @JvmStatic
    fun startPayment(
        activity: Activity,
        device: PaymentDevice,
        amount: String?
    ) {
        // Stored before the launch so that buildResult can attach it once the payment app returns.
        pendingAmount = amount
        val pnaPaymentIntent = Intent("ir.co.pna.pos.view.cart.IAPCActivity")
        // Only the M500 device targets its own package, and every other device value falls back to
        // the general package.
        if (device == PaymentDevice.PAYMENT_DEVICE_TECHNO_M500_PNA) {
            pnaPaymentIntent.setPackage("ir.co.pna.pos.m500")
        } else {
            pnaPaymentIntent.setPackage("ir.co.pna.pos")
        }
        val amountExtraBundle = Bundle()

        // Add data as key-value pair. "Data" is key, and its value
        // is encoded with Json
        val fields = JSONObject()
        try {
            fields.put("AndroidPosMessageHeader", "@@PNA@@")
            fields.put("ECRType", "1")
            fields.put("Amount", amount)
            fields.put("TransactionType", "00")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        amountExtraBundle.putString("Data", fields.toString())

        pnaPaymentIntent.putExtras(amountExtraBundle)
        // The outcome comes back to the activity's onActivityResult under request code 1005.
        activity.startActivityForResult(pnaPaymentIntent, 1005)
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun buildResult(
        resultData: JSONObject,
        receiptDepositNumberType: Long
    ): Ticket {
        val reference = resultData.getString("STAN")
        val trace = resultData.getString("RRN")
        val ticket = Ticket()
        ticket.setCode(pendingAmount)
        // A type of 1 takes the RRN and 0 takes the STAN, and any other value leaves the ticket
        // number unset.
        if (receiptDepositNumberType == 1L) {
            ticket.setNumber(trace)
        } else if (receiptDepositNumberType == 0L) {
            ticket.setNumber(reference)
        }
        // Cleared so that a later result without a new startPayment gets a null code.
        pendingAmount = null
        return ticket
    }
}
