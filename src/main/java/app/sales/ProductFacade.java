/*
 * Stores and looks up delivery items through a container DAO and a second DAO, both built from one
 * TransactionManager's session. saveDeliveries is the method with a reset/commit pair: it reads
 * the stored ids for the incoming keys, deletes by those keys, and then splits the batch into
 * inserts and updates. Depending on the method, a FinderException in the lookup methods becomes
 * null or a BusinessException.
 */
package app.sales;

import android.util.LongSparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.container.ContainerDaoImpl;
import app.lormelix.LormeLixDao;
import dao.contract.ContainerDao;
import app.invoice.dao2.ReturnInvoiceDao;
import app.model2.AutoCompleteItemData;
import app.sales.order.OrderLine;
import app.service.DeliveryService;
import transaction.TransactionManager;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.ArrayList;
import java.util.List;

public class ProductFacade implements DeliveryService {

    private TransactionManager transaction = new TransactionManager();
    private ContainerDao productDao = new ContainerDaoImpl(transaction.getSession());
    private ReturnInvoiceDao priceDao = new LormeLixDao(transaction.getSession());

    protected ProductFacade() {
    }

    @Override
    @Nullable
    public Long findDeliveryProductId(long deliveryId) {

        return priceDao.findStatusId(deliveryId);
    }

    @Override
    public void saveDeliveries(List<AutoCompleteItemData> item) throws BusinessException {

        try {
            transaction.reset();
            List<AutoCompleteItemData> insert = new ArrayList<>();
            List<AutoCompleteItemData> update = new ArrayList<>();
            List<Long> updateIds = new ArrayList<>();

            for (AutoCompleteItemData deliveryVO : item) {
                updateIds.add(deliveryVO.getSecondaryKey());
            }

            // The id map is read before deleteByIds runs, so it reflects the rows stored when the
            // call began.
            LongSparseArray<Long> ids = productDao.getIdMapByIds(updateIds);
            productDao.deleteByIds(updateIds);

            for (AutoCompleteItemData deliveryVO : item) {

                // Example: keys 5 and 7 with the map holding 5→42 give item 5 itemId 42 in the
                // update list and put item 7 in the insert list. Items with duplicate keys both
                // receive the same mapped id.
                Long productIntegrateId = ids.get(deliveryVO.getSecondaryKey());

                if (productIntegrateId != null) {
                    deliveryVO.setItemId(productIntegrateId);
                    update.add(deliveryVO);
                } else {
                    insert.add(deliveryVO);
                }
            }

            // An empty list skips its DAO call; an empty input still runs the lookup, the delete
            // and the commit.
            if (insert.size() > 0) {
                productDao.insertAll(insert);
            }
            if (update.size() > 0) {
                productDao.updateAll(update);
            }

            transaction.commit();
        } catch (CreateException e) {
            // Both failure kinds call commitQuietly, are rethrown as BusinessException, and still
            // reach init in finally.
            transaction.commitQuietly();
            throw new BusinessException(e);
        } catch (UpdateException e) {
            transaction.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transaction.init();
        }
    }

    @NonNull
    @Override
    public LongSparseArray<Long> mapProductIdsToDeliverySrvPks(List<OrderLine> orderLines) {
        return productDao.getIdMapByItems(orderLines);
    }

    @Override
    public AutoCompleteItemData findDelivery(long id) {
        try {
            return productDao.findBySrvPk(id);
        } catch (FinderException e) {
            // A missing delivery gives null, whereas the list lookups below wrap FinderException
            // in BusinessException.
            return null;
        }
    }

    @Override
    public List<AutoCompleteItemData> listDeliveriesByCode(String[] codes) throws BusinessException {
        try {
            return productDao.findByCodes(codes);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public List<AutoCompleteItemData> listDeliveries(boolean activeOnly) throws BusinessException {
        try {
            return productDao.findByStatusFlag(activeOnly);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public AutoCompleteItemData findDeliveryByProduct(long productId) {
        return priceDao.findInvoice(productId);
    }
}
