/*
 * Runs local actions off the UI thread and passes resultParams to the listener. LOCO_LOCPOLLER
 * triggers one location poll through LocationPollerService after a pause. LOCO_LOCALGEOCODER turns
 * a stored MyGeoPoint into an address with the Android geocoder helper. The caller sets the
 * action, context and listener, plus the intent for the poller, before execute. Exceptions are
 * only logged, so the listener gets no error callback.
 */
package com.obvitia.android.loco.common.requests;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.commonsware.cwac.task.AsyncTaskEx;
import com.obvitia.android.loco.common.AppContext;
import com.obvitia.android.loco.common.helpers.GenericActionsHelper;
import com.obvitia.android.loco.common.listeners.GenericRequestListener;
import com.obvitia.android.loco.common.location.LocationPollerService;
import com.obvitia.android.loco.common.location.MyGeoPoint;

public class LocalActionsTask extends AsyncTaskEx<Bundle , Void, Void> {
	protected static final String TAG = "LocalActionsTask";
	
	AppContext.TASKACTION action;
	Context taskContext;
	Intent taskIntent;
	int pDialogId = -1;
	Bundle resultParams;
	GenericRequestListener mReqListener;
	
	public AppContext.TASKACTION getAction() {
		return action;
	}
	public void setAction(AppContext.TASKACTION action) {
		this.action = action;
	}
	
	public Intent getTaskIntent() {
		return taskIntent;
	}
	public void setTaskIntent(Intent taskIntent) {
		this.taskIntent = taskIntent;
	}
	
	public Context getTaskContext() {
		return taskContext;
	}
	public void setTaskContext(Context taskContext) {
		this.taskContext = taskContext;
	}
	
	public GenericRequestListener getReqListener() {
		return mReqListener;
	}
	public void setReqListener(GenericRequestListener mReqListener) {
		this.mReqListener = mReqListener;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		resultParams = new Bundle();
		
		//start ui msg
		if (mReqListener!=null) mReqListener.onBegin();
		
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}

	@Override
	protected Void doInBackground(Bundle... params) {
		String result="";
		Bundle paramsBundle = params[0];
		
        try{
        	
        	// Any other action does nothing, and the listener gets no completion call.
        	if (AppContext.TASKACTION.LOCO_LOCPOLLER==action) {
        		if (AppContext.isDebugMode()) Log.d(TAG, "invoke locPoller once!");
        		try {
        			// A two-second pause comes before the poll request; an interruption is
        			// swallowed and the poll still runs.
        			Thread.sleep(2000);
        		} catch(Exception e) {}
        		LocationPollerService.requestLocation(taskContext, taskIntent);
        		// The bundle is empty here; the call only signals that the poll was requested.
        		if (mReqListener!=null) mReqListener.onComplete_wBundle(resultParams);
        		
        	} else if (AppContext.TASKACTION.LOCO_LOCALGEOCODER==action) {
        		// Expects the point under DATA_EXTRA_CURRENTLOC. A value of another type throws
        		// ClassCastException, which is caught and logged.
        		MyGeoPoint currentloc = (MyGeoPoint) paramsBundle.getSerializable(AppContext.DATA_EXTRA_CURRENTLOC);
        		String geoAdd = GenericActionsHelper.geocoding_fromAndroid(taskContext, currentloc);
        		// A null or empty address leaves DATA_EXTRA_CURRENTADD absent, but completion is
        		// still reported, so receivers must check for the key.
        		if (!TextUtils.isEmpty(geoAdd)) {
	        		resultParams.putString(AppContext.DATA_EXTRA_CURRENTADD, geoAdd);
        		}
        		mReqListener.onComplete_wBundle(resultParams);
        	} 
		
        } catch(Exception ex) {
            Log.w(TAG, ex.toString());
        }
        
        if (AppContext.isDebugMode()) Log.d(TAG, "results->"+result);

		return null;
	}
	
}
