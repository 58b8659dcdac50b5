/*
 * Declares provider-side copy and cut of a set of items into a destination FeLogicFile, each
 * taking a FileCopyWorker and returning a boolean.
 */
package lordatix.filexpert.baidu.DataSourceProvider;

import java.util.Set;

import lordatix.filexpert.baidu.Batch.FileCopyWorker;

public interface InternalOperationProvider {

	boolean InternalCopy(Set<?> items, FeLogicFile dest, FileCopyWorker feCopyWorker);
	
	boolean InternalCut(Set<?> items, FeLogicFile dest, FileCopyWorker feCopyWorker);
}
