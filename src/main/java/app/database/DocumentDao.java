/*
 * Declares data access for two kinds of record. Account2 items can be found by id or key, listed,
 * updated and inserted, with insert returning a Long id. UserLocationPeriod headers can be found
 * by id or by a pair of ids, listed, updated and inserted. Order2 lines and Long ids are read by a
 * customer id, and lines are saved under one.
 */
package app.database;

import app.model2.Account2;
import app.model2.Order2;
import app.model2.UserLocationPeriod;

import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.List;

public interface DocumentDao {
    Account2 findItemById(Long id) throws FinderException;

    List<Account2> findAllItems() throws FinderException;

    void updateItem(Account2 item) throws UpdateException;

    Long insertItem(Account2 item) throws CreateException;

    List<Long> findIdsByDocument(Long customerId);

    List<UserLocationPeriod> findAllHeaders();

    Account2 findItemByKey(Long id1) throws FinderException;

    UserLocationPeriod findHeaderById(Long id) throws FinderException;

    UserLocationPeriod findOpenByKeyPair(Long id1, Long id2) throws FinderException;

    void updateHeader(UserLocationPeriod header) throws UpdateException;

    void insertHeader(UserLocationPeriod header) throws CreateException;

    List<Order2> findLinesByDocument(Long customerId);

    UserLocationPeriod findByKeyPair(Long id1, Long id2) throws FinderException;

    void saveLines(Long customerId, List<Order2> orderLines) throws CreateException;
}
