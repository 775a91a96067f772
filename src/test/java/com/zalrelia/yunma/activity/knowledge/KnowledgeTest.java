/*
 * Walks the knowledge section from the home screen's second menu item. It covers the subject grid,
 * one subject's series list paged by scrolling, the random two-column list with its change button
 * and retry dialog, and keyword search with its hot keywords and history. Every test logs in and
 * opens the grid in @Before. The row counts and texts asserted below come from the test server's
 * seeded data, and each wait covers a reply that arrives on the app's threads.
 */
package com.zalrelia.yunma.activity.knowledge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.zalrelia.yunma.AppTestCase;
import com.zalrelia.yunma.R;
import com.zalrelia.yunma.activity.video.KnowLedgeVideoPlayerActivity;
import com.zalrelia.yunma.activity.video.WebVideoPageActivity;

public class KnowledgeTest extends AppTestCase {

	private GetSubjectActivity subjects;

	/** From the home screen's knowledge item to the subject grid. */
	@Before
	public void openSubjects() throws Exception {
		subjects = menu(home("xiaoming", "123456"), 1, GetSubjectActivity.class);
	}

	/** The names in the random list's two-column rows. */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// Each adapter row holds two cells, so five rows give ten names, in row order.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			names.add(text(row, R.id.first_knowledge_name_textview));
			names.add(text(row, R.id.second_knowledge_name_textview));
		}
		return names;
	}

	@Test
	public void subjectGridShowsEverySubjectTheMemberHas() {
		GridView grid = subjects.findViewById(R.id.subject_gridview);
		// rows gives -1 until the grid has an adapter, so this waits for the loaded subjects
		// rather than for an empty grid.
		waitUntil(() -> rows(grid) == 3);
		assertEquals("语文", text(grid.getAdapter().getView(0, null, grid), R.id.subject_textview));
		assertEquals("英语", text(grid.getAdapter().getView(2, null, grid), R.id.subject_textview));
	}

	@Test
	public void subjectListPagesThroughAllItsSeries() {
		GridView grid = subjects.findViewById(R.id.subject_gridview);
		waitUntil(() -> rows(grid) == 3);
		// Position 1 is the second subject, whose series screen is titled 数学.
		grid.performItemClick(null, 1, 1);
		SubjectKnowledgeActivity series = next(subjects, SubjectKnowledgeActivity.class);
		assertEquals("数学", text(series.getWindow().getDecorView(), R.id.title_textview));
		ListView list = series.findViewById(R.id.knowledge_listview);
		waitUntil(() -> rows(list) == 15);
		scrollToEnd(list);
		// The first page gives 15 rows, and scrolling to the last row loads the next page,
		// reaching 18. The list must have no footer left at that point.
		waitUntil(() -> rows(list) == 18);
		assertEquals(0, list.getFooterViewsCount());

		// With no header or footer, position 17 is the 18th and last series, and its page url is
		// passed on as the url extra.
		list.performItemClick(null, 17, 17);
		assertEquals("http://www.app.example/index.php/knowledge/22",
				shadowOf(series).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void randomListChangesOnHaveAChangeAndACellOpensThePlayer() {
		subjects.findViewById(R.id.go_to_see_textview).performClick();
		Knowledge random = next(subjects, Knowledge.class);
		ListView list = random.findViewById(R.id.knowledge_listview);
		waitUntil(() -> rows(list) == 5);
		List<String> first = names(list);
		// tapped twice before the first new list comes: one list is shown
		random.findViewById(R.id.change_layout).performClick();
		random.findViewById(R.id.change_layout).performClick();
		waitUntil(() -> rows(list) == 5 && !names(list).equals(first));
		// Settling lets any reply still due from the second tap land before the count is checked
		// again.
		settle();
		assertEquals(5, rows(list));

		// The row is built from the adapter before the tap, so that the first cell's name can be
		// compared with the player's title extra.
		View row = list.getAdapter().getView(0, null, list);
		tap(shown(list, 0).findViewById(R.id.first_knowledge_logo_imageview));
		Intent player = shadowOf(random).getNextStartedActivity();
		assertEquals(KnowLedgeVideoPlayerActivity.class.getName(),
				player.getComponent().getClassName());
		assertEquals(text(row, R.id.first_knowledge_name_textview), player.getStringExtra("title"));
	}

	@Test
	public void failedRandomListOffersARetryThatLoadsIt() throws Exception {
		JSONArray series = server.backend.data.getJSONArray("knowledge");
		// Without the knowledge data the random list's request fails; the array is kept so it can
		// be put back before the retry.
		server.backend.data.remove("knowledge");
		subjects.findViewById(R.id.go_to_see_textview).performClick();
		Knowledge random = next(subjects, Knowledge.class);
		// Waits for a showing dialog that carries the confirm id, which is the retry offer.
		waitUntil(() -> showingDialog() != null && showingDialog().findViewById(
				R.id.call_alertdialog_confirm_textview) != null);
		server.backend.data.put("knowledge", series);
		// The data is restored first, so the retry that the confirm button starts receives the
		// five rows.
		showingDialog().findViewById(R.id.call_alertdialog_confirm_textview).performClick();
		ListView list = random.findViewById(R.id.knowledge_listview);
		waitUntil(() -> rows(list) == 5);
	}

	/** Opens the search entry page from the random list's search bar. */
	private SearchKnowledgeVideo openSearch() {
		subjects.findViewById(R.id.go_to_see_textview).performClick();
		Knowledge random = next(subjects, Knowledge.class);
		random.findViewById(R.id.search_layout).performClick();
		return next(random, SearchKnowledgeVideo.class);
	}

	/**
	 * Waits for the results screen that the entry page starts and returns its one-page result
	 * list.
	 */
	private ListView results(SearchKnowledgeVideo entry) {
		SearchKnowledge search = next(entry, SearchKnowledge.class);
		return search.findViewById(R.id.search_result_one_page_listview);
	}

	@Test
	public void typedAndHotKeywordsListMatchesAndEnterTheHistory() {
		SearchKnowledgeVideo entry = openSearch();
		((EditText) entry.findViewById(R.id.search_edittext)).setText("分数");
		entry.findViewById(R.id.search_textview).performClick();
		ListView typed = results(entry);
		waitUntil(() -> rows(typed) == 3);
		View row = typed.getAdapter().getView(0, null, typed);
		assertEquals("分数乘法", text(row, R.id.knowledge_name_textview));
		tap(shown(typed, 0).findViewById(R.id.knowledge_name_textview));
		// The page is started by the results screen, which is reached here as the list's context.
		Intent page = shadowOf((Activity) typed.getContext()).getNextStartedActivity();
		assertEquals(WebVideoPageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://www.app.example/index.php/knowledge/5", page.getStringExtra("url"));

		SearchKnowledgeVideo again = openSearch();
		ListView hot = again.findViewById(R.id.hot_search_listview);
		waitUntil(() -> rows(hot) == 3);
		View hotRow = hot.getAdapter().getView(0, null, hot);
		assertEquals("三角形", text(hotRow, R.id.second_hot_textview));
		// Tapping a hot keyword searches for it at once, just as typing it and pressing search
		// does; here it matches one row.
		hotRow.findViewById(R.id.second_hot_textview).performClick();
		ListView tapped = results(again);
		waitUntil(() -> rows(tapped) == 1);

		// A third entry page lists the history, where the two keywords searched earlier sit at
		// positions 1 and 2 in the order they were searched.
		ListView history = openSearch().findViewById(R.id.history_search_listview);
		waitUntil(() -> rows(history) == 3);
		assertEquals("分数", text(history.getAdapter().getView(1, null, history),
				R.id.history_textview));
		assertEquals("三角形", text(history.getAdapter().getView(2, null, history),
				R.id.history_textview));
	}

	@Test
	public void keywordWithNoMatchShowsNoRows() {
		SearchKnowledgeVideo entry = openSearch();
		((EditText) entry.findViewById(R.id.search_edittext)).setText("火星");
		entry.findViewById(R.id.search_textview).performClick();
		SearchKnowledge search = next(entry, SearchKnowledge.class);
		ListView list = search.findViewById(R.id.search_result_one_page_listview);
		// Waiting for 0 rather than checking at once matters, because rows is -1 until the adapter
		// is set.
		waitUntil(() -> rows(list) == 0);
		assertEquals("共0个结果", text(search.getWindow().getDecorView(),
				R.id.search_result_textview));
	}
}
