/*
 * Merges every task's run stream into one, so results interleave and an error from any task ends
 * the merged stream.
 */
package app.update;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

public class UpdateAllTasks {

    public final List<UpdateTask> tasks;

    public UpdateAllTasks(List<UpdateTask> tasks) {
        this.tasks = tasks;
    }

    public Observable runAll() {
        return Observable.fromIterable(tasks)
                .flatMap(it -> it.run());
    }
}
