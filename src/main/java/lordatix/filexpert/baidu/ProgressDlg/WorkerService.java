/*
 * Runs numbered tasks, each on its own thread, inside a started service. Callers start the
 * service, reach it through the static instance set in onCreate, attach a worker under a task
 * number, then call startWork with that number. A task stays in the map after it finishes until
 * removeTask is called. stopServiceIfNeeded stops the service only when no task is left or a stop
 * is forced.
 */
package lordatix.filexpert.baidu.ProgressDlg;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import lordatix.filexpert.baidu.FileLister;

/**
 * 在 Service 中运行后台工作任务
 *
 */
public class WorkerService extends Service 
{
	/**
	 * Created in onCreate and keyed by task number; attaching the same number again replaces the
	 * earlier task.
	 */
	private HashMap<Integer, task> tasks;
	/**
	 * Shared by all tasks: each attach overwrites it, and a task reads it only when its thread
	 * calls work.
	 */
	private FileLister lister;
	
	private static WorkerService workerservice = null;//实例对象  
    private static Intent startIntent = null;//记录意图  
    
	public static WorkerService getInstance() 
	{  
        return workerservice;  
    }
	public static Intent getStartIntent()
	{
		return startIntent;
	}
	public static Intent startService(Context context)
	{
		Intent serviceIntent = new Intent();  
        serviceIntent.setClass(context, WorkerService.class);
        // The service is created later on the main thread, so getInstance can still return null
        // right after this returns.
        context.startService(serviceIntent);
        return serviceIntent;
	}
	public static void stopServiceIfNeeded( Context c,boolean forceStop,NotificationManager nm )
	{
		WorkerService service = WorkerService.getInstance();
        if( service != null )
        {                      
        	int n = service.getServiceTaskCount();
        	if( n == 0 || forceStop )
        	{
        		Intent serviceIntent = 
        		        WorkerService.getStartIntent();
	        	if( serviceIntent != null )
	        	{
	    	        c.stopService(serviceIntent);
	    	        if( nm != null ) nm.cancelAll();
	        	}
        	}
        }
	}
	public class task
	{
		public int taskno;
		public FeProgressWorker worker;
		public InnerWorker inner;
		public AtomicBoolean started;
	}
	public void attachWorkerAndLister(FeProgressWorker worker, int taskno,FileLister lister)
	{
		this.lister = lister;
		task t = new task();
		t.worker = worker;
		t.started = new AtomicBoolean(false);
		t.inner = new InnerWorker(t);
		t.taskno = taskno;
		tasks.put(taskno, t);
	}

	public task getServiceTask(int taskno)
	{
		return tasks == null ? null :tasks.get(taskno);
	}
	
	public int getServiceTaskCount()
	{
		return tasks.size();
	}
	
	public void removeTask(int taskno)
	{
		tasks.remove(taskno);
	}
	public boolean startWork(int taskno)
	{
		task t = getServiceTask(taskno);
		if(t == null) return false;
		// The flag is set before the thread starts, so the thread's wait loop ends at once.
		t.started.set(true);
		t.inner.start();
		return true;
	}

	private class InnerWorker extends Thread
	{
		private task me;
		public InnerWorker(task me)
		{
			this.me = me;
		}
		@Override
		public void run()
		{
			super.run();
			while(!me.started.get());//等待工作任务开始工作。
			if(me.worker != null)
			{
				me.worker.work(lister);
				me.worker.onFinish();
			}
			// Cleared after onFinish so started reads false once the work is done, although the
			// task stays in the map.
			me.started.set(false);//离开工作
		}
	}
	@Override
	public void onCreate()
	{
		super.onCreate();
		tasks = new HashMap<Integer, task>();
		workerservice = this;
	}
	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
		startIntent = intent;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		workerservice = null;
	}
	@Override
	public IBinder onBind(Intent arg0) 
	{
		return null;
	}
}
