/*
 * Declares the container persistence operations: lookups by code array, server key, local id or
 * status flag, batch insert, update and delete, and two builders of long-to-Long maps, one from
 * order lines and one from container ids. Only the interface is given, so each behaviour beyond
 * these signatures depends on the implementation.
 */
package dao.contract;

import app.model2.AutoCompleteItemData;

import app.sales.order.OrderLine;

import android.util.LongSparseArray;

import androidx.annotation.NonNull;

import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.List;

public interface ContainerDao {

    List<AutoCompleteItemData> findByCodes(String[] strings) throws FinderException;

    @NonNull LongSparseArray<Long> getIdMapByItems(List<OrderLine> orderItems);

    List<Long> insertAll(List<AutoCompleteItemData> data) throws CreateException;

    LongSparseArray<Long> getIdMapByIds(List<Long> containerIdList);

    void deleteByIds(List<Long> containerIds) throws UpdateException;

    void updateAll(List<AutoCompleteItemData> containers) throws UpdateException;

    AutoCompleteItemData findBySrvPk(long srvPk) throws FinderException;

    AutoCompleteItemData findById(long id) throws FinderException;

    List<AutoCompleteItemData> findByStatusFlag(boolean b) throws FinderException;
}
