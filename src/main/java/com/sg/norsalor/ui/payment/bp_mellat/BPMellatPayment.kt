/*
 * Launches the external payment app through an implicit intent and turns the JSON result it
 * returns into a Ticket.
 */
package com.sg.norsalor.ui.payment.bp_mellat

import android.app.Activity
import android.content.Intent
import app.model2.Ticket
import com.google.gson.Gson
import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject

object BPMellatPayment {
    @JvmStatic
    @Throws(JSONException::class)
    fun parseResult(resultData: JSONObject, receiptDepositNumberType: Long): Ticket {
        val referenceId = resultData.getString("referenceID")
        // For a reference "123456789", type 1 stores "456789" and type 0 stores the full value.
        // Any other type leaves the number unset.
        val lastSixDigits = referenceId.takeLast(6)
        val ticket = Ticket()
        // Throws ClassCastException if the amount is not a JSON string.
        ticket.code = resultData.get("transactionAmount") as String
        when (receiptDepositNumberType) {
            1L -> ticket.number = lastSixDigits
            0L -> ticket.number = referenceId
        }

        return ticket
    }

    @JvmStatic
    fun startPayment(activity: Activity, amount: String) {
        val paymentData = BPMellatPaymentData()
        paymentData.setTotalAmount(amount)
        val paymentDataString = Gson().toJson(paymentData)
        val intent = Intent("com.bpmellat.merchant")
        intent.putExtra("PaymentData", paymentDataString)
        // The result arrives in onActivityResult under request code 1007.
        activity.startActivityForResult(intent, 1007)
    }
}
