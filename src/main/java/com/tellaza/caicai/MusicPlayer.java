/*
 * Wraps a SoundPool keyed by caller-chosen IDs. initSounds must run first; it creates the pool and
 * map, records the music stream volume and keeps the AssetManager. loadSfx registers sounds from
 * raw resources or asset files, and play looks up an ID and plays that sound.
 */
package com.tellaza.caicai;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;
import java.util.HashMap;

public class MusicPlayer {
	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundPoolMap;
	/**
	 * Captured once in initSounds, so later changes to the system volume are not picked up.
	 */
	int streamVolume;
	private AssetManager am = null;

	public void initSounds(Context theContext) {
		soundPool = new SoundPool(25, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		AudioManager mgr = (AudioManager) theContext
				.getSystemService(Context.AUDIO_SERVICE);
		streamVolume = mgr
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		am = theContext.getAssets();
	}

	public void loadSfx(Context theContext, int raw, int ID) {
		soundPoolMap.put(ID, soundPool.load(theContext, raw, 1));
	}

	/**
	 * When the asset cannot be opened, the error is printed and the ID stays unregistered.
	 */
	public void loadSfx(int ID, String file) {
		try {
			AssetFileDescriptor fileDescriptor = am.openFd(file);
			soundPoolMap.put(ID, soundPool.load(fileDescriptor, 1));
			fileDescriptor.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * uLoop is passed to SoundPool as the loop count; an ID never loaded makes get return null,
	 * and unboxing it throws NullPointerException.
	 */
	public void play(int sound, int uLoop) {

		soundPool.play(soundPoolMap.get(sound), streamVolume,
				streamVolume, 1, uLoop,1f);

	}

}
