// Stand-in for a forum server's database: the seeded in-memory forum that StubForumServer (used by the tests and the start command) serves.
package com.ixvetec.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The stub forum's data: users, forums, threads, posts, attachments, polls, notifications,
 * private messages, blog entries and articles. Not thread safe; StubForumServer guards it.
 */
final class ForumData {

	static final long T0 = 1700000000L;
	static final String FORUM_TYPE = "1";
	static final String BLOG_TYPE = "15";
	static final String ARTICLE_TYPE = "18";
	static final String ROOT_FORUM = "1";

	static final class User {
		String id, name, password, title, location, interests, occupation, signature;
		long joined;
		boolean moderator;
		final Set<String> ignored = new HashSet<>();
		byte[] avatar;
		int avatarVersion;
	}

	static final class Forum {
		String id, parentId, title, description;
	}

	static final class Topic {
		String id, forumId, title, userId;
		int views;
		final List<Post> posts = new ArrayList<>();
		final Set<String> tags = new LinkedHashSet<>();
		Poll poll;
	}

	static final class Post {
		String id, threadId, userId, title = "", text, deletedBy;
		long time;
		final List<Attach> attachments = new ArrayList<>();
		Link link;
	}

	static final class Attach {
		String id, postId, filename;
		boolean image;
		int color;
		byte[] data;
		long time;

		String extension() {
			int dot = filename.lastIndexOf('.');
			return dot < 0 ? "" : filename.substring(dot + 1);
		}
	}

	static final class Link {
		String id, title, meta;
	}

	static final class Poll {
		String id, question;
		boolean multiple, isPublic;
		final List<String> options = new ArrayList<>();
		final List<Set<String>> voters = new ArrayList<>();

		boolean hasVoted(String userId) {
			for (Set<String> v : voters) {
				if (v.contains(userId)) {
					return true;
				}
			}
			return false;
		}

		int totalVotes() {
			int n = 0;
			for (Set<String> v : voters) {
				n += v.size();
			}
			return n;
		}
	}

	static final class Notification {
		String id, userId, postId;
	}

	/** One user's copy of a private message, in that user's Inbox (0) or Sent (-1) folder. */
	static final class Pm {
		String id, ownerId, folderId, fromId, title, text;
		List<String> toIds;
		long time;
		boolean read;
	}

	/** A blog entry (kind BLOG_TYPE) or a CMS article (kind ARTICLE_TYPE). */
	static final class Entry {
		String kind, id, userId, title, text, section;
		long time;
		int views;
	}

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Forum> forums = new LinkedHashMap<>();
	final Map<String, Topic> threads = new LinkedHashMap<>();
	final Map<String, Post> posts = new LinkedHashMap<>();
	final Map<String, Attach> attachments = new LinkedHashMap<>();
	final Map<String, Link> links = new LinkedHashMap<>();
	final Map<String, Poll> polls = new LinkedHashMap<>();
	final List<Notification> notifications = new ArrayList<>();
	final List<Pm> pms = new ArrayList<>();
	final List<Entry> entries = new ArrayList<>();
	int nextPmId = 1;

