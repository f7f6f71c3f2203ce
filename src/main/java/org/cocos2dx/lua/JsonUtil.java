/*
 * Converts between JSON text, maps and string arrays using org.json, and turns an object's getter
 * results into a map. The parsing methods return null for null or empty input and also when
 * org.json rejects the text, so callers must check for null. In that case the error is logged
 * through LogUtil. Parsed values are kept as org.json produces them, so nested objects and arrays
 * stay as JSONObject and JSONArray.
 */
package org.cocos2dx.lua;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	/**
	 * map 转换成json字符串
	 * 
	 * @param map
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public static String maptoJsonString(Map<String, Object> map) {
		StringBuffer sb = new StringBuffer();
		// A null or empty map gives an empty string, not "{}".
		if (map == null || map.isEmpty() || map.size() == 0) {
			return sb.toString();
		}
		sb.append("{");
		Iterator iter = map.keySet().iterator();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			// Every value is written as a quoted, escaped string, so a number 5 becomes "5" and a
			// null value becomes "null".
			String value = String.valueOf(map.get(key));
			sb.append("\"" + key + "\":" + JSONObject.quote(value) + ",");
		}
		// Each entry is written with a trailing comma and the last one is removed here, so {a=1}
		// gives {"a":"1"}.
		sb.deleteCharAt(sb.lastIndexOf(","));
		sb.append("}");
		return sb.toString();
	}

	/**
	 * 把java bean 转成 Map
	 * 
	 * @param bean
	 * @return Map<String,Object>
	 */
	public static Map<String, Object> beanToMap(Object bean) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Only methods declared on the bean's own class are scanned, so inherited getters are left
		// out. The key is the lower-cased method name without "get", so getUserName gives
		// "username".
		Method[] method = bean.getClass().getDeclaredMethods();
		for (Method m : method) {
			if (m.getName().startsWith("get")) {
				String field = m.getName();
				field = field.toLowerCase(Locale.ENGLISH).substring(3);
				Object value = null;
				try {
					// If the getter needs arguments or throws, invoke fails and the error is
					// logged. The key is then stored with an empty string, the same as for a null
					// result.
					value = m.invoke(bean);
				} catch (Exception e) {
					LogUtil.e("error" + e.toString());
				}
				map.put(field, value == null ? "" : value.toString());
			}
		}
		return map;
	}

	/**
	 * json --> Map
	 * 格式 {"key":"value"} --> {"key", "value"}
	 * 
	 * @return Map<String, Object>
	 */
	@SuppressWarnings("rawtypes")
	public static Map<String, Object> jsonToMap(String jsonString) {
		Map<String, Object> map = null;
		if (jsonString != null && jsonString.length() > 0) {
			try {
				JSONObject jsonObj = new JSONObject(jsonString);
				Iterator iterator = jsonObj.keys();
				map = new HashMap();
				while (iterator.hasNext()) {
					String key = String.valueOf(iterator.next());
					// Values stay as org.json returns them: numbers as Number types, nested data
					// as JSONObject or JSONArray, and JSON null as JSONObject.NULL.
					Object value = jsonObj.get(key);
					map.put(key, value);
				}
			} catch (JSONException e) {
				LogUtil.e("error:json->%s", e.toString());
			}
		}
		return map;
	}

	/**
	 * 格式 ["value1", "value2", "value3"] --> {"value1", "value2", "value3"}
	 * 
	 * @param jsonArrayStr
	 * @return
	 */
	public static String[] jsonArrayToStringArray(String jsonArrayStr) {
		String[] items = null;
		if (jsonArrayStr != null && jsonArrayStr.length() > 0) {
			try {
				JSONArray jsonArray = new JSONArray(jsonArrayStr);
				items = new String[jsonArray.length()];
				for (int i = 0; i < jsonArray.length(); i++) {
					// Each element becomes its string form, so 5 gives "5" and a nested array
					// gives its JSON text.
					items[i] = String.valueOf(jsonArray.get(i));
				}
			} catch (JSONException e) {
				LogUtil.e("error:jsonArray->%s", e.toString());
			}
		}
		return items;
	}

	/**
	 * 格式 [{"key1":"value1"}, {"key2":"value2"}] --> [{"key1", "value1"},
	 * {"key2", "value2"}]
	 * 
	 * @param jsonObjStr
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public static List<Map<String, Object>> jsonObjectToList(String jsonObjStr) {
		List<Map<String, Object>> list = null;
		if (jsonObjStr != null && jsonObjStr.length() > 0) {
			try {
				JSONArray jsonArray = new JSONArray(jsonObjStr);
				// The list is created only after the array parses, so a parse failure returns null
				// rather than an empty list.
				list = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = jsonArray.optJSONObject(i);
					Iterator iterator = jsonObj.keys();
					Map<String, Object> map = new HashMap<String, Object>();
					while (iterator.hasNext()) {
						String key = String.valueOf(iterator.next());
						Object value = jsonObj.get(key);
						map.put(key, value);
					}
					list.add(map);
				}
			} catch (JSONException e) {
				LogUtil.e("error:jsonObject->%s", e.toString());
			}
		}
		return list;
	}
}
