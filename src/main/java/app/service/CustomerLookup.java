/*
 * Standalone customer contract outside BaseService: id lookups, active and debt checks, visit
 * registration and removal, and detail loading, with every id parameter marked @NonNull.
 */
package app.service;

import app.model2.LocationRecord;
import app.model2.Section;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.Date;

public interface CustomerLookup {

    Long findCustomerId(@NonNull Long groupId);

    boolean isCustomerActive(@NonNull Long userId);

    /**
     * unregisterCustomerVisit takes the identical four arguments; location may be null, while
     * checkIn carries no annotation either way.
     */
    void registerCustomerVisit(@NonNull Long userId, Date checkIn, @Nullable LocationRecord location, boolean duration) throws BusinessException;

void unregisterCustomerVisit(@NonNull Long userId, Date checkIn, @Nullable LocationRecord location, boolean duration) throws BusinessException;

    Long getCurrentCustomerId();

    boolean hasCustomerDebt(@NonNull Long userId);

    Section loadCustomerDetail(@NonNull Long customerId) throws BusinessException;
}
