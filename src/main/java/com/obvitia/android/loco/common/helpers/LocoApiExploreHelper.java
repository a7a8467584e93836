/*
 * Sends two explore requests, one for friends' interactions and one for nearby interactions, and
 * hands the parsed results back through a caller's GenericRequestListener. Each constructor stores
 * what it is given and then calls initBase, which fills in a token or geo point from CommonUtils
 * when they are missing. Each request method builds a Bundle of string params, starts an
 * AsyncTaskExecutor for its API action and wraps the caller's listener. Successful responses are
 * turned into an InteractionList. Error callbacks and status codes above 201 reach the caller only
 * as onError_wMeta.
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
import com.obvitia.android.loco.common.models.Interaction;
import com.obvitia.android.loco.common.models.InteractionList;
import com.obvitia.android.loco.common.models.ResponseMeta;
import com.obvitia.android.loco.common.models.ResponseModel;
import com.obvitia.android.loco.common.requests.AsyncTaskExecutor;

public class LocoApiExploreHelper {
	private static final String TAG = LocoApiExploreHelper.class.getSimpleName();
	protected Context mContext; 
	protected Activity mActivity; 
	protected AppToken appToken; 
	/**
	 * Public, and the request methods null-check it before use, so a missing point just leaves the
	 * where param out.
	 */
	public MyGeoPoint currentGeoPoint;

	protected Gson                         gson;
	protected JsonParser                   jsonParser;

	public LocoApiExploreHelper(Context context, Activity activity) {
		this.mContext = context;
		this.mActivity = activity;
		
		initBase();
	}

	public LocoApiExploreHelper(Context context, Activity activity, AppToken appToken) {
		this.mContext = context;
		this.mActivity = activity;
		this.appToken = appToken;
		
		initBase();
	}
	public LocoApiExploreHelper(Context context, Activity activity, AppToken appToken, MyGeoPoint currentGeoPoint) {
		this.mContext = context;
		this.mActivity = activity;
		this.appToken = appToken;
		this.currentGeoPoint = currentGeoPoint;
		
		initBase();
	}
	
	/**
	 * Every constructor calls this. The request methods read appToken.token without a null check,
	 * so they rely on this step leaving appToken set. A token with an empty userid counts as
	 * missing and is replaced, while the geo point is reloaded only when it is null, not when it
	 * is empty.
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
	 * EXPLORE_FRIENDS
	 * 		- Explore friend's Interactions
	 ************************************************************************************/
 	public void exploreFriends(GenericRequestListener reqListener) {
 		// Empty strings make the full overload send no what param and fall back to currentGeoPoint
 		// for where.
 		exploreFriends("", "", reqListener);
	}  
 	
	/**
	 * A non-empty where takes precedence over the stored location. For example, where "" with a
	 * usable currentGeoPoint sends getLatLng(), and with no usable point no where param is sent at
	 * all.
	 */
	public void exploreFriends(
			String where // optional - LATLNG, use current location if not given
			,String what
			,GenericRequestListener reqListener
	){
		Bundle reqParams = new Bundle();
		/*** --- Build Request Params --- ***/
		if (!TextUtils.isEmpty(appToken.token)) {
			reqParams.putString(AppContext.API_ACTION_PARAM_APPTOKEN, appToken.token);
		}
		if (!TextUtils.isEmpty(what)) {
			reqParams.putString(AppContext.API_PARAM_WHAT, what);
		}
		//* use current location if param not given
		if (!TextUtils.isEmpty(where)) {
			reqParams.putString(AppContext.API_PARAM_WHERE, where);
		} else if (currentGeoPoint!=null && currentGeoPoint.isNotEmptyLatLng()) {
			reqParams.putString(AppContext.API_PARAM_WHERE, currentGeoPoint.getLatLng());
		}
		//* add limit param for returned friend's locos
		reqParams.putString(AppContext.API_PARAM_LIMIT, AppContext.RECORDLIMIT_EXPLORE_FRIENDS);
		/*** ----- ***/
		AsyncTaskExecutor mAsyncTaskExecutor = new AsyncTaskExecutor(mContext, AppContext.API_ACTION.EXPLORE_FRIENDS);
		// The wrapper adapts executor callbacks for the caller: it unpacks the ResponseModel,
		// parses it, and forwards only a result bundle or a ResponseMeta.
		mAsyncTaskExecutor.setReqListener(new GenericRequestListener() {

			@Override
			public void onBegin() {
				reqListener.onBegin();
			}

			@Override
			public void onComplete_wBundle(Bundle responseParams) {
				// If the response bundle lacks a ResponseModel, neither a completion nor an error
				// is passed on to reqListener.
				if (responseParams.containsKey(AppContext.API_DATA_PARAM_RESPONSEMODEL)) {
					ResponseModel mResponseModel = (ResponseModel) responseParams.getSerializable(AppContext.API_DATA_PARAM_RESPONSEMODEL);
					// Codes up to 201 count as success. For example, 200 or 201 parse the data,
					// while 404 is forwarded as the response's own meta.
					if (mResponseModel.meta.code<=201) {
						InteractionList interactionList = new InteractionList();
						try {//* ============ [START] Parsing =========== */
							// The data becomes text through string concatenation, so null data
							// turns into "null". That parses to JsonNull and makes getAsJsonArray
							// throw, so the catch below leaves an empty list.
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
							// A parse failure is only logged. Interactions added before the bad
							// element stay in the list, and the call still completes as a success.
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
				// Plain string errors are wrapped in a ResponseMeta, so the caller handles every
				// failure through onError_wMeta.
				reqListener.onError_wMeta(new ResponseMeta("onError : "+e.toString()));
			}

			@Override
			public void onError_wMeta(ResponseMeta responseMeta) {
				reqListener.onError_wMeta(responseMeta);
			}
		});
		// Starts the request with the built params; results arrive later through the wrapper
		// above, not as a return value.
		mAsyncTaskExecutor.execute(reqParams);//* START !
	}
	

 	/*************************************************************************************
	 * EXPLORE_INTERACTIONS
	 * 		- Explore nearby Interactions
	 ************************************************************************************/
 	public void exploreInteractions(GenericRequestListener reqListener) {
 		// Same empty-string defaults as exploreFriends, so the stored location is used for where.
 		exploreInteractions("", "", reqListener);
	}  
 	
	/**
	 * Builds the same params as exploreFriends but uses the interactions action and record limit;
	 * response handling is identical.
	 */
	public void exploreInteractions(
			String where // LATLNG, use current location if not given
			,String what
			,GenericRequestListener reqListener
	){
		Bundle reqParams = new Bundle();
		/*** --- Build Request Params --- ***/
		if (!TextUtils.isEmpty(appToken.token)) {
			reqParams.putString(AppContext.API_ACTION_PARAM_APPTOKEN, appToken.token);
		}
		if (!TextUtils.isEmpty(what)) {
			reqParams.putString(AppContext.API_PARAM_WHAT, what);
		}
		//* use current location if param not given
		if (!TextUtils.isEmpty(where)) {
			reqParams.putString(AppContext.API_PARAM_WHERE, where);
		} else if (currentGeoPoint!=null && currentGeoPoint.isNotEmptyLatLng()) {
			reqParams.putString(AppContext.API_PARAM_WHERE, currentGeoPoint.getLatLng());
		}
		//* add limit param for returned Interactions
		reqParams.putString(AppContext.API_PARAM_LIMIT, AppContext.RECORDLIMIT_EXPLORE_INTERACTIONS);
		/*** ----- ***/
		AsyncTaskExecutor mAsyncTaskExecutor = new AsyncTaskExecutor(mContext, AppContext.API_ACTION.EXPLORE_INTERACTIONS);
		mAsyncTaskExecutor.setReqListener(new GenericRequestListener() {

			@Override
			public void onBegin() {
				reqListener.onBegin();
			}

			@Override
			public void onComplete_wBundle(Bundle responseParams) {
				// Here too, a missing ResponseModel means no callback reaches the caller.
				if (responseParams.containsKey(AppContext.API_DATA_PARAM_RESPONSEMODEL)) {
					ResponseModel mResponseModel = (ResponseModel) responseParams.getSerializable(AppContext.API_DATA_PARAM_RESPONSEMODEL);
					if (mResponseModel.meta.code<=201) {
						InteractionList interactionList = new InteractionList();
						try {//* ============ [START] Parsing =========== */
							// Null data yields "null" here, which fails as a JSON array and ends
							// in an empty InteractionList.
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
							// Elements parsed before the failure are kept and still delivered as a
							// success.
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
				// String errors are converted so the caller sees only ResponseMeta failures.
				reqListener.onError_wMeta(new ResponseMeta("onError : "+e.toString()));
			}

			@Override
			public void onError_wMeta(ResponseMeta responseMeta) {
				reqListener.onError_wMeta(responseMeta);
			}
		});
		// Fires the request; the caller's listener receives onBegin and then the result or error
		// through the wrapper.
		mAsyncTaskExecutor.execute(reqParams);//* START !
	}
	
	
 	
}
