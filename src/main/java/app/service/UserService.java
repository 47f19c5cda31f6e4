package app.service;

import app.model2.UserLocationPeriod;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.data.UserData;

import java.util.List;

/**
 * Storage and lookup of UserData records and their location periods.
 */
public interface UserService extends BaseService {

    Long getEmployeesSyncDate() ;

    void updatePassword(Long userId, String password) throws BusinessException;

    /**
     * findUserBySrvPk and findUserById answer null when no user has the key.
     */
    UserData findUserBySrvPk(Long srvPk) throws BusinessException;

    void updateUser(UserData user) throws BusinessException;

    void clearUsers() throws BusinessException;

    /**
     * The writePasswords flag says whether stored users get the received passwords.
     */
    void saveUserLocationPeriods(List<UserLocationPeriod> userLocations, Long syncDate, boolean writePasswords) throws BusinessException;

    UserData findUserById(Long id);

    /**
     * Lets callers check for an empty store without loading users.
     */
    boolean isOrderWithoutTourAllowed() throws BusinessException;
}
