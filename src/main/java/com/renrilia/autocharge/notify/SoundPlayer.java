/*
 * Plays a bundled alert sound and can vibrate, using one MediaPlayer per instance built from a
 * source key. The constructor builds the player, and play prepares it again on each call. The
 * instance is also the player's completion and error listener: it rewinds after playback and drops
 * the players after errors other than a media server death. close stops and releases whatever
 * players remain. Only the key login_out_tip has a sound; any other key leaves the player null.
 */
package com.renrilia.autocharge.notify;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

import com.renrilia.autocharge.R;

import java.io.Closeable;
import java.io.IOException;

/**
 * Plays the notification sound and vibration.
 */
public class SoundPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, Closeable {

    static final String TAG = SoundPlayer.class.getSimpleName();


    final Context context;

    MediaPlayer mediaPlayer;

    MediaPlayer fallbackPlayer;

    /**
     * These flags are package-private, so other classes in the package can toggle them;
     * vibrateEnabled starts false.
     */
    boolean soundEnabled;

    boolean vibrateEnabled;

    /** Set once prepare() has run: a later play stops the player first, the state prepare() needs. */
    boolean prepared;

    public SoundPlayer(Context context, String from) {
        this.context = context;
        // May be null when the key has no sound or loading failed; play and close both check for
        // that.
        mediaPlayer = createPlayer(context, from);
        soundEnabled = true;
    }

    /**
     * Synchronized with onError and close, so a reset or release from those methods cannot run in
     * the middle of this call.
     */
    public synchronized void play(String from) {
         // Sound is played only for the login_out_tip key, whichever key built the player.
         if (soundEnabled && mediaPlayer != null && "login_out_tip".equals(from)) {
             try {
                 // A player that was already prepared must be stopped before prepare() may run
                 // again; on the first call it is still in the initialized state.
                 if (prepared) {
                     mediaPlayer.stop();
                 }
                 mediaPlayer.prepare();
                 prepared = true;
                 mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                     @Override
                     public void onPrepared(MediaPlayer mp) {
                         mediaPlayer.start();
                     }
                 });
             } catch (IOException e) {
                 // A failed prepare leaves the player reset to idle with no data source.
                 mediaPlayer.reset();
                 e.printStackTrace();
             }
         }
        if (vibrateEnabled) {
            try {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // Vibrates for 2000 milliseconds; a missing service or a denied permission is
                // caught and printed.
                vibrator.vibrate(2000L);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns null after releasing the half-built player on any failure; with an unknown key the
     * descriptor stays null, so its first use throws and lands in the catch.
     */
    MediaPlayer createPlayer(Context context,String src) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            AssetFileDescriptor file = null;
            if("login_out_tip".equals(src)){
                file = context.getResources().openRawResourceFd(R.raw.login_out_tip);
            }
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            } finally {
                // The descriptor is closed once the player has been given the source.
                file.close();
            }
            // The left channel is set to 0.8 and the right to 1.0.
            mediaPlayer.setVolume(0.8F, 1.0F);
        } catch (Exception e) {
            Log.w(TAG, e);
            mediaPlayer.release();
            mediaPlayer = null;
        }
        return mediaPlayer;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Rewind when playback has finished.
        mp.seekTo(0);
    }

    @Override
    public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
        mp.reset();

        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        if (fallbackPlayer != null) {
            fallbackPlayer.reset();
        }

        // Unless the media server died, the erroring player is released and both fields are
        // cleared, so later play calls make no sound until a new SoundPlayer is built.
        if (what != MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            mp.release();
            fallbackPlayer = mediaPlayer = null;
        }
        // Returning true marks the error as handled, so MediaPlayer does not call the completion
        // listener.
        return true;
    }

    @Override
    public synchronized void close() {
        // Clearing each field after release means a second close does nothing and later plays skip
        // the released players.
        if (fallbackPlayer != null) {
            fallbackPlayer.stop();
            fallbackPlayer.release();
            fallbackPlayer = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

}
