package com.drareno.audiohelper;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import com.drareno.eqguantang.application.MyApplication;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Hold-to-talk button: pressing it starts recording the microphone to a new .amr file under
 * MyApplication.PATH + "audio/", releasing it stops the recording and hands the length in
 * seconds and the file path to the AudioFinishRecorderListener. A recording shorter than one
 * second, or one interrupted by a cancelled touch, is deleted and not reported.
 */
public class AudioRecorderButton extends Button {
	private static final String TEXT_NORMAL = "按住 说话";
	private static final String TEXT_RECORDING = "松开 结束";
	private static final float MIN_SECONDS = 1f;

	private MediaRecorder mMediaRecorder;
	private String mFilePath;
	private long mStartTime;
	private boolean isRecording = false;
	private AudioFinishRecorderListener mListener;

	/**
	 * 录音完成回调
	 */
	public interface AudioFinishRecorderListener {
		void onFinish(float seconds, String filePath);
	}

	public AudioRecorderButton(Context context) {
		this(context, null);
	}

	public AudioRecorderButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText(TEXT_NORMAL);
	}

	public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startRecording();
			break;
		case MotionEvent.ACTION_UP:
			if (isRecording) {
				float seconds = stopRecording();
				if (seconds < MIN_SECONDS) {
					deleteFile();
					Toast.makeText(getContext(), "录音时间过短", Toast.LENGTH_SHORT).show();
				} else if (mListener != null) {
					mListener.onFinish(seconds, mFilePath);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (isRecording) {
				stopRecording();
				deleteFile();
			}
			break;
		}
		super.onTouchEvent(event);
		return true;
	}

	private void startRecording() {
		File dir = new File(MyApplication.PATH + "audio/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		mFilePath = new File(dir, UUID.randomUUID().toString() + ".amr").getAbsolutePath();
		mMediaRecorder = new MediaRecorder();
		try {
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mMediaRecorder.setOutputFile(mFilePath);
			mMediaRecorder.prepare();
			mMediaRecorder.start();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			mMediaRecorder.release();
			mMediaRecorder = null;
			Toast.makeText(getContext(), "无法录音，请检查录音权限", Toast.LENGTH_SHORT).show();
			return;
		}
		mStartTime = SystemClock.elapsedRealtime();
		isRecording = true;
		setText(TEXT_RECORDING);
	}

	/** 停止录音, 返回录音秒数 */
	private float stopRecording() {
		float seconds = (SystemClock.elapsedRealtime() - mStartTime) / 1000f;
		isRecording = false;
		setText(TEXT_NORMAL);
		try {
			mMediaRecorder.stop();
		} catch (RuntimeException e) {
			// stop() throws when no audio was captured; the file is then unusable.
			e.printStackTrace();
			seconds = 0;
		}
		mMediaRecorder.release();
		mMediaRecorder = null;
		return seconds;
	}

	private void deleteFile() {
		if (mFilePath != null) {
			new File(mFilePath).delete();
		}
	}
}
