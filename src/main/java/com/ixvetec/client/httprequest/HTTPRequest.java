/*
 * Sends one HTTP exchange per send call over a single HttpURLConnection field that the chosen send
 * method creates. getResponseCode, getResponseMessage and getHeader read that connection, so a
 * send method must run first, and a second send replaces the connection of the first. Both POST
 * forms build the whole body in memory before opening the connection, so its exact length is
 * known. The response body is unwrapped from gzip or deflate by Content-Encoding and turned into
 * text with the charset named in Content-Type, else UTF-8.
 */
package com.ixvetec.client.httprequest;

import com.ixvetec.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * IHTTPRequest on HttpURLConnection: GET, form POST and multipart POST. The body is decoded from
 * gzip or deflate as the response's Content-Encoding says.
 */
public class HTTPRequest implements IHTTPRequest {

	/**
	 * Milliseconds: 20 seconds to connect and 120 seconds between reads.
	 */
	private static final int CONNECT_TIMEOUT = 20000;
	private static final int READ_TIMEOUT = 120000;
	private static final String UTF8 = "UTF-8";
	private static final String CRLF = "\r\n";

	/**
	 * Null until a send method runs; the response getters need it set.
	 */
	private HttpURLConnection connection;

	@Override
	public void sendGetRequest(String url, List<BasicNameValuePair> headers) throws IOException {
		open(url, "GET", headers);
		// Explicit connect sends the GET now, so connection failures surface here rather than in
		// the first response getter.
		connection.connect();
	}

	@Override
	public void sendPostRequest(String url, List<BasicNameValuePair> postParams, List<BasicNameValuePair> headers)
			throws IOException {
		StringBuilder body = new StringBuilder();
		if (postParams != null) {
			for (BasicNameValuePair param : postParams) {
				// A separator before every parameter but the first: a=1 then b=2 gives a=1&b=2.
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(encode(param.getName())).append('=').append(encode(param.getValue()));
			}
		}
		open(url, "POST", headers);
		// Set after open because open creates the connection; set after the caller's headers, so
		// it overrides any Content-Type they passed.
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		write(body.toString().getBytes(UTF8));
	}

	@Override
	public void sendPostFileRequest(String url, List<BasicNameValuePair> attachParams,
			List<BasicNameValuePair> postParams, List<BasicNameValuePair> headers) throws IOException {
		// A random UUID with its dashes removed after four dashes, so the boundary is very
		// unlikely to occur inside a field or file.
		String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (postParams != null) {
			for (BasicNameValuePair param : postParams) {
				writeText(body, "--" + boundary + CRLF);
				writeText(body, "Content-Disposition: form-data; name=\"" + param.getName() + "\"" + CRLF + CRLF);
				// A null value is sent as an empty field rather than the text "null".
				writeText(body, (param.getValue() == null ? "" : param.getValue()) + CRLF);
			}
		}
		if (attachParams != null) {
			for (BasicNameValuePair attach : attachParams) {
				// The value is a local path; only its last name part goes in filename, and its
				// extension picks the content type, else application/octet-stream.
				File file = new File(attach.getValue());
				String type = URLConnection.guessContentTypeFromName(file.getName());
				writeText(body, "--" + boundary + CRLF);
				writeText(body, "Content-Disposition: form-data; name=\"" + attach.getName() + "\"; filename=\""
						+ file.getName() + "\"" + CRLF);
				writeText(body, "Content-Type: " + (type == null ? "application/octet-stream" : type) + CRLF + CRLF);
				FileUtils.copyStream(new FileInputStream(file), body);
				writeText(body, CRLF);
			}
		}
		// The closing delimiter carries a trailing "--"; without it the multipart body is
		// incomplete.
		writeText(body, "--" + boundary + "--" + CRLF);
		// Opened only after the body is built, so an unreadable attachment fails before any
		// connection exists.
		open(url, "POST", headers);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		write(body.toByteArray());
	}

	@Override
	public int getResponseCode() throws IOException {
		return connection.getResponseCode();
	}

	@Override
	public String getResponseMessage() throws IOException {
		// HttpURLConnection throws IOException here for error statuses (400 and up), so callers
		// should check getResponseCode first.
		InputStream in = connection.getInputStream();
		String encoding = connection.getContentEncoding();
		if ("gzip".equalsIgnoreCase(encoding)) {
			in = new GZIPInputStream(in);
		} else if ("deflate".equalsIgnoreCase(encoding)) {
			in = new InflaterInputStream(in);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		FileUtils.copyStream(in, bytes);
		return new String(bytes.toByteArray(), charset());
	}

	@Override
	public String getHeader(String name) {
		return connection.getHeaderField(name);
	}

	private void open(String url, String method, List<BasicNameValuePair> headers) throws IOException {
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setReadTimeout(READ_TIMEOUT);
		connection.setUseCaches(false);
		if (headers != null) {
			for (BasicNameValuePair header : headers) {
				connection.setRequestProperty(header.getName(), header.getValue());
			}
		}
	}

	private void write(byte[] body) throws IOException {
		connection.setDoOutput(true);
		// A fixed length lets the body stream without chunked encoding; it must be set before
		// getOutputStream.
		connection.setFixedLengthStreamingMode(body.length);
		OutputStream out = connection.getOutputStream();
		try {
			out.write(body);
		} finally {
			out.close();
		}
	}

	/** The charset named in Content-Type, else UTF-8. */
	private String charset() {
		String type = connection.getContentType();
		if (type != null) {
			for (String part : type.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					// Quotes are removed: text/html; charset="ISO-8859-1" gives ISO-8859-1.
					return part.substring("charset=".length()).replace("\"", "").trim();
				}
			}
		}
		return UTF8;
	}

	private static String encode(String value) throws IOException {
		return URLEncoder.encode(value == null ? "" : value, UTF8);
	}

	private static void writeText(OutputStream out, String text) throws IOException {
		out.write(text.getBytes(UTF8));
	}
}
