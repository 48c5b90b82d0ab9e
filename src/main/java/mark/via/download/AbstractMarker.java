/*
 * Declares an empty abstract class with no members.
 */
package mark.via.download;

public abstract class AbstractMarker {
}
