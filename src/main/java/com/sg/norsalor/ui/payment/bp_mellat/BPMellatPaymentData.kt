/*
 * Payload that Gson serializes into the payment intent. @Keep keeps the private field names, which
 * become the JSON keys.
 */
package com.sg.norsalor.ui.payment.bp_mellat

import androidx.annotation.Keep

@Keep
class BPMellatPaymentData {
    /**
     * Each new instance pre-increments the shared counter, so the first instance in a process gets
     * "sessionId101".
     */
    private val sessionId: String = "sessionId" + ++session
    private val applicationId: Int = 10094
    private val transactionType: TransactionType = TransactionType.PURCHASE
    private val extras: Array<String> = arrayOf()
    private var totalAmount: String?=null
    private val versionName: String = "1.0.0"

    // Returns the session id assigned to this instance at creation
    fun getSessionId(): String {
        return sessionId
    }
    private var payerId: String?=null
    private var billID: String?=null
    private var payID: String?=null
    private var printPaymentDetails: Boolean = false
    private var paymentDetail: String?=null
    private var merchantMessage: String?=null
    private var merchantAdditionalData: String?=null
    private var accountId: String?=null
    fun getTotalAmount(): String? {
        return totalAmount
    }
    fun setTotalAmount(totalAmount: String?) {
        this.totalAmount = totalAmount
    }
    companion object {
        /**
         * Counter shared by all instances, starting at 100 in each process and not synchronized.
         */
        private var session: Int = 100;
    }
}
