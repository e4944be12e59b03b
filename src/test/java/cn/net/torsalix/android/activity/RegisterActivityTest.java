package cn.net.torsalix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import cn.net.torsalix.android.R;
import cn.net.torsalix.android.Start;
import cn.net.torsalix.android.Stubs;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	@Before
	public void setUp() throws Exception {
		Stubs.start();
	}

	@After
	public void tearDown() {
		Stubs.stop();
	}

	/** On a first start, agreeing goes on to SelectCity, whose list shows the cities that the server sent, by name. */
	@Test
	public void afterTheAgreementSelectCityListsTheServersCities() throws Exception {
		Robolectric.buildActivity(Leziyou.class).setup();
		Activity agreement = Start.open(Start.settle());
		assertTrue(agreement.findViewById(R.id.bt_agreement).performClick());
		assertTrue(agreement.isFinishing());
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SelectCity.class.getName(), next.getComponent().getClassName());

		Activity select = Start.open(next);
		select.findViewById(R.id.module_top_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) select.findViewById(R.id.cityListView);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.append(((TextView) list.getChildAt(i).findViewById(R.id.item_select_city_name)).getText()).append(' ');
		}
		assertEquals("杭州 南京 苏州 ", names.toString());
	}
}
