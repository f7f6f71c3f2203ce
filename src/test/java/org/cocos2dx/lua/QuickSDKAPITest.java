/*
 * Drives QuickSDKAPI through AppActivity.callQuickSDK and checks two records: what Lua received
 * and the SDK's event list. startGame resets the shared state that every test touches, and init
 * runs the SDK init and then empties both records. answer turns one Lua record back into a map, so
 * a test can compare whole answers built with pairs. Notifier calls on QuickSDK play the SDK's own
 * callbacks, so the tests cover both calls from the game and events from the SDK.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;

import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/** Lua calls AppActivity.callQuickSDK; answers reach Lua or the SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QuickSDKAPITest {
	/**
	 * These are the same list objects the code under test appends to, so clear() here empties the
	 * real records.
	 */
	private static final List<String> lua = Cocos2dxLuaJavaBridge.calls;
	private static final List<String> sdk = Sdk.getInstance().events;
	private AppActivity activity;

	@Before
	public void startGame() {
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		lua.clear();
		sdk.clear();
		// hasInitSuccess, the signed-in account and the exit-dialog flag are static or singleton
		// state that would otherwise carry over from an earlier test.
		QuickSDKAPI.hasInitSuccess = false;
		User.getInstance().setAccount(null);
		QuickSDK.getInstance().setShowExitDialog(false);
	}

	private void init() {
		// Lua function 10 is the init callback; clearing afterwards lets each test count records
		// from zero.
		AppActivity.callQuickSDK(QuickSDKAPI.QKKey.QK_INIT_SDK, "{}", 10);
		lua.clear();
		sdk.clear();
	}

	/** The JSON object that Lua call number index got, after the given prefix, as a map. */
	static Map<String, Object> answer(int index, String prefix) throws Exception {
		// The record itself is the failure message, so a wrong prefix shows what Lua actually got.
		assertTrue(lua.get(index), lua.get(index).startsWith(prefix));
		// Everything after the prefix must be one JSON object, and values keep their JSON types in
		// the map.
		JSONObject json = new JSONObject(lua.get(index).substring(prefix.length()));
		Map<String, Object> map = new HashMap<String, Object>();
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			map.put(key, json.get(key));
		}
		return map;
	}

	static Map<String, Object> answer(int index, int luaFunId) throws Exception {
		// For example, luaFunId 20 reads a record starting with "function 20 ".
		return answer(index, "function " + luaFunId + " ");
	}

	static Map<String, Object> pairs(String... pairs) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Reads the arguments as key, value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	private static String json(String... pairs) {
		// Builds JSON object text from pairs, with every value a string.
		return new JSONObject(pairs(pairs)).toString();
	}

	private static void assertSwitchAccount(String reason) throws Exception {
		assertEquals(pairs("result", "success", "reason", reason),
				answer(lua.size() - 1, "global qk_switchAccount "));
	}

	@Test
	public void initSdkAnswersLuaBothWays() throws Exception {
		AppActivity.callQuickSDK(QuickSDKAPI.QKKey.QK_INIT_SDK, "{}", 10);
		// Init hands the product code and key to the SDK, and the SDK's onCreate follows.
		assertEquals(Arrays.asList("init " + QuickSDKAPI.productCode + " " + QuickSDKAPI.productKey,
				"onCreate"), sdk);
		assertTrue(QuickSDKAPI.hasInitSuccess);
		assertEquals(pairs("result", "success", "reason", "初始化成功"), answer(0, 10));
		// Success answers 10, then frees it at record 1.
		assertEquals("release 10", lua.get(1));

		// The SDK reports a failed init.
		QuickSDK.getInstance().getInitNotifier().onFailed("network error", "");
		// The SDK's failure callback, fired afterwards, still answers function 10, so its answer
		// is record 2, after the release.
		assertEquals(pairs("result", "failed", "reason", "network error"), answer(2, 10));
	}

	@Test
	public void initStateIsFalseBeforeInitAndTrueAfter() throws Exception {
		AppActivity.callQuickSDK(QuickSDKAPI.QKKey.QK_INIT_STATE, "{}", 11);
		// initState is sent as the string "false" or "true".
		assertEquals(pairs("result", "success", "initState", "false"), answer(0, 11));
		init();
		AppActivity.callQuickSDK(QuickSDKAPI.QKKey.QK_INIT_STATE, "{}", 12);
		assertEquals(pairs("result", "success", "initState", "true"), answer(0, 12));
	}

	@Test
	public void loginGivesLuaTheSignedInAccount() throws Exception {
		UserInfo account = new UserInfo();
		account.setUID("u42");
		account.setUserName("player");
		account.setToken("tok");
		// The account is set before init and login, so login has one to report.
		User.getInstance().setAccount(account);
		init();
		AppActivity.callQuickSDK(QuickSDKAPI.QKKey.QK_LOGIN, "{}", 20);
		// The answer carries the account's uid, name and token under userId, userName and
		// authToken.
		assertEquals(pairs("result", "success", "reason", "登录成功", "userId", "u42", "userName",
				"player", "authToken", "tok"), answer(0, 20));
	}

	@Test
	public void loginFailsBeforeInitAndCancelsWithoutAnAccount() throws Exception {
		// An init with an empty product code fails, so the SDK is not ready for login.
		Sdk.getInstance().init(activity, "", "");
		lua.clear();
		// Login before a successful init fails and passes on the SDK's message.
		AppActivity.callQuickSDK(QuickSDKAPI.QKKey.QK_LOGIN, "{}", 21);
		assertEquals(pairs("result", "failed", "reason", "登录失败", "message", "SDK is not initialized"),
				answer(0, 21));

		init();
		AppActivity.callQuickSDK(QuickSDKAPI.QKKey.QK_LOGIN, "{}", 22);
		// After init but with no account, login answers as cancelled.
		assertEquals(pairs("result", "failed", "reason", "取消登陆"), answer(0, 22));
	}

	@Test
	public void logoutFromTheGameOrTheSdkReachesQkSwitchAccount() throws Exception {
		init();
		AppActivity.callQuickSDK(QuickSDKAPI.QKKey.QK_LOGOUT, "{}", 30);
		// Logout from the game goes to the SDK, and Lua hears of it through qk_switchAccount
		// rather than through function 30.
		assertEquals(Arrays.asList("logout"), sdk);
		assertSwitchAccount("用户点击悬浮按钮登出SDK");

		lua.clear();
		QuickSDK.getInstance().getLogoutNotifier().onSuccess();
		// The SDK's own logout callback sends exactly one answer.
		assertEquals(1, lua.size());
		assertSwitchAccount("用户点击悬浮按钮登出SDK");
	}

	@Test
	public void switchAccountFromTheGameOrTheSdk() throws Exception {
		init();
		AppActivity.callQuickSDK(QuickSDKAPI.QKKey.QK_SWITCHACCOUNT, "{}", 50);
		assertEquals(Arrays.asList("logout"), sdk);
		assertSwitchAccount("用户点击悬浮按钮登出SDK");

		lua.clear();
		QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(null);
		// A switch callback with a null user tells Lua nothing; with a user, it answers with a
		// reason that differs from logout's.
		assertTrue(lua.isEmpty());
		QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(new UserInfo());
		assertSwitchAccount("点击切换账号");
	}

	@Test
	public void submitRoleDataSendsEveryField() throws Exception {
		String[] keys = {"roleId", "roleName", "level", "serverId", "serverName", "balance", "vipLevel",
				"partyName", "roleCreatetime", "partyId", "partyRoleId", "partyRoleName", "gameRoleGender",
				"gameRolePower", "professionId", "profession", "friendlist"};
		JSONObject json = new JSONObject();
		for (String key : keys) {
			json.put(key, key + "-value");
		}
		// "TRUE" makes isCreate true; the second call shows that "1" gives false.
		json.put("isCreate", "TRUE");
		AppActivity.callQuickSDK(QuickSDKAPI.QKKey.QK_SUBMITROLEDATA, json.toString(), 40);
		GameRoleInfo role = User.getInstance().getGameRoleInfo();
		String[] sent = {role.getGameRoleID(), role.getGameRoleName(), role.getGameUserLevel(),
				role.getServerID(), role.getServerName(), role.getGameBalance(), role.getVipLevel(),
				role.getPartyName(), role.getRoleCreateTime(), role.getPartyId(), role.getPartyRoleId(),
				role.getPartyRoleName(), role.getGameRoleGender(), role.getGameRolePower(),
				role.getProfessionId(), role.getProfession(), role.getFriendlist()};
		for (int i = 0; i < keys.length; i++) {
			assertEquals(keys[i] + "-value", sent[i]);
		}
		assertTrue(User.getInstance().isCreate());

		AppActivity.callQuickSDK(QuickSDKAPI.QKKey.QK_SUBMITROLEDATA, json("isCreate", "1"), 40);
		assertFalse(User.getInstance().isCreate());
		// A field missing from the JSON arrives as the string "null", not as null or empty.
		assertEquals("null", User.getInstance().getGameRoleInfo().getPartyRoleId());
	}

	@Test
	public void payHandsTheOrderAndRoleToTheSdkWhichAnswersUnpaid() throws Exception {
		init();
		// The order and the role both come from one flat JSON object.
		AppActivity.callQuickSDK(QuickSDKAPI.QKKey.QK_PAY, json("serverId", "s1", "serverName", "S One",
				"roleName", "hero", "roleId", "r1", "level", "9", "vipLevel", "2", "balance", "100",
				"partyName", "guild", "cpOrderID", "cp-1", "goodsName", "gems", "count", "3", "amount", "6",
				"goodsID", "g1", "extrasParams", "x"), 60);
		OrderInfo order = Payment.getInstance().getOrderInfo();
		// count and amount become ints; the other order fields stay strings.
		assertEquals(Arrays.asList("cp-1", "gems", 3, 6, "g1", "x"), Arrays.asList(order.getCpOrderID(),
				order.getGoodsName(), order.getCount(), order.getAmount(), order.getGoodsID(),
				order.getExtrasParams()));
		GameRoleInfo role = Payment.getInstance().getGameRoleInfo();
		assertEquals(Arrays.asList("s1", "S One", "hero", "r1", "9", "2", "100", "guild"),
				Arrays.asList(role.getServerID(), role.getServerName(), role.getGameRoleName(),
						role.getGameRoleID(), role.getGameUserLevel(), role.getVipLevel(),
						role.getGameBalance(), role.getPartyName()));
		// Pay itself sends no answer to Lua.
		assertTrue(lua.isEmpty());

		// A count of 1.5 is not an int, so parsing throws out of callQuickSDK and Payment keeps
		// the earlier order.
		assertThrows(NumberFormatException.class, () -> AppActivity.callQuickSDK(QuickSDKAPI.QKKey.QK_PAY,
				json("count", "1.5", "amount", "6"), 61));
		assertSame(order, Payment.getInstance().getOrderInfo());
	}

	@Test
	public void quitUsesTheSdkExitBoxWhenTheSdkHasOne() {
		init();
		QuickSDK.getInstance().setShowExitDialog(true);
		AppActivity.callQuickSDK(QuickSDKAPI.QKKey.QK_QUIT, "{}", 70);
		assertEquals(Arrays.asList("exit"), sdk);
		// With the SDK's exit dialog on, quit calls the SDK's exit, the activity finishes, the
		// process is killed, and no in-game dialog appears.
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void quitAsksInTheGameDialogWhereCancelOnlyCloses() {
		init();
		// Empties the kill record, so the check at the end sees only this test's kill.
		ShadowProcess.clearKilledProcesses();
		AppActivity.callQuickSDK(QuickSDKAPI.QKKey.QK_QUIT, "{}", 70);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出游戏?", shadowOf(dialog).getMessage());
		assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// Cancel only dismisses the dialog: no SDK call is made, and the activity keeps running.
		assertTrue(sdk.isEmpty());
		assertFalse(activity.isFinishing());

		AppActivity.callQuickSDK(QuickSDKAPI.QKKey.QK_QUIT, "{}", 70);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirm exits through the SDK, finishes the activity and kills the process.
		assertEquals(Arrays.asList("exit"), sdk);
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
