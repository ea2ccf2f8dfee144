/*
 * Wraps one private preferences file named "SharedPreferences" in static get, put and remove
 * calls. Each call reopens the file, and a missing key reads as null, zero or false depending on
 * the getter.
 */
package cyratia.facebook.instant;

import android.content.Context;
import android.content.SharedPreferences;

public class DataStorage {

	public static String get(Context context, String name) {

		SharedPreferences sharedPrefs = context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
		return sharedPrefs.getString(name, null);

	}

	public static int getInt(Context context, String name) {

		SharedPreferences sharedPrefs = context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
		return sharedPrefs.getInt(name, 0);

	}

	public static long getLong(Context context, String name) {

		SharedPreferences sharedPrefs = context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
		return sharedPrefs.getLong(name, 0);

	}

	public static float getFloat(Context context, String name) {

		SharedPreferences sharedPrefs = context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
		return sharedPrefs.getFloat(name, 0);

	}

	public static boolean getBoolean(Context context, String name) {

		SharedPreferences sharedPrefs = context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
		return sharedPrefs.getBoolean(name, false);

	}

	public static void remove(Context context, String name) {
		SharedPreferences sharedPrefs = context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.remove(name);
		// commit blocks until the change is written to disk.
		editor.commit();
	}

	/**
	 * Picks the typed setter from the value's runtime class. The toString-and-parse round trip
	 * returns the same value; for example, Integer 5 becomes "5" and is stored as 5. Any other
	 * type, including null, writes nothing, but the commit still runs.
	 */
	public static void put(Context context, String name, Object value) {

		SharedPreferences sharedPrefs = context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPrefs.edit();

		if (value instanceof String) {
			editor.putString(name, (String) value);
		} else if (value instanceof Integer) {
			editor.putInt(name, Integer.parseInt(value.toString()));
		} else if (value instanceof Boolean) {
			editor.putBoolean(name, Boolean.parseBoolean(value.toString()));
		} else if (value instanceof Float) {
			editor.putFloat(name, Float.parseFloat(value.toString()));
		} else if (value instanceof Long) {
			editor.putLong(name, Long.parseLong(value.toString()));
		}

		editor.commit();
	}
}
