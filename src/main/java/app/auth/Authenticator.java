/*
 * Contract for starting an authentication with a title and description, with the outcome reported
 * to the given listener.
 */
package app.auth;

public interface Authenticator {

    void authenticate(String title, String description, AuthListener listener);
}
