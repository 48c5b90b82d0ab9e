/*
 * Shared singleton stored in place of null, so that a map can keep a key whose value is null.
 */
package app.storage;

/**
 * Null marker
 */
public class NullMarker {

    public static final NullMarker INSTANCE = new NullMarker();

}
