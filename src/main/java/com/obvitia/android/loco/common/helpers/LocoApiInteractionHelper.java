/*
 * Creates interactions and lists interaction history per user or per meta, reporting back through
 * a caller's GenericRequestListener. Construction and initBase work as in the explore helper:
 * given values are kept, and a missing token or geo point is reloaded from CommonUtils.
 * createInteraction packs chosen bundle fields into a JSON body and returns a single
 * InteractionResult. interactionHistory sends query params and returns an InteractionList. Both
 * start an AsyncTaskExecutor whose wrapped listener treats codes up to 201 as success and routes
 * both error callbacks to onError_wMeta.
 */
package com.obvitia.android.loco.common.helpers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvitia.android.loco.common.AppContext;
import com.obvitia.android.loco.common.CommonUtils;
import com.obvitia.android.loco.common.listeners.GenericRequestListener;
import com.obvitia.android.loco.common.location.MyGeoPoint;
import com.obvitia.android.loco.common.models.AppToken;
import com.obvitia.android.loco.common.models.BaseMeta;
import com.obvitia.android.loco.common.models.Interaction;
import com.obvitia.android.loco.common.models.InteractionList;
import com.obvitia.android.loco.common.models.InteractionResult;
import com.obvitia.android.loco.common.models.ResponseMeta;
import com.obvitia.android.loco.common.models.ResponseModel;
import com.obvitia.android.loco.common.requests.AsyncTaskExecutor;

public class LocoApiInteractionHelper {
	private static final String TAG = LocoApiInteractionHelper.class.getSimpleName();
	protected Context mContext; 
	protected Activity mActivity; 
	protected AppToken appToken; 
	public MyGeoPoint currentGeoPoint;

	protected Gson                         gson;
	protected JsonParser                   jsonParser;

	public LocoApiInteractionHelper(Context context, Activity activity) {
		this.mContext = context;
		this.mActivity = activity;
		
		initBase();
	}

	public LocoApiInteractionHelper(Context context, Activity activity, AppToken appToken) {
		this.mContext = context;
		this.mActivity = activity;
		this.appToken = appToken;
		
		initBase();
	}
	public LocoApiInteractionHelper(Context context, Activity activity, AppToken appToken, MyGeoPoint currentGeoPoint) {
		this.mContext = context;
		this.mActivity = activity;
		this.appToken = appToken;
		this.currentGeoPoint = currentGeoPoint;
		
		initBase();
	}
	
	/**
	 * Runs at the end of every constructor. It replaces the token when it is null or its userid is
	 * empty, and reloads the geo point only when it is null.
	 */
	public void initBase() {
		//* reload token
		if (appToken==null || TextUtils.isEmpty(appToken.userid)) {
			appToken = CommonUtils.checkReload_appToken(mContext);
		}

		//* reload geopoint
		if (currentGeoPoint==null) {
			currentGeoPoint = CommonUtils.checkReload_currentGeoPoint(mContext);
		}
		
		gson                = CommonUtils.getGson();
		jsonParser          = new JsonParser();
	}
	

