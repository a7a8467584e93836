package com.obvitia.opensource.genericstore;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed values kept in the app's shared preferences. A missing key reads as "", false or 0.
 */
public class GenericStore {

	public enum TYPE {
		SHAREDPREF
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(context.getPackageName() + "_genericstore", Context.MODE_PRIVATE);
	}

	// Boolean, Integer and Long values keep their type; anything else is stored as its text.
	public static void setCustomData(TYPE type, String key, Object value, Context context) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			editor.putString(key, String.valueOf(value));
		}
		editor.commit();
	}

	public static boolean isCustomKeyExist(TYPE type, String key, Context context) {
		return getPrefs(context).contains(key);
	}

	public static String getCustomString(String key, Context context) {
		Object value = getPrefs(context).getAll().get(key);
		return value == null ? "" : String.valueOf(value);
	}

	public static boolean getCustomBoolean(String key, Context context) {
		return Boolean.parseBoolean(getCustomString(key, context));
	}

	public static int getCustomInt(String key, Context context) {
		try {
			return Integer.parseInt(getCustomString(key, context));
		} catch (NumberFormatException ex) {
			return 0;
		}
	}
}
