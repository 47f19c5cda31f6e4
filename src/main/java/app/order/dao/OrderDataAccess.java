/*
 * Contract for order persistence on top of the sales document and report DAOs: it finds an order
 * by id, counts by order id, and updates an order's number and its status, which may be null,
 * throwing FinderException on lookups and UpdateException on updates.
 */
package app.order.dao;

import app.base.ReportDao;
import app.data.sales.SalesDocumentDao;
import app.model2.DrataNoSettlementRespiteData;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.UpdateException;

public interface OrderDataAccess extends SalesDocumentDao, ReportDao {

	boolean hasPendingChanges();

	void updateStatus(@NonNull Long orderId, @Nullable Integer status) throws UpdateException;

	@NonNull
	DrataNoSettlementRespiteData findOrderById(@NonNull Long orderId) throws FinderException;

	void updateNumber(String number, Long orderId) throws UpdateException;

	Integer countByOrderId(Long id) throws FinderException;
}
