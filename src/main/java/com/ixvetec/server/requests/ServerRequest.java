/*
 * Base for requests to the JSON API: a subclass sets the API method, HTTP method, signing flags
 * and priority through the constructor, and implements isSuccessErrorCode plus one parseOutput
 * overload. go and asyncExecute only queue the request with the shared scheduler. execute does the
 * synchronous work: it builds the URL (signed when required), sends the request, requires HTTP 200
 * and logs the exchange to a file. It then optionally checks the response signature and turns the
 * body into a ServerRequestResponse holding either a parsed result or an AppError. getAppErrorCode
 * reads error codes from several JSON layouts under the response object, and onSuccess, onError
 * and onCanceled pass outcomes to a listener when one is given.
 */
package com.ixvetec.server.requests;

import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.ixvetec.BrandConstants;
import com.ixvetec.client.httprequest.AuthenticationInfo;
import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.client.httprequest.URIManager;
import com.ixvetec.error.AppError;
import com.ixvetec.error.ErrorCodes;
import com.ixvetec.util.FileUtils;
import com.ixvetec.util.ServicesManager;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the base class for all server requests.
 */
public abstract class ServerRequest<T> implements IServerRequest<T> {
	
	private static final String TAG = ServerRequest.class.getSimpleName();

	/**
	 * Request kinds stored in requestType; this class only keeps the value, which is read and
	 * changed through getRequestType and setRequestType.
	 */
	public static final int REQUEST_TYPE_NORMAL = 0;
	public static final int REQUEST_TYPE_INIT = 1;
	
	/**
	 * Defaults used by the two-argument constructor: a signed request URL, no response signature
	 * check, normal priority and a stored limit of 10 retries.
	 */
	protected static final int DEFAULT_MAX_NUMBER_OF_RETRIES = 10;
	protected static final boolean DEFAULT_SIGNATURE_REQUIRED = true;
	protected static final boolean DEFAULT_RESPONSE_SIGNATURE_REQUIRED = false;
	
	protected static final IServerRequestScheduler.Priority DEFAULT_PRIORITY = IServerRequestScheduler.Priority.NORMAL;
	protected static final IServerRequestScheduler.Priority URGENT_PRIORITY = IServerRequestScheduler.Priority.URGENT;
	protected static final IServerRequestScheduler.Priority VERY_URGENT_PRIORITY = IServerRequestScheduler.Priority.VERY_URGENT;
	
	/**
	 * Header names and values that getRequestHeaders sends with every request; Authorization is
	 * instead read from the response when its signature is checked.
	 */
	protected static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
	protected static final String HEADER_ACCEPT = "Accept";
	protected static final String HEADER_USER_AGENT = "User-Agent";
	protected static final String HEADER_AUTHORIZATION = "Authorization";

	protected static final String HEADER_USER_AGENT_VALUE = "Android";
	protected static final String HEADER_ACCEPT_ENCODING_VALUE = "gzip, deflate";
	
	protected static final String RESPONSE_FORMAT = "application/json";
	
	/**
	 * JSON keys that getAppErrorCode looks for: the top-level response object, then errormessage,
	 * errorlist, errors and postpreview inside it.
	 */
	protected static String RESPONSE_JSON_FIELD = "response";
	protected static String SHOW_JSON_FIELD = "show";
	protected static String ERROR_MESSAGE_JSON_FIELD = "errormessage";
	protected static String ERROR_LIST_JSON_FIELD = "errorlist";
	protected static String ERRORS_JSON_FIELD = "errors";
	protected static String POST_PREVIEW_JSON_FIELD = "postpreview";
	
	/**
	 * GET sends only URI parameters, POST sends post parameters, and POST_WITH_FILES sends post
	 * parameters plus attachments; see sendRequestToServer.
	 */
	public enum HTTPMethod {GET, POST, POST_WITH_FILES};
	
