/*
 * Payment contract on DocumentService and ReportService: Document3 payments are saved, updated,
 * found by invoice, loaded, deleted and re-statused, and DocumentItem lines are read singly or by
 * period.
 */
package app.service;

import app.model2.Document3;
import app.model2.DocumentItem;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.Date;
import java.util.List;

public interface OrderService extends DocumentService, ReportService {

    /**
     * Returns a primitive long, so a completed save never hands back a null id.
     */
    long savePayment(Document3 payment) throws BusinessException;

    void updatePayment(Document3 payment) throws BusinessException;

    Document3 findPaymentByInvoice(Long invoiceId, String invoiceType) throws BusinessException;

    DocumentItem findPaymentItem(Long itemId) throws BusinessException;

    List<DocumentItem> listPaymentItemsInPeriod(Date startDate, Date endDate, Long customerId, String typeCode, String number, String accountNumber, Long bankId, String branch, String branchCode) throws BusinessException;

void deletePayment(Long paymentId) throws BusinessException;

    Document3 loadPayment(Long paymentId) throws BusinessException;

void updatePaymentSendingStatus(Long paymentId, String sendingStatusCode) throws BusinessException;
}
