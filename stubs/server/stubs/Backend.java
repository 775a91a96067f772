/*
 * The state and the calls of the backend replacement (see StubServer): members, the start-up
 * ad, the app version and messages, seeded from stubs/data.json and kept in memory while it runs.
 */
package stubs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;

public class Backend {

	private final StubServer server;
	/** The whole state: the data file as read, then changed by the calls. */
	public JSONObject data;

	Backend(StubServer server) {
		this.server = server;
		member("api/member/index", (call, member) -> StubServer.ok(new JSONObject()
				.put("nickname", member.getString("nickname")).put("photo", member.getString("photo"))
				.put("grade", member.getString("grade")).put("sex", member.getInt("sex"))
				.put("phone", member.getString("phone"))));
		server.register("api/ad/index", call -> StubServer.ok(null).put("data",
				data.getJSONObject("ads").optJSONObject(call.get("plate"))));
		server.register("api/version/isnewandriod", call -> {
			JSONObject version = data.getJSONObject("version");
			if (compareVersions(call.get("version_id"), version.getString("name")) >= 0) {
				return StubServer.ok(null).put("errorTopic", "");
			}
			File apk = new File(StubServer.STUBS, version.getString("file"));
			return StubServer.ok(new JSONObject().put("name", version.getString("name"))
					.put("file", "http://www.app.example/" + version.getString("file"))
					.put("description", version.getString("description"))
					.put("file_size", apk.length())).put("errorTopic", "needupdate");
		});
		member("api/message/at_new", (call, member) -> {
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
	}

	interface MemberApi {
		JSONObject answer(StubServer.Call call, JSONObject member) throws Exception;
	}

	/** A call that needs the member of userToken; an unknown token gets status 2. */
	void member(String path, MemberApi api) {
		server.register(path, call -> {
			JSONObject member = memberByToken(call.get("userToken"));
			return member == null ? StubServer.expired() : api.answer(call, member);
		});
	}

	synchronized void reset() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(new File(StubServer.STUBS,
				"data.json").toPath()), StandardCharsets.UTF_8));
	}

	public JSONObject memberByToken(String token) throws Exception {
		JSONArray members = data.getJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			if (!token.isEmpty() && token.equals(members.getJSONObject(i).getString("token"))) {
				return members.getJSONObject(i);
			}
		}
		return null;
	}

	/** The entries of a list that belong to the member. */
	public java.util.List<JSONObject> of(String list, JSONObject member) throws Exception {
		java.util.List<JSONObject> mine = new java.util.ArrayList<JSONObject>();
		JSONArray all = data.getJSONArray(list);
		for (int i = 0; i < all.length(); i++) {
			if (member.getString("id").equals(all.getJSONObject(i).getString("member_id"))) {
				mine.add(all.getJSONObject(i));
			}
		}
		return mine;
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

	/** The HTML pages it serves; null for none. */
	String page(String path) {
		return null;
	}
}
