/*
 * Single-method contract for copying or moving one FeLogicFile to another, with progress reporting
 * left to the implementation.
 */
package lordatix.filexpert.baidu.DataSourceProvider;

import lordatix.filexpert.baidu.ProgressDlg.FeProgressWorker;

public interface CopyOperationProvider {
	/**
	 * 将一个文件拷贝/移动到另一个路径
	 * @param source 源文件
	 * @param targetPath 目标文件
	 * @param prg 进度条，可以为null
	 * @return 处理是否成功
	 */
	public boolean performCopy(FeLogicFile source, FeLogicFile targetPath, FeProgressWorker prg);
}
