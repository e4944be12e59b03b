/*
 * Drives the hotspot detail screen under Robolectric against the stubbed server set up by the
 * Stubs rule, with the city chosen before each test. Most tests open the same hotspot through
 * lake(), then act on its views and check views, toasts, started intents or server-side data.
 * lake() starts the activity with hotspot, channel and update extras and returns only after the
 * title shows. Loading, image downloads, comment posts and favourite saves finish later than the
 * click that starts them. So checks on their results go through until() or an explicit idling of
 * the main looper, not straight after the click.
 */
package cn.net.torsalix.android.activity;

import static cn.net.torsalix.android.activity.Browse.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import cn.net.torsalix.android.R;
import cn.net.torsalix.android.Stubs;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.domain.Comment;
import cn.net.torsalix.android.view.ImageBrowseActivity;
import cn.net.torsalix.android.webapi.CommentDataApi;
import cn.net.torsalix.android.webapi.FavDataApi;

/**
 * 热点详细（HotspotInfoActivity，即 CommonInfoActivity）：正文、图片、讲解、点评、收藏。
 * 打开方式同频道列表里的“西湖”（热点 101，频道 203）。
 */
@RunWith(RobolectricTestRunner.class)
public class HotspotInfoTest {

	@Rule
	public final Stubs stubs = new Stubs();

	@Before
	public void setUp() throws Exception {
		// The hotspot, channel and comment ids below belong to this city's seed data, so the city
		// must be chosen before any activity opens.
		chooseCity("杭州");
	}

	/** 标题、开放时间、正文、两张图、讲解；点图片全屏浏览，点讲解出现播放条 */
	@Test
	public void showsTheHotspot() throws Exception {
		final HotspotInfoActivity info = lake();
		// The opening-time text is already set once the title has loaded; the body is checked only
		// after more time passes.
		assertTrue(text(info, R.id.noteinfo_note_time).startsWith("开放时间：00:00 到 24:00\n"));
		assertEquals(View.GONE, info.findViewById(R.id.ProgessBar_layout).getVisibility());
		// Advancing the main looper clock by half a second lets delayed main-thread work run
		// before the page is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The page text is the failure message, so a mismatch shows what the web view actually
		// received.
		assertTrue(page(info), page(info).startsWith("javascript:getHotspotInfo(\"杭州的城市名片。\")"));
		// Two images give two indicator buttons: the second is shown and the third stays hidden.
		assertEquals(View.VISIBLE, info.findViewById(R.id.noteinfo_img_radiobtn2).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.noteinfo_img_radiobtn3).getVisibility());

		info.findViewById(R.id.noteinfo_note_image).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent browse = started(ImageBrowseActivity.class);
		// The image browser receives the big versions (suffix _b) of both images, in order.
		assertArrayEquals(new String[] { "upload/img/i405_b.png", "upload/img/i406_b.png" }, browse.getStringArrayExtra("imgs"));
		ImageBrowseActivity full = open(browse);
		final Gallery strip = (Gallery) full.findViewById(R.id.gra);
		assertEquals(2, strip.getAdapter().getCount());
		// Asking the adapter for the second view starts its image load; the wait ends once the
		// drawable is set.
		until(() -> ((ImageView) strip.getAdapter().getView(1, null, strip)).getDrawable() != null);

