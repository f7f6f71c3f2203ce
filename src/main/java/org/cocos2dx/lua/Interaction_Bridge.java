/*
 * Dispatches calls from Java into the Lua runtime of a Cocos2d-x activity. javaCallLuaApi pulls
 * routing keys out of a parameter map and then picks a target by Key: either a Lua function handle
 * by id, with the remaining payload serialized to JSON, or a named global function. Every call is
 * posted to the GL thread through the activity held in mCocos2dx, which setCocos2dx must supply
 * before any callback can run.
 */
package org.cocos2dx.lua;

import java.util.Map;
import java.util.WeakHashMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Java和Lua交互桥梁
 * 
 */
public class Interaction_Bridge {

	/**
	 * Set by setCocos2dx and cleared by releaseCoco2dx; while it is null, id-based callbacks are
	 * dropped.
	 */
	private Cocos2dxActivity mCocos2dx = null;

	private Interaction_Bridge() {
	}

	public static Interaction_Bridge getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static class SingletonHolder {
		public static final Interaction_Bridge INSTANCE = new Interaction_Bridge();
	}

	public void setCocos2dx(Cocos2dxActivity cocos2dx) {
		mCocos2dx = cocos2dx;
	}

	public void releaseCoco2dx() {
		mCocos2dx = null;
	}

	/**
	 * 类型标记
	 * 
	 */
	public enum Key {
		JAVACALLBACKLUA, // Java callback Lua
		JAVACALLBACKRELEASE, // Java callback Lua with optional release
		JAVACALLBACKEASY, // Java callback Lua with a plain string
		JAVACALLBACKLUAEASYSUCCESS, // Java callback Lua return success
		JAVACALLBACKLUAEASYFAILED, // Java callback Lua return failed
		JAVACALLLUAGLOFUN, // Java callback Lua Global Fun Name;
	}

	public static class EasyKey {
		public static final String SDKTYPE = "sdkType";
		public static final String RESULT = "result";
		public static final String SUCCESS = "success";
		public static final String FAILED = "failed";
		public static final String REASON = "reason";
		public static final String LOG = "log";
		public static final String MSG = "msg";
		public static final String LUAFUNID = "luaFunId";
		/**
		 * Sentinel id meaning no Lua callback; a luaFunId equal to it is never invoked.
		 */
		public static final int NOT_CALLBACK = -5225;
		public static final String LUAGLOFUNNAME = "luaGloFunName";
		public static final String RELEASE = "release";
		public static final String SIMPLE = "simple";
	}

	/**
	 * Java调用Lua
	 * 
	 * @param type
	 *            Lua函数标志
	 * @param datas
	 *            Lua参数
	 */
	public void javaCallLuaApi(Key type, Map<String, Object> datas) {
		// The control keys are removed from datas, so the caller's map is changed and must be
		// mutable; only the remaining entries reach Lua. For example, JAVACALLBACKLUA with
		// {luaFunId="7", result="ok", log="x"} calls javaCallBackRelease(7, {result="ok"}, true).
		String log = null;
		if (datas.containsKey(EasyKey.LOG)) {
			log = String.valueOf(datas.get(EasyKey.LOG));
			datas.remove(EasyKey.LOG);
		}
		int luaFunId = EasyKey.NOT_CALLBACK;
		if (datas.containsKey(EasyKey.LUAFUNID)) {
			// The id is parsed from its string form, so 7 and "7" both work; a non-numeric value
			// throws NumberFormatException.
			luaFunId = Integer.valueOf(String.valueOf(datas
					.get(EasyKey.LUAFUNID)));
			datas.remove(EasyKey.LUAFUNID);
		}

		String luaGloFunName = null;
		if (datas.containsKey(EasyKey.LUAGLOFUNNAME)) {
			luaGloFunName = String.valueOf(datas.get(EasyKey.LUAGLOFUNNAME));
			datas.remove(EasyKey.LUAGLOFUNNAME);
		}

		boolean isRelease = true;
		if (datas.containsKey(EasyKey.RELEASE)) {
			// Only the text "true", in any letter case, gives true; any other value that is
			// present, such as "1", turns release off.
			isRelease = Boolean.valueOf(String.valueOf(datas
					.get(EasyKey.RELEASE)));
			datas.remove(EasyKey.RELEASE);
		}

		String simple = null;
		if (datas.containsKey(EasyKey.SIMPLE)) {
			simple = String.valueOf(datas.get(EasyKey.SIMPLE));
			datas.remove(EasyKey.SIMPLE);
		}

		switch (type) {
		case JAVACALLBACKLUA: // java调用lua传值
			javaCallBackLua(luaFunId, datas);
			break;
		case JAVACALLBACKRELEASE:
			javaCallBackRelease(luaFunId, datas, isRelease);
			break;
		case JAVACALLBACKEASY:
			javaCallBackEasy(luaFunId, simple);
			break;
		case JAVACALLBACKLUAEASYSUCCESS:
			javaCallBackEasySuccess(luaFunId, simple);
			break;
		case JAVACALLBACKLUAEASYFAILED:
			javaCallBackEasyFailed(luaFunId, simple);
			break;
		case JAVACALLLUAGLOFUN:
			javaCallLuaGloFun(luaGloFunName, datas);
			break;
		default:
			LogUtil.i("[Lua 日志输出：%s]", log);
			break;
		}
	}

