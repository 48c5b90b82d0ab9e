/*
 * Plain key/value pair that KeyValueBinder shows as a row label and right-aligned text.
 */
package app.feed;

public class KeyValueItem {

    public String key;
    public String value;

    public KeyValueItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }
}
