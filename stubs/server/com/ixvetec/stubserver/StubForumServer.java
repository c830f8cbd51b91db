// Stand-in for a forum server: a small forum web API on the JDK's HTTP server, used by the tests and the start command.
package com.ixvetec.stubserver;

import com.ixvetec.stubserver.ForumData.Attach;
import com.ixvetec.stubserver.ForumData.Entry;
import com.ixvetec.stubserver.ForumData.Forum;
import com.ixvetec.stubserver.ForumData.Notification;
import com.ixvetec.stubserver.ForumData.Pm;
import com.ixvetec.stubserver.ForumData.Poll;
import com.ixvetec.stubserver.ForumData.Post;
import com.ixvetec.stubserver.ForumData.Topic;
import com.ixvetec.stubserver.ForumData.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stub forum server: answers {@code /api/{method}} with signature checks, sessions and the JSON
 * shapes of the app's factories, over the seeded {@link ForumData}; also serves avatars, attachments
 * and small pages. Every answer is computed from the data and the request.
 */
public final class StubForumServer {

	/** This server's API key: requests must be signed with it. */
	public static final String API_KEY = "stub-api-key-1";

	private static final Set<String> METHODS = new HashSet<>(Arrays.asList("api_init", "login_login",
			"forumdisplay", "showthread", "member", "profile_updateavatar", "private_editfolders",
			"private_messagelist", "private_showpm", "private_insertpm", "notification_get", "notification_dismiss",
			"poll_pollvote", "editpost_updatepost", "search_process", "search_showresults"));
	private static final Set<String> COMMON_WORDS = new HashSet<>(Arrays.asList("the", "and", "a", "an", "of", "to",
			"in", "is", "it", "for", "on", "or", "at", "by", "with", "this", "that", "be", "are", "was", "as", "i",
			"you", "we", "from"));
	private static final int DEFAULT_PERPAGE = 10;

	private final HttpServer http;
	private final ExecutorService pool;
	private final ForumData data = new ForumData();
	private final Map<String, Session> sessions = new HashMap<>();
	private final Map<String, List<Hit>> searches = new HashMap<>();
	private final List<String> methods = new ArrayList<>();
	private final Random random = new Random();
	private int nextSession = 1;
	private int nextSearch = 1;

	private static final class Session {
		String clientId, token, secret, userId = "0";
	}

	/** An answer that is an error: {"response":{"errormessage": code or [code, extra...]}}. */
	private static final class ApiError extends Exception {
		private static final long serialVersionUID = 1L;
		final Object message;

		ApiError(String code) {
			super(code);
			message = code;
		}

		ApiError(String code, String... extra) {
			super(code);
			JSONArray a = new JSONArray().put(code);
			for (String e : extra) {
				a.put(e);
			}
			message = a;
		}
	}

	/** One page of a list: items [from, to) of page number (1-based) out of total pages. */
	private static final class Page {
		final int number, total, from, to;

		Page(int count, int perpage, int requested) {
			perpage = Math.max(1, perpage);
			total = Math.max(1, (count + perpage - 1) / perpage);
			number = Math.min(Math.max(1, requested), total);
			from = Math.min(count, (number - 1) * perpage);
			to = Math.min(count, from + perpage);
		}

		JSONObject nav() {
			return obj("pagenumber", number, "totalpages", total);
		}
	}

	/** A stored search result: a post, thread, blog entry or article. */
	private static final class Hit {
		final String kind, id;
		final long time;
		final int views;

		Hit(String kind, String id, long time, int views) {
			this.kind = kind;
			this.id = id;
			this.time = time;
			this.views = views;
		}
	}

