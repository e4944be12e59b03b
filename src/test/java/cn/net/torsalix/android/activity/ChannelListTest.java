/*
 * Drives the channel list under Robolectric for the Hangzhou spots channel 201, which has six
 * child rows. The Stubs rule is in force and the city is chosen before each test. Each test builds
 * the screen through spots(), then clicks rows, the tag panel, the search button or the sort
 * panel. It then checks either the adapter's rows or the intent of the activity a row starts. The
 * six rows in their default order are the baseline that the filter tests narrow and then restore.
 */
package cn.net.torsalix.android.activity;

import static cn.net.torsalix.android.activity.Browse.*;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import cn.net.torsalix.android.R;
import cn.net.torsalix.android.Stubs;

/**
 * 频道列表（ChannelListActivity）：主页的频道打开它，列出子频道，按标签、排序和名称筛选，点击一项打开它的详细。
 * 杭州的“景点”频道（201）下有热点、攻略、线路、频道和景区各种子频道。
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelListTest {

	/**
	 * JUnit 4 needs rule fields to be public; the rule wraps every test in this class.
	 */
	@Rule
	public final Stubs stubs = new Stubs();

	@Before
	public void setUp() throws Exception {
		// Every test runs against the same city, so the channel ids and row names below stay
		// fixed.
		chooseCity("杭州");
	}

	/** 主页的“景点”打开的列表：列出它的子频道，点“西湖”打开热点详细 */
	@Test
	public void channelListsItsChannelsAndOpensOne() throws Exception {
		ChannelListActivity list = spots();
		assertEquals("景点", text(list, R.id.module_top_title));
		ListView rows = (ListView) list.findViewById(R.id.listview_id);
		// The unfiltered order of the six children; the tag, keyword and sort tests all count and
		// index against this list.
		String[] names = { "西湖", "灵隐寺", "一日游西湖", "杭州两日游", "西湖文化", "西湖景区" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], row(rows, i, R.id.item_notelist_title));
		}

		// Row 0 is the hotspot 西湖. Its detail intent carries the hotspot id and the row's own
		// channel id 203, not the list's 201.
		rows.performItemClick(null, 0, 0);
		Intent detail = started(HotspotInfoActivity.class);
		assertEquals(101L, detail.getLongExtra("HOTSPOTID", 0));
		assertEquals(203L, detail.getLongExtra("CHANNELID", 0));
	}

	/** 景区和线路频道打开各自的界面（频道和攻略在 NoteInfoTest 里打开） */
	@Test
	public void scenicAreaAndLineChannelsOpenTheirScreens() throws Exception {
		ListView rows = (ListView) spots().findViewById(R.id.listview_id);
		// In the order checked above, position 5 is 西湖景区 and position 3 is 杭州两日游, so these clicks
		// reach the scenic-area and line branches.
		rows.performItemClick(null, 5, 5);
		assertEquals(501L, started(ScenicAreaInfoActivity.class).getLongExtra("SCENICAREAID", 0));
		rows.performItemClick(null, 3, 3);
		assertEquals(601L, started(RecommendLine.class).getLongExtra("LINEID", 0));
	}

	/** 标签筛选：点“标签”列出服务器给的标签，点一个只留下带这个标签的频道，“全部”恢复 */
	@Test
	public void tagFilter() throws Exception {
		ChannelListActivity list = spots();
		ListView rows = (ListView) list.findViewById(R.id.listview_id);
		// The tag bar becomes visible only after this click, with 全部 as its first button.
		list.findViewById(R.id.taglist).performClick();
		LinearLayout tags = (LinearLayout) list.findViewById(R.id.tagPanel);
		assertEquals(View.VISIBLE, list.findViewById(R.id.tagbar).getVisibility());
		assertEquals("全部", ((Button) tags.getChildAt(0)).getText().toString());
		Button lake = null;
		// The tag buttons come from the server, so the one labelled 湖景 is found by its text rather
		// than by its position.
		for (int i = 0; i < tags.getChildCount(); i++) {
			if ("湖景".equals(((Button) tags.getChildAt(i)).getText().toString())) {
				lake = (Button) tags.getChildAt(i);
			}
		}
		lake.performClick();
		// Only two of the six rows carry this tag; they keep their default relative order.
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("西湖", row(rows, 0, R.id.item_notelist_title));
		assertEquals("西湖景区", row(rows, 1, R.id.item_notelist_title));
		// Clicking the first button, 全部, brings back all six rows.
		tags.getChildAt(0).performClick();
		assertEquals(6, rows.getAdapter().getCount());
	}

	/** 名称筛选：空的不查，查不到的提示并清空列表 */
	@Test
	public void keywordFilter() throws Exception {
		ChannelListActivity list = spots();
		ListView rows = (ListView) list.findViewById(R.id.listview_id);
		EditText keyword = (EditText) list.findViewById(R.id.searchId);
		// A keyword of only spaces counts as empty: a toast asks for one and the list keeps its
		// six rows.
		keyword.setText("  ");
		list.findViewById(R.id.searchCom).performClick();
		assertEquals("请输入关键字", toast());
		assertEquals(6, rows.getAdapter().getCount());

		// Four names contain 西湖: 西湖, 一日游西湖, 西湖文化 and 西湖景区. 一日游西湖 is second because the default
		// order is kept.
		keyword.setText("西湖");
		list.findViewById(R.id.searchCom).performClick();
		rows(rows, 4);
		assertEquals("一日游西湖", row(rows, 1, R.id.item_notelist_title));

		// No name matches, so the list is emptied and a toast reports it.
		keyword.setText("长城");
		list.findViewById(R.id.searchCom).performClick();
		rows(rows, 0);
		assertEquals("没有你要找的记录！", toast());
	}

	/** 按评分排序：服务器排好的次序不再按 orderId 重排 */
	@Test
	public void sortByScore() throws Exception {
		ChannelListActivity list = spots();
		final ListView rows = (ListView) list.findViewById(R.id.listview_id);
		// The condition panel has to be opened first for the score button to be shown.
		list.findViewById(R.id.conditional).performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.conditonal_ll).getVisibility());
		list.findViewById(R.id.scoreBt).performClick();
		// 西湖有一条五星点评，一日游西湖的攻略有一条四星点评
		until(() -> "一日游西湖".equals(row(rows, 1, R.id.item_notelist_title)));
		assertEquals("西湖", row(rows, 0, R.id.item_notelist_title));
		assertEquals("灵隐寺", row(rows, 2, R.id.item_notelist_title));
	}

	/**
	 * Opens channel 201 titled 景点. The 6 is the row count that the other tests assume for the
	 * unfiltered list.
	 */
	private ChannelListActivity spots() throws Exception {
		return channels(201L, "景点", 6);
	}
}
