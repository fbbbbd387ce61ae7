package norvilia.android.tsou.task;

import android.util.Log;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A single worker thread that takes submitted tasks from a priority queue: higher priority first,
 * first in first out within one priority. A task that throws is logged and the worker goes on.
 */
public class TaskManager {
	private static final String TAG = "TaskManager";
	/** 清理图片缓存的优先级, 低于普通任务 */
	public static final int DELETE_BITMAP_CACHE_PRIORITY = 1;

	private static TaskManager mInstance;
	private final AtomicLong sequence = new AtomicLong();
	private final PriorityBlockingQueue<Task> queue = new PriorityBlockingQueue<Task>(16,
			new Comparator<Task>() {
				@Override
				public int compare(Task t1, Task t2) {
					if (t1.priority != t2.priority) {
						return t1.priority > t2.priority ? -1 : 1;
					}
					return t1.sequence < t2.sequence ? -1 : (t1.sequence == t2.sequence ? 0 : 1);
				}
			});

	private TaskManager() {
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					Task task;
					try {
						task = queue.take();
					} catch (InterruptedException e) {
						return;
					}
					try {
						task.doTask();
					} catch (Throwable e) {
						Log.e(TAG, "task failed " + task.getClass().getName(), e);
					}
				}
			}
		}, TAG);
		worker.setDaemon(true);
		worker.start();
	}

	public static synchronized TaskManager getInstance() {
		if (mInstance == null) {
			mInstance = new TaskManager();
		}
		return mInstance;
	}

	public void submit(Task task) {
		task.sequence = sequence.getAndIncrement();
		queue.put(task);
	}
}
