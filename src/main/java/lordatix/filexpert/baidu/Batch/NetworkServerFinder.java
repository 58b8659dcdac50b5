/*
 * Scans the phone's local subnet for servers. It queues every address that shares all but the last
 * number with the phone's own address, probes them on 20 worker threads with the supplied search
 * method, and reports the results to the listener from the calling thread. Workers take addresses
 * from a shared list through getIP and mark each result entry as processed. work sweeps the result
 * map again and again, reporting each processed entry once, until every entry has been reported. A
 * cancel flag stops both the sweep and the workers.
 */
package lordatix.filexpert.baidu.Batch;

import android.content.Context;

import valvolio.java.NetworkSearch.NetworkSearchListener;
import valvolio.java.NetworkSearch.NetworkSearchMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.ProgressDlg.FeProgressWorker;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.utils.NetworkUtil;

public class NetworkServerFinder extends FeProgressWorker {
	public int type;
	private NetworkSearchListener listener;
	private AtomicBoolean cancelled;
    private NetworkSearchMethod method;
    private String phone_ip;
    /**
     * Holds one entry per queued address, all created before any worker starts, so afterwards
     * workers and the sweep only read the map.
     */
    private ConcurrentHashMap<String, searchResult> results;
    private List<String> ips;
    /**
     * Spin lock around ips; it is true while some thread is taking an address.
     */
    public AtomicBoolean iplock;
    
    /**
     * Per-address state: a worker writes result before setting processed, and accessed marks that
     * the sweep has already reported the address.
     */
    public class searchResult
    {
    	public boolean result;
    	public AtomicBoolean processed;
    	public AtomicBoolean accessed;
    	
    	public searchResult()
    	{
    		result = false;
    		processed = new AtomicBoolean(false);
    		accessed = new AtomicBoolean(false);
    	}
    }
	
	public NetworkServerFinder(NetworkSearchListener listener, NetworkSearchMethod method) {
		this.listener = listener;
		this.method = method;
		phone_ip = NetworkUtil.getLocalIpAddress();
		cancelled = new AtomicBoolean(false);
		results = new ConcurrentHashMap<String, searchResult>();
		ips = new ArrayList<String>();
		iplock = new AtomicBoolean(false);
	}

	@Override
	public void onBackgroud() {
	}

	@Override
	public void onFinish() {
	}

	// takes the next ip to probe, guarded by a busy-wait lock shared by the workers
	public String getIP()
	{
		// Spins until this thread flips the flag from false to true, so only one caller removes
		// from the list at a time.
		while (!iplock.compareAndSet(false, true))
		{			
		}
		
		if (ips.isEmpty())
		{
			iplock.set(false);
			return null;
		}
		
		String ip = ips.get(0);
		ips.remove(0);
		iplock.set(false);
		return ip;
	}

	@Override
	public void work(Context context) {
		// prepare ip list		
		if (!phone_ip.equals("localhost")) {
			// Keeps everything before the last dot, so every candidate differs from the phone only
			// in its last number.
			String ip_base = phone_ip.substring(0,
					phone_ip.lastIndexOf("."));
			// 255 candidates minus the phone's own address leaves 254 probes; a phone ending in
			// .23 queues .0 to .22 and .24 to .254.
			updateProgressMax(254);
			updateProgressText(context.getString(R.string.smb_server_search));
			for (int i = 0; i < 255; i++) {
				if (cancelled.get())
					return;
				
				String ip = ip_base + "." + Integer.toString(i);
				if (!ip.equals(phone_ip)) {
					ips.add(ip);
					searchResult item = new searchResult();
	    			results.put(ip, item);
				}
			}
			
			for (int i=0;i<20;i++)
			{
				if (cancelled.get())
					return;
				searchWorker sw = new searchWorker();
				sw.start();
			}
			
			updateProgressText("Searching...");
			// Starts at 1 and rises once per reported address, so it reaches results.size()+1 when
			// all are reported; it doubles as the progress value.
			int updateCount = 1;
			// Sweeps repeatedly until every ip has been taken by a worker and reported.
			while (true)
			{
				for (int i = 0; i < 255; i++)
	            {
					if (cancelled.get())
						return;
	            	String ip = ip_base + "." + Integer.toString(i);
	            	if (!ip.equals(phone_ip))
	            	{
	            		searchResult item = results.get(ip);	            			            	
	            		// Skips addresses whose probe has not finished; a later sweep picks them
	            		// up.
	            		if (item.processed.get() == false)
	            			continue;
	            		if (item.accessed.get() == false)
	            		{
	            			updateProgressValue(updateCount);
	            			updateProgressText(ip);
	            			if (item.result)
	            				listener.onDeviceFound(ip);
	            			if (listener.isViewUpdateNeeded())
	                        {
	                            // Requires the context to be a FileLister whenever the listener
	                            // asks for a view update.
	                            FileLister lister = (FileLister)context;
	                            // running mode 3: remote location view
	                            if (lister.mRunningMode == Mode.NETWORK_SERVER_MODE)
	                                updateView();
	                        }
	            			item.accessed.set(true);            	
	            			updateCount++;
	            		}	            		
	            	}
	            }
				
				// Stops once every queued ip has been taken and reported, including the probes
				// still in flight when the queue ran empty.
				if (ips.isEmpty() && updateCount > results.size())
					break;
			}
			listener.onSearchFinish();
			// Releases the lists and the lock after the search, so each finder runs a single
			// search.
			results.clear();
	    	results = null;
	    	ips.clear();
	    	ips = null;
	    	iplock = null;
		}			
	}

	@Override
	public void onCancel() {
		// Workers and the sweep check this flag between addresses; a cancelled search returns
		// without calling onSearchFinish.
		cancelled.set(true);
	}
	
	private class searchWorker extends Thread
	{
		public searchWorker()
		{
		}

		@Override
		public void run() {
			super.run();
			
			try
			{
				while (true)
				{
					if (cancelled.get())
						return;
					
					String ip = getIP();
	            	if (ip == null)
	            		break;

	            	searchResult item = results.get(ip);
	            	listener.BeforeDetect(ip);
	            	// Stores the result before processed is set, so the sweep, which checks
	            	// processed first, reads result only after it has been written.
	            	item.result = method.searchMethod(ip, 0);
	            	listener.AfterDetect(ip);
	            	
	            	item.processed.set(true);
				}
			}
			catch (Exception e)     		
    		{
    		}
		}
	}
}