	ForumData() {
		User alice = user("2", "alice", "alice123", "Moderator", "Lisbon", "Photography, hiking", "Designer",
				"Alice - keeping things tidy", 0xC83C3C);
		alice.moderator = true;
		alice.ignored.add("4");
		user("3", "bob", "bob123", "Member", "Oslo", "Cooking, chess", "Chef", "Cheers, Bob", 0x3C78C8);
		user("4", "carol", "carol123", "Junior Member", "Toronto", "Music", "Student", null, 0x3CA05A);

		forum(ROOT_FORUM, null, "Root", "All forums");
		forum("2", ROOT_FORUM, "General", "Talk about anything forum-related");
		forum("3", ROOT_FORUM, "Announcements", "News from the moderators");
		forum("4", ROOT_FORUM, "Off-topic", "Everything else");
		forum("5", "2", "Photography", "Cameras, lenses and pictures");

		Topic t = thread("10", "2", "Welcome to the forum", "welcome", "introductions");
		long at = T0;
		Post p = post(t, "1000", "2", at, "Welcome everyone! Please introduce yourselves in this thread.\n"
				+ "The forum rules are in Announcements.");
		attach(p, "501", "welcome-banner.png", true, 0xE0A030);
		attach(p, "502", "forum-map.png", true, 0x30A0E0);
		post(t, "1001", "3", at += 3600, "Hi all, I am Bob from Oslo. I like cooking and chess.");
		post(t, "1002", "4", at += 3600, "Hello from Toronto! Carol here, mostly into music.");
		p = post(t, "1003", "3", at += 3600, "Here are my notes from the last meetup.");
		attach(p, "503", "meetup-notes.txt", false, 0);
		p = post(t, "1004", "3", at += 3600, "Buy cheap watches at my shop, best prices!");
		p.deletedBy = "2";
		p = post(t, "1005", "3", at += 3600, "Found a nice guide for new members.");
		p.link = new Link();
		p.link.id = "1";
		p.link.title = "New member guide";
		p.link.meta = "How to find your way around the forum";
		links.put(p.link.id, p.link);
		post(t, "1006", "2", at += 3600, "Thanks Bob, that guide is useful.");
		post(t, "1007", "4", at += 3600, "Does anyone here play the piano?");
		post(t, "1008", "3", at += 3600, "I tried the piano once, chess is more my thing.");
		post(t, "1009", "2", at += 3600, "Reminder: keep threads on topic, use Off-topic for the rest.");
		post(t, "1010", "4", at += 3600, "Got it, thanks!");
		post(t, "1011", "3", at += 3600, "Welcome to all the new people joining this week.");
		t.views = 57;

		t = thread("11", "2", "Favourite colour poll", "poll", "colours");
		at = T0 + 86400;
		post(t, "1100", "3", at, "Vote for your favourite colour in the poll above.");
		post(t, "1101", "4", at += 3600, "Green, obviously.");
		post(t, "1102", "3", at += 3600, "Blue for me, but I have not voted yet.");
		Poll poll = poll(t, "1", "What is your favourite colour?", false, "Red", "Green", "Blue");
		poll.voters.get(1).add("4");
		t.views = 21;

		t = thread("12", "4", "Weekend plans", "weekend");
		at = T0 + 2 * 86400;
		post(t, "1200", "4", at, "Planning a picnic in the park, which days work for you?");
		post(t, "1201", "3", at += 3600, "Saturday and Sunday both work for me.");
		poll = poll(t, "2", "Which days are you free?", true, "Saturday", "Sunday", "Monday");
		poll.voters.get(0).add("3");
		poll.voters.get(1).add("3");
		t.views = 9;

		t = thread("13", "3", "Forum rules", "rules");
		post(t, "1300", "2", T0 - 86400, "Be kind, no spam, and post in the right forum.\n"
				+ "Moderators may remove posts that break the rules.");
		t.views = 140;

		t = thread("14", "5", "Camera recommendations", "cameras", "photography");
		at = T0 + 3 * 86400;
		post(t, "1400", "3", at, "Looking for a first camera for landscape photography. Any recommendations?");
		p = post(t, "1401", "2", at += 3600, "A used mirrorless camera with a kit lens is a great start. "
				+ "Here is one of my landscapes.");
		attach(p, "504", "sample-landscape.png", true, 0x50B070);
		post(t, "1402", "4", at += 3600, "Check the light first, the camera matters less.");
		post(t, "1403", "3", at += 3600, "Thanks, I will look for a mirrorless one.");
		t.views = 33;

		String[][] notes = {{"1", "2", "1001"}, {"2", "2", "1003"}, {"3", "2", "1008"}, {"4", "2", "1011"},
				{"5", "2", "1101"}, {"6", "2", "1201"}, {"7", "2", "1402"}, {"8", "3", "1006"}, {"9", "3", "1401"}};
		for (String[] n : notes) {
			Notification note = new Notification();
			note.id = n[0];
			note.userId = n[1];
			note.postId = n[2];
			notifications.add(note);
		}

		sendPm("3", Arrays.asList("2"), "Hi", "Hi Alice, are you coming to the meetup on Saturday?", T0 + 5000, false);
		sendPm("4", Arrays.asList("2"), "Meeting notes", "The notes from Tuesday are in the General forum.",
				T0 + 4000, true);
		sendPm("2", Arrays.asList("3"), "Re: lunch", "Lunch on Friday sounds good to me.", T0 + 6000, false);

		entry(BLOG_TYPE, "1", "2", "Hiking in the Alps", "Three days of trails, lakes and mountain huts.", null, 42);
		entry(BLOG_TYPE, "2", "3", "My chess opening notes", "Why I keep playing the Italian opening.", null, 17);
		entry(ARTICLE_TYPE, "1", "2", "Forum news: new photography forum",
				"Share your pictures and camera questions in the new Photography forum.", "News", 120);
		entry(ARTICLE_TYPE, "2", "3", "How to take better photos",
				"Light, framing and patience matter more than the camera.", "Guides", 310);
		entry(ARTICLE_TYPE, "3", "2", "Server maintenance window",
				"The forum will be read-only for one hour on Sunday night.", "News", 55);
	}

