/*
 * The state and the calls of the backend replacement (see StubServer): members, the start-up ad,
 * the app version, messages, subjects and knowledge series with their comments, practice, books,
 * special topics and experiments, seeded from stubs/data.json and kept in memory while it runs.
 */
package stubs;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the whole backend state in data and answers every registered path from it. The constructor
 * only registers handlers with the server; each handler reads data when called. reset must
 * therefore have filled data before the first call arrives. Handlers change the JSON entries in
 * place, so a change persists for later calls until the next reset.
 */
public class Backend {

	/**
	 * Used to register each path's handler and to store uploaded pictures through keep.
	 */
	private final StubServer server;
	/** The whole state: the data file as read, then changed by the calls. */
	public JSONObject data;

	/**
	 * Registration order has no effect on data here, because no handler runs while it is being
	 * registered.
	 */
	Backend(StubServer server) {
		this.server = server;
		member("api/member/index", (call, member) -> StubServer.ok(new JSONObject()
				.put("nickname", member.getString("nickname")).put("photo", member.getString("photo"))
				.put("grade", member.getString("grade")).put("sex", member.getInt("sex"))
				.put("phone", member.getString("phone"))));
		// Needs no token. optJSONObject gives null for an unknown plate, and org.json's put with a
		// null value adds no field, so such a reply has no data field.
		server.register("api/ad/index", call -> StubServer.ok(null).put("data",
				data.getJSONObject("ads").optJSONObject(call.get("plate"))));
		server.register("api/version/isnewandriod", call -> {
			JSONObject version = data.getJSONObject("version");
			// Compares the versions by number, not as text. With a client at "1.10" and a server
			// at "1.9", the result is 1, so there is no update. With a client at "1.2" and a
			// server at "1.10", the result is -1, and the update reply follows.
			if (compareVersions(call.get("version_id"), version.getString("name")) >= 0) {
				return StubServer.ok(null).put("errorTopic", "");
			}
			// The size is the length of the apk under STUBS; File.length gives 0 when that file is
			// absent.
			File apk = new File(StubServer.STUBS, version.getString("file"));
			return StubServer.ok(new JSONObject().put("name", version.getString("name"))
					.put("file", "http://www.app.example/" + version.getString("file"))
					.put("description", version.getString("description"))
					.put("file_size", apk.length())).put("errorTopic", "needupdate");
		});
		member("api/message/at_new", (call, member) -> {
			// Counts the member's entries whose is_read is anything other than "1".
			int system = unread("system_messages", member);
			int comments = unread("comment_messages", member);
			return StubServer.ok(new JSONObject().put("count", system + comments)
					.put("system_message_count", system).put("comment_count", comments));
		});
		member("api/message/mark_all_read", (call, member) -> {
			for (String list : new String[] {"system_messages", "comment_messages"}) {
				for (JSONObject message : of(list, member)) {
					message.put("is_read", "1");
				}
			}
			return StubServer.ok(null);
		});
		// Each of these only registers further paths.
		members();
		messages();
		knowledge();
		videos();
		practice();
		courses();
	}

	/** Synchronous-course books, special topics and experiments. */
	private void courses() {
		member("api/books/booklist", (call, member) -> {
			// Filters books by grade_str and subject. total is the count before paging, so the app
			// can page through the rest.
			JSONArray found = new JSONArray(where("books",
					book -> book.getString("grade").equals(call.get("grade_str"))
							&& book.getString("subject").equals(call.get("subject"))));
			return page(found, call.get("pn"), call.get("num")).put("total", found.length());
		});
		member("api/books/bookscover", (call, member) -> {
			// Looks in books first and then in special_books, and answers with the first entry
			// whose info_id matches.
			for (String list : new String[] {"books", "special_books"}) {
				JSONObject book = find(list, "info_id", call.get("info_id"));
				if (book != null) {
					return StubServer.ok(new JSONObject().put("pageurl",
							book.getString("pageurl")).put("title", book.getString("title")));
				}
			}
			return StubServer.error("图书不存在");
		});
		member("api/subjects/experiment", (call, member) -> StubServer.ok(null).put("data",
				data.getJSONArray("experiment_subjects")));
		member("api/subjects/get_experiment_list", (call, member) -> {
			// A subject of "0" means every subject at the requested edu_level.
			JSONArray found = new JSONArray(where("experiments",
					experiment -> experiment.getString("edu_level").equals(call.get("edu_level"))
							&& ("0".equals(call.get("subject"))
									|| experiment.getString("subject").equals(call.get("subject")))));
			return page(found, call.get("page"), call.get("length")).put("total", found.length());
		});
		member("api/special/topics", (call, member) -> StubServer.ok(
				data.getJSONArray("special_topics")));
		member("api/special/books", (call, member) -> StubServer.ok(new JSONArray(where(
				"special_books", book -> book.getString("topic").equals(call.get("topic"))))));
		member("api/special/videos", (call, member) -> StubServer.ok(new JSONArray(where(
				"special_videos", video -> video.getString("info_id").equals(call.get("info_id"))))));
	}

