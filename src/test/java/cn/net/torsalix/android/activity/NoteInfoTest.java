/*
 * Drives the note detail, image note and channel detail screens under Robolectric, with server
 * replies supplied by the Stubs rule and Hangzhou as the current city. Each test reaches its
 * screen through the normal route: a channel list click, AppCache keys, or the intent the list
 * fired. It then waits on asynchronous loads with until, loads and loaded before checking text,
 * WebView JavaScript calls, comment lists and dialog toasts.
 */
package cn.net.torsalix.android.activity;

import static cn.net.torsalix.android.activity.Browse.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.RatingBar;
import cn.net.torsalix.android.R;
import cn.net.torsalix.android.Stubs;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.domain.Note;
import cn.net.torsalix.android.webapi.NoteDataApi;

/**
 * 攻略详细（NoteInfoActivity）、图片游记（ImageActivity 和它的点评列表）和频道详细（ChannelInfo）。
 * 攻略 302 只有一张图，301 有两张。
 */
@RunWith(RobolectricTestRunner.class)
public class NoteInfoTest {

	/**
	 * A fresh Stubs rule per test; OfflineTest shows that stopping it makes network calls fail.
	 */
	@Rule
	public final Stubs stubs = new Stubs();

	@Before
	public void setUp() throws Exception {
		// Every test runs with Hangzhou chosen, which is why screen titles come out as "杭州-"
		// followed by the item name.
		chooseCity("杭州");
	}

	/** “美食”频道里的攻略：后台取来后打开详细，显示简介、正文，点评页写一条 */
	@Test
	public void noteFromChannelList() throws Exception {
		// Logging in comes first because the test ends by posting a review; noteIdFromAppCache
		// only reads comments and skips it.
		login();
		// Channel 202 "美食" is opened expecting 2 rows, and row 1 is note 杭帮菜.
		ListView rows = (ListView) channels(202L, "美食", 2).findViewById(R.id.listview_id);
		assertEquals("杭帮菜", row(rows, 1, R.id.item_notelist_title));
		// The view argument is null; only position 1 and id 1 reach the item listener.
		rows.performItemClick(null, 1, 1);
		// started checks that the click fired an intent for NoteInfoActivity, and open then builds
		// the activity from that same intent.
		final NoteInfoActivity info = open(started(NoteInfoActivity.class));
		// The title arrives asynchronously, so assertions wait for the city and note names joined
		// by a hyphen.
		until(() -> "杭州-杭帮菜".equals(text(info, R.id.module_top_title)));
		// The note summary is shown in noteinfo_note_time.
		assertEquals("西湖醋鱼、东坡肉。", text(info, R.id.noteinfo_note_time));
		// Half a second of main-looper time lets the body reach the WebView as a JavaScript call.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The body text is passed as a quoted string argument to getHotspotInfo.
		assertEquals("javascript:getHotspotInfo(\"楼外楼、知味观都值得一去。\")", page(info));

		// The right-hand radio button switches to the review page, and its form is usable only
		// once comment_tag is visible.
		info.findViewById(R.id.noteinfo_radio_right).performClick();
		until(() -> info.findViewById(R.id.comment_tag).getVisibility() == View.VISIBLE);
		((RatingBar) info.findViewById(R.id.evaLevel)).setRating(5);
		type(info, R.id.editContent, "醋鱼地道");
		info.findViewById(R.id.addBt).performClick();
		final ListView comments = (ListView) info.findViewById(R.id.commentList);
		// Two rows means the existing comment plus the one just posted, and the new one sits at
		// row 0.
		until(() -> comments.getAdapter().getCount() == 2);
		assertEquals("醋鱼地道", row(comments, 0, R.id.commentContext));
	}

	/** 攻略列表（NoteListActivity）和活动（LeziyouActivityInfo）在 AppCache 的 noteId 里交来攻略的 id */
	@Test
	public void noteIdFromAppCache() throws Exception {
		// The note is fetched straight through NoteDataApi, so no list screen is involved.
		Note note = NoteDataApi.getNote(301L);
		// Both keys are filled because the intent below carries no extras, so the id can only come
		// from AppCache.
		AppCache.put("noteId", note.getId());
		AppCache.put("selectNote", note);
		final NoteInfoActivity info = open(intent(NoteInfoActivity.class));
		info.findViewById(R.id.noteinfo_radio_right).performClick();
		final ListView comments = (ListView) info.findViewById(R.id.commentList);
		// Note 301 has two comments, with "路线很实用。" listed first.
		until(() -> comments.getAdapter().getCount() == 2);
		assertEquals("路线很实用。", row(comments, 0, R.id.commentContext));
	}

