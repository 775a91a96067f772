/*
 * Walks the home menu's course screens against the test backend: menu entry 0 opens the
 * synchronous courses, 3 the special topics and 4 the experiments. Each test waits for list rows
 * to arrive from the server, taps rows or images, follows the started activity, and checks titles,
 * row counts and the URLs handed to web or video pages. Paging is tested by scrolling a list to
 * its end and counting the rows that follow. Switching grade, level or subject must replace a list
 * rather than add to it. Where a response might still be on its way, settle is called after the
 * wait and the count is checked again.
 */
package com.zalrelia.yunma.activity.synchronousproject;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zalrelia.yunma.AppTestCase;
import com.zalrelia.yunma.R;
import com.zalrelia.yunma.activity.experiment.ExperimentActivity;
import com.zalrelia.yunma.activity.experiment.ExperimentListActivity;
import com.zalrelia.yunma.activity.main.MainActivity;
import com.zalrelia.yunma.activity.special.GradeSpecialActivity;
import com.zalrelia.yunma.activity.special.SpecialActivity;
import com.zalrelia.yunma.activity.special.SpecialSubjectListActivity;
import com.zalrelia.yunma.activity.video.WebVideoPageActivity;
import com.zalrelia.yunma.activity.web.WebViewActivity;

/** The synchronous courses, special topics and experiments of the home screen's menu. */
public class CoursesTest extends AppTestCase {

	private MainActivity main;

	@Before
	public void openHome() throws Exception {
		main = home("xiaoming", "123456");
	}

