/*
 * Unpacks an archive as a FeProgressWorker, passing every listing and extraction call to an
 * IDeCompressor chosen from the file name (UnRar for RAR names). The constructors fix the source
 * entry path (from) and the destination (to). work calls deCompress(true), which hands this worker
 * to the unpacker. onCancel sets skip and the cancel flag, and onBackgroud sets the background
 * flag.
 */
package lordatix.filexpert.baidu.Compressor;

import android.content.Context;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.FileOperator;
import lordatix.filexpert.baidu.ProgressDlg.FeProgressWorker;
import lordatix.filexpert.baidu.R;

/**
 * 解压缩类
 *
 */
public class DeCompressor extends FeProgressWorker{
	/**
	 * Null when the name does not end in ".rar" (in any case). Each method checks for this and
	 * returns null or false.
	 */
	private final IDeCompressor mDeCompressor;
	private AtomicBoolean cancel = new AtomicBoolean( false );
	private AtomicBoolean backgroud = new AtomicBoolean( false );
	/**
	 * from stays null unless the three-argument constructor is used, and it is passed on as is. to
	 * must be set for deCompress to do anything.
	 */
	private String from = null;
	private String to = null;
	
	public DeCompressor( File source ) throws Exception
	{
		// Exceptions from creating UnRar propagate out of all three constructors.
		if( FileOperator.isRarFile( source.getName() ) )
			mDeCompressor = new UnRar( source );
		else
			mDeCompressor = null;
	}
	
	/**
	 * @param source
	 * @param dest
	 * @throws Exception 
	 */
	public DeCompressor( File source , String dest) throws Exception{
		this( source );
		to = dest;
	}
	
	/**
	 * @param source
	 * @param sorce_str
	 * @param dest
	 * @throws Exception 
	 */
	public DeCompressor(File source,String sorce_str,String dest) throws Exception{
		this( source );
		from = sorce_str;
		to = dest;
	}
	
	/**
	 * 获取所有路径名
	 * @return
	 */
	public List<String> getAllPaths()
	{
		return mDeCompressor == null ? null : mDeCompressor.getAllPaths();
	}
	
	/**
	 * 获取所有文件路径名
	 */
	public static List<String> getAllPaths( File source , String encoding )
	{
		// Same as CmprsUtils.getAllPathsFromArchive: null if construction throws or if no unpacker
		// exists.
		List<String> res = null;
		DeCompressor deCompressor = null;
		try {
			deCompressor = new DeCompressor( source );
			deCompressor.setEncoding( encoding );
		} catch (Exception e) {
			return res;
		}
		res = deCompressor.getAllPaths();
		return res;
	}
	
		/**
	 * 获取给定路径下的所有路径子路径
	 * <p>给定路径要为相对路径
	 */
	public List<String> getAllPathsFromGivenPath( String path )
	{
		return mDeCompressor == null ? null : mDeCompressor.getAllPathsFromGivenPath( path );
	}
	
	/**
	 * 设置编码
	 * @param encoding
	 */
	public void setEncoding( String encoding )
	{
		if( mDeCompressor != null )
			mDeCompressor.setEncoding( encoding );
	}
	
	/**
	 * 解压缩所有文件
	 * @return
	 */
	public boolean deCompress()
	{
		// false when there is no unpacker or no destination. Otherwise it extracts from the entry
		// path from into to without a worker.
		return ( mDeCompressor == null || to == null ) ? 
				false : deCompressSinglePath( from , to );
	}
	
	/**
	 * 解压缩所有文件
	 */
	public boolean deCompress( boolean showPrg )
	{
		return ( mDeCompressor == null || to == null ) ? 
				false : deCompressSinglePath( from , to , showPrg );
	}
	
	/**
	 * 解压缩一个文件(不进入下一层目录)
	 */
	public boolean deCompressSinglePath(String sorce_path,String dest_path)
	{
		return ( mDeCompressor == null || dest_path == null ) ? 
				false : mDeCompressor.deCompressSinglePath( sorce_path, dest_path );
	}
	
	/**
	 * 解压缩一个文件(不进入下一层目录)
	 */
	public boolean deCompressSinglePath(String sorce_path,String dest_path, boolean showPrg)
	{
		// With showPrg true, this worker is handed to the unpacker; otherwise the worker-less
		// overload is used.
		return mDeCompressor == null ? false : ( showPrg ? 
				mDeCompressor.deCompressSinglePath( sorce_path, dest_path , this ) :
				mDeCompressor.deCompressSinglePath( sorce_path, dest_path ) );
	}

	@Override
	public void onBackgroud() {
		backgroud.set( true );
	}

	@Override
	public void onCancel() {
		// skip is set as well as cancel, so CmprsUtils.skipExistedFile, reading skip after its
		// wait, treats the file as skipped.
		skip = true;
		cancel.set( true );
	}

	@Override
	public void onFinish() {
		updateView();
	}

	@Override
	public void work(Context context) {
		// Always decompresses with this worker passed in; a failed extraction is reported.
		if( !deCompress( true ) )
			FeUtil.showToastSafeWay( R.string.operate_failed );
	}
}
