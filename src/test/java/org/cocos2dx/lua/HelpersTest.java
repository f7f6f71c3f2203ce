/*
 * Checks JsonUtil's conversions, including empty and broken input, and EnterUtil's screen size and
 * sp-to-px rounding on a fixed hdpi screen.
 */
package org.cocos2dx.lua;

import static org.cocos2dx.lua.QuickSDKAPITest.pairs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** JSON helpers and screen helpers. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Test
	public void jsonHelpersConvertAsTheirCommentsSay() throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("n", 5);
		// Values go out as strings: the integer 5 becomes "5".
		assertEquals("{\"n\":\"5\"}", JsonUtil.maptoJsonString(map));
		map.put("reason", "say \"hi\" \\ now\n");
		// Quotes, backslash and newline are escaped, so JSONObject reads the exact text back.
		assertEquals("say \"hi\" \\ now\n", new JSONObject(JsonUtil.maptoJsonString(map)).get("reason"));
		assertEquals(pairs("username", "Ann", "level", "3", "guild", ""), JsonUtil.beanToMap(new BridgeTest.Player()));

		map = JsonUtil.jsonToMap("{\"a\":1,\"b\":{\"c\":2}}");
		// Reading keeps JSON types: 1 stays an Integer, and a nested object stays a JSONObject.
		assertEquals(1, map.get("a"));
		assertEquals(2, ((JSONObject) map.get("b")).get("c"));
		// Array items become strings, so 2 becomes "2".
		assertArrayEquals(new String[] {"x", "2"}, JsonUtil.jsonArrayToStringArray("[\"x\",2]"));
		List<Map<String, Object>> list = JsonUtil.jsonObjectToList("[{\"a\":\"1\"},{\"b\":2}]");
		assertEquals(2, list.size());
		assertEquals(pairs("a", "1"), list.get(0));
		assertEquals(2, list.get(1).get("b"));
	}

	@Test
	public void jsonHelpersGiveEmptyOrNullForEmptyAndBrokenInput() {
		// An empty or null map gives "", not "{}".
		assertEquals("", JsonUtil.maptoJsonString(new HashMap<String, Object>()));
		assertEquals("", JsonUtil.maptoJsonString(null));
		// Null, empty and unparsable text all give null from every reader, not an empty result.
		for (String bad : new String[] {null, "", "{broken"}) {
			assertNull(JsonUtil.jsonToMap(bad));
			assertNull(JsonUtil.jsonArrayToStringArray(bad));
			assertNull(JsonUtil.jsonObjectToList(bad));
		}
	}

	@Test
	@Config(qualifiers = "w320dp-h480dp-port-hdpi")
	public void screenSizeIsTheDisplaysFullSizeAndSp2pxRoundsToNearest() {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		// This is the full size in pixels: 320 by 480 dp at 1.5 px per dp is 480 by 720.
		assertArrayEquals(new int[] {480, 720}, EnterUtil.getInstance().getScreenSize(activity));
		// hdpi: 1 sp is 1.5 px, so 3 sp is 4.5 px, rounded to 5.
		assertEquals(5, EnterUtil.sp2px(activity, 3));
		// 8 sp is exactly 12 px, so no rounding happens here.
		assertEquals(12, EnterUtil.sp2px(activity, 8));
	}
}
