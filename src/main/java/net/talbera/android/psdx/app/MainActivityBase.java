/*
 * Hosts the game view and the services the game shares. It wires them up in onCreate and pauses or
 * releases them with the activity lifecycle. The static fields outlive one activity instance, so a
 * recreated activity reuses and rebinds them instead of building new ones. screenLocked is set on
 * every pause and cleared on resume only when the keyguard is not up. Otherwise UnlockReceiver
 * waits for the user-present broadcast before audio resumes and the flag clears. Subclasses supply
 * the scene, the game setup and the state restore.
 */
package net.talbera.android.psdx.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import net.talbera.android.psdx.GameState;
import net.talbera.android.psdx.R;
import net.talbera.android.psdx.app.overlay.OverlayManager;
import net.talbera.android.psdx.app.overlay.panel.LayoutRenderer;

public abstract class MainActivityBase extends Activity {
	/**
	 * These are static, so a recreated activity finds them still set. onDestroy nulls the
	 * renderer, the overlay and the audio players only when the activity is finishing and no game
	 * thread is left.
	 */
	public static RelativeLayout mainLayout = null;
	public static LayoutRenderer renderer = null;
	public static OverlayManager overlayManager = null;
	public static SaveData settingsStore = null;  
	public static int settingValue = 0;
	public static DialogState dialogs = null;
	public static ScreenController screenController = null; 
	public static SoundListener musicPlayer = null;
	public static SoundManager soundPlayer = null;
	
	public Handler handler = null;
	public GameState session = null;
	public GameView gameScene = null;

	/**
	 * FrameTimer reads this flag and holds the game loop while it is true.
	 */
	public static boolean screenLocked = false;
	private UnlockReceiver unlockReceiver = new UnlockReceiver();
	
	public MainActivityBase() {
		super();
	}
	
	public abstract void initGame();
	public abstract GameView createScene(Activity activity);
	public abstract void restoreState(Bundle state);
	
	synchronized public void registerUnlockReceiver(){
		
        final KeyguardManager myKM = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
        // While the keyguard is up, the flag stays set and audio waits for ACTION_USER_PRESENT,
        // which UnlockReceiver handles.
        if( myKM.inKeyguardRestrictedInputMode() ) {
                MainActivityBase.screenLocked = true;
	        
    	        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
    	        registerReceiver(unlockReceiver, filter);
        } else {
                MainActivityBase.screenLocked = false;
        } 
		
		
	}

