/*
 * Receives the outcome of an asynchronous token request as a result code and a token string.
 */
package app.auth;

public interface TokenCallback {

    public void onResult(int code, String token);

}