	private int requestType;
	private boolean signatureRequired;
	private boolean responseSignatureRequired;
	private int maxRetries;
	private HTTPMethod httpRequestMethod;
	private IServerRequestScheduler.Priority defaultPriority;
	/**
	 * Base API method name; getApiMethod returns it unchanged unless a subclass overrides it to
	 * use the request parameters.
	 */
	protected String apiMethodTemplate;
	/**
	 * Parameters and listener used by the no-argument asyncExecute; they must be set through the
	 * setters before that call.
	 */
	private ServerRequestParams serverRequestParams;
	private ServerRequestListener<T> listener;
	
	/**
	 * Uses the defaults: normal request type, signed URL, no response signature check, normal
	 * priority and 10 retries.
	 */
	public ServerRequest(String apiMethodTemplate, HTTPMethod httpRequestMethod) {
		this(apiMethodTemplate, httpRequestMethod, REQUEST_TYPE_NORMAL, DEFAULT_SIGNATURE_REQUIRED, 
				DEFAULT_RESPONSE_SIGNATURE_REQUIRED, DEFAULT_PRIORITY, DEFAULT_MAX_NUMBER_OF_RETRIES );
	}
	
	public ServerRequest(String apiMethodTemplate, HTTPMethod httpRequestMethod, int requestType, 
			boolean signatureRequired, boolean responseSignatureRequired, 
			IServerRequestScheduler.Priority defaultPriority, int maxRetries) {
		this.apiMethodTemplate = apiMethodTemplate;
		this.httpRequestMethod = httpRequestMethod;
		this.requestType = requestType;
		this.signatureRequired = signatureRequired;
		this.responseSignatureRequired = responseSignatureRequired;
		this.defaultPriority = defaultPriority;
		this.maxRetries = maxRetries;
	}
	
	/**
	 * Generic go method with up to two parameters.
	 * @param akey request parameter key.
	 * @param aval request parameter value.
	 * @param bkey request parameter key.
	 * @param bval request parameter value.
	 * @param listener ServerRequest listener.
	 */
	public void go(String akey, String aval, String bkey, String bval, ServerRequestListener<T> listener) {
		// A pair is added only when both key and value are non-null, so go(k, null, listener)
		// sends no parameters.
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		if (akey != null && aval != null) {
			paramList.add(new BasicNameValuePair(akey, aval));
		}
		if (bkey != null && bval != null) {
			paramList.add(new BasicNameValuePair(bkey, bval));
		}
		// GET puts the pairs in the URI and POST puts them in the body; POST_WITH_FILES throws
		// UnsupportedOperationException here because these arguments carry no attachments.
		ServerRequestParams params;
		if (this.httpRequestMethod == HTTPMethod.GET) {
			params = new ServerRequestParams(paramList, null, null);
		} else if (this.httpRequestMethod == HTTPMethod.POST) {
			params = new ServerRequestParams(null, paramList, null);
		} else {
			throw new UnsupportedOperationException();
		}
		asyncExecute(params, listener);
	}
	
	public void go(String akey, String aval, ServerRequestListener<T> listener) {
		go(akey, aval, null, null, listener);
	}

	@Override
	public void asyncExecute(ServerRequestParams serverRequestParams, ServerRequestListener<T> listener) {
		// Only queues the request with the shared scheduler at this request's default priority;
		// nothing is sent on the calling thread.
		RequestServicesManager.getServerRequestScheduler()
			.enqueueRequest(this, serverRequestParams, listener, listener, getDefaultPriority());
	}
	
	@Override
	public void asyncExecute() {
		// Uses whatever setServerRequestParams and setServerRequestListener stored; either one is
		// null if its setter was never called.
		asyncExecute(getServerRequestParams(), getServerRequestListener());
	}
	
