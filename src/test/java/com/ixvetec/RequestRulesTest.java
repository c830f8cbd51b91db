/*
 * Tests the request layer beneath the screens. It covers how ServerRequest turns an answer's JSON
 * into an error code, and how execute handles HTTP status, non-JSON bodies and response
 * signatures. It also covers how the factories cope with partial JSON, how the scheduler orders,
 * cancels and retries requests, and what HTTPRequest puts on the wire. A local HttpServer, started
 * on demand by startLocal, answers every request from the volatile fields answer, gzip and
 * authorization, and records the body and content type it received; stopLocal shuts it down after
 * each test. Probe and Rec let tests drive the scheduler with latches and see listener callbacks
 * in order.
 */
package com.ixvetec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixvetec.authentication.Authenticator;
import com.ixvetec.client.httprequest.AuthenticationInfo;
import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.HTTPRequest;
import com.ixvetec.client.httprequest.URIManager;
import com.ixvetec.client.httprequest.Util;
import com.ixvetec.error.AppError;
import com.ixvetec.model.beans.NotificationResponse;
import com.ixvetec.model.beans.Post;
import com.ixvetec.model.beans.ShowThreadResponse;
import com.ixvetec.model.factories.AttachmentFactory;
import com.ixvetec.model.factories.NotificationResponseFactory;
import com.ixvetec.model.factories.PostFactory;
import com.ixvetec.model.factories.ShowThreadResponseFactory;
import com.ixvetec.server.requests.RequestServicesManager;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestListener;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;
import com.ixvetec.server.requests.ServerRequestSigner;
import com.ixvetec.server.requests.apimethods.EditUpdatePostServerRequest;
import com.ixvetec.server.requests.apimethods.ForumDisplayServerRequest;
import com.ixvetec.server.requests.apimethods.LoginServerRequest;
import com.ixvetec.server.requests.apimethods.SearchProcessServerRequest;
import com.ixvetec.server.requests.apimethods.SearchShowResultsServerRequest;
import com.ixvetec.server.requests.apimethods.VotePollServerRequest;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

/**
 * Rules the requests rest on: error codes of answers, the execute path, factories on partial
 * JSON, the scheduler (cancel, retry, init first), the HTTP client and request/response signing.
 */
public class RequestRulesTest extends AppTestSupport {

	/**
	 * Null until startLocal runs; tests that never start it leave nothing to stop.
	 */
	private HttpServer local;
	/**
	 * Volatile because the server's handler thread reads these values while the test thread sets
	 * them.
	 */
	private volatile String answer = "{}", authorization;
	private volatile boolean gzip;
	/**
	 * The last request's raw body and Content-Type, written by the handler thread.
	 */
	private volatile byte[] received;
	private volatile String receivedType;

	@After
	public void stopLocal() {
		if (local != null) {
			local.stop(0);
		}
	}

