package com.ixvirex.chuanyin.antilost;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import com.ixvirex.chuanyin.running.RunningApp;

import java.io.IOException;

/**
 * Starts or stops looping alarm music in response to START_MUSIC or END_MUSIC broadcasts.
 */
public class PlayMusicBroadcastReceiver extends BroadcastReceiver {
	public static final String START_MUSIC = "com.ixvirex.chuanyin.ble.play.music";
	public static final String END_MUSIC = "com.ixvirex.chunayin.ble.end.music";
	private static final Context sContext = RunningApp.getInstance().getApplicationContext();
	// Static: Android makes a new receiver for each broadcast, and END_MUSIC must stop the player
	// that START_MUSIC started.
	private static MediaPlayer mediaPlayer = new MediaPlayer();
	public static boolean isPlaying = false;
	public static Handler antiLostHandler;

	@Override
	@SuppressLint("SdCardPath")
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (START_MUSIC.equals(action)) {
			try {
				if (mediaPlayer != null) {
					if (!mediaPlayer.isPlaying()) {
						Log.i("hph", "mediaPlayer");
						mediaPlayer.setDataSource("/sdcard/manman.mp3");
						// prepare must come after setDataSource and before start. Looping is set
						// before start, so the first pass already repeats.
						mediaPlayer.prepare();
						mediaPlayer.setLooping(true);
						mediaPlayer.start();
						Log.i("hph", "mediaPlayer.start();");
					}
				}
			} catch (IllegalArgumentException e) {
				// Any of these failures only prints the stack trace; the broadcast is otherwise
				// ignored.
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (END_MUSIC.equals(action)) {

			Log.i("hph", "END_MUSIC.stop()");
			Log.i("hph", "isPlaying=" + mediaPlayer.isPlaying());
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				Log.i("hph", "mediaPlayer.stop()");
			}
			// This frees the native player and is reached even when nothing was playing; a new one
			// waits for the next START_MUSIC.
			mediaPlayer.release();
			mediaPlayer = new MediaPlayer();
		}
	}
}
