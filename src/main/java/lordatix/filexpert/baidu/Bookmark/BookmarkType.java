package lordatix.filexpert.baidu.Bookmark;

/**
 * 书签类型
 *
 */
public class BookmarkType {
	/**内部文件*/
	public static final int INTERNAL_FILE = 1;
	
	/**VFS文件*/
	public static final int VFS_FILE = 2;
	
	/**App*/
	public static final int APP = 3;
	
	/**FE操作*/
	public static final int FE_OPERATION = 4;
}
