/*
 * Tests city content screens against the seeded city and the stub server. It covers scenic area
 * details, a WebView news page, the hotspot list with its filters, paging and offline fallback,
 * and the note lists of a note type. Each screen is opened straight from an intent with the extras
 * its caller would pass, and the test waits for background loads before asserting. Some tests add
 * local rows through the DAOs first, to shape what the screen lists.
 */
package cn.net.torsalix.android.activity;

import static cn.net.torsalix.android.activity.Browse.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.time.Duration;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import cn.net.torsalix.android.R;
import cn.net.torsalix.android.Stubs;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.FileUtil;
import cn.net.torsalix.android.common.LeziyouConstant;
import cn.net.torsalix.android.common.PathManager;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.domain.Hotspot;
import cn.net.torsalix.android.domain.Note;
import cn.net.torsalix.android.domain.NoteType;
import cn.net.torsalix.android.webapi.PackDataApi;

/**
 * 景区详细、旅游资讯、热点列表和攻略类型的攻略列表。
 */
@RunWith(RobolectricTestRunner.class)
public class CityContentTest {

	@Rule
	public final Stubs stubs = new Stubs();

	@Before
	public void setUp() throws Exception {
		// Each test runs after a first run with this city chosen.
		chooseCity("杭州");
	}

	/** 频道列表里的“西湖景区”：名称、简介，切到景点列表，点一个打开热点详细 */
	@Test
	public void scenicArea() throws Exception {
		Intent intent = intent(ScenicAreaInfoActivity.class);
		intent.putExtra("SCENICAREAID", 501L);
		// The screen gets the area id as a long and an update time string.
		intent.putExtra("UPDATEDATE", "2024-05-01 08:00:00");
		final ScenicAreaInfoActivity area = open(intent);
		// The title appears only after the area is loaded.
		until(() -> "西湖景区".equals(text(area, R.id.module_top_title)));
		assertEquals("环湖景点集中。", text(area, R.id.info_id));
		assertTrue(area.findViewById(R.id.mediaBt).isClickable());
		// Switching to the list hides the description and shows the area's two spots.
		area.findViewById(R.id.show_list).performClick();
		ListView spots = (ListView) area.findViewById(R.id.list);
		assertEquals(View.VISIBLE, spots.getVisibility());
		assertEquals(View.GONE, area.findViewById(R.id.info_id).getVisibility());
		assertEquals(2, spots.getAdapter().getCount());
		spots.performItemClick(null, 1, 1);
		// Row 1 is the second spot, and its id goes to the hotspot screen as a long extra.
		assertEquals(103L, started(HotspotInfoActivity.class).getLongExtra("HOTSPOTID", 0));
	}

