/*
 * Persists sales policies and their sync timestamp through three DAOs built from one
 * TransactionManager's session. saveSalesPolicies swaps each policy's two NamedEntry references
 * for the stored ones, then splits the batch into inserts and updates by linked id.
 * saveSalesPolicySyncTime replaces the stored sync-time entries with a single new one, and
 * getSalesPolicySyncTime reads it back. Writes run between reset and commit and call commitQuietly
 * before rethrowing as BusinessException; reads call init after the query.
 */
package app.sales;

import app.data.contract.EnforcementDao;
import app.dao.salespolicy.SalesPolicyDao;
import app.dao3.DataDao;
import app.dao4.SalesDatabaseDao;
import app.model2.LinkedNode;
import app.model2.NamedEntry;
import app.model2.OrderCondition;
import app.service.PaymentService;
import app.sync5.SyncDao;
import app.usersync.UserSlofDao;
import app.network.ApiRequest.ApiOperation;
import transaction.TransactionManager;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.DAOException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.ArrayList;
import java.util.List;

public class SalesPolicyFacade implements PaymentService {

    private TransactionManager transaction = new TransactionManager();
    private UserSlofDao salesPolicyDao = new SyncDao(transaction.getSession());
    private EnforcementDao priceListDao = new SalesPolicyDao(transaction.getSession());
    private DataDao attributeDao = new SalesDatabaseDao(transaction.getSession());

    protected SalesPolicyFacade() {
    }

    @Override
    public void markSalesPoliciesDeleted() throws BusinessException {
        // Wraps the DAO's flush in reset and commit; an UpdateException triggers commitQuietly and
        // is rethrown as BusinessException.
        try {
            transaction.reset();
            this.priceListDao.flush();
            transaction.commit();
        } catch (UpdateException e) {
            transaction.commitQuietly();
            throw new BusinessException(e);
        }
    }

    @Override
    public void saveSalesPolicies(List<OrderCondition> policies) throws BusinessException {

        try {
            transaction.reset();
            // Stored policies are read once before the loop, so two policies in the same batch
            // with the same new linked id both land in the insert list.
            List<OrderCondition> all = priceListDao.findAll();
            List<OrderCondition> insert = new ArrayList<>();
            List<OrderCondition> update = new ArrayList<>();

            for (OrderCondition priceList : policies) {

                NamedEntry zone = priceList.getPrimary();
                // The incoming zone and payer entries are replaced by whatever the attribute DAO
                // finds for their code and sort key.
                NamedEntry zoneInDao = attributeDao.findNamedEntryByCodes(zone
                        .getCode(), zone.getSortKey());
                priceList.setPrimary(zoneInDao);

                NamedEntry payer = priceList.getSecondary();
                NamedEntry payerInDao = attributeDao.findNamedEntryByCodes(payer
                        .getCode(), payer.getSortKey());
                priceList.setSecondary(payerInDao);

                boolean isInsert = true;

                // Linear scan using equals on linkedId: a match in the stored list marks the
                // policy for update, otherwise for insert, so cost grows with batch size times
                // stored count.
                for (OrderCondition relationship : all) {
                    if (priceList.getLinkedId().equals(relationship.getLinkedId())) {
                        isInsert = false;
                        break;
                    }
                }

                if (isInsert) {
                    insert.add(priceList);
                } else {
                    update.add(priceList);
                }
            }

            // insertAll and updateAll are called even when their list is empty.
            priceListDao.insertAll(insert);
            priceListDao.updateAll(update);
            transaction.commit();
        } catch (DAOException e) {
            transaction.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transaction.init();
        }
    }

    @Override
    public void saveSalesPolicySyncTime(Long syncTime) throws BusinessException {

        try {
            transaction.reset();
            List<LinkedNode> fds = salesPolicyDao
                    .findAll(ApiOperation.SalesPolicy);
            // Every stored entry for the SalesPolicy operation is deleted before the new one is
            // created, leaving the single entry that getSalesPolicySyncTime expects.
            for (LinkedNode pair : fds) {
                salesPolicyDao.delete(pair.getId());
            }
            LinkedNode fd = new LinkedNode();
            fd.setPayload(ApiOperation.SalesPolicy);
            // The operation goes in the payload and the sync time in the level field.
            fd.setLevel(syncTime);
            salesPolicyDao.create(fd);
            transaction.commit();
        } catch (RemoveException e) {
            transaction.commitQuietly();
            throw new BusinessException(e);
        } catch (CreateException e) {
            transaction.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transaction.init();
        }
    }

    @Override
    public Long getSalesPolicySyncTime() {

        List<LinkedNode> fds = salesPolicyDao.findAll(ApiOperation.SalesPolicy);
        // init is called after the read and before the size check.
        transaction.init();
        // Only a single stored entry counts; zero or several entries give 0L, so a sync time that
        // was never saved reads as 0.
        if (fds.size() == 1) {
            return fds.get(0).getLevel();
        }
        return 0L;
    }

    @Override
    public OrderCondition findSalesPolicyBySrvPk(Long srvPk) {
        try {
            OrderCondition priceList = null;
            // A FinderException is wrapped in BusinessException, caught by the outer Throwable
            // handler and rethrown undeclared; init is reached only when the lookup succeeds.
            try {
                priceList = priceListDao.getById(srvPk);
            } catch (FinderException e) {
                throw new BusinessException(e);
            }
            transaction.init();
            return priceList;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public List<Long> findStoredSalesPolicySrvPks(Long[] srvPks) {
        List<Long> paymentKeys;
        try {
            paymentKeys = priceListDao.findIdsByIds(srvPks);
        } catch (FinderException e) {
            transaction.init();
            return new ArrayList<>();
        }
        transaction.init();
        return paymentKeys;
    }

    // Rethrows a checked exception that the interface method does not declare
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, and because the cast is erased the
        // original checked exception passes through unchanged.
        throw (T) thrown;
    }

}
