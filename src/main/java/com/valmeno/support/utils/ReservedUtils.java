/*
 * Declares an empty abstract utility class that holds no members or behavior.
 */
package com.valmeno.support.utils;

public abstract class ReservedUtils {
}
