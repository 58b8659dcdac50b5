/*
 * Defines one step applied to a running task through the task manager, returning a boolean
 * outcome.
 */
package lordatix.filexpert.baidu.Batch;

import android.app.ActivityManager;

import lordatix.filexpert.baidu.TaskManager.FeTaskManager;

public interface TaskWorker {
	public boolean process(ActivityManager.RunningTaskInfo task,
			FeTaskManager manager);
}
