/*
 * Implements the authentication calls against the session endpoints of the server that the given
 * HttpClient reaches. Before each login or password change, the client fetches a fresh session
 * holding an id and an RSA public key. It encrypts each password as the session id, then "**",
 * then the password, and posts the result as JSON. The session id and key fields are shared state
 * that only refreshSession fills, so encrypt is meaningful only after a successful refresh.
 */
package app.session;

import androidx.annotation.Nullable;

import app.dispatch.HttpClient;
import app.network.GsonFactory;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.common.encryption.CryptoException;
import com.sg.norsalor.processor.model.ResponseInfo;
import crypto.RsaCrypto;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthClient implements AuthApi {

    private HttpClient client;

    public static String SESSION_PATH = "/DSD/API/system.svc/session";
    public static String NEW_LOGIN_PATH = "/DSD/API/system.svc/newLogin";
    public static String LOGOUT_PATH = "/DSD/API/system.svc/logout";
    public static String CHANGE_PASSWORD_PATH = "/DSD/API/system.svc/changePassword";

    /**
     * These start empty and are overwritten on every refreshSession, so they always describe the
     * most recently fetched session.
     */
    private String sessionId = "";
    private String rsaModulus = "";
    private String rsaExponent = "";

    public AuthClient(HttpClient client) {
        this.client = client;
    }

    /**
     * Returns null instead of throwing when RSA encryption fails, and callers treat null as a
     * failed operation.
     */
    @Nullable
    private String encrypt(String password) {
        String encryptedPassword;
        try {
            encryptedPassword = RsaCrypto.encryptText(sessionId + "**" + password, rsaModulus, rsaExponent);
        } catch (CryptoException e) {
            encryptedPassword = null;
        }
        return encryptedPassword;
    }

    /**
     * client.postJson, declaring the CommunicationException and ServerBizException that it rethrows
     * unchecked.
     */
    private ResponseInfo postJson(String path, String json) throws CommunicationException, ServerBizException {
        return client.postJson(path, json);
    }

    /**
     * Throws JSONException if "id", "rsa", "M" or "E" is missing; a non-string value fails the
     * cast with ClassCastException instead.
     */
    private void loadSession(String serializedJSONObject) throws JSONException {
        JSONObject sessionObject = new JSONObject(serializedJSONObject);
        sessionId = (String) sessionObject.get("id");

        JSONObject rsa = sessionObject.getJSONObject("rsa");
        rsaModulus = (String) rsa.get("M");
        rsaExponent = (String) rsa.get("E");
    }

    @Override
    public void logout() throws IOException {
        // Any status other than 200 becomes an IOException, but communication and server-business
        // errors are only printed, so logout returns normally in those cases.
        try {
            if (client.get(LOGOUT_PATH).getStatus_code() != HttpURLConnection.HTTP_OK)
                throw new IOException();
        } catch (CommunicationException | ServerBizException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean login(String username, String salesOfficeId, String password) throws CommunicationException {

        String encryptedPassword;
        try {
            // A new session is fetched on every attempt, so the password is bound to a session id
            // the server has just issued.
            refreshSession();
            encryptedPassword = encrypt(password);
            if (encryptedPassword == null)
                return false;
        } catch (JSONException e) {
            return false;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionId", sessionId);
        params.put("salesOfficeId", salesOfficeId);
        params.put("username", username);
        params.put("password", encryptedPassword);
        String jsonObject = GsonFactory.createGson().toJson(params);
        try {
            // The server's status flag is the result; a ServerBizException yields false, while a
            // CommunicationException propagates to the caller.
            return postJson(NEW_LOGIN_PATH, jsonObject).getStatus();
        } catch (ServerBizException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean changePassword(String username, String salesOfficeId, String oldPassword, String newPassword) throws CommunicationException {

        String encryptedPassword;
        String encryptedNewPassword;
        try {
            // Both passwords are encrypted under the same freshly loaded session; if either
            // encryption fails, nothing is sent and the result is false.
            refreshSession();
            encryptedPassword = encrypt(oldPassword);
            encryptedNewPassword = encrypt(newPassword);
            if (encryptedPassword == null || encryptedNewPassword == null)
                return false;
        } catch (JSONException e) {
            return false;
        }

        Map<String, String> params = new HashMap<>();
        params.put("sessionId", sessionId);
        params.put("username", username);
        params.put("password", encryptedPassword);
        params.put("newPassword", encryptedNewPassword);
        String jsonObject = GsonFactory.createGson().toJson(params);
        try {
            return postJson(CHANGE_PASSWORD_PATH, jsonObject).getStatus();
        } catch (ServerBizException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A ServerBizException is rethrown as JSONException, so login and changePassword return false
     * for server errors here just as for malformed session JSON.
     */
    public void refreshSession() throws CommunicationException, JSONException {
        try {
            loadSession(client.get(SESSION_PATH).getBody());
        } catch (ServerBizException e) {
            e.printStackTrace();
            throw new JSONException(e.getMessage());
        }
    }
}
