/*
 * Runs shell commands through su and reads /proc/mounts to tell how /system is mounted. Every root
 * command goes through exec, and canExecRoot and remount are one-line commands built on it.
 * isRootEnabled only reads the current FileLister's settings, and isSystemReadWritable reads the
 * mount table without root.
 */
package lordatix.filexpert.baidu.MemoryManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.IOException;

import lordatix.filexpert.baidu.FileLister;

/**
 * 通过su执行需要root权限的命令。lordatix.filexpert.baidu.RootShell也指向这里。
 */
public class RootShell {

	/** 设置中是否打开了root功能 **/
	public static boolean isRootEnabled() {
		FileLister fl = FileLister.getInstance();
		// False when no FileLister instance exists yet, so any caller that runs before the main
		// screen is up sees root as off.
		return fl != null && fl.mSettings.isRootEnabled();
	}

	/** su能否执行命令 **/
	public static boolean canExecRoot() {
		// id exits with 0 whenever a shell runs at all, so the result only tells whether su
		// granted a shell.
		return exec("id");
	}

	/**
	 * 在su的shell中执行cmd
	 * @return shell的退出码为0时为true，没有su时为false
	 */
	public static boolean exec(String cmd) {
		Process p = null;
		try {
			p = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(p.getOutputStream());
			// The command and a trailing exit go to su's standard input; without the exit the
			// shell would keep waiting for input and waitFor would not return.
			os.writeBytes(cmd + "\n");
			os.writeBytes("exit\n");
			os.flush();
			os.close();
			// After a bare exit the shell's status is that of the last command, so this is cmd's
			// exit code; a denied su gives a non-zero code or an IOException.
			return p.waitFor() == 0;
		} catch (IOException e) {
			return false;
		} catch (InterruptedException e) {
			return false;
		} finally {
			if (p != null) {
				// Runs on every path, including after a successful wait, so no su process outlives
				// the call.
				p.destroy();
			}
		}
	}

	/** 以读写或只读方式重新挂载/system，mount的退出码为0时为true **/
	public static boolean remount(boolean readWrite) {
		return exec("mount -o remount," + (readWrite ? "rw" : "ro") + " /system");
	}

	/**
	 * /system所在的分区(/proc/mounts中最长的前缀挂载点)是否以rw挂载
	 */
	public static boolean isSystemReadWritable() {
		String options = null;
		int longest = -1;
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader("/proc/mounts"));
			String line;
			while ((line = in.readLine()) != null) {
				String[] parts = line.split(" ");
				if (parts.length < 4) {
					continue;
				}
				String point = parts[1];
				// A mount point covers /system if it is /system, the root, or a parent on a path
				// boundary: a mount at /sys gives "/sys/", which "/system" does not start with, so
				// it is skipped.
				boolean holds = point.equals("/system") || point.equals("/")
						|| "/system".startsWith(point + "/");
				// The longest covering mount wins, so a separate /system mount beats the root
				// mount.
				if (holds && point.length() > longest) {
					longest = point.length();
					options = parts[3];
				}
			}
		} catch (IOException e) {
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		// Surrounding commas make rw match only as a whole option: "rw,relatime" becomes
		// ",rw,relatime," and matches, but an option such as "rwx" would not.
		return options != null && ("," + options + ",").contains(",rw,");
	}
}
