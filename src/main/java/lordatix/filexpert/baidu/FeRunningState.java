/*
 * Holds one tab's mode, path and list position. Equality and the hash use only mode and path, so
 * two states at different scroll positions compare equal.
 */
package lordatix.filexpert.baidu;

/**
 * 一个tab的运行状态：模式、路径和列表位置
 */
public class FeRunningState {
	public int runningMode;
	public String path;
	public int position;

	public FeRunningState(int runningMode, String path) {
		this.runningMode = runningMode;
		this.path = path;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FeRunningState)) {
			return false;
		}
		FeRunningState s = (FeRunningState) o;
		return runningMode == s.runningMode
				&& (path == null ? s.path == null : path.equals(s.path));
	}

	@Override
	public int hashCode() {
		// A null path hashes as 0, matching the null check in equals.
		return runningMode * 31 + (path == null ? 0 : path.hashCode());
	}
}
