/*
 * Declares data access for users stored as UserData. It covers lookups by id, by SRV_PK value, or
 * by id including deleted rows, plus insertion that returns a long, updates, clearing and a
 * separate password change. Lookups and writes report failures through checked exceptions, while
 * getAllUsers declares none.
 */
package user;

import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.UpdateException;
import com.sg.norsalor.data.UserData;

import java.util.List;

public interface UserDao {
    List<UserData> getAllUsers();

    UserData findUserById(Long id) throws FinderException;
    UserData findUserBySrvPk(Long srvPk) throws FinderException;
    UserData findUserByIdIncludingDeleted(Long id) throws FinderException;

    long insertUser(UserData userData) throws CreateException;

    /**
     * Writes the password column only when writePassword is true.
     */
    void updateUser(UserData userData, boolean writePassword) throws UpdateException;

    void clearUsers() throws UpdateException;
    void updatePassword(Long userId, String newPassword) throws UpdateException;
}
