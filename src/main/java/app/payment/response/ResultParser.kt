/*
 * Copies a payment app's result extras from a returned Intent into a PaymentResultData, then turns
 * that data into a Ticket. fromIntent reads each value by its fixed key; a key that is absent
 * leaves its field null. toReceipt takes the amount as the ticket code and chooses the ticket
 * number from the receipt deposit number type.
 */
package app.payment.response

import android.content.Intent
import app.model2.Ticket

object ResultParser {
    @JvmStatic
    fun fromIntent(intent: Intent): PaymentResultData {
        val result = PaymentResultData()
        result.companyName = intent.getStringExtra("CompanyName")
        result.error = intent.getStringExtra("Error")
        result.message = intent.getStringExtra("Message")
        result.timeOut = intent.getStringExtra("TimeOut")
        result.swipeCard = intent.getStringExtra("SwipeCard")
        result.barCodeStatus = intent.getStringExtra("BarCodeStatus")
        result.checkPaper = intent.getStringExtra("CheckPaper")
        result.printStatus = intent.getStringExtra("PrintStatus")
        result.mifareResult = intent.getStringExtra("MifareResult")
        result.responseCode = intent.getStringExtra("ResponseCode")
        // This is the only value read as a string array; every other key is read as a single
        // string.
        result.info = intent.getStringArrayExtra("GetInfo")
        result.lastSaleSuccessfulTrx = intent.getStringExtra("getLastSaleSuccessfulTrx")
        result.lastSaleFailedTrx = intent.getStringExtra("getLastSaleFailedTrx")
        result.cardInfo = intent.getStringExtra("CardInfo")
        result.transactionType = intent.getStringExtra("TransactionType")
        // Thousands separators are removed, e.g. "1,250,000" becomes "1250000"; a missing amount
        // stays null.
        result.amount = intent.getStringExtra("Amount")?.replace(",", "")
        result.cardNumber = intent.getStringExtra("CardNumber")
        result.rrn = intent.getStringExtra("RRN")
        result.serialNumber = intent.getStringExtra("SerialNumber")
        result.dateTime = intent.getStringExtra("DateTime")
        result.terminalNumber = intent.getStringExtra("TerminalNumber")
        return result
    }

    @JvmStatic
    fun toReceipt(resultData: PaymentResultData, receiptDepositNumberType: Long): Ticket {
        val ticket = Ticket()
        ticket.code = resultData.amount
        // Only types 1 and 0 set a number; any other value leaves ticket.number at Ticket's
        // default.
        if (receiptDepositNumberType == 1L) {
            // RRN
            ticket.number = resultData.rrn
        } else if (receiptDepositNumberType == 0L) {
            // Serial Number
            ticket.number = resultData.serialNumber
        }
        return ticket
    }
}
