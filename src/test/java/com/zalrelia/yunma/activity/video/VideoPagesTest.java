/*
 * Covers the video screens reached from menu entry 1, the subjects screen. The random-video list
 * and the series list open the native player, which has episodes and comments. Search results open
 * the web video page and its download flow. Helper methods walk the navigation that several tests
 * share and return the screen reached. chooser and network read and set platform state through
 * Robolectric shadows. Comment checks look at the list rows and at the backend's stored comments
 * for series 5. A download is followed into DownloadService, which the test builds and starts
 * itself from the recorded intent, and the saved file is compared with the stub it was served
 * from.
 */
package com.zalrelia.yunma.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.zalrelia.yunma.AppTestCase;
import com.zalrelia.yunma.R;
import com.zalrelia.yunma.activity.knowledge.GetSubjectActivity;
import com.zalrelia.yunma.activity.knowledge.Knowledge;
import com.zalrelia.yunma.activity.knowledge.SearchKnowledge;
import com.zalrelia.yunma.activity.knowledge.SearchKnowledgeVideo;
import com.zalrelia.yunma.activity.knowledge.SubjectKnowledgeActivity;
import com.zalrelia.yunma.constant.Constants;
import com.zalrelia.yunma.service.DownloadService;
import com.zalrelia.yunma.views.NotWifiDialog;

public class VideoPagesTest extends AppTestCase {

	private GetSubjectActivity subjects;

	@Before
	public void openSubjects() throws Exception {
		subjects = menu(home("xiaoming", "123456"), 1, GetSubjectActivity.class);
	}

	private static String playing(KnowLedgeVideoPlayerActivity player) {
		// Fails unless the player's VideoView is in the started state, then returns the URI it was
		// given. Callers thus check both that playback began and which file it plays.
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		return video.getVideoURIString();
	}

	/** The player of 分数乘法, the first series of 数学, which has comments. */
	private KnowLedgeVideoPlayerActivity openFractionPlayer() {
		GridView grid = subjects.findViewById(R.id.subject_gridview);
		// The grid gets its adapter once the subjects have arrived; position 1 is then tapped.
		waitUntil(() -> grid.getAdapter() != null);
		grid.performItemClick(null, 1, 1);
		SubjectKnowledgeActivity series = next(subjects, SubjectKnowledgeActivity.class);
		ListView list = series.findViewById(R.id.knowledge_listview);
		waitUntil(() -> list.getAdapter() != null);
		list.performItemClick(null, 0, 0);
		KnowLedgeVideoPlayerActivity player = next(series, KnowLedgeVideoPlayerActivity.class);
		ListView comments = player.findViewById(R.id.comment_listview);
		// The player is returned only after this series' two comments have loaded.
		waitUntil(() -> comments.getAdapter().getCount() == 2);
		return player;
	}

	@Test
	public void randomVideoOpensInPlayerWithEpisodesAndChoosingOnePlaysIt() throws Exception {
		subjects.findViewById(R.id.go_to_see_textview).performClick();
		Knowledge random = next(subjects, Knowledge.class);
		ListView cells = random.findViewById(R.id.knowledge_listview);
		waitUntil(() -> cells.getAdapter() != null);
		tap(shown(cells, 0).findViewById(R.id.first_knowledge_logo_imageview));
		KnowLedgeVideoPlayerActivity player = next(random, KnowLedgeVideoPlayerActivity.class);
		ListView episodes = player.findViewById(R.id.yunma_video_catlog_listview);
		waitUntil(() -> episodes.getAdapter().getCount() == 3);
		String title = text(player.getWindow().getDecorView(), R.id.video_name_textview);
		// Episode rows put "第N集 " before the video's title. The play marker shows on the first
		// row, the one playing.
		assertEquals("第1集 " + title, text(row(episodes, 0), R.id.catlog_item_classname_aaa));
		assertEquals(View.VISIBLE, row(episodes, 0).findViewById(R.id.catlog_item_playimage)
				.getVisibility());
		assertEquals("http://www.media-host.example/files/episode-1.mp4", playing(player));
		// The comment count label fills in once the comments arrive.
		waitUntil(() -> text(player.getWindow().getDecorView(), R.id.comment_num_textview)
				.startsWith("评论("));

		// Choosing position 2 plays episode-3 at once and moves the marker from row 0 to row 2.
		episodes.performItemClick(null, 2, 2);
		assertEquals("http://www.media-host.example/files/episode-3.mp4", playing(player));
		assertEquals(View.GONE, row(episodes, 0).findViewById(R.id.catlog_item_playimage)
				.getVisibility());
		assertEquals(View.VISIBLE, row(episodes, 2).findViewById(R.id.catlog_item_playimage)
				.getVisibility());
	}

