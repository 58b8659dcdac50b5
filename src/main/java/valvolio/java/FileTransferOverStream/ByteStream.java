/*
 * Encodes a simple length-prefixed wire format: integers as four little-endian bytes, strings as a
 * byte count followed by the bytes, and files as a byte count followed by the content. The writing
 * side (toStream overloads) and the reading side (toInt, toString, toFile) mirror each other, so
 * values must be read in the same order they were written. File transfers report progress through
 * an optional ProgressUpdater, which may be null everywhere.
 */
package valvolio.java.FileTransferOverStream;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lordatix.filexpert.baidu.R;

public class ByteStream {

	private static byte[] toByteArray(int in_int){
		 
	     byte[] bytes = new byte[4];
	
	     // Least significant byte first: 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}.
	     for (int i = 0; i < 4; i++)
	     {
	         bytes[i] = (byte) ((in_int >> (i * 8)) & 0xFF);
	     }
	     
	     return bytes;
	 }

	private static int toInt(byte[] byte_array_4){
	     int ret = 0;
	     
	     for (int i=0; i<4; i++) {
	    	 int b = byte_array_4[i];
	         // Java bytes are signed, so the lower three are lifted to 0..255 before shifting,
	         // while the top byte keeps its sign to restore negative values; {0xFF, 0xFF, 0xFF,
	         // 0xFF} gives 0x00FFFFFF plus (-1 << 24), which is -1.
	         if (i<3  &&  b<0) {
	             b=256+b;
	         }
	         ret += b << (i * 8);

	     }
	     
	     return ret;
	 }
	/**
	 * Reads a integer from the passed InputStream and returns it as integer.
	 * @param in
	 * @return
	 * @throws IOException
	 */
	public static int toInt(InputStream in) throws IOException {
		
		byte[] byte_array_4 = {(byte) in.read(),(byte) in.read(),(byte) in.read(),(byte) in.read()};
		
		return ByteStream.toInt(byte_array_4);
	}
	
	/**
	 * Reads the size of the string from the passed InputStream and then reads as much bytes and returns it as string.
	 * @param ins
	 * @return
	 * @throws IOException
	 */
	public static String toString(InputStream ins) throws IOException {
		int len = ByteStream.toInt(ins);
		return ByteStream.toString(ins, len);
	}
	
	/**
	 * Reads len bytes from the passed InputStream and returns it as string.
	 * @param ins
	 * @param len
	 * @return
	 * @throws IOException
	 */
	private static String toString(InputStream ins, int len) throws IOException {
		if (len < 0) {
			throw new IOException("Invalid string length: " + len);
		}
		// The buffer is capped at 16384 bytes so a large announced length does not allocate that
		// much up front; a length of zero skips the loop and yields an empty string.
		byte[] buffer = new byte[Math.min(len, 16384)];
		ByteArrayOutputStream bos = new ByteArrayOutputStream(buffer.length);
		int remaining = len;
		while (remaining > 0) {
			int n = ins.read(buffer, 0, Math.min(remaining, buffer.length));
			// If the stream ends early, the string is built from the bytes received so far rather
			// than failing.
			if (n < 0) {
				break;
			}
			bos.write(buffer, 0, n);
			remaining -= n;
		}
		// Decoded with the platform default charset, matching the plain getBytes() used by the
		// writer.
		return new String(bos.toByteArray());
	}
	
	/**
	 * Writes the integer passed to the OutputStream.
	 * @param os
	 * @param i
	 * @throws IOException
	 */
	public static void toStream(OutputStream os, int i) throws IOException {
		byte[] byte_array_4 = ByteStream.toByteArray(i);
		os.write(byte_array_4);
	}
	
	/**
	 * Writes the string passed to the OutputStream.
	 * The string is preceded by the size of the string in bytes.
	 * @param os
	 * @param s
	 * @throws IOException
	 */
	public static void toStream(OutputStream os, String s) throws IOException {
		// The prefix counts encoded bytes, not characters, so multi-byte text gets the right
		// length.
		byte[] bytes = s.getBytes();
		ByteStream.toStream(os, bytes.length);
		os.write(bytes);
		os.flush();
	}

	/**
	 * Transmits len bytes from ins to the given FileOutputStream in chunks of the size buf_size
	 * @param ins 
	 * @param fos - OutputStream to write the data
	 * @param len - Number of bytes to transmit
	 * @param buf_size - Size of the buffer
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private static void toFile(InputStream ins, FileOutputStream fos, int len, int buf_size, ProgressUpdater pu) throws FileNotFoundException, IOException {
		byte[] buffer = new byte[buf_size];
		int len_read;
		int total_len_read = 0;
		if (pu!=null) {
			pu.setMax(len);
		}

		// Only reads that fit a whole buffer are made here, so the loop never consumes past len.
		// For example, len 40000 with 16384-byte reads stops at 32768, and the remaining 7232
		// bytes are read by the recursive call with a buffer of exactly that size. A short read
		// simply repeats the loop.
		while (total_len_read + buf_size <= len) {
			len_read = ins.read(buffer);
			if (len_read < 0) {
				throw new EOFException();
			}
			total_len_read += len_read;
			fos.write(buffer, 0, len_read);
			if (pu!=null) {
				pu.setValue(total_len_read);
			}
		}

		if (total_len_read < len) {
			// The recursion continues with a buffer equal to what is left until len bytes are in.
			// These tail reads report no progress; the final setValue below marks completion.
			ByteStream.toFile(ins, fos, len - total_len_read, len - total_len_read, null);
		}
		if (pu!=null) {
			pu.setValue(len);
		}
	}

	/**
	 * Writes len bytes from ins into the passed file.
	 * @param ins
	 * @param file
	 * @param len
	 * @param pu
	 * @param con
	 * @param name - Name shown in the progress info
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private static void toFile(InputStream ins, File file, int len, ProgressUpdater pu, Context con, String name) throws FileNotFoundException, IOException {
		FileOutputStream fos = new FileOutputStream(file);
		if (pu!=null) {
			pu.setInfo(con.getString(R.string.nfc_receiving) + ": " + name);
		}
		ByteStream.toFile(ins, fos, len, 16384, pu);
		fos.close();
	}	

	/**
	 * Reads the length of a file and then its content from the stream and stores it in the passed file.
	 * @param ins
	 * @param file
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void toFile(InputStream ins, File file, ProgressUpdater pu, Context con, String name) throws FileNotFoundException, IOException {
		int len = ByteStream.toInt(ins);
		ByteStream.toFile(ins, file, len, pu, con, name);
	}

	/**
	 * Saves a file to the stream os, what can be read by toFile(), where the parameter's value is known to be a file.
	 * @param os - OutputStream to write the file to
	 * @param file - File to transmit into the stream
	 * @param pu - If the passed ProgressUpdater is not null the callback methods are called for progress indication.
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void toStream(OutputStream os, File file, ProgressUpdater pu) throws FileNotFoundException, IOException {
		// The header is the file length as an int, which the receiver's toFile reads back before
		// copying exactly that many bytes.
		ByteStream.toStream(os, (int)file.length());
		
		byte[] b = new byte[16384];
		InputStream is = new FileInputStream(file);
		int numRead;
		if (pu!=null) {
			pu.setMax((int) file.length());
		}
		int sum = 0;
		// Copies until end of file while the receiver trusts the header, so the file must keep its
		// size between writing the header and this loop.
		while ((numRead = is.read(b)) > 0) {
			if (pu!=null) {
				sum += numRead;
				pu.setValue(sum);
			}
			os.write(b, 0, numRead);
		}
		is.close();

		os.flush();
	}
}
