package com.ixvetec.client.httprequest;

/**
 * A name and a value: a request parameter, a header or an attachment (field name, local path).
 */
public class BasicNameValuePair {

	private final String name;
	/**
	 * May be null; the senders treat a null value as empty.
	 */
	private final String value;

	public BasicNameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		// Neither part is encoded, and a null value shows as "null".
		return name + "=" + value;
	}
}
