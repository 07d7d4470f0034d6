/*
 * Holds two separate sound helpers. genTone fills static buffers with one second of 16-bit PCM
 * sine samples at 2000 samples per second. playSound plays the raw beep resource through one
 * MediaPlayer shared by all callers and created on the first call.
 */
package com.drareno.eqguantang.helper;

import android.content.Context;
import android.media.MediaPlayer;

import com.drareno.eqguantang.R;

public class ScannerHelper {
	private static final int duration = 1; // seconds
	private static final int sampleRate = 2000;
	private static final int numSamples = duration * sampleRate;
	private static final double sample[] = new double[numSamples];
	private static final double freqOfTone = 1600; // hz

	private static final byte generatedSnd[] = new byte[2 * numSamples];

	public static void genTone() {
		for (int i = 0; i < numSamples; ++i) {
			// Each sample's phase is i divided by the samples per cycle, here 2000 / 1600 = 1.25.
			sample[i] = Math.sin(2 * Math.PI * i
					/ (sampleRate / freqOfTone));
		}

	
		int idx = 0;
		for (double dVal : sample) {
			// Scales the range -1 to 1 up to the signed 16-bit range.
			final short val = (short) (dVal * 32767);
			// The low byte is stored first, then the high byte, giving little-endian order.
			generatedSnd[idx++] = (byte) (val & 0x00ff);
			generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);

		}
	}

	protected static MediaPlayer mediaPlayer;
	public static void playSound(Context context)
	{
		try
		{
			// 防止频繁调用,提高效率，直接根据player是否为null新建
			if (mediaPlayer == null)
			{
				// 使用MediaPlayer加载指定的声音文件。
				mediaPlayer = MediaPlayer.create(context, R.raw.beep);
			}
			// 播放之前关闭
			mediaPlayer.stop();
			// After stop, a MediaPlayer must be prepared again before start; any failure is
			// printed and the sound is skipped.
			mediaPlayer.prepare();
			// 播放
			mediaPlayer.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	
}
