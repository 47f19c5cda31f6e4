/*
 * Starts a payment in an external app by naming its activity explicitly, then converts that app's
 * result Intent into a Ticket. startPayment calls startActivityForResult with request code 1010,
 * so the caller's result handler must match that code and pass the returned Intent to parseResult.
 */
package app.payment2

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.Toast
import app.model2.Ticket
import java.util.UUID

object PaymentLauncher {
    @JvmStatic
    fun startPayment(activity: Activity, amount: String) {
        // A random UUID gives each payment attempt its own ResNum.
        val resNum = UUID.randomUUID().toString()
        val intent = Intent()
        intent.putExtra("Amount", amount)
        intent.putExtra("ResNum", resNum)
        intent.putExtra("AppId", "1")
        val cm = ComponentName(
            "ir.sep.android.smartpos",
            "ir.sep.android.smartpos.ThirdPartyActivity"
        )
        intent.component = cm
        activity.startActivityForResult(intent, 1010)
    }

    @JvmStatic
    fun parseResult(context: Context, intent: Intent, receiptDepositNumberType: Long): Ticket? {
        // A State of 0 counts as success; a missing State defaults to -1 and is treated as
        // failure. On failure, any non-blank "result" text is shown as a toast and null is
        // returned.
        if (intent.getIntExtra("State", -1) != 0) {
            val stringExtra = intent.getStringExtra("result")
            if (stringExtra != null && !stringExtra.isBlank()) {
                Toast.makeText(context, stringExtra, Toast.LENGTH_SHORT).show()
            }
            return null
        }
        val traceNumber = intent.getStringExtra("TraceNumber")
        val refNum = intent.getStringExtra("RefNum")
        val amount = intent.getStringExtra("Amount")
        val ticket = Ticket()
        ticket.code = amount
        // Type 1 uses TraceNumber and type 0 uses RefNum; any other type leaves the number unset.
        if (receiptDepositNumberType == 1L) {
            // TraceNumber
            ticket.number = traceNumber
        } else if (receiptDepositNumberType == 0L) {
            // RefNum
            ticket.number = refNum
        }
        return ticket
    }
}
