/*
 * Plays the race course music through one looping player held in a field, and the horse sound
 * through short one-off players. racecourseStart does nothing while a player exists, so
 * racecourseStop must run before the music can start again.
 */
package com.zalriro.service;

import android.content.Context;
import android.media.MediaPlayer;

import com.zensania.core.R;

/**
 * MusicService.java
 * 音乐服务
 */
public class MusicService {
	private MediaPlayer raceCoursePlayer;
	
	private Context mContext;
	
	/**
	 * 构造函数
	 * @param mContext 上下文
	 */
	public MusicService(Context mContext) {
		this.mContext = mContext; 
	}
	
	/**
	 * 赛马场音乐播放
	 */
	public void racecourseStart() {
		if(raceCoursePlayer == null) {
			// create returns null when the player cannot be made, and then no music plays.
			raceCoursePlayer = MediaPlayer.create(mContext, R.raw.special48);
			if(raceCoursePlayer != null) {
				try {
					// With looping on, the completion listener is not called, so only
					// racecourseStop releases this player.
					raceCoursePlayer.setLooping(true);
					raceCoursePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});
					raceCoursePlayer.start();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 赛马场音乐停止
	 */
	public void racecourseStop() {
		// A player created but not playing is released and cleared too, so a later start makes a
		// new one.
		if(raceCoursePlayer != null) {
			if(raceCoursePlayer.isPlaying()) {
				raceCoursePlayer.stop();
			}
			raceCoursePlayer.release();
			raceCoursePlayer = null;
		}
	}
	
	/**
	 * 马嘶声播放
	 */
	public void horsesRoar() {
		// Each call makes its own player, so sounds can overlap; each one releases itself when it
		// finishes.
		MediaPlayer horsesPlayer = MediaPlayer.create(mContext, R.raw.special47);
		if(horsesPlayer != null) {
			try {
				horsesPlayer.setLooping(false);
				horsesPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				horsesPlayer.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}
}
