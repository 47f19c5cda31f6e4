/*
 * Declares batch writes, a flush, and lookups by one id, by several ids, or of all rows for
 * OrderCondition records.
 */
package app.data.contract;

import app.model2.OrderCondition;

import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.List;

/**
 * Persistence operations for OrderCondition records; write and lookup failures surface as checked
 * exceptions.
 */
public interface EnforcementDao {

    void updateAll(List<OrderCondition> entityList) throws UpdateException;

    void flush() throws UpdateException;

    /**
     * Returns a list of Long ids for the inserted entities.
     */
    List<Long> insertAll(List<OrderCondition> entityList) throws CreateException;

    OrderCondition findById(Long id) throws FinderException;

    /**
     * The only lookup that declares no checked exception.
     */
    List<OrderCondition> findAll();

    OrderCondition getById(Long id) throws FinderException;

    /**
     * Takes the ids as an array and returns ids, not entities.
     */
    List<Long> findIdsByIds(Long[] ids) throws FinderException;

}
