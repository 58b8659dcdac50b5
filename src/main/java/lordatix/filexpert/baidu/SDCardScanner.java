/*
 * Collects the paths of files on external storage whose extension is in a requested set, walking
 * the tree on a daemon thread. Callers take the shared instance, call startScanIfNotRunning with
 * the extensions, then poll isFinished while reading the result list. The requested array is
 * deduplicated into scanFormats before the thread starts, and the thread reads only that map's
 * keys. Matches are pushed onto resultString as they are found, and the two atomic flags carry the
 * running and done state across threads.
 */
package lordatix.filexpert.baidu;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicBoolean;

import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;

public class SDCardScanner {
	
	public static SDCardScanner instance;
	
	private Stack<String> resultString = new Stack<String>();
	private static scanThread scanner;
	private AtomicBoolean finished = new AtomicBoolean(false);
	private AtomicBoolean started = new AtomicBoolean(false);

	private String[] requestedFormats;
    public static Thread getScannerThread(){
    	return scanner;
    }
	
	private Map<String, Integer> scanFormats;
	
	private void setScanFormats(List<String> formatsList){
		// Skipped while a scan is marked started, so the formats and results are not swapped under
		// a running walk.
		if(!started.get()){
		    scanFormats = new HashMap<String, Integer>();
		    resultString.clear();
		    
		    int i = 0;
		    for(String format : formatsList){
			    scanFormats.put(format, i);
			    i++;
		    }
		}
	}
	
    public void startScan(){
    	// setScanFormats runs before started is set to true, so its guard lets the new format set
    	// through here.
    	setScanFormats(getScanFormats());
    	scanner = new scanThread();
        started.set(true);		
        finished.set(false);
    	scanner.setDaemon(true);
    	scanner.start();
    }
    
    public void stopScan(){
    	started.set(false);
    }
    
    public void restartScan(){
    	clear();
    	startScan();
    }
    public void startScanIfNotRunning(String[] scanForFormats){
    	// The formats are stored even when a scan is already running, and they take effect on the
    	// next startScan.
    	requestedFormats = scanForFormats;
    	if(!started.get()){
    		startScan();
    	}
    }
    public List<String> getScanResultStringsWithoutFormat(){
    	// Returns the live stack itself, which the scanner thread may still be pushing onto.
    	return resultString;
    }
	public boolean isFinished(){
		return finished.get();
	}
	public boolean isStarted(){
		return started.get();
	}
	public void clear(){
		if(resultString != null) resultString.clear();
	}
	
	private class scanThread extends Thread{
		private Set<String> formats;		
        private final HashSet<String> blackList = new HashSet<String>();
		
		@Override
		public void run(){
			formats = scanFormats.keySet();
			getBlacklist();
		    scanDir(Environment.getExternalStorageDirectory());
		    finished.set(true);
		    started.set(false);
		}
		/**
		 * walks the tree depth-first, using the list as a stack
		 */
		private void scanDir(File file){
	    	String currentPath;
	    	String fileExt;
	    	LinkedList<String> list = new LinkedList<String>();
	    	list.addFirst(file.getPath());
	    	while(!list.isEmpty()){
	    		currentPath = list.remove();
	    		File currentFile = new File(currentPath);	    		
	    	    File[] files = currentFile.listFiles();     
	    	    // listFiles gives null for unreadable paths, which are skipped. Children are taken
	    	    // in reverse and each directory is pushed to the front, so the first listed one
	    	    // ends up at the head and is walked next: subdirectories a, b, c leave the list as
	    	    // a, b, c.
	    	    if(files!=null)
	    	        for(int i=files.length-1;i>=0;i--){
	    	        	File tempFile = files[i];
	    	            if(tempFile.isDirectory()){
	    	            	if(isQualifiedDirectory(tempFile)){
	    	            	    list.addFirst(tempFile.getPath());
	    	            	}    	            	
	    	            }else if(isQualifiedFile(tempFile)){
	    	            	// With no dot, lastIndexOf gives -1 and the whole name is used as the
	    	            	// extension. For "Song.MP3" the lowercase "mp3" is looked up, so
	    	            	// formats match only when given in lowercase.
	    	            	fileExt = tempFile.getName().substring(tempFile.getName().lastIndexOf('.') + 1);	    	            	
	    	            	if(formats.contains(fileExt.toLowerCase())) {
	    	            		resultString.push(tempFile.getPath());
	    	            	}
	    	            }	    	            	    	            
	    	        }
	    	}
		}
		
		

	    private void getBlacklist() {
			String root = Environment.getExternalStorageDirectory().getPath();
			// Entries are compared with lowercased paths, so they match only when the storage root
			// path is itself lowercase.
			blackList.add(root + "/lost.dir");
			blackList.add(root + "/android");
			blackList.add(root + "/brut.googlemaps");
			blackList.add(root + "/navione");
			blackList.add(root + "/picstore");
	    }
		private boolean isQualifiedDirectory(File file) {
	        // Dot-named and hidden directories, blacklisted ones and any directory holding a
	        // .nomedia file are not descended into.
	        return (!file.getName().equals(".")) && (!file.getName().equals("..")) && (!file.getName().startsWith(".")) && !file.isHidden()
	               && !blackList.contains(file.getPath().toLowerCase()) && !new File(file.getPath(), ".nomedia").exists() ;
	    }
		private boolean isQualifiedDirectory(FeLogicFile file) {
	        return (!file.getName().equals(".")) && (!file.getName().equals("..")) && (!file.getName().startsWith(".")) 
	        		&& !blackList.contains(file.getPath().toLowerCase()) && !new File(file.getPath(), ".nomedia").exists() ;
	    }

	    private boolean isQualifiedFile(File file){
	    	return !file.getName().startsWith(".") && !file.isHidden();
	    }
	    private boolean isQualifiedFile(FeLogicFile file){
	    	return !file.getName().startsWith(".");
	    }
		
	}

	private List<String> getScanFormats() {
		List<String> formats = new ArrayList<String>();
		
		// Duplicates are dropped, keeping first order. With no request the list is empty and no
		// file will match.
		if(requestedFormats != null){
			for(String format : requestedFormats){
				if(!formats.contains(format)){
					formats.add(format);
				}
			}
			return formats;
		}
		else{
		return formats;
		}
	}
    public static SDCardScanner getInstance(){
    	if (instance == null){
    		instance = new SDCardScanner();
    	}
    	return instance;
    }
}
