/*
 * Drives the campaign tab of the main tabs the way a user would. It covers the city feed and
 * campaign list, posting statuses with login on demand and a gallery photo, campaign details with
 * hotspots split by sign state, GPS and code check-in, and the prize screen. Each test starts from
 * a first run with the city chosen in setUp. tour() opens the tab's screen and waits for both
 * lists. unsign() logs in and reaches the check-in screen. The private login mirrors a user
 * filling in the login form.
 */
package cn.net.torsalix.android.activity;

import static cn.net.torsalix.android.activity.Browse.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.common.io.ByteStreams;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import cn.net.torsalix.android.R;
import cn.net.torsalix.android.Start;
import cn.net.torsalix.android.Stubs;
import cn.net.torsalix.android.adapter.WeiboAdapter;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.webapi.SigninDataApi;
import cn.net.torsalix.android.zxing.CaptureActivity;

/**
 * 活动标签（主页第三个标签 TourActivity）：城市动态、发表动态、游猎活动、签到和领奖，按用户的操作走一遍。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CampaignTest {

	@Rule
	public final Stubs stubs = new Stubs();

	@Before
	public void setUp() throws Exception {
		// Every test starts after a finished first run with this city chosen, so the seeded
		// campaign, feed and hotspots belong to it.
		chooseCity("杭州");
	}

	/** 城市的游猎活动和动态；刷新后活动不重复 */
	@Test
	public void tabListsTheCitysCampaignsAndFeed() throws Exception {
		Activity tour = tour();
		Start.show(tour, 81);
		ViewGroup campaigns = (ViewGroup) tour.findViewById(R.id.activity_ly);
		// The city has exactly one campaign, laid out as a child view rather than a list row.
		assertEquals(1, campaigns.getChildCount());
		assertEquals("西湖寻宝", text(campaigns.getChildAt(0), R.id.item_notelist_title));
		assertEquals("纪念书签一套", text(campaigns.getChildAt(0), R.id.item_notelist_detail));
		assertEquals("西湖边的早晨真安静。", feed(tour, 0, R.id.weibo_content));
		assertEquals("小杭", feed(tour, 0, R.id.weibo_screen_name));

		tour.findViewById(R.id.module_top_right).performClick();
		Start.settle();
		// After the refresh button the count is still one, so refreshing replaces the campaign
		// views instead of adding to them.
		assertEquals(1, campaigns.getChildCount());
	}

	/** 未登录时先登录，登录后文字动态自动发出；再发表带本地图片的动态 */
	@Test
	public void memberPostsStatusesWithAndWithoutAPhoto() throws Exception {
		Activity tour = tour();
		type(tour, R.id.edit_text, "断桥残雪");
		tour.findViewById(R.id.btn_send).performClick();
		// Nobody is logged in yet, so sending opens the login screen instead of posting.
		Intent login = shadowOf(tour).getNextStartedActivity();
		assertEquals(UserRegister.class.getName(), login.getComponent().getClassName());
		UserRegister register = (UserRegister) Start.open(login);
		login(register);
		// 登录成功交回的结果把等着的文字发出去
		shadowOf(tour).receiveResult(login, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		until(() -> feed(tour, 0, R.id.weibo_content).equals("断桥残雪"));
		assertEquals("发送成功", toast());
		// A text-only status shows no image view in its row.
		assertEquals(View.GONE, feedRow(tour, 0).findViewById(R.id.weibo_img).getVisibility());

		File pic = new File(Environment.getExternalStorageDirectory(), "DCIM/lake.jpg");
		pic.getParentFile().mkdirs();
		// A small 64x48 JPEG is written to external storage so that the gallery result has a real
		// file to upload.
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF2080C0);
		FileOutputStream out = new FileOutputStream(pic);
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		tour.findViewById(R.id.btn_carema).performClick();
		// The second item of the camera dialog leads to picking from the gallery, as the
		// GET_CONTENT intent that follows shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(tour).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// The gallery result is handed back as a file URI, as a picker would return it.
		shadowOf(tour).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
		type(tour, R.id.edit_text, "雷峰夕照");
		tour.findViewById(R.id.btn_send).performClick();
		until(() -> feed(tour, 0, R.id.weibo_content).equals("雷峰夕照"));
		Start.show(tour, 82);
		// The newer status is on top, so the text status from before moves to row 1.
		assertEquals("断桥残雪", feed(tour, 1, R.id.weibo_content));
		assertEquals(View.VISIBLE, feedRow(tour, 0).findViewById(R.id.weibo_img).getVisibility());
		String thumb = ((WeiboAdapter) ((ListView) tour.findViewById(R.id.activity_list_id)).getAdapter()).sList.get(0).getThumbnail_pic();
		// The thumbnail URL from the server returns the same bytes as the local file, so the photo
		// was uploaded unchanged.
		assertArrayEquals(Files.readAllBytes(pic.toPath()), ByteStreams.toByteArray(new URL(thumb).openStream()));
	}

	/** 活动详情：未登录先登录；签到点分未签到和已签到两栏，活动地图，签到按钮转到签到界面 */
	@Test
	public void campaignDetailsSplitHotspotsBySignState() throws Exception {
		Activity tour = tour();
		View campaign = ((ViewGroup) tour.findViewById(R.id.activity_ly)).getChildAt(0);
		campaign.performClick();
		// Opening a campaign also needs a login first.
		assertEquals(UserRegister.class.getName(), shadowOf(tour).getNextStartedActivity().getComponent().getClassName());
		// This login runs on a separately built login screen and returns no result to the tab, so
		// the campaign is clicked a second time.
		login(Robolectric.buildActivity(UserRegister.class).setup().get());
		campaign.performClick();
		Activity info = Start.open(shadowOf(tour).getNextStartedActivity());
		ListView spots = (ListView) info.findViewById(R.id.activity_hotspotlist_id);
		// Both hotspots of the campaign must have arrived before the sign-state tabs are checked.
		until(() -> spots.getAdapter().getCount() == 2);
		Start.show(info, 83);
		assertEquals("西湖寻宝", text(info, R.id.module_top_title));
		assertEquals("活动赞助：杭州旅游局", text(info, R.id.activity_ass));
		until(() -> ((ImageView) info.findViewById(R.id.activity_img)).getDrawable() != null);

		info.findViewById(R.id.unsigned).performClick();
		assertEquals(2, spots.getAdapter().getCount());
		info.findViewById(R.id.signed).performClick();
		// Nothing is signed yet, so the signed tab is empty and shows the empty message.
		assertEquals(0, spots.getAdapter().getCount());
		assertEquals("你还没签到任何点...", text(info, R.id.activity_none));
		info.findViewById(R.id.btn_activityinfo).performClick();
		assertEquals("在西湖和灵隐寺签到即可领奖。", text(info, R.id.activity_info));

		// 活动地图打开时还没有定位，第一次定位不出错
		info.findViewById(R.id.module_top_right).performClick();
		Activity map = Start.open(shadowOf(info).getNextStartedActivity());
		assertEquals(GoogleMapNavicatActivity.class, map.getClass());
		// The first fix reaches a map screen that had no location until now.
		fix(30.2461, 120.1482);

		info.findViewById(R.id.signBt).performClick();
		assertEquals(UnSignActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	/** 签到点取回之前就离开活动详情或签到界面：签到点回来时不再开始定位 */
	@Test
	public void leavingBeforeTheHotspotsLoadStartsNoGps() throws Exception {
		login(Robolectric.buildActivity(UserRegister.class).setup().get());
		Activity tour = tour();
		((ViewGroup) tour.findViewById(R.id.activity_ly)).getChildAt(0).performClick();
		Intent campaign = shadowOf(tour).getNextStartedActivity();
		tour.findViewById(R.id.module_top_left).performClick();
		// The same check runs for the campaign details and for the check-in screen opened by the
		// top-left button.
		for (Intent intent : new Intent[] { campaign, shadowOf(tour).getNextStartedActivity() }) {
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			// 替身服务器在测试离开界面之前不作答
			synchronized (server.WebServer.class) {
				// The screen is finished and destroyed while the server is still held back, so its
				// hotspot request is still pending.
				screen.setup().get().finish();
				screen.pause().stop().destroy();
			}
			ListView spots = (ListView) screen.get().findViewById(R.id.activity_hotspotlist_id);
			// The hotspots arrive after the screen is gone, and no location listener may be left
			// registered.
			until(() -> spots.getAdapter().getCount() == 2);
			LocationManager gps = (LocationManager) screen.get().getSystemService(Context.LOCATION_SERVICE);
			assertTrue(intent.getComponent().getClassName(), shadowOf(gps).getLocationUpdateListeners().isEmpty());
		}
	}

	/** GPS 签到：还没定位时等第一次定位再签；远离所有签到点时服务器找不到；离开界面再回来，走到西湖边签到成功 */
	@Test
	public void checkInByGps() throws Exception {
		ActivityController<? extends Activity> controller = unsign();
		Activity unsign = controller.get();
		Start.show(unsign, 84);

		// Without any fix the tap only asks the user to wait.
		unsign.findViewById(R.id.gps).performClick();
		assertEquals("正在定位当前位置...请稍后重试", toast());
		// A fix far from every hotspot is checked in at once, and the server finds no hotspot.
		fix(31.2304, 121.4737);
		until(() -> "未发现签到点".equals(toast()));

		// Pausing and resuming stands for leaving the screen and coming back.
		controller.pause().resume();
		fix(30.2461, 120.1482);
		unsign.findViewById(R.id.gps).performClick();
		until(() -> "签到成功：西湖".equals(toast()));
	}

	/** 扫码签到：扫到的码交回签到界面，提交一次 */
	@Test
	public void checkInByCode() throws Exception {
		ActivityController<? extends Activity> unsign = unsign();
		unsign.get().findViewById(R.id.scan).performClick();
		Intent scan = shadowOf(unsign.get()).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		Activity capture = Start.open(scan);
		// The capture screen's text field stands in for a scanned code; this code belongs to the
		// second hotspot.
		type(capture, R.id.txt_content, "102");
		capture.findViewById(R.id.return_scan_result).performClick();
		assertTrue(capture.isFinishing());

		// The scan result is picked up when the check-in screen resumes.
		unsign.pause().resume();
		until(() -> "签到成功：灵隐寺".equals(toast()));
		// The cached scan result is cleared after submitting, so a later resume does not submit it
		// again.
		assertNull(AppCache.get("QR_result"));
	}

	/** 全部签到后，活动详情的按钮变成领取奖品，奖品界面给出奖品序列号 */
	@Test
	public void finishedCampaignShowsItsPrize() throws Exception {
		login(Robolectric.buildActivity(UserRegister.class).setup().get());
		new SigninDataApi().signByCode("101");
		// Both codes are signed through the API directly, so the campaign is complete before its
		// details open.
		new SigninDataApi().signByCode("102");
		Activity tour = tour();
		((ViewGroup) tour.findViewById(R.id.activity_ly)).getChildAt(0).performClick();
		Activity info = Start.open(shadowOf(tour).getNextStartedActivity());
		until(() -> text(info, R.id.signBt).equals("领取奖品"));

		info.findViewById(R.id.signBt).performClick();
		Activity prize = Start.open(shadowOf(info).getNextStartedActivity());
		until(() -> text(prize, R.id.prize_no).startsWith("奖品序列号"));
		Start.show(prize, 85);
		assertEquals("奖品:纪念书签一套", text(prize, R.id.activity_prize));
		// The serial number is a fixed prefix followed by one or more digits.
		assertTrue(text(prize, R.id.prize_no), text(prize, R.id.prize_no).matches("奖品序列号：LZY901\\d+"));
	}

	/** 主页第三个标签 */
	static Activity tour() throws Exception {
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// gotoTab is static and selects the third tab.
		MainTabActivity.gotoTab(2);
		TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		// The tab's content is started on its own from the tab spec's intent.
		Activity tour = Start.open(shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent());
		ListView feed = (ListView) tour.findViewById(R.id.activity_list_id);
		// Waits until both the feed list and the campaign views are filled.
		until(() -> feed.getAdapter().getCount() > 0 && ((ViewGroup) tour.findViewById(R.id.activity_ly)).getChildCount() > 0);
		return tour;
	}

	/** 登录后从活动标签的签到按钮进入签到界面 */
	private ActivityController<? extends Activity> unsign() throws Exception {
		login(Robolectric.buildActivity(UserRegister.class).setup().get());
		Activity tour = tour();
		tour.findViewById(R.id.module_top_left).performClick();
		Intent intent = shadowOf(tour).getNextStartedActivity();
		ActivityController<? extends Activity> unsign = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		ListView spots = (ListView) unsign.get().findViewById(R.id.activity_hotspotlist_id);
		// Both hotspots must be listed before a test checks in.
		until(() -> spots.getAdapter().getCount() == 2);
		return unsign;
	}

	/** 种子会员登录，同 UserRegister */
	private static void login(UserRegister register) {
		type(register, R.id.txt_mobile, "13800000001");
		type(register, R.id.txt_pwd, "123456");
		register.findViewById(R.id.bt1_id).performClick();
		// The login click is handled synchronously, so the member is logged in right after it.
		assertTrue(AppCache.isLogin());
	}

	private static View feedRow(Activity tour, int position) {
		// Builds a fresh view for one feed row; the newest status is at position 0.
		return row((ListView) tour.findViewById(R.id.activity_list_id), position);
	}

	private static String feed(Activity tour, int position, int id) {
		return text(feedRow(tour, position), id);
	}
}
