/*
 * Runs a Google reverse-geocoding GET in the background, parses the reply with Gson and hands the
 * listener a Bundle. The Bundle holds a ResponseModel plus the original request params. Success
 * means the JSON has a status field equal to OK, ignoring case. Otherwise the HTTP code and the
 * status text become the error. Parse or network exceptions skip the bundle and go to onError.
 */
package com.obvitia.android.loco.common.requests;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.commonsware.cwac.task.AsyncTaskEx;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvitia.android.loco.MainApplication;
import com.obvitia.android.loco.R;
import com.obvitia.android.loco.common.AppContext;
import com.obvitia.android.loco.common.CommonUtils;
import com.obvitia.android.loco.common.listeners.GenericRequestListener;
import com.obvitia.android.loco.common.models.ResponseMeta;
import com.obvitia.android.loco.common.models.ResponseModel;

import java.util.HashSet;
import java.util.Set;

public class GoogleTask extends AsyncTaskEx<Bundle , Void, Void> { 
	protected static final String TAG = "GoogleTask";
	
	AppContext.TASKACTION action;
	Context taskContext;
	// -1 means no progress dialog is shown
	int pDialogId = -1;
	Bundle resultParams;
	GenericRequestListener mReqListener;

    protected Set<RequestHeader> perRequestHeaders = new HashSet<RequestHeader>();
    WebService webService;
		
	String target = "";
		
	public AppContext.TASKACTION getAction() {
		return action;
	}
	public void setAction(AppContext.TASKACTION action) {
		this.action = action;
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
		
		webService=new WebService();
		webService.setWebServiceUrl(taskContext.getString(R.string.google_api_base_url));

		// This is the only action handled here; any other action leaves target empty.
		if (AppContext.TASKACTION.GOOGLE_REVERSEGEOCODER==action) {
			target = AppContext.API_GOOGLE_REVERSEGEOCODER;
			pDialogId = -1;
		} 
				
		resultParams = new Bundle();
		
		//start ui msg
		if (mReqListener!=null) {
			mReqListener.onBegin();
		}
		
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// The app-wide progress dialog is dismissed only when a dialog id was assigned. The
		// reverse-geocoder branch keeps -1, so nothing is dismissed for it.
		if (pDialogId != -1) {
			((MainApplication)taskContext.getApplicationContext()).dismissProgressDialog();
		}
	}
	
	@Override
	protected Void doInBackground(Bundle... params) {
		Bundle paramsBundle = params[0];
		 
        try{ 
        	webService.addRequestHeader("User-Agent", CommonUtils.getMyUserAgent(taskContext));
        	webService.addRequestHeader("Accept", "application/json");
        	
        	String rawResponse = webService.webGet(target, paramsBundle);
        	if (AppContext.isDebugMode()) Log.d(TAG,"rawResponse : "+ rawResponse);
        	
        	JsonParser parser = new JsonParser();
        	ResponseModel mResponseModel = new ResponseModel();
        	// If the body is not a JSON object, parse or getAsJsonObject throws, and control jumps
        	// to the catch, which calls onError.
        	JsonObject jsonResp = parser.parse(rawResponse).getAsJsonObject();
        	if (AppContext.isDebugMode()) Log.d(TAG,"jsonResp : "+ jsonResp);
        	mResponseModel.meta = new ResponseMeta();
        	
        	// For example, status "ok" gives code 200 with the whole JSON as data. "ZERO_RESULTS"
        	// gives webService.mHttpResponseCode and errorDetail "ZERO_RESULTS". A reply without a
        	// status field gives "Unknown error".
        	if ((jsonResp.has("status")) 
        				&& ("OK".equalsIgnoreCase(jsonResp.get("status").getAsString()))) {
        		mResponseModel.meta.code = 200;
        		mResponseModel.data = jsonResp.toString();
        	} else {
        		mResponseModel.meta.code = webService.mHttpResponseCode;
        		mResponseModel.meta.errorDetail = (jsonResp.has("status")) 
        							? jsonResp.get("status").getAsString()
        							: "Unknown error";
        		if (AppContext.isDebugMode())Log.d(TAG,"ERROR! : "+ mResponseModel.meta.errorDetail);
        	}
        	resultParams.putSerializable(AppContext.API_DATA_PARAM_RESPONSEMODEL, mResponseModel);
        	// The request params are attached so the listener can tell which lookup this reply
        	// answers.
        	resultParams.putBundle(AppContext.API_DATA_PARAM_REQUESTPARAMS, paramsBundle);
        	// This callback, like onError below, is invoked on the background thread.
        	mReqListener.onComplete_wBundle(resultParams);

        } catch(Exception ex) {
            Log.w(TAG, ex.toString());
            mReqListener.onError(ex.toString());
        }

		return null;
	}
	
}
