/*
 * Calls Interaction_Bridge and JavaCallLua_Bridge directly and reads what reached Lua from the
 * engine's call record. In that record, "function N x" is a call to Lua function N, "release N"
 * frees it, and "global name x" calls a global function. Each test starts a fresh AppActivity, so
 * the bridge is registered, and then empties the record.
 */
package org.cocos2dx.lua;

import static org.cocos2dx.lua.QuickSDKAPITest.answer;
import static org.cocos2dx.lua.QuickSDKAPITest.pairs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.Interaction_Bridge.Key;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Other Java code of the game calls Lua through the two bridges. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
	private static final List<String> lua = Cocos2dxLuaJavaBridge.calls;
	private final Interaction_Bridge bridge = Interaction_Bridge.getInstance();
	private AppActivity activity;

	@Before
	public void startGame() {
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		lua.clear();
	}

	/** The payload a=1 with every control entry. */
	private static Map<String, Object> datas(String release) {
		// log, luaFunId, luaGloFunName, simple and release steer the bridge; only a=1 is payload.
		Map<String, Object> datas = pairs("a", "1", "log", "note", "luaFunId", "7", "luaGloFunName", "onNews",
				"simple", "plain");
		if (release != null) {
			datas.put("release", release);
		}
		return datas;
	}

	/**
	 * A bean with a null getter; beanToMap turns it into the keys username, level and guild, with
	 * an empty string for the null, as the tests below expect.
	 */
	public static class Player {
		public String getUserName() {
			return "Ann";
		}

		public int getLevel() {
			return 3;
		}

		public String getGuild() {
			return null;
		}
	}

	@Test
	public void javaCallLuaApiDeliversEachKeyWithoutTheControlEntries() throws Exception {
		Map<String, Object> datas = datas(null);
		bridge.javaCallLuaApi(Key.JAVACALLBACKLUA, datas);
		// javaCallLuaApi removes the control entries from the caller's own map.
		assertEquals(pairs("a", "1"), datas);
		assertEquals(pairs("a", "1"), answer(0, 7));
		assertEquals("release 7", lua.get(1));

		lua.clear();
		bridge.javaCallLuaApi(Key.JAVACALLBACKEASY, datas(null));
		bridge.javaCallLuaApi(Key.JAVACALLLUAGLOFUN, datas(null));
		// The easy key sends the simple value as plain text, while the global key calls
		// luaGloFunName with the payload and frees nothing.
		assertEquals(Arrays.asList("function 7 plain", "release 7", "global onNews {\"a\":\"1\"}"), lua);

		lua.clear();
		bridge.javaCallLuaApi(Key.JAVACALLBACKLUAEASYSUCCESS, datas(null));
		bridge.javaCallLuaApi(Key.JAVACALLBACKLUAEASYFAILED, datas(null));
		// Easy success and easy failed wrap the simple value as reason; each answer is followed by
		// its release, which puts the second answer at index 2.
		assertEquals(pairs("result", "success", "reason", "plain"), answer(0, 7));
		assertEquals(pairs("result", "failed", "reason", "plain"), answer(2, 7));
	}

	@Test
	public void javaCallLuaApiKeepsTheFunctionOnlyWhenReleaseIsFalse() {
		bridge.javaCallLuaApi(Key.JAVACALLBACKRELEASE, datas("false"));
		bridge.javaCallLuaApi(Key.JAVACALLBACKRELEASE, datas("TRUE"));
		bridge.javaCallLuaApi(Key.JAVACALLBACKRELEASE, datas(null));
		// Only "false" keeps function 7; "TRUE" and a missing release entry both free it.
		assertEquals(Arrays.asList("function 7 {\"a\":\"1\"}", "function 7 {\"a\":\"1\"}", "release 7",
				"function 7 {\"a\":\"1\"}", "release 7"), lua);
	}

	@Test
	public void noCallbackIdOrNoActivityDeliversNothing() {
		Map<String, Object> datas = datas(null);
		datas.remove("luaFunId");
		bridge.javaCallLuaApi(Key.JAVACALLBACKLUA, datas);
		bridge.javaCallBackEasySuccess(Interaction_Bridge.EasyKey.NOT_CALLBACK, "x");
		bridge.releaseCoco2dx();
		bridge.javaCallBackEasy(7, "x");
		// Nothing reaches Lua from a payload without luaFunId, from the id NOT_CALLBACK, or from
		// any call made after releaseCoco2dx.
		assertTrue(lua.isEmpty());
	}

	@Test
	public void javaCallLuaReachesLuaByNameAndById() throws Exception {
		JavaCallLua_Bridge.javaCallLua(activity, "onText", "hello");
		JavaCallLua_Bridge.javaCallLua(activity, 5, "hello", false);
		JavaCallLua_Bridge.javaCallLua(activity, "onMap", pairs("k", "v"));
		JavaCallLua_Bridge.javaCallLua(activity, 6, pairs("k", "v"), true);
		// A call by global name never frees; a call by id frees only when asked to; maps arrive as
		// JSON.
		assertEquals(Arrays.asList("global onText hello", "function 5 hello", "global onMap {\"k\":\"v\"}",
				"function 6 {\"k\":\"v\"}", "release 6"), lua);

		lua.clear();
		JavaCallLua_Bridge.javaCallLua(activity, "onPlayer", (Object) new Player());
		JavaCallLua_Bridge.javaCallLua(activity, 8, (Object) new Player(), true);
		JavaCallLua_Bridge.easyCallBack(activity, 9, "done", true);
		Map<String, Object> player = pairs("username", "Ann", "level", "3", "guild", "");
		assertEquals(player, answer(0, "global onPlayer "));
		assertEquals(player, answer(1, 8));
		// Record 2 is release 8, so easyCallBack's {result: done} is record 3.
		assertEquals(pairs("result", "done"), answer(3, 9));
		assertEquals("release 9", lua.get(4));
	}

	@Test
	public void javaCallLuaIgnoresId5225AndActivitiesWithoutTheEngine() {
		JavaCallLua_Bridge.javaCallLua(activity, JavaCallLua_Bridge.NOT_CALLBACK, "x", true);
		JavaCallLua_Bridge.easyCallBack(activity, JavaCallLua_Bridge.NOT_CALLBACK, "x", true);
		Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
		// Calls made with a plain Activity deliver nothing, whether by name or by id.
		JavaCallLua_Bridge.javaCallLua(plain, "onText", "x");
		JavaCallLua_Bridge.javaCallLua(plain, 5, "x", true);
		assertTrue(lua.isEmpty());
	}
}
