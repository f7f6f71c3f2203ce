/*
 * Stand-in for the cocos2d-x engine's Lua-Java bridge: it stands for the Lua side. Each call
 * prints one line naming the function and the string it got, and is kept in calls for a test
 * to read.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {

	public static final List<String> calls = new ArrayList<String>();

	private static void record(String call) {
		System.out.println("[Lua] " + call);
		calls.add(call);
	}

	/**
	 * Returns nothing here, unlike cocos2d-x, whose native call runs the Lua function and returns
	 * an int.
	 */
	public static void callLuaFunctionWithString(int luaFunctionId, String value) {
		record("function " + luaFunctionId + " " + value);
	}

	public static void callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		record("global " + luaFunctionName + " " + value);
	}

	public static void releaseLuaFunction(int luaFunctionId) {
		record("release " + luaFunctionId);
	}
}
