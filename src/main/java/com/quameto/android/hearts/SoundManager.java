/*
 * Plays game sounds from a single shared instance that owns a background HandlerThread and its
 * SoundHandler. All SoundPool work happens in that handler, so messages run one at a time in the
 * order sent. initSounds must come first because it queues loading before any play request.
 * cleanup queues a quit message that releases the pool and stops that thread. It clears the
 * handler reference at once, so a later initSounds starts a fresh thread.
 */
package com.quameto.android.hearts;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.igcmobile.android.hearts.R;

import java.util.HashMap;

/********************************************************************************************************************
 * A singleton class used to play game sounds. Loading and playing are done on a background handler thread;
 *  initialization loads a SoundPool with all the sounds used for the game.
 *
 *
 useage:
   - to load only the first time:
 				SoundManager.getInstance().initSounds(mContext);
   - to release the resources:
 				SoundManager.getInstance().cleanup();
   - to play sound:
 				SoundManager.getInstance().playSound(1);
 *
*******************************************************************************************************************/
public class SoundManager {
	private static final SoundManager mInstance = new SoundManager();

	/**
	 * Set by initSounds and cleared by the quit message only while it still belongs to the handler
	 * being shut down.
	 */
	HandlerThread handlerThread;
	SoundHandler soundHandler;


	public static SoundManager getInstance() {
		return mInstance;
	}

	private SoundManager() {
		super();

	}

	class SoundHandler extends Handler {		
		private SoundPool mSoundPool;
		private HashMap<Integer, Integer> mSoundPoolMap;
		/**
		 * Stream returned by the most recent play; the quit message stops it first.
		 */
		private int streamID = 0;

		SoundHandler(Looper l) {
			super(l);
		}
		
		private void initSoundPool() {
			if (mSoundPool != null) {
				Log.e("SoundManager", "Already initialized");
				return;
			}
			// Allows at most four sounds at once on the music stream.
			mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		}
		public void loadSounds(Context theContext) {
			// Keys 0 to 7 are the indexes callers pass to playSound; values are the pool's sample
			// IDs.
			mSoundPoolMap = new HashMap<Integer, Integer>();
			mSoundPoolMap.put(0, mSoundPool.load(theContext, R.raw.put_card, 1));
			mSoundPoolMap.put(1, mSoundPool.load(theContext, R.raw.shuffle, 1));
			mSoundPoolMap.put(2, mSoundPool.load(theContext, R.raw.disappointment, 1));
			mSoundPoolMap.put(3, mSoundPool.load(theContext, R.raw.applause, 1));
			mSoundPoolMap.put(4, mSoundPool.load(theContext, R.raw.get_card, 1));
			mSoundPoolMap.put(5, mSoundPool.load(theContext, R.raw.tik, 1));
			mSoundPoolMap.put(6, mSoundPool.load(theContext, R.raw.tak, 1));
			mSoundPoolMap.put(7, mSoundPool.load(theContext, R.raw.undo, 1));
		}
		
		@Override
		public void handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_QUIT: {
				if (streamID != 0)
					mSoundPool.stop(streamID);
				if (mSoundPool != null) {
					mSoundPool.release();
					mSoundPool = null;
				} else {
					Log.e("SoundManager", "MSG_QUIT. mSoundPool is null");
				}
				if (mSoundPoolMap != null) {
					mSoundPoolMap.clear();
					mSoundPoolMap = null;
				}
				// Quits this handler's own thread; initSounds may already have started the next one.
				getLooper().quit();
				// A newer initSounds may already have replaced handlerThread, and comparing
				// loopers keeps this quit from clearing that new thread.
				if (handlerThread != null && handlerThread.getLooper() == getLooper()) {
					handlerThread = null;
					Log.d("SoundManager", "SoundMgr cleaned up");
				}
			}
				break;
			case MSG_INIT:

				initSoundPool();
				loadSounds((Context) msg.obj);
				Log.d("SoundManager", "SoundMgr initialized");
				break;
			case MSG_PLAY:
				int soundID = msg.arg1;
				if (mSoundPoolMap != null)
					streamID = mSoundPool.play(mSoundPoolMap.get(soundID), 1, 1, 0, 0, 1);
				break;
			default:
				Log.e("SoundManager", "Unknown msg.what in handleMessage " + msg.what);
				break;
			}
		}

	}

	final int MSG_QUIT = 2;
	final int MSG_INIT = 0;
	final int MSG_PLAY = 1;
	
	public void initSounds(Context theContext) {
		// A second call is ignored until cleanup has cleared the handler.
		if(soundHandler != null) {
			return;
		}
		handlerThread = new HandlerThread("SoundHandlerThread");
		handlerThread.start();
		// The handler is bound to the new thread's looper, so loading and playback never run on
		// the caller's thread.
		soundHandler = new SoundHandler(handlerThread.getLooper());
		Message msg = new Message();
		msg.what = MSG_INIT;
		msg.obj = theContext;
		soundHandler.sendMessage(msg);
	}

	
	public void playSound(int index) {
		if(soundHandler == null) {
			Log.e("SoundManager", "playSound called with uninitialized Sound Manager");
			return;
		}
		Message msg = new Message();
		msg.what = MSG_PLAY;
		msg.arg1 = index;
		soundHandler.sendMessage(msg);
	}
	
	public void cleanup() {
		if(soundHandler == null) {
			Log.e("SoundManager", "cleanup called, but nothing to clean");
			return;
		}
		soundHandler.sendEmptyMessage(MSG_QUIT);
		// Cleared right away, so playSound calls made after this are dropped with a log entry
		// instead of being queued behind the quit message.
		soundHandler = null;
	}

}
