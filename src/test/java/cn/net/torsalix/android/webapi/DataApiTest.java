/*
 * Calls the static webapi methods, with the Stubs rule wrapping each test. It first checks the
 * city lists, then what each API gives when no answer comes. The raw JSON call and getAllCitys
 * throw, while getCitys, getCMList, addAddContent and OneKeyLogin give an empty list, null, false
 * and 0.
 */
package cn.net.torsalix.android.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.net.torsalix.android.Stubs;
import cn.net.torsalix.android.domain.AddContent;
import cn.net.torsalix.android.domain.City;
import cn.net.torsalix.android.domain.Member;

/** The app's web API as its screens call it, against the stand-in server started from its seed. */
@RunWith(RobolectricTestRunner.class)
public class DataApiTest {

	@Rule
	public final Stubs stubs = new Stubs();

	/** SelectCity's list: every city the server holds, and a province's cities when one is given. */
	@Test
	public void citiesComeFromTheServer() throws Exception {
		// With 0L as the second argument every city comes back, in the server's order; 12L narrows
		// the list to one province's cities, whose province name and longitude arrive as strings.
		assertEquals("[杭州, 苏州, 南京]", names(CityDataApi.getAllCitys(0L, 0L)).toString());
		List<City> jiangsu = CityDataApi.getAllCitys(0L, 12L);
		assertEquals("[苏州, 南京]", names(jiangsu).toString());
		assertEquals("江苏", jiangsu.get(0).getProvinceName());
		assertEquals("120.585316", jiangsu.get(0).getLongitude());
	}

	/** A missing answer is an error for the caller to catch; the parsers that catch it give their empty value. */
	@Test
	public void noAnswerIsAnErrorOrAnEmptyResult() throws Exception {
		try {
			// A method name the server lacks gets a 404 instead of JSON, and postForJsonResult
			// throws rather than returning an empty result.
			JsonDataApi.getInstance().postForJsonResult(WebDataApi.getUrl("city", "noSuchMethod"));
			fail("a 404 parsed");
		} catch (Exception expected) {
		}
		// After the server is stopped mid-test, the later calls get no answer; only getAllCitys
		// lets the error reach the caller, and the other calls return their empty values.
		Stubs.stop();
		try {
			CityDataApi.getAllCitys(0L, 0L);
			fail("no server, no error");
		} catch (Exception expected) {
		}
		assertTrue(CityDataApi.getCitys("杭州").isEmpty());
		assertNull(CommentDataApi.getCMList(0, 2, 101L));
		Member member = new Member();
		member.setId(1001L);
		AddContent content = new AddContent();
		content.setContent("补充");
		content.setCommentType("2");
		content.setTargetId(101L);
		content.setMember(member);
		assertFalse(AddContentDataApi.addAddContent(content));
		assertEquals(0, MemberDataApi.OneKeyLogin(member));
	}

	/**
	 * Keeps the server's order, so the toString comparisons check order as well as membership.
	 */
	private static List<String> names(List<City> cities) {
		List<String> names = new ArrayList<String>();
		for (City city : cities) {
			names.add(city.getName());
		}
		return names;
	}
}
