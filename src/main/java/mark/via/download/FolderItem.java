/*
 * Declares an empty abstract type in the download package with no members.
 */
package mark.via.download;

public abstract class FolderItem {}