	@Test
	public void errorCodesOfEveryAnswerShapeAndSuccessCodesPerRequest() throws Exception {
		// A Probe adds no success codes of its own, so it shows the base rules for reading errors.
		Probe p = new Probe(null, 0, 0);
		// A plain-string errormessage gives the code, with no extra and no errors map.
		assertEquals("nopermission_loggedout|null|null", code(p, "{'response':{'errormessage':'nopermission_loggedout'}}"));
		// An array errormessage gives its first element as the code and its second as the extra.
		assertEquals("badlogin|bob|null", code(p, "{'response':{'errormessage':['badlogin','bob']}}"));
		// In an errorlist of arrays, the first entry supplies code and extra, and the errors map
		// is empty.
		assertEquals("toolong|50|[]", code(p, "{'response':{'errorlist':[['toolong','50'],['nosubject']]}}"));
		assertEquals("nosubject|null|[nomessage]",
				code(p, "{'response':{'errorlist':[{'errormessage':['nosubject']},{'errormessage':'nomessage'}]}}"));
		// A list of plain strings keys the map by every entry, and its first entry becomes the
		// code.
		assertEquals("nomessage|null|[nomessage, nosubject]", code(p, "{'response':{'errorlist':['nomessage','nosubject']}}"));
		assertEquals("toolong|50|null", code(p, "{'response':{'errorlist':{'errormessage':['toolong','50']}}}"));
		// An errorlist nested inside postpreview is found as well.
		assertEquals("nomessage|null|[]", code(p, "{'response':{'postpreview':{'errorlist':{'errors':[['nomessage']]}}}}"));
		// An answer with no error fields is a success.
		assertEquals("ok", code(p, "{'response':{'threadbits':[]}}"));

		VotePollServerRequest vote = new VotePollServerRequest();
		// Per request, certain redirect messages count as success for voting and editing, while
		// other codes such as no_permission stay errors.
		assertEquals("ok", code(vote, "{'response':{'errormessage':'redirect_pollvotethanks'}}"));
		assertEquals("ok", code(vote, "{'response':{'errormessage':['redirect_postthanks','x']}}"));
		assertEquals("no_permission|null|null", code(vote, "{'response':{'errormessage':'no_permission'}}"));
		EditUpdatePostServerRequest edit = new EditUpdatePostServerRequest();
		assertEquals("ok", code(edit, "{'response':{'errormessage':'REDIRECT_EditThanks'}}"));
		SearchProcessServerRequest search = new SearchProcessServerRequest() { };
		// A search counts as started only when errormessage is "search"; the searchid alone is not
		// enough.
		assertEquals("ok", code(search, "{'response':{'errormessage':'search'},'show':{'searchid':'7'}}"));
		// without "search" the answer is not a started search, even when it carries a searchid
		assertEquals("unexpected_server_response|null|null", code(search, "{'response':{},'show':{'searchid':'7'}}"));
		SearchShowResultsServerRequest<Object> results = new SearchShowResultsServerRequest<Object>() { };
		// For result fetches, "no results" counts as success, while an invalid term stays an
		// error.
		assertEquals("ok", code(results, "{'response':{'errormessage':'searchnoresults'}}"));
		assertEquals("searchinvalidterm|null|null", code(results, "{'response':{'errormessage':['searchinvalidterm']}}"));
	}

	@Test
	public void executeRefusesBadStatusBadBodyAndBadResponseSignature() throws Exception {
		Authenticator auth = new Authenticator(app(), null);
		// Session c1/t1 with secret s1; the secret takes part in the response signature built
		// below.
		auth.setSession(new AuthenticationInfo("c1", "t1", "s1"), null);
		// A base URL under "missing/" makes the test server answer 404, which execute reports by
		// throwing an IOException.
		RequestServicesManager.init(auth, server.getBaseUrl() + "missing/", "k", "8");
		ServerRequestParams forum = ForumDisplayServerRequest.createServerRequestParams("2", 1, 10);
		try {
			new ForumDisplayServerRequest().execute(forum);
			fail("a 404 must throw");
		} catch (IOException expected) {
		}
		RequestServicesManager.init(auth, startLocal(), "k", "8");
		answer = "<html>Service unavailable</html>";
		// A body that is not JSON is turned into unexpected_server_response instead of an
		// exception.
		assertEquals("unexpected_server_response", new ForumDisplayServerRequest().execute(forum).getError().getCode());

		answer = "{\"response\":{\"errormessage\":[\"redirect_login\",\"bob\"]},\"session\":{\"userid\":\"3\",\"username\":\"bob\"}}";
		ServerRequestParams login = LoginServerRequest.createParams("bob", "bob123");
		// The expected header is md5(body + secret + key). Signing with another key must be
		// rejected as invalid_api_signature.
		authorization = Util.md5(answer + "s1" + "wrong-key");
		assertEquals("invalid_api_signature", new LoginServerRequest().execute(login).getError().getCode());
		authorization = Util.md5(answer + "s1" + "k");
		// With a correct signature, the login result is the userid from the answer's session
		// section.
		assertEquals("3", new LoginServerRequest().execute(login).getResponse());
	}

