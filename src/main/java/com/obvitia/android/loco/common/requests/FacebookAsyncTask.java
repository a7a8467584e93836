/*
 * Runs one Facebook HTTP GET off the UI thread and reports the outcome to a GenericRequestListener
 * as a ResponseModel inside a Bundle. The caller sets the action, context and listener before
 * execute. onPreExecute uses the action to pick the base URL, target path and dialog id, then
 * calls onBegin. doInBackground adds headers and fetches the raw text. processResponse turns that
 * text into a ResponseModel, stores it under API_DATA_PARAM_RESPONSEMODEL and calls
 * onComplete_wBundle. Any exception from the fetch goes to onError instead.
 */
package com.obvitia.android.loco.common.requests;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.commonsware.cwac.task.AsyncTaskEx;
import com.obvitia.android.loco.R;
import com.obvitia.android.loco.common.AppContext;
import com.obvitia.android.loco.common.CommonUtils;
import com.obvitia.android.loco.common.listeners.GenericRequestListener;
import com.obvitia.android.loco.common.models.ResponseMeta;
import com.obvitia.android.loco.common.models.ResponseModel;

public class FacebookAsyncTask 
	extends AsyncTaskEx<Bundle , Void, Void> {
	protected static final String TAG = "FacebookAsyncTask";
	
	AppContext.TASKACTION action;
	Context taskContext;
	AppContext.PROGRESS_DIALOG pDialogId;
	Bundle resultParams;
	GenericRequestListener mReqListener;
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
		
		// Logout uses the REST server URL with an empty target. The other actions use the Graph
		// base URL.
		if (AppContext.TASKACTION.FACEBOOK_LOGOUT==action) {
			target = "";
			pDialogId=AppContext.PROGRESS_DIALOG.FACEBOOK_LOGOUT;
			webService.setWebServiceUrl(taskContext.getString(R.string.facebook_restserver_url));
		} else {
			webService.setWebServiceUrl(taskContext.getString(R.string.facebook_graph_base_url));
			
			// If the action matches neither branch, target stays empty and pDialogId stays unset.
			if (AppContext.TASKACTION.FACEBOOK_GETUSERME==action) {
				target = AppContext.API_FACEBOOK_ME;
				pDialogId=AppContext.PROGRESS_DIALOG.FACEBOOK_GETUSERME;
			} else if (AppContext.TASKACTION.FACEBOOK_FRIENDSLIST==action) {
				target = AppContext.API_FACEBOOK_FRIENDSLIST;
				pDialogId=AppContext.PROGRESS_DIALOG.FACEBOOK_FRIENDSLIST;
			} 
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
	}

	@Override
	protected Void doInBackground(Bundle... params) {
		Bundle paramsBundle = params[0];
		
        try{
        	webService.addRequestHeader("User-Agent", CommonUtils.getMyUserAgent(taskContext));
        	webService.addRequestHeader("Accept", "application/json");
        	
        	// This replaces the empty bundle made in onPreExecute with the caller's own params.
        	// The response model is then written into that same bundle, so the listener gets the
        	// request params and the result together.
        	resultParams = paramsBundle;
        	
        	String result = webService.webGet(target, paramsBundle);
        	processResponse(result);

        } catch(Exception ex) {
            Log.w(TAG, ex.toString());
            mReqListener.onError(ex.toString());
        }

		return null;
	}
	
	protected void processResponse(String respStr) {
		if (AppContext.isDebugMode()) Log.d(TAG, "result-> "+respStr);
		
		ResponseModel mResponseModel = new ResponseModel();
		mResponseModel.meta = new ResponseMeta();
		
		
		try {
			if (AppContext.TASKACTION.FACEBOOK_LOGOUT==action) {
				// Logout success depends only on whether the body contains "true" anywhere. A body
				// of true gives 200 and data {"fbresult":true}, while false gives 404.
				mResponseModel.meta.code = respStr.contains("true") 
										? 200 
										: 404;
				mResponseModel.data = "{\""+"fbresult"+"\":"+respStr+"}";
			} else {
				// Any body containing the substring "error" counts as a failure. errorDetail is
				// everything after its first occurrence, so {"error":{"code":1}} yields
				// ":{"code":1}}.
				if (respStr.contains("error")) {
					mResponseModel.meta.code = 404;
					mResponseModel.meta.errorDetail = respStr.substring(respStr.indexOf("error")+"error".length());
				} else {
					if (AppContext.TASKACTION.FACEBOOK_GETUSERME==action) {
						// The /me reply is wrapped under an fbresult key, so {"id":"1"} becomes
						// {"fbresult":{"id":"1"}}.
						String myFBresp = "{\""+"fbresult"+"\":"+respStr+"}";
						mResponseModel.meta.code = 200;
						mResponseModel.data = myFBresp;
					} else {
						mResponseModel.meta.code = 200;
						mResponseModel.data = respStr;
					}
				}
			}
			
		} catch(Exception ex) {
			// A null response makes the contains calls throw here. The model is still delivered
			// below, with meta unset by this method.
			Log.w(TAG, ex.toString());
		}
		
		resultParams.putSerializable(AppContext.API_DATA_PARAM_RESPONSEMODEL, mResponseModel);
		
		if (AppContext.isDebugMode()) Log.d(TAG, "mResponseModel->"+mResponseModel);
		
		// processResponse is called from doInBackground, so this callback runs on the background
		// thread.
		mReqListener.onComplete_wBundle(resultParams);
	}
	
}