	@Override
	public ServerRequestResponse<T> execute(ServerRequestParams serverRequestParams) throws Exception {
		// Start time for the duration that logApiCallToFile writes.
		long start = System.currentTimeMillis();
		// Fetched when either flag is set, otherwise left null; both the URL builder and the
		// response signature check receive it.
		AuthenticationInfo authenticationInfo = null;
		if (isSignatureRequired() || isResponseSignatureRequired()) {
			authenticationInfo = getAuthenticationInfo(serverRequestParams);
		}
		String fullUri = getFullRequestUrl(serverRequestParams, authenticationInfo);
		GoogleAnalyticsTracker tracker = ServicesManager.getGoogleAnalyticsTracker();
		if (tracker != null) {
			// The tracked page view is the full URL with the brand base URL removed, which leaves
			// the path and query.
			tracker.trackPageView(fullUri.replace(BrandConstants.BRAND_URL, ""));
		}
		List<BasicNameValuePair> headers = getRequestHeaders(serverRequestParams);
		
		IHTTPRequest httpRequest = sendRequestToServer(fullUri, headers, serverRequestParams);
		
		int responseCode = httpRequest.getResponseCode();
		// Any status other than 200 throws before logging, signature checking or parsing, so those
		// steps only ever see successful responses.
		if(HttpURLConnection.HTTP_OK != responseCode) {
			throw new IOException("Unexpected HTTP server response code (" + responseCode + ")");
		}
		long end = System.currentTimeMillis();
		String responseMessage = httpRequest.getResponseMessage(); 
		// The log receives the raw body, before any signature check or &amp; replacement.
		logApiCallToFile(getApiMethod(serverRequestParams), fullUri, serverRequestParams, responseMessage, start, end);
		
		// If the response signature must be checked and it fails, the body is not parsed and an
		// INVALID_API_SIGNATURE error is returned instead of an exception.
		return isResponseSignatureRequired() && !isValidResponseSignature(responseMessage, httpRequest, authenticationInfo) ?
			//return a bad server response error if signature is not valid
			new ServerRequestResponse<T>(null, 
				new AppError(ErrorCodes.INVALID_API_SIGNATURE)) :
			/*process response */
			processResponse(responseMessage, httpRequest);
	}
	
	/**
	 * Subclasses can override this to build the method name from the request parameters; both the
	 * URL and the log file name use the result.
	 */
	protected String getApiMethod(ServerRequestParams serverRequestParams) {
		return this.apiMethodTemplate;
	}
	
	protected AuthenticationInfo getAuthenticationInfo(ServerRequestParams serverRequestParams) {
		return RequestServicesManager.getAuthenticator().getAuthenticationInfo();
	}
	
	/**
	 * Only isSignatureRequired selects the signed URL, so when just the response signature is
	 * required the auth info is fetched but the URL stays unsigned. Null params give null URI
	 * parameters.
	 */
	protected String getFullRequestUrl(ServerRequestParams serverRequestParams, AuthenticationInfo authenticationInfo) {
		URIManager uriManager = RequestServicesManager.getURIManager();
		String apiMethod = getApiMethod(serverRequestParams);
		List<BasicNameValuePair> uriParams = null;
		if (serverRequestParams != null) {
			uriParams = serverRequestParams.getUriParameters();
		}
		String fullUrl;
		if (isSignatureRequired()) {
			fullUrl = uriManager.buildFullURL(apiMethod, authenticationInfo, uriParams);
		} else {
			fullUrl = uriManager.buildFullURL(apiMethod, uriParams);
		}
		return fullUrl;
	}
	
	/**
	 * Every request sends User-Agent Android, Accept application/json and Accept-Encoding gzip,
	 * deflate; subclasses can override this to add more headers.
	 */
	protected List<BasicNameValuePair> getRequestHeaders(ServerRequestParams serverRequestParams) throws Exception {
		List<BasicNameValuePair> headers = new ArrayList<BasicNameValuePair>();
		headers.add(new BasicNameValuePair(HEADER_USER_AGENT, HEADER_USER_AGENT_VALUE));
		headers.add(new BasicNameValuePair(HEADER_ACCEPT, RESPONSE_FORMAT));
		headers.add(new BasicNameValuePair(HEADER_ACCEPT_ENCODING, HEADER_ACCEPT_ENCODING_VALUE));
		return headers;
	}
	
