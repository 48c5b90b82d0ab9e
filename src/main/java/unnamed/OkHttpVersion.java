/*
 * Builds the HTTP User-Agent string naming the okhttp client and its fixed version.
 */
package unnamed;

public abstract class OkHttpVersion {
    public static String getUserAgent() {
        return "okhttp/" + "3.12.0";
    }
}
