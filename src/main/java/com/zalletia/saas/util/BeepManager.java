/*
 * Plays a short sound from a raw resource and vibrates the device, each gated by stored
 * preferences. Every call to playBeepSoundAndVibrate first re-reads the preferences through
 * updatePrefs, which also checks the ringer mode and builds the player if it does not exist yet.
 * The player, the vibrator and the playing flag are static, so all instances share them. The flag
 * is set when playback starts and cleared by the completion listener, so a beep does not restart
 * while it is still sounding.
 */
package com.zalletia.saas.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

import com.zalletia.saas.R;
import com.zalletia.saas.constant.SharedPreferencesConstant;

import java.io.IOException;

/**
 * 声音以及震动管理
 */
public class BeepManager {

	private static final String TAG = BeepManager.class.getSimpleName();

	private static final float BEEP_VOLUME = 1.00f;
	private static final long VIBRATE_DURATION = 800L;

	private boolean playBeep;
	private boolean vibrate;
	private Context sContext;

	private static boolean ispaly;

	/**
	 * Resets the shared playing flag, so creating any new instance lets the next beep start even
	 * if an earlier sound has not finished.
	 */
	public BeepManager(Context context) {
		sContext = context;
		ispaly = false;
	}

	/**
	 * 初始化数据
	 */
	void updatePrefs() {
		// Runs on every play call, so changes to the PlayBeep and Vibrate preferences take effect
		// on the next beep.
		SharedPreferencesUtils mPreferencesUtils = new SharedPreferencesUtils(sContext);
		this.playBeep = shouldBeep(mPreferencesUtils, sContext);
		
		vibrate = mPreferencesUtils.getValue(SharedPreferencesConstant.Vibrate, false);
		// When the beep is on, the context is cast to Activity, so callers must pass an Activity
		// in that case. The player is built once and then reused by every instance.
		if (playBeep) {
			((Activity) sContext).setVolumeControlStream(AudioManager.STREAM_MUSIC);
			if (mediaPlayer == null) {
				mediaPlayer = buildMediaPlayer(sContext);
			}
		}
	}

	public void playBeepSoundAndVibrate() {
		updatePrefs();
		// While the sound is still playing, the flag skips start; the completion listener clears
		// it.
		if (playBeep && mediaPlayer != null && !ispaly) {
			ispaly = true;
			mediaPlayer.start();
		}
		if (vibrate) {
			if (vibrator == null) {
				vibrator = (Vibrator) sContext
						.getSystemService(Context.VIBRATOR_SERVICE);
			}
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}
	private static boolean shouldBeep(SharedPreferencesUtils mPreferencesUtils, Context activity) {
		boolean shouldPlayBeep = mPreferencesUtils.getValue(SharedPreferencesConstant.PlayBeep, true);
		if (shouldPlayBeep) {
			// See if sound settings overrides this
			AudioManager audioService = (AudioManager) activity
					.getSystemService(Context.AUDIO_SERVICE);
			// Any ringer mode other than normal, such as silent or vibrate-only, turns the beep
			// off even when the preference (default true) asks for it.
			if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
				shouldPlayBeep = false;
			}
		}
		return shouldPlayBeep;
	}
	private static MediaPlayer mediaPlayer = null;
	private static Vibrator vibrator = null;

	public static MediaPlayer buildMediaPlayer(Context activity) {
		// Creates a new player and also stores it in the static field, replacing any earlier one.
		// On an IOException the warning is logged and the player is returned without prepare
		// having run.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// When the beep has finished playing, rewind to queue up another one.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer player) {
				player.seekTo(0);
				// Clearing the flag here is what lets the next playBeepSoundAndVibrate call start
				// the sound again.
				ispaly = false;
			}
		});

		AssetFileDescriptor file = activity.getResources().openRawResourceFd(R.raw.chess);
		try {
			mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			file.close();
			mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
			mediaPlayer.prepare();
		} catch (IOException e) {
			Log.w(TAG, e);
		}
		return mediaPlayer;
	}
}
