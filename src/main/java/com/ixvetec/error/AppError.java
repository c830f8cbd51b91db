package com.ixvetec.error;

import java.util.Map;

/**
 * An error of a request: a code (see ErrorCodes or the server's), an optional extra value from
 * the server and an optional cause.
 */
public class AppError extends Exception {

	private static final long serialVersionUID = 1L;

	private final String code;
	private final String extra;
	/**
	 * Null unless the four-argument constructor is used.
	 */
	private final Map<String, String> errors;

	public AppError(String code) {
		this(null, code, null, null);
	}

	public AppError(String code, Throwable cause) {
		this(null, code, null, cause);
	}

	public AppError(String code, String extra, Throwable cause) {
		this(null, code, extra, cause);
	}

	/**
	 * @param errors all codes of a server error list (values may be null)
	 */
	public AppError(Map<String, String> errors, String code, String extra, Throwable cause) {
		// The exception message is the code, so logs show the code rather than the user text.
		super(code, cause);
		this.errors = errors;
		this.code = code;
		this.extra = extra;
	}

	public String getCode() {
		return code;
	}

	public String getExtra() {
		return extra;
	}

	public Map<String, String> getErrors() {
		return errors;
	}

	/**
	 * @return the ErrorMessageMapper text for the code, with the extra in place of %s.
	 */
	public String getUserMessage() {
		// Every "%s" is replaced and a null extra becomes empty: "Error %s" with extra "5" gives
		// "Error 5".
		return ErrorMessageMapper.getMessage(code).replace("%s", extra == null ? "" : extra);
	}
}