	/** 图片游记：画廊里两张图，选中哪张正文换成哪张的说明；点评载入网页，点评列表另开一页 */
	@Test
	public void imageNote() throws Exception {
		// Only create() runs at first, so the comment JavaScript call made during creation can be
		// checked before start and resume.
		ActivityController<ImageActivity> controller = Robolectric.buildActivity(ImageActivity.class, imageNote301()).create();
		final ImageActivity image = controller.get();
		loads(image, "javascript:getCMList(");
		assertTrue(page(image).contains("路线很实用。"));
		// The rest of the lifecycle is run so the gallery can load its pictures.
		controller.start().resume().visible();
		loaded(image);
		final Gallery gallery = (Gallery) image.findViewById(R.id.gallery);
		// Note 301 is the one with two pictures.
		assertEquals(2, gallery.getAdapter().getCount());

		// Picking the second picture replaces the page text with that picture's caption, which is
		// titled 苏堤.
		gallery.setSelection(1);
		loads(image, "\"title\":\"苏堤\"");

		// bt1 opens the comment list as a separate CommentListActivity.
		image.findViewById(R.id.bt1_id).performClick();
		CommentListActivity list = open(started(CommentListActivity.class));
		ListView rows = (ListView) list.findViewById(R.id.commentListView);
		rows(rows, 1);
		assertEquals("路线很实用。", row(rows, 0, R.id.commentContext));
	}

	/** 图片游记里写点评和补充内容（登录后），点评写入后网页里的点评重新载入 */
	@Test
	public void imageNoteCommentAndAddedContent() throws Exception {
		// Writing a review and added content from the image note both happen after login.
		login();
		final ImageActivity image = open(imageNote301());
		assertEquals("杭州-一日游西湖", text(image, R.id.module_top_title));
		// The buttons are pressed only after the pictures finish loading and the progress bar is
		// gone.
		loaded(image);
		// bt2 shows the review dialog, which is fetched as the latest AlertDialog.
		image.findViewById(R.id.bt2_id).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((RatingBar) dialog.findViewById(R.id.evaLevelRBar)).setRating(4);
		((EditText) dialog.findViewById(R.id.content)).setText("断桥人很多");
		dialog.findViewById(R.id.submit).performClick();
		// The review is accepted pending moderation, and the page then reloads its comments to
		// include the new text.
		assertEquals("点评成功,等待审核。", toast());
		loads(image, "断桥人很多");

		// bt3 shows a second dialog for adding content to the note.
		image.findViewById(R.id.bt3_id).performClick();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.add_content)).setText("冬天去看残雪");
		dialog.findViewById(R.id.submitAddContent).performClick();
		assertEquals("补充成功", toast());
	}

	/** 频道详细：标题、正文，频道没有位置，不显示导航和位置 */
	@Test
	public void channelInfo() throws Exception {
		// Channel 201 "景点" has six rows; the click on row 4 must start ChannelInfo for channel
		// 213.
		ListView rows = (ListView) channels(201L, "景点", 6).findViewById(R.id.listview_id);
		rows.performItemClick(null, 4, 4);
		Intent started = started(ChannelInfo.class);
		// A default of 0 means a missing extra fails the check instead of passing by chance.
		assertEquals(213L, started.getLongExtra("CHANNELID", 0));
		final ChannelInfo info = open(started);
		until(() -> "杭州-西湖文化".equals(text(info, R.id.module_top_title)));
		// Half a second of main-looper time lets the body reach the WebView before page is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(page(info), page(info).contains("白居易筑白堤"));
		// Without a location the navigation and position buttons are GONE, while btn_action4 stays
		// visible.
		assertEquals(View.GONE, info.findViewById(R.id.btn_action1).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.btn_action2).getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.btn_action4).getVisibility());
	}

	/** 频道列表里的“一日游西湖”：有两张图，打开图片游记 */
	private Intent imageNote301() throws Exception {
		// Row 2 of the same six-row "景点" list is note 301, which opens as an ImageActivity
		// carrying NOTEID 301.
		ListView rows = (ListView) channels(201L, "景点", 6).findViewById(R.id.listview_id);
		rows.performItemClick(null, 2, 2);
		Intent started = started(ImageActivity.class);
		assertEquals(301L, started.getLongExtra("NOTEID", 0));
		return started;
	}

	/** 等图片载完 */
	private static void loaded(final ImageActivity image) throws Exception {
		// A GONE progress layout is the sign that the gallery pictures have loaded.
		until(() -> image.findViewById(R.id.ProgessBar_layout).getVisibility() == View.GONE);
	}
}
