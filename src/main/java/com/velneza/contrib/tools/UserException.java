/*
 * Checked exception whose constructors only log a warning, including the message when one is
 * given.
 */
package com.velneza.contrib.tools;

public class UserException extends Exception {
	static private final String TAG = "UserException";
	
	public UserException() {
		Utils.DLog.w(TAG, "UserException thrown");
	}
	
	public UserException(String message) {
		Utils.DLog.w(TAG, "UserException thrown.  Error message: " + message);
	}
}
