package cn.net.torsalix.android.activity;

import static cn.net.torsalix.android.activity.Browse.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import cn.net.torsalix.android.R;
import cn.net.torsalix.android.Start;
import cn.net.torsalix.android.Stubs;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.LeziyouConstant;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.domain.City;

/**
 * A new user's first run (the database, agreement, city choice, the five tabs), the city choice's
 * search, located city and history, the city home tab, and a second run that goes straight to the
 * tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	@Rule
	public final Stubs stubs = new Stubs();

	/**
	 * From the start: the wait screen builds every table, then the agreement; the city choice
	 * recommends cities and lists each city that the server sent; the five tabs each open.
	 */
	@Test
	public void aNewUserAgreesPicksACityAndEachTabOpens() throws Exception {
		Activity wait = Robolectric.buildActivity(Leziyou.class).setup().get();
		assertEquals("版本：1.0.0", text(wait, R.id.versionNum));
		assertTrue(text(wait, R.id.statusText).length() > 0);
		assertEquals(View.GONE, wait.findViewById(R.id.rectangleProgressBar).getVisibility());
		Intent next = Start.settle();
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfig.getDBFilePath(), null, SQLiteDatabase.OPEN_READONLY);
		Set<String> tables = new HashSet<String>();
		Cursor c = db.rawQuery("select name from sqlite_master where type = 'table'", null);
		while (c.moveToNext()) {
			tables.add(c.getString(0));
		}
		c.close();
		db.close();
		for (String table : LeziyouConstant.dbTables) {
			assertTrue(table, tables.contains(table));
		}

		Activity agreement = Start.open(next);
		assertNotNull(agreement.findViewById(R.id.webView_id));
		assertTrue(agreement.findViewById(R.id.bt_agreement).performClick());
		assertTrue(agreement.isFinishing());

		Activity select = Start.open(started(SelectCity.class));
		AdapterView<?> grid = (AdapterView<?>) select.findViewById(R.id.allGv);
		assertEquals("杭州 苏州 ", texts(grid, R.id.ItemText));
		select.findViewById(R.id.module_top_right).performClick();
		assertEquals("杭州 南京 苏州 ", texts((AdapterView<?>) select.findViewById(R.id.cityListView), R.id.item_select_city_name));
		grid.performItemClick(null, 1, 1);
		assertEquals("2", AppConfig.getInstance().getStoreValue("CURRENT_CITY_ID"));
		assertTrue(select.isFinishing());

		Activity main = Start.open(started(MainTabActivity.class));
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		Class<?>[] screens = { NoteTypeActivity.class, LeziyouMap.class, TourActivity.class, PersonalCenter.class, SettingActivity.class };
		for (int i = 0; i < screens.length; i++) {
			tabs.setCurrentTab(i);
			Intent content = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
			assertEquals(screens[i].getName(), content.getComponent().getClassName());
			assertFalse(Start.open(content).isFinishing());
		}
	}

	/** A name that no city has leaves the list and says so; a match narrows it; back undoes the search first. */
	@Test
	public void searchNarrowsTheCityListAndBackClearsItBeforeLeaving() throws Exception {
		firstStart();
		Activity select = Start.open(intent(SelectCity.class));
		EditText field = (EditText) select.findViewById(R.id.searchId);
		AdapterView<?> list = (AdapterView<?>) select.findViewById(R.id.cityListView);

		field.setText("北京");
		select.findViewById(R.id.searchCom).performClick();
		assertEquals("没有符合条件的城市", toast());
		assertEquals("", field.getText().toString());
		assertEquals(3, list.getAdapter().getCount());

		field.setText("南");
		select.findViewById(R.id.searchCom).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("南京 ", texts(list, R.id.item_select_city_name));

		select.findViewById(R.id.module_top_left).performClick();
		assertFalse(select.isFinishing());
		assertEquals(0, ((ViewPager) select.findViewById(R.id.vPager)).getCurrentItem());
		assertEquals(3, list.getAdapter().getCount());
		select.findViewById(R.id.module_top_left).performClick();
		assertTrue(select.isFinishing());
	}

	/**
	 * The located city takes the first slot and leaves the grid; a city chosen before is offered
	 * next to it. Chosen from the home tab's switch, the screen only goes back.
	 */
	@Test
	public void theLocatedCityAndTheHistoryAreOfferedAboveTheGrid() throws Exception {
		firstStart();
		Activity first = Start.open(intent(SelectCity.class));
		((AdapterView<?>) first.findViewById(R.id.allGv)).performItemClick(null, 0, 0);
		started(MainTabActivity.class);

		Location near = new Location(LocationManager.NETWORK_PROVIDER);
		near.setLatitude(31.30);
		near.setLongitude(120.59);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, near);

		final Activity select = Start.open(intent(SelectCity.class).putExtra("selectCity", "1"));
		final TextView located = (TextView) select.findViewById(R.id.textview1);
		// 历史城市放进第二格后，这一格的id换成了城市的id
		final TextView before = (TextView) ((ViewGroup) located.getParent()).getChildAt(1);
		until(() -> "苏州".equals(located.getText().toString()) && "杭州".equals(before.getText().toString()));
		AdapterView<?> grid = (AdapterView<?>) select.findViewById(R.id.allGv);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("杭州 ", texts(grid, R.id.ItemText));
		assertEquals(View.VISIBLE, before.getVisibility());

		located.performClick();
		assertEquals("2", AppConfig.getInstance().getStoreValue("CURRENT_CITY_ID"));
		assertTrue(select.isFinishing());
		assertNull(next());
	}

	/** The home tab names the chosen city and shows its channels, weather and city news from the server; after a city change, the new city's weather. */
	@Test
	public void theHomeTabShowsTheChosenCitysChannelsWeatherAndInfo() throws Exception {
		firstStart();
		Activity select = Start.open(intent(SelectCity.class));
		((AdapterView<?>) select.findViewById(R.id.allGv)).performItemClick(null, 0, 0);
		Activity main = Start.open(started(MainTabActivity.class));
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		final Activity home = Start.open(shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent());

		final AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.personalGridview);
		final TextView temp = (TextView) home.findViewById(R.id.topbar_weather_temp);
		until(() -> grid.getChildCount() == 2 && temp.length() > 0);
		assertEquals("乐自游-杭州", text(home, R.id.spBt_id));
		assertEquals("景点 美食 ", texts(grid, R.id.ItemText));
		assertEquals("18~27℃", temp.getText().toString());
		assertEquals("晴", text(home, R.id.topbar_weather_info));

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent channel = started(ChannelListActivity.class);
		assertEquals(202L, channel.getLongExtra("id", 0));
		assertEquals("美食", channel.getStringExtra("title"));
		temp.performClick();
		assertEquals(1L, started(WeatherActivity.class).getLongExtra("CITYID", 0));
		home.findViewById(R.id.searchBt).performClick();
		started(SearchActivity.class);

		((ViewPager) home.findViewById(R.id.vPager)).setCurrentItem(2, false);
		final AdapterView<?> news = (AdapterView<?>) home.findViewById(R.id.listview_cityInfo);
		final Gallery pictures = (Gallery) home.findViewById(R.id.city_gra);
		until(() -> news.getAdapter() != null && news.getChildCount() > 0 && pictures.getAdapter().getCount() > 0);
		assertEquals("西湖音乐喷泉开放 ", texts(news, R.id.text_titleName_id));

		// 换城市：城市按钮打开城市选择，在城市列表里选南京回来，顶上是南京的天气；再从历史城市选回杭州
		home.findViewById(R.id.spBt_id).performClick();
		Intent change = started(SelectCity.class);
		Activity other = Start.open(change);
		other.findViewById(R.id.module_top_right).performClick();
		ListView all = (ListView) other.findViewById(R.id.cityListView);
		rows(all, 3);
		for (int i = 0; i < all.getAdapter().getCount(); i++) {
			if ("南京".equals(((City) all.getAdapter().getItem(i)).getName())) {
				all.performItemClick(null, i, i);
			}
		}
		shadowOf(home).receiveResult(change, Activity.RESULT_CANCELED, null);
		until(() -> "乐自游-南京".equals(text(home, R.id.spBt_id)) && "16~25℃".equals(temp.getText().toString()));
		// 历史城市里只有 id 和名称，主页要先从服务器取回城市，天气等它取回
		home.findViewById(R.id.spBt_id).performClick();
		Intent back = started(SelectCity.class);
		final ViewGroup cells = (ViewGroup) Start.open(back).findViewById(R.id.textview1).getParent();
		until(() -> {
			for (int i = 1; i < cells.getChildCount(); i++) {
				if ("杭州".equals(((TextView) cells.getChildAt(i)).getText().toString())) {
					return cells.getChildAt(i);
				}
			}
			return null;
		}).performClick();
		shadowOf(home).receiveResult(back, Activity.RESULT_CANCELED, null);
		until(() -> "乐自游-杭州".equals(text(home, R.id.spBt_id)) && "18~27℃".equals(temp.getText().toString()));
	}

	/** With no favourites yet, the first page offers the editor's picks of the city. */
	@Test
	public void withoutFavouritesTheFirstPageShowsTheCitysRecommendedChannels() throws Exception {
		firstStart();
		Activity select = Start.open(intent(SelectCity.class));
		((AdapterView<?>) select.findViewById(R.id.allGv)).performItemClick(null, 1, 1);
		Activity home = Start.open(intent(NoteTypeActivity.class));
		((ViewPager) home.findViewById(R.id.vPager)).setCurrentItem(0, false);
		final AdapterView<?> favs = (AdapterView<?>) home.findViewById(R.id.listContent);
		until(() -> favs.getChildCount() > 0);
		assertEquals("您还没有收藏哦，看看编辑推荐的吧。", text(home, R.id.txt_recommened));
		assertEquals("拙政园 ", texts(favs, R.id.title_name));
	}

	/** A home screen built anew, as after a turn of the device, fills its own favourites and city news pages. */
	@Test
	public void aNewHomeScreenFillsItsOwnPages() throws Exception {
		chooseCity("苏州");
		for (int i = 0; i < 2; i++) {
			Activity home = Start.open(intent(NoteTypeActivity.class));
			((ViewPager) home.findViewById(R.id.vPager)).setCurrentItem(0, false);
			final AdapterView<?> favs = (AdapterView<?>) home.findViewById(R.id.listContent);
			until(() -> favs.getChildCount() > 0);
			((ViewPager) home.findViewById(R.id.vPager)).setCurrentItem(2, false);
			final AdapterView<?> news = (AdapterView<?>) home.findViewById(R.id.listview_cityInfo);
			until(() -> news.getAdapter() != null && news.getChildCount() > 0);
		}
	}

	/** Once a city is chosen, the next start goes past the agreement and the city choice to the tabs. */
	@Test
	public void aSecondRunGoesStraightToTheTabs() throws Exception {
		firstStart();
		Activity select = Start.open(intent(SelectCity.class));
		((AdapterView<?>) select.findViewById(R.id.allGv)).performItemClick(null, 0, 0);

		Stubs.newProcess();
		Robolectric.buildActivity(Leziyou.class).setup();
		assertEquals(MainTabActivity.class.getName(), Start.settle().getComponent().getClassName());
		assertEquals(Long.valueOf(1), AppCache.getCity().getId());
	}

	/** With the server down, a later start still leaves the wait screen: for the city choice, as the city can't be had. */
	@Test
	public void aLaterStartWithTheServerDownGoesToTheCityChoice() throws Exception {
		chooseCity("杭州");
		Stubs.newProcess();
		Stubs.stop();
		Robolectric.buildActivity(Leziyou.class).setup();
		assertEquals(SelectCity.class.getName(), Start.settle().getComponent().getClassName());
	}

	/** The texts that a list or grid shows in its rows' views of the given id. */
	private static String texts(AdapterView<?> view, int id) {
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < view.getChildCount(); i++) {
			View row = view.getChildAt(i);
			texts.append(((TextView) row.findViewById(id)).getText()).append(' ');
		}
		return texts.toString();
	}
}
