/*
 * Declares lookup and storage of broker data by local id, server key, tour and the current
 * context, and extends BaseService. Lookups marked Nullable may return null. Only assignBrokers
 * and saveBrokers declare BusinessException.
 */
package app.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.data.MainBrokerData;

import java.util.List;

public interface BrokerRepository extends BaseService {
    @Nullable
    MainBrokerData findBroker(@NonNull Long id);

    @Nullable
    MainBrokerData findBrokerBySrvPk(@NonNull Long srvPk);

    /**
     * This lookup takes no argument and, unlike the other lookups here, carries no nullability
     * annotation.
     */
    MainBrokerData findCurrentBroker();

    @Nullable
    List<MainBrokerData> listTourAssignmentBrokers(@NonNull Long tourId);

    /**
     * Only the tour id is marked non-null; the broker list is not.
     */
    void assignBrokers(final List<MainBrokerData> brokers, @NonNull final Long tourId) throws BusinessException;

    void saveBrokers(@NonNull List<MainBrokerData> accounts) throws BusinessException;

    @Nullable
    List<MainBrokerData> listBrokers(@NonNull Long tourId);
}
