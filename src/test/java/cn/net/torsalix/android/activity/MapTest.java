/*
 * Exercises the map tab, navigation to a hotspot and the recommended line screens. Each is opened
 * through open(), which records its controller so tearDown can pause it. The location is set with
 * fix() before a screen needs it. Hotspot positions come from the local DAO's offsets, converted
 * to microdegree GeoPoints and then to screen pixels to tap markers. Screens fill their lists and
 * overlays later, so tests wait on names(list) or on visible views before checking. The last test
 * stops the stub server to show that a line already seen still opens.
 */
package cn.net.torsalix.android.activity;

import static cn.net.torsalix.android.activity.Browse.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import cn.net.torsalix.android.R;
import cn.net.torsalix.android.Start;
import cn.net.torsalix.android.Stubs;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.CustomItemizedOverlay;
import cn.net.torsalix.android.common.FileUtil;
import cn.net.torsalix.android.common.RouteOverlay;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.domain.Hotspot;

/**
 * The map tab (LeziyouMap), navigation to a hotspot (GoogleMapNavicatActivity) and a recommended
 * line (RecommendLine), on the seed city 杭州 chosen the way SelectCity chooses it.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
	/**
	 * Holds the controllers of every activity opened in a test, in order; opened.get(0) is the map
	 * tab in the tab tests because it is opened first.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Rule
	public final Stubs stubs = new Stubs();

	@Before
	public void setUp() throws Exception {
		chooseCity("杭州");
	}

	@After
	public void tearDown() {
		// 暂停地图页，结束它的新闻轮播线程
		for (ActivityController<?> c : opened) {
			c.pause();
		}
	}

	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setClass points the caller's intent, which carries only extras, at the requested
		// activity; setup() takes it through create, start and resume to visible.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup();
		// Recorded before returning, so tearDown pauses it even if a later assertion fails.
		opened.add(c);
		return c.get();
	}

	/**
	 * Reads names from whatever adapter the list has; every item must be a Hotspot or the cast
	 * throws.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((Hotspot) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	private static GeoPoint offsetOf(long hotspotId) throws Exception {
		Hotspot h = DaoFactory.getHotspotDao().getHotspotById(hotspotId);
		// Offsets in degrees become microdegrees, for example 30.2475 gives 30247500; the int cast
		// drops any smaller fraction.
		return new GeoPoint((int) (h.getLatitudeOffset() * 1E6), (int) (h.getLongitudeOffset() * 1E6));
	}

	/** A short press on the map where the point is drawn. */
	private static void tap(MapView map, GeoPoint p) {
		// Uses the map's current projection, so the tap lands on the marker only while the map has
		// not moved since.
		Point at = map.getProjection().toPixels(p, null);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same pixel 50 ms apart make a short press, not a drag or a long
		// press.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
		// Idling runs the work the tap posted, such as showing the popup.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The map tab as MainTabActivity starts it, its list once the city's hotspots are marked. */
	private ListView openMapTab() throws Exception {
		final LeziyouMap map = open(LeziyouMap.class, new Intent());
		final ListView list = (ListView) map.findViewById(R.id.list_view);
		// Waits both for a known hotspot in the list and for the progress bar to hide, so marking
		// has finished.
		until(() -> names(list).contains("西湖") && map.findViewById(R.id.ProgessBar_layout).getVisibility() == View.GONE);
		return list;
	}

	/** The map tab marks the chosen city's hotspots; tapping one opens its details. */
	@Test
	public void mapTabMarksTheCityHotspotsAndATapOpensOne() throws Exception {
		fix(30.2475, 120.1530);
		ListView list = openMapTab();
		Start.settle();
		LeziyouMap map = (LeziyouMap) opened.get(0).get();
		// The list button makes the hotspot list visible.
		map.findViewById(R.id.list_id).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertTrue(names(list).contains("灵隐寺"));
		// A hotspot that only the server's nearby query returns is not in the city list.
		assertFalse(names(list).contains("拙政园"));
		// 列表里的每个热点在地图上都有标记
		int markers = 0;
		for (Overlay o : map.mapView.getOverlays()) {
			// Each listed hotspot has its own CustomItemizedOverlay, so their count must equal the
			// list size; other overlay types are skipped.
			markers += o instanceof CustomItemizedOverlay ? 1 : 0;
		}
		assertEquals(names(list).size(), markers);

		tap(map.mapView, offsetOf(101L));
		assertEquals(View.VISIBLE, map.popView.getVisibility());
		assertEquals("西湖", text(map.popView, R.id.map_bubbleTitle));
		// 弹出框下载的缩略图存在它读图的地方
		until(() -> new File(FileUtil.getImgLocalPath("upload/img/h101_s.png")).isFile());
		map.popView.findViewById(R.id.map_bubbleText).performClick();
		Intent detail = started(HotspotInfoActivity.class);
		// The detail screen receives the hotspot id under HOTSPOTID.
		assertEquals(101L, detail.getLongExtra("HOTSPOTID", 0));
	}

	/** A search by name or tag marks only the matches and centres on the first; none gives a toast. */
	@Test
	public void searchMarksTheMatchesOnly() throws Exception {
		fix(30.2475, 120.1530);
		ListView list = openMapTab();
		LeziyouMap map = (LeziyouMap) opened.get(0).get();
		// The top-right button shows the search bar.
		map.findViewById(R.id.module_top_right).performClick();
		assertEquals(View.VISIBLE, map.findViewById(R.id.ss).getVisibility());
		((EditText) map.findViewById(R.id.searchId)).setText("古迹");
		map.findViewById(R.id.searchCom).performClick();
		// The names are the failure message, so a wrong match shows what was kept.
		assertEquals(names(list).toString(), 1, names(list).size());
		assertEquals("灵隐寺", names(list).get(0));
		// The centre latitude equals hotspot 102's in microdegrees, showing the map moved to the
		// first match.
		assertEquals(offsetOf(102L).getLatitudeE6(), map.mapView.getMapCenter().getLatitudeE6());

		((EditText) map.findViewById(R.id.searchId)).setText("无此处");
		map.findViewById(R.id.searchCom).performClick();
		assertEquals("没有你搜索的内容", toast());
	}

	/** Unticking a type takes its hotspots off the map; ticking it again brings them back. */
	@Test
	public void typeBoxesFilterTheMarkers() throws Exception {
		fix(30.2475, 120.1530);
		ListView list = openMapTab();
		LeziyouMap map = (LeziyouMap) opened.get(0).get();
		// 美食按钟点勾上或不勾；勾上它，去掉景点后留下美食的楼外楼
		((android.widget.CheckBox) map.findViewById(R.id.cd_gourmet)).setChecked(true);
		// Clicking the area box unticks the scenic type; with the gourmet box ticked, only the
		// food hotspot stays listed.
		map.findViewById(R.id.cb_area).performClick();
		assertFalse(names(list).contains("西湖"));
		assertFalse(names(list).contains("灵隐寺"));
		assertTrue(names(list).contains("楼外楼"));
		// Ticking it again brings the scenic hotspots back.
		map.findViewById(R.id.cb_area).performClick();
		assertTrue(names(list).contains("西湖"));
	}

	/** The ticker shows the city's news; tapping it opens that news. */
	@Test
	public void newsTickerOpensTheNews() throws Exception {
		fix(30.2475, 120.1530);
		openMapTab();
		final LeziyouMap map = (LeziyouMap) opened.get(0).get();
		// The ticker fills in later, so the test waits for any text before checking which news it
		// shows.
		until(() -> text(map, R.id.txt_news).length() > 0);
		assertEquals("西湖音乐喷泉开放", text(map, R.id.txt_news));
		map.findViewById(R.id.txt_news).performClick();
		// The news screen receives the news id as a string extra.
		assertEquals("701", started(SpecMesInfoActivity.class).getStringExtra("id"));
	}

	/** Far from every hotspot of the city, 定位 asks the server for the hotspots near the user. */
	@Test
	public void farFromTheCityTheNearbyHotspotsComeFromTheServer() throws Exception {
		// A position well away from every hotspot of the chosen city.
		fix(31.32, 120.62);
		final ListView list = openMapTab();
		LeziyouMap map = (LeziyouMap) opened.get(0).get();
		// The top-left button locates the user; far from the city the list is replaced by the
		// server's nearby hotspots, so 西湖 drops out.
		map.findViewById(R.id.module_top_left).performClick();
		until(() -> names(list).contains("拙政园"));
		assertFalse(names(list).contains("西湖"));
	}

	/** Navigation waits for the first fix, then draws the server's walking route to the hotspot. */
	@Test
	public void navigationDrawsTheRouteToTheHotspot() throws Exception {
		Intent intent = new Intent();
		intent.putExtra("hotspotId", 102L);
		// Hotspot id and type extras as the navigation screen reads them.
		intent.putExtra("type", 1);
		final GoogleMapNavicatActivity nav = open(GoogleMapNavicatActivity.class, intent);
		final View progress = nav.findViewById(R.id.ProgessBar_layout);
		// Before any fix the progress bar shows.
		assertEquals(View.VISIBLE, progress.getVisibility());
		until(() -> "导航".equals(text(nav, R.id.module_top_title)));

		// The fix arrives only after the title shows, so the route cannot have been drawn before
		// it.
		fix(30.2475, 120.1530);
		until(() -> progress.getVisibility() == View.GONE);
		MapView map = (MapView) nav.findViewById(R.id.MAIN_MAPVIEW_ID);
		boolean route = false;
		for (Overlay o : map.getOverlays()) {
			// Any RouteOverlay among the overlays is enough.
			route |= o instanceof RouteOverlay;
		}
		assertTrue(route);
		// 路线的终点（服务器给出的最后一点，精度 1e-5 度）即热点的位置
		GeoPoint end = map.getMapCenter(), to = offsetOf(102L);
		// A delta of 10 microdegrees matches 1e-5 degrees; for example 30247500 against 30247509
		// passes.
		assertEquals(to.getLatitudeE6(), end.getLatitudeE6(), 10);
		assertEquals(to.getLongitudeE6(), end.getLongitudeE6(), 10);
	}

	/** A set of hotspots handed over by a scenic area is marked once; a tap leads to the details. */
	@Test
	public void navigationMarksAHandedOverSetOfHotspots() throws Exception {
		fix(30.2475, 120.1530);
		ArrayList<Hotspot> set = new ArrayList<Hotspot>();
		set.add(new cn.net.torsalix.android.webapi.HotspotDataApi().getHotspotById(101L));
		// The set is handed over through AppCache under "selectList".
		AppCache.put("selectList", set);
		Intent intent = new Intent();
		// The isPothost extra makes the screen mark the handed-over set.
		intent.putExtra("isPothost", 1);
		GoogleMapNavicatActivity nav = open(GoogleMapNavicatActivity.class, intent);
		// The screen removes the set once read, so a later open cannot reuse it.
		assertNull(AppCache.get("selectList"));
		MapView map = (MapView) nav.findViewById(R.id.MAIN_MAPVIEW_ID);
		// The same microdegree conversion as offsetOf, taken from the handed-over object.
		GeoPoint at = new GeoPoint((int) (set.get(0).getLatitudeOffset() * 1E6), (int) (set.get(0).getLongitudeOffset() * 1E6));
		tap(map, at);
		// The popup is reached as the grandparent of its title view.
		View pop = (View) nav.findViewById(R.id.map_bubbleTitle).getParent().getParent();
		assertEquals(View.VISIBLE, pop.getVisibility());
		assertEquals("西湖", text(nav, R.id.map_bubbleTitle));
		nav.findViewById(R.id.map_bubbleText).performClick();
		Intent detail = started(HotspotInfoActivity.class);
		assertEquals(101L, detail.getLongExtra("HOTSPOTID", 0));
	}

	private RecommendLine openLine() throws Exception {
		// 与 ChannelListActivity 打开线路频道时相同：对象 ID 与频道的同步时间
		Intent intent = new Intent();
		intent.putExtra("LINEID", 601L);
		intent.putExtra("UPDATEDATE", "2024-05-01 08:00:00");
		final RecommendLine line = open(RecommendLine.class, intent);
		// The day label getting text marks the line as loaded.
		until(() -> text(line, R.id.txt_day).length() > 0);
		return line;
	}

	/**
	 * Day rows are Hotspot items, so names() can read them.
	 */
	private static List<String> dayList(RecommendLine line) {
		return names((ListView) line.findViewById(R.id.listContent));
	}

	/** A line shows its overview, then its days one by one, on a list and on the map. */
	@Test
	public void recommendedLineListsItsDaysAndHotspots() throws Exception {
		RecommendLine line = openLine();
		assertEquals("杭州两日游", text(line, R.id.module_top_title));
		assertEquals("第一天西湖，第二天灵隐。", text(line, R.id.textview1));

		// The second button switches to the day list, starting on the first day.
		line.findViewById(R.id.button2).performClick();
		assertEquals(View.VISIBLE, line.findViewById(R.id.listContent).getVisibility());
		assertEquals("第一天", text(line, R.id.txt_day));
		assertEquals("[西湖, 楼外楼]", dayList(line).toString());
		line.findViewById(R.id.button_right).performClick();
		// After two right-button clicks the second day's list is shown.
		line.findViewById(R.id.button_right).performClick();
		assertEquals("第二天", text(line, R.id.txt_day));
		assertEquals("[灵隐寺]", dayList(line).toString());

		line.findViewById(R.id.button3).performClick();
		assertEquals(View.VISIBLE, line.findViewById(R.id.map_layout).getVisibility());
		// The map holds one overlay, for the single hotspot of the current day, whose bubble shows
		// 灵隐寺.
		assertEquals(1, ((MapView) line.findViewById(R.id.mapView)).getOverlays().size());
		assertEquals("灵隐寺", text(line, R.id.map_bubbleTitle));

		ListView list = (ListView) line.findViewById(R.id.listContent);
		// Clicking the first row of the current day opens its hotspot, 102.
		list.performItemClick(null, 0, 0);
		Intent detail = started(HotspotInfoActivity.class);
		assertEquals(102L, detail.getLongExtra("HOTSPOTID", 0));
	}

	/** A line seen once opens again from the local copy while the server is out of reach. */
	@Test
	public void recommendedLineOpensFromItsCopyWithoutTheServer() throws Exception {
		// The first open runs with the server up; after Stubs.stop() the second open has no server
		// to reach.
		openLine();
		Stubs.stop();
		RecommendLine line = openLine();
		assertEquals("杭州两日游", text(line, R.id.module_top_title));
		assertEquals("[西湖, 楼外楼]", dayList(line).toString());
		// Paging between days also works from the local copy.
		line.findViewById(R.id.button_right).performClick();
		assertEquals("[灵隐寺]", dayList(line).toString());
	}
}