	@Test
	public void factoriesOnMissingAndNullSections() throws Exception {
		ShowThreadResponse bare = ShowThreadResponseFactory.getFactory().create(json(
				"{'response':{'thread':{'threadid':'10','title':'T'},'postbits':{'post':{'postid':'1','message':'m'}},'poll':null}}"));
		assertEquals("10", bare.getThread().getThreadid());
		// Without pagenav the thread counts as one page.
		assertEquals(1, bare.getTotalPages());
		assertNull(bare.getPoll());
		assertFalse(bare.getThread().isSubscribed());
		assertEquals("1", bare.getPostbits().get(0).getPostid());
		ShowThreadResponse shown = ShowThreadResponseFactory.getFactory().create(json(
				"{'response':{'thread':{'threadid':'11'},'pagenav':{'totalpages':3},'poll':{'pollinfo':{'pollid':'2','multiple':'1'}}},"
				+ "'show':{'subscribed':1}}"));
		assertEquals(3, shown.getTotalPages());
		assertEquals(2, shown.getPoll().getId());
		assertTrue(shown.getPoll().isMultipleSelect());
		assertTrue(shown.getThread().isSubscribed());

		// With no response section the list is null; a response with no bits gives an empty list.
		NotificationResponse none = NotificationResponseFactory.getFactory().create(json("{'show':{}}"));
		assertNull(none.getNotificationBits());
		NotificationResponse empty = NotificationResponseFactory.getFactory().create(json("{'response':{'total':0}}"));
		assertTrue(empty.getNotificationBits().isEmpty());
		// A single notification object in place of an array becomes a one-element list.
		NotificationResponse one = NotificationResponseFactory.getFactory().create(json(
				"{'response':{'notificationbits':{'notification':{'threadid':'10','users':{'userid':'3','username':'bob'}}},'totalpages':2}}"));
		assertEquals("10", one.getNotificationBits().get(0).getThreadId());
		assertEquals(2, one.getTotalPages());

		// The message comes from message_plain, and the avatar from the "0" key of the avatar
		// object.
		Post p = PostFactory.getFactory().create(json("{'post':{'postid':'5','message_plain':'plain'},'avatar':{'0':'a.png'}}"));
		assertEquals("plain", p.getMessage());
		assertEquals("a.png", p.getAvatarurl());
		assertEquals("u", AttachmentFactory.getFactory().create(json("{'attachment':[],'url':'u'}")).getUrl());
		// A null post still yields a Post object that carries its postbit_type.
		assertEquals("postbit_deleted", PostFactory.getFactory().create(json("{'post':null,'postbit_type':'postbit_deleted'}")).getPostbit_type());
	}

	@Test
	public void schedulerRunsInitFirstAndRecoversALostSession() throws Exception {
		// configure() stores the test server's info; the scheduler must still run api_init before
		// the first request.
		configure();
		Rec rec = new Rec();
		ServerRequestParams params = ForumDisplayServerRequest.createServerRequestParams("2", 1, 10);
		// Two requests queued back to back share a single init.
		new ForumDisplayServerRequest().asyncExecute(params, rec);
		new ForumDisplayServerRequest().asyncExecute(params, rec);
		settle();
		assertEquals(Arrays.asList("api_init", "forumdisplay", "forumdisplay"), server.lastMethods());
		// Both requests report to the same recorder, so there are exactly two events.
		assertEquals(2, rec.events.size());
		assertTrue(rec.events.get(1).startsWith("ok"));
		// the server no longer knows the client: init again once, then repeat the request
		RequestServicesManager.getAuthenticator().setSession(new AuthenticationInfo("gone", "t", "s"), null);
		new ForumDisplayServerRequest().asyncExecute(params, rec);
		settle();
		// Entries 3 to 5 are the calls made after the first three recorded above.
		assertEquals(Arrays.asList("forumdisplay", "api_init", "forumdisplay"), server.lastMethods().subList(3, 6));
		assertTrue(rec.events.get(2).startsWith("ok"));
	}

