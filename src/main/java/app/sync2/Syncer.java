/*
 * Common operations of the per-kind syncers: push time, full sync, merge or overwrite pull, and
 * push.
 */
package app.sync2;

public interface Syncer {
    long getLastPushedTime();
    SyncingError sync();
    SyncingError pullMerge();
    SyncingError pullOverwrite();
    SyncingError pushLocal();
}
