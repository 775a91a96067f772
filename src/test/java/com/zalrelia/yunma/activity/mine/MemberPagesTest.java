/*
 * Checks the public member pages against backend data after logInFirst logs in as the student. The
 * teacher page test walks its knowledge and course tabs, paging, a quick switch between tabs and a
 * keyword search, counting list entries through the local rows helper. The student page test reads
 * the profile fields once they load.
 */
package com.zalrelia.yunma.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelia.yunma.AppTestCase;
import com.zalrelia.yunma.R;
import com.zalrelia.yunma.activity.video.KnowLedgeVideoPlayerActivity;
import com.zalrelia.yunma.activity.video.WebVideoPageActivity;

public class MemberPagesTest extends AppTestCase {

	@Before
	public void logInFirst() {
		logIn("xiaoming", "123456");
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Rows of the list, less its header and footer. */
	private static int rows(ListView list) {
		// Example: an adapter reporting 11 entries with no header and one footer gives 10 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount()
				- list.getFooterViewsCount();
	}

	@Test
	public void teacherPageListsEachTabPageByPageAndByKeyword() throws Exception {
		TeacherInfoActivity page = Robolectric.buildActivity(TeacherInfoActivity.class,
				new Intent().putExtra("member_id", "2")).setup().get();
		ListView list = page.findViewById(R.id.course_listview);
		// The null check keeps rows from being called on a list that has no adapter yet.
		waitUntil(() -> list.getAdapter() != null && rows(list) == 10);
		assertEquals("王老师", text(page, R.id.title_nickname_textview));
		assertEquals("数学", text(page, R.id.second_signature_textview));
		assertEquals("共12个视频", text(page, R.id.num_textview));
		scrollToEnd(list);
		waitUntil(() -> rows(list) == 12);
		// Once all 12 videos are in, the list has no footer left.
		assertEquals(0, list.getFooterViewsCount());

		list.performItemClick(null, 1, 0);
		assertEquals(KnowLedgeVideoPlayerActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		// The tabs are reached through row 0 of the shown list. The course tab lists three videos,
		// and opening one starts WebVideoPageActivity.
		tap(shown(list, 0).findViewById(R.id.course_textview));
		waitUntil(() -> rows(list) == 3 && text(page, R.id.num_textview).equals("共3个视频"));
		list.performItemClick(null, 1, 0);
		Intent video = shadowOf(page).getNextStartedActivity();
		assertEquals(WebVideoPageActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("分数乘法课程 1", title(video.getStringExtra("url")));

		tap(shown(list, 0).findViewById(R.id.knowledge_textview));
		waitUntil(() -> rows(list) == 10 && text(page, R.id.num_textview).equals("共12个视频"));
		// a tab tapped while the other tab's page is on its way lists its own rows alone
		page.findViewById(R.id.course_layout).performClick();
		page.findViewById(R.id.knowledge_layout).performClick();
		waitUntil(() -> rows(list) >= 10);
		settle();
		assertEquals(10, rows(list));
		EditText search = page.findViewById(R.id.search_edittext);
		search.requestFocus();
		shadowOf(page).setCurrentFocus(search);
		search.setText("三角形");
		search.onEditorAction(EditorInfo.IME_ACTION_SEND);
		// A keyword sent from the keyboard narrows the knowledge tab to six videos and updates the
		// count text to match.
		waitUntil(() -> text(page, R.id.num_textview).equals("共6个视频") && rows(list) == 6);
	}

	@Test
	public void studentPageShowsThatStudent() {
		StudentInfoActivity page = Robolectric.buildActivity(StudentInfoActivity.class,
				new Intent().putExtra("member_id", "1")).setup().get();
		waitUntil(() -> text(page, R.id.nickname_textview).equals("小明"));
		assertEquals("实验小学", text(page, R.id.school_textview));
		assertEquals("一年级", text(page, R.id.grade_textview));
		assertEquals("好好学习", text(page, R.id.signature_textview));
	}
}
