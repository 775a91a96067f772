/*
 * Covers the practice centre, the practice search page and the collection pages, starting each
 * test from the home screen of the logged-in student. The screens load from the test backend, and
 * the tests wait on list row counts and texts. Clicks that open a practice are checked through
 * opened, which takes the next started intent, requires PracticeActivity and returns its url, so
 * each such call uses up one intent. Some tests edit or remove backend data to reach empty,
 * failing or no-subject cases, and put some of it back afterwards.
 */
package com.zalrelia.yunma.activity.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.zalrelia.yunma.AppTestCase;
import com.zalrelia.yunma.R;
import com.zalrelia.yunma.activity.main.MainActivity;
import com.zalrelia.yunma.activity.mine.MyCollectionActivity;
import com.zalrelia.yunma.activity.video.WebVideoPageActivity;
import com.zalrelia.yunma.views.LoadingDialog;

public class PracticeTest extends AppTestCase {

	/**
	 * This is the suffix that each expected practice url for the logged-in student ends with.
	 */
	private static final String TOKEN = "&userToken=token-xiaoming";

	private MainActivity main;

	@Before
	public void openHome() throws Exception {
		main = home("xiaoming", "123456");
	}

	/** The url of the practice page that the activity opened last. */
	private static String opened(Activity from) {
		// getNextStartedActivity removes the intent it returns, so two calls in a row look at two
		// different starts.
		Intent page = shadowOf(from).getNextStartedActivity();
		assertEquals(PracticeActivity.class.getName(), page.getComponent().getClassName());
		return page.getStringExtra("url");
	}

