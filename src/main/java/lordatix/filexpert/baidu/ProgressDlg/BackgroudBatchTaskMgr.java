/*
 * Tracks progress-dialog tasks under integer handles and moves them between dialogs and background
 * notifications. Tasks that are running and in the foreground get a notification from their last
 * progress values, and resuming recreates their dialogs, skipping tasks the user sent back.
 */
package lordatix.filexpert.baidu.ProgressDlg;

import java.util.Collection;
import java.util.Iterator;
import java.util.HashMap;

import lordatix.filexpert.baidu.FileLister;

public class BackgroudBatchTaskMgr {

	private HashMap<Integer,FeProgressDialog> tasks = new HashMap<Integer,FeProgressDialog>();
	/**
	 * Next handle; it only grows, so a removed handle is never given out again.
	 */
	private int index = 0;
	
	/**
	 * 添加任务
	 * @param task
	 * @return 返回任务在管理器中的索引索引
	 */
	public int addTask(FeProgressDialog task,int taskId)
	{		
		tasks.put(index, task);
		// Returns the handle, then advances it: adds get 0 and 1, and after removeTask(0) the next
		// add gets 2.
		return index++;
	}
	
	public void removeTask(int index)
	{
		tasks.remove(index);
	}
	
	/**
	 * 获取管理器中管理的任务数量
	 * @return
	 */
	public int getManagedTasksNumber()
	{
		return tasks.size();
	}
	
	/**
	 * 将所有任务切换到后台
	 */
	public void allTasksGoToBackgroudState(FileLister lister)
	{
		Collection<FeProgressDialog> sets = tasks.values();
		if(sets != null && sets.size() > 0)
		{
			for(Iterator it = sets.iterator();it.hasNext();)
			{
				FeProgressDialog task = (FeProgressDialog)it.next();
				// Only tasks whose worker state is 0 and that are not already in the background
				// are moved.
				if(task.mWorker.getState() == 0 && !task.isBackgroud)
				{
					task.feDlg.dismiss();
					
					task.toBackgroud();
					
					task.notify = lister.mNm.showProgressNotify(lister, true, task.taskno, task.pbMax, task.lastProgreeBarValue, task.lastString, true);
				}
			}
		}
	}
	
	/**
	 * 恢复所有任务到前台
	 * @param context
	 */
	public void resumeAllTasksIfNeeded(FileLister context)
	{
		Collection<FeProgressDialog> sets = tasks.values();
		if(sets != null && sets.size() > 0)
		{
			for(Iterator it = sets.iterator();it.hasNext();)
			{
				FeProgressDialog task = (FeProgressDialog)it.next();
				// Tasks the user backgrounded stay as notifications here.
				if(task.isBackgroud && !task.isUserBackgroud)
				{
					task.createDlg(task.lastProgreeBarValue, task.pbMax, task.lastString, context);
				}
			}
		}
	}
	
	/**
	 * 恢复某一个任务到前台
	 * @param lister
	 * @param index
	 */
	public void resumeTasksIfNeeded(FileLister lister,int index)
	{
		FeProgressDialog task = tasks.get(index);
		if(task != null && task.isBackgroud)
		{
			task.createDlg(task.lastProgreeBarValue, task.pbMax, task.lastString, lister);
			// Clearing the flag lets a later resumeAllTasksIfNeeded treat this task like the
			// others.
			task.isUserBackgroud = false;
		}
	}	
}
