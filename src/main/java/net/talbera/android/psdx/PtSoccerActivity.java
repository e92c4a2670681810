/*
 * Application activity that supplies GameScreen as the game view. On initGame it creates the music
 * and sound players only if they are absent, so repeated calls keep the existing ones. Saved
 * instance state is ignored.
 */
package net.talbera.android.psdx;

import android.app.Activity;
import android.os.Bundle;

import net.talbera.android.psdx.app.GameView;
import net.talbera.android.psdx.app.MainActivityBase;
import net.talbera.android.psdx.app.SoundListener;
import net.talbera.android.psdx.app.SoundManager;

public class PtSoccerActivity extends MainActivityBase {
   @Override public GameView createScene(Activity activity) {
      return new GameScreen(activity);
   }

   @Override public void initGame() {
      // Sound
      if (musicPlayer == null)
         musicPlayer = new SoundListener(this);
      if (soundPlayer == null)
         soundPlayer = new SoundManager(this, 19);
   }

   @Override public void restoreState(Bundle savedInstanceState) {}
}
