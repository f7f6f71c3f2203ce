/*
 * Offers static entry points that send a string, bean or map to Lua, either to a function handle
 * by id or to a global function by name. Beans and maps are first turned into JSON text. The
 * private senders then post the call to the GL thread of the given activity, which must be a
 * Cocos2dxActivity, or the call is only logged. Unlike Interaction_Bridge, it holds no activity of
 * its own.
 */
package org.cocos2dx.lua;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

/**
 * 调用JavaCallLua_Bridge工具类
 * 
 */
public class JavaCallLua_Bridge {

	/**
	 * Sentinel id meaning no callback. It is positive 5225, while
	 * Interaction_Bridge.EasyKey.NOT_CALLBACK is -5225, so an id must be checked against the class
	 * that receives it.
	 */
	public static final int NOT_CALLBACK = 5225;

	private static class JavaCallLua_BridgeHolder {
		private static final JavaCallLua_Bridge INSTANCE = new JavaCallLua_Bridge();
	}

	private JavaCallLua_Bridge() {

	}

	public static final JavaCallLua_Bridge getInstance() {
		return JavaCallLua_BridgeHolder.INSTANCE;
	}

	/**
	 * 执行Java回调Lua
	 * 
	 * @param luaFunId
	 * @param value
	 * @param isRelease
	 */
	public static void easyCallBack(Activity activity, int luaFunId,
			String value, boolean isRelease) {
		if (NOT_CALLBACK != luaFunId) {
			// Wraps value in a map under "result", so Lua receives a JSON object whose result
			// field holds value.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("result", value);
			javaCallLua(activity, luaFunId, map, isRelease);
		}
	}

	/**
	 * 回调Lua
	 * 
	 * @param luaFunName
	 * @param value
	 */
	public static void javaCallLua(Activity activity, String luaFunName,
			String value) {
		// Name-based calls skip the sentinel check; the named global is always targeted.
		getInstance().javaCallLuaByFunName(activity, luaFunName, value);
	}

	/**
	 * 回调Lua
	 * 
	 * @param luaFunId
	 * @param value
	 * @param isRelease
	 */
	public static void javaCallLua(Activity activity, int luaFunId,
			String value, boolean isRelease) {
		if (NOT_CALLBACK != luaFunId) {
			getInstance()
					.javaCallLuaByFunId(activity, luaFunId, value, isRelease);
		}
	}

	/**
	 * 回调Lua
	 * 
	 * @param luaFunName
	 * @param bean
	 */
	public static void javaCallLua(Activity activity, String luaFunName,
			Object bean) {
		// The bean becomes a map through JsonUtil.beanToMap, and then JSON text through org.json's
		// JSONObject.
		Map<String, Object> data = JsonUtil.beanToMap(bean);
		JSONObject jsonObject = new JSONObject(data);
		getInstance().javaCallLuaByFunName(activity, luaFunName,
				jsonObject.toString());
	}

	/**
	 * 回调Lua
	 * 
	 * @param luaFunId
	 * @param bean
	 * @param isRelease
	 */
	public static void javaCallLua(Activity activity, int luaFunId,
			Object bean, boolean isRelease) {
		if (NOT_CALLBACK != luaFunId) {
			Map<String, Object> data = JsonUtil.beanToMap(bean);
			JSONObject jsonObject = new JSONObject(data);
			getInstance().javaCallLuaByFunId(activity, luaFunId,
					jsonObject.toString(), isRelease);
		}
	}

	/**
	 * 回调Lua
	 * 
	 * @param luaFunName
	 * @param data
	 */
	public static void javaCallLua(Activity activity, String luaFunName,
			Map<String, Object> data) {
		String jsonString = JsonUtil.maptoJsonString(data);
		getInstance().javaCallLuaByFunName(activity, luaFunName, jsonString);
	}

	/**
	 * 回调Lua
	 * 
	 * @param luaFunId
	 * @param data
	 * @param isRelease
	 */
	public static void javaCallLua(Activity activity, int luaFunId,
			Map<String, Object> data, boolean isRelease) {
		if (NOT_CALLBACK != luaFunId) {
			String jsonString = JsonUtil.maptoJsonString(data);
			getInstance()
					.javaCallLuaByFunId(activity, luaFunId, jsonString, isRelease);
		}
	}

	/**
	 * java回调lua，根据luaFunName
	 * 
	 * @param luaFunName
	 * @param value
	 */
	private void javaCallLuaByFunName(Activity activity,
			final String luaFunName, final String value) {
		LogUtil.i("Java回调到Lua的参数：[luaFunName = %s; value = %s]", luaFunName, value);
		// runOnGLThread exists only on Cocos2dxActivity, so any other Activity is logged as an
		// error and the call is dropped.
		if (activity instanceof Cocos2dxActivity) {
			((Cocos2dxActivity) activity).runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
							luaFunName, value);
				}
			});
		} else {
			LogUtil.e("error[ClassCastException]: activity to Cocos2dxActivity");
		}
	}

	/**
	 * java回调lua，根据luaFunId
	 * 
	 * @param luaFunId
	 * @param value
	 * @param isRelease
	 */
	private void javaCallLuaByFunId(Activity activity, final int luaFunId,
			final String value, final boolean isRelease) {
		LogUtil.i("Java回调到Lua的参数：[luaFunId = %d; value = %s]", luaFunId, value);
		if (NOT_CALLBACK != luaFunId) {
			if (activity instanceof Cocos2dxActivity) {
				((Cocos2dxActivity) activity).runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunId,
								value);
						// With isRelease true, the Lua function handle is freed after this one
						// call; pass false when Lua expects the same id to be called again.
						if (isRelease)
							Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunId);
					}
				});
			} else {
				LogUtil.e("error[ClassCastException]: activity to Cocos2dxActivity");
			}
		}
	}
}