	@Test
	public void schedulerCancelsByOwnerAndAllAndRetriesNetworkFailures() throws Exception {
		configure();
		// The gate holds running inside execute, so the cancel happens while it runs and while
		// queued is still waiting.
		CountDownLatch gate = new CountDownLatch(1);
		Probe running = new Probe(gate, 0, 0), queued = new Probe(null, 0, 0), other = new Probe(null, 0, 0);
		Rec mine = new Rec(), theirs = new Rec();
		running.asyncExecute(null, mine);
		queued.asyncExecute(null, mine);
		other.asyncExecute(null, theirs);
		// Wait until running has entered execute; otherwise the cancel would find it still queued.
		assertTrue(running.started.await(10, TimeUnit.SECONDS));
		// Only requests owned by mine are cancelled. queued never executes, and running finishes
		// execute but is reported as canceled.
		ServerRequest.cancelRequestsForListener(mine);
		gate.countDown();
		settle();
		assertEquals(Arrays.asList("canceled", "canceled"), mine.events);
		assertEquals(0, queued.calls.get());
		// A request with a different listener is untouched and succeeds.
		assertEquals(Arrays.asList("ok:done"), theirs.events);

		CountDownLatch gate2 = new CountDownLatch(1);
		Probe busy = new Probe(gate2, 0, 0);
		Rec a = new Rec(), b = new Rec();
		busy.asyncExecute(null, a);
		new Probe(null, 0, 0).asyncExecute(null, b);
		assertTrue(busy.started.await(10, TimeUnit.SECONDS));
		// Cancels both the running request and the queued one, whatever their listener.
		ServerRequest.cancelAllRequests();
		gate2.countDown();
		settle();
		assertEquals(Arrays.asList("canceled"), a.events);
		assertEquals(Arrays.asList("canceled"), b.events);

		// down has 2 retries and fails on every call, so it makes 1 + 2 = 3 calls and then reports
		// network_error. flaky fails once and succeeds on its second call.
		Probe down = new Probe(null, 2, 100), flaky = new Probe(null, 2, 1);
		Rec r1 = new Rec(), r2 = new Rec();
		down.asyncExecute(null, r1);
		flaky.asyncExecute(null, r2);
		settle();
		assertEquals(3, down.calls.get());
		assertEquals(Arrays.asList("error:network_error"), r1.events);
		assertEquals(2, flaky.calls.get());
		assertEquals(Arrays.asList("ok:done"), r2.events);
	}

	@Test
	public void httpClientSendsFormAndMultipartIntactAndDecodesGzip() throws Exception {
		String url = startLocal();
		HTTPRequest form = new HTTPRequest();
		// Characters with special meaning in form encoding, a non-ASCII letter and a null value
		// must all survive the round trip; the null arrives as an empty value.
		form.sendPostRequest(url, Arrays.asList(new BasicNameValuePair("message", "a b&c=d ü+%"),
				new BasicNameValuePair("title", null)), null);
		assertEquals(200, form.getResponseCode());
		assertTrue(receivedType.startsWith("application/x-www-form-urlencoded"));
		TreeMap<String, String> fields = new TreeMap<String, String>();
		for (String pair : new String(received, StandardCharsets.US_ASCII).split("&")) {
			// The limit -1 keeps the empty value of "title=".
			String[] nv = pair.split("=", -1);
			fields.put(URLDecoder.decode(nv[0], "UTF-8"), URLDecoder.decode(nv[1], "UTF-8"));
		}
		// The TreeMap sorts the keys, so the string form is fixed.
		assertEquals("{message=a b&c=d ü+%, title=}", fields.toString());

		// i*7 wraps modulo 256, and since 7 and 256 share no factor, the first 256 bytes already
		// cover every byte value, CR and LF included.
		byte[] data = new byte[1000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 7);
		}
		File file = File.createTempFile("avatar", ".png");
		Files.write(file.toPath(), data);
		HTTPRequest multi = new HTTPRequest();
		multi.sendPostFileRequest(url, Arrays.asList(new BasicNameValuePair("upload", file.getPath())),
				Arrays.asList(new BasicNameValuePair("userid", "2")), null);
		assertEquals(200, multi.getResponseCode());
		// The offset 9 is the length of "boundary=".
		String boundary = receivedType.substring(receivedType.indexOf("boundary=") + 9);
		// ISO-8859-1 maps each byte to exactly one char, so slicing the string and encoding it
		// back gives the original binary.
		String body = new String(received, StandardCharsets.ISO_8859_1);
		assertTrue(body.contains("name=\"userid\"\r\n\r\n2\r\n--" + boundary + "\r\n"));
		int head = body.indexOf("name=\"upload\"; filename=\"" + file.getName() + "\"\r\nContent-Type: image/png\r\n\r\n");
		assertTrue(head > 0);
		// The file data starts after the blank line of the upload part and ends at the closing
		// boundary.
		int start = body.indexOf("\r\n\r\n", head) + 4, end = body.indexOf("\r\n--" + boundary + "--\r\n", start);
		assertArrayEquals(data, body.substring(start, end).getBytes(StandardCharsets.ISO_8859_1));
		file.delete();