	/**
	 * MENU and BACK are consumed and never reach super. MENU sets menuPressed and BACK sets backPressed.
	 * The keyHeld flag makes repeated ACTION_DOWN events from a held key leave the state alone.
	 * Releasing either key clears all three flags.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = true;
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_MENU:
				if (!gameScene.inputHandler.isKeyHeld()) {
					gameScene.inputHandler.setKeyHeld(true);
					gameScene.inputHandler.setBackPressed(false);
					gameScene.inputHandler.setMenuPressed(true);
				}
				break;
			case KeyEvent.KEYCODE_BACK:
				if (!gameScene.inputHandler.isKeyHeld()) {
					gameScene.inputHandler.setKeyHeld(true);
					gameScene.inputHandler.setMenuPressed(false);
					gameScene.inputHandler.setBackPressed(true);
				}
				break;
			default:
				// Keys other than MENU and BACK get the default handling, and its result is
				// returned.
				handled = super.dispatchKeyEvent(event);
				break;
			}
			break;
		case KeyEvent.ACTION_UP:
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_BACK:
				gameScene.inputHandler.setBackPressed(false);
				gameScene.inputHandler.setMenuPressed(false);
				gameScene.inputHandler.setKeyHeld(false);
				break;				
			default:
				handled = super.dispatchKeyEvent(event);
				break;
			}
			break;
		default:
			handled = super.dispatchKeyEvent(event);
			break;
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		DebugLog.init(this);
		DebugLog.log("onCreate");
		handler = new Handler();
		restoreState(state);

		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
		);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// This must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		setContentView(R.layout.main);
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		gameScene = createScene(this);
		mainLayout.addView(gameScene);

		renderer = new LayoutRenderer(this,mainLayout);	
		renderer.init();	
		
		// Reused across recreations; setActivity rebinds it to the new activity.
		if (screenController == null)
			screenController = new ScreenController(this);
		else
			screenController.setActivity(this);
		screenController.setFullScreen(true, true);
		
		// before DialogState
		initGame();
		
		if (dialogs == null)
			dialogs = new DialogState(gameScene);
		else
			dialogs.setHost(gameScene);

		// Read once per process. If the read fails, settingValue stays 0 and the overlay is shown
		// below.
		if (settingsStore == null) {
			settingsStore = new SaveData(this);
			settingsStore.migrateLegacyFile();
			try {
				settingValue = settingsStore.readRecordInt(0, 56);
			} catch (Exception e) {
			}
		}		
		if (overlayManager == null) {
			overlayManager = new OverlayManager(this);
		}
		
		// Shown on every creation while the stored value is 0.
		if (settingValue == 0){
			overlayManager.show();
		} 
			
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// onCreate sets dialogs, so it is non-null here once any instance has been created.
		return dialogs.createDialog(id);

	}

	@Override
	protected void onDestroy() {
		// Runs whether or not the activity is finishing.
		if (renderer != null && renderer.view != null)
			renderer.destroy();
		super.onDestroy();
		// When the activity is not finishing, as on recreation, the statics are kept for the next
		// instance.
		if (this.isFinishing()){
			
			// release shared resources only once the game thread has ended
			if(GameView.thread == null)
			{
				if (musicPlayer != null)
					musicPlayer.release();
				// Nulling keeps later null checks from reusing a released object.
				musicPlayer = null;
				if (soundPlayer != null)
					soundPlayer.release();
				soundPlayer = null;
				if (session != null)
				    session.release();
				session = null;
				if (renderer != null) {
					renderer.release();
					renderer = null;
				}
			
				if (overlayManager != null) {
					overlayManager.release();
					overlayManager = null;
				}
				DebugLog.log("onDestroy:Release!!");
			}
		}
	}

	@Override
	protected void onPause() {
		DebugLog.log("onPause");
		if (renderer != null && renderer.view != null)
			renderer.pause();
		super.onPause();		
		if (soundPlayer != null)
			soundPlayer.pause();
		if (musicPlayer !=null )
			musicPlayer.pause();
		// Set on every pause; onResume clears it again only if the keyguard is not up.
		screenLocked = true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		DebugLog.log("onRestart");
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		DebugLog.log("onRestoreInstanceState");
		
	}

	@Override
	protected void onResume() {
		DebugLog.log("onResume");
	
		if (renderer != null && renderer.view != null)
			renderer.resume();
		super.onResume();
		// Re-checks the keyguard on each resume, and audio resumes here only when the screen is
		// unlocked.
		registerUnlockReceiver();
		DebugLog.log("onResume screenLockFlag:"+screenLocked);
		if(!screenLocked){
			resumeAudio();
		}
	
	}
	private void resumeAudio(){

		if (this.gameScene != null) {  // the scene may be null
			// Clears touch and key state carried over from before the pause.
			if (this.gameScene.inputHandler != null)
		    	this.gameScene.inputHandler.reset();
		}
		if (soundPlayer !=null) {
			soundPlayer.resume();
		}
		
		if (musicPlayer !=null) {
			musicPlayer.resume();
		}		
		DebugLog.log("sound resume!!!! mainThreadObj:"+GameView.thread);
	}
	/**
	 * Registered only while locked. On the first user-present broadcast it resumes audio,
	 * unregisters itself and clears the flag.
	 */
	private class UnlockReceiver extends BroadcastReceiver {
		@Override
	        public void onReceive(Context context, Intent intent) {
			DebugLog.log("unlock receiver onReceive");
			resumeAudio();
			unregisterReceiver(unlockReceiver);
		        screenLocked = false;
	    	}
	}
	@Override
	protected void onStart() {
		super.onStart();
		DebugLog.log("onStart");
	}


	@Override
	protected void onStop() {
		super.onStop();
		DebugLog.log("onStop");
	}	
}
