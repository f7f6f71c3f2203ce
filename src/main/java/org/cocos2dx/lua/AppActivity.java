/*
 * Ties the game's activity to the SDK and to Lua. Every lifecycle callback is passed to
 * QuickSDKAPI after the super call, onCreate registers the activity with Interaction_Bridge, and
 * onDestroy releases it. Lua's static entry points pick a handler by key and run it on the UI
 * thread; handlers answer Lua through javacalllua or the bridges, using the luaFunId that Lua
 * passed in.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 游戏的启动 Activity。Lua 通过引擎的 Lua-Java 桥调用这里的静态方法，调用来自 GL 线程，
 * 所以每个调用都放到 UI 线程执行。
 */
public class AppActivity extends Cocos2dxActivity {
	/**
	 * Set in onCreate and read by every static method, so none of them may run before onCreate,
	 * and the most recently created instance is the one used.
	 */
	private static AppActivity activity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// Registering here lets Interaction_Bridge reach Lua; after releaseCoco2dx in onDestroy
		// its calls deliver nothing, as AppActivityTest checks.
		Interaction_Bridge.getInstance().setCocos2dx(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		QuickSDKAPI.onStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		QuickSDKAPI.onRestart(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		QuickSDKAPI.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		QuickSDKAPI.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		QuickSDKAPI.onStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		QuickSDKAPI.onDestroy(this);
		Interaction_Bridge.getInstance().releaseCoco2dx();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		QuickSDKAPI.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		QuickSDKAPI.onActivityResult(this, requestCode, resultCode, data);
	}

	/**
	 * Lua 调用 QuickSDK
	 * 
	 * @param key		QuickSDKAPI.QKKey
	 * @param jsonMsg	lua层传递的数据
	 * @param funId		lua层注册的回调Id
	 */
	public static void callQuickSDK(final int key, final String jsonMsg, final int funId) {
		// runOnUiThread runs the Runnable at once when the caller is already on the UI thread.
		// That is why the tests see Lua's answer, or an exception such as a pay
		// NumberFormatException, right after the call. From the GL thread the Runnable is queued
		// instead.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				QuickSDKAPI api = QuickSDKAPI.getInstance();
				// A key not listed here does nothing, and Lua gets no answer.
				switch (key) {
				case QuickSDKAPI.QKKey.QK_INIT_SDK:
					// Init and init-state go through static QuickSDKAPI methods; the other keys
					// use the singleton fetched above.
					QuickSDKAPI.initSDK(activity, jsonMsg, funId);
					break;
				case QuickSDKAPI.QKKey.QK_LOGIN:
					api.Login(activity, jsonMsg, funId);
					break;
				case QuickSDKAPI.QKKey.QK_LOGOUT:
					api.LoginOut(activity, jsonMsg, funId);
					break;
				case QuickSDKAPI.QKKey.QK_PAY:
					api.Pay(activity, jsonMsg, funId);
					break;
				case QuickSDKAPI.QKKey.QK_SUBMITROLEDATA:
					api.SetGameRoleInfo(activity, jsonMsg, funId);
					break;
				case QuickSDKAPI.QKKey.QK_SWITCHACCOUNT:
					api.SwitchAccount(activity, jsonMsg, funId);
					break;
				case QuickSDKAPI.QKKey.QK_QUIT:
					api.QuitGame(activity, jsonMsg, funId);
					break;
				case QuickSDKAPI.QKKey.QK_INIT_STATE:
					QuickSDKAPI.getSDKInitState(activity, jsonMsg, funId);
					break;
				}
			}
		});
	}

	/**
	 * Lua 调用 Other_Bridge
	 * 
	 * @param key			Other_Bridge.Key
	 * @param luaJsonString	lua层传递的数据
	 * @param luaFunId		lua层注册的回调Id
	 */
	public static void callOther(final int key, final String luaJsonString, final int luaFunId) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Both keys open a dialog whose buttons later answer luaFunId, as DialogTest
				// shows.
				switch (key) {
				case Other_Bridge.Key.OPEN_ADV:
					Other_Bridge.getInstance().openAdv(activity, luaJsonString, luaFunId);
					break;
				case Other_Bridge.Key.OPEN_INPUT_BOX:
					Other_Bridge.getInstance().openInputBox(activity, luaJsonString, luaFunId);
					break;
				}
			}
		});
	}

	/**
	 * Lua 调用 EnterUtil
	 * 
	 * @param key				EnterUtil.Key
	 * @param javaJsonString	lua层传递的数据
	 * @param luaFunId			lua层注册的回调Id
	 */
	public static void callEnterUtil(final int key, final String javaJsonString, final int luaFunId) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only INPUT_BOX_SHOW is handled; any other key is ignored.
				if (key == EnterUtil.Key.INPUT_BOX_SHOW) {
					EnterUtil.getInstance().showInputBox(activity, javaJsonString, luaFunId);
				}
			}
		});
	}

	/**
	 * Java 回调 Lua 函数，回调后释放
	 */
	public static void javacalllua(int luaFunId, String value) {
		JavaCallLua_Bridge.javaCallLua(activity, luaFunId, value, true);
	}

	public static void cclog(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void app_exit() {
		// finish marks the activity as finishing, and killProcess then ends the app's own process;
		// QuickSDKAPITest checks both after a confirmed quit.
		activity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