		answer = "{\"text\":\"Grüße ✓\"}";
		gzip = true;
		HTTPRequest get = new HTTPRequest();
		// The second argument carries request headers; the gzipped answer must come back inflated
		// and decoded as UTF-8.
		get.sendGetRequest(url, Arrays.asList(new BasicNameValuePair("Accept-Encoding", "gzip")));
		assertEquals(answer, get.getResponseMessage());
	}

	@Test
	public void signedUrlsAndResponseSignaturesMatchTheServer() throws Exception {
		URIManager uri = new URIManager(server.getBaseUrl(), server.getApiKey(), "8");
		List<BasicNameValuePair> params = Arrays.asList(new BasicNameValuePair("clientname", "Forum & co/ü"),
				new BasicNameValuePair("uniqueid", "u1"));
		// A null auth builds an unauthenticated URL, as used for init.
		String signed = uri.buildFullURL("api_init", null, params);
		HTTPRequest init = get(signed);
		String body = init.getResponseMessage();
		JSONObject session = new JSONObject(body);
		// Changing any signed parameter, or signing with the wrong key, makes the server refuse
		// the call.
		assertTrue(get(signed.replace("uniqueid=u1", "uniqueid=u2")).getResponseMessage().contains("invalid_api_signature"));
		assertTrue(get(new URIManager(server.getBaseUrl(), "wrong", "8").buildFullURL("api_init", null, params))
				.getResponseMessage().contains("invalid_api_signature"));

		ServerRequestSigner signer = new ServerRequestSigner(server.getApiKey());
		String header = init.getHeader("Authorization");
		// The init answer's header verifies with the key alone. A changed body, a missing header
		// or a wrong key all fail.
		assertTrue(signer.checkServerResponseSignature(body, header, null));
		assertFalse(signer.checkServerResponseSignature(body + " ", header, null));
		assertFalse(signer.checkServerResponseSignature(body, null, null));
		assertFalse(new ServerRequestSigner("wrong").checkServerResponseSignature(body, header, null));

		AuthenticationInfo auth = new AuthenticationInfo(session.getString("apiclientid"),
				session.getString("apiaccesstoken"), session.getString("secret"));
		HTTPRequest forum = get(uri.buildFullURL("forumdisplay", auth, Arrays.asList(new BasicNameValuePair("forumid", "2"))));
		String forumBody = forum.getResponseMessage();
		assertTrue(forumBody.contains("\"foruminfo\""));
		// Authenticated answers are signed with the secret, so checking without auth fails.
		assertTrue(signer.checkServerResponseSignature(forumBody, forum.getHeader("Authorization"), auth));
		assertFalse(signer.checkServerResponseSignature(forumBody, forum.getHeader("Authorization"), null));
		AuthenticationInfo badSecret = new AuthenticationInfo(auth.getClientId(), auth.getAccessToken(), "other");
		// A wrong secret in the request signature is refused by the server.
		assertTrue(get(uri.buildFullURL("forumdisplay", badSecret, null)).getResponseMessage().contains("invalid_api_signature"));
	}

	// ---- helpers

	/** A request the test controls: waits for gate, fails with IOException on its first failures calls. */
	private static class Probe extends ServerRequest<Object> {
		/**
		 * started opens on the first entry to execute, so await returns as soon as the probe is
		 * running.
		 */
		final CountDownLatch gate, started = new CountDownLatch(1);
		final AtomicInteger calls = new AtomicInteger();
		final int failures;

		Probe(CountDownLatch gate, int maxRetries, int failures) {
			super("probe", HTTPMethod.GET);
			this.gate = gate;
			this.failures = failures;
			// The number of retries after the first call; 0 means a single attempt.
			setMaxRetries(maxRetries);
		}

		@Override
		public ServerRequestResponse<Object> execute(ServerRequestParams params) throws Exception {
			// Calls are numbered from 1; calls 1 to failures throw.
			int n = calls.incrementAndGet();
			started.countDown();
			if (gate != null) {
				// The wait is capped at 10 s, so a gate that is never opened only delays the
				// probe.
				gate.await(10, TimeUnit.SECONDS);
			}
			if (n <= failures) {
				throw new IOException("down");
			}
			return new ServerRequestResponse<Object>("done", null);
		}

		@Override
		protected boolean isSuccessErrorCode(String errorCode) {
			// Only a null code counts as success.
			return errorCode == null;
		}
	}

	/** Records what a listener was told, in order. */
	@SuppressWarnings("rawtypes")
	private static class Rec implements ServerRequestListener {
		final List<String> events = new ArrayList<String>();

		public void onServerRequestSuccess(Object result) {
			// Results that are not strings are recorded as "result".
			events.add("ok:" + (result instanceof String ? result : "result"));
		}

		public void onServerRequestError(AppError error) {
			events.add("error:" + error.getCode());
		}

		public void onServerRequestCanceled() {
			events.add("canceled");
		}
	}

	/** getAppErrorCode of request on json (single quotes allowed) as "code|extra|sorted error keys", or "ok". */
	private static String code(ServerRequest<?> request, String json) throws Exception {
		// getDeclaredMethod plus setAccessible let the test call the method whatever its access
		// level.
		Method m = ServerRequest.class.getDeclaredMethod("getAppErrorCode", JSONObject.class);
		m.setAccessible(true);
		AppError e = (AppError) m.invoke(request, json(json));
		// The TreeSet sorts the error keys so the expected strings are stable.
		return e == null ? "ok" : e.getCode() + "|" + e.getExtra() + "|"
				+ (e.getErrors() == null ? null : new TreeSet<String>(e.getErrors().keySet()));
	}

	private static JSONObject json(String text) throws Exception {
		// Every single quote becomes a double quote, so test JSON cannot contain a literal
		// apostrophe.
		return new JSONObject(text.replace('\'', '"'));
	}

	private static HTTPRequest get(String url) throws IOException {
		HTTPRequest r = new HTTPRequest();
		// Null means no extra request headers.
		r.sendGetRequest(url, null);
		return r;
	}

	/** Starts a server answering every request with answer (gzipped if gzip), recording the request. */
	private String startLocal() throws IOException {
		// Port 0 lets the system pick a free port, which is read back for the returned URL.
		local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		local.createContext("/", ex -> {
			received = ex.getRequestBody().readAllBytes();
			receivedType = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] out = answer.getBytes(StandardCharsets.UTF_8);
			if (gzip) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (GZIPOutputStream z = new GZIPOutputStream(zipped)) {
					z.write(out);
				}
				out = zipped.toByteArray();
				// The header tells the client to inflate the body.
				ex.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			if (authorization != null) {
				ex.getResponseHeaders().set("Authorization", authorization);
			}
			// The length is that of the bytes actually sent, zipped or not.
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		local.start();
		return "http://127.0.0.1:" + local.getAddress().getPort() + "/";
	}
}
