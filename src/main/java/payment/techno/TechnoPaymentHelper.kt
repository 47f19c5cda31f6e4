/*
 * Launches TechnoPaymentActivity for a payment and reads its result string by field position. The
 * result is a bracketed, comma-separated list such as ["0","..."]. isSuccessful and
 * toPaymentResult both go through parseResult, so they share the same field positions.
 */
package payment.techno

import app.model2.Ticket
import android.app.Activity
import android.content.Intent
import com.sg.norsalor.ui.payment.technop3.TechnoPaymentActivity
import kotlin.jvm.JvmStatic

object TechnoPaymentHelper {
    @JvmStatic
    fun isSuccessful(resultData: String?): Boolean {
        if (resultData == null) return false

        val split = parseResult(resultData)

        val statusCode = split[0]
        val responseCode = split[4]

        // Succeeds only when field 0 is "0" and field 4 is "00". A result with fewer than five
        // fields throws IndexOutOfBoundsException instead of returning false.
        return statusCode == "0" && responseCode == "00"
    }

    @JvmStatic
    fun toPaymentResult(resultData: String, receiptDepositNumberType: Long): Ticket {
        val split = parseResult(resultData)

        // At least eight fields are needed here, or indexing throws.
        val rrn = split[7]

        val extraData1 = split[6]

        val payment = Ticket().apply {
            code = split[1]
            // A value of 1 stores field 6 and 0 stores field 7. Any other value leaves number
            // unset.
            if (receiptDepositNumberType == 1L){
                number = extraData1
            } else if (receiptDepositNumberType == 0L){
                number = rrn
            }

        }

        return payment
    }

    @JvmStatic
    fun startTechnoPayment(activity: Activity, amount: String?) {
        val intent = Intent(activity, TechnoPaymentActivity::class.java)
        intent.putExtra("amount", amount)

        // The caller's result handling must match request code 1008.
        activity.startActivityForResult(intent, 1008)
    }

    /**
     * Every bracket and quote is removed wherever it appears, and only the outer whitespace is
     * trimmed. For example, ["0","1000"] becomes 0,1000 and then the array [0, 1000].
     */
    private fun parseResult(result: String): Array<String> =
        result.replace("\\[".toRegex(), "")
            .replace("]".toRegex(), "")
            .replace("\"", "")
            .trim()
            .split(",")
            .toTypedArray()
}