	@Test
	public void oldCommentShowsItsBeijingTimeAndLeavesTheAppsTimeZoneAlone() {
		// Saved so the finally block can restore it, since every test in the JVM shares the
		// default zone.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			ListView comments = openFractionPlayer().findViewById(R.id.comment_listview);
			// The comment's time is shown in Beijing time even though the default zone is Berlin.
			// The next check shows that formatting did not change the default zone.
			assertEquals("2025-12-01 16:00:00", text(row(comments, 0), R.id.comment_time_time));
			assertEquals("Europe/Berlin", TimeZone.getDefault().getID());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void postedCommentAndReplyAreKeptOnServerAndOwnCommentCanBeDeleted()
			throws Exception {
		KnowLedgeVideoPlayerActivity player = openFractionPlayer();
		ListView comments = player.findViewById(R.id.comment_listview);
		CharSequence teacherSays = ((TextView) row(comments, 0).findViewById(
				R.id.comment_content_textview)).getText();
		// The first comment's stored text contains [e1], as the quoted reply below shows, and its
		// row holds exactly one ImageSpan.
		assertEquals(1, ((Spanned) teacherSays).getSpans(0, teacherSays.length(),
				ImageSpan.class).length);

		EditText box = player.findViewById(R.id.comment_edittext);
		box.setText("我学会了");
		player.findViewById(R.id.send_textview).performClick();
		// The posted comment is added as the third row.
		waitUntil(() -> comments.getAdapter().getCount() == 3);
		assertEquals("我学会了", text(row(comments, 2), R.id.comment_content_textview));

		row(comments, 0).findViewById(R.id.comment_reply_layout).performClick();
		// Tapping reply on row 0 addresses the box to 王老师 through its hint.
		waitUntil(() -> String.valueOf(box.getHint()).contains("王老师"));
		box.setText("为什么");
		player.findViewById(R.id.send_textview).performClick();
		waitUntil(() -> comments.getAdapter().getCount() == 4);
		List<JSONObject> kept = server.backend.comments(server.backend.seriesById("5"));
		assertEquals("我学会了", kept.get(2).getString("message"));
		// The stored reply is the typed text, then //@, the author's name, a colon and the quoted
		// original. member_id 1 is the logged-in member.
		assertEquals("为什么//@王老师:这一集讲得很清楚[e1]", kept.get(3).getString("message"));
		assertEquals("1", kept.get(3).getString("member_id"));

		// On the member's own comment, the reply action reads 删除. Tapping it deletes the comment,
		// leaving three in the list and on the server.
		assertEquals("删除", text(row(comments, 2), R.id.comment_reply_textview));
		row(comments, 2).findViewById(R.id.comment_reply_layout).performClick();
		waitUntil(() -> comments.getAdapter().getCount() == 3);
		assertEquals(3, server.backend.comments(server.backend.seriesById("5")).size());
	}

	/** The web video page of a result of a search for 分数. */
	private WebVideoPageActivity openSearchResult(int position) {
		subjects.findViewById(R.id.search_layout).performClick();
		SearchKnowledgeVideo entry = next(subjects, SearchKnowledgeVideo.class);
		((EditText) entry.findViewById(R.id.search_edittext)).setText("分数");
		entry.findViewById(R.id.search_textview).performClick();
		SearchKnowledge search = next(entry, SearchKnowledge.class);
		ListView results = search.findViewById(R.id.search_result_one_page_listview);
		waitUntil(() -> results.getAdapter() != null);
		tap(shown(results, position).findViewById(R.id.knowledge_video_logo_imageview));
		return next(search, WebVideoPageActivity.class);
	}

	/** The 高清 row of the download chooser that the page's download button opens. */
	private View highDefinition(WebVideoPageActivity page) {
		page.findViewById(R.id.download_imageview).performClick();
		waitUntil(() -> chooser() != null);
		View rows = chooser().getContentView().findViewById(
				R.id.layout_dialog_download_definition_linearlayout);
		// Index 1 counts from 0, so this is the second row of the chooser.
		return ((android.view.ViewGroup) rows).getChildAt(1);
	}

	private PopupWindow chooser() {
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		// Returns null both when no popup was ever shown and when the latest one has been
		// dismissed, so waits and null checks can use it.
		return popup != null && popup.isShowing() ? popup : null;
	}

	private void network(int type) {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// Marks a connected network of the given type as the active one; the download button's
		// behaviour depends on this type.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void searchResultOpensWebVideoPageWhereAChosenDefinitionDownloads() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		WebVideoPageActivity page = openSearchResult(0);
		assertEquals("分数乘法", text(page.getWindow().getDecorView(), R.id.video_name_textview));
		String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.wap_video_webView))
				.getLastLoadedUrl();
		assertEquals("http://www.app.example/index.php/knowledge/5", url);
		// The served page has the series title and three video tags: splitting on "<video src="
		// gives four pieces.
		assertTrue(page(url).contains("<title>分数乘法</title>")
				&& page(url).split("<video src=").length == 4);
		// An unknown series id gets no page.
		assertNull(page("http://www.app.example/index.php/knowledge/99"));

