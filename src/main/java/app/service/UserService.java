package app.service;

import app.model2.UserLocationPeriod;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.data.UserData;

import java.util.List;

/**
 * Storage and lookup of UserData records and their location periods.
 */
public interface UserService extends BaseService {

    Long getEmployeeId() ;

    void updatePassword(Long inspectionId, String pattern) throws BusinessException;

    /**
     * findUser and getUser both key by authCode. Neither declares BusinessException.
     */
    UserData findUserBySrvPk(Long authCode);

    void updateUserStatus(UserData user) throws BusinessException;

    void clearUsers() throws BusinessException;

    /**
     * The isDuplicate flag is passed through to the implementation with the batch.
     */
    void saveUserLocationPeriods(List<UserLocationPeriod> userLocations, Long id, boolean isDuplicate) throws BusinessException;

    UserData findUserByCode(Long authCode);

    /**
     * Lets callers check for an empty store without loading users.
     */
    boolean isOrderWithoutTourAllowed();
}
