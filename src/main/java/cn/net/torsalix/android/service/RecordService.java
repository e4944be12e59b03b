/*
 * Records microphone audio as AMR-NB to a file and counts elapsed seconds on a helper thread while
 * recording runs. Call start, read getAmplitude and getRecLen while recording, then call stop; the
 * is_running flag links the counter thread, amplitude reads and stop.
 */
package cn.net.torsalix.android.service;

import android.media.MediaRecorder;

/**
 * 录音服务类
 * 
 */
public class RecordService {
	private MediaRecorder mr = null;// 录音机
	private int recLen = 0;// 录音时长记录器，单位：秒
	private boolean is_running = false;// 是否正在录音标记

	/**
	 * Resets the length and starts a thread that adds one per second until stop clears is_running;
	 * it is called only after the recorder has started.
	 */
	private void setRecLen() {
		recLen = 0;
		is_running = true;
		new Thread() {
			@Override
			public void run() {
				while (is_running) {
					try {
						sleep(1000);
						recLen++;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	public int getAmplitude() {
		int counter = 0;
		try {
			// Before a successful start, or after stop, this returns 0 without touching the
			// recorder.
			if (is_running) {
				// 获取当前的音频输入值
				counter = mr.getMaxAmplitude();

			} else {
				counter = 0;
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return counter;
	}

	public void start(String path) {
		try {
			mr = new MediaRecorder();
			mr.setAudioSource(MediaRecorder.AudioSource.MIC);// 音频输入源
			mr.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);// 设置输出格式
			mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);// 设置音频编码
			mr.setOutputFile(path);
			mr.prepare(); // 准备好录音
			mr.start();// 开始录音
			setRecLen();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the partly built recorder is released and is_running stays false.
			if (mr != null) {
				mr.release();
				mr = null;
			}
		}
	}

	/**
	 * Does nothing if start() failed. The recorder is released, so each new recording needs another
	 * start().
	 */
	public void stop() {
		is_running = false;
		if (mr == null) {
			return;
		}
		mr.stop();
		mr.reset();
		mr.release();
	}

	public int getRecLen() {
		return recLen;
	}
}
