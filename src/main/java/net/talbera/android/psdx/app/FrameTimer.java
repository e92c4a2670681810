/*
 * Paces the game loop and decides when the loop must end. All state is static, so every instance
 * shares one clock and one stopped flag. A stop in shouldContinue or sleepSafely records
 * monitor.current in exitReason, and only setScene clears the flag again.
 */
package net.talbera.android.psdx.app;

/** 游戏帧刷新控制 */
public class FrameTimer {
		
	private static int delayMs;
	private static long now;
	private static long lastFrameTime;
	private static boolean stopped = false;
	private static ActionHistory monitor;		
	private static GameView scene;			
	private static int exitReason = -1;

	public FrameTimer(ActionHistory monitor,GameView scene) {
	    this.monitor = monitor;
	    this.scene = scene;
	}
	
	public void markTime() {
		 lastFrameTime = System.currentTimeMillis();
	
	}

	public void setScene(GameView scene) {
	    this.stopped = false;
	    this.scene = scene;
	}
	
	public boolean shouldContinue(){
		
		// while the screen is locked, wait until it is unlocked or the game stops
		if(MainActivityBase.screenLocked){
	            // Polls once a second while the lock flag is set, so the loop blocks until unlock
	            // or stop.
	            while( (!stopped)
			             && ((!scene.isStopped()))
			             && (MainActivityBase.screenLocked)
	                  )
	            {
			   sleepSafely(1000);
			}	 	
	            if (!stopped && !scene.isStopped()) {
	                return true;
	            }
		}
		
		if (scene.isStopped() || stopped) {
		    exitReason = monitor.current;
		    stopped = true;
		    return false;
		} else {		
	                return true;	
		}
	}
	public boolean waitFrame(int frameSpeed){
		
		now = System.currentTimeMillis();

		// Sleeps for the rest of the frame. With frameSpeed 33 and 20 ms elapsed it sleeps 13 ms;
		// with 40 ms elapsed the result of -7 becomes 1.
		delayMs = (int) (frameSpeed - (now - lastFrameTime));

		if (delayMs <= 0) {
                    delayMs = 1;
		}

		boolean isLastFrameSafely = sleepSafely(delayMs);
		// The next frame is measured from the planned wake time, not the actual one.
		lastFrameTime = now + delayMs;
		return isLastFrameSafely;      
	}
	
	public boolean sleepSafely(int delayMillis){
		boolean isLastFrameSafely = true;
		try {
			Thread.sleep(delayMillis);
		} catch (Exception ex) {
			exitReason = monitor.current;
			stopped = true;
			isLastFrameSafely =  false;
		}
		
		return isLastFrameSafely;
	}

}