	private StubForumServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-forum-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
	}

	/** Starts a server on 127.0.0.1 at the given port (0 = any free port). */
	public static StubForumServer start(int port) throws IOException {
		StubForumServer server = new StubForumServer(port);
		server.http.start();
		return server;
	}

	/** "http://127.0.0.1:PORT/". */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public String getApiKey() {
		return API_KEY;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	// ---- state for tests

	/** The stored text of a post (null for an unknown id). */
	public synchronized String postText(String postid) {
		Post p = data.posts.get(postid);
		return p == null ? null : p.text;
	}

	/** Votes per option of a poll, option text to count, in option order. */
	public synchronized Map<String, Integer> pollVotes(String pollid) {
		Map<String, Integer> votes = new LinkedHashMap<>();
		Poll poll = data.polls.get(pollid);
		for (int i = 0; poll != null && i < poll.options.size(); i++) {
			votes.put(poll.options.get(i), poll.voters.get(i).size());
		}
		return votes;
	}

	/** Titles in a user's Inbox, newest first. */
	public synchronized List<String> inbox(String username) {
		return folderTitles(username, "0");
	}

	/** Titles in a user's Sent Items, newest first. */
	public synchronized List<String> sentTitles(String username) {
		return folderTitles(username, "-1");
	}

	private List<String> folderTitles(String username, String folderId) {
		List<String> titles = new ArrayList<>();
		User u = data.userByName(username);
		if (u != null) {
			for (Pm pm : data.folder(u.id, folderId)) {
				titles.add(pm.title);
			}
		}
		return titles;
	}

	/** How many notifications a user still has. */
	public synchronized int notificationCount(String username) {
		User u = data.userByName(username);
		return u == null ? 0 : data.notificationsOf(u.id).size();
	}

	/** How many times the user's avatar was replaced (0 = the seeded one). */
	public synchronized int avatarVersion(String userid) {
		User u = data.users.get(userid);
		return u == null ? 0 : u.avatarVersion;
	}

	/** The API methods called so far, in order (including refused calls). */
	public synchronized List<String> lastMethods() {
		return new ArrayList<>(methods);
	}

	// ---- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			byte[] body = StubRequest.readAll(ex.getRequestBody());
			if (path.startsWith("/api/") && METHODS.contains(path.substring(5))) {
				handleApi(ex, path.substring(5), body);
			} else {
				serveFile(ex, path.substring(1));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", "server error".getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void handleApi(HttpExchange ex, String method, byte[] body) throws IOException {
		StubRequest req = new StubRequest(ex, body);
		String text;
		String secret = "";
		synchronized (this) {
			methods.add(method);
			JSONObject out;
			String clientId = req.get("clientid");
			Session session = null;
			if (clientId != null && !clientId.isEmpty()) {
				session = sessions.get(clientId);
				if (session != null && !session.token.equals(req.get("token"))) {
					session = null;
				}
			}
			if (session == null && clientId != null && !clientId.isEmpty()) {
				out = error("invalid_sessionhash");
			} else {
				secret = session == null ? "" : session.secret;
				if (!req.signatureOk(secret, API_KEY)) {
					out = error("invalid_api_signature");
				} else {
					try {
						out = dispatch(method, req, session);
					} catch (ApiError e) {
						out = obj("response", obj("errormessage", e.message));
					}
				}
			}
			text = out.toString();
		}
		ex.getResponseHeaders().set("Authorization", StubRequest.md5(text + secret + API_KEY));
		send(ex, 200, "application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
		if (status == 200 && accept != null && accept.toLowerCase(Locale.US).contains("gzip")) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			GZIPOutputStream gz = new GZIPOutputStream(zipped);
			gz.write(bytes);
			gz.close();
			bytes = zipped.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** Avatars, attachments, link thumbnails and the small pages that links point at; else 404. */
	private void serveFile(HttpExchange ex, String path) throws IOException {
		byte[] bytes = null;
		String type = "image/png";
		Matcher m;
		synchronized (this) {
			if ((m = Pattern.compile("image/avatar/(\\d+)\\.png").matcher(path)).matches()
					&& data.users.containsKey(m.group(1))) {
				bytes = data.users.get(m.group(1)).avatar;
				type = imageType(bytes);
			} else if ((m = Pattern.compile("image/link/(\\d+)\\.png").matcher(path)).matches()
					&& data.links.containsKey(m.group(1))) {
				bytes = ForumData.png(64, 64, 0x7050A0, 0xA080D0);
			} else if ((m = Pattern.compile("attachment/(\\d+)/(.+)").matcher(path)).matches()
					&& data.attachments.containsKey(m.group(1))) {
				Attach a = data.attachments.get(m.group(1));
				if (a.image && m.group(2).equals("thumb.png")) {
					bytes = ForumData.png(40, 30, a.color, 0xFFFFFF);
				} else if (m.group(2).equals(a.filename)) {
					bytes = a.data;
					type = a.image ? "image/png" : "text/plain; charset=UTF-8";
				}
			} else if ((m = Pattern.compile("page/(link|article)-(\\d+)").matcher(path)).matches()) {
				String[] page = page(m.group(1), m.group(2));
				if (page != null) {
					bytes = ("<html><head><title>" + html(page[0]) + "</title></head><body><h1>" + html(page[0])
							+ "</h1><p>" + html(page[1]) + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
					type = "text/html; charset=UTF-8";
				}
			}
		}
		if (bytes == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, type, bytes);
		}
	}

	private String[] page(String kind, String id) {
		if (kind.equals("link") && data.links.containsKey(id)) {
			return new String[] {data.links.get(id).title, data.links.get(id).meta};
		}
		for (Entry e : data.entries) {
			if (e.kind.equals(ForumData.ARTICLE_TYPE) && e.id.equals(id)) {
				return new String[] {e.title, e.text};
			}
		}
		return null;
	}

	private static String imageType(byte[] b) {
		if (b.length > 3 && (b[0] & 255) == 0xFF && (b[1] & 255) == 0xD8) {
			return "image/jpeg";
		}
		if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
			return "image/gif";
		}
		return b.length > 3 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G' ? "image/png" : "application/octet-stream";
	}

	// ---- API methods

	private JSONObject dispatch(String method, StubRequest r, Session s) throws ApiError {
		switch (method) {
			case "api_init": return apiInit();
			case "login_login": return login(r, s);
			case "forumdisplay": return forumDisplay(r, s);
			case "showthread": return showThread(r, s);
			case "member": return member(r);
			case "profile_updateavatar": return updateAvatar(r, s);
			case "private_editfolders": return editFolders(s);
			case "private_messagelist": return messageList(r, s);
			case "private_showpm": return showPm(r, s);
			case "private_insertpm": return insertPm(r, s);
			case "notification_get": return notifications(r, s);
			case "notification_dismiss": return dismiss(r, s);
			case "poll_pollvote": return vote(r, s);
			case "editpost_updatepost": return editPost(r, s);
			case "search_process": return searchProcess(r);
			case "search_showresults": return searchResults(r);
			default: throw new ApiError("invalid_api_method");
		}
	}

	private JSONObject apiInit() {
		Session n = new Session();
		n.clientId = "c" + nextSession++;
		n.token = StubRequest.md5(n.clientId + random.nextLong());
		n.secret = StubRequest.md5(n.token + random.nextLong());
		sessions.put(n.clientId, n);
		return obj("apiclientid", n.clientId, "apiaccesstoken", n.token, "secret", n.secret,
				"bbuserinfo", obj("userid", "0", "username", ""),
				"contenttypes", obj("blogentry", ForumData.BLOG_TYPE));
	}

	private JSONObject login(StubRequest r, Session s) throws ApiError {
		if (s == null) {
			throw new ApiError("invalid_sessionhash");
		}
		User u = data.userByName(r.get("username"));
		if (u == null || !u.password.equals(r.get("password"))) {
			throw new ApiError("badlogin", r.trimmed("username"));
		}
		s.userId = u.id;
		JSONObject out = obj("response", obj("errormessage", new JSONArray().put("redirect_login").put(u.name)));
		return put(out, "session", obj("userid", u.id, "username", u.name));
	}

	private JSONObject forumDisplay(StubRequest r, Session s) throws ApiError {
		String id = r.trimmed("forumid");
		Forum f = data.forums.get(id.isEmpty() || id.equals("-1") ? ForumData.ROOT_FORUM : id);
		if (f == null) {
			throw new ApiError("invalidid", "forum");
		}
		JSONArray forumbits = new JSONArray();
		for (Forum child : data.children(f.id)) {
			forumbits.put(obj("forum", forumJson(child)));
		}
		List<Topic> threads = data.threadsIn(Collections.singleton(f.id));
		threads.sort((a, b) -> Long.compare(ForumData.lastPostTime(b), ForumData.lastPostTime(a)));
		Page page = new Page(threads.size(), r.num("perpage", DEFAULT_PERPAGE), r.num("pagenumber", 1));
		JSONArray threadbits = new JSONArray();
		for (Topic t : threads.subList(page.from, page.to)) {
			threadbits.put(obj("thread", threadJson(t, user(s)), "show", obj("moderated", false)));
		}
		return obj("response", obj("foruminfo", forumJson(f), "forumbits", forumbits, "threadbits", threadbits,
				"pagenav", page.nav()));
	}

	private JSONObject showThread(StubRequest r, Session s) throws ApiError {
		Topic t = topic(r.get("threadid"));
		User viewer = user(s);
		t.views++;
		Page page = new Page(t.posts.size(), r.num("perpage", DEFAULT_PERPAGE), r.num("pagenumber", 1));
		JSONArray postbits = new JSONArray();
		for (Post p : t.posts.subList(page.from, page.to)) {
			postbits.put(postbit(p, t, viewer));
		}
		JSONObject response = obj("thread", threadJson(t, viewer), "postbits", postbits, "pagenav", page.nav(),
				"LASTPOSTID", t.posts.get(t.posts.size() - 1).id);
		if (t.poll != null) {
			put(response, "poll", pollJson(t.poll, viewer));
		}
		return obj("response", response, "show",
				obj("subscribed", 0, "inlinemod", viewer != null && viewer.moderator ? 1 : 0));
	}

	private JSONObject member(StubRequest r) throws ApiError {
		User m = data.users.get(r.trimmed("userid"));
		if (m == null) {
			throw new ApiError("invalidid", "user");
		}
		int posts = data.postCount(m.id);
		int started = 0;
		for (Topic t : data.threads.values()) {
			started += t.userId.equals(m.id) ? 1 : 0;
		}
		JSONArray about = new JSONArray().put(field("Location", m.location)).put(field("Interests", m.interests))
				.put(field("Occupation", m.occupation));
		JSONArray stats = new JSONArray().put(field("Total Posts", String.valueOf(posts)))
				.put(field("Threads Started", String.valueOf(started)))
				.put(field("Join Date", date("MM-dd-yyyy", m.joined)));
		return obj("response", obj("prepared", obj("userid", m.id, "username", m.name, "usertitle", m.title,
				"avatarurl", data.avatarUrl(m), "canbeemailed", false, "posts", posts, "joindate", m.joined),
				"categories", new JSONArray().put(obj("title", "About", "fields", about))
						.put(obj("title", "Statistics", "fields", stats))));
	}

	private JSONObject updateAvatar(StubRequest r, Session s) throws ApiError {
		User u = requireUser(s);
		byte[] upload = r.files.get("upload");
		if (upload == null || upload.length == 0) {
			throw new ApiError("upload_file_failed");
		}
		u.avatar = upload;
		u.avatarVersion++;
		return error("redirect_updatethanks");
	}

	private JSONObject editFolders(Session s) throws ApiError {
		User u = requireUser(s);
		return obj("response", obj("folders", new JSONArray()
				.put(obj("folderid", "0", "foldername", "Inbox", "messagecount", data.folder(u.id, "0").size()))
				.put(obj("folderid", "-1", "foldername", "Sent Items", "messagecount",
						data.folder(u.id, "-1").size()))));
	}

	private JSONObject messageList(StubRequest r, Session s) throws ApiError {
		User u = requireUser(s);
		String folderId = r.trimmed("folderid");
		if (!folderId.equals("0") && !folderId.equals("-1")) {
			throw new ApiError("invalidid", "folder");
		}
		List<Pm> list = data.folder(u.id, folderId);
		Page page = new Page(list.size(), r.num("perpage", DEFAULT_PERPAGE), r.num("pagenumber", 1));
		JSONArray items = new JSONArray();
		for (Pm pm : list.subList(page.from, page.to)) {
			JSONArray recipients = new JSONArray();
			for (String to : pm.toIds) {
				recipients.put(userRef(data.users.get(to)));
			}
			items.put(obj("pm", obj("pmid", pm.id, "folderid", pm.folderId, "title", pm.title, "sendtime", pm.time,
					"statusicon", pm.read ? "old" : "new", "userinfo", userRef(data.users.get(pm.fromId)),
					"recipients", recipients)));
		}
		return obj("response", obj("messagelist", items, "pagenav", page.nav()));
	}

	private JSONObject showPm(StubRequest r, Session s) throws ApiError {
		User u = requireUser(s);
		for (Pm pm : data.pms) {
			if (pm.id.equals(r.trimmed("pmid")) && pm.ownerId.equals(u.id)) {
				pm.read = true;
				StringBuilder names = new StringBuilder();
				for (String to : pm.toIds) {
					names.append(names.length() == 0 ? "" : ", ").append(data.users.get(to).name);
				}
				User from = data.users.get(pm.fromId);
				return obj("response", obj("pm", obj("pmid", pm.id, "folderid", pm.folderId, "title", pm.title,
						"message", pm.text, "sendtime", pm.time, "fromuserid", from.id, "fromusername", from.name,
						"recipients", names.toString())));
			}
		}
		throw new ApiError("invalidid", "private message");
	}

	private JSONObject insertPm(StubRequest r, Session s) throws ApiError {
		User u = requireUser(s);
		List<String> toIds = new ArrayList<>();
		for (String name : r.trimmed("recipients").split("[,;]")) {
			if (!name.trim().isEmpty()) {
				User to = data.userByName(name);
				if (to == null) {
					throw new ApiError("pmnorecipients", name.trim());
				}
				if (!toIds.contains(to.id)) {
					toIds.add(to.id);
				}
			}
		}
		if (toIds.isEmpty()) {
			throw new ApiError("pmnorecipients", new String[0]);
		}
		if (r.trimmed("title").isEmpty()) {
			throw new ApiError("nosubject", new String[0]);
		}
		if (r.trimmed("message").isEmpty()) {
			throw new ApiError("nomessage", new String[0]);
		}
		data.sendPm(u.id, toIds, r.trimmed("title"), r.get("message"), System.currentTimeMillis() / 1000, false);
		return error("pm_messagesent");
	}

	private JSONObject notifications(StubRequest r, Session s) throws ApiError {
		User u = requireUser(s);
		List<Notification> list = data.notificationsOf(u.id);
		int perpage = r.num("perpage", DEFAULT_PERPAGE);
		Page page = new Page(list.size(), perpage, r.num("pagenumber", 1));
		JSONArray bits = new JSONArray();
		for (Notification n : list.subList(page.from, page.to)) {
			Post p = data.posts.get(n.postId);
			Topic t = data.threads.get(p.threadId);
			User poster = data.users.get(p.userId);
			Set<String> others = new HashSet<>();
			for (Post q : t.posts) {
				if (!q.userId.equals(u.id) && !q.userId.equals(poster.id)) {
					others.add(q.userId);
				}
			}
			bits.put(obj("notification", obj("notificationid", n.id, "dismissid", n.id, "threadid", t.id,
					"threadtitle", t.title, "forumid", t.forumId, "forumtitle", data.forums.get(t.forumId).title,
					"preview", preview(p.text), "posttime", p.time, "notificationtime", p.time,
					"otheruserscount", others.size(), "users", new JSONArray().put(userRef(poster)))));
		}
		return obj("response", obj("notificationbits", bits, "perpage", perpage, "pagenumber", page.number,
				"totalpages", page.total, "total", list.size(), "pagenav", page.nav()));
	}

	private JSONObject dismiss(StubRequest r, Session s) throws ApiError {
		User u = requireUser(s);
		String dismissId = r.trimmed("dismissid");
		int removed = 0;
		for (Notification n : data.notificationsOf(u.id)) {
			if (n.id.equals(dismissId)) {
				data.notifications.remove(n);
				removed++;
			}
		}
		if (removed == 0) {
			throw new ApiError("invalidid", "notification");
		}
		return obj("response", obj("dismissed", removed, "remaining", data.notificationsOf(u.id).size()));
	}

	private JSONObject vote(StubRequest r, Session s) throws ApiError {
		User u = requireUser(s);
		Poll poll = data.polls.get(r.trimmed("pollid"));
		if (poll == null) {
			throw new ApiError("invalidid", "poll");
		}
		if (poll.hasVoted(u.id)) {
			throw new ApiError("useralreadyvote");
		}
		Set<Integer> chosen = new LinkedHashSet<>();
		Pattern multi = Pattern.compile("optionnumber\\[(\\d+)\\]");
		for (String[] p : r.params) {
			Matcher m = multi.matcher(p[0]);
			if (p[0].equals("optionnumber")) {
				chosen.add(parseOption(p[1]));
			} else if (m.matches() && !p[1].trim().isEmpty() && !p[1].trim().equals("0")) {
				chosen.add(parseOption(m.group(1)));
			}
		}
		if (chosen.isEmpty()) {
			throw new ApiError("nopolloptionselected");
		}
		for (int option : chosen) {
			if (option < 1 || option > poll.options.size() || (!poll.multiple && chosen.size() > 1)) {
				throw new ApiError("invalidid", "poll option");
			}
		}
		for (int option : chosen) {
			poll.voters.get(option - 1).add(u.id);
		}
		return error("redirect_pollvotethanks");
	}

	private static int parseOption(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private JSONObject editPost(StubRequest r, Session s) throws ApiError {
		User u = requireUser(s);
		Post p = data.posts.get(r.trimmed("postid"));
		if (p == null) {
			throw new ApiError("invalidid", "post");
		}
		if (p.deletedBy != null || !p.userId.equals(u.id)) {
			throw new ApiError("no_permission");
		}
		String message = r.get("message");
		if (message == null || message.trim().isEmpty()) {
			throw new ApiError("nomessage", new String[0]);
		}
		Topic t = data.threads.get(p.threadId);
		String title = r.trimmed("title");
		if (!title.isEmpty()) {
			if (t.posts.get(0) == p) {
				t.title = title;
			} else if (!title.equals(t.title)) {
				p.title = title;
			}
		}
		p.text = message;
		return error("redirect_editthanks");
	}

	// ---- search

	private JSONObject searchProcess(StubRequest r) throws ApiError {
		List<String> words = words(r.trimmed("query"));
		List<String> terms = new ArrayList<>();
		for (String w : words) {
			if (!COMMON_WORDS.contains(w)) {
				terms.add(w);
			}
		}
		if (!words.isEmpty() && terms.isEmpty()) {
			throw new ApiError("searchinvalidterm");
		}
		String userName = r.trimmed("searchuser");
		User byUser = data.userByName(userName);
		if (!userName.isEmpty() && byUser == null) {
			throw new ApiError("searchnoresults");
		}
		String tag = r.trimmed("tag").toLowerCase(Locale.US);
		Set<String> types = new HashSet<>(r.all("type[]"));
		types.addAll(r.all("contenttypeid"));
		Set<String> forumChoice = new HashSet<>();
		for (String f : r.all("forumchoice[]")) {
			forumChoice.addAll(data.subtree(f));
		}
		String inThread = r.trimmed("searchthreadid");
		boolean onlyForum = !forumChoice.isEmpty() || !inThread.isEmpty() || !tag.isEmpty();
		boolean threadMode = "0".equals(r.trimmed("showposts")) || !tag.isEmpty();

		List<Hit> hits = new ArrayList<>();
		if (types.isEmpty() || types.contains(ForumData.FORUM_TYPE)) {
			for (Topic t : data.threads.values()) {
				if ((!forumChoice.isEmpty() && !forumChoice.contains(t.forumId))
						|| (!inThread.isEmpty() && !inThread.equals(t.id)) || (!tag.isEmpty() && !t.tags.contains(tag))) {
					continue;
				}
				boolean threadMatched = false;
				for (Post p : t.posts) {
					String title = t.posts.get(0) == p ? t.title : p.title;
					if (p.deletedBy == null && matches(terms, title + " " + p.text)
							&& (byUser == null || byUser.id.equals(p.userId))) {
						threadMatched = true;
						if (!threadMode) {
							hits.add(new Hit("post", p.id, p.time, t.views));
						}
					}
				}
				if (threadMode && threadMatched) {
					hits.add(new Hit("thread", t.id, ForumData.lastPostTime(t), t.views));
				}
			}
		}
		for (Entry e : data.entries) {
			if (!onlyForum && (types.isEmpty() || types.contains(e.kind)) && matches(terms, e.title + " " + e.text)
					&& (byUser == null || byUser.id.equals(e.userId))) {
				hits.add(new Hit(e.kind, e.id, e.time, e.views));
			}
		}
		if (hits.isEmpty()) {
			throw new ApiError("searchnoresults");
		}
		Comparator<Hit> order = r.trimmed("sortby").equals("views") ? Comparator.comparingInt(h -> h.views)
				: Comparator.comparingLong(h -> h.time);
		hits.sort(order.reversed());
		String searchId = String.valueOf(nextSearch++);
		searches.put(searchId, hits);
		return obj("response", obj("errormessage", "search"), "show", obj("searchid", searchId));
	}

	private JSONObject searchResults(StubRequest r) throws ApiError {
		List<Hit> hits = searches.get(r.trimmed("searchid"));
		if (hits == null) {
			throw new ApiError("invalidid", "search");
		}
		Page page = new Page(hits.size(), r.num("perpage", DEFAULT_PERPAGE), r.num("pagenumber", 1));
		JSONArray bits = new JSONArray();
		for (Hit h : hits.subList(page.from, page.to)) {
			bits.put(activityItem(h));
		}
		return obj("response", obj("searchbits", bits, "pagenav", page.nav()));
	}

	/** One search result in ActivityItemFactory's shape. */
	private JSONObject activityItem(Hit h) {
		if (h.kind.equals("post") || h.kind.equals("thread")) {
			Post p = h.kind.equals("post") ? data.posts.get(h.id) : data.threads.get(h.id).posts.get(0);
			Topic t = data.threads.get(p.threadId);
			Forum f = data.forums.get(t.forumId);
			JSONObject item = obj("activity", activity("forum", h.kind, h.time),
					"foruminfo", obj("forumid", f.id, "title", f.title),
					"threadinfo", obj("threadid", t.id, "title", t.title, "forumid", f.id,
							"pollid", t.poll == null ? null : t.poll.id, "replycount", t.posts.size() - 1,
							"views", t.views, "preview", preview(t.posts.get(0).text)),
					"userinfo", userInfo(data.users.get(h.kind.equals("post") ? p.userId : t.userId)));
			if (h.kind.equals("post")) {
				put(item, "postinfo", obj("threadid", t.id, "postid", p.id, "preview", preview(p.text)));
			}
			return item;
		}
		Entry e = null;
		for (Entry x : data.entries) {
			if (x.kind.equals(h.kind) && x.id.equals(h.id)) {
				e = x;
			}
		}
		User author = data.users.get(e.userId);
		if (e.kind.equals(ForumData.BLOG_TYPE)) {
			return obj("activity", activity("blog", "entry", e.time), "userinfo", userInfo(author),
					"bloginfo", obj("blogid", e.id, "title", e.title, "blog_title", author.name + "'s blog",
							"comments_visible", true, "views", e.views, "preview", preview(e.text)));
		}
		return obj("activity", activity("cms", "article", e.time), "userinfo", userInfo(author),
				"articleinfo", obj("fullurl", getBaseUrl() + "page/article-" + e.id, "preview", preview(e.text)),
				"nodeinfo", obj("nodeid", e.id, "title", e.title, "viewcount", e.views, "parenttitle", e.section,
						"parenturl", getBaseUrl() + "page/article-" + e.id));
	}

	private static JSONObject activity(String section, String type, long time) {
		return obj("section", section, "type", type, "postdate", date("MM-dd-yyyy", time),
				"posttime", date("hh:mm a", time));
	}

	private static List<String> words(String text) {
		List<String> words = new ArrayList<>();
		for (String w : text.toLowerCase(Locale.US).split("[^\\p{L}\\p{N}]+")) {
			if (!w.isEmpty()) {
				words.add(w);
			}
		}
		return words;
	}

	/** Every term starts some word of the text (so "photo" finds "photography"). */
	private static boolean matches(List<String> terms, String text) {
		List<String> words = words(text);
		for (String term : terms) {
			boolean found = false;
			for (String w : words) {
				found |= w.startsWith(term);
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	// ---- JSON of the data

	private JSONObject forumJson(Forum f) {
		List<Topic> threads = data.threadsIn(data.subtree(f.id));
		int replies = 0;
		for (Topic t : threads) {
			replies += t.posts.size() - 1;
		}
		return obj("forumid", f.id, "title", f.title, "description", f.description, "threadcount", threads.size(),
				"replycount", replies);
	}

	private JSONObject threadJson(Topic t, User viewer) {
		JSONObject status = new JSONObject();
		for (Post p : t.posts) {
			if (viewer != null && p.userId.equals(viewer.id)) {
				put(status, "dot", "dot");
			}
		}
		if (t.posts.size() > 10) {
			put(status, "hot", "hot");
		}
		Post last = t.posts.get(t.posts.size() - 1);
		return obj("threadid", t.id, "title", t.title, "forumid", t.forumId, "postuserid", t.userId,
				"postusername", data.users.get(t.userId).name, "replycount", t.posts.size() - 1, "views", t.views,
				"lastposttime", last.time, "lastposter", data.users.get(last.userId).name,
				"preview", preview(t.posts.get(0).text), "sticky", false, "status", status,
				"pollid", t.poll == null ? null : t.poll.id);
	}

	/** One postbit in PostFactory's shape: {"post":{...},"show":{...},"postbit_type":...}. */
	private JSONObject postbit(Post p, Topic t, User viewer) {
		User author = data.users.get(p.userId);
		boolean deleted = p.deletedBy != null;
		JSONObject post = obj("postid", p.id, "userid", author.id, "username", author.name, "usertitle",
				author.title, "avatarurl", data.avatarUrl(author), "posttime", p.time, "joindate", author.joined,
				"threadtitle", t.title, "title", p.title.isEmpty() ? null : p.title);
		String type = "postbit";
		if (deleted) {
			type = "postbit_deleted";
			put(post, "del_username", data.users.get(p.deletedBy).name);
		} else {
			if (viewer != null && viewer.ignored.contains(author.id)) {
				type = "postbit_ignore";
			}
			put(post, "message", html(p.text).replace("\n", "<br />\n"));
			put(post, "message_plain", p.text);
			put(post, "message_bbcode", p.text);
			put(post, "signature", author.signature);
			JSONArray images = new JSONArray();
			JSONArray others = new JSONArray();
			for (Attach a : p.attachments) {
				(a.image ? images : others).put(attachmentJson(a));
			}
			if (images.length() > 0) {
				put(post, "imageattachments", images);
			}
			if (others.length() > 0) {
				put(post, "otherattachments", others);
			}
			if (p.link != null) {
				put(post, "link_attachment", obj("type", "link", "title", p.link.title, "meta", p.link.meta,
						"url", getBaseUrl() + "page/link-" + p.link.id,
						"thumburl", getBaseUrl() + "image/link/" + p.link.id + ".png"));
			}
		}
		boolean mine = viewer != null && viewer.id.equals(author.id);
		return obj("post", post, "show", obj("editlink", mine && !deleted, "replylink", viewer != null,
				"forwardlink", false, "deletedpost", deleted, "moderated", false, "moderatedattachment", false),
				"postbit_type", type);
	}

	private static JSONObject attachmentJson(Attach a) {
		return obj("attachment", obj("attachmentid", a.id, "attachmentextension", a.extension(), "contentid",
				a.postId, "dateline", String.valueOf(a.time), "filename", a.filename, "filesize",
				String.valueOf(a.data.length), "hasthumbnail", a.image ? 1 : 0, "caption", a.filename),
				"url", "attachment/" + a.id + "/" + a.filename,
				"pictureurl", a.image ? "attachment/" + a.id + "/thumb.png" : null);
	}

	private static JSONObject pollJson(Poll poll, User viewer) {
		int total = poll.totalVotes();
		JSONArray bits = new JSONArray();
		for (int i = 0; i < poll.options.size(); i++) {
			int votes = poll.voters.get(i).size();
			double percent = total == 0 ? 0 : Math.round(votes * 10000.0 / total) / 100.0;
			String percentText = percent == Math.rint(percent) ? String.valueOf((long) percent)
					: String.valueOf(percent);
			bits.put(obj("option", obj("optionnumber", i + 1, "question", poll.options.get(i), "votes", votes,
					"percentraw", percentText)));
		}
		return obj("pollinfo", obj("pollid", poll.id, "question", poll.question, "numbervotes", total,
				"multiple", poll.multiple, "active", true, "public", poll.isPublic, "timeout", 0,
				"has_voted", viewer != null && poll.hasVoted(viewer.id)), "pollbits", bits);
	}

	private JSONObject userRef(User u) {
		return obj("userid", u.id, "username", u.name);
	}

	private JSONObject userInfo(User u) {
		return obj("userid", u.id, "username", u.name, "avatarurl", data.avatarUrl(u), "showavatar", true);
	}

	private static JSONObject field(String title, String value) {
		return obj("title", title, "value", value == null ? "" : value);
	}

	// ---- small helpers

	private User user(Session s) {
		return s == null ? null : data.users.get(s.userId);
	}

	private User requireUser(Session s) throws ApiError {
		User u = user(s);
		if (u == null) {
			throw new ApiError("nopermission_loggedout");
		}
		return u;
	}

	private Topic topic(String id) throws ApiError {
		Topic t = data.threads.get(id == null ? "" : id.trim());
		if (t == null) {
			throw new ApiError("invalidid", "thread");
		}
		return t;
	}

	private static JSONObject error(String code) {
		return obj("response", obj("errormessage", code));
	}

	private static String preview(String text) {
		String flat = text.replaceAll("\\s+", " ").trim();
		return flat.length() <= 100 ? flat : flat.substring(0, 97) + "...";
	}

	private static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String date(String pattern, long seconds) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(seconds * 1000));
	}

	/** A JSONObject from name/value pairs; null values are left out. */
	private static JSONObject obj(Object... nameValues) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < nameValues.length; i += 2) {
			if (nameValues[i + 1] != null) {
				put(o, (String) nameValues[i], nameValues[i + 1]);
			}
		}
		return o;
	}

	private static JSONObject put(JSONObject o, String name, Object value) {
		try {
			return o.put(name, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

}