	protected IHTTPRequest sendRequestToServer(String fullUri, List<BasicNameValuePair> headers, ServerRequestParams serverRequestParams) throws IOException {
		IHTTPRequest httpRequest = RequestServicesManager.getHttpRequestFactory().newHTTPRequestInstance();
		// GET ignores post parameters, and POST sends null post parameters when params are null.
		// POST_WITH_FILES needs non-null params because it reads both the post list and the
		// attachment list from them.
		List<BasicNameValuePair> postParams = null;
		switch (getHTTPRequestMethod()) {
			case GET:
				httpRequest.sendGetRequest(fullUri, headers);
				break;
				
			case POST:
				if (serverRequestParams != null) {
					postParams = serverRequestParams.getPostParameters();
				}
				httpRequest.sendPostRequest(fullUri, postParams, headers);
				break;
				
			case POST_WITH_FILES:
				postParams = serverRequestParams.getPostParameters();
				List<BasicNameValuePair> attachParameters = serverRequestParams.getAttachParameters();
				httpRequest.sendPostFileRequest(fullUri, attachParameters, postParams, headers);
				break;
		}
		return httpRequest;
	}
	
	private boolean isValidResponseSignature(String responseMessage, IHTTPRequest httpRequest, AuthenticationInfo authenticationInfo) {
		// The server's signature comes from the response Authorization header and is checked
		// against the raw body and the auth info used for the request.
		String serverSignature = httpRequest.getHeader(HEADER_AUTHORIZATION);
		return RequestServicesManager.getServerRequestSigner()
				.checkServerResponseSignature(responseMessage, serverSignature, authenticationInfo);
	}
	
	private ServerRequestResponse<T> processResponse(String responseMessage, IHTTPRequest httpRequest) throws JSONException {
		// Escaped ampersands are turned into plain & before parsing, so parsed values contain &
		// rather than the entity.
		responseMessage = responseMessage.replace("&amp;", "&"); 
		ServerRequestResponse<T> serverRequestResponse = null;
		// A body starting with [ is parsed as an array, with no error extraction, and any
		// JSONException goes to the caller; any other body is parsed as an object.
		if (responseMessage.startsWith("[")) {
			JSONArray jsonArray = getJSONArray(responseMessage);
			serverRequestResponse = parseOutput(jsonArray, httpRequest);
		} else {
			// A JSONException from parsing the object or from parseOutput becomes an
			// UNEXPECTED_SERVER_RESPONSE_ERROR_CODE error in the response rather than an
			// exception.
			try {
				JSONObject jsonObject = getJSONObject(responseMessage);
				// A non-null AppError means isSuccessErrorCode rejected the code found, so
				// parseOutput is skipped.
				AppError error = getAppErrorCode(jsonObject);
				if (error != null) {
					serverRequestResponse = new ServerRequestResponse<T>(null, error);
				} else {
					serverRequestResponse = parseOutput(jsonObject, httpRequest);
				}
			} catch (JSONException e) {
				serverRequestResponse = new ServerRequestResponse<T>(null, new AppError(ErrorCodes.UNEXPECTED_SERVER_RESPONSE_ERROR_CODE, e));
			}
		}
		return serverRequestResponse;
	}
	