	// ---- seeding helpers

	private User user(String id, String name, String password, String title, String location, String interests,
			String occupation, String signature, int color) {
		User u = new User();
		u.id = id;
		u.name = name;
		u.password = password;
		u.title = title;
		u.location = location;
		u.interests = interests;
		u.occupation = occupation;
		u.signature = signature;
		u.joined = T0 - 400L * 86400 + Integer.parseInt(id) * 86400L;
		u.avatar = png(48, 48, color, lighter(color));
		users.put(id, u);
		return u;
	}

	private void forum(String id, String parentId, String title, String description) {
		Forum f = new Forum();
		f.id = id;
		f.parentId = parentId;
		f.title = title;
		f.description = description;
		forums.put(id, f);
	}

	private Topic thread(String id, String forumId, String title, String... tags) {
		Topic t = new Topic();
		t.id = id;
		t.forumId = forumId;
		t.title = title;
		t.tags.addAll(Arrays.asList(tags));
		threads.put(id, t);
		return t;
	}

	private Post post(Topic t, String id, String userId, long time, String text) {
		Post p = new Post();
		p.id = id;
		p.threadId = t.id;
		p.userId = userId;
		p.time = time;
		p.text = text;
		if (t.posts.isEmpty()) {
			t.userId = userId;
		}
		t.posts.add(p);
		posts.put(id, p);
		return p;
	}

	private void attach(Post p, String id, String filename, boolean image, int color) {
		Attach a = new Attach();
		a.id = id;
		a.postId = p.id;
		a.filename = filename;
		a.image = image;
		a.color = color;
		a.time = p.time;
		a.data = image ? png(160, 120, color, lighter(color))
				: ("Meetup notes\n- " + p.text + "\n- next meetup: Saturday\n").getBytes(StandardCharsets.UTF_8);
		p.attachments.add(a);
		attachments.put(id, a);
	}

	private Poll poll(Topic t, String id, String question, boolean multiple, String... options) {
		Poll poll = new Poll();
		poll.id = id;
		poll.question = question;
		poll.multiple = multiple;
		poll.isPublic = !multiple;
		for (String o : options) {
			poll.options.add(o);
			poll.voters.add(new LinkedHashSet<String>());
		}
		t.poll = poll;
		polls.put(id, poll);
		return poll;
	}

	private void entry(String kind, String id, String userId, String title, String text, String section, int views) {
		Entry e = new Entry();
		e.kind = kind;
		e.id = id;
		e.userId = userId;
		e.title = title;
		e.text = text;
		e.section = section;
		e.views = views;
		e.time = T0 + Integer.parseInt(id) * 7200L + (kind.equals(BLOG_TYPE) ? 0 : 3600);
		entries.add(e);
	}

	// ---- queries and updates

	User userByName(String name) {
		if (name == null) {
			return null;
		}
		for (User u : users.values()) {
			if (u.name.equalsIgnoreCase(name.trim())) {
				return u;
			}
		}
		return null;
	}

	String avatarUrl(User u) {
		return "image/avatar/" + u.id + ".png" + (u.avatarVersion > 0 ? "?v=" + u.avatarVersion : "");
	}

