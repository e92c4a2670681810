/*
 * Plays sound effects by index, scaling volume from a 0 to 100 integer to SoundPool's 0.0 to 1.0
 * range. Plays pass three gates, the per-instance soundEnabled and paused fields plus the static
 * muted flag shared by all instances, and the cooldown variants add a per-index countdown that the
 * caller advances with tickCooldowns. pause, resume and release act on the pool's streams and
 * leave the paused field untouched.
 */
package net.talbera.android.psdx.app;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import net.talbera.android.psdx.R;

/**
 * Wraps a SoundPool with one slot per sound index. Per-index cooldown counters throttle repeats.
 * loadAll must run before any play, stop or setVolume, because soundPool starts out null.
 */
public class SoundManager
{
    private SoundPool soundPool;
    private int soundCount;
    private int[] soundIds;
    /**
     * Latest stream id per index; a newer play of the same index replaces it, so stopAll and
     * setVolume reach only that newest stream.
     */
    private int[] streamIds;
    public boolean paused;
    public int volume;
    public static boolean muted;
    private boolean soundEnabled;
    public int[] cooldowns;
    private boolean[] loadedFlags;
    private int lastStream;
    private int lastSound;
    private SoundListener listener;
    /**
     * Static, so each constructor replaces the context that loadAll uses.
     */
    private static Context appContext;

    static {
        SoundManager.muted = false;
    }

    public void tickCooldowns(final int ticks) {
        for (int i = 0; i < this.cooldowns.length; ++i) {
            if (this.cooldowns[i] > 0) {
                // Example: cooldown 5 with ticks 3 leaves 2; the next tick of 3 gives -1, which is
                // clamped to 0, making the sound playable again.
                this.cooldowns[i] -= ticks;
                if (this.cooldowns[i] <= 0) {
                    this.cooldowns[i] = 0;
                }
            }
        }
    }

    private <T extends Throwable> RuntimeException _throw(final Throwable ex) throws T {
        throw (T)ex;
    }

    public void playWithCooldown(final int soundIndex, final int delay) {
        if (this.cooldowns[soundIndex] == 0) {
            // The cooldown starts even when playSound is gated off by muted, paused or
            // soundEnabled.
            this.cooldowns[soundIndex] = delay;
            this.playSound(soundIndex);
        }
    }

    public void playWithCooldownVolume(final int soundIndex, final int delay, final int soundVolume) {
        if (this.cooldowns[soundIndex] == 0) {
            this.cooldowns[soundIndex] = delay;
            this.playSound(soundIndex, soundVolume);
        }
    }

    public void setSoundEnabled(final boolean enabled) {
        this.soundEnabled = enabled;
    }

    public SoundManager(final Context context, final int count) {
        this.lastStream = -1;
        this.lastSound = -1;
        this.listener = null;
        this.soundPool = null;
        SoundManager.appContext = context;
        this.cooldowns = new int[count];
        this.soundCount = count;
        this.soundIds = new int[this.soundCount];
        this.streamIds = new int[this.soundCount];
        this.volume = 100;
        this.soundEnabled = true;
        this.paused = false;
        this.loadedFlags = new boolean[this.soundCount];
    }

    public void release() {
        if (this.soundPool != null) {
            this.pause();
            this.soundPool.release();
            // Nulling the pool makes later pause and resume calls do nothing.
            this.soundPool = null;
        }
    }

    public void loadAll() {
        try {
            try {
                // Allows up to soundCount streams at once; the last argument is the quality.
                this.soundPool = new SoundPool(this.soundCount, AudioManager.STREAM_MUSIC, 0);
                // Sound effects are consecutive raw resources starting at this id.
                for (int i = 0; i < this.soundIds.length; ++i) {
                    this.soundIds[i] = this.soundPool.load(SoundManager.appContext, R.raw.se00 + i, 1);
                }
            }
            catch (Exception e) {
                // Code 6 is the sound-effect loading message.
                final GameException exception = new GameException(e, 6);
                exception.appendDetail("loadAll()");
                throw exception;
            }
        }
        catch (Throwable t) {
            throw _throw(t);
        }
    }

    public void playSound(final int soundIndex) {
        if (this.soundEnabled && !this.paused && !SoundManager.muted) {
            // Priority 3, no loop, normal rate; a failed play stores 0.
            this.streamIds[soundIndex] = this.soundPool.play(this.soundIds[soundIndex], 
                    this.volume / 100.0f, this.volume / 100.0f, 3, 0, 1.0f);
        }
    }

    public void playSound(final int soundIndex, final int volume) {
        if (this.soundEnabled && !this.paused && !SoundManager.muted) {
            // Uses the given volume for this stream only; this.volume is unchanged, and a later
            // setVolume resets the stream to it.
            this.streamIds[soundIndex] = this.soundPool.play(this.soundIds[soundIndex], 
                    volume / 100.0f, volume / 100.0f, 3, 0, 1.0f);
        }
    }

    public void stopAll() {
        for (int i = 0; i < this.soundCount; ++i) {
            this.soundPool.stop(this.streamIds[i]);
        }
    }

    public void setVolume(final int volume) {
        this.volume = volume;
        for (int i = 0; i < this.streamIds.length; ++i) {
            // Skips slots whose id is 0, meaning never played or a failed play.
            if (this.streamIds[i] >= 1) {
                this.soundPool.setVolume(this.streamIds[i], 
                        this.volume / 100.0f, this.volume / 100.0f);
            }
        }
    }

    public void resetCooldowns() {
        for (int i = 0; i < this.soundCount; ++i) {
            this.cooldowns[i] = 0;
        }
    }

    public void pause() {
        if (this.soundPool != null) {
            this.soundPool.autoPause();
        }
    }

    public void resume() {
        // With sound disabled, auto-paused streams stay paused.
        if (this.soundPool != null && this.soundEnabled) {
            this.soundPool.autoResume();
        }
    }
}
