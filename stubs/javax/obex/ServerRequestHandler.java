/*
 * Stand-in for JSR-82's javax.obex.ServerRequestHandler (no OBEX stack here): a service's answers
 * to the requests of one session; a request it does not override is answered "not implemented".
 */
package javax.obex;

/**
 * JSR-82 also declares onDisconnect; here SessionNotifier answers a disconnect itself.
 */
public abstract class ServerRequestHandler {

	public int onConnect(HeaderSet request, HeaderSet reply) {
		return ResponseCodes.OBEX_HTTP_OK;
	}

	public int onSetPath(HeaderSet request, HeaderSet reply, boolean backup, boolean create) {
		return ResponseCodes.OBEX_HTTP_NOT_IMPLEMENTED;
	}

	public int onDelete(HeaderSet request, HeaderSet reply) {
		return ResponseCodes.OBEX_HTTP_NOT_IMPLEMENTED;
	}

	public int onPut(Operation op) {
		return ResponseCodes.OBEX_HTTP_NOT_IMPLEMENTED;
	}

	public int onGet(Operation op) {
		return ResponseCodes.OBEX_HTTP_NOT_IMPLEMENTED;
	}
}
