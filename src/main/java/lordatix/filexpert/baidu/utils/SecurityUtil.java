/*
 * Computes MD5 digests as 32-character lowercase hex strings, either of a file's content or of a
 * string or byte array held in memory. The path and file overloads resolve a logical file and pass
 * its input stream to the stream overload, which reads in 32 KB blocks and closes the stream. Null
 * input, a directory, a missing algorithm, an I/O error or a set cancel flag all yield an empty
 * string rather than an exception.
 */
package lordatix.filexpert.baidu.utils;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicBoolean;

import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFileFactory;
import lordatix.filexpert.baidu.VfsFileOperator;

public class SecurityUtil {

    /**
     * Lowercase hex digits, indexed by a 4-bit value from 0 to 15.
     */
    private static final char[] hexChar =
        {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
         'e', 'f' };

    /**
     * Returns an empty string for an empty path or one the factory cannot resolve, as well as for
     * directories.
     */
    public static String md5String(String strPath, AtomicBoolean needBreak) {
        if (strPath == null || strPath.length() == 0) {
            return "";
        }

        FeLogicFile file = FeLogicFileFactory.getFeLogicFile(strPath);
        // type 1 is a directory
        if (file == null || file.getType() == 1) {
            return "";
        }
        return md5String(file.getInputStream(), needBreak);
    }

    public static String md5String(FeLogicFile file, AtomicBoolean needBreak) {
        if (file == null || file.getType() == 1) {
            return "";
        }
        return md5String(file.getInputStream(), needBreak);
    }

    /**
     * The cancel flag is checked after each block is read, so a set flag abandons the hash with an
     * empty string; the finally block closes the stream on every exit, early returns included.
     */
    public static String md5String(InputStream inputStream, AtomicBoolean needBreak) {
        if (inputStream == null) {
            return "";
        }

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            // For example, a 100 KB stream is consumed in four reads: 32, 32, 32 and 4 KB.
            byte[] buffer = new byte[32 * 1024];
            int read;
            while (-1 != (read = inputStream.read(buffer))) {
                if (needBreak != null && needBreak.get()) {
                    return "";
                }
                md.update(buffer, 0, read);
            }
            return toHexString(md.digest(), needBreak);
        } catch (NoSuchAlgorithmException e) {
            return "";
        } catch (IOException e) {
            return "";
        } finally {
            VfsFileOperator.closeIO(inputStream);
        }
    }

    /**
     * Each byte becomes two digits, high nibble first, so a 16-byte MD5 digest becomes 32
     * characters; the cancel flag is also checked here, once per byte.
     */
    public static String toHexString(byte[] mdByte, AtomicBoolean needBreak) {
        if (mdByte == null) {
            return "";
        }

        StringBuffer hexValue = new StringBuffer(mdByte.length * 2);
        for (int i = 0; i < mdByte.length; i++) {
            if (needBreak != null && needBreak.get()) {
                return "";
            }
            // Masking before shifting keeps the index in 0..15 despite sign extension: byte 0xA7
            // (-89) & 0xf0 is 0xA0, and shifting it right by 4 gives 10, so 'a' is written; then
            // 0xA7 & 0x0f is 7, so '7' is written.
            int val = mdByte[i] & 0xf0;
            val = val >>> 4;
            hexValue.append(hexChar[val]);
            val = mdByte[i] & 0x0f;
            hexValue.append(hexChar[val]);
        }
        return hexValue.toString();
    }

    /**
     * Same conversion as above without a cancel check; it is used by the in-memory digest.
     */
    private static String toHexString(byte[] mdByte) {
        if (mdByte == null) {
            return "";
        }

        StringBuilder hexValue = new StringBuilder(mdByte.length * 2);
        for (int i = 0; i < mdByte.length; i++) {
            int val = mdByte[i] & 0xf0;
            val = val >>> 4;
            hexValue.append(hexChar[val]);
            val = mdByte[i] & 0x0f;
            hexValue.append(hexChar[val]);
        }
        return hexValue.toString();
    }

    public static String computeMd5(String s) {
        if (s == null) {
            return "";
        } else {
            // The string is encoded with the platform default charset before hashing.
            return computeMd5(s.getBytes());
        }
    }

    /**
     * Hashes the whole array in a single update.
     */
    public static String computeMd5(byte[] bytes) {
        if (bytes == null) {
            return "";
        }

        String result = "";
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return result;
        }
        messageDigest.update(bytes);
        result = toHexString(messageDigest.digest());
        return result;
    }
}
