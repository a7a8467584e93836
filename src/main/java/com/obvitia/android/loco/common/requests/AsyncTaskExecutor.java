/*
 * Runs one REST API call on a background thread, chosen by an API_ACTION value given at
 * construction. onPreExecute creates the WebService with the base URL from resources and tells the
 * listener the call has begun. doInBackground maps the action to an endpoint and HTTP method,
 * copies the recognised request parameters, and sends the request with user-agent, accept and
 * token headers. It then parses the JSON reply into a ResponseModel, and onPostExecute hands the
 * result Bundle to the listener. Because doInBackground uses the WebService built in onPreExecute,
 * the task must be started through execute.
 */
package com.obvitia.android.loco.common.requests;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.commonsware.cwac.task.AsyncTaskEx;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvitia.android.loco.R;
import com.obvitia.android.loco.common.AppContext;
import com.obvitia.android.loco.common.CommonUtils;
import com.obvitia.android.loco.common.listeners.GenericRequestListener;
import com.obvitia.android.loco.common.models.ResponseMeta;
import com.obvitia.android.loco.common.models.ResponseModel;

public class AsyncTaskExecutor extends AsyncTaskEx<Bundle, Void, Bundle>{

	protected static final String TAG = "AsyncTaskExecutor";

	Context taskContext;
	GenericRequestListener mReqListener;
	WebService webService;
	/**
	 * Starts empty, and doInBackground overwrites it for every known action. It is still empty
	 * only when no branch matched and setTarget gave no value; that case is treated as an invalid
	 * action.
	 */
	String target="";
	AppContext.API_ACTION apiActionType = AppContext.API_ACTION.NULL;
	/**
	 * Defaults to GET and is set again together with target in doInBackground.
	 */
	AppContext.HTTP_METHOD httpMethod = AppContext.HTTP_METHOD.GET;
	String profile;
	
	/**
	 * Without a listener the task still runs, but its begin, error and completion are not
	 * reported.
	 */
	public AsyncTaskExecutor(Context taskContext, 
			AppContext.API_ACTION apiActionType) {
		this.taskContext = taskContext;
		this.apiActionType = apiActionType;
	}
	
