/*
 * What DeCompressor delegates to: entry listing, per-directory listing, name encoding, and
 * extraction to a destination, with or without a FeProgressWorker.
 */
package lordatix.filexpert.baidu.Compressor;

import java.util.List;

import lordatix.filexpert.baidu.ProgressDlg.FeProgressWorker;

public interface IDeCompressor {
	public List<String> getAllPaths();
	public List<String> getAllPathsFromGivenPath( String relativePath );
	public void setEncoding( String encoding );
	public boolean deCompressSinglePath(String sorce_path, String dest_path);
	public boolean deCompressSinglePath(String sorce_path, String dest_path, FeProgressWorker worker);
}
