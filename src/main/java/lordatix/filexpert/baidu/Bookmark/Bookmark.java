/*
 * Plain value object for one stored bookmark. Its tag, type, display name and path are set once in
 * the constructor and exposed through getters only.
 */
package lordatix.filexpert.baidu.Bookmark;

/**
 * 书签：数据库bookmark表中的一行
 */
public class Bookmark {
	private String tag;
	private int type;
	private String name;
	private String path;

	public Bookmark(String tag, int type, String name, String path) {
		this.tag = tag;
		this.type = type;
		this.name = name;
		this.path = path;
	}

	public String getTag() {
		return tag;
	}

	/** BookmarkType中的一种 **/
	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
}
