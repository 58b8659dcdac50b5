/*
 * Static helpers for archive extraction. Entry lists come from a DeCompressor built for the
 * archive, and getChildNames filters such a list down to one directory level. skipExistedFile
 * blocks the calling thread until the user answers a prompt sent through a FeProgressWorker's
 * handler.
 */
package lordatix.filexpert.baidu.Compressor;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lordatix.filexpert.baidu.ProgressDlg.FeProgressWorker;

public class CmprsUtils {
	
	/**
	 * 递归创建所有不存在的目录
	 * @param f 
	 * @return 最后一层是否存在
	 */
	public static boolean createAllMissingDirs(File f){
		boolean exed = false;
		// Works on the parent of f, not on f itself: missing ancestors are created top down by
		// recursion. The result only tells whether f's direct parent already existed or was just
		// made.
		File parent = f.getParentFile();
		if(parent.exists()){
			exed = true;
		}else{
			createAllMissingDirs(parent);
			exed = parent.mkdir();
		}
		return exed;
	}
	
	/**
	 * 获取所有文件的路径名(相对于压缩文件)
	 * @param archive 
	 * @param encoding
	 * @return
	 */
	public static List<String> getAllPathsFromArchive( File archive , String encoding )
	{
		// null when DeCompressor construction throws, and also when DeCompressor has no unpacker
		// for the file.
		List<String> res = null;
		DeCompressor dc;
		try {
			dc = new DeCompressor( archive );
			dc.setEncoding( encoding );
		} catch (Exception e) {
			return res;
		}
		res = dc.getAllPaths();
		return res;
	}
	
	/**
	 * 从给定的文件名列表中获取给定相对路径下的子路径列表
	 * @param paths
	 * @param relativePath
	 * @return
	 */
	public static List<String> getChildNames(  List<String> paths , String relativePath )
	{
		List<String> res = new ArrayList<String>();
		// A null list or an empty relativePath gives an empty list.
		if( paths != null && !TextUtils.isEmpty( relativePath ) )
		{
			if( !relativePath.endsWith( File.separator ) )
				relativePath += File.separator;
			int len = relativePath.length();
			for( String path : paths )
			{
				if( path.startsWith( relativePath ) )
				{
					// With relativePath "a/" (len 2), "a/b/" passes the first test and "a/c.txt"
					// the second, but "a/b/c.txt" fails both. "a/" itself passes the second test.
					if( path.indexOf( File.separator , len ) == path.length()-1 ||
							(len-1) == path.lastIndexOf( File.separator ) )		//防止出现文件夹路径相互包括的情况
						res.add( path );
				}
			}
			// Drops the directory's own entry, which the second test lets through.
			if( !res.isEmpty() )
				res.remove( relativePath );
		}
		return res;
	}
	
	public static String dos2unix( String dosPath )
	{
		return dosPath == null ? null : dosPath.replace("\\", "/");
	}
	
	/**
	 * 判断文件是否需要跳过
	 * @param path 文件路径
	 * @param worker
	 * @return
	 */
	public static boolean skipExistedFile( String path , FeProgressWorker worker )
	{
		boolean res = false;
		// A null worker means the file is never skipped.
		if( worker != null )
		{
			// Unless apply_2_all is set, the worker's state is set to 1, the path goes to its
			// handler under "rar_alert", and this thread waits for the answer. The skip flag then
			// decides the result; with apply_2_all, the earlier skip answer is reused.
			if( !worker.apply_2_all )
			{
				worker.setState( 1 );
				Bundle bundle = new Bundle();
				bundle.putString( "rar_alert" , path);
				Message msg = worker.getHandler().obtainMessage();
				msg.setData( bundle );
				worker.getHandler().sendMessage( msg );
				worker.waitUntilFinish();
			}
			if( worker.skip )
				res = true;
		}
		return res;
	}
}
