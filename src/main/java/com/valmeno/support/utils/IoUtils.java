package com.valmeno.support.utils;

/**
 * Stream helpers.
 */
public abstract class IoUtils {

    /**
     * Closes the resource, ignoring null and any exception the close throws.
     */
    public static void closeQuietly(AutoCloseable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
