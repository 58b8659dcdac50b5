/*
 * Reads the Unix permission bits of a path through android.os.FileUtils.getPermissions, which is
 * found by reflection and cached in a static field after the first lookup. The public checks test
 * only the bits of the 'other' class, and any reflection failure surfaces as IOException.
 */
package lordatix.filexpert.baidu.utils;

import java.io.IOException;
import java.lang.reflect.Method;

public class FileUtils {
	private static Method getPermissions = null;
	/**
	 * Returns the first declared method named getPermissions; returns null if there is none, and
	 * throws IOException if the class cannot be loaded.
	 */
	private static Method getPermissionsMethod() throws IOException {
		if (getPermissions != null)
			return getPermissions;

		try {
			Class<?> hideClass = Class.forName("android.os.FileUtils");
			Method[] methods = hideClass.getDeclaredMethods();
			for (Method method : methods) {
				if (method.getName().equals("getPermissions")) {
					getPermissions = method;
					return getPermissions;
				}
			}
		} catch (Exception e) {
			throw new IOException();
		}
		return null;
	}

	private static boolean hasPermission(String file, int perm) throws IOException {
		try {
			Method method = getPermissionsMethod();
			if (method != null) {
				// After the call, the mode is read from perms[0]. For example, a mode of 0755
				// tested with S_IROTH|S_IXOTH (5) gives (0755 & 5) == 5, which is true, while 0750
				// gives 0, which is false.
				int[] perms = {0};
				method.invoke(null, file, perms);
				return (perms[0] & perm) == perm;
			}
			else 
				throw new IOException("Can not reflect");
		} catch (Exception e) {
			 throw new IOException("Can not reflect");
		}
	}
	
	/**
	 * Octal mode bits: in each class, read is 4, write is 2 and execute is 1.
	 */
	public final static int S_IROTH= 00004;   /*r for other   */
	public final static int S_IWOTH = 00002;   /*w for other    */
	public final static int S_IXOTH = 00001;   /*x for other  */
	public final static int S_IRWXO = 00007;   /* rwx for other  */
	public final static int S_IRGRP = 00040;   /* r for group   */
	public final static int S_IWGRP = 00020;   /* w for group   */
	public final static int S_IXGRP = 00010;   /* x for group  */
	public final static int S_IRWXG = 00070;   /* rwx for group  */
	public final static int S_IRUSR = 00400;   /* r for user   */
	public final static int S_IWUSR = 00200;   /* w for user    */
	public final static int S_IXUSR = 00100;   /* x for user   */
	public final static int S_IRWXU = 00700;   /* rwx for user  */

	public static boolean canRead(String file) throws IOException {
		return hasPermission(file, S_IROTH);
	}

	public static boolean canExecute(String file) throws IOException {
		return hasPermission(file, S_IXOTH);
	}
	
	public static boolean canReadAndExecute(String file) throws IOException {
		return hasPermission(file, S_IROTH | S_IXOTH);
	}
	
}
