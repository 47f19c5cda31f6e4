/*
 * Declares the server session: setting up the connection, logging in and out, querying login state
 * and server time, and running typed API requests, with executeAs returning the result as another
 * type.
 */
package app.session;

import android.content.Context;

import app.network.ApiRequest;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.LoginException;
import com.sg.norsalor.cl.http.exception.ServerBizException;

public interface ServerSession {
    void initialize(Context context, String deviceId, String baseUrl) throws CommunicationException, LoginException;

    <T> T execute(ApiRequest<T> req) throws CommunicationException, ServerBizException;

    <T, R> R executeAs(ApiRequest<T> req, Class<? extends R> clazz);

    /**
     * ServiceLocator passes the effective server host here on every lookup.
     */
    void setSessionId(String deviceId);

    void login(Context context, String username, String sso, String password) throws CommunicationException, LoginException;

    void logout(Context context) throws CommunicationException;

    boolean isLoggedIn(Context context);

    Long getCurrentTimeMillis() throws CommunicationException, ServerBizException;

}
