/*
 * Plays one raw audio resource at a time through a single shared static MediaPlayer. Each play
 * call resets and reuses that player, so a new sound cuts off the current one. stopPlayback stops
 * and resets the player, and releasePlayer frees it so the next play creates a fresh one.
 */
package com.renrilia.autocharge.notify;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class SoundEffectPlayer {

    private static MediaPlayer mediaPlayer;

    private static boolean busy = false;

    /**
     * 播放指定音频资源
     *
     * @param context            上下文
     * @param mediaId            音频资源ID
     * @param onCompletionListener 播放完成监听
     */
    public static void playRawResource(final Context context, int mediaId, MediaPlayer.OnCompletionListener onCompletionListener) {

            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();// 创建媒体播放器
            } else {
                // reset returns a reused player to idle, the state in which a new data source may
                // be set.
                mediaPlayer.reset();
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(onCompletionListener);
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // On error the shared player is reset to idle; returning false means
                    // MediaPlayer then also calls the completion listener.
                    mediaPlayer.reset();
                    return false;
                }
            });
            AssetFileDescriptor file = null;
            try {
                try {
                    // Raw resources are stored inside the APK, so the player is given the
                    // package's file descriptor together with the resource's offset and length
                    // within it.
                    file = context.getResources().openRawResourceFd(mediaId);
                    mediaPlayer.setDataSource(file.getFileDescriptor(),
                            file.getStartOffset(), file.getLength());
                    // prepare() blocks until the player is ready, so start() below can follow
                    // directly.
                    mediaPlayer.prepare();

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    // An I/O failure is rethrown unchecked; the other three exceptions are only
                    // printed, and execution goes on to start().
                    throw new RuntimeException("读取文件异常：" + e.getMessage());
                }
            } finally {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            mediaPlayer.start();
            busy = false;
    }

    /**
     * 停止播放
     */
    public static void stopPlayback() {
        if (mediaPlayer!=null){
            // Stopping and then resetting leaves the player idle, ready for the next play to set a
            // source.
            mediaPlayer.stop();
            mediaPlayer.reset();
        }

    }

    public static void releasePlayer() {
        if (mediaPlayer != null) {
            // A released player cannot be reused, so the field is cleared and play creates a new
            // one.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

}
