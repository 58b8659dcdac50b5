/*
 * Stand-in for JSR-82's javax.obex.ResponseCodes (no OBEX stack here): the OBEX response codes
 * that are used, with their OBEX values.
 */
package javax.obex;

public class ResponseCodes {
	public static final int OBEX_HTTP_OK = 0xA0;
	public static final int OBEX_HTTP_NOT_FOUND = 0xC4;
	public static final int OBEX_HTTP_INTERNAL_ERROR = 0xD0;
	public static final int OBEX_HTTP_NOT_IMPLEMENTED = 0xD1;
}
