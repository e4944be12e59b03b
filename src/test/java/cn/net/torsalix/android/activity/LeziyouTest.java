package cn.net.torsalix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;
import cn.net.torsalix.android.R;
import cn.net.torsalix.android.Start;
import cn.net.torsalix.android.Stubs;
import cn.net.torsalix.android.common.LeziyouConstant;
import cn.net.torsalix.android.conf.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class LeziyouTest {

	@Before
	public void setUp() throws Exception {
		Stubs.start();
	}

	@After
	public void tearDown() {
		Stubs.stop();
	}

	/** A first run shows the wait screen, builds every table and goes on to the agreement. */
	@Test
	public void firstRunBuildsTheDatabaseAndShowsTheAgreement() throws Exception {
		Activity wait = Robolectric.buildActivity(Leziyou.class).setup().get();
		assertEquals("版本：1.0.0", ((TextView) wait.findViewById(R.id.versionNum)).getText().toString());
		assertTrue(((TextView) wait.findViewById(R.id.statusText)).getText().length() > 0);

		Intent next = Start.settle();
		assertNotNull(next);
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
	}
}