	/**
	 * ApiActionTypes such as: 
	 * <li>{@link com.obvitia.android.loco.common.AppContext.API_ACTION#APPTOKEN APPTOKEN}
	 * <li>{@link com.obvitia.android.loco.common.AppContext.API_ACTION#DISCOVERY_PHOTOS DISCOVERY_PHOTOS}
	 * @param taskContext
	 * @param mReqListener
	 * @param apiActionType
	 */
	public AsyncTaskExecutor(Context taskContext, AppContext.API_ACTION apiActionType,
			GenericRequestListener mReqListener) {
		this.taskContext = taskContext;
		this.mReqListener = mReqListener;
		this.apiActionType = apiActionType;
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
	
	public AppContext.API_ACTION getApiActionType() {
		return apiActionType;
	}

	public void setApiActionType(AppContext.API_ACTION apiActionType) {
		this.apiActionType = apiActionType;
	}

	@Override
	protected void onPreExecute() {
		webService = new WebService();
		webService.setWebServiceUrl(taskContext.getString(R.string.api_base_url));
		if (mReqListener != null) mReqListener.onBegin();
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Bundle results) {
		super.onPostExecute(results);

		// doInBackground never returns null, so the listener receives onComplete_wBundle on every
		// run. This includes failed runs, where the Bundle is empty and onError_wMeta has already
		// been called.
		if (results != null && mReqListener != null) {
			mReqListener.onComplete_wBundle(results);
		}
	}
	
	@Override
	protected Bundle doInBackground(Bundle... params) {
		
		// execute must be given at least one Bundle. Only the first one is read.
		Bundle requestParams = params[0];
		Bundle resultParams = new Bundle();
		
		Bundle extraParams = new Bundle();
		
		if (AppContext.API_ACTION.APPTOKEN.equals(apiActionType)) {
			target = taskContext.getString(R.string.api_endpoint_apptoken);
			httpMethod = AppContext.HTTP_METHOD.POST;
		}else if (AppContext.API_ACTION.APPTOKEN_DEAUTHORIZE.equals(apiActionType)) {
			target = taskContext.getString(R.string.api_endpoint_apptoken_deauthorize);
			httpMethod = AppContext.HTTP_METHOD.POST;
		}else if (AppContext.API_ACTION.APPUSER.equals(apiActionType)) {
			target = taskContext.getString(R.string.api_endpoint_appuser);
			httpMethod = AppContext.HTTP_METHOD.GET;
		}else if (AppContext.API_ACTION.ACRA_REPORT_SEND.equals(apiActionType)) {
			target = taskContext.getString(R.string.api_endpoint_ACRA_REPORT_SEND);
			httpMethod = AppContext.HTTP_METHOD.POST;
		}else if (AppContext.API_ACTION.ACRA_REPORT_GET.equals(apiActionType)) {
			target = taskContext.getString(R.string.api_endpoint_ACRA_REPORT_GET);
			httpMethod = AppContext.HTTP_METHOD.GET;
		}else if (AppContext.API_ACTION.INTERACTION_CREATE_LOCO.equals(apiActionType)) {
			// The metadata id from requestParams is formatted into the endpoint string resource.
			// The other create-interaction actions and per-meta history work the same way.
			target = taskContext.getString(R.string.api_endpoint_interaction_create_loco
													, requestParams.getString(AppContext.API_PARAM_METAID));
			httpMethod = AppContext.HTTP_METHOD.POST;
		}else if (AppContext.API_ACTION.INTERACTION_CREATE_LIKE.equals(apiActionType)) {
			target = taskContext.getString(R.string.api_endpoint_interaction_create_like
													, requestParams.getString(AppContext.API_PARAM_METAID));
			httpMethod = AppContext.HTTP_METHOD.POST;
		}else if (AppContext.API_ACTION.INTERACTION_CREATE_COMMENT.equals(apiActionType)) {
			target = taskContext.getString(R.string.api_endpoint_interaction_create_comment
													, requestParams.getString(AppContext.API_PARAM_METAID));
			httpMethod = AppContext.HTTP_METHOD.POST;
		}else if (AppContext.API_ACTION.DISCOVERY_SOCIAL.equals(apiActionType)) {
			target = taskContext.getString(R.string.api_endpoint_discovery_social);
			httpMethod = AppContext.HTTP_METHOD.GET;
		}else if (AppContext.API_ACTION.DISCOVERY_EVENTS.equals(apiActionType)) {
			target = taskContext.getString(R.string.api_endpoint_discovery_events);
			httpMethod = AppContext.HTTP_METHOD.GET;
		}else if (AppContext.API_ACTION.DISCOVERY_PHOTOS.equals(apiActionType)) {
			target = taskContext.getString(R.string.api_endpoint_discovery_photos);
			httpMethod = AppContext.HTTP_METHOD.GET;
		}else if (AppContext.API_ACTION.EXPLORE_FRIENDS.equals(apiActionType)) {
			target = taskContext.getString(R.string.api_endpoint_explore_friends);
			httpMethod = AppContext.HTTP_METHOD.GET;
		}else if (AppContext.API_ACTION.EXPLORE_INTERACTIONS.equals(apiActionType)) {
			target = taskContext.getString(R.string.api_endpoint_explore_interactions);
			httpMethod = AppContext.HTTP_METHOD.GET;
		}else if (AppContext.API_ACTION.INTERACTION_HISTORY_PER_USER.equals(apiActionType)) {
			target = taskContext.getString(R.string.api_endpoint_interaction_history_per_user);
			httpMethod = AppContext.HTTP_METHOD.GET;
		}else if (AppContext.API_ACTION.INTERACTION_HISTORY_PER_META.equals(apiActionType)) {
			target = taskContext.getString(R.string.api_endpoint_interaction_history_per_meta
								, requestParams.getString(AppContext.API_PARAM_METAID));
			httpMethod = AppContext.HTTP_METHOD.GET;
		}
		
		// With no target, the listener gets an error meta, no request is sent, and an empty Bundle
		// is returned.
		if (TextUtils.isEmpty(target)) {
			if (mReqListener != null) mReqListener.onError_wMeta(
					new ResponseMeta("API action type is not valid or doesnot exist!"));
			
		}else {
			//copy requestParams
			
			if (requestParams.containsKey(AppContext.API_PARAM_LIMIT))
				extraParams.putString(AppContext.API_PARAM_LIMIT, requestParams.getString(AppContext.API_PARAM_LIMIT));
			if (requestParams.containsKey(AppContext.API_PARAM_WHERE))
				extraParams.putString(AppContext.API_PARAM_WHERE, requestParams.getString(AppContext.API_PARAM_WHERE));
			if (requestParams.containsKey(AppContext.API_PARAM_WHAT))
				extraParams.putString(AppContext.API_PARAM_WHAT, requestParams.getString(AppContext.API_PARAM_WHAT));
			if (requestParams.containsKey(AppContext.API_PARAM_MASHUP))
				extraParams.putString(AppContext.API_PARAM_MASHUP, requestParams.getString(AppContext.API_PARAM_MASHUP));
			// Client name and user id are moved from their action keys to API parameter keys; for
			// example, a value under API_ACTION_PARAM_USERID is forwarded as API_PARAM_UID. Keys
			// not listed here are not forwarded.
			if (requestParams.containsKey(AppContext.API_ACTION_PARAM_CLIENTNAME))
				extraParams.putString(AppContext.API_PARAM_CLIENTNAME
						, requestParams.getString(AppContext.API_ACTION_PARAM_CLIENTNAME));
			if (requestParams.containsKey(AppContext.API_ACTION_PARAM_USERID))
				extraParams.putString(AppContext.API_PARAM_UID
						, requestParams.getString(AppContext.API_ACTION_PARAM_USERID));
			if (requestParams.containsKey(AppContext.API_ACTION_PARAM_IDS)) {
				extraParams.putString(AppContext.API_PARAM_IDS, requestParams.getString(AppContext.API_ACTION_PARAM_IDS));
			}
			
			// The JSON body is forwarded for POST and PUT requests only. GET requests never carry
			// it.
			if (!httpMethod.equals(AppContext.HTTP_METHOD.GET)
					&& requestParams.containsKey(AppContext.API_PARAM_JSONBODY)) {
				extraParams.putString(AppContext.API_PARAM_JSONBODY
						, requestParams.getString(AppContext.API_PARAM_JSONBODY));
			}
			
			String rawResponse;
			try {
				if (AppContext.isDebugMode()) {
					Log.d(TAG, "base+target-> "+webService.getWebServiceUrl() + target );
					Log.d(TAG, "requestParams (key, val)");
					for (String key : requestParams.keySet()) {
						// never write the app token itself to the log
						String logVal = AppContext.API_ACTION_PARAM_APPTOKEN.equals(key)
								? "***" : requestParams.getString(key);
						Log.d(TAG, "Key: " + key + " / Val: " + logVal);
					}
				}
				
				webService.addRequestHeader("User-Agent", CommonUtils.getMyUserAgent(taskContext,true));
				webService.addRequestHeader("Accept", "application/json");
				// The token header name comes from resources. When requestParams has no app token,
				// the literal "empty_apptoken" is sent in its place.
				webService.addRequestHeader(taskContext.getString(R.string.api_header_token)
						, requestParams.containsKey(AppContext.API_ACTION_PARAM_APPTOKEN) ? 
								requestParams.getString(AppContext.API_ACTION_PARAM_APPTOKEN)
								: "empty_apptoken");
				
				if (AppContext.isDebugMode()) Log.d(TAG, "httpMethod-> "+httpMethod.name());
				// POST and PUT send only the JSON body string taken from extraParams. Every other
				// method goes through webGet with all forwarded parameters.
				if (httpMethod.equals(AppContext.HTTP_METHOD.POST)) {
					rawResponse = webService.webInvokeWithJson(target, extraParams.getString(AppContext.API_PARAM_JSONBODY));
				} else if(httpMethod.equals(AppContext.HTTP_METHOD.PUT)) {
					rawResponse = webService.webInvokeWithJsonPUT(target, extraParams.getString(AppContext.API_PARAM_JSONBODY));
				}else {
					rawResponse = webService.webGet(target, extraParams);
				}
				
				//parse
				Gson gson = CommonUtils.getGsonSimple();
				JsonParser jsonParser = new JsonParser();
				ResponseModel mResponseModel = new ResponseModel();
				JsonElement root = jsonParser.parse(rawResponse);
				// The reply must have a JSON object at its root. An array or primitive root makes
				// Gson's getAsJsonObject throw, which ends in the catch below as an error.
				JsonObject jsonResp = root.getAsJsonObject();//don't use AsJsonArray

				mResponseModel.meta = gson.fromJson(jsonResp.get("meta"), ResponseMeta.class);
				//data
				if (jsonResp.has("data")) {
					// Concatenation stores the element's JSON text. For example, a data object
					// {"id":5} is kept as the string {"id":5}, and a JSON string keeps its quotes.
					mResponseModel.data = "" + jsonResp.get("data");
				}else {
					// A missing data member gives an empty string, while a missing notification
					// gives null, so the two need different checks downstream.
					mResponseModel.data = ""; 
				}
				//notification
				if (jsonResp.has("notification")) {
					mResponseModel.notification = "" + jsonResp.get("notification");
				}else {
					mResponseModel.notification = null;
				}
				resultParams.putSerializable(AppContext.API_DATA_PARAM_RESPONSEMODEL, mResponseModel);
				// The original request Bundle travels with the response, so the completion
				// callback can see which request produced it.
				resultParams.putBundle(AppContext.API_DATA_PARAM_REQUESTPARAMS, requestParams);
			}
			catch (Exception ex) {
				Log.w(TAG,ex.toString());
				ResponseMeta responseMeta = new ResponseMeta("Exception : "+ex.toString());
				// When the WebService recorded an HTTP status, it replaces the meta code. A
				// failure with a server reply then reports that status alongside the exception
				// text.
				if (webService.getHttpResponseCode() != null) responseMeta.code = webService.getHttpResponseCode();
				
				if (mReqListener != null) mReqListener.onError_wMeta(responseMeta);
			}
			
		//end else
		}
		// This Bundle is empty on every error path.
		return resultParams;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}
			
	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}
	
	

}
