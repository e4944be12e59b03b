/*
 * Checks searching and the city weather page with Hangzhou chosen and server replies supplied by
 * the Stubs rule. Search is driven through the keyword cloud and the text box. Both end in a
 * ChannelListActivity carrying a "keyword" extra, and its rows are then checked. The weather test
 * opens WeatherActivity with a city id and reads today's and the next three days' text, waiting
 * for the icons to load.
 */
package cn.net.torsalix.android.activity;

import static cn.net.torsalix.android.activity.Browse.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import cn.net.torsalix.android.R;
import cn.net.torsalix.android.Stubs;
import cn.net.torsalix.android.view.KeywordsFlow;

/**
 * 搜索（SearchActivity 的关键字云和输入框，结果在 ChannelListActivity）和当前城市的天气（WeatherActivity）。
 */
@RunWith(RobolectricTestRunner.class)
public class SearchWeatherTest {

	@Rule
	public final Stubs stubs = new Stubs();

	@Before
	public void setUp() throws Exception {
		// Hangzhou's tags are what become the search keywords.
		chooseCity("杭州");
	}

	/** 主页的“搜索”：城市的标签成了关键字，点“西湖”列出名称或内容里有它的频道 */
	@Test
	public void searchByKeyword() throws Exception {
		SearchActivity search = open(intent(SearchActivity.class));
		assertEquals("搜索", text(search, R.id.module_top_title));
		final KeywordsFlow flow = (KeywordsFlow) search.findViewById(R.id.alt_key);
		// The keyword cloud fills asynchronously, so the test waits for all three words.
		until(() -> flow.getChildCount() == 3);
		// The words are collected into a set because their order in the cloud is not checked.
		Set<String> words = new HashSet<String>();
		TextView lake = null;
		for (int i = 0; i < flow.getChildCount(); i++) {
			TextView word = (TextView) flow.getChildAt(i);
			words.add(word.getText().toString());
			if ("西湖".equals(word.getText().toString())) {
				lake = word;
			}
		}
		assertEquals(new HashSet<String>(java.util.Arrays.asList("西湖", "龙井", "美食")), words);
		lake.performClick();

		// Clicking the word opens ChannelListActivity titled with that word and with its search
		// bar hidden.
		ChannelListActivity result = open(started(ChannelListActivity.class));
		assertEquals("西湖", text(result, R.id.module_top_title));
		assertEquals(View.GONE, result.findViewById(R.id.searchbar).getVisibility());
		ListView rows = (ListView) result.findViewById(R.id.listview_id);
		// Seven channels match 西湖 by name or content: 西湖 first, 楼外楼 second and 西湖景区 last.
		rows(rows, 7);
		assertEquals("西湖", row(rows, 0, R.id.item_notelist_title));
		assertEquals("楼外楼", row(rows, 1, R.id.item_notelist_title));
		assertEquals("西湖景区", row(rows, 6, R.id.item_notelist_title));

		// 推荐词“美食”列出美食话题下的频道，点得开
		ListView food = (ListView) open(intent(ChannelListActivity.class).putExtra("keyword", "美食")).findViewById(R.id.listview_id);
		rows(food, 2);
		food.performItemClick(null, 0, 0);
		// The first 美食 result opens hotspot 103.
		assertEquals(103L, started(HotspotInfoActivity.class).getLongExtra("HOTSPOTID", 0));
	}

	/** 输入框里的词同样搜索；没有结果时列表为空 */
	@Test
	public void searchTypedWordWithoutResult() throws Exception {
		SearchActivity search = open(intent(SearchActivity.class));
		((EditText) search.findViewById(R.id.searchId)).setText("长城");
		search.findViewById(R.id.searchCom).performClick();
		Intent started = started(ChannelListActivity.class);
		// The typed word is passed unchanged in the keyword extra.
		assertEquals("长城", started.getStringExtra("keyword"));
		final ChannelListActivity result = open(started);
		// The empty count is checked only after loading finishes, since an empty adapter before
		// then would prove nothing.
		until(() -> result.findViewById(R.id.ProgessBar_layout).getVisibility() == View.GONE);
		assertEquals(0, ((ListView) result.findViewById(R.id.listview_id)).getAdapter().getCount());
	}

	/** 主页顶上的天气点开的天气页（城市的 id 在 CITYID 里）：今天和后三天，穿衣和出行建议，天气图标 */
	@Test
	public void weatherOfTheCity() throws Exception {
		// CITYID 1 is Hangzhou, the id the main page passes in.
		final WeatherActivity weather = open(intent(WeatherActivity.class).putExtra("CITYID", 1L));
		assertEquals("天气", text(weather, R.id.module_top_title));
		assertEquals("18~27℃", text(weather, R.id.weather_today_temperature));
		assertEquals("晴", text(weather, R.id.weather_today_detail));
		assertEquals("薄外套", text(weather, R.id.weather_today_text1));
		assertEquals("适宜游湖", text(weather, R.id.weather_today_text2));
		// The following days show the temperature range and the description on two lines.
		assertEquals("17~25℃\n多云", text(weather, R.id.weather_afterone_detail));
		assertEquals("16~22℃\n小雨", text(weather, R.id.weather_aftertwo_detail));
		assertEquals("18~26℃\n晴", text(weather, R.id.weather_afterthree_detail));
		// Icons load asynchronously, so the test waits for the last one before checking today's.
		until(() -> ((ImageView) weather.findViewById(R.id.weather_afterthree_img)).getDrawable() != null);
		assertNotNull(((ImageView) weather.findViewById(R.id.weather_today_img)).getDrawable());
	}
}
