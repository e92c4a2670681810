/*
 * Plays background music and keeps at most one MediaPlayer alive: play releases the old player
 * before creating the next, and stop clears the track so the next play always starts over.
 */
package net.talbera.android.psdx.app;

import android.content.Context;
import android.media.MediaPlayer;
import net.talbera.android.psdx.R;

/**
 * Music player: one looping MediaPlayer over the three music tracks in res/raw (bgm0 to
 * bgm2, whose ids come just before the sound effects), at the BGM VOLUME level 0 to 100.
 */
public class SoundListener {
	private Context context;
	private MediaPlayer player;
	private int track = -1;
	private int volume = 100;
	private boolean paused;

	public SoundListener(Context context) {
		this.context = context;
	}

	/**
	 * Starts the given track (0 title, 1 match, 2 result) from its beginning, unless it is
	 * already the one playing.
	 */
	public void play(int track) {
		// Asking for the track already playing leaves it running instead of restarting it.
		if (track == this.track && player != null)
			return;
		stop();
		this.track = track;
		player = MediaPlayer.create(context, R.raw.bgm0 + track);
		// When create fails, the track number stays set but there is no player, so the next play
		// of that track tries again.
		if (player == null)
			return;
		player.setLooping(true);
		setVolume(volume);
		// While paused, a new track is prepared but does not start until resume.
		if (!paused)
			player.start();
	}

	public void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
		track = -1;
	}

	public void setVolume(int volume) {
		this.volume = volume;
		// Maps 0 to 100 onto a 0.0 to 1.0 gain on both channels; the level is also kept for
		// players created later.
		if (player != null)
			player.setVolume(volume / 100.0f, volume / 100.0f);
	}

	public void pause() {
		paused = true;
		if (player != null && player.isPlaying())
			player.pause();
	}

	public void resume() {
		paused = false;
		if (player != null)
			player.start();
	}

	public void release() {
		stop();
	}
}