	/**
	 * Reads the text view with the given id from each row. Each row is built afresh from the
	 * adapter, with no view to reuse.
	 */
	private static List<String> texts(AbsListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < rows(list); i++) {
			texts.add(text(list.getAdapter().getView(i, null, list), id));
		}
		return texts;
	}

	@Test
	public void practiceCentreShowsSubjectsRecordAndHotListAndSwitchingSubjectChangesThem()
			throws Exception {
		Exercise exercise = menu(main, 2, Exercise.class);
		View screen = exercise.getWindow().getDecorView();
		ListView hot = exercise.findViewById(R.id.recommend_listview);
		// The wait covers both the six hot rows and the recommendation text, since the checks
		// below read each.
		waitUntil(() -> rows(hot) == 6 && text(screen, R.id.recommend_name_textview).length() > 0);
		assertEquals("语文", text(screen, R.id.subject_textview));
		assertEquals("古诗默写练习", text(screen, R.id.recommend_name_textview));
		assertEquals("80%", text(screen, R.id.right_rate_textview));
		AbsListView subjects = exercise.findViewById(R.id.subject_listview);
		assertEquals(4, rows(subjects));

		exercise.findViewById(R.id.anser_conetent_layout).performClick();
		// peek leaves the intent in place, so opened can still take it and the practice page can
		// be built from the same intent.
		Intent record = shadowOf(exercise).peekNextStartedActivity();
		assertEquals("http://www.learning-app.example/index.php/practice/test?id=17" + TOKEN,
				opened(exercise));
		PracticeActivity page = Robolectric.buildActivity(PracticeActivity.class, record).setup()
				.get();
		// The practice page loads the url it was given into its web view.
		assertEquals(record.getStringExtra("url"), shadowOf((WebView) page.findViewById(
				R.id.practice_webview)).getLastLoadedUrl());
		assertEquals("古诗默写练习", title(record.getStringExtra("url")));
		hot.performItemClick(null, 1, 1);
		assertEquals("http://www.learning-app.example/index.php/practice/test?id=3" + TOKEN,
				opened(exercise));

		// Subject 1 brings its own record, 三角形面积测试 at 60%, and again six hot rows.
		subjects.performItemClick(null, 1, 1);
		waitUntil(() -> "三角形面积测试".equals(text(screen, R.id.recommend_name_textview)));
		assertEquals("60%", text(screen, R.id.right_rate_textview));
		waitUntil(() -> rows(hot) == 6);

		// Subject 2 has no record: the empty text shows and the record layout is hidden.
		subjects.performItemClick(null, 2, 2);
		waitUntil(() -> exercise.findViewById(R.id.anser_null_textview).getVisibility()
				== View.VISIBLE);
		assertEquals(View.GONE, exercise.findViewById(R.id.anser_conetent_layout).getVisibility());
	}

	@Test
	public void practiceCentreOfAMemberWithNoSubjectsSaysSoAndLeavesNoLoadingDialog()
			throws Exception {
		// An empty subjects array on the member makes the centre answer with a toast. After
		// settle, no LoadingDialog may still be showing.
		server.backend.memberById("1").put("subjects", new JSONArray());
		menu(main, 2, Exercise.class);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		settle();
		assertFalse(ShadowDialog.getShownDialogs().stream()
				.anyMatch(dialog -> dialog instanceof LoadingDialog && dialog.isShowing()));
	}

	private UserSearchActivity openSearch() {
		main.findViewById(R.id.main_search_imageview).performClick();
		return next(main, UserSearchActivity.class);
	}

	@Test
	public void searchPagesHotItemsShowsAndDeletesHistoryAndFindsByKeyword() throws Exception {
		UserSearchActivity search = openSearch();
		AbsListView hot = search.findViewById(R.id.usersearch_gradeview);
		waitUntil(() -> rows(hot) == 6);
		List<String> first = texts(hot, R.id.hot_search_item_textview);
		// The change button pages the hot items: 6, then 6 others, then 2, so 14 in all, and the
		// fourth page wraps back to the first 6.
		search.findViewById(R.id.usersharech_change).performClick();
		// until the next page comes the grid holds no cell that an old item would stand behind
		assertEquals(0, hot.getCount());
		waitUntil(() -> rows(hot) == 6 && !texts(hot, R.id.hot_search_item_textview).equals(first));
		search.findViewById(R.id.usersharech_change).performClick();
		waitUntil(() -> rows(hot) == 2);
		search.findViewById(R.id.usersharech_change).performClick();
		waitUntil(() -> texts(hot, R.id.hot_search_item_textview).equals(first));
		hot.performItemClick(null, 0, 0);
		assertEquals("http://www.learning-app.example/index.php/practice/test?id=1" + TOKEN,
				opened(search));

		ListView history = search.findViewById(R.id.usershearch_history_listview);
		// The history holds one earlier keyword, 乘法. Clicking it opens a practice page titled
		// 搜索：乘法.
		waitUntil(() -> rows(history) == 1);
		assertEquals("乘法", text(history.getAdapter().getView(0, null, history),
				R.id.history_search_item_textview));
		history.performItemClick(null, 0, 0);
		assertEquals("搜索：乘法", title(opened(search)));
		// Deleting the history shows the empty view and leaves the member with no practice_history
		// records on the server.
		search.findViewById(R.id.usersharech_delete).performClick();
		waitUntil(() -> search.findViewById(R.id.history_list_null).getVisibility()
				== View.VISIBLE);
		JSONObject member = server.backend.memberById("1");
		assertEquals(0, server.backend.of("practice_history", member).size());

		// Searching with an empty field gives only the prompt toast.
		search.findViewById(R.id.usersearch_imageview).performClick();
		assertEquals("请输入你想搜索的内容", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.usersearch_edittext)).setText("面积");
		search.findViewById(R.id.usersearch_imageview).performClick();
		ListView results = search.findViewById(R.id.usersearch_listview);
		waitUntil(() -> rows(results) == 2);
		assertEquals("三角形面积测试", text(results.getAdapter().getView(0, null, results),
				R.id.user_search_item_textview));
		// Clicking row 1 opens the practice with id 11, and 面积 is saved as the newest history
		// keyword.
		results.performItemClick(null, 1, 1);
		assertEquals("http://www.learning-app.example/index.php/practice/test?id=11" + TOKEN,
				opened(search));
		assertEquals("面积", server.backend.of("practice_history", member).get(0)
				.getString("keyword"));
		View found = search.findViewById(R.id.usersearch_listview_linearLayout);
		View none = search.findViewById(R.id.usersearch_null);
		((EditText) search.findViewById(R.id.usersearch_edittext)).setText("没有这个");
		// A keyword with no match shows the empty view and hides the results.
		search.findViewById(R.id.usersearch_imageview).performClick();
		waitUntil(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, found.getVisibility());
		((EditText) search.findViewById(R.id.usersearch_edittext)).setText("面积");
		// The adapter from before the repeat search is kept, so the wait can tell when a new one
		// has been set.
		Object before = results.getAdapter();
		search.findViewById(R.id.usersearch_imageview).performClick();
		waitUntil(() -> results.getAdapter() != before);
		assertEquals(View.VISIBLE, found.getVisibility());
		assertEquals(View.GONE, none.getVisibility());
		// 面积 is held once, after 没有这个
		assertEquals(2, server.backend.of("practice_history", member).size());
	}

	@Test
	public void hotListWithNoDataIsNotAskedForAgainAndAgain() throws Exception {
		// With practice_hot empty, the page gets nothing to show. The ids are then put back and
		// the page settles again, which shows whether it asks again on its own.
		JSONArray hotIds = server.backend.data.getJSONArray("practice_hot");
		server.backend.data.put("practice_hot", new JSONArray());
		UserSearchActivity search = openSearch();
		settle();
		server.backend.data.put("practice_hot", hotIds);
		settle();
		// The grid is still at -1 rows after the data was restored, so no new request filled it.
		assertEquals(-1, rows((AbsListView) search.findViewById(R.id.usersearch_gradeview)));
	}

	@Test
	public void searchThatFailsToReachTheServerSaysSo() throws Exception {
		UserSearchActivity search = openSearch();
		JSONArray points = server.backend.data.getJSONArray("practice_points");
		// Removing practice_points makes the keyword search fail, which must show the
		// connection_failed string as a toast. The data is put back at the end.
		server.backend.data.remove("practice_points");
		((EditText) search.findViewById(R.id.usersearch_edittext)).setText("面积");
		search.findViewById(R.id.usersearch_imageview).performClick();
		waitUntil(() -> app.getString(R.string.connection_failed).equals(
				ShadowToast.getTextOfLatestToast()));
		server.backend.data.put("practice_points", points);
	}

	@Test
	public void myCollectionOpensPracticeFavouritesPageByPageAndListsCollectedVideos()
			throws Exception {
		main.findViewById(R.id.main_collection_linearlayout).performClick();
		MyCollectionActivity collection = next(main, MyCollectionActivity.class);
		collection.findViewById(R.id.practice_collection_relaticelayout).performClick();
		PracticeCollection favourites = next(collection, PracticeCollection.class);
		ListView cells = favourites.findViewById(R.id.content_listview);
		// The favourites open on one row. Subject 1 gives six rows on its first page and eight
		// after scrolling.
		waitUntil(() -> rows(cells) == 1);
		ListView subjects = favourites.findViewById(R.id.subject_listview);
		subjects.performItemClick(null, 1, 1);
		waitUntil(() -> rows(cells) == 6);
		scrollToEnd(cells);
		waitUntil(() -> rows(cells) == 8);
		View row = cells.getAdapter().getView(0, null, cells);
		// Row 0 holds two favourites: its first reads 共6题, and tapping its second opens the
		// practice with id 2.
		assertEquals("共6题", text(row, R.id.first_knowledge_num_textview));
		tap(shown(cells, 0).findViewById(R.id.second_knowledge_textview));
		assertEquals("http://www.learning-app.example/index.php/practice/test?id=2" + TOKEN,
				opened(favourites));
		// the last row has one favourite: reused, its second slot shows nothing
		View last = cells.getAdapter().getView(7, row, cells);
		// Because row 0's view had its second slot filled, this check fails if the adapter leaves
		// that slot as it was instead of hiding it.
		assertEquals(View.INVISIBLE, last.findViewById(R.id.second_knowledge_layout)
				.getVisibility());

		// The video tab lists two collected videos on the same screen. The first opens
		// WebVideoPageActivity with its book url, whose page title is 一年级数学 第12单元.
		collection.findViewById(R.id.syn_video_collection_relaticelayout).performClick();
		ListView videos = collection.findViewById(R.id.collection_content_listview);
		waitUntil(() -> rows(videos) == 2);
		assertEquals("一年级数学第12单元", text(videos.getAdapter().getView(0, null,
				videos), R.id.browse_content_textview));
		videos.performItemClick(null, 0, 0);
		Intent page = shadowOf(collection).getNextStartedActivity();
		assertEquals(WebVideoPageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://www.app.example/index.php/book/b12", page.getStringExtra("url"));
		assertEquals("一年级数学 第12单元", title(page.getStringExtra("url")));
	}
}
