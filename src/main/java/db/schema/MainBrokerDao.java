/*
 * Declares persistence operations for MainBrokerData. It covers creating a broker, looking one up
 * by local id or server id, updating it, and listing or replacing the brokers of a tour. Create,
 * update and remove failures surface as checked exceptions.
 */
package db.schema;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;
import com.sg.norsalor.data.MainBrokerData;

import java.util.List;

public interface MainBrokerDao {


    Long create(@NonNull MainBrokerData mainBroker) throws CreateException;

    @Nullable
    MainBrokerData findById(@NonNull Long id);

    @Nullable
    MainBrokerData findByServerId(@NonNull Long mainBressId);

    void update(@NonNull MainBrokerData mainBroker) throws UpdateException;

    List<MainBrokerData> findAllByTour(@NonNull Long tourServerId);

    /**
     * May throw either CreateException or RemoveException, so callers must handle both.
     */
    void replaceAllForTour(List<MainBrokerData> mainBrokerToCreate, @NonNull Long tourServerId) throws CreateException, RemoveException;
}
