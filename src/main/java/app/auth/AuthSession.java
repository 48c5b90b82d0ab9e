/*
 * Process-wide singleton holding the time until which a past authentication still counts; expiry
 * starts at 0, so isValid is false until extend has been called.
 */
package app.auth;

public class AuthSession {
    public static AuthSession instance;
    public long expiry;

    public static AuthSession getInstance() {
        if (instance == null) {
            instance = new AuthSession();
        }
        return instance;
    }

    public boolean isValid() {
        return System.currentTimeMillis() < this.expiry;
    }

    // A successful authentication stays valid for two minutes
    public void extend() {
        this.expiry = System.currentTimeMillis() + 120000;
    }
}