	/** The entries of a list in the data. */
	List<JSONObject> entries(String list) throws Exception {
		// The list is new, but its elements are the live entries of data. Reordering the list, as
		// shuffle and reverse do, leaves data untouched. Changing an element changes data.
		List<JSONObject> all = new ArrayList<JSONObject>();
		// Throws when data has no such list.
		JSONArray array = data.getJSONArray(list);
		for (int i = 0; i < array.length(); i++) {
			all.add(array.getJSONObject(i));
		}
		return all;
	}

	/**
	 * holds may throw, so tests can use getString. getString throws on an entry that lacks the
	 * field, and that ends the whole call instead of skipping the entry.
	 */
	interface Test {
		boolean holds(JSONObject entry) throws Exception;
	}

	/** The entries of a list that pass the test, in their order. */
	List<JSONObject> where(String list, Test test) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject entry : entries(list)) {
			if (test.holds(entry)) {
				found.add(entry);
			}
		}
		return found;
	}

	/** The first entry of a list whose field holds the value; null for none. */
	JSONObject find(String list, String field, String value) throws Exception {
		// A null value never equals a stored string, so it gives null.
		List<JSONObject> found = where(list, entry -> entry.getString(field).equals(value));
		return found.isEmpty() ? null : found.get(0);
	}

	/** The practice centre, the practice search, favourites and collected videos. */
	private void practice() {
		member("api/test/get_answer_record", (call, member) -> {
			// Only the first record for the subject is answered, joined with its practice point's
			// name and url.
			for (JSONObject record : of("answer_records", member)) {
				if (record.getString("subject").equals(call.get("subject"))) {
					JSONObject point = point(record.getString("point"));
					return StubServer.ok(new JSONArray().put(new JSONObject()
							.put("knowledge", point.getString("knowledge"))
							.put("right_percent", record.getString("right_percent"))
							.put("url", point.getString("url"))));
				}
			}
			return StubServer.error("没有答题记录");
		});
		member("api/test/get_hot_knowledge_recommend", (call, member) -> {
			JSONArray hot = new JSONArray();
			JSONArray ids = data.getJSONArray("practice_hot");
			for (int i = 0; i < ids.length(); i++) {
				hot.put(point(ids.getString(i)));
			}
			// Page defaults to "1" when absent. A page with no entries, including one past the
			// end, is answered as an error instead of an empty list.
			JSONObject reply = page(hot, call.params.containsKey("page") ? call.get("page") : "1",
					call.get("length"));
			return reply.getJSONArray("content").length() == 0 ? StubServer.error("没有相关数据")
					: reply;
		});
		member("api/test/get_history_search", (call, member) -> {
			JSONArray history = new JSONArray();
			List<JSONObject> mine = of("practice_history", member);
			// remember appends newer searches at the end, so reversing puts the newest first. For
			// example, with five entries and length 3, the reply holds the last three, newest
			// first.
			Collections.reverse(mine);
			for (JSONObject entry : mine.subList(0, Math.min(mine.size(),
					Integer.parseInt(call.get("length"))))) {
				history.put(new JSONObject().put("knowledge", entry.getString("keyword"))
						.put("url", entry.getString("url")));
			}
			return history.length() == 0 ? StubServer.error("没有搜索记录") : StubServer.ok(history);
		});
		member("api/test/del_history_search_record", (call, member) -> {
			// The entries from of are the very objects held in the array, so indexOf finds each
			// one. The index is looked up again before every removal, so earlier removals shifting
			// the array cause no skips.
			JSONArray all = data.getJSONArray("practice_history");
			for (JSONObject entry : of("practice_history", member)) {
				all.remove(indexOf(all, entry));
			}
			return StubServer.ok(null);
		});
		member("api/knowledge/search", (call, member) -> {
			String keyword = call.get("keyword");
			// The keyword is remembered before searching, so a search that finds nothing still
			// enters the history. The url is served by page(path, query) under
			// index.php/practice/search.
			remember("practice_history", member, new JSONObject().put("keyword", keyword).put("url",
					"http://www.learning-app.example/index.php/practice/search?keyword="
							+ URLEncoder.encode(keyword, "UTF-8")));
			JSONArray found = new JSONArray();
			// Matches by substring of the point's name; an empty keyword matches every point.
			for (JSONObject point : pointsNamed(keyword)) {
				found.put(new JSONObject().put("name", point.getString("knowledge"))
						.put("url", point.getString("url")));
			}
			return found.length() == 0 ? StubServer.error("没有找到相关内容") : StubServer.ok(found);
		});
		member("api/test/get_fav_knowledge", (call, member) -> {
			JSONArray found = new JSONArray();
			// Keeps only favourites whose point is in the requested subject. Unlike the hot list,
			// an empty page here is still answered as success.
			for (JSONObject favourite : of("favourites", member)) {
				JSONObject point = point(favourite.getString("point"));
				if (point.getString("subject").equals(call.get("subject"))) {
					found.put(point);
				}
			}
			return page(found, call.get("page"), call.get("length"));
		});
		member("api/member/collection_videos", (call, member) -> {
			return StubServer.ok(new JSONArray(of("video_collections", member)));
		});
	}

	/** The practice points whose name holds the keyword. */
	List<JSONObject> pointsNamed(String keyword) throws Exception {
		// String.contains, so an empty keyword returns every point.
		return where("practice_points", point -> point.getString("knowledge").contains(keyword));
	}

	JSONObject point(String id) throws Exception {
		return find("practice_points", "id", id);
	}

	/** A knowledge point's detail and comments, and the downloads of a video page. */
	private void videos() {
		member("api/video_knowledge/detail", (call, member) -> {
			JSONObject series = seriesByUrl(call.get("url"));
			if (series == null) {
				return StubServer.error("知识点不存在");
			}
			JSONArray episodes = new JSONArray();
			JSONArray all = series.getJSONArray("episodes");
			for (int i = 0; i < all.length(); i++) {
				JSONObject episode = all.getJSONObject(i);
				// Each episode is copied before the host is prefixed. Without the copy, the stored
				// path would gain the prefix again on every call.
				episodes.put(new JSONObject(episode.toString()).put("video",
						"http://www.media-host.example/" + episode.getString("video")));
			}
			return StubServer.ok(new JSONObject().put("id", series.getString("id"))
					.put("title", series.getString("title"))
					.put("clickno", series.getString("clickno")).put("episodes", episodes));
		});
		member("api/video_knowledge/comments", (call, member) -> {
			JSONArray shown = new JSONArray();
			JSONObject series = seriesById(call.get("knowledge_id"));
			// An unknown knowledge_id gives an empty list, not an error.
			for (JSONObject comment : series == null ? new ArrayList<JSONObject>()
					: comments(series)) {
				JSONObject author = memberById(comment.getString("member_id"));
				// Photos stored as a relative path, as editphoto stores them, get the host
				// prefixed; full http urls are passed on unchanged.
				String photo = author.getString("photo");
				shown.put(new JSONObject().put("tid", comment.getString("tid"))
						.put("message", comment.getString("message"))
						.put("create_time", comment.getString("create_time"))
						.put("nickname", author.getString("nickname"))
						.put("logo", photo.startsWith("http") ? photo : "http://www.app.example/" + photo)
						.put("pardant", author.getString("widgets"))
						.put("remember_id", author.getString("id"))
						.put("is_teacher", author.getString("teacher")));
			}
			return StubServer.ok(shown);
		});
		member("api/video_knowledge/add_comment", (call, member) -> {
			// Fails on an unknown series or an empty message.
			if (seriesById(call.get("knowledge_id")) == null || call.get("message").isEmpty()) {
				return StubServer.error("评论失败");
			}
			String message = call.get("message");
			// When reply_tid names an existing comment, the new text quotes it. For example, "ok"
			// replying to Li's "hi" is stored as "ok//@Li:hi".
			JSONObject replied = find("knowledge_comments", "tid", call.get("reply_tid"));
			if (replied != null) {
				message += "//@" + memberById(replied.getString("member_id")).getString("nickname")
						+ ":" + replied.getString("message");
			}
			JSONArray all = data.getJSONArray("knowledge_comments");
			// The new tid is one above the largest existing one, compared as numbers. Tids 3 and 7
			// give 8; with no comments yet, it is 1.
			int tid = 0;
			for (int i = 0; i < all.length(); i++) {
				tid = Math.max(tid, Integer.parseInt(all.getJSONObject(i).getString("tid")));
			}
			all.put(new JSONObject().put("tid", String.valueOf(tid + 1))
					.put("knowledge_id", call.get("knowledge_id"))
					.put("member_id", member.getString("id")).put("message", message)
					.put("create_time", String.valueOf(System.currentTimeMillis() / 1000)));
			return StubServer.ok(null);
		});
		member("api/video_knowledge/del_comment", (call, member) -> {
			JSONObject comment = find("knowledge_comments", "tid", call.get("tid"));
			if (comment == null) {
				return StubServer.error("评论不存在");
			}
			// A member may delete only their own comments.
			if (!comment.getString("member_id").equals(member.getString("id"))) {
				return StubServer.error("只能删除自己的评论");
			}
			JSONArray all = data.getJSONArray("knowledge_comments");
			all.remove(indexOf(all, comment));
			return StubServer.ok(null);
		});
		member("api/video/definitions", (call, member) -> {
			JSONObject series = seriesByUrl(call.get("url"));
			if (series == null) {
				return StubServer.error("没有可下载的视频");
			}
			JSONArray shown = new JSONArray();
			// Answers one entry per definition in the data. Every series must have a download for
			// each definitionValue, or getString throws. videoSize is that file's length on disk.
			for (JSONObject definition : entries("definitions")) {
				String file = series.getJSONObject("downloads").getString(
						definition.getString("definitionValue"));
				shown.put(new JSONObject(definition.toString())
						.put("videoSize", String.valueOf(new File(StubServer.STUBS, file).length()))
						.put("downloadPotency", "video"));
			}
			return StubServer.ok(shown);
		});
		member("api/video/download_url", (call, member) -> {
			JSONObject series = seriesByUrl(call.get("url"));
			if (series == null) {
				return StubServer.error("没有可下载的视频");
			}
			// optString gives an empty string for a definition the series lacks, which selects the
			// error.
			String file = series.getJSONObject("downloads").optString(call.get("definitionValue"));
			return file.isEmpty() ? StubServer.error("没有这种清晰度")
					: StubServer.ok("http://www.media-host.example/" + file);
		});
	}

	JSONObject seriesByUrl(String url) throws Exception {
		return find("knowledge", "url", url);
	}

	public JSONObject seriesById(String id) throws Exception {
		return find("knowledge", "id", id);
	}

	/** Subjects, knowledge series, random videos and the knowledge search. */
	private void knowledge() {
		member("api/subject/my_list", (call, member) -> {
			JSONArray found = new JSONArray();
			for (JSONObject subject : entries("subjects")) {
				// With grade_str, lists the subjects taught in that grade. Without it, lists the
				// subjects whose num is among the member's own.
				boolean wanted = call.params.containsKey("grade_str")
						? contains(subject.getJSONArray("grades"), call.get("grade_str"))
						: contains(member.getJSONArray("subjects"), subject.getString("num"));
				if (wanted) {
					found.put(new JSONObject().put("num", subject.getString("num")).put("subject",
							subject.getString("subject")));
				}
			}
			if (found.length() == 0) {
				return StubServer.error("暂无科目");
			}
			return StubServer.ok(found).put("default_keyword", data.getString("default_keyword"));
		});
		member("api/video_knowledge/union_list", (call, member) -> {
			JSONArray found = new JSONArray();
			for (JSONObject series : entries("knowledge")) {
				if (series.getString("subject").equals(call.get("subject"))) {
					found.put(summary(series));
				}
			}
			JSONObject reply = page(found, call.get("page"), call.get("length"));
			// The reply is paged like the others, but the page's entries are then moved under
			// content.list, and default_keyword is added.
			return reply.put("content", new JSONObject().put("list", reply.getJSONArray("content")))
					.put("default_keyword", data.getString("default_keyword"));
		});
		member("api/video_knowledge/rand_list", (call, member) -> {
			List<JSONObject> all = entries("knowledge");
			// Only the copied list is shuffled, so the stored order of knowledge stays the same.
			// length caps the count; a larger length returns all series.
			Collections.shuffle(all);
			JSONArray list = new JSONArray();
			for (JSONObject series : all.subList(0, Math.min(all.size(),
					Integer.parseInt(call.get("length"))))) {
				list.put(summary(series));
			}
			return StubServer.ok(new JSONObject().put("list", list)).put("default_keyword",
					data.getString("default_keyword"));
		});
		member("api/video_knowledge/hot_search", (call, member) -> {
			JSONArray hot = new JSONArray();
			JSONArray keywords = data.getJSONArray("hot_keywords");
			for (int i = 0; i < keywords.length(); i++) {
				hot.put(new JSONObject().put("knowledge", keywords.getString(i)));
			}
			return StubServer.ok(hot);
		});
		member("api/video_knowledge/search_history", (call, member) -> {
			JSONArray history = new JSONArray();
			for (JSONObject entry : of("search_history", member)) {
				history.put(new JSONObject().put("history", entry.getString("keyword")));
			}
			return StubServer.ok(history);
		});
		member("api/video_knowledge/search", (call, member) -> {
			String keyword = call.get("keyword");
			JSONArray found = new JSONArray();
			for (JSONObject series : entries("knowledge")) {
				// Matches by substring of the title. Each hit carries its current comment count.
				if (series.getString("title").contains(keyword)) {
					found.put(new JSONObject().put("logo", series.getString("img_url"))
							.put("name", series.getString("title"))
							.put("content", series.getString("content"))
							.put("play", series.getString("clickno"))
							.put("comment", String.valueOf(comments(series).size()))
							.put("url", series.getString("url")));
				}
			}
			// Remembered after the search, whether or not anything matched.
			remember("search_history", member, new JSONObject().put("keyword", keyword));
			return StubServer.ok(found);
		});
	}

	/** Adds a keyword to the member's history in the list, dropping its earlier entry. */
	void remember(String list, JSONObject member, JSONObject entry) throws Exception {
		// Any earlier entry of this member with the same keyword is removed first, so each keyword
		// appears once, at the end. For example, history a, b, c plus a search for b gives a, c,
		// b. The entry itself gains the member's id.
		JSONArray all = data.getJSONArray(list);
		for (JSONObject earlier : of(list, member)) {
			if (earlier.getString("keyword").equals(entry.getString("keyword"))) {
				all.remove(indexOf(all, earlier));
			}
		}
		all.put(entry.put("member_id", member.getString("id")));
	}

	/** A series as the lists show it. */
	JSONObject summary(JSONObject series) throws Exception {
		// comment_no and count are computed on each call from the comments and episodes, so they
		// follow additions and deletions.
		return new JSONObject().put("title", series.getString("title"))
				.put("img_url", series.getString("img_url"))
				.put("clickno", series.getString("clickno"))
				.put("comment_no", String.valueOf(comments(series).size()))
				.put("count", String.valueOf(series.getJSONArray("episodes").length()))
				.put("url", series.getString("url"));
	}

	/** The comments on a knowledge series. */
	public List<JSONObject> comments(JSONObject series) throws Exception {
		return where("knowledge_comments",
				comment -> comment.getString("knowledge_id").equals(series.getString("id")));
	}

	static boolean contains(JSONArray array, String value) throws Exception {
		// Strings compare by content.
		return indexOf(array, value) >= 0;
	}

	static int indexOf(JSONArray array, Object value) throws Exception {
		for (int i = 0; i < array.length(); i++) {
			// Strings match by content, while entries taken from data match the very object held
			// at that index.
			if (array.get(i).equals(value)) {
				return i;
			}
		}
		return -1;
	}

	/** The message centre: receive switch, system messages, comment messages. */
	private void messages() {
		member("api/message/set_receive_type", (call, member) -> {
			// Only a member whose teacher field is "1" may change receive_type; it is stored as
			// sent.
			if (!"1".equals(member.getString("teacher"))) {
				return StubServer.error("只有老师可以设置接收评论");
			}
			member.put("receive_type", call.get("flag"));
			return StubServer.ok(null);
		});
		member("api/message/system_message", (call, member) -> {
			JSONArray shown = new JSONArray();
			for (JSONObject message : of("system_messages", member)) {
				// Deleted messages stay in data, flagged is_del, and are hidden here. count is the
				// number shown before paging.
				if (!"1".equals(message.getString("is_del"))) {
					shown.put(message);
				}
			}
			return page(shown, call.get("page"), call.get("length")).put("count", shown.length());
		});
		member("api/message/mark_read_sysmsg", (call, member) -> {
			// Looks only among the member's own messages, so another member's id answers as not
			// found.
			for (JSONObject message : of("system_messages", member)) {
				if (message.getString("id").equals(call.get("msg_id"))) {
					message.put("is_read", "1");
					return StubServer.ok(null);
				}
			}
			return StubServer.error("消息不存在");
		});
		member("api/message/del_all_sysmsg", (call, member) -> {
			for (JSONObject message : of("system_messages", member)) {
				message.put("is_del", "1");
			}
			return StubServer.ok(null);
		});
		member("api/message/comment_message", (call, member) -> {
			JSONArray shown = new JSONArray();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			for (JSONObject message : of("comment_messages", member)) {
				// read is "1" for a comment not yet read: the list marks those
				shown.put(new JSONObject(message.toString())
						.put("create_time", format.format(new Date(
								message.getLong("create_time") * 1000)))
						.put("read", "1".equals(message.getString("is_read")) ? "0" : "1"));
			}
			return page(shown, call.get("page"), call.get("length")).put("count", shown.length());
		});
	}

	/** Grade codes that the profile sends, and the grade names that the app shows. */
	static final String[][] GRADES = {{"0:1:2:", "一年级"}, {"0:1:5:", "二年级"},
			{"0:1:8:", "三年级"}, {"0:1:11:", "四年级"}, {"0:1:14:", "五年级"}, {"0:1:17:", "六年级"},
			{"0:20:21:", "七年级"}, {"0:20:24:", "八年级"}, {"0:20:27:", "九年级"},
			{"0:33:34:", "高一"}, {"0:33:37:", "高二"}, {"0:33:40:", "高三"}};

	/** Log in, profile edits, phone binding, member pages. */
	private void members() {
		server.register("api/member/login", call -> {
			// The username and password must both match. The first matching member is answered, as
			// a copy without the password and with member_id added.
			for (JSONObject member : where("members",
					member -> member.getString("username").equals(call.get("username"))
							&& member.getString("password").equals(call.get("password")))) {
				JSONObject content = new JSONObject(member.toString()).put("member_id",
						member.getString("id"));
				content.remove("password");
				return StubServer.ok(content);
			}
			return StubServer.error("用户名或密码错误");
		});
		member("api/member/editinfo", (call, member) -> {
			// An unknown grade code leaves the grade unchanged. For example, "0:20:24:" stores
			// 八年级.
			for (String[] grade : GRADES) {
				if (grade[0].equals(call.get("grade"))) {
					member.put("grade", grade[1]);
				}
			}
			// sex changes only when sent, but nickname, phone and school are overwritten on every
			// call.
			if (call.params.containsKey("sex")) {
				member.put("sex", Integer.parseInt(call.get("sex")));
			}
			member.put("nickname", call.get("nickname")).put("phone", call.get("phone"))
					.put("school", call.get("school"));
			return StubServer.ok(null);
		});
		member("api/member/editphoto", (call, member) -> {
			byte[] photo = call.files.get("userPhoto");
			if (photo == null || photo.length == 0) {
				return StubServer.error("请选择头像图片");
			}
			// The photo path is stored as keep returns it. The comment list adds the host to such
			// relative paths, while the background gets its host prefix here.
			String path = server.keep("photo.jpg", photo);
			member.put("photo", path);
			return StubServer.ok(path);
		});
		member("api/member/editbgphoto", (call, member) -> {
			byte[] picture = call.files.get("bgphoto");
			if (picture == null || picture.length == 0) {
				return StubServer.error("请选择背景图片");
			}
			String path = server.keep("bg.jpg", picture);
			member.put("bg_img", "http://www.learning-app.example/" + path);
			return StubServer.ok(path);
		});
		member("api/member/editsignature", (call, member) -> {
			member.put("signature", call.get("mysignature"));
			return StubServer.ok(null);
		});
		member("api/sms/send", (call, member) -> {
			// Needs exactly eleven digits.
			if (!call.get("mb").matches("\\d{11}")) {
				return StubServer.error("手机号码不正确");
			}
			// Stores the code the app sent in txt, together with the number and the member.
			// editphone later checks against these records.
			data.getJSONArray("sms").put(new JSONObject().put("mb", call.get("mb"))
					.put("member_id", member.getString("id")).put("code", call.get("txt"))
					.put("text", "【云码】您的验证码：" + call.get("txt") + "，请勿告诉他人。"));
			return StubServer.ok(null);
		});
		member("api/member/editphone", (call, member) -> {
			if (!call.get("phone").matches("\\d{11}")) {
				return StubServer.error("手机号码不正确");
			}
			// Needs a record for this member, number and code. The records stay in sms after a
			// successful change.
			if (where("sms", sms -> sms.getString("member_id").equals(member.getString("id"))
					&& sms.getString("mb").equals(call.get("phone"))
					&& sms.getString("code").equals(call.get("code"))).isEmpty()) {
				return StubServer.error("验证码不正确");
			}
			member.put("phone", call.get("phone"));
			return StubServer.ok(call.get("phone"));
		});
		member("api/member/account_info", (call, member) -> {
			// Shows any member by member_id, not only the caller. A missing subject becomes an
			// empty name through optString.
			JSONObject shown = memberById(call.get("member_id"));
			if (shown == null) {
				return StubServer.error("用户不存在");
			}
			return StubServer.ok(new JSONObject().put("nickname", shown.getString("nickname"))
					.put("sex", shown.getInt("sex")).put("photo", shown.getString("photo"))
					.put("signature", shown.getString("signature"))
					.put("grade", shown.getString("grade")).put("school", shown.getString("school"))
					.put("bg_img", shown.getString("bg_img")).put("widgets", shown.getString("widgets"))
					.put("subject", new JSONObject().put("name", shown.optString("subject"))));
		});
		member("api/teacher/getbooklist", (call, member) -> {
			// The title filter is a substring match, so an empty keyword keeps every video of that
			// member and type.
			JSONArray found = new JSONArray(where("teacher_videos",
					video -> video.getString("member_id").equals(call.get("member_id"))
							&& video.getString("type").equals(call.get("type"))
							&& video.getString("title").contains(call.get("keyword"))));
			return page(found, call.get("pn"), call.get("num")).put("total", found.length());
		});
	}

	/** One page of a list: content holds the entries of page pn (from 1), size to a page. */
	static JSONObject page(JSONArray all, String pn, String size) throws Exception {
		// Pages count from 1. For example, pn 2 and size 10 take entries 10 to 19; a page past the
		// end, or size 0, gives empty content.
		int length = Integer.parseInt(size);
		int from = (Integer.parseInt(pn) - 1) * length;
		JSONArray content = new JSONArray();
		for (int i = from; i < Math.min(all.length(), from + length); i++) {
			content.put(all.get(i));
		}
		return StubServer.ok(content);
	}

	interface MemberApi {
		JSONObject answer(StubServer.Call call, JSONObject member) throws Exception;
	}

	/** A call that needs the member of userToken; an unknown token gets status 2. */
	void member(String path, MemberApi api) {
		// The lookup runs on every call, so a token changed by reset or edits takes effect at
		// once.
		server.register(path, call -> {
			JSONObject member = memberByToken(call.get("userToken"));
			// Both an empty token and an unknown token get the expired reply.
			return member == null ? StubServer.expired() : api.answer(call, member);
		});
	}

	/**
	 * Rereads data.json and replaces the whole state, so every change made by earlier calls is
	 * dropped.
	 */
	synchronized void reset() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(new File(StubServer.STUBS,
				"data.json").toPath()), StandardCharsets.UTF_8));
	}

	public JSONObject memberById(String id) throws Exception {
		return find("members", "id", id);
	}

	public JSONObject memberByToken(String token) throws Exception {
		// An empty token is turned away before searching, so a member stored with an empty token
		// can never match.
		return token.isEmpty() ? null : find("members", "token", token);
	}

	/** The entries of a list that belong to the member. */
	public List<JSONObject> of(String list, JSONObject member) throws Exception {
		// The member's id is compared against each entry's member_id; an entry without member_id
		// throws.
		return where(list, entry -> member.getString("id").equals(entry.getString("member_id")));
	}

	private int unread(String list, JSONObject member) throws Exception {
		int count = 0;
		for (JSONObject message : of(list, member)) {
			if (!"1".equals(message.getString("is_read"))) {
				count++;
			}
		}
		return count;
	}

	/** Compares dotted version names number by number. */
	static int compareVersions(String a, String b) {
		// Missing or non-numeric parts count as 0. "1.2" and "1.2.0" compare equal, and "1.2a"
		// counts as "1.0".
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}

	/**
	 * The pages that the app's web views open under index.php/: the path (and the id that
	 * follows it, or the id parameter), the list that holds them, its id, title and text fields.
	 */
	static final String[][] PAGES = {{"question/", "questions", "id", "title", "text"},
			{"topic/", "special_topics", "id", "title", "content"},
			{"knowledge/", "knowledge", "id", "title", "content"},
			{"notice/", "system_messages", "id", "title", "content"},
			{"video/", "teacher_videos", "id", "title", "title"},
			{"video/", "special_videos", "id", "title", "name"},
			{"book/read", "books", "info_id", "title", "title"},
			{"book/", "books", "info_id", "title", "title"},
			{"special/read", "special_books", "info_id", "title", "title"},
			{"practice/test", "practice_points", "id", "knowledge", "count"}};

	/**
	 * The HTML page at the path: one of PAGES, the search results of the practice search, or
	 * the member's points or answer records; null for none.
	 */
	String page(String path, String query) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// Each pair is split at its first "="; a pair without "=" maps to an empty value. Values
		// are kept as they appear in the query, not URL-decoded.
		for (String pair : query == null ? new String[0] : query.split("&")) {
			params.put(pair.split("=", 2)[0], pair.contains("=") ? pair.split("=", 2)[1] : "");
		}
		// Only the points page and the answer-record page use the member; without one, they show
		// the expired text.
		JSONObject member = memberByToken(params.getOrDefault("userToken", ""));
		if ("api/member/points".equals(path)) {
			return html("我的积分", member == null ? "登录已失效"
					: member.getString("nickname") + " 的积分：" + member.getInt("points"));
		}
		StringBuilder body = new StringBuilder();
		if ("api/exam/answer_record".equals(path)) {
			for (JSONObject record : member == null ? new ArrayList<JSONObject>()
					: of("answer_records", member)) {
				body.append("<p>").append(point(record.getString("point")).getString("knowledge"))
						.append(" 正确率 ").append(record.getString("right_percent")).append("</p>");
			}
			return html("答题记录", member == null ? "登录已失效" : body.toString());
		}
		if ("index.php/practice/search".equals(path)) {
			// Defaults to "-" when no keyword is given, so the results are only the points whose
			// names contain "-".
			for (JSONObject point : pointsNamed(params.getOrDefault("keyword", "-"))) {
				body.append("<p><a href=\"").append(point.getString("url")).append("\">")
						.append(point.getString("knowledge")).append("</a></p>");
			}
			return html("搜索：" + params.get("keyword"), body.toString());
		}
		// Kinds are tried in order, and a kind whose entry is not found falls through to the next.
		// That is how "video/" tries teacher videos, then special videos. It is also why
		// "book/read" precedes "book/": the longer prefix must be tried first so that the id is
		// cut after it.
		for (String[] kind : PAGES) {
			if (!path.startsWith("index.php/" + kind[0])) {
				continue;
			}
			// 10 is the length of "index.php/". For example, "index.php/topic/12" gives id "12".
			// When nothing follows the prefix, the id query parameter is used instead.
			String id = path.substring(10 + kind[0].length());
			JSONObject entry = find(kind[1], kind[2], id.isEmpty() ? params.get("id") : id);
			if (entry != null) {
				body.append("<p>").append(entry.getString(kind[4])).append("</p>");
				JSONArray episodes = entry.optJSONArray("episodes");
				// Only entries with episodes, the knowledge series, get video tags.
				for (int i = 0; episodes != null && i < episodes.length(); i++) {
					body.append("<video src=\"http://www.media-host.example/").append(
							episodes.getJSONObject(i).getString("video")).append("\"></video>");
				}
				return html(entry.getString(kind[3]), body.toString());
			}
		}
		return null;
	}

	/**
	 * Title and body are inserted as given, and the title serves as both the page title and its
	 * heading.
	 */
	static String html(String title, String body) {
		return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>"
				+ body + "</body></html>";
	}
}
