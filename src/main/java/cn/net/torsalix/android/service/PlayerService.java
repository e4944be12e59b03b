/*
 * Keeps one MediaPlayer for the whole app behind a lazily created singleton, so starting a voice
 * message cuts off the one playing.
 */
package cn.net.torsalix.android.service;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 语音消息播放服务，同一时间只播放一条
 */
public class PlayerService {

	private static PlayerService instance;
	private MediaPlayer mp;

	private PlayerService() {
	}

	public static synchronized PlayerService getInstance() {
		if (instance == null) {
			instance = new PlayerService();
		}
		return instance;
	}

	/**
	 * 停止正在播放的语音，播放path处的文件
	 */
	public synchronized void play(String path) throws IOException {
		if (mp == null) {
			mp = new MediaPlayer();
		} else {
			// reset() stops the clip that is playing and returns the player to idle, where a new
			// source can be set.
			mp.reset();
		}
		mp.setDataSource(path);
		mp.prepare();
		mp.start();
	}
}
