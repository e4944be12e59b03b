/*
 * Walks through the member centre as a user would. setUp opens the main tabs, switches to the
 * fourth tab and builds PersonalCenter from that tab's intent, kept in center. Helpers tap a grid
 * position, take the intent the centre started and open it, so each test acts on the screen that
 * item leads to. Position 7 is the login, register and logout item, and its label changes with
 * login state. Login and register go through UserRegister, then pause and resume the centre so it
 * reloads. Results are read from screens, toasts, alert dialogs and the stored MEMBER_ID value.
 */
package cn.net.torsalix.android.activity;

import static cn.net.torsalix.android.activity.Browse.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import cn.net.torsalix.android.R;
import cn.net.torsalix.android.Start;
import cn.net.torsalix.android.Stubs;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.domain.FavChannel;

/**
 * 会员中心：主页第四个标签（PersonalCenter）的各项，按用户的操作走一遍。种子数据里的会员是
 * 13800000001 / 123456（1001），有一条攻略点评、一条热点点评和一篇个人攻略。
 */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {

	@Rule
	public final Stubs stubs = new Stubs();

	/**
	 * The centre's controller, shared by all helpers; pausing and resuming it refreshes the grid
	 * after a login change.
	 */
	private ActivityController<PersonalCenter> center;

	@Before
	public void setUp() throws Exception {
		chooseCity("杭州");
		// 主页的第四个标签
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// gotoTab is static and acts on the tab host just built; the current tab spec is read back
		// right after.
		MainTabActivity.gotoTab(3);
		TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		// The tab's content is an intent, and the centre is built from that same intent so it
		// starts as the tab would start it.
		Intent intent = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
		center = Robolectric.buildActivity(PersonalCenter.class, intent).setup();
	}

	/** 用手机号注册，注销，再登录 */
	@Test
	public void registerLogOutAndLogInAgain() throws Exception {
		assertEquals("用户登陆", label(7));
		// A successful registration finishes the register screen.
		assertTrue(register().isFinishing());
		// The id assigned at registration is kept to compare after logging in again.
		String id = AppConfig.getInstance().getStoreValue("MEMBER_ID");
		assertEquals("注销用户", label(7));

		logout();
		assertFalse(AppCache.isLogin());
		// Logging out clears the stored member id as well as the cache login flag.
		assertNull(AppConfig.getInstance().getStoreValue("MEMBER_ID"));
		assertEquals("用户登陆", label(7));

		assertTrue(login("13900000009", "secret1").isFinishing());
		// Logging back in restores the same id, so registration and login refer to one member.
		assertEquals(id, AppConfig.getInstance().getStoreValue("MEMBER_ID"));
		assertEquals("注销用户", label(7));
	}

	/** 修改个人信息，再打开时是新的 */
	@Test
	public void editProfile() throws Exception {
		login("13800000001", "123456");
		// Position 4 opens the profile, filled from the server.
		Activity info = tap(4);
		assertEquals("xiaohang", text(info, R.id.txt_loginName));
		assertEquals("13800000001", text(info, R.id.txv_mobile));
		type(info, R.id.txt_email, "hz@west-lake.info");
		type(info, R.id.txt_shotName, "杭州人");
		info.findViewById(R.id.bt1_id).performClick();
		// Saving finishes the screen; the new values are checked on a fresh open.
		assertTrue(info.isFinishing());

		Activity again = tap(4);
		assertEquals("hz@west-lake.info", text(again, R.id.txt_email));
		assertEquals("杭州人", text(again, R.id.txt_shotName));
	}

	/** 修改密码，用新密码登录 */
	@Test
	public void changePasswordThenLogInWithTheNewOne() throws Exception {
		login("13800000001", "123456");
		// Position 5 opens the password change screen.
		Activity pwd = tap(5);
		type(pwd, R.id.txt_currPwd, "123456");
		type(pwd, R.id.txt_newPwd, "654321");
		type(pwd, R.id.txt_confirmPwd, "654321");
		pwd.findViewById(R.id.bt1_id).performClick();
		assertTrue(pwd.isFinishing());

		logout();
		// The old password is now refused, so the register screen stays open.
		assertFalse(login("13800000001", "123456").isFinishing());
		assertTrue(login("13800000001", "654321").isFinishing());
	}

	/** 我的评论：攻略点评与热点点评分开，删除一条 */
	@Test
	public void myCommentsSplitByTypeAndDeleteOne() throws Exception {
		login("13800000001", "123456");
		// Position 1 opens the comments, with guide comments and hotspot comments in separate
		// lists.
		Activity list = tap(1);
		ListView notes = (ListView) list.findViewById(R.id.listView1_id);
		ListView hotspots = (ListView) list.findViewById(R.id.listView2_id);
		assertEquals(1, notes.getAdapter().getCount());
		assertEquals(1, hotspots.getAdapter().getCount());
		View row = row(notes, 0);
		assertEquals("路线很实用。", text(row, R.id.commentContext));
		// The name column shows the comment's target as a single string.
		assertEquals("杭州 一日游西湖 4", text(row, R.id.commentName));
		assertEquals("风景很美，值得一去。", row(hotspots, 0, R.id.commentContext));

		row.findViewById(R.id.id_delete).performClick();
		// Deleting asks for confirmation first.
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("删除成功。", toast());
		assertEquals(0, notes.getAdapter().getCount());
		// Reopening shows the hotspot comment still there, so deleting a guide comment left the
		// other list untouched.
		assertEquals(1, tap(1).<ListView> findViewById(R.id.listView2_id).getAdapter().getCount());
	}

	/** 我的攻略：列表交给页面，点一篇读它 */
	@Test
	public void myGuidesListAndReadOne() throws Exception {
		login("13800000001", "123456");
		Activity list = tap(0);
		// Plays the page's data request through the noteService object; the answer is a
		// javascript: URL that the web view loads.
		call(list, "noteService", "getData");
		String url = page(list);
		assertTrue(url, url.startsWith("javascript:setNoteList([") && url.contains("我的西湖半日"));

		// The greedy .* makes the regex capture the last "id": number, for example ...{"id":5}...
		// gives "5".
		call(list, "noteService", "clickOnAndroid", url.replaceAll(".*\"id\":(\\d+).*", "$1"));
		Activity note = Start.open(shadowOf(list).getNextStartedActivity());
		call(note, "offlineNoteInfoService", "getData");
		assertTrue(page(note).contains("断桥、白堤、孤山"));
	}

	/** 我的游记：还没有时显示没有记录；新增一篇，回到列表看到它，读它 */
	@Test
	public void addATravelNoteAndReadItBack() throws Exception {
		login("13800000001", "123456");
		// Built from the tap intent rather than through tap(), so the controller is kept for the
		// pause and resume below.
		final ActivityController<TravelNoteListActivity> list = Robolectric.buildActivity(TravelNoteListActivity.class, tapIntent(2)).setup();
		call(list.get(), "noteService", "getData");
		shadowOf(Looper.getMainLooper()).idle();
		// With no notes yet the web view is hidden.
		assertEquals(View.GONE, web(list.get()).getVisibility());
		list.get().findViewById(R.id.module_top_right).performClick();
		final Activity add = Start.open(shadowOf(list.get()).getNextStartedActivity());
		type(add, R.id.travel_title, "断桥看雪");
		type(add, R.id.travel_content, "清晨的断桥人很少。");
		add.findViewById(R.id.module_top_right).performClick();
		// The add screen finishes only after the server answers.
		until(() -> add.isFinishing());
		assertEquals("发布成功", toast());

		// Pausing and resuming makes the list reload with the new note.
		list.pause().resume();
		until(() -> page(list.get()).contains("断桥看雪") && web(list.get()).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.get().findViewById(R.id.travel_none).getVisibility());
		String url = page(list.get());
		// Takes the number inside the last toNote(...) in the page as the note id.
		call(list.get(), "noteService", "clickOnAndroid", url.replaceAll(".*toNote\\((\\d+)\\).*", "$1"));
		Activity info = Start.open(shadowOf(list.get()).getNextStartedActivity());
		// The title is "游记-" followed by the note's title.
		assertEquals("游记-断桥看雪", text(info, R.id.module_top_title));
		call(info, "offlineNoteInfoService", "getData");
		assertTrue(page(info).contains("清晨的断桥人很少。"));
	}

	/** 收藏一个频道（同 CommonInfoActivity.collectNote），在我的收藏里看到它 */
	@Test
	public void aFavouriteShowsUnderMyFavourites() throws Exception {
		login("13800000001", "123456");
		// Saves channel 201 for member 1001 the way the detail screen does, with the centre as
		// context; the result arrives as a toast.
		AppMethod.saveFavChannel(new FavChannel(1001L, 201L), new Handler(), center.get());
		until(() -> "收藏成功".equals(toast()));
		Activity collect = tap(6);
		final ListView list = (ListView) collect.findViewById(R.id.listContent);
		until(() -> list.getAdapter().getCount() > 0);
		assertEquals(1, list.getAdapter().getCount());
		// The favourite row shows the channel's name.
		assertEquals("景点", row(list, 0, R.id.title_name));
	}

	/** 意见反馈：树里没有谁启动它，按清单里的登记启动 */
	@Test
	public void sendFeedback() throws Exception {
		// No screen starts feedback, so it is opened by class name from its manifest entry.
		Activity feedback = Start.open(feedbackIntent());
		type(feedback, R.id.txt_feedBack, "希望增加更多城市。");
		type(feedback, R.id.feed_mail, "me@example.com");
		feedback.findViewById(R.id.bt_submit).performClick();
		assertEquals("谢谢你的意见！", toast());
		assertTrue(feedback.isFinishing());
	}

	// ---------------- 规则 ----------------

	/** 未登录时会员功能先问是否登录，确定后进登录页 */
	@Test
	public void loggedOutTheCentreAsksToLogIn() throws Exception {
		// While logged out, a member item starts nothing and shows a dialog, so tap returns null.
		assertNull(tap(1));
		click(DialogInterface.BUTTON_POSITIVE);
		// Confirming starts UserRegister.
		assertEquals(UserRegister.class.getName(), shadowOf(center.get()).getNextStartedActivity().getComponent().getClassName());
	}

	/** 登录：号码太短、密码太短在本地拒绝，密码错误由服务器拒绝 */
	@Test
	public void logInRefusesAShortNumberOrPasswordAndAWrongPassword() throws Exception {
		// A seven-digit number is refused before anything is sent.
		UserRegister register = login("1380000", "123456");
		assertEquals("请正确输入手机号码！", toast());
		type(register, R.id.txt_mobile, "13800000001");
		type(register, R.id.txt_pwd, "");
		register.findViewById(R.id.bt1_id).performClick();
		assertEquals("请输入正确的密码！", toast());
		// A well-formed but wrong password passes the local checks and is refused by the server.
		type(register, R.id.txt_pwd, "1234567");
		register.findViewById(R.id.bt1_id).performClick();
		assertEquals("密码错误", toast());
		// Every refusal leaves the screen open and the member logged out.
		assertFalse(register.isFinishing());
		assertFalse(AppCache.isLogin());
	}

	/** 注册：确认密码为空或不一致在本地拒绝，已注册的号码由服务器拒绝 */
	@Test
	public void registerRefusesAnEmptyOrWrongConfirmationAndATakenNumber() throws Exception {
		UserRegister register = (UserRegister) tap(7);
		// The first register click only reveals the confirm field; later clicks submit.
		register.findViewById(R.id.bt2_id).performClick();
		type(register, R.id.txt_mobile, "13800000001");
		type(register, R.id.txt_pwd, "secret1");
		register.findViewById(R.id.bt2_id).performClick();
		assertEquals("请输入确认密码！", toast());
		type(register, R.id.txt_confirmpwd, "secret2");
		register.findViewById(R.id.bt2_id).performClick();
		assertEquals("两次输入密码不一致，请重新输入！", toast());
		type(register, R.id.txt_confirmpwd, "secret1");
		register.findViewById(R.id.bt2_id).performClick();
		// The number is already taken, so the server refuses it after the local checks pass.
		assertEquals("该手机号已注册", toast());
		assertFalse(AppCache.isLogin());
	}

	/** 改密码：当前密码为空、新旧相同在本地拒绝，当前密码错误由服务器拒绝 */
	@Test
	public void changePasswordRefusesAnEmptyOrWrongCurrentOneAndAnUnchangedOne() throws Exception {
		login("13800000001", "123456");
		Activity pwd = tap(5);
		type(pwd, R.id.txt_newPwd, "654321");
		type(pwd, R.id.txt_confirmPwd, "654321");
		pwd.findViewById(R.id.bt1_id).performClick();
		assertEquals("请输入当前密码！", toast());
		// A current password equal to the new one is refused locally.
		type(pwd, R.id.txt_currPwd, "654321");
		pwd.findViewById(R.id.bt1_id).performClick();
		assertEquals("请更改新密码！", toast());
		// A different but wrong current password reaches the server.
		type(pwd, R.id.txt_currPwd, "111111");
		pwd.findViewById(R.id.bt1_id).performClick();
		assertEquals("原密码错误", toast());
		assertFalse(pwd.isFinishing());
	}

	/** 个人信息：登录名为空、邮箱或QQ格式不对时不提交 */
	@Test
	public void profileRefusesAnEmptyLoginNameAndABadEmailOrQq() throws Exception {
		login("13800000001", "123456");
		Activity info = tap(4);
		type(info, R.id.txt_loginName, "");
		info.findViewById(R.id.bt1_id).performClick();
		assertEquals("请输入登录名！", toast());
		type(info, R.id.txt_loginName, "xiaohang");
		// An address with nothing after @ is refused.
		type(info, R.id.txt_email, "xiaohang@");
		info.findViewById(R.id.bt1_id).performClick();
		assertEquals("请输入正确的邮箱！", toast());
		type(info, R.id.txt_email, "xiaohang@example.com");
		// A QQ number with a leading zero is refused.
		type(info, R.id.txt_qq, "0123");
		info.findViewById(R.id.bt1_id).performClick();
		assertEquals("请输入正确的QQ号码！", toast());
		assertFalse(info.isFinishing());
	}

	/** 新会员：没有点评、攻略和游记时各自显示提示 */
	@Test
	public void aNewMemberSeesWhatIsEmpty() throws Exception {
		// A freshly registered member has no comments, guides or notes.
		register();

		Activity comments = tap(1);
		// Switches to the hotspot comment list.
		comments.findViewById(R.id.noteinfo_radio_right).performClick();
		assertEquals("你没有点评任何热点哦！", text(comments, R.id.textView3_id));

		Activity guides = tap(0);
		call(guides, "noteService", "getData");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, guides.findViewById(R.id.textView3_id).getVisibility());
		// With no guides the hint shows in place of the web view.
		assertEquals(View.GONE, guides.findViewById(R.id.webView_id).getVisibility());

		Activity travel = tap(2);
		call(travel, "noteService", "getData");
		shadowOf(Looper.getMainLooper()).idle();
		// The empty travel list shows its no-record hint.
		assertEquals("当前没有记录！", text(travel, R.id.travel_none));
	}

	/** 游记的标题或内容为空、反馈为空时不提交 */
	@Test
	public void anEmptyTravelNoteOrFeedbackIsNotSent() throws Exception {
		login("13800000001", "123456");
		TravelNoteListActivity list = (TravelNoteListActivity) tap(2);
		list.findViewById(R.id.module_top_right).performClick();
		Activity add = Start.open(shadowOf(list).getNextStartedActivity());
		type(add, R.id.travel_title, "断桥看雪");
		// Only a title is typed, so the empty content blocks sending.
		add.findViewById(R.id.module_top_right).performClick();
		assertEquals("标题和内容不能为空！", toast());
		assertFalse(add.isFinishing());

		Activity feedback = Start.open(feedbackIntent());
		// Empty feedback is refused and the screen stays open.
		feedback.findViewById(R.id.bt_submit).performClick();
		assertEquals("请填写您的意见！", toast());
		assertFalse(feedback.isFinishing());
	}

	// ---------------- 帮手 ----------------

	private String label(int position) {
		// Grid items are maps, and the label sits under "title".
		GridView grid = (GridView) center.get().findViewById(R.id.personalGridview);
		return (String) ((Map<?, ?>) grid.getAdapter().getItem(position)).get("title");
	}

	/** 点会员中心的第 position 项，返回它启动的画面，没有启动时为 null */
	private Activity tap(int position) throws Exception {
		Intent next = tapIntent(position);
		// Null when the tap started nothing, as when the logged-out dialog shows instead.
		return next == null ? null : Start.open(next);
	}

	private Intent tapIntent(int position) {
		GridView grid = (GridView) center.get().findViewById(R.id.personalGridview);
		// The position is passed as both position and id.
		grid.performItemClick(null, position, position);
		// getNextStartedActivity removes the intent it returns, so the oldest unread start is
		// taken.
		return shadowOf(center.get()).getNextStartedActivity();
	}

	/** 从会员中心最后一项用新号码 13900000009 注册，回到会员中心 */
	private UserRegister register() throws Exception {
		UserRegister register = (UserRegister) tap(7);
		register.findViewById(R.id.bt2_id).performClick();
		assertEquals(View.VISIBLE, register.findViewById(R.id.confirm_pwd).getVisibility());
		type(register, R.id.txt_mobile, "13900000009");
		type(register, R.id.txt_pwd, "secret1");
		type(register, R.id.txt_confirmpwd, "secret1");
		register.findViewById(R.id.bt2_id).performClick();
		// Pausing and resuming the centre makes it pick up the new login state, which the label
		// checks rely on.
		center.pause().resume();
		return register;
	}

	/** 从会员中心最后一项登录，回到会员中心 */
	private UserRegister login(String mobile, String password) throws Exception {
		UserRegister register = (UserRegister) tap(7);
		type(register, R.id.txt_mobile, mobile);
		type(register, R.id.txt_pwd, password);
		register.findViewById(R.id.bt1_id).performClick();
		// Same refresh after login, whether it succeeded or not.
		center.pause().resume();
		return register;
	}

	private void logout() throws Exception {
		// While logged in, position 7 opens a confirm dialog instead of a screen.
		tap(7);
		click(DialogInterface.BUTTON_POSITIVE);
	}

	private static Intent feedbackIntent() {
		// Uses the application context and the class name, as a manifest-declared start would.
		return new Intent().setClassName(RuntimeEnvironment.getApplication(), FeedBackActivity.class.getName());
	}

	private static void click(int which) {
		// Presses a button on the most recent dialog, then idles so its toasts and started screens
		// are visible.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
