/*
 * Plays a fixed set of sound resources through one SoundPool, addressed by their index in the
 * constructor's array. Play looks up the pool's sample for that index and records the returned
 * stream, which stopPlayer later stops or pauses. A static flag shared by every instance mutes all
 * playback.
 */
package com.telletia.infra.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundManager {
	
	private SoundPool soundPool;
	private int[] loadedSoundIds;
	/** The stream of each sound's last play, which stop and pause act on. */
	private int[] playingStreams;
	private static boolean isSoundEnabled = true;
	
	public SoundManager(Context con,int[] soundIDsArr,int[] priorityArr,int maxStreams){
		soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
		loadedSoundIds = new int[soundIDsArr.length];
		playingStreams = new int[soundIDsArr.length];
		for (int i = 0; i < loadedSoundIds.length; i++) {
			// Index i pairs resource soundIDsArr[i] with priorityArr[i], so priorityArr must be at
			// least as long.
			loadedSoundIds[i] = soundPool.load(con, soundIDsArr[i],priorityArr[i]);
		}
	}
	
	public int play(int id, boolean isInterrupt){
		return play(id, isInterrupt, 0);
	}
	
	public int play(int id, boolean isInterrupt, int numRepeat){
		float vol = 0.99f;
		int streamId = 0;
		
		if(isSoundEnabled) {
			// A stream id of 0 means the pool could not play. It is still stored, replacing that
			// index's earlier stream.
			streamId = playingStreams[id] = soundPool.play(loadedSoundIds[id], vol, vol, 0, numRepeat, 1.0f);
			if(streamId == 0){
				MyLog.printLog("", "cant play a sound !!!!!!!! " + id);
			}
		}
		return streamId;
	}
	
	public void stopPlayer(int id, boolean isReleaseResources){
		if(isReleaseResources){
			soundPool.stop(playingStreams[id]);
		}
		else {
			soundPool.pause(playingStreams[id]);
		}
		
	}
	
	public void onDispose(){
		soundPool.release();
	}

	public static boolean isSoundEnabled() {
		return isSoundEnabled;
	}

	public static void setSoundEnabled(boolean isSoundEnabled) {
		SoundManager.isSoundEnabled = isSoundEnabled;
	}
	
}