	/**
	 * @return AppError return the error code when there is a server error or 
	 * a server response error or null when there is no error
	 */
	protected AppError getAppErrorCode(JSONObject jsonObject) {
		// The code is looked for inside the response object: first errormessage, then errorlist,
		// then postpreview.errorlist. If there is no response object, the code stays null and the
		// success test below decides the result.
		AppError error = null;
		
		int index = 0;
		String errorCode = null;
		String errorExtra = null;
		Map<String, String> errors = null;
		JSONObject response = jsonObject.optJSONObject(RESPONSE_JSON_FIELD);
		if (response != null) {
			Object errorObject = response.opt(ERROR_MESSAGE_JSON_FIELD);
			if (errorObject != null) {
				// A two-element array gives a code and an extra, so ["e1", "5"] yields code e1 and
				// extra 5. Any other length uses only element 0, and an empty array gives an empty
				// code through optString.
				if (errorObject instanceof JSONArray) {
					JSONArray temperror = (JSONArray) errorObject;
					if(temperror.length() ==2){
						String tempCode = temperror.optString(0);
						String tempExtra = temperror.optString(1);
						if(index == 0) {
							errorCode = tempCode;
							errorExtra = tempExtra;
						}
					}
					else {
						String tempCode = temperror.optString(0);
						if(index == 0) {
							errorCode = tempCode;
						}
					}
				}
				else if (errorObject instanceof String) {
					errorCode = (String) errorObject;
				}
			} else {
				// Without errormessage, errorlist under response is used; if that is absent,
				// errorlist under postpreview is tried, and when that is an object holding errors,
				// the errors value replaces it.
				errorObject = response.opt(ERROR_LIST_JSON_FIELD);
				
				if (errorObject == null) {
					JSONObject auxJsonObject = response.optJSONObject(POST_PREVIEW_JSON_FIELD);
					if (auxJsonObject != null) {
						errorObject = auxJsonObject.opt(ERROR_LIST_JSON_FIELD);
					}
					if (errorObject != null && errorObject instanceof JSONObject) {
						Object errorsObject = ((JSONObject) errorObject).opt(ERRORS_JSON_FIELD);
						if (errorsObject != null ) {
							errorObject = errorsObject;
						}
					}
				}
				
				if (errorObject != null) {
					// Each entry can be a code array, an object with errormessage, or a plain
					// string, and errorCode keeps the first code seen. Only plain strings, direct
					// or under errormessage, go into the map with null values, so ["a", "b"] gives
					// map {a, b} and code a.
					if (errorObject instanceof JSONArray) {
						errors = new HashMap<String, String>();
						for (int i = 0; i < ((JSONArray) errorObject).length(); i++) {
							Object errorMessage = ((JSONArray) errorObject).opt(i); 
							if (errorMessage instanceof JSONArray) {
								JSONArray temperror = (JSONArray) errorMessage;
								if(temperror.length() ==2){
									String tempCode = temperror.optString(0);
									String tempExtra = temperror.optString(1);
									if(errorCode == null) {
										errorCode = tempCode;
										errorExtra = tempExtra;
									}
								}
								else {
									String tempCode = temperror.optString(0);
									if(errorCode == null) {
										errorCode = tempCode;
									}
								}
							} 
							else if (errorMessage instanceof JSONObject){
								errorMessage = ((JSONObject) errorMessage).opt(ERROR_MESSAGE_JSON_FIELD);
								if (errorMessage instanceof JSONArray) {
									JSONArray temperror = (JSONArray) errorMessage;
									if(temperror.length() ==2){
										String tempCode = temperror.optString(0);
										String tempExtra = temperror.optString(1);
										if(errorCode == null) {
											errorCode = tempCode;
											errorExtra = tempExtra;
										}
									}
									else {
										String tempCode = temperror.optString(0);
										if(errorCode == null) {
											errorCode = tempCode;
										}
									}
								} 
								else if (errorMessage instanceof String){
									String tempCode = (String) errorMessage;
									errors.put(tempCode, null);
									if (errorCode == null) {
										errorCode = tempCode;
									}
								}
							}
							else if(errorMessage instanceof String) {
								String tempCode = (String) errorMessage;
								errors.put(tempCode, null);
								if (errorCode == null) {
									errorCode = tempCode;
								}
							}
						}
					}
					else if (errorObject instanceof JSONObject) {
						// An object list builds no map. For a two-element array the extra is read
						// as an int, so a non-numeric extra becomes "0".
						Object errorMessage = ((JSONObject) errorObject).opt(ERROR_MESSAGE_JSON_FIELD);
						if (errorMessage instanceof JSONArray) {
							JSONArray temperror = (JSONArray) errorMessage;
							if(temperror.length() == 2){
								String tempCode = temperror.optString(0);
								String tempExtra = Integer.toString(temperror.optInt(1));
								if(index == 0) {
									errorCode = tempCode;
									errorExtra = tempExtra;
								}
							}
							else {
								String tempCode = temperror.optString(0);
								if(index == 0) {
									errorCode = tempCode;
								}
							}
						} 
						else if (errorMessage instanceof String){
							String tempCode = (String) errorMessage;
							if(index == 0) {
								errorCode = tempCode;
							}
						}
					
					}
					// A plain string errorlist is itself the code.
					if (errorObject instanceof String) {
						errorCode = (String) errorObject;
					}
				}
			}
		}

		// isSuccessErrorCode decides what a success is, and that includes a null code. A null code
		// that is not a success is an unexpected server response.
		if (!isSuccessErrorCode(errorCode)) {
			//processing as a server error
			if (errorCode == null) {
				// server response error
				errorCode = ErrorCodes.UNEXPECTED_SERVER_RESPONSE_ERROR_CODE; 
				error = new AppError(errorCode);
			} else {
				//server error
				if (errors != null) {
					// The map form is used whenever the error list was an array, even if the map
					// ended up empty.
					error = new AppError(errors, errorCode, errorExtra, null);
				}
				else {
					error = new AppError(errorCode, errorExtra, null);
				}
			}
		}
		// Null means isSuccessErrorCode accepted the code, which may itself be null.
		return error;
	}
	
