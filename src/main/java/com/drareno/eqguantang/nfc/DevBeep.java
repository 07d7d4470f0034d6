package com.drareno.eqguantang.nfc;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.ToneGenerator;

import com.drareno.eqguantang.R;

/**
 * Short sounds after reading or writing a tag: PlayOK plays the beep (R.raw.beep), PlayErr an
 * error tone. init loads them once; the calls before init do nothing.
 */
public class DevBeep {
	private static SoundPool mSoundPool;
	private static int mOkSound;
	private static ToneGenerator mToneGenerator;

	public static void init(Context context) {
		if (mSoundPool == null) {
			mSoundPool = new SoundPool.Builder().setMaxStreams(1).build();
			mOkSound = mSoundPool.load(context.getApplicationContext(), R.raw.beep, 1);
		}
		if (mToneGenerator == null) {
			try {
				mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
			} catch (RuntimeException e) {
				// No tone generator on this device: PlayErr stays silent.
				e.printStackTrace();
			}
		}
	}

	/** 读写成功 */
	public static void PlayOK() {
		if (mSoundPool != null) {
			mSoundPool.play(mOkSound, 1f, 1f, 1, 0, 1f);
		}
	}

	/** 读写失败 */
	public static void PlayErr() {
		if (mToneGenerator != null) {
			mToneGenerator.startTone(ToneGenerator.TONE_PROP_NACK, 300);
		}
	}
}
