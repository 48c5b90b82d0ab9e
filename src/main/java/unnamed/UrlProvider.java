/*
 * Single-method interface for objects that can report a URL as a string.
 */
package unnamed;

public interface UrlProvider {

    String getUrl();
}
