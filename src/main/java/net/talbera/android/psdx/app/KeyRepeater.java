package net.talbera.android.psdx.app;

/**
 * Mode 0 reports presses, 1 reports each press once and 2 fires on a timer. -1 in pointerId or
 * lastKey means no pointer.
 */
public class KeyRepeater {
	TouchState controller;
	public int mode;
	private int timer;
	private int tickStep;
	private boolean held;
	private boolean polled;
	private boolean active;
	public int pointerId;
	public int lastKey;
	public float touchX;
	public float touchY;
	
	public KeyRepeater(TouchState controller, int mode, int tickStep)
	{
		this.controller = controller;
		this.mode = mode;
		reset(tickStep);
	}
	
	public void clearHeld()
	{
		held = false;
	}
	
	public void reset(int tickStep) 
	{
		pointerId = -1;
		lastKey = -1;
		held = false;
		timer = 0;
		this.tickStep = tickStep;
		touchX = 0;
		touchY = 0;
	}
	
	public boolean poll() 
	{
		boolean result = false;

		switch (mode) 
		{
		case 0:
			result = consumePress();
			break;
		case 1:
			result = tickOncePerPress();
			break;
		case 2:
			result = tickOnTimer();
			break;
		}
		return result;
	}
	
	public void tick() 
	{
		// The timer restarts only when no key is held. held is cleared once no key is pending.
		if (!held) 
		{
			timer = 0;
		}
		if (!consumePress()) 
		{
			held = false;
		}
	}
	
	/**
	 * Whether the key counts as pressed this frame: poll()'s answer, taken once per frame, since
	 * VirtualPad asks some controls twice in one frame and modes 1 and 2 report a press only once.
	 */
	public boolean isActive()
	{
		if (!polled)
		{
			active = poll();
			polled = true;
		}
		return active;
	}

	/**
	 * The per-frame maintenance after the controls were read: tick(), and the next isActive()
	 * polls again.
	 */
	public void reset()
	{
		tick();
		polled = false;
	}

	public void setMode(int mode) 
	{
		this.mode = mode;
		clearHeld();
	}
	
	public boolean consumePress()
	{
		// pointerId is left as is, so this keeps returning true while it stays set.
		boolean result = pointerId != -1;
		if (result) 
		{
			lastKey = pointerId;
		}
		return result;
	}
	
	public boolean tickOncePerPress() 
	{
		boolean result = false;

		if (timer > 0) {
			timer -= tickStep;
			if (timer > 0) 
			{
				held = true;
				return result;
			}
			timer = 0;
		}
		if (!held && consumePress()) 
		{
			// After a press the key is not reported again until the timer runs down and tick or
			// setMode clears held. With tickStep 25 the countdown takes 4 polls.
			timer = 100;
			held = true;
			result = true;
		}
		return result;
	}

	public boolean tickOnTimer() 
	{
		boolean result = false;
		if ((timer == 0) && (!held)) 
		{
			result = true;
			// This does not check pointerId. With tickStep 25 it fires again after 20 polls, then
			// on every poll, with the timer clamped at 1.
			timer = 500;
			held = true;
		} 
		else 
		{
			timer -= tickStep;
			if (timer < 1) 
			{
				timer = 1;
				result = true;
			}
		}
		return result;
	}
	
	public boolean consumeRelease() 
	{
		// Reports a release only once after a consumed press, because lastKey is then reset.
		boolean result = (pointerId == -1) && (lastKey != -1);
		if (result) 
		{
			lastKey = -1;
		}
		return result;
	}
}
