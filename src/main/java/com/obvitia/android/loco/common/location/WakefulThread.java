/*
 * Runs a HandlerThread looper while holding a wake lock supplied by the caller, and releases that
 * lock when the looper exits. If the onPreExecute hook throws, the lock is released right away;
 * onUnlocked runs only once a release leaves the lock unheld.
 */
package com.obvitia.android.loco.common.location;

import android.os.HandlerThread;
import android.os.PowerManager;

public class WakefulThread extends HandlerThread {
	
	private PowerManager.WakeLock lock=null;
	
	WakefulThread(PowerManager.WakeLock lock, String txt){
		super(txt);
		this.lock = lock;
	}
	
	protected void onPreExecute() {
	}
	
	// releases the wake lock and notifies once it is no longer held
	protected void onPostExecute() {
		try{
			lock.release();
			
			if (! lock.isHeld()) {
				onUnlocked();
			}			
		}catch(Exception e){}
	}
	
	protected void onUnlocked() {
	}
	
	@Override
	protected void onLooperPrepared() {
		try{
			onPreExecute();
		}catch(RuntimeException e){
			try{
				onPostExecute();
			}catch(Exception ex){
			}
		}
	}

	@Override
	public void run() {
		try{
			super.run();
		}finally{
			try{
				onPostExecute();
			}catch(Exception e){}
		}
	}
}
