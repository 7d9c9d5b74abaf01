/*
 * Sends error-level log lines under one tag, but only while the static debug flag is set. The flag
 * starts true, and init replaces it with the app's debuggable flag.
 */
package com.syvivel.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * 
* @ClassName: ALog 
* @Description: 日志的封装
 */
public class ALog {
	public static boolean APP_IS_DEBUG=true;//判断应用程序是否是debug版本
	
	private static final String TAG="ALog";
	
	/**
	 * 打印
	 * @param info
	 */
	public static void e(String info) {
		// Empty messages and all output while the flag is off are dropped.
		if(!APP_IS_DEBUG){//如果是正式版不抛出日志
			return;
		}
		if(StrUtils.isEmpty(info)){
			return;
		}
		Log.e(TAG, info);
	}
	/**
	 * 打印
	 * @param format
	 * @param args
	 */
	public static void e(String format, Object... args) {
		if(!APP_IS_DEBUG){//如果是正式版不抛出日志
			return;
		}
		String info=StrUtils.format(format, args);
		if(StrUtils.isEmpty(info)){
			return;
		}
		Log.e(TAG, info);
	}

	/**
	 * 初始化，判断是否是Debug
	 * @param context
	 */
	public static void init(Context context) {
		// Until init runs, logging stays on because the flag starts true.
		APP_IS_DEBUG=isApkDebugGable(context);
	}

	/**
	 * 判断应用程序是否是debug版
	 */
	private static boolean isApkDebugGable(Context context){
		 try{
			ApplicationInfo info= context.getApplicationInfo();
			// Tests the FLAG_DEBUGGABLE bit of the app's flags.
			return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE)!=0;
		 }catch(Exception e){

		 }
		// Any failure to read the app info counts as not debuggable, which turns logging off.
		return false;
	}
}
