package app.auth;

public interface Authenticator {

    void authenticate2(String title, String description, AuthListener listener);
}