	/**
	 * Java调用Lua传值
	 * 
	 * @param luaFunId
	 * @param datas
	 */
	public void javaCallBackLua(int luaFunId, Map<String, Object> datas) {
		javaCallBackRelease(luaFunId, datas, true);
	}

	public void javaCallBackRelease(int luaFunId, Map<String, Object> datas,
			boolean isRelease) {
		// Serializes the map to a JSON string with JsonUtil before handing it to the private
		// sender.
		javaCallBackLua(luaFunId, JsonUtil.maptoJsonString(datas), isRelease);
	}

	public void javaCallBackEasy(int luaFunId, String message) {
		javaCallBackLua(luaFunId, message, true);
	}

	/**
	 * java回调lua层--成功
	 * 
	 * @param luaFunId
	 * @param message
	 */
	public void javaCallBackEasySuccess(int luaFunId, String message) {
		// Builds {result: success, reason: message}, which Lua receives as JSON; the function
		// handle is released afterwards.
		WeakHashMap<String, Object> datas = new WeakHashMap<String, Object>();
		datas.put(EasyKey.RESULT, EasyKey.SUCCESS);
		datas.put(EasyKey.REASON, message);
		javaCallBackLua(luaFunId, datas);
	}

	/**
	 * java回调lua层--失败
	 * 
	 * @param luaFunId
	 * @param message
	 */
	public void javaCallBackEasyFailed(int luaFunId, String message) {
		WeakHashMap<String, Object> datas = new WeakHashMap<String, Object>();
		datas.put(EasyKey.RESULT, EasyKey.FAILED);
		datas.put(EasyKey.REASON, message);
		javaCallBackLua(luaFunId, datas);
	}

	/**
	 * Java调用Lua全局函数
	 * 
	 * @param luaGloFunName
	 *            Lua全局函数名
	 * @param datas
	 *            回调函数参数
	 */
	public void javaCallLuaGloFun(final String luaGloFunName,
			final Map<String, Object> datas) {
		// Requires mCocos2dx to be set, because this path posts through it without the null check
		// done in the private javaCallBackLua; it does not use luaFunId at all.
		LogUtil.printlnParams(luaGloFunName, datas);
		mCocos2dx.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
						luaGloFunName, JsonUtil.maptoJsonString(datas));
			}
		});
	}

	/**
	 * java 调用Lua回调
	 * 
	 * @param luaFunId
	 *            Lua回调
	 * @param message
	 *            Lua回调参数
	 */
	private void javaCallBackLua(final int luaFunId, final String message,
			final boolean isRelease) {
		// Does nothing, silently, when no activity is attached or the id equals the sentinel.
		if (mCocos2dx != null && EasyKey.NOT_CALLBACK != luaFunId) {
			LogUtil.d("[Java 回调 Lua:%s]", message);
			mCocos2dx.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					// Posted to the GL thread, which is where the Cocos2d-x Lua engine runs.
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunId,
							message);
					// Releasing frees the Lua function handle, so the same id cannot be called
					// again; pass false to keep it for repeated callbacks.
					if (isRelease)
						Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunId);
				}
			});
		}
	}
}