		assertEquals(View.VISIBLE, info.findViewById(R.id.btn_action2).getVisibility());
		// Every media source is given empty media info so the shadow player accepts the audio and
		// can play it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		info.findViewById(R.id.noteinfo_video).performClick();
		// Tapping the audio button adds exactly one play bar to the bar container.
		assertEquals(1, ((ViewGroup) info.findViewById(R.id.noteinfo_videobar)).getChildCount());
		// 声音下好就播放；条上看得见的播放键点了暂停
		final View play = info.findViewById(R.id.media_video_button);
		// The stop drawable on the button means playback has started.
		until(() -> shadowOf(play.getBackground()).getCreatedFromResId() == R.drawable.btn_video_stop);
		// A short idle lets layout run, so a non-zero height shows the button is really laid out
		// and not merely present.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(play.getHeight() > 0);
		play.performClick();
		// One click swaps the background to the start drawable, meaning playback is paused.
		assertEquals(R.drawable.btn_video_start, shadowOf(play.getBackground()).getCreatedFromResId());
	}

	/** 没有讲解的热点不显示讲解按钮 */
	@Test
	public void noAudioButtonWithoutAudio() throws Exception {
		// Hotspot 103 in channel 205 has no audio in the seed data.
		Intent intent = intent(HotspotInfoActivity.class);
		intent.putExtra("HOTSPOTID", 103L);
		intent.putExtra("CHANNELID", 205L);
		final HotspotInfoActivity info = open(intent);
		// The title joins the city and hotspot names, so seeing it means the hotspot has loaded.
		loaded(info, "杭州-楼外楼");
		assertEquals(View.GONE, info.findViewById(R.id.btn_action2).getVisibility());
	}

	/** 点评页列出点评；登录后写一条，提交后列表重新载入，有自己这条待审核的 */
	@Test
	public void listsAndPostsComments() throws Exception {
		// Logging in first lets the comment get past the login check and reach the server.
		login();
		HotspotInfoActivity info = lake();
		final ListView list = comments(info);
		assertEquals("小杭", row(list, 0, R.id.memberName));
		assertEquals("风景很美，值得一去。", row(list, 0, R.id.commentContext));

		// A four-star rating with text goes through the same path a user would take.
		post(info, 4, "湖边散步很舒服");
		// The list reloads to three rows after the post, and the newest row comes first.
		until(() -> list.getAdapter().getCount() == 3);
		assertEquals("评论成功!", toast());
		assertEquals("湖边散步很舒服", row(list, 0, R.id.commentContext));
		// 会员自己的点评里也有它，带着热点的名称
		List<Comment> mine = CommentDataApi.getMemberComments(1001L);
		assertEquals("湖边散步很舒服", mine.get(mine.size() - 1).getContent());
		assertEquals("西湖", mine.get(mine.size() - 1).getTargetName());
	}

	/** 点评的错误路径：未登录去登录，没有评分、空内容不提交，服务器拒绝时提示失败 */
	@Test
	public void commentErrors() throws Exception {
		HotspotInfoActivity info = lake();
		comments(info);
		// Posted while logged out, the comment is refused with a toast and the register screen is
		// started.
		post(info, 4, "不错");
		assertEquals("请先登录！", toast());
		started(UserRegister.class);

		login();
		// A zero rating is refused before the text is looked at.
		post(info, 0, "不错");
		assertEquals("给个评分吧！", toast());
		// Whitespace-only content counts as too short.
		post(info, 3, "   ");
		assertEquals("评论内容不能太少！", toast());
		// Neither refused post reached the server: its list for hotspot 101 still holds a single
		// entry.
		assertEquals(1, CommentDataApi.getCommonList(0, 2, 101L).size());

		// 服务器上没有的会员
		AppConfig.getInstance().setStore("MEMBER_ID", "999");
		post(info, 3, "不错");
		until(() -> "评论失败!".equals(toast()));
		// The failed post adds nothing on the server either.
		assertEquals(1, CommentDataApi.getCommonList(0, 2, 101L).size());
	}

	/** 收藏和取消收藏：本地记录和服务器上的会员收藏都跟着变 */
	@Test
	public void addsAndRemovesFavourite() throws Exception {
		login();
		HotspotInfoActivity info = lake();
		final CheckBox fav = (CheckBox) info.findViewById(R.id.noteinfo_fav);
		// The hotspot starts unfavourited for this member.
		assertFalse(fav.isChecked());
		fav.performClick();
		// The local record for member "1001" and channel "203" confirms the save; the server's
		// collect list then holds one entry.
		until(() -> DaoFactory.getFavChannelDao().isFavChannel("1001", "203"));
		assertEquals(1, new FavDataApi().getCollectList(1001L).size());

		// The second click unticks the box at once, while the local record is removed afterwards.
		fav.performClick();
		assertFalse(fav.isChecked());
		until(() -> !DaoFactory.getFavChannelDao().isFavChannel("1001", "203"));
	}

	/**
	 * Opens hotspot 101 in channel 203 and waits for its title, so callers can read loaded content
	 * directly.
	 */
	private HotspotInfoActivity lake() throws Exception {
		Intent intent = intent(HotspotInfoActivity.class);
		intent.putExtra("HOTSPOTID", 101L);
		intent.putExtra("CHANNELID", 203L);
		intent.putExtra("UPDATEDATE", "2024-05-01 08:00:00");
		HotspotInfoActivity info = open(intent);
		loaded(info, "杭州-西湖");
		return info;
	}

	private static void loaded(final HotspotInfoActivity info, final String title) throws Exception {
		// The title is city and hotspot name joined by a hyphen, for example 杭州-西湖.
		until(() -> title.equals(text(info, R.id.module_top_title)));
	}

	/** 切到点评页，等点评载入 */
	private static ListView comments(final HotspotInfoActivity info) throws Exception {
		// The right-hand radio button switches to the comment page.
		info.findViewById(R.id.noteinfo_radio_right).performClick();
		final ListView list = (ListView) info.findViewById(R.id.commentList);
		assertEquals(View.VISIBLE, list.getVisibility());
		// The progress bar hiding marks the end of the comment load.
		until(() -> info.findViewById(R.id.ProgessBar_layout).getVisibility() == View.GONE);
		return list;
	}

	/**
	 * Sets the rating and text, then taps add without waiting, so callers check toasts or lists
	 * themselves. A rating of 0 leaves the bar empty.
	 */
	private static void post(HotspotInfoActivity info, int stars, String content) {
		((RatingBar) info.findViewById(R.id.evaLevel)).setRating(stars);
		type(info, R.id.editContent, content);
		info.findViewById(R.id.addBt).performClick();
	}
}
