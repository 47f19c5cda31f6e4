/*
 * Talks to an external card-reader payment app. startPurchase builds and sends a purchase request
 * carrying the amount and a short random id. toPaymentResult turns the Intent extras that come
 * back into a Ticket.
 */
package payment.external

import com.sg.norsalor.R
import app.model2.Ticket
import android.app.Activity
import android.content.Intent
import android.widget.Toast
import ir.solvelix.externalpayment.TransactionRequest
import ir.solvelix.externalpayment.TransactionType
import java.util.UUID
import kotlin.jvm.JvmStatic

object ExternalPaymentHelper {
    @JvmStatic
    fun toPaymentResult(resultData: Intent, receiptDepositNumberType: Long): Ticket {
        val referenceCode = resultData.getStringExtra("referenceCode")
        val stan = resultData.getStringExtra("stan")

        val payment = Ticket().apply {
            // code holds the paymentAmount extra exactly as returned, or null if it is absent.
            code = resultData.getStringExtra("paymentAmount")

            // A value of 1 stores stan and 0 stores referenceCode. Any other value leaves number
            // unset.
            if (receiptDepositNumberType == 1L){
                number = stan
            } else if (receiptDepositNumberType == 0L){
                number = referenceCode
            }

        }

        return payment
    }

    @JvmStatic
    fun startPurchase(activity: Activity, amount: String) {
        val request = TransactionRequest(activity)
        request.setRequestType(TransactionType.PURCHASE_WITH_ID.transactionType)
        request.setAmount(amount)
        request.setPrint(true)
        request.setShowReceipt(true)

        // The id is the first 8 characters of a random UUID, which is its first group of hex
        // digits.
        val id = UUID.randomUUID().toString().substring(0, 8)
        request.setId(id)

        // The toast only reports whether send() succeeded. Nothing is retried on failure.
        if (request.send()) {
            Toast.makeText(
                activity,
                activity.getString(R.string.str_external_card_reader_is_ready),
                Toast.LENGTH_LONG
            ).show()
        } else {
            Toast.makeText(
                activity,
                activity.getString(R.string.str_external_card_reader_not_found),
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
