package app.update;

import r6.j_2;

import java.util.List;

public class UpdateAllTasks {

    public final List<UpdateTask> tasks;

    public UpdateAllTasks(List<UpdateTask> tasks) {
        this.tasks = tasks;
    }

    /**
     * Invokes run() for each entry of tasks through the lambda; the list is not copied.
     */
    public j_2 runAll() {
        return j_2.w(tasks)
                .q(it -> it.run());
    }
}
