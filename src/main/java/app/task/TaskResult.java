/*
 * Message payload pairing a TaskRunner with the values posted for it.
 */
package app.task;

public final class TaskResult {

    public final TaskRunner runner;
    public final Object[] args;

    public TaskResult(TaskRunner task, Object... data) {
        this.runner = task;
        this.args = data;
    }
}
