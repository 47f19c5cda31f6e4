/*
 * Declares the authentication calls. Login and password change report success as a boolean, while
 * logout reports failure by throwing.
 */
package app.session;

import com.sg.norsalor.cl.http.CommunicationException;

import java.io.IOException;

public interface AuthApi {

    boolean login(String username, String salesOfficeId, String pass) throws CommunicationException, IOException;

    boolean changePassword(String userName, String salesOfficeId, String oldPassword, String newPassword) throws CommunicationException, IOException;

    void logout() throws IOException;
}
