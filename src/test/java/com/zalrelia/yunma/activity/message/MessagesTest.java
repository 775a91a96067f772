/*
 * Drives the message screens against the test backend. Each test logs in through
 * openMessageCentre, which waits for the home screen's sys_msg preference before tapping into
 * MyMessageActivity. The tests then check views against records read or edited through
 * server.backend. They rely on memberById and of returning the backend's own JSON objects, so a
 * put on one changes what the app is served next, and a read sees what the app wrote. The checks
 * cover the unread dots, the teacher's receive switch, paging and deleting system messages, and
 * the comment list.
 */
package com.zalrelia.yunma.activity.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelia.yunma.AppTestCase;
import com.zalrelia.yunma.R;
import com.zalrelia.yunma.activity.main.MainActivity;
import com.zalrelia.yunma.views.TwoButtonDialog;

public class MessagesTest extends AppTestCase {

	/** Logs in, lets the home screen count the messages, and opens the message centre. */
	private MyMessageActivity openMessageCentre(String username, String password)
			throws Exception {
		MainActivity main = home(username, password);
		// The centre is opened only once sys_msg holds the counts from the home screen, since the
		// dot checks depend on them.
		waitUntil(() -> !pref("sys_msg").isEmpty());
		main.findViewById(R.id.main_message_relativelayout).performClick();
		// The click only records an intent, so the centre is built from that intent and receives
		// the same extras the home screen put in it.
		return Robolectric.buildActivity(MyMessageActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/**
	 * Clicks the row with the given id on from, then returns what next yields for the screen type
	 * given.
	 */
	private <T extends Activity> T open(Activity from, int row, Class<T> screen) {
		from.findViewById(row).performClick();
		return next(from, screen);
	}

	@Test
	public void messageCentreShowsTheDotsThatTheServerCountsSet() throws Exception {
		MyMessageActivity centre = openMessageCentre("xiaoming", "123456");
		assertEquals(View.VISIBLE, centre.findViewById(R.id.system_point).getVisibility());
		assertEquals(View.VISIBLE, centre.findViewById(R.id.mine_point).getVisibility());
		assertEquals("@我的评论", ((TextView) centre.findViewById(R.id.mine_message_textview))
				.getText().toString());

		// opening the centre marked everything read on the server
		pref("sys_msg", "");
		MyMessageActivity again = openMessageCentre("xiaoming", "123456");
		assertEquals(View.GONE, again.findViewById(R.id.system_point).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.mine_point).getVisibility());
	}

	@Test
	public void teacherSwitchSetsReceiveTypeOnServerAndARefusalIsShown() throws Exception {
		// wanglaoshi is the teacher account, whose backend record is member 2.
		MyMessageActivity centre = openMessageCentre("wanglaoshi", "654321");
		View button = centre.findViewById(R.id.mine_message_button);
		assertEquals(View.VISIBLE, button.getVisibility());
		JSONObject teacher = server.backend.memberById("2");
		button.performClick();
		// One click turns receiving off: the server record's receive_type becomes "0", and the
		// same value is kept in the receive_type preference.
		waitUntil(() -> "0".equals(teacher.optString("receive_type")));
		assertEquals("0", pref("receive_type"));

		// With the teacher flag cleared on the server, the next click is refused with the toast
		// and receive_type stays at "0".
		teacher.put("teacher", "0");
		button.performClick();
		waitUntil(() -> "只有老师可以设置接收评论".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", teacher.getString("receive_type"));
	}

	@Test
	public void systemListPagesOpensAMessageMarkingItReadAndDeletesAll() throws Exception {
		MyMessageActivity centre = openMessageCentre("xiaoming", "123456");
		JSONObject member = server.backend.memberById("1");
		List<JSONObject> messages = server.backend.of("system_messages", member);
		// Only the second message is made unread, so the second row is expected to show its dot.
		messages.get(1).put("is_read", "0");

		SystemMsgActivity system = open(centre, R.id.system_message, SystemMsgActivity.class);
		ListView list = system.findViewById(R.id.system_msglist_listview);
		// The first page holds ten of the twelve messages, and the other two come with the next
		// page.
		waitUntil(() -> rows(list) == 10);
		View secondRow = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, secondRow.findViewById(R.id.system_point_imageview)
				.getVisibility());
		// the second page fails to come; the retry that the dialog offers brings it
		JSONArray all = server.backend.data.getJSONArray("system_messages");
		// With the list gone from the backend data, the next-page request fails and a
		// TwoButtonDialog appears. The data is put back before confirming, so the retry brings the
		// list to 12.
		server.backend.data.remove("system_messages");
		scrollToEnd(list);
		waitUntil(() -> showingDialog() instanceof TwoButtonDialog);
		server.backend.data.put("system_messages", all);
		showingDialog().findViewById(R.id.call_alertdialog_confirm_textview).performClick();
		waitUntil(() -> rows(list) == 12);

		// Clicking the second message starts TestActivity with the message url in the web extra,
		// and that page shows the message title.
		list.performItemClick(null, 1, 1);
		Intent page = shadowOf(system).getNextStartedActivity();
		assertEquals(TestActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(messages.get(1).getString("url"), page.getStringExtra("web"));
		TestActivity shown = Robolectric.buildActivity(TestActivity.class, page).setup().get();
		assertEquals(messages.get(1).getString("title"),
				((TextView) shown.findViewById(R.id.jpsush_title)).getText().toString());
		assertEquals(messages.get(1).getString("title"), title(page.getStringExtra("web")));
		// Opening the message also marks it read on the server, after which a freshly built row 1
		// hides its dot.
		waitUntil(() -> "1".equals(messages.get(1).optString("is_read")));
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(
				R.id.system_point_imageview).getVisibility());

		// Delete-all asks for confirmation. Once it is confirmed, the list empties and each of the
		// member's messages is flagged is_del "1" on the server.
		system.findViewById(R.id.sysmsg_delete_imageView1).performClick();
		showingDialog().findViewById(R.id.call_alertdialog_confirm_textview).performClick();
		waitUntil(() -> rows(list) == 0);
		for (JSONObject message : messages) {
			assertEquals("1", message.getString("is_del"));
		}
	}

	@Test
	public void commentListShowsTheMembersCommentsWithTheirUnreadDots() throws Exception {
		MyMessageActivity centre = openMessageCentre("xiaoming", "123456");
		// Only the first comment is made unread, so of the two rows only row 0 shows a dot.
		server.backend.of("comment_messages", server.backend.memberById("1")).get(0)
				.put("is_read", "0");
		MsgListActivity comments = open(centre, R.id.mine_message, MsgListActivity.class);
		ListView list = comments.findViewById(R.id.msglist_listview);
		waitUntil(() -> rows(list) == 2);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("王老师", ((TextView) first.findViewById(R.id.minemsg_Comment_textview))
				.getText().toString());
		assertEquals(View.VISIBLE,
				first.findViewById(R.id.mine_item_point_imageview).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(
				R.id.mine_item_point_imageview).getVisibility());
		assertEquals("@我的评论", ((TextView) comments.findViewById(R.id.minemsg_list_title))
				.getText().toString());
	}
}
