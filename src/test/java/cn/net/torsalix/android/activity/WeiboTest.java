/*
 * Drives the three microblog flows through real screens: linking an account from the share dialog,
 * sending the share once linked, and logging in with a Sina account. Every link goes the same way:
 * the hotspot screen's share dialog starts a confirm screen, its button starts WeiboBrowse,
 * authorize() fetches the authorization page's redirect, and the confirm screen then stores the
 * service's token in AppConfig. The test reads those stored tokens and the member id to tell
 * whether each step worked. Each test starts with 杭州 chosen as the current city.
 */
package cn.net.torsalix.android.activity;

import static cn.net.torsalix.android.activity.Browse.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import cn.net.torsalix.android.R;
import cn.net.torsalix.android.Start;
import cn.net.torsalix.android.Stubs;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.domain.Status;
import cn.net.torsalix.android.webapi.WeiboDataApi;

/**
 * 关联微博账号、分享到微博、用新浪微博账号一键登录。授权页由测试充当浏览器：取 WeiboBrowse 打开的地址，
 * 把替身服务器转去的回调地址交给它的 WebViewClient。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeiboTest {

	@Rule
	public final Stubs stubs = new Stubs();

	@Before
	public void setUp() throws Exception {
		chooseCity("杭州");
	}

	/** 未关联时分享先关联新浪微博；授权回来后分享发出，并出现在城市动态里 */
	@Test
	public void linkingSinaFromAShareSendsTheShare() throws Exception {
		// 授权回来时没有缓存的请求令牌：换不到访问令牌，也就什么都不存
		Start.open(intent(ConfirmSinaWeiboActivity.class).putExtra("oauth_verifier_url", "http://callback/?oauth_verifier=1"));
		// The token is still unset at this point, so the non-null value checked after
		// authorization can only come from the link made below.
		assertNull(AppConfig.getInstance().getStoreValue(AppConfig.ACCESSTOKEN));

		ActivityController<HotspotInfoActivity> hotspot = hotspot();
		// BUTTON_POSITIVE picks Sina; the next test maps NEUTRAL to QQ and NEGATIVE to NetEase.
		share(hotspot.get(), DialogInterface.BUTTON_POSITIVE);
		Activity confirm = Start.open(shadowOf(hotspot.get()).getNextStartedActivity());
		Start.show(confirm, 95);
		assertEquals("是否同意乐自游关联至新浪微博。", text(confirm, R.id.comfrim_msg));
		confirm.findViewById(R.id.comfrim_btn).performClick();
		// The confirm button starts WeiboBrowse, authorize() returns the intent it fires at the
		// callback, and opening that intent is what trades the callback for a stored access token.
		Activity back = Start.open(authorize(Start.open(shadowOf(confirm).getNextStartedActivity())));
		assertEquals(ConfirmSinaWeiboActivity.class, back.getClass());
		assertTrue(back.isFinishing());
		assertNotNull(AppConfig.getInstance().getStoreValue(AppConfig.ACCESSTOKEN));

		// Pausing and resuming the hotspot screen, as on coming back from the confirm screen, is
		// what makes it send the share; the test then waits for the success toast.
		hotspot.pause().resume();
		until(() -> "分享成功".equals(toast()));
		List<Status> feed = new WeiboDataApi().getWeiboStatus(1, 0L, "1");
		// The check uses startsWith because the status is expected to carry more text after the
		// fixed phrase.
		assertTrue(feed.get(0).getText(), feed.get(0).getText().startsWith("我在西湖,到此一游！"));
	}

	/** 腾讯、网易微博同样经授权页关联，分享发到各自的微博 */
	@Test
	public void qqAndNetEaseLinkAndShareTheSameWay() throws Exception {
		// Each row holds the dialog button, the confirm screen class expected for it, and the
		// AppConfig key of that service's token; the button is kept as a string so it fits the
		// String array, and it is parsed back below.
		String[][] cases = { { String.valueOf(DialogInterface.BUTTON_NEUTRAL), ComfirmQqWeiboActivity.class.getName(), AppConfig.QACCESSTAKEN },
				{ String.valueOf(DialogInterface.BUTTON_NEGATIVE), ComfirmEasyNetWeiboActivity.class.getName(), AppConfig.EACCESSTOKEN } };
		for (String[] c : cases) {
			ActivityController<HotspotInfoActivity> hotspot = hotspot();
			share(hotspot.get(), Integer.parseInt(c[0]));
			Activity confirm = Start.open(shadowOf(hotspot.get()).getNextStartedActivity());
			assertEquals(c[1], confirm.getClass().getName());
			confirm.findViewById(R.id.comfrim_btn).performClick();
			Activity back = Start.open(authorize(Start.open(shadowOf(confirm).getNextStartedActivity())));
			assertEquals(c[1], back.getClass().getName());
			assertNotNull(c[2], AppConfig.getInstance().getStoreValue(c[2]));

			hotspot.pause().resume();
			until(() -> "分享成功".equals(toast()));
			// Clearing the toasts keeps the second round's wait from matching the first round's
			// 分享成功.
			ShadowToast.reset();
		}
	}

	/** 新浪微博一键登录成为会员，再登录还是同一会员；之后发表的动态经新浪微博发出，出现在城市动态里 */
	@Test
	public void oneTapSinaLoginMakesAMemberWhosePostsGoThroughSina() throws Exception {
		UserRegister register = Robolectric.buildActivity(UserRegister.class).setup().get();
		register.findViewById(R.id.sina_login_id).performClick();
		until(() -> register.isFinishing());
		assertTrue(AppCache.isLogin());
		String member = AppConfig.getInstance().getStoreValue("MEMBER_ID");
		assertNotNull(AppConfig.getInstance().getStoreValue(AppConfig.SINAUSERID));

		// Only the member id is cleared and the Sina user id is kept, so the second login must
		// find the same member from the Sina account instead of making a new one.
		AppConfig.getInstance().setStore("MEMBER_ID", null);
		UserRegister again = Robolectric.buildActivity(UserRegister.class).setup().get();
		again.findViewById(R.id.sina_login_id).performClick();
		until(() -> again.isFinishing());
		assertEquals(member, AppConfig.getInstance().getStoreValue("MEMBER_ID"));

		Activity tour = CampaignTest.tour();
		type(tour, R.id.edit_text, "平湖秋月");
		tour.findViewById(R.id.btn_send).performClick();
		ListView list = (ListView) tour.findViewById(R.id.activity_list_id);
		// The sent text comes back in the first row with the two @-mentions appended.
		until(() -> row(list, 0, R.id.weibo_content).equals("平湖秋月@DemoTourApp @DemoTourNews"));
		Start.show(tour, 96);
		assertEquals("发送成功", toast());
	}

	/** 热点 西湖 的详情界面 */
	private static ActivityController<HotspotInfoActivity> hotspot() throws Exception {
		// The intent carries HOTSPOTID 101, and setup() runs the full create-start-resume
		// lifecycle; the intent that Start.settle returns is not used.
		ActivityController<HotspotInfoActivity> hotspot = Robolectric.buildActivity(HotspotInfoActivity.class,
				intent(HotspotInfoActivity.class).putExtra("HOTSPOTID", 101L)).setup();
		Start.settle();
		return hotspot;
	}

	/** 分享按钮，在对话框中选一种微博 */
	private static void share(Activity activity, int button) {
		activity.findViewById(R.id.noteinfo_share).performClick();
		// The latest AlertDialog is the choice dialog that the share button opened; idling the
		// main looper runs what the click posted, so the confirm screen's start is recorded.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** 充当浏览器：打开授权页，把它转去的回调地址交给 WeiboBrowse；返回它转到的确认界面 */
	private static Intent authorize(Activity browse) throws Exception {
		WebView web = (WebView) browse.findViewById(R.id.webView_id);
		// The URL is fetched with redirects turned off, so that the 302 and its Location header
		// can be read rather than followed.
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		String callback = page.getHeaderField("Location");
		// The callback must begin with ConfigUtil.callBackUrl, the prefix WeiboBrowse looks for.
		assertTrue(callback, callback.startsWith("leziyouandroidsdk://"));
		// The callback is passed to onPageStarted, which a WebView calls when it starts loading a
		// redirect target; this is where WeiboBrowse sees the callback, starts the confirm screen
		// and finishes.
		shadowOf(web).getWebViewClient().onPageStarted(web, callback, null);
		assertTrue(browse.isFinishing());
		Intent next = shadowOf(browse).getNextStartedActivity();
		// No second start is allowed, so the callback leads to exactly one screen.
		assertNull(shadowOf(browse).getNextStartedActivity());
		return next;
	}
}
