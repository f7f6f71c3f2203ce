/*
 * Provides helpers for the bridge code: an in-place key copy for older Lua payloads, resource-id
 * lookup by name, a string emptiness test, and sp and screen sizes taken from EnterUtil.
 */
package org.cocos2dx.lua;

import android.content.Context;

import java.util.Map;

/**
 * Other_Bridge 用到的工具方法
 */
public class OtherUtil {

	/**
	 * 兼容旧版 Lua 的数据：每个旧 key 的值放到对应的新 key 下（旧版传 webUrl，新版传 htmlString）
	 * 
	 * @param datas
	 * @param oldKeys
	 * @param newKeys
	 * @return
	 */
	public static Map<String, Object> adaptationDatas(Map<String, Object> datas,
			String[] oldKeys, String[] newKeys) {
		// Changes the given map and returns it. oldKeys[i] pairs with newKeys[i], the old entry
		// stays, and an existing new key is overwritten; for example, {webUrl: "a"} becomes
		// {webUrl: "a", htmlString: "a"}.
		for (int i = 0; i < oldKeys.length; i++) {
			if (datas.containsKey(oldKeys[i])) {
				datas.put(newKeys[i], datas.get(oldKeys[i]));
			}
		}
		return datas;
	}

	// 获取指定名称资源id
	public static int getResources(Context context, String name, String type) {
		// getIdentifier gives 0 when no resource has that name and type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * null、"" 和 String.valueOf 对缺失 key 给出的 "null" 都算空
	 */
	public static boolean isEmptyOfString(String str) {
		return str == null || str.length() == 0 || "null".equals(str);
	}

	public static int sp2px(Context context, float spValue) {
		return EnterUtil.sp2px(context, spValue);
	}

	public static int getScreenWidth(Context context) {
		return EnterUtil.getInstance().getScreenSize(context)[0];
	}

	public static int getScreenHeight(Context context) {
		return EnterUtil.getInstance().getScreenSize(context)[1];
	}
}
