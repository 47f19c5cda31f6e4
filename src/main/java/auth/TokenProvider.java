/*
 * Supplies a token string through one no-argument call.
 */
package auth;

public interface TokenProvider {
    String getToken();
}
