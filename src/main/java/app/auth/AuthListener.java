/*
 * Callback contract for one authentication attempt, ending in success, error or cancel.
 */
package app.auth;

public interface AuthListener {

    void onSuccess();

    void onError(String error);

    void onCancel();
}
