/*
 * Covers offline use: downloading city packages in the download centre, resuming a half-written
 * package, importing an encrypted .pkg file through the file browser, starting the app without a
 * network, and browsing downloaded notes and hotspots. Tests run logged in with Hangzhou chosen
 * and reach screens the way a user would. They open PersonalCenter and its fourth grid item, click
 * rows, and launch each next started intent with Start.open. Checks then go to the DAOs and files
 * on disk. Network loss is produced either by stopping Stubs or by disabling Wi-Fi before
 * launching Leziyou. The download helper waits until a city leaves the available list, which
 * serves as the signal that it was downloaded and unpacked.
 */
package cn.net.torsalix.android.activity;

import static cn.net.torsalix.android.activity.Browse.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import com.google.common.io.ByteStreams;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import cn.net.torsalix.android.R;
import cn.net.torsalix.android.Start;
import cn.net.torsalix.android.Stubs;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.ContentFormatter;
import cn.net.torsalix.android.common.FileUtil;
import cn.net.torsalix.android.common.PathManager;
import cn.net.torsalix.android.common.crypto.core.FPCryptoFactory;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.domain.City;
import cn.net.torsalix.android.domain.CityPackage;

/**
 * 离线使用：下载中心的城市离线包、导入离线包文件、断网后浏览下载的城市。
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

	/**
	 * Stubs.stop and Stubs.start switch the served network off and on in the middle of a test.
	 */
	@Rule
	public final Stubs stubs = new Stubs();

	@Before
	public void setUp() throws Exception {
		// Login is part of every setup; browseTheNotesOfADownloadedCityOffline also needs it to
		// sync personal notes while still online.
		chooseCity("杭州");
		login();
	}

	/** 会员中心的“离线下载”：列出服务器上的城市包，下载杭州，解包入库，移到“已下载” */
	@Test
	public void downloadACityPackage() throws Exception {
		CityDownloadActivity center = openDownloadCentre();
		ListView available = (ListView) center.findViewById(R.id.cityListView1);
		// The server offers three packages and Hangzhou is listed first.
		assertEquals(3, available.getAdapter().getCount());
		assertEquals("杭州", row(available, 0, R.id.title));

		download(center, "杭州");

		// After Hangzhou moves out, Suzhou and Nanjing shift up to positions 0 and 1.
		assertEquals(Arrays.asList("苏州", "南京"), Arrays.asList(name(available, 0), name(available, 1)));
		// button2 switches to the "已下载" list, which becomes visible.
		center.findViewById(R.id.button2).performClick();
		ListView done = (ListView) center.findViewById(R.id.cityListView2);
		assertEquals(View.VISIBLE, done.getVisibility());
		assertEquals("杭州", row(done, 0, R.id.title));
		assertEquals("完成", row(done, 0, R.id.btn_download));
		// 标为已下载：包记录、城市、攻略、热点和图片都在本地，临时文件删掉了
		CityPackage saved = DaoFactory.getCityPackageDao().getList(null).get(0);
		// The saved package record has object id 1, the same id used for Hangzhou's city row and
		// its pack paths.
		assertEquals(Long.valueOf(1), saved.getObjId());
		assertEquals("杭州", DaoFactory.getCityDao().getObject(1L).getName());
		// An isDownload value of 1 marks hotspot 101 as stored locally.
		assertEquals(1, DaoFactory.getHotspotDao().getHotspotById(101L).getIsDownload().intValue());
		assertTrue(new File(FileUtil.getImgLocalPath("upload/img/i403_m.png")).isFile());
		// Both the downloaded archive and the pack/1 extraction directory are gone once unpacking
		// completes.
		assertFalse(new File(packPath(1)).exists());
		assertFalse(new File(FileUtil.getAppRootPath() + "pack/1").exists());

		// 再次打开时杭州只在“已下载”里
		CityDownloadActivity again = openDownloadCentre();
		// Opening again gives 2 available plus 1 downloaded, which is the original 3 with none
		// duplicated.
		assertEquals(2, ((ListView) again.findViewById(R.id.cityListView1)).getAdapter().getCount());
		assertEquals(1, ((ListView) again.findViewById(R.id.cityListView2)).getAdapter().getCount());
	}

	/** 下载断了：留下的半个包显示为暂停；服务器不通时报错仍是暂停；通了再点，从断处接着下完并解包 */
	@Test
	public void aBrokenDownloadResumesWhereItStopped() throws Exception {
		// The full package is read straight from its served URL so the test knows its length.
		InputStream in = new URL(PathManager.getWebPackPath("pack/1.zip")).openStream();
		byte[] pack = ByteStreams.toByteArray(in);
		in.close();
		new File(packPath(1)).getParentFile().mkdirs();
		FileOutputStream half = new FileOutputStream(packPath(1));
		// Only the first half is written to the local pack path, imitating a download cut off
		// midway; a 1000-byte package leaves 500 bytes.
		half.write(pack, 0, pack.length / 2);
		half.close();

		CityDownloadActivity center = openDownloadCentre();
		View row = row((ListView) center.findViewById(R.id.cityListView1), 0);
		assertEquals("杭州", text(row, R.id.title));
		// The leftover file alone is enough for the row to show a progress bar and a percentage,
		// marking it paused.
		assertEquals(View.VISIBLE, row.findViewById(R.id.rectangleProgressBar).getVisibility());
		assertTrue(text(row, R.id.textview1).endsWith("%"));

		Stubs.stop();
		row.findViewById(R.id.btn_download).performClick();
		// With serving stopped, the click ends in the network error toast.
		until(() -> "网络异常,下载出错，请稍后...".equals(toast()));
		// The partial file keeps exactly its half length, so the failed attempt neither truncates
		// nor deletes it.
		assertEquals(pack.length / 2, new File(packPath(1)).length());

		Stubs.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// After serving restarts, download clicks the row again and returns only once Hangzhou
		// leaves the available list, meaning the rest was fetched and unpacked.
		download(center, "杭州");
		// The hotspot now exists in the database, which is only possible if unpacking ran.
		assertNotNull(DaoFactory.getHotspotDao().getHotspotById(101L));
	}

	/** 断网时启动：选“离线模式”进城市选择，选下载过的杭州进主页 */
	@Test
	public void withTheNetworkOffTheStartOffersOfflineMode() throws Exception {
		// A downloaded city is required; withoutADownloadedCityOfflineModeCannotStart shows the
		// outcome without one.
		download(openDownloadCentre(), "杭州");

		Activity select = Start.open(startOffline());
		assertTrue(AppCache.isOffLine());
		assertTrue(select instanceof SelectCity);
		ListView cities = (ListView) select.findViewById(R.id.cityListView);
		// The city's position is searched for instead of assumed; the loop keeps the last match.
		int hangzhou = -1;
		for (int i = 0; i < cities.getAdapter().getCount(); i++) {
			if ("杭州".equals(((City) cities.getAdapter().getItem(i)).getName())) {
				hangzhou = i;
			}
		}
		cities.performItemClick(null, hangzhou, hangzhou);
		assertEquals(MainTabActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
		// Picking Hangzhou stores its id "1" as CURRENT_CITY_ID.
		assertEquals("1", AppConfig.getInstance().getStoreValue("CURRENT_CITY_ID"));
	}

	/** 断网时启动，本地没有下载过的城市：进不了离线模式，只能退出 */
	@Test
	public void withoutADownloadedCityOfflineModeCannotStart() throws Exception {
		// With nothing downloaded, no screen is started after choosing offline mode, and the last
		// dialog offers to quit.
		assertNull(startOffline());
		assertEquals("没有离线数据，无法进入离线模式，是否退出软件？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Wi-Fi 开着却没连上网络，也算断网：启动时同样给出离线模式的提示 */
	@Test
	public void wifiOnWithoutANetworkIsNoConnection() throws Exception {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// A blank WifiInfo leaves Wi-Fi enabled with no connection, and this still produces the
		// no-network prompt.
		shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
		Robolectric.buildActivity(Leziyou.class).setup();
		// until hands back the dialog once getLatestAlertDialog returns a non-null value.
		AlertDialog dialog = until(() -> ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("未开启网络连接，请选择？", shadowOf(dialog).getMessage());
	}

	/** 断网后浏览下载的杭州：攻略分类、攻略列表、攻略、多图攻略，以及“我的攻略” */
	@Test
	public void browseTheNotesOfADownloadedCityOffline() throws Exception {
		// Called while still online so personal notes exist locally for the "我的攻略" tab later on.
		AppCache.getPersonalNoteList(); // 在线时同步到本地的个人攻略
		download(openDownloadCentre(), "杭州");
		startOffline();

		OffLineActivity offline = Robolectric.buildActivity(OffLineActivity.class).setup().get();
		// Row 0 of the downloaded-city list is Hangzhou, and its toNote button opens the note type
		// grid.
		View hangzhou = row((ListView) offline.findViewById(R.id.listView2_id), 0);
		assertEquals("杭州", text(hangzhou, R.id.itemTitle));
		hangzhou.findViewById(R.id.toNote).performClick();
		Activity types = Start.open(shadowOf(offline).getNextStartedActivity());
		assertEquals("file:///android_asset/www/note_type_grids.html", web(types).getUrl());
		// call invokes a named method on the page's JavaScript interface object, in the way the
		// web page would.
		call(types, "noteTyteService", "getData");
		String grid = page(types);
		assertTrue(grid, grid.startsWith("javascript:setNoteTypeContent(") && grid.contains("美食") && grid.contains("toNoteList(22)"));

		// 美食：标题加简介的列表，一篇单图攻略
		call(types, "noteTyteService", "clickOnAndroid", "22");
		Activity list = Start.open(shadowOf(types).getNextStartedActivity());
		assertEquals("file:///android_asset/www/off_note_list_title.html", web(list).getUrl());
		call(list, "noteService", "getData");
		String notes = page(list);
		assertTrue(notes, notes.startsWith("javascript:setNoteList([") && notes.contains("杭帮菜"));
		// Note 302 has a single picture, so it opens the plain offline note page.
		call(list, "noteService", "clickOnAndroid", "302");
		Activity note = Start.open(shadowOf(list).getNextStartedActivity());
		call(note, "offlineNoteInfoService", "getData");
		assertTrue(page(note).contains("楼外楼、知味观都值得一去。"));
		// closeProgressBar followed by an idle main looper makes the page append the picture from
		// its local file path.
		call(note, "offlineNoteInfoService", "closeProgressBar");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:appendImg(\"" + FileUtil.getImgLocalPath("upload/img/i403_m.png") + "\")", page(note));

		// 游玩：带小图的列表，一篇多图攻略进图片浏览
		call(types, "noteTyteService", "clickOnAndroid", "21");
		list = Start.open(shadowOf(types).getNextStartedActivity());
		assertEquals("file:///android_asset/www/off_note_list_vice_title.html", web(list).getUrl());
		call(list, "noteService", "getData");
		call(list, "noteService", "clickOnAndroid", "301");
		final Activity images = Start.open(shadowOf(list).getNextStartedActivity());
		assertTrue(images instanceof OffImageActivity);
		// Returning null keeps waiting; the gallery is handed back only once it has an adapter and
		// is visible.
		Gallery gallery = until(() -> {
			Gallery g = (Gallery) images.findViewById(R.id.gallery);
			return g.getAdapter() != null && g.getVisibility() == View.VISIBLE ? g : null;
		});
		assertEquals(2, gallery.getAdapter().getCount());

		// 我的攻略
		offline.getTabHost().setCurrentTab(1);
		ListView mine = (ListView) offline.findViewById(R.id.listView3_id);
		mine.performItemClick(null, 0, 0);
		note = Start.open(shadowOf(offline).getNextStartedActivity());
		call(note, "offlineNoteInfoService", "getData");
		assertTrue(page(note).contains("我的西湖半日"));
	}

	/** 在同一个下载中心一个接一个下载杭州和南京；断网后浏览杭州的热点和热点详情，南京的热点只有南京的 */
	@Test
	public void browseTheHotspotsOfADownloadedCityOffline() throws Exception {
		// Both cities come from one download centre, one after another, and each download waits
		// for the available count to drop by one.
		CityDownloadActivity center = openDownloadCentre();
		download(center, "杭州");
		download(center, "南京");
		startOffline();

		OffLineActivity offline = Robolectric.buildActivity(OffLineActivity.class).setup().get();
		ListView cities = (ListView) offline.findViewById(R.id.listView2_id);
		// cityRow finds a row by its title, so the list order of the two cities does not matter.
		cityRow(cities, "杭州").findViewById(R.id.toHotspot).performClick();
		final Activity hotspots = Start.open(shadowOf(offline).getNextStartedActivity());
		final ListView list = (ListView) hotspots.findViewById(R.id.listView1_id);
		// Hangzhou has three hotspots; 西湖 is found by title because its position is not fixed.
		rows(list, 3);
		int westLake = -1;
		for (int i = 0; i < 3; i++) {
			if ("西湖".equals(row(list, i, R.id.ItemTitle))) {
				westLake = i;
			}
		}
		list.performItemClick(null, westLake, westLake);
		Activity info = Start.open(shadowOf(hotspots).getNextStartedActivity());
		assertEquals("file:///android_asset/www/offline_hotspot_info.html", web(info).getUrl());
		call(info, "offlineNoteInfoService", "getData");
		String shown = page(info);
		assertTrue(shown, shown.startsWith("javascript:getNoteInfo(") && shown.contains("杭州的城市名片。"));
		// Closing the progress bar and idling loads the images and media controls into native
		// views.
		call(info, "offlineNoteInfoService", "closeProgressBar");
		shadowOf(Looper.getMainLooper()).idle();
		// 两张图放进图片条，音频在本地时出现播放按钮
		assertEquals(2, ((android.view.ViewGroup) info.findViewById(R.id.imgPanel)).getChildCount());
		assertEquals(View.VISIBLE, info.findViewById(R.id.media_id).getVisibility());
		// 去掉“景点”，只剩美食楼外楼，简介跟着它
		hotspots.findViewById(R.id.bt1_id).performClick();
		rows(list, 1);
		assertEquals("西湖醋鱼，百年老店。", row(list, 0, R.id.description_id));

		cityRow(cities, "南京").findViewById(R.id.toHotspot).performClick();
		// Nanjing's hotspot list holds just its own 中山陵, so Hangzhou's hotspots do not leak into
		// it.
		ListView nanjing = (ListView) Start.open(shadowOf(offline).getNextStartedActivity()).findViewById(R.id.listView1_id);
		rows(nanjing, 1);
		assertEquals("中山陵", row(nanjing, 0, R.id.ItemTitle));
	}

	/** 离线时去掉内容里的每个地图标记，标记之间的文字留着 */
	@Test
	public void offlineContentDropsEachMapMarkerAndKeepsTheTextBetween() {
		// Each marker is removed while the spaces on both sides stay, so "a @{...} b" becomes "a
		// b" with two spaces.
		assertEquals("a  b  c", ContentFormatter.OffFormatMapContent("a @{MAP:西湖|101} b @{MAP:灵隐寺|102} c", ""));
	}

	/** 导入离线包文件：从根目录逐级找到用应用自己的 encryptFile 加密的 .pkg，解密并解压 */
	@Test
	public void importAPackageFile() throws Exception {
		// A one-entry zip is built under the app root and encrypted into wuxi.pkg with the app's
		// own encryptFile, which must report success.
		File dir = new File(FileUtil.getAppRootPath());
		dir.mkdirs();
		File zip = new File(dir, "12.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("city_info.json"));
		out.write("{\"id\":12,\"name\":\"无锡\"}".getBytes("UTF-8"));
		out.close();
		File pkg = new File(dir, "wuxi.pkg");
		assertTrue(FPCryptoFactory.getSymmetryEncrypt().encryptFile(zip.getPath(), pkg.getPath()));

		FileBrowse browse = openFileBrowse(pkg);
		// Success shows the loaded toast and finishes the file browser.
		until(() -> "离线数据加载成功.....".equals(toast()));
		assertTrue(browse.isFinishing());
		// The package is decrypted and unzipped into temp under the app root, keeping the entry's
		// JSON unchanged.
		assertEquals("{\"id\":12,\"name\":\"无锡\"}", FileUtil.read(new File(dir, "temp/city_info.json").getPath()).trim());
	}

	/** 不是用应用的密钥加密的 .pkg 解不开：不报成功，留在文件列表，什么也没解出 */
	@Test
	public void aFileThatIsNotAPackageIsNotLoaded() throws Exception {
		File dir = new File(FileUtil.getAppRootPath());
		dir.mkdirs();
		File pkg = new File(dir, "notes.pkg");
		// The .pkg holds plain text, so it is not something the app's encryptFile produced.
		FileOutputStream out = new FileOutputStream(pkg);
		out.write("这不是离线包".getBytes("UTF-8"));
		out.close();

		FileBrowse browse = openFileBrowse(pkg);
		// Opening the file first shows only the unpacking progress toast.
		assertEquals("正在解包，加载数据，请耐心等待.....", toast());
		// After half a second and an idle main looper the toast has not changed, so no success was
		// reported.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("正在解包，加载数据，请耐心等待.....", toast());
		assertFalse(browse.isFinishing());
		// No temp directory exists, so nothing was extracted.
		assertFalse(new File(dir, "temp").exists());
	}

	// ---------------------------------------------------------------------------------------

	/** 主页第四个标签（会员中心）的第四项 */
	private CityDownloadActivity openDownloadCentre() throws Exception {
		// PersonalCenter is built directly, and grid position 3 is its fourth item, the download
		// centre.
		PersonalCenter center = Robolectric.buildActivity(PersonalCenter.class).setup().get();
		((GridView) center.findViewById(R.id.personalGridview)).performItemClick(null, 3, 3);
		return (CityDownloadActivity) Start.open(shadowOf(center).getNextStartedActivity());
	}

	/** 点城市那一行的下载按钮，等它下载、解包完移到“已下载” */
	private static void download(final CityDownloadActivity center, String city) throws Exception {
		final ListView available = (ListView) center.findViewById(R.id.cityListView1);
		final int before = available.getAdapter().getCount();
		// Every row whose package name matches is clicked; if none matches, the count never drops
		// and until does not succeed.
		for (int i = 0; i < before; i++) {
			if (city.equals(name(available, i))) {
				row(available, i).findViewById(R.id.btn_download).performClick();
			}
		}
		// The wait only ends when the available list shrinks by one, which is when the city has
		// moved to "已下载".
		until(() -> available.getAdapter().getCount() == before - 1);
	}

	/** 下载中心右上角的“离线包”按钮（代码把它隐藏了，但它仍是启动文件浏览的地方），再从根目录逐级点到文件 */
	private FileBrowse openFileBrowse(File file) throws Exception {
		CityDownloadActivity center = openDownloadCentre();
		// module_top_right starts the file browser even though it is hidden; the browser opens at
		// "/".
		center.findViewById(R.id.module_top_right).performClick();
		FileBrowse browse = (FileBrowse) Start.open(shadowOf(center).getNextStartedActivity());
		assertEquals("/", ((TextView) browse.findViewById(R.id.title_text)).getText().toString());
		ListView files = (ListView) browse.findViewById(R.id.list);
		// The leading slash is dropped and each path segment is clicked in turn, so "/a/b.pkg"
		// clicks "a" and then "b.pkg", and the last click opens the file.
		for (String part : file.getAbsolutePath().substring(1).split("/")) {
			int at = -1;
			for (int i = 0; i < files.getAdapter().getCount(); i++) {
				if (part.equals(((File) files.getAdapter().getItem(i)).getName())) {
					at = i;
				}
			}
			// A missing segment fails with that segment's name as the assertion message.
			assertTrue(part, at >= 0);
			files.performItemClick(null, at, at);
		}
		return browse;
	}

	/** 关掉 Wi-Fi（Robolectric 的手机数据本来就没连上）再启动应用，在它的提示里选“离线模式”；返回它启动的画面 */
	private static Intent startOffline() throws Exception {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Only Wi-Fi needs switching off because mobile data is not connected in Robolectric.
		wifi.setWifiEnabled(false);
		Robolectric.buildActivity(Leziyou.class).setup();
		AlertDialog dialog = until(() -> ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("未开启网络连接，请选择？", shadowOf(dialog).getMessage());
		// The negative button is the "离线模式" choice.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// next returns the intent started after that choice, which is null when offline mode
		// cannot start.
		return next();
	}

	private static View cityRow(ListView cities, String name) {
		for (int i = 0; i < cities.getAdapter().getCount(); i++) {
			if (name.equals(row(cities, i, R.id.itemTitle))) {
				return row(cities, i);
			}
		}
		// A missing city fails with its name as the assertion message.
		throw new AssertionError(name);
	}

	private static String name(ListView list, int position) {
		// The download lists hold CityPackage items, and getObjName is the city name shown.
		return ((CityPackage) list.getAdapter().getItem(position)).getObjName();
	}

	private static String packPath(long id) {
		// The temporary package path is the app root plus "pack/<id>.rar", so id 1 gives
		// ".../pack/1.rar".
		return FileUtil.getAppRootPath() + "pack" + File.separator + id + ".rar";
	}
}
