/*
 * Installs a list of APK files one after another without prompting, showing each file name and a
 * one-by-one progress count. work walks the list and stops early on cancel. Each APK is moved to a
 * fixed temporary name, installed at the location chosen in settings, then moved back.
 * startUpdateProgressValue1by1 must reset the counter before updateProgressValue advances it.
 */
package lordatix.filexpert.baidu.Batch;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import lordatix.filexpert.baidu.FePackage;
import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.ProgressDlg.FeProgressWorker;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.SysInfo;

public class SilentPackageInstallerNew extends FeProgressWorker
{
    private AtomicBoolean cancelAi;
    private List<File> appList;
    private int max_entry;
    private int count;
    
    public SilentPackageInstallerNew(List<File> appList)
    {
        this.appList = appList;
        cancelAi = new AtomicBoolean(false);
    }

    /**
     * Recursively counts files under path whose lower-cased name contains .apk after the first
     * character; an unreadable or empty directory counts as 0.
     */
    public int getDirCount(File path)
    {
        int total_count = 0;
        File[] files = path.listFiles();
        if (files == null || files.length == 0)
            return total_count;

        for (File file : files)
        {
            if (file.isDirectory())
            {
                total_count += getDirCount(file);
            }
            else
            {
            	String filename = file.getName().toLowerCase();
            	if (filename.indexOf(".apk") > 0)
            	{
            		total_count++;
            	}
            }
        }
        
        return total_count;
    }
    
    @Override
    public void work(Context context)
    {
    	if (appList == null)
    		return;
        updateProgressText("Preparing to install...");
        
        // The maximum is the full list size, but only entries with .apk in the name advance the
        // count, so other files leave the bar short of full.
        max_entry = appList.size();
        
        updateProgressMax(max_entry);
        startUpdateProgressValue1by1();
        Iterator<File> i = appList.iterator();
        // A cancel stops before the next package.
        while(i.hasNext() && !isCancel())
        {
        	File file = i.next();
            installOnePackage(file, context);
        }
    }
    
    private void installOnePackage(File file, Context context)
    {
    	FileLister lister = (FileLister)context;
    	String filename = file.getName().toLowerCase();
    	// Matches .apk case-insensitively at any position after the start, so Game.APK and
    	// app.apk.bak match but a file named just .apk does not.
    	if (filename.indexOf(".apk") > 0)
    	{
    		 updateProgressText("" + file.getName());

             // Deletes any earlier temp.apk so the rename into that name can take place.
             File temp = new File(FeUtil.getTempDirName(), "temp.apk");
             if (temp.exists())
                 temp.delete();

             file.renameTo(temp);

             if (!installPackage(temp.getPath(), lister))
             {
                 // A failed install only shows a toast; the file is still moved back and progress
                 // still advances.
                 FeUtil.showToastSafeWay(file.getPath() + " " + FileLister.getInstance().getString(R.string.install_fail));
             }
             temp.renameTo(file);

             updateProgressValue();
    	}
    }
    
    // install location: 3 = auto, 1 = sdcard, 2 = flash
    private boolean installPackage(String fullpath, FileLister lister)
    {
        boolean ret = false;
        String loc = lister.mSettings.getDefaultApkInstallLocation();
        // Stays 3 when the stored setting matches none of the three localized labels.
        int iLoc = 3;
        
        // Below FROYO the setting is ignored and the auto location is passed instead.
        if (SysInfo.getSDKVersion() >= Build.VERSION_CODES.FROYO)
        {
            if (loc.compareTo(lister.getString(R.string.apk_auto)) == 0)
                iLoc = 3;
            else if (loc.compareTo(lister.getString(R.string.apk_sdcard)) == 0)
                iLoc = 1;
            else if (loc.compareTo(lister.getString(R.string.apk_flash)) == 0)
                iLoc = 2;

            ret = FePackage.installPackageSlient(fullpath, lister, iLoc);
        }
        else
        {
            ret = FePackage.installPackageSlient(fullpath, lister, 3);
        }
        return ret;
    }

    public boolean isCancel()
    {
        return cancelAi.get();
    }

    @Override
    public void onCancel()
    {
        cancelAi.set(true);
    }

    @Override
    public void onBackgroud()
    {
    }

    @Override
    public void onFinish()
    {
       // Cleared after the run, so isCancel must not be called once the worker has finished.
       cancelAi = null;       
    }

    @Override
    public void updateProgressText(String text)
    {
        super.updateProgressText(text);
    }

    @Override
    public void updateProgressValue(int value)
    {
        super.updateProgressValue(value);
    }
    
    public void startUpdateProgressValue1by1()
    {
    	count = 0;
    }
    
    
    /**
     * Advances the internal count by one and reports it; the third installed APK reports 3.
     */
    public void updateProgressValue()
    {
    	count++;
    	updateProgressValue(count);
    }
    
    public void updateProgressValueMax()
    {
    	updateProgressValue(max_entry);
    }

    @Override
    public void updateProgressMax(int size)
    {
        super.updateProgressMax(size);
    }
}