		View hd = highDefinition(page);
		// The 高清 row shows the size of that definition's file.
		assertEquals("高清（48.83KB）", text(hd, R.id.layout_dialog_download_definition_textview));
		hd.findViewById(R.id.layout_dialog_download_definition_relativelayout).performClick();
		// Tapping a row picks the definition, and the separate download button then starts the
		// service.
		chooser().getContentView().findViewById(R.id.layout_dialog_download_textview)
				.performClick();
		waitUntil(() -> shadowOf(page).peekNextStartedService() != null);
		Intent download = shadowOf(page).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());

		// Robolectric only records started services, so the test builds DownloadService with the
		// recorded intent and delivers its start command itself. The service stops itself when it
		// is done.
		DownloadService service = Robolectric.buildService(DownloadService.class, download)
				.create().startCommand(0, 1).get();
		waitUntil(() -> shadowOf(service).isStoppedBySelf());
		File video = new File(Environment.getExternalStorageDirectory()
				+ Constants.PublicConstants.VIDEO_SAVE_PATH, "video-hd.mp4");
		// The saved file has exactly the stub file's length.
		assertEquals(new File("stubs/files/video-hd.mp4").length(), video.length());
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// The last broadcast sent is the download-finished action.
		assertEquals(Constants.BroadcastReceiverActions.ACTION_DOWNLOAD_FINISH,
				broadcasts.get(broadcasts.size() - 1).getAction());
		// another series offers its own files
		assertEquals("高清（8.79KB）", text(highDefinition(openSearchResult(1)),
				R.id.layout_dialog_download_definition_textview));
	}

	@Test
	public void onAMobileNetworkTheDownloadWaitsForTheUsersYes() {
		network(ConnectivityManager.TYPE_MOBILE);
		WebVideoPageActivity page = openSearchResult(0);
		page.findViewById(R.id.download_imageview).performClick();
		settle();
		// On mobile data, the download button shows NotWifiDialog instead of the chooser, and
		// cancelling leaves no chooser.
		assertTrue(showingDialog() instanceof NotWifiDialog);
		assertNull(chooser());
		showingDialog().findViewById(R.id.not_use_wifi_dialog_cancel_textview).performClick();
		settle();
		assertNull(chooser());

		page.findViewById(R.id.download_imageview).performClick();
		// Confirming the same dialog opens the definition chooser.
		showingDialog().findViewById(R.id.not_use_wifi_dialog_confirm_textview).performClick();
		waitUntil(() -> chooser() != null);
	}
}
