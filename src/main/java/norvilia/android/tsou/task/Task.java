package norvilia.android.tsou.task;

/**
 * One unit of background work, run once by the TaskManager thread. A higher priority runs first;
 * tasks of the same priority run in the order they were submitted.
 */
public abstract class Task {
	public static final int TASK_PRIORITY_HEIGHT = 10;
	public static final int TASK_PRIORITY_NORMAL = 5;

	final int priority;
	/** Set by TaskManager.submit, keeps submission order within one priority. */
	long sequence;

	public Task(int priority) {
		this.priority = priority;
	}

	protected abstract void doTask();
}
