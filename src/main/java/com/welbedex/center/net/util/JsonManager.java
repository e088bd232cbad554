/*
 * Fills plain Java objects from JSON text by matching declared field names to JSON keys, and
 * builds lists from an array named after the element class. jsonToList resolves the class from the
 * BaseList, turns each array element back into text and passes it with a fresh instance to
 * jsonToObject, then stores the result in the BaseList. Errors are printed and swallowed, so
 * callers get whatever was filled before the failure.
 */
package com.welbedex.center.net.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类的用处是用来实现JSON数据与Bean之间的转换
 * 
 * @ClassName: JsonManager
 */
public class JsonManager {

	/**
	 * 将JSON数据转换未Object类型
	 * 
	 * @param jsonStr
	 *            由Service端获取的JSON数据
	 * @param returnObject
	 *            转换后得到的Java Bean类型
	 * @return 返回一个Object型的Java Bean
	 */
	public static Object jsonToObject(String jsonStr, Object returnObject) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// Only fields declared on the object's own class are matched, not inherited ones; keys
			// with no matching field are ignored, and a null returnObject comes back as null once
			// the text parses.
			if (returnObject != null) {
				// 获取对应类的所有属性
				Field[] fields = returnObject.getClass().getDeclaredFields();

				for (Field f : fields) {
					if (jsonObject.has(f.getName())) {
						f.setAccessible(true);
						// 将值设置到field中
						f.set(returnObject, jsonObject.get(f.getName()));
					}
				}
			}
			return returnObject;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return returnObject;
	}

	/**
	 * @MethodsName: jsonToList
	 * @Description: json转列表
	 * @param jsonStr
	 *            - 列表json信息
	 * @param baseList
	 *            - 列表父类对象
	 * @return List<T> - 数据列表
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> jsonToList(String jsonStr, BaseList<T> baseList) {
		List<T> list = new ArrayList<T>();
		Class<T> object = null;
		// getObjectType must return a fully qualified class name; if it cannot be loaded, object
		// stays null and the array lookup below fails inside the catch, leaving an empty list.
		try {
			object = (Class<T>) Class.forName(baseList.getObjectType());
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			
			JSONObject jsonObject = new JSONObject(jsonStr);
			// The array key is the simple class name, e.g. elements of a class named Game are read
			// from the key Game.
			JSONArray jsonArray = jsonObject.getJSONArray(object
					.getSimpleName());

			for (int i = 0; i < jsonArray.length(); i++) {
				// Each element class needs a no-argument constructor for newInstance; a failure
				// stops the loop but keeps the elements already added.
				list.add((T) jsonToObject(jsonArray.get(i).toString(), object
						.newInstance()));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The list is stored even when empty or partial, replacing whatever baseList held.
		baseList.setList(list);
		return baseList.getList();
	}
}
