/*
 * Wraps an org.json object so that each getter returns a default instead of throwing: an empty
 * string, zero, false, null for nested objects and arrays, or the caller's default where one is
 * given. Only the String constructor can throw, on malformed JSON. A caller that chains
 * getJSONObject gets a null when the key is missing or is not an object.
 */
package com.zalletia.saas.net;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OAJSONObject {

	private static String TAG = "OAJSONObject";
	private JSONObject jsonObject;

	public OAJSONObject(String json) throws JSONException {
		jsonObject = new JSONObject(json);
	}

	public OAJSONObject(JSONObject jso) {
		jsonObject = jso;
	}

	public OAJSONObject getJSONObject(String name) {
		OAJSONObject object = null;
		try {
			object = new OAJSONObject(jsonObject.getJSONObject(name));
		} catch (Exception e) {
		}
		return object;
	}

	public String getString(String name) {
		String s = "";
		try {
			s = jsonObject.getString(name);
		} catch (Exception e) {
		}
		return s;
	}

	public String getString(String name, String defaultValue) {
		try {
			// Falls back to defaultValue both when the key is missing and when its value is empty;
			// for example {"a":""} with default "x" returns "x".
			if (!TextUtils.isEmpty(jsonObject.getString(name))) {
				defaultValue = jsonObject.getString(name);
			}
		} catch (Exception e) {
		}
		return defaultValue;
	}

	public long getLong(String name) {
		long l = 0;
		try {
			l = jsonObject.getLong(name);
		} catch (Exception e) {
		}
		return l;
	}

	public long getLong(String name, long defalutValue) {
		long l = defalutValue;
		try {
			l = jsonObject.getLong(name);
		} catch (Exception e) {
		}
		return l;
	}

	public int getInt(String name) {
		int l = 0;
		try {
			l = jsonObject.getInt(name);
		} catch (Exception e) {
		}
		return l;
	}

	public int getInt(String name, int defalutValue) {
		int l = defalutValue;
		try {
			l = jsonObject.getInt(name);
		} catch (Exception e) {
		}
		return l;
	}

	public JSONArray getJSONArray(String name) {
		JSONArray array = null;
		try {
			array = jsonObject.getJSONArray(name);
		} catch (Exception e) {
		}
		return array;
	}

	public boolean getBoolean(String name) {
		boolean b = false;
		try {
			b = jsonObject.getBoolean(name);
		} catch (Exception e) {
		}
		return b;
	}
}
