/*
 * Keeps level and start-time values in static fields that each constructor call overwrites. The
 * instance methods ignore them: getLevel returns 0, isReady returns true, and the rest do nothing.
 */
package net.talbera.android.psdx.app.extra;

import android.graphics.Canvas;

import net.talbera.android.psdx.app.GameView;
import net.talbera.android.psdx.app.SaveData;

public class Screen
{
	public static int level;
	public static long startTime;
	public static int savedLevel;

	public Screen(GameView view, SaveData data, int api_level, long expired)
	{
		level=api_level;
		startTime=expired;
		savedLevel=level;
	}

	public int getLevel(){
		return 0;
	}

	public void update(){
		;
	}
	
	public void setLevel(int level){
		;
	}

	public void draw(Canvas g){
		;
	}

	public boolean isReady(){
		return true;
	}
	
	public void reset(){
		;
	}
}
