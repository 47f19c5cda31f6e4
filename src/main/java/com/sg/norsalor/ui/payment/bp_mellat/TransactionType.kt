/*
 * Transaction kinds for the payment payload; @Keep preserves the constant names.
 */
package com.sg.norsalor.ui.payment.bp_mellat

import androidx.annotation.Keep

@Keep
enum class TransactionType {
    PURCHASE, PAYMENT, MULTIPAYMENT, BILLPAYMENT
}
