/*
 * Common contract: run returns a raw Observable, which UpdateAllTasks merges across all tasks.
 */
package app.update;

import io.reactivex.rxjava3.core.Observable;

public interface UpdateTask {

    Observable run();
}
