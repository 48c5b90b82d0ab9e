package app.update;

import r6.j_2;

public interface UpdateTask {

    /**
     * Implementations shown here return early when their update is not yet due.
     */
    j_2 run();
}
