/*
 * Writes debug messages to the Android log under the tag "applog", but only when the app's
 * ApplicationInfo carries FLAG_DEBUGGABLE. Until init runs with a Context, debuggable stays false
 * and messages are dropped. Only the first init creates the instance, so its context is the one
 * that is kept.
 */
package net.talbera.android.psdx.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class DebugLog {
	private static DebugLog instance = null;
	private static Context appContext = null;
	private static boolean debuggable = false;

	private DebugLog(Context context) {
		appContext = context;
		debuggable = isDebuggable();
	}
	
	public static void init(Context context) {
		if(instance == null) {
			instance = new DebugLog(context);
		}
	}
	
	public static void log(String message) {
		if(debuggable) {
			Log.d("applog", message);
		}
	}
	
	public static void logThrowable(Throwable t) {
		if(debuggable) {
			Log.d("applog", t.toString());
		}
	}
	
	private boolean isDebuggable() {
		boolean debuggable = false;

		PackageManager manager = appContext.getPackageManager();
		ApplicationInfo info = null;

		try {
			info = manager.getApplicationInfo(appContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, logging stays off.
			return debuggable;
		}

		// Tests the single debuggable bit within the flags word.
		debuggable = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) 
				== ApplicationInfo.FLAG_DEBUGGABLE;
		
		return debuggable;
	}
}
