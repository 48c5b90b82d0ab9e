/*
 * Declares opening and looking up tabs, each returning an OperationResult, plus closing the
 * session.
 */
package app.bookmarks2;

public interface ScriptSession {
    OperationResult openTab(String url);
    void close();
    OperationResult getTab(String id);
}