 	/*************************************************************************************
	 * INTERACTION_CREATE
	 * 		- (C)CREATE a new loco
	 ************************************************************************************/
 	public void createInteraction(Bundle reqBundle, GenericRequestListener reqListener) {
 		// If no usable token is present, a new AppToken is built from the current millisecond
 		// count as a string, so appToken is not null when its token is read below.
 		if (appToken==null || TextUtils.isEmpty(appToken.userid)) {
 			appToken = new AppToken(""+System.currentTimeMillis());
 		}
 		// Only keys present in reqBundle become JSON properties, so an absent field is left out of
 		// the body instead of being sent.
 		JsonObject reqJson = new JsonObject();
        if (reqBundle.containsKey(AppContext.API_PARAM_SHARE))   reqJson.addProperty(AppContext.API_PARAM_SHARE, reqBundle.getString(AppContext.API_PARAM_SHARE));
        if (reqBundle.containsKey(AppContext.API_PARAM_WHY))     reqJson.addProperty(AppContext.API_PARAM_WHY, reqBundle.getString(AppContext.API_PARAM_WHY));
        if (reqBundle.containsKey(AppContext.API_PARAM_HOW))     reqJson.addProperty(AppContext.API_PARAM_HOW, reqBundle.getString(AppContext.API_PARAM_HOW));
        if (reqBundle.containsKey(AppContext.API_PARAM_WHAT))    reqJson.addProperty(AppContext.API_PARAM_WHAT, reqBundle.getString(AppContext.API_PARAM_WHAT));
        if (reqBundle.containsKey(AppContext.API_PARAM_WHERE))   reqJson.addProperty(AppContext.API_PARAM_WHERE, reqBundle.getString(AppContext.API_PARAM_WHERE));
        // The body is logged only in debug mode.
        if (AppContext.isDebugMode())  Log.d(TAG, "reqJson: "+CommonUtils.getGsonSimple().toJson(reqJson));
        /*** --- Build Request Params --- ***/
 		Bundle reqParams = new Bundle();
        // The JSON body travels as a single string param alongside the token and metaid.
        reqParams.putString(AppContext.API_PARAM_JSONBODY, CommonUtils.getGsonSimple().toJson(reqJson));
 		// Unlike the other request methods, the token is put here without an emptiness check.
 		reqParams.putString(AppContext.API_ACTION_PARAM_APPTOKEN, appToken.token);
 		// Bundle.getString returns null when reqBundle has no metaid, so the param is then stored
 		// as null.
 		reqParams.putString(AppContext.API_PARAM_METAID, reqBundle.getString(AppContext.API_PARAM_METAID));
 		/*** ----- ***/
 		AsyncTaskExecutor mAsyncTaskExecutor = new AsyncTaskExecutor(mContext, AppContext.API_ACTION.INTERACTION_CREATE_LOCO);
 		mAsyncTaskExecutor.setReqListener(new GenericRequestListener() {

 			@Override
 			public void onBegin() {
 				reqListener.onBegin();
 			}

 			@Override
 			public void onComplete_wBundle(Bundle responseParams) {
 				if (responseParams.containsKey(AppContext.API_DATA_PARAM_RESPONSEMODEL)) {
 					ResponseModel mResponseModel = (ResponseModel) responseParams.getSerializable(AppContext.API_DATA_PARAM_RESPONSEMODEL);
 					// Codes above 201 go to the caller as the response's own meta instead of a
 					// result.
 					if (mResponseModel.meta.code<=201) {
 						InteractionResult interactionResult = new InteractionResult();
 						try {//* ============ [START] Parsing =========== */
 							// Null data becomes the string "null" here and fails getAsJsonArray,
 							// so the default InteractionResult created above is sent.
 							JsonArray jsonArray = jsonParser.parse(""+mResponseModel.data).getAsJsonArray();
 							//* only the first element holds the result
 							if (jsonArray.size() >0) {
 								// An empty array skips this block, so the caller gets the empty
 								// InteractionResult built before the try.
 								JsonObject json = jsonArray.get(0).getAsJsonObject();
 								interactionResult = new InteractionResult();
 								interactionResult = CommonUtils.getGson().fromJson(json, InteractionResult.class);
 							}
 						} catch (Exception parsingEx) {
 							// Parse failures are only logged and are still reported through
 							// onComplete_wBundle.
 							Log.w(TAG, "parsingEx : "+parsingEx.toString());
 						}//* ============ [END] Parsing =========== */

 						//*** --- BUILD RESPONSE
 						Bundle respBundle = new Bundle();
 						respBundle.putSerializable(AppContext.DATA_EXTRA_INTERACTIONRESULT, interactionResult);
 						//*** --- Callback
 						reqListener.onComplete_wBundle(respBundle);

 					} else {
 						reqListener.onError_wMeta(mResponseModel.meta);
 					}//* End If Code 201
 				}//* End if contains ResponseModel
 			}//* End onComplete_wBundle
 			@Override
 			public void onError(String e) {
 				// String errors are wrapped so the caller only ever handles onError_wMeta.
 				reqListener.onError_wMeta(new ResponseMeta("onError : "+e.toString()));
 			}

 			@Override
 			public void onError_wMeta(ResponseMeta responseMeta) {
 				reqListener.onError_wMeta(responseMeta);
 			}
 		});
 		// Starts the request; the result arrives asynchronously through the wrapper above.
 		mAsyncTaskExecutor.execute(reqParams);//* START !
 	}

 	/*************************************************************************************
	 * INTERACTION_HISTORY
	 * 		- List all Interactions
	 * 		- user Interactions by default
	 * 		- if metaid given = list Interactions per meta
	 ************************************************************************************/
 	public void interactionHistory(GenericRequestListener reqListener) {
		// Empty what and metaid select the per-user history with no what filter.
		interactionHistory("", "", reqListener);
	}

