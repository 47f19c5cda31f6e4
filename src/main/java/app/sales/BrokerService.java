/*
 * Reads and writes broker records through three DAOs that share the one session of this instance's
 * TransactionManager. Lookups go straight to the broker DAO with no transaction handling. Each
 * write method calls reset, does its DAO work and commits; on a DAO failure it calls commitQuietly
 * and rethrows as BusinessException, and init always runs last in finally. The tour listing
 * instead reads distribution assignments filtered by a looked-up status entry and collects their
 * distinct brokers.
 */
package app.sales;

import app.model2.NamedEntry;
import app.model2.OrderDocument;

import app.dao3.DataDao;
import app.dao4.SalesDatabaseDao;
import app.distribution.DistributionDao;
import app.dratano.DistributionAssignmentDaoImpl;
import db.schema.MainBrokerDao;
import dao.broker.sql.MainBrokerSqlDao;
import transaction.TransactionManager;
import app.util.SessionManager;
import app.service.BrokerRepository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;
import com.sg.norsalor.data.MainBrokerData;

import java.util.ArrayList;
import java.util.List;

public class BrokerService implements BrokerRepository {
    private TransactionManager txManager = new TransactionManager();

    /**
     * Must stay below txManager: fields initialize in textual order, so moving this up would call
     * getSession on a null manager.
     */
    private DataDao assignmentParamService = new SalesDatabaseDao(txManager.getSession());
    private DistributionDao distributionDao = new DistributionAssignmentDaoImpl(txManager.getSession());
    private MainBrokerDao brokerDao = new MainBrokerSqlDao(txManager.getSession());

    @Nullable
    @Override
    public List<MainBrokerData> listBrokers(Long tourId) {
        return brokerDao.findAllByTour(tourId);
    }

    @Override
    public void assignBrokers(List<MainBrokerData> list, @NonNull Long tourId)
            throws BusinessException {
        try {
            // reset opens the unit of work; init in finally runs on success and failure alike,
            // leaving the manager ready for the next call.
            txManager.reset();
            brokerDao.replaceAllForTour(list, tourId);
            txManager.commit();
        } catch (CreateException e) {
            // Both DAO failures take the same path: commitQuietly, then the cause is wrapped so
            // callers handle only BusinessException.
            txManager.commitQuietly();
            throw new BusinessException(e);
        } catch (RemoveException e) {
            txManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            txManager.init();
        }
    }

    @Override
    public MainBrokerData findCurrentBroker() {
        // Looks the broker up by the logged-in user's server key from SessionManager, not by the
        // local id.
        return findBrokerBySrvPk(SessionManager.getInstance().getCurrentUser().getSrvPk());
    }

    @Nullable
    @Override
    public MainBrokerData findBroker(@Nullable Long id) {
        return brokerDao.findById(id);
    }

    @Nullable
    @Override
    public MainBrokerData findBrokerBySrvPk(@Nullable Long srvPk) {
        return brokerDao.findByServerId(srvPk);
    }

    @Override
    public void saveBrokers(@NonNull List<MainBrokerData> list) throws BusinessException {
        try {
            txManager.reset();
            for (MainBrokerData broker : list) {
                // Upsert keyed on the server primary key: a match copies its local id onto the
                // incoming object, which is mutated, so update targets the existing row; e.g.
                // incoming srvPk 7 matching a row with local id 3 is updated as id 3.
                MainBrokerData foundBroker = brokerDao.findByServerId(broker.getSrvPk());
                if (foundBroker != null) {
                    broker.setId(foundBroker.getId());
                    brokerDao.update(broker);
                } else {
                    brokerDao.create(broker);
                }
            }
            // One commit covers the whole list, after every broker has been created or updated.
            txManager.commit();
        } catch (CreateException e) {
            txManager.commitQuietly();
            throw new BusinessException(e);
        } catch (UpdateException e) {
            txManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            txManager.init();
        }
    }

    @Nullable
    @Override
    public List<MainBrokerData> listTourAssignmentBrokers(@NonNull Long tourId) {
        // A null tourId gives an empty list, never null, despite the @NonNull annotation.
        List<MainBrokerData> brokerList = new ArrayList<>();
        if (tourId != null) {
            NamedEntry statusParam =
                    assignmentParamService.findNamedEntryByCodes("DISTRIBUTION_ASSIGNMENT_STATUS_TYPE", "2");
            try {
                List<OrderDocument> assignmentList =
                        distributionDao.findByTourAndStatus(tourId, statusParam, false);
                for (OrderDocument assignment : assignmentList) {
                    // Null brokers are skipped and duplicates dropped via contains, which relies
                    // on MainBrokerData equality; assignments with brokers A, null, A, B yield [A,
                    // B] in first-seen order.
                    if (assignment.getBroker() != null && !brokerList.contains(assignment.getBroker()))
                        brokerList.add(assignment.getBroker());
                }
            } catch (FinderException e) {
                // ignored: the brokers collected so far are returned
            }
        }
        return brokerList;
    }

}
