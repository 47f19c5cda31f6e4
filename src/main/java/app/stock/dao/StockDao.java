/*
 * Declares persistence operations for stock balances, stock movements and stock items, made up of
 * lookups by product, customer, lot or code and of create and update calls. Lookups throw
 * FinderException, creates return a Long and throw CreateException, and updates throw
 * UpdateException.
 */
package app.stock.dao;

import app.model3.Document2;
import app.model3.DocumentHeader;
import app.model3.DocumentInfo;

import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.List;

public interface StockDao {

    DocumentInfo findStockBalance(Long productId, Long customerId, Long lotId) throws FinderException;

    List<Document2> findStockMovements(Long productId, Long lotId) throws FinderException;

    DocumentHeader findStockItemByCode(String code) throws FinderException;

    Long createStockBalance(DocumentInfo item, Long productId, Long customerId) throws CreateException;

    void updateStockBalance(DocumentInfo item, Long productId, Long customerId) throws UpdateException;

    Long createStockItem(DocumentHeader item) throws CreateException;

    void updateStockItem(DocumentHeader item) throws UpdateException;

}
