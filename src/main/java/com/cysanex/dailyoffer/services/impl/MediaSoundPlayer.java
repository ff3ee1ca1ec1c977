/*
 * Plays short sounds from raw resources, keeping one prepared MediaPlayer per resource id in a
 * SparseArray so that later plays reuse it. Sound plays only when the ringer mode is normal, so
 * silent and vibrate modes suppress it. A player that fails to build is logged and not cached, so
 * the next play of that id tries again. The shared CompletionListener rewinds each player when it
 * finishes, so the next start plays from the beginning.
 */
package com.cysanex.dailyoffer.services.impl;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.util.SparseArray;

import com.cysanex.dailyoffer.services.ISoundPlayer;

public class MediaSoundPlayer implements ISoundPlayer {
	
	private final static String TAG = MediaSoundPlayer.class.getName();
	
	/** The playback volume of every media player. */
	private static final float BEEP_VOLUME = 0.10f;
	
	private final Context mContext;
	
	private final SparseArray<MediaPlayer> mPlayerMap;
	
	private final CompletionListener mListener;
	
	public MediaSoundPlayer(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context cannot be null");
		}
		
		mContext = context;
		mPlayerMap = new SparseArray<MediaPlayer>();
		mListener = new CompletionListener();
	}

	@Override
	public void play(int id) {
		if (shouldPlay()) {
			MediaPlayer mp = mPlayerMap.get(id);
			
			if (mp == null) {
				mp = buildMediaPlayer(id);
				
				if (mp != null) {
					mPlayerMap.put(id, mp);
				}
			}
			
			if (mp != null) {
				mp.start();
			}
		}
	}

	private boolean shouldPlay() {
		boolean res = true;
		
		if (res) {
	        AudioManager manager = (AudioManager)
	            mContext.getSystemService(Context.AUDIO_SERVICE);
	        
	        // Silent and vibrate ringer modes both make this false.
	        res = manager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
		}
		
		return res;
	}
	
	/**
	 * Initialize MediaPlayer for the given raw resource, or null on failure
	 */
	private MediaPlayer buildMediaPlayer(int id) {
		MediaPlayer player = new MediaPlayer();
		AssetFileDescriptor file = null;
		
		try {
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnCompletionListener(mListener);
			
			// An unknown id makes openRawResourceFd throw, which lands in the catch and yields
			// null.
			file = mContext.getResources().openRawResourceFd(id);
			
			player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			player.setVolume(BEEP_VOLUME, BEEP_VOLUME);
			// prepare is synchronous, so the player is ready for start as soon as this returns.
			player.prepare();
		} catch (Exception e) {
			Log.w(TAG, e);
			
			player.release();
			player = null;
		} finally {
			try {
				// The descriptor may be closed once setDataSource has returned; if opening failed,
				// file is still null and the resulting exception is swallowed here.
				file.close();
			} catch (Exception ignore) {
				// ignore any exception
			}
		}
		
		return player;
	}
	
	/**
	 * Listener class for sound play completion
	 * 
	 * @see MediaPlayer.OnCompletionListener
	 */
	private static class CompletionListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer player) {
			player.seekTo(0);
		}
	}

}
