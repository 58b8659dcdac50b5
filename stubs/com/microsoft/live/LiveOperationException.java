/*
 * Stand-in for the failure of a request of the Live SDK (com.microsoft.live).
 */
package com.microsoft.live;

public class LiveOperationException extends Exception {
	private static final long serialVersionUID = 1L;

	public LiveOperationException(String message) {
		super(message);
	}
}