 	/**
 	 * metaid decides the endpoint. For example, metaid "" calls INTERACTION_HISTORY_PER_USER,
 	 * while a non-empty metaid calls INTERACTION_HISTORY_PER_META and is also sent as a param.
 	 */
 	public void interactionHistory(String what, String metaid, GenericRequestListener reqListener) {
		Bundle reqParams = new Bundle();
 		/*** --- Build Request Params --- ***/
 		if (!TextUtils.isEmpty(appToken.token)) {
 			reqParams.putString(AppContext.API_ACTION_PARAM_APPTOKEN, appToken.token);
 		}
 		if (!TextUtils.isEmpty(metaid)) {
 			reqParams.putString(AppContext.API_PARAM_METAID, metaid);
 		}
 		// what is sent only when BaseMeta.getInteractionType recognizes it; an unrecognized value
 		// is dropped rather than failing the request.
 		if (!TextUtils.isEmpty(what) && BaseMeta.getInteractionType(what)!=null) {
 			reqParams.putString(AppContext.API_PARAM_WHAT, what);
 		}
 		// The history limit is added for both endpoints.
 		reqParams.putString(AppContext.API_PARAM_LIMIT, AppContext.RECORDLIMIT_INTERACTION_HISTORY);
 		/*** ----- ***/
 		AppContext.API_ACTION action = TextUtils.isEmpty(metaid)
 				? AppContext.API_ACTION.INTERACTION_HISTORY_PER_USER
 				: AppContext.API_ACTION.INTERACTION_HISTORY_PER_META;
 		AsyncTaskExecutor mAsyncTaskExecutor = new AsyncTaskExecutor(mContext, action);
 		mAsyncTaskExecutor.setReqListener(new GenericRequestListener() {
 			@Override
 			public void onBegin() {
 				reqListener.onBegin();
 			}

 			@Override
 			public void onComplete_wBundle(Bundle responseParams) {
 				// Without a ResponseModel in the bundle, no callback reaches the caller.
 				if (responseParams.containsKey(AppContext.API_DATA_PARAM_RESPONSEMODEL)) {
 					ResponseModel mResponseModel = (ResponseModel) responseParams.getSerializable(AppContext.API_DATA_PARAM_RESPONSEMODEL);
 					if (mResponseModel.meta.code<=201) {
 						InteractionList interactionList = new InteractionList();
 						try {//* ============ [START] Parsing =========== */
 							// As with the other calls, null data becomes "null" and ends in an
 							// empty list through the catch below.
 							JsonArray jsonArray = jsonParser.parse(""+mResponseModel.data).getAsJsonArray();
 							for (int i = 0; i < jsonArray.size(); i++){
 								JsonObject json = jsonArray.get(i).getAsJsonObject();
 								//==========
 								Interaction interaction = new Interaction();
 								interaction = CommonUtils.getGson().fromJson(json, Interaction.class);
 								//==========
 								interactionList.addPoi(interaction);
 							}//* End Loop				
 						} catch (Exception parsingEx) {
 							// Interactions parsed before a failing element are kept and still
 							// delivered as a success.
 							Log.w(TAG, "parsingEx : "+parsingEx.toString());
 						}//* ============ [END] Parsing =========== */
 						//*** --- BUILD RESPONSE
 						Bundle respBundle = new Bundle();
 						respBundle.putSerializable(AppContext.DATA_EXTRA_INTERACTIONLIST, interactionList);
 						//*** --- Callback
 						reqListener.onComplete_wBundle(respBundle);

 					} else {
 						reqListener.onError_wMeta(mResponseModel.meta);
 					}//* End If Code 201
 				}//* End if contains ResponseModel
 			}//* End onComplete_wBundle
 			@Override
 			public void onError(String e) {
 				reqListener.onError_wMeta(new ResponseMeta("onError : "+e.toString()));
 			}

 			@Override
 			public void onError_wMeta(ResponseMeta responseMeta) {
 				// Meta errors from the executor pass through unchanged.
 				reqListener.onError_wMeta(responseMeta);
 			}
 		});
 		// Fires the request; nothing is returned here, and results come only through reqListener.
 		mAsyncTaskExecutor.execute(reqParams);//* START !
 	}
	

	
}
