package com.dorreno.lookinggood.base;

/**
 * Generic exception for the application, with an optional error code.
 */
public class AppException extends Exception {

	/**
	 * Stays 0 when the exception is built from a message and a cause.
	 */
	private int errorCode = 0;
	public AppException(String message, int code) {
		super(message, null);

		errorCode = code;

		printStackTrace();
	}
	public AppException(String message, Throwable cause) {
		super(message, cause);
		if (cause != null)
			printStackTrace();
	}


}