	protected ServerRequestResponse<T> parseOutput(JSONObject jsonObject, IHTTPRequest inHttpRequest) 
			throws JSONException {
		// This default fails; a subclass overrides the overload that matches its body shape,
		// object or array, as chosen in processResponse.
		throw new UnsupportedOperationException("The method parseOutput(JSONObject jsonObject, IHTTPRequest httpRequest) is not implemented for "
				+ getClass().getName());
	}

	protected ServerRequestResponse<T> parseOutput(JSONArray jsonArray, IHTTPRequest inHttpRequest) 
			throws JSONException {
		throw new UnsupportedOperationException("The method parseOutput(JSONArray jsonArray, IHTTPRequest httpRequest) is not implemented for "
				+ getClass().getName());
	}
	
	/**
	 * Parse hooks used by processResponse; getJSONArray is also used when the log is formatted.
	 */
	protected JSONArray getJSONArray(String jsonString) throws JSONException {
		return new JSONArray(jsonString);
	}
	
	protected JSONObject getJSONObject(String jsonString) throws JSONException {
		return new JSONObject(jsonString);
	}
	
	/**
	 * Decides whether a code means success; it is called with null when no error code was found,
	 * so it must handle null.
	 */
	protected abstract boolean isSuccessErrorCode(String errorCode);
	
	protected HTTPMethod getHTTPRequestMethod() {
		return this.httpRequestMethod;
	}
	
	protected String getApiMethodTemplate() {
		return apiMethodTemplate;
	}
	
	protected IServerRequestScheduler.Priority getDefaultPriority() {
		return defaultPriority;
	}

	protected void setApiMethodTemplate(String apiMethodTemplate) {
		this.apiMethodTemplate = apiMethodTemplate;
	}

	protected void setDefaultPriority(IServerRequestScheduler.Priority defaultPriority) {
		this.defaultPriority = defaultPriority;
	}

	protected int getMaxRetries() {
		return maxRetries;
	}

	protected void setMaxRetries(int maxRetries) {
		this.maxRetries = maxRetries;
	}

	protected void setSignatureRequired(boolean signatureRequired) {
		this.signatureRequired = signatureRequired;
	}
	
	protected boolean isSignatureRequired() {
		return signatureRequired;
	}
	
	protected void setResponseSignatureRequired(boolean responseSignatureRequired) {
		this.responseSignatureRequired = responseSignatureRequired;
	}
	
	protected boolean isResponseSignatureRequired() {
		return responseSignatureRequired;
	}
	
	protected int getRequestType() {
		return requestType;
	}

	protected void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	protected ServerRequestParams getServerRequestParams() {
		return serverRequestParams;
	}

	@Override
	public void setServerRequestParams(ServerRequestParams serverRequestParams) {
		this.serverRequestParams = serverRequestParams;
	}

	protected ServerRequestListener<T> getServerRequestListener() {
		return listener;
	}

	@Override
	public void setServerRequestListener(ServerRequestListener<T> listener) {
		this.listener = listener;
	}
	