	/** 城市资讯页打开的旅游资讯：网页载入后取资讯，显示后关掉进度 */
	@Test
	public void specialMessage() throws Exception {
		Intent intent = intent(SpecMesInfoActivity.class);
		// This screen takes its id as a String, not a long.
		intent.putExtra("id", "701");
		SpecMesInfoActivity mes = open(intent);
		assertEquals("file:///android_asset/www/spec_mes_info.html", page(mes));
		String html = asset("www/spec_mes_info.html");
		assertTrue(html.contains("window.specMesInfoService.getData()"));
		// Robolectric does not run page scripts, so the test checks that the page calls these
		// bridge methods and then calls them itself.
		assertTrue(html.contains("function showSMInfo(") && html.contains("window.specMesInfoService.closeProgressBar()"));

		call(mes, "specMesInfoService", "getData");
		// The data comes back as a javascript: URL that calls showSMInfo with JSON.
		loads(mes, "javascript:showSMInfo(");
		assertTrue(page(mes).contains("\"title\":\"西湖音乐喷泉开放\""));
		// The progress layout stays visible until the page asks to close it.
		assertEquals(View.VISIBLE, mes.findViewById(R.id.ProgessBar_layout).getVisibility());
		call(mes, "specMesInfoService", "closeProgressBar");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, mes.findViewById(R.id.ProgessBar_layout).getVisibility());
	}

	/** 热点列表：列出城市的热点，按类型和名称筛选，点一个作为攻略打开 */
	@Test
	public void hotspotList() throws Exception {
		HotspotList list = open(intent(HotspotList.class));
		ListView rows = (ListView) list.findViewById(R.id.listView1_id);
		// The stub server returns three hotspots for the city.
		rows(rows, 3);

		list.findViewById(R.id.bt3_id).performClick();
		// The third filter button leaves one hotspot.
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("楼外楼", row(rows, 0, R.id.item_notelist_title));

		// The name search narrows the list to one hotspot.
		type(list, R.id.searchId, "灵隐");
		list.findViewById(R.id.searchCom).performClick();
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("灵隐寺", row(rows, 0, R.id.item_notelist_title));

		rows.performItemClick(null, 0, 0);
		started(NoteInfoActivity.class);
		assertEquals("灵隐寺", ((Note) AppCache.get("selectNote")).getTitle());
		// The picked hotspot is opened as a note: the Note is cached under selectNote and its id
		// under noteId.
		assertEquals(102L, AppCache.get("noteId"));
	}

	/** 热点列表分页：每页二十个，“查看更多”接着加。本地另存了 25 个热点 */
	@Test
	public void hotspotListPages() throws Exception {
		storeHotspots();
		HotspotList list = open(intent(HotspotList.class));
		final ListView rows = (ListView) list.findViewById(R.id.listView1_id);
		// 先列出本地的，再换成服务器的三个加上本地的
		until(() -> rows.getAdapter() != null && "西湖".equals(row(rows, 0, R.id.item_notelist_title)));
		// The first page holds 20 rows plus the footer with the load-more button: 21.
		assertEquals(21, rows.getAdapter().getCount());
		list.findViewById(R.id.loadMoreButton).performClick();
		// Idling for a second lets any delayed main-thread work after the click run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// 3 server hotspots plus 25 local ones make 28 once the footer is left out.
		assertEquals(28, rows.getAdapter().getCount() - rows.getFooterViewsCount());
	}

	/** 服务器连不上时，热点列表列出本地存的热点 */
	@Test
	public void hotspotListWithTheServerDown() throws Exception {
		storeHotspots();
		// With the server stopped, only the 25 local hotspots can be listed.
		Stubs.stop();
		HotspotList list = open(intent(HotspotList.class));
		final ListView rows = (ListView) list.findViewById(R.id.listView1_id);
		until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("小景点9001", row(rows, 0, R.id.item_notelist_title));
		// Again 20 rows plus the footer.
		assertEquals(21, rows.getAdapter().getCount());
	}

	private static void storeHotspots() throws Exception {
		// 25 hotspots, ids 9001 to 9025, all in city 1 with hotspot type 1.
		for (long id = 9001; id <= 9025; id++) {
			Hotspot hotspot = new Hotspot();
			hotspot.setId(id);
			hotspot.setName("小景点" + id);
			hotspot.setCityId(1L);
			hotspot.setHotspotTypeId(1L);
			DaoFactory.getHotspotDao().insertHotspot(hotspot);
		}
	}

	/** 下载了城市包以后，攻略分组里一种攻略类型的攻略列表，按类型的显示方式列出，点一篇打开它（id 在 AppCache 的 noteId） */
	@Test
	public void noteListOfANoteType() throws Exception {
		String pack = FileUtil.getAppRootPath() + "pack/1.rar";
		new java.io.File(pack).getParentFile().mkdirs();
		// Downloads the city pack from the stub server to a local path ending in .rar.
		FileUtil.downloadForCache(PathManager.getWebPackPath("pack/1.zip"), pack);
		assertTrue(PackDataApi.unPack(pack));
		// The data folder is the pack path without its extension, e.g. .../pack/1.rar becomes
		// .../pack/1.
		PackDataApi.updateData(LeziyouConstant.PACK_TYPE_3, pack.substring(0, pack.lastIndexOf(".")), 1L, null);

		// 同 NoteGroup.switchActivity(1)（Robolectric 不能在 ActivityGroup 里运行子界面）
		AppCache.put("noteTypeId", 22L);
		NoteListActivity notes = open(intent(NoteListActivity.class));
		// The title joins the city name and the note type name.
		assertEquals("杭州-美食", text(notes, R.id.module_top_title));
		ListView rows = (ListView) notes.findViewById(R.id.list_notelist);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("杭帮菜", row(rows, 0, R.id.item_notelist_title));
		assertEquals("西湖醋鱼、东坡肉。", row(rows, 0, R.id.item_notelist_detail));
		rows.performItemClick(null, 0, 0);
		started(NoteInfoActivity.class);
		// The note id is cached as a long for the note screen.
		assertEquals(302L, AppCache.get("noteId"));

		// “贴士”只列标题，不带搜索栏
		AppCache.put("noteTypeId", 25L);
		notes = open(intent(NoteListActivity.class));
		rows = (ListView) notes.findViewById(R.id.list_notelist);
		assertEquals("雨天备伞", row(rows, 0, R.id.item_notelist_title));
		// This note type's display hides the search bar.
		assertEquals(View.GONE, notes.findViewById(R.id.searchbar).getVisibility());
	}

	/** 攻略列表的条件按钮把攻略类型对应的热点类型交给热点列表 */
	@Test
	public void conditionButtonsPassTheNoteTypesHotspotType() throws Exception {
		NoteType snacks = new NoteType();
		snacks.setId(26L);
		snacks.setCityId(1L);
		snacks.setName("小吃");
		snacks.setDisplayType(2);
		// Note type 26 is linked to hotspot type 3, which the condition button must pass on.
		snacks.setHotspotTypeId(3);
		DaoFactory.getNoteTypeDao().insert(snacks);
		AppCache.put("noteTypeId", 26L);
		open(intent(NoteListActivity.class)).findViewById(R.id.scoreBt).performClick();
		Intent hotspots = started(HotspotList.class);
		// The extra names the button that was pressed, next to the linked hotspot type.
		assertEquals("scoreBt", hotspots.getStringExtra("type"));
		assertEquals(3, hotspots.getIntExtra("hotspotTypeId", 0));
	}

	private static String asset(String name) throws Exception {
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name);
		// The \A delimiter makes the scanner return the whole asset as one token.
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}
}
