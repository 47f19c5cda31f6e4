package app.service;

import app.model2.AttachmentData;
import app.model2.OrderGroupData;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.List;

/**
 * Item storage on top of ProviderService; lines are keyed by entity id.
 */
public interface ItemRepository extends ProviderService {

    List<OrderGroupData> listItems(Long entityId);

    /**
     * Takes the stale and fresh lines together so one call swaps the old set for the new.
     */
    void replaceItems(List<AttachmentData> staleLines, List<OrderGroupData> freshLines) throws BusinessException;

    OrderGroupData findItem(Long entityId, boolean validateLocked);

    /**
     * A Boolean rather than boolean, so null is a third possible value for checkStock.
     */
    void storeItem(OrderGroupData line, Boolean checkStock) throws BusinessException;

    Long insertItem(OrderGroupData lineAtClient) throws BusinessException;

    /** Checks a container document before it is stored: it must hold at least one item. */
    void validate(OrderGroupData document) throws BusinessException;

    /** The stored container documents (ContainerDeliveryProcessor sends them all). */
    @Override
    List<OrderGroupData> listAllClientRecords();
}
