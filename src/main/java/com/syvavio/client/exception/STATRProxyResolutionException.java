/*
 * Checked exception for proxy settings that can't be resolved; the manager reports it through the
 * listener's proxy-failure callback.
 */
package com.syvavio.client.exception;

public class STATRProxyResolutionException extends Exception {
	private static final long serialVersionUID = 1L;

	public STATRProxyResolutionException() {
	}

	public STATRProxyResolutionException(String message) {
		super(message);
	}

	public STATRProxyResolutionException(String message, Throwable cause) {
		super(message, cause);
	}
}
