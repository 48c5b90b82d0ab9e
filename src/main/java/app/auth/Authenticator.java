package app.auth;

public interface Authenticator {

    void authenticate2(String title, String description, AuthListener listener);

    default void authenticate(String title, String description, AuthListener listener) {
        authenticate2(title, description, listener);
    }
}
