/*
 * Offers static hooks that each take a GameView: isEnabled returns false, getCount returns zero,
 * and apply, flush, reset, start and stop do nothing.
 */
package net.talbera.android.psdx.app.extra.support;

import net.talbera.android.psdx.app.GameView;

public class ReportHelper
{
	public static boolean isEnabled(){
		return false;
	}

	public static void apply(GameView v, Action action){
		;
	}

	public static int getCount(GameView v){
		return 0;
	}
	
	public static void flush(GameView v){
		;
	}
	
	public static void reset(GameView v){
		;
	}
	
	public static void start(GameView v){
		;
	}

	public static void stop(GameView v){
		;
	}
}
