/*
 * Declares access to one item by position, to the selected items as a set, and to all items as a
 * list.
 */
package lordatix.filexpert.baidu.DataSourceProvider;

import java.util.List;
import java.util.Set;

public interface PasteboardDataProvider {
	Object getSinglePasteDataCopy(int position);
	Set<Object> getSelectedDataSnapshot();
	List<Object> getAllDataSnapshot();
}
