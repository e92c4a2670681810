/*
 * Records a ResultListener outcome in a static field: success sets 1, failure or cancel sets -1,
 * and isFinished and isSucceeded read that value.
 */
package net.talbera.android.psdx.app.extra;

import net.talbera.android.lib.callback.ResultListener;
import net.talbera.android.psdx.app.MainActivityBase;

public class StateTracker implements ResultListener
{
	public StateTracker(MainActivityBase activity)
	{
		// Both fields are static, so a new tracker resets the shared state to pending for every
		// instance.
		report=activity;
		state=0;
	}

	public boolean isFinished(){
		return state != 0;
	}

	public boolean isSucceeded(){
		return state == 1;
	}

	@Override
	public void onSuccess(int mask){
		state=1;
	}

	@Override
	public void onFailure(int mask){
		state=-1;
	}

	@Override
	public void onCancel(int mask){
		state=-1;
	}

	// 0 while pending, 1 after success, -1 after failure or cancel
	public static int state;
	public static MainActivityBase report;
}