	List<Forum> children(String forumId) {
		List<Forum> list = new ArrayList<>();
		for (Forum f : forums.values()) {
			if (forumId.equals(f.parentId)) {
				list.add(f);
			}
		}
		return list;
	}

	/** The forum and all forums below it. */
	Set<String> subtree(String forumId) {
		Set<String> ids = new LinkedHashSet<>();
		if (forums.containsKey(forumId)) {
			ids.add(forumId);
			for (Forum child : children(forumId)) {
				ids.addAll(subtree(child.id));
			}
		}
		return ids;
	}

	List<Topic> threadsIn(Set<String> forumIds) {
		List<Topic> list = new ArrayList<>();
		for (Topic t : threads.values()) {
			if (forumIds.contains(t.forumId)) {
				list.add(t);
			}
		}
		return list;
	}

	int postCount(String userId) {
		int n = 0;
		for (Post p : posts.values()) {
			if (p.userId.equals(userId) && p.deletedBy == null) {
				n++;
			}
		}
		return n;
	}

	static long lastPostTime(Topic t) {
		return t.posts.get(t.posts.size() - 1).time;
	}

	/** Creates the sender's Sent copy and one Inbox copy per recipient. */
	void sendPm(String fromId, List<String> toIds, String title, String text, long time, boolean read) {
		pms.add(pmCopy(fromId, "-1", fromId, toIds, title, text, time, true));
		for (String to : toIds) {
			pms.add(pmCopy(to, "0", fromId, toIds, title, text, time, read));
		}
	}

	private Pm pmCopy(String owner, String folder, String fromId, List<String> toIds, String title, String text,
			long time, boolean read) {
		Pm pm = new Pm();
		pm.id = String.valueOf(nextPmId++);
		pm.ownerId = owner;
		pm.folderId = folder;
		pm.fromId = fromId;
		pm.toIds = new ArrayList<>(toIds);
		pm.title = title;
		pm.text = text;
		pm.time = time;
		pm.read = read;
		return pm;
	}

	List<Pm> folder(String userId, String folderId) {
		List<Pm> list = new ArrayList<>();
		for (Pm pm : pms) {
			if (pm.ownerId.equals(userId) && pm.folderId.equals(folderId)) {
				list.add(pm);
			}
		}
		list.sort((a, b) -> Long.compare(b.time, a.time));
		return list;
	}

	List<Notification> notificationsOf(String userId) {
		List<Notification> list = new ArrayList<>();
		for (Notification n : notifications) {
			if (n.userId.equals(userId)) {
				list.add(n);
			}
		}
		list.sort((a, b) -> Long.compare(posts.get(b.postId).time, posts.get(a.postId).time));
		return list;
	}

	// ---- images

	private static int lighter(int c) {
		int r = Math.min(255, ((c >> 16) & 255) + 60), g = Math.min(255, ((c >> 8) & 255) + 60),
				b = Math.min(255, (c & 255) + 60);
		return (r << 16) | (g << 8) | b;
	}

	/** A plain RGB PNG: a checkerboard of two colours in 8-pixel squares. */
	static byte[] png(int width, int height, int color, int color2) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < height; y++) {
				raw.write(0);
				for (int x = 0; x < width; x++) {
					int c = ((x / 8 + y / 8) % 2 == 0) ? color : color2;
					raw.write((c >> 16) & 255);
					raw.write((c >> 8) & 255);
					raw.write(c & 255);
				}
			}
			ByteArrayOutputStream idat = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(idat);
			raw.writeTo(z);
			z.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
			byte[] ihdr = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
			putInt(ihdr, 0, width);
			putInt(ihdr, 4, height);
			chunk(out, "IHDR", ihdr);
			chunk(out, "IDAT", idat.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] len = new byte[4];
		putInt(len, 0, data.length);
		out.write(len);
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		out.write(typeBytes);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		byte[] c = new byte[4];
		putInt(c, 0, (int) crc.getValue());
		out.write(c);
	}

	private static void putInt(byte[] b, int at, int v) {
		b[at] = (byte) (v >>> 24);
		b[at + 1] = (byte) (v >>> 16);
		b[at + 2] = (byte) (v >>> 8);
		b[at + 3] = (byte) v;
	}
}
