package com.drareno.audiohelper;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one voice clip at a time. playSound starts a file (stopping any clip still playing);
 * pause/resume follow the screen's onPause/onResume; release frees the player (the next
 * playSound makes a new one).
 */
public class MyMediaManager {
	private static MediaPlayer mMediaPlayer;
	private static boolean isPause = false;

	/**
	 * 播放音频文件
	 *
	 * @param filePath             the clip's path
	 * @param onCompletionListener called when the clip has played to its end
	 */
	public static void playSound(String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mp.reset();
					return false;
				}
			});
		} else {
			mMediaPlayer.reset();
		}
		isPause = false;
		try {
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnCompletionListener(onCompletionListener);
			mMediaPlayer.setDataSource(filePath);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IOException | IllegalStateException | IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/** 暂停正在播放的音频 */
	public static void pause() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			isPause = true;
		}
	}

	/** 继续播放被 pause 暂停的音频 */
	public static void resume() {
		if (mMediaPlayer != null && isPause) {
			mMediaPlayer.start();
			isPause = false;
		}
	}

	/** 释放播放器 */
	public static void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		isPause = false;
	}
}