	@Test
	public void courseScreenListsBooksOfGradeAndSubjectPageByPageAndABookOpensItsPage()
			throws Exception {
		SynchronousProjectActivity courses = menu(main, 0, SynchronousProjectActivity.class);
		View screen = courses.getWindow().getDecorView();
		AbsListView subjects = courses.findViewById(R.id.synchronous_project_subject_gridview);
		ListView books = courses.findViewById(R.id.synchronous_project_listview);
		// The default grade and subject, 一年级 and 语文, list two books, and four subjects are
		// offered.
		waitUntil(() -> rows(books) == 2);
		assertEquals("一年级", text(screen, R.id.choose_grade_textview));
		assertEquals("语文", text(screen, R.id.synchronous_project_subject_textview));
		assertEquals(4, rows(subjects));

		// The subject at position 1 lists five books on its first page. Scrolling to the end loads
		// a second page with one more, six in all.
		subjects.performItemClick(null, 1, 1);
		waitUntil(() -> rows(books) == 5);
		scrollToEnd(books);
		waitUntil(() -> rows(books) == 6);
		assertEquals("一年级数学 第1单元", text(row(books, 0),
				R.id.synchronous_project_item1_textview));
		// Tapping the first book's image opens a web page titled with the book's name.
		tap(shown(books, 0).findViewById(R.id.synchronous_project_item1_imageview));
		WebViewActivity page = next(courses, WebViewActivity.class);
		assertEquals("一年级数学 第1单元", text(page.getWindow().getDecorView(),
				R.id.webview_title_textview));
		String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.wap_webView))
				.getLastLoadedUrl();
		// The URL carries the book id b1, page 1 and fm=ios.
		assertEquals("http://www.app.example/index.php/book/read?id=b1&page=1&fm=ios", url);
		// The page the test server serves at that URL has the same title as the book row.
		assertEquals("一年级数学 第1单元", title(url));

		// Choosing grade two in the popup resets the subject to 语文 and replaces the six rows with
		// that grade's single book.
		courses.findViewById(R.id.choose_grade_textview).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(
				R.id.grade_two_textview).performClick();
		waitUntil(() -> "语文".equals(text(screen, R.id.synchronous_project_subject_textview))
				&& rows(books) == 1);
		// Once pending work has run, the count is still one, so no late answer for the earlier
		// grade or page added rows.
		settle();
		assertEquals(1, rows(books));
		assertEquals("二年级语文 第2单元", text(row(books, 0),
				R.id.synchronous_project_item2_textview));
	}

	@Test
	public void gradeWithoutSubjectsShowsTheServersText() {
		// With the stored grade cleared, no subjects come back. The screen shows a toast reading
		// 暂无科目 and stays open instead of finishing.
		pref("grade", "");
		SynchronousProjectActivity courses = menu(main, 0, SynchronousProjectActivity.class);
		waitUntil(() -> "暂无科目".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(false, courses.isFinishing());
	}

	@Test
	public void specialTopicOpensItsBooksAndABookItsListOrItsPage() throws Exception {
		SpecialActivity special = menu(main, 3, SpecialActivity.class);
		ListView topics = special.findViewById(R.id.special_listview);
		waitUntil(() -> rows(topics) == 2);
		// Two topics are listed, and the first is 小升初数学冲刺.
		assertEquals("小升初数学冲刺", text(row(topics, 0), R.id.title_textview));

		// The first topic's first book opens a video list of four rows titled 分数应用题, whose first
		// row shows 20人在学.
		topics.performItemClick(null, 0, 0);
		GradeSpecialActivity videoTopic = next(special, GradeSpecialActivity.class);
		ListView books = videoTopic.findViewById(R.id.book_listview);
		waitUntil(() -> rows(books) == 2);
		tap(shown(books, 0).findViewById(R.id.books_list_image_format_item_imageview1));
		SpecialSubjectListActivity videos = next(videoTopic, SpecialSubjectListActivity.class);
		ListView list = videos.findViewById(R.id.special_subject_list_listview);
		waitUntil(() -> rows(list) == 4);
		assertEquals("分数应用题", text(videos.getWindow().getDecorView(),
				R.id.special_subject_title_textview));
		assertEquals("20人在学", text(row(list, 0), R.id.num_textview));

		// The second topic is tapped on the special screen, which is still alive after the first
		// topic opened. Its only row's text opens a web page for special s22, page 1, titled 宋词入门.
		topics.performItemClick(null, 1, 1);
		GradeSpecialActivity bookTopic = next(special, GradeSpecialActivity.class);
		ListView pages = bookTopic.findViewById(R.id.book_listview);
		waitUntil(() -> rows(pages) == 1);
		tap(shown(pages, 0).findViewById(R.id.books_list_image_format_item_textview2));
		WebViewActivity page = next(bookTopic, WebViewActivity.class);
		// Checks the URL handed over in the intent's "url" extra, not one loaded by a WebView.
		assertEquals("http://www.app.example/index.php/special/read?id=s22&page=1&fm=ios",
				page.getIntent().getStringExtra("url"));
		assertEquals("宋词入门", title(page.getIntent().getStringExtra("url")));
	}

	/** Taps a row of a video list and checks that its own page opens under its title. */
	private void rowOpensItsPage(SpecialSubjectListActivity videos, int position, String title)
			throws Exception {
		ListView list = videos.findViewById(R.id.special_subject_list_listview);
		// Rows count from 0, so position 1 needs at least two rows before the click.
		waitUntil(() -> rows(list) > position);
		list.performItemClick(null, position, position);
		WebVideoPageActivity page = next(videos, WebVideoPageActivity.class);
		// The video page's title label and the page served at its URL must both name the tapped
		// row.
		assertEquals(title, text(page.getWindow().getDecorView(), R.id.video_name_textview));
		assertEquals(title, title(page.getIntent().getStringExtra("url")));
	}

	@Test
	public void specialAndExperimentVideoRowsOpenTheirOwnPages() throws Exception {
		SpecialActivity special = menu(main, 3, SpecialActivity.class);
		ListView topics = special.findViewById(R.id.special_listview);
		waitUntil(() -> rows(topics) == 2);
		topics.performItemClick(null, 0, 0);
		GradeSpecialActivity topic = next(special, GradeSpecialActivity.class);
		ListView books = topic.findViewById(R.id.book_listview);
		waitUntil(() -> rows(books) == 2);
		tap(shown(books, 0).findViewById(R.id.books_list_image_format_item_imageview1));
		// The second row of the first topic's video list is lesson 2 of 分数应用题.
		rowOpensItsPage(next(topic, SpecialSubjectListActivity.class), 1, "分数应用题 第2讲");

		ExperimentActivity experiment = menu(main, 4, ExperimentActivity.class);
		// a tile opens its list once the subjects' ids have come
		settle();
		experiment.findViewById(R.id.experiment_physical_linearlayout).performClick();
		ExperimentListActivity physics = next(experiment, ExperimentListActivity.class);
		ListView list = physics.findViewById(R.id.experiment_listview);
		waitUntil(() -> rows(list) == 10);
		settle();
		row(list, 0).performClick();
		// The first physics experiment opens its video list, whose first row is lesson 1 of
		// 测量物体的长度.
		rowOpensItsPage(next(physics, SpecialSubjectListActivity.class), 0, "测量物体的长度 第1讲");
	}

	@Test
	public void experimentTilesOpenTheirSubjectsListWhoseTabsSwitchLevelAndWhichPages() {
		ExperimentActivity experiment = menu(main, 4, ExperimentActivity.class);
		settle();
		experiment.findViewById(R.id.experiment_chemistry_linearlayout).performClick();
		// The chemistry tile passes the subject code hx in the intent's "subject" extra. That
		// intent is only inspected and popped, so the next one taken is the physics list's.
		assertEquals("hx", shadowOf(experiment).getNextStartedActivity().getStringExtra("subject"));
		experiment.findViewById(R.id.experiment_physical_linearlayout).performClick();
		ExperimentListActivity physics = next(experiment, ExperimentListActivity.class);
		View screen = physics.getWindow().getDecorView();
		ListView list = physics.findViewById(R.id.experiment_listview);
		AbsListView subjects = physics.findViewById(R.id.experiment_subject_listview);
		// a level tapped before the first list has come lists that level alone
		physics.findViewById(R.id.experiment_highschool_textview).performClick();
		waitUntil(() -> rows(list) == 3);
		// Settling and counting again checks that the three high-school rows stay once pending
		// responses are handled.
		settle();
		assertEquals(3, rows(list));
		// Junior school gives ten rows, the subject label 物理, and four subject choices headed by
		// 全部.
		physics.findViewById(R.id.experiment_juniorschool_textview).performClick();
		waitUntil(() -> rows(list) == 10);
		settle();
		assertEquals(10, rows(list));
		assertEquals("物理", text(screen, R.id.experiment_subject_textview));
		assertEquals(4, rows(subjects));
		assertEquals("全部", text(row(subjects, 0), R.id.subject_textview));
		// Scrolling to the end fetches the next page: ten rows plus two make twelve.
		scrollToEnd(list);
		waitUntil(() -> rows(list) == 12);

		// Switching level replaces the list. High school is back to three rows, the first being
		// 验证牛顿第二定律（1）, and junior again starts from ten, not twelve.
		physics.findViewById(R.id.experiment_highschool_textview).performClick();
		waitUntil(() -> rows(list) == 3);
		assertEquals("验证牛顿第二定律（1）", text(row(list, 0),
				R.id.books_list_list_format_item_name_textview));
		physics.findViewById(R.id.experiment_juniorschool_textview).performClick();
		waitUntil(() -> rows(list) == 10);
		// The first junior row opens its list of two videos.
		row(list, 0).performClick();
		SpecialSubjectListActivity videos = next(physics, SpecialSubjectListActivity.class);
		waitUntil(() -> rows((ListView) videos.findViewById(R.id.special_subject_list_listview))
				== 2);

		// Choosing 全部 at subject position 0 updates the label and reloads the ten rows.
		subjects.performItemClick(null, 0, 0);
		waitUntil(() -> "全部".equals(text(screen, R.id.experiment_subject_textview))
				&& rows(list) == 10);
	}
}
