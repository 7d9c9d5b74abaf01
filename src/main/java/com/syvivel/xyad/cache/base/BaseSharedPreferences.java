/*
 * Static helpers that read and write single boolean, String and int values in one private
 * SharedPreferences file named by PackageUtils.getPackageName(context), so every caller shares one
 * key space. Getters return the passed default when the key is absent. Setters open an editor,
 * store one value and commit.
 */
package com.syvivel.xyad.cache.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvivel.xyad.utils.PackageUtils;

public class BaseSharedPreferences {
	public static boolean getBoolean(Context context,String KEY, boolean value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PackageUtils.getPackageName(context), Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(KEY, value);
	}

	public static String getString(Context context, String KEY,String value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PackageUtils.getPackageName(context), Context.MODE_PRIVATE);
		return sharedPreferences.getString(KEY, value);
	}

	public static int getInt(Context context,String KEY, int value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PackageUtils.getPackageName(context), Context.MODE_PRIVATE);
		// Reading a key that holds another type, such as one stored with setString, throws
		// ClassCastException.
		return sharedPreferences.getInt(KEY, value);
	}
	
	public static void setBoolean(Context context, String KEY,boolean value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PackageUtils.getPackageName(context), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(KEY, value);
		// commit() writes synchronously on the calling thread and its boolean result is dropped,
		// so a failed write is not reported.
		editor.commit();
	}

	public static void setString(Context context, String KEY,String value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PackageUtils.getPackageName(context), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(KEY, value);
		editor.commit();
	}

	public static void setInt(Context context, String KEY,int value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PackageUtils.getPackageName(context), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(KEY, value);
		editor.commit();
	}
}