	/**
	 * Static helpers that act on the shared scheduler, either for all queued requests or only for
	 * those of one owner.
	 */
	public static void cancelAllRequests() {
		RequestServicesManager.getServerRequestScheduler().cancelAllRequests();
	}
	
	public static void cancelRequestsForListener(Object owner) {
		RequestServicesManager.getServerRequestScheduler().cancelRequestsFor(owner);
	}
	
	@Override
	public void onSuccess(ServerRequestParams serverRequestParams, 
			ServerRequestListener<?> genericListener, Object result) {

	    // The result is passed on as T without a checked cast, so it must be of the type this
	    // request produces.
	    if (genericListener != null) {
	    	@SuppressWarnings("unchecked")
			ServerRequestListener<T> listener = (ServerRequestListener<T>) genericListener;
			listener.onServerRequestSuccess((T) result);
		}
	}
	
	@Override
	public void onError(ServerRequestParams serverRequestParams, 
			ServerRequestListener<?> listener, AppError error) {
		
		// With a null listener the outcome is dropped without notice; onCanceled behaves the same
		// way.
		if (listener != null) {
			listener.onServerRequestError(error);
		}
	}
	
	@Override
	public void onCanceled(ServerRequestParams serverRequestParams, 
			ServerRequestListener<?> listener) {
		
		if (listener != null) {
			listener.onServerRequestCanceled();
		}
	}
	
	private void logApiCallToFile(String apiMethod, String fullUrl, 
			ServerRequestParams serverRequestParams, 
			String rawResponse, long start, long end) {
		
		// Builds a plain-text report of the call: method, start and end times, duration in
		// milliseconds, URL, GET and POST parameters, and the response.
		StringBuilder log = new StringBuilder();
		SimpleDateFormat format = new SimpleDateFormat("yyyy MM dd hh:mm:s");
		log.append("Api method: ").append(apiMethod).append("\n");
		log.append("Exec start: ").append(format.format(new Date(start))).append("\n");
		log.append("Exec end: ").append(format.format(new Date(end))).append("\n");
		log.append("Duration: ").append(end - start).append("millisecs\n");
		log.append("Full url: ").append(fullUrl).append("\n");
		log.append("Server request params: ").append(apiMethod).append("\n");
		if (serverRequestParams != null) {
			log.append("GET params: ").append("\n");
			if (serverRequestParams.getUriParameters() != null) {
				for (BasicNameValuePair nv : serverRequestParams.getUriParameters()) {
					log.append("    ").append(nv.getName()).append(" = ").append(nv.getValue()).append("\n");
				}
			}
			log.append("POST params: ").append("\n");
			if (serverRequestParams.getPostParameters() != null) {
				for (BasicNameValuePair nv : serverRequestParams.getPostParameters()) {
					log.append("    ").append(nv.getName()).append(" = ").append(nv.getValue()).append("\n");
				}
			}
		} 
		log.append("Response: ").append("\n\n");
		try {
			// The response is pretty-printed with an indent of 4 when it parses as JSON; otherwise
			// the raw text is logged unchanged.
			StringBuilder responseJson = new StringBuilder();
			String responseMessage =  rawResponse.replace("&amp;", "&");
			if (responseMessage.startsWith("[")) {
				for (String line : getJSONArray(responseMessage).toString(4).split("\n")) {
					responseJson.append(line).append("\n");
				}
			} else {
				for (String line : new JSONObject(responseMessage).toString(4).split("\n")) {
					responseJson.append(line).append("\n");
				}
			}
			log.append(responseJson.toString());
		} catch (JSONException e) {
			log.append(rawResponse);
		}
		// A save failure is only logged as an error, so writing the log file never fails the
		// request.
		try {
			File file = FileUtils.saveToLogFile(log.toString(), apiMethod, end);
			Log.d(TAG, "Saved api request logs to: " + file.getPath());
		} catch (IOException e) {
			Log.e(TAG, "Error to saving api [" + apiMethod + "] request logs ");
		}
	}
}
