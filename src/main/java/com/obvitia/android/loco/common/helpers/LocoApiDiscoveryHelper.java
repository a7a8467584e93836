/*
 * Requests three kinds of discovery results from the app API (social places, events and photos)
 * and turns each JSON array reply into an SnPoiMetaList, handed back under
 * DATA_EXTRA_SNPOIMETALIST. Each constructor ends in initBase, which reloads a missing token or
 * location from stored state and prepares the shared JSON parser, so the request methods can read
 * appToken and currentGeoPoint directly. A request bundle is built from the token, the optional
 * what and where terms and a record limit. It is then sent through an AsyncTaskExecutor whose
 * listener forwards onBegin and turns task errors, non-success codes and parse failures into
 * onError_wMeta on the caller's listener.
 */
package com.obvitia.android.loco.common.helpers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvitia.android.loco.common.AppContext;
import com.obvitia.android.loco.common.CommonUtils;
import com.obvitia.android.loco.common.listeners.GenericRequestListener;
import com.obvitia.android.loco.common.location.MyGeoPoint;
import com.obvitia.android.loco.common.models.AppToken;
import com.obvitia.android.loco.common.models.ResponseMeta;
import com.obvitia.android.loco.common.models.ResponseModel;
import com.obvitia.android.loco.common.models.SnPoiMeta;
import com.obvitia.android.loco.common.models.SnPoiMetaList;
import com.obvitia.android.loco.common.requests.AsyncTaskExecutor;

public class LocoApiDiscoveryHelper {
	private static final String TAG = LocoApiDiscoveryHelper.class.getSimpleName();
	protected Context mContext ;
	protected Activity mActivity;
	protected AppToken appToken;
	/**
	 * Used as the default where only when its lat/lng is non-empty.
	 */
	public  MyGeoPoint currentGeoPoint;
	protected Gson gson;
	protected JsonParser jsonParser;
	
	public LocoApiDiscoveryHelper(Context mCtx, Activity mAct) {
		super();
		mContext = mCtx;
		mActivity = mAct;
		initBase();
	}
	public LocoApiDiscoveryHelper(Context mCtx, Activity mAct, AppToken appToken) {
		super();
		mContext = mCtx;
		mActivity = mAct;
		this.appToken = appToken;
		initBase();
	}
	public LocoApiDiscoveryHelper(Context mCtx, Activity mAct, AppToken appToken, MyGeoPoint currentGeoPoint) {
		super();
		mContext = mCtx;
		mActivity = mAct;
		this.appToken = appToken;
		this.currentGeoPoint = currentGeoPoint;
		initBase();
	}
	/**
	 * Called by each constructor. A token is reloaded when it is null or its user id is empty, and
	 * a point only when it is null. The request methods read appToken.token, so a token must be
	 * available by then.
	 */
	public void initBase(){
		if(appToken==null || TextUtils.isEmpty(appToken.userid) ){
			appToken = CommonUtils.checkReload_appToken(mContext);
		}
		
		if(currentGeoPoint==null){
			currentGeoPoint = CommonUtils.checkReload_currentGeoPoint(mContext);
		}
		
		gson = CommonUtils.getGson();	
		jsonParser = new JsonParser();		
	}
	/**
	 * Empty where, what and limit mean a search around the current point with the default social
	 * limit.
	 */
	public void discoverySocial(final GenericRequestListener reqListener){
		discoverySocial("", "", "", reqListener);
	}
	public void discoverySocial(String where, String what, final GenericRequestListener reqListener){
		discoverySocial(where, what, "", reqListener);
	}
	/**
	 * A given where overrides the current point; an empty limit falls back to
	 * RECORDLIMIT_DISCOVERY_SOCIAL.
	 */
	public void discoverySocial(String where, String what, String limit,final GenericRequestListener reqListener){

		Bundle reqParams = new Bundle();

		// The token param is added only when the token is non-empty.
		if(!TextUtils.isEmpty(appToken.token)){
			reqParams.putString(AppContext.API_ACTION_PARAM_APPTOKEN, appToken.token);
		}
		if(!TextUtils.isEmpty(what)){
			reqParams.putString(AppContext.API_PARAM_WHAT, what);
		}
		if(!TextUtils.isEmpty(where)){
			reqParams.putString(AppContext.API_PARAM_WHERE, where);
		}else{
			// With no where and no usable point, the request goes out without a where param.
			if(currentGeoPoint!=null && currentGeoPoint.isNotEmptyLatLng()){
				reqParams.putString(AppContext.API_PARAM_WHERE, currentGeoPoint.getLatLng());
			}
		}
		reqParams.putString(AppContext.API_PARAM_LIMIT, TextUtils.isEmpty(limit)?AppContext.RECORDLIMIT_DISCOVERY_SOCIAL:limit);		
		
		
		AsyncTaskExecutor mAsyncTaskExecutor = new AsyncTaskExecutor(mContext, AppContext.API_ACTION.DISCOVERY_SOCIAL);
		mAsyncTaskExecutor.setReqListener(new GenericRequestListener(){
			@Override
			public void onComplete_wBundle(Bundle response) {

				// A reply without the response-model key gets no callback at all on the caller's
				// listener.
				if(response.containsKey(AppContext.API_DATA_PARAM_RESPONSEMODEL)){
					ResponseModel mResponseModel = (ResponseModel) response.getSerializable(AppContext.API_DATA_PARAM_RESPONSEMODEL);							

					// Codes up to 201 count as success; any higher code is passed on as the
					// server's own meta.
					if(mResponseModel.meta.code<=201){
						SnPoiMetaList snPoiMetaList = new SnPoiMetaList();
						try{	

							// data must be a JSON array of POI objects. An element that is not an
							// object, or that fails mapping, aborts the whole list.
							JsonArray jsonArray = jsonParser.parse(""+mResponseModel.data).getAsJsonArray();
							JsonObject json=null;
							for (int i=0; i<jsonArray.size(); i++){
								json = jsonArray.get(i).getAsJsonObject();
								SnPoiMeta snPoiMeta = new SnPoiMeta();
								snPoiMeta = CommonUtils.getGson().fromJson(json, SnPoiMeta.class);
								snPoiMetaList.addPoi( snPoiMeta);
							}
							
						}catch(Exception parsingEx){
							Log.w(TAG, "parsingEx : "+parsingEx.toString());						
							reqListener.onError_wMeta(new ResponseMeta("parsingEx : "+parsingEx.toString()));
							return;
						}

						// An empty array still succeeds, with an empty list.
						Bundle respBundle = new Bundle();
						respBundle.putSerializable(AppContext.DATA_EXTRA_SNPOIMETALIST, snPoiMetaList);
						reqListener.onComplete_wBundle(respBundle);
					}else{
						reqListener.onError_wMeta(mResponseModel.meta);
					}	
				}
			}

			@Override
			public void onError(String uiErrMsgResId) {
				// A plain error string is wrapped into a ResponseMeta, so the caller only needs
				// onError_wMeta.
				reqListener.onError_wMeta(new ResponseMeta("onError : "+uiErrMsgResId.toString()));
			}	

			@Override
			public void onError_wMeta(ResponseMeta meta) {
				reqListener.onError_wMeta(meta);
			}				

			// Forwarded so the caller can show progress before the reply arrives.
			@Override
			public void onBegin() {
				reqListener.onBegin();
			}
		});
		mAsyncTaskExecutor.execute(reqParams);

	}	

	public void discoveryEvents(final GenericRequestListener reqListener){
		discoveryEvents("", "", reqListener);
	}
	/**
	 * Builds the same request shape as discoverySocial, but always with the fixed events limit.
	 */
	public void discoveryEvents(String where, String what, final GenericRequestListener reqListener){
 
		Bundle reqParams = new Bundle();

		if(!TextUtils.isEmpty(appToken.token)){
			reqParams.putString(AppContext.API_ACTION_PARAM_APPTOKEN, appToken.token);
		}
		if(!TextUtils.isEmpty(what)){
			reqParams.putString(AppContext.API_PARAM_WHAT, what);
		}
		if(!TextUtils.isEmpty(where)){
			reqParams.putString(AppContext.API_PARAM_WHERE, where);
		}else{
			if(currentGeoPoint!=null && currentGeoPoint.isNotEmptyLatLng()){
				reqParams.putString(AppContext.API_PARAM_WHERE, currentGeoPoint.getLatLng());
			}
		}
		reqParams.putString(AppContext.API_PARAM_LIMIT, AppContext.RECORDLIMIT_DISCOVERY_EVENTS);		
		
		
		AsyncTaskExecutor mAsyncTaskExecutor = new AsyncTaskExecutor(mContext, AppContext.API_ACTION.DISCOVERY_EVENTS);
		mAsyncTaskExecutor.setReqListener(new GenericRequestListener(){
			@Override
			public void onComplete_wBundle(Bundle response) {

				if(response.containsKey(AppContext.API_DATA_PARAM_RESPONSEMODEL)){
					ResponseModel mResponseModel = (ResponseModel) response.getSerializable(AppContext.API_DATA_PARAM_RESPONSEMODEL);							

					if(mResponseModel.meta.code<=201){
						// Unlike discoverySocial, the success callback runs inside this try. An
						// exception thrown by the caller's onComplete_wBundle is therefore also
						// reported as a parsingEx error.
						try{	
							JsonArray jsonArray = jsonParser.parse(""+mResponseModel.data).getAsJsonArray();
							JsonObject json=null;
							SnPoiMeta snPoiMeta = new SnPoiMeta();
							SnPoiMetaList snPoiMetaList = new SnPoiMetaList();

							for (int i=0; i<jsonArray.size(); i++){
								json = jsonArray.get(i).getAsJsonObject();
								snPoiMeta = new SnPoiMeta();
								snPoiMeta = CommonUtils.getGson().fromJson(json, SnPoiMeta.class);
								snPoiMetaList.addPoi( snPoiMeta);
							}



							Bundle respBundle = new Bundle();
							respBundle.putSerializable(AppContext.DATA_EXTRA_SNPOIMETALIST, snPoiMetaList);
							reqListener.onComplete_wBundle(respBundle);
						}catch(Exception parsingEx){
							Log.w(TAG, "parsingEx : "+parsingEx.toString());						
							reqListener.onError_wMeta(new ResponseMeta("parsingEx : "+parsingEx.toString()));
						}

					}else{
						reqListener.onError_wMeta(mResponseModel.meta);
					}	
				}
			}

			@Override
			public void onError(String uiErrMsgResId) {
				reqListener.onError_wMeta(new ResponseMeta("onError : "+uiErrMsgResId.toString()));
			}	

			@Override
			public void onError_wMeta(ResponseMeta meta) {
				reqListener.onError_wMeta(meta);
			}		

			@Override
			public void onBegin() {
				reqListener.onBegin();
			}
		});
		mAsyncTaskExecutor.execute(reqParams);

	}	
	public void discoveryPhotos(final GenericRequestListener reqListener){
		discoveryPhotos("", "", reqListener);
	}
	public void discoveryPhotos(String where, String what, final GenericRequestListener reqListener){
		Bundle reqParams = new Bundle();
 
		if(!TextUtils.isEmpty(appToken.token)){
			reqParams.putString(AppContext.API_ACTION_PARAM_APPTOKEN, appToken.token);
		}
		// Photo requests always set the mashup param to "true".
		reqParams.putString(AppContext.API_PARAM_MASHUP,"true");
		if(!TextUtils.isEmpty(what)){
			reqParams.putString(AppContext.API_PARAM_WHAT, what);
		}
		if(!TextUtils.isEmpty(where)){
			reqParams.putString(AppContext.API_PARAM_WHERE, where);
		}else{
			if(currentGeoPoint!=null && currentGeoPoint.isNotEmptyLatLng()){
				reqParams.putString(AppContext.API_PARAM_WHERE, currentGeoPoint.getLatLng());
			}
		}
		reqParams.putString(AppContext.API_PARAM_LIMIT, AppContext.RECORDLIMIT_DISCOVERY_PHOTOS);		

		
		AsyncTaskExecutor mAsyncTaskExecutor = new AsyncTaskExecutor(mContext, AppContext.API_ACTION.DISCOVERY_PHOTOS);
		mAsyncTaskExecutor.setReqListener(new GenericRequestListener(){
			@Override
			public void onComplete_wBundle(Bundle response) {

				if(response.containsKey(AppContext.API_DATA_PARAM_RESPONSEMODEL)){
					ResponseModel mResponseModel = (ResponseModel) response.getSerializable(AppContext.API_DATA_PARAM_RESPONSEMODEL);							
					
					if(mResponseModel.meta.code<=201){
						try{	

							// Only the outer array must parse here; a failure at this step reports
							// a parsingEx error.
							JsonArray jsonArray = jsonParser.parse(""+mResponseModel.data).getAsJsonArray();
							if(AppContext.isDebugMode()){
								Log.d(TAG, "jsonArray -> "+(jsonArray==null?"NULL!!!":jsonArray.size()));
							}
							SnPoiMetaList snPoiMetaList = new SnPoiMetaList();

							for (int i=0; i<jsonArray.size(); i++){
								JsonElement json = jsonArray.get(i);
								SnPoiMeta snPoiMeta = new SnPoiMeta();

								// Each element is mapped on its own. One that throws or maps to
								// null is skipped (logged in debug mode) and the rest are kept, so
								// an array of 5 with one bad element yields 4 POIs.
								try{
									snPoiMeta = CommonUtils.getGson().fromJson(json, SnPoiMeta.class);
									if(snPoiMeta!=null){
										snPoiMetaList.addPoi( snPoiMeta);
									}else{
										if(AppContext.isDebugMode()){
											Log.d(TAG, ">>NULL! while parsing json: "+json);
										}
									}

								}catch(Exception ex){
									if(AppContext.isDebugMode()){
										Log.d(TAG, "ex: "+ex.toString()+">> while parsing json: "+json);
										Log.d(TAG, "ex: "+ex.toString()+">> while parsing for snPoiMeta: "+snPoiMeta);
									}
								}
							}



							Bundle respBundle = new Bundle();
							respBundle.putSerializable(AppContext.DATA_EXTRA_SNPOIMETALIST, snPoiMetaList);
							reqListener.onComplete_wBundle(respBundle);
						}catch(Exception parsingEx){
							Log.w(TAG, "parsingEx : "+parsingEx.toString());						
							reqListener.onError_wMeta(new ResponseMeta("parsingEx : "+parsingEx.toString()));
						}

					}else{
						reqListener.onError_wMeta(mResponseModel.meta);
					}	
				}
			}

			@Override
			public void onError(String uiErrMsgResId) {
				reqListener.onError_wMeta(new ResponseMeta("onError : "+uiErrMsgResId.toString()));
			}	

			@Override
			public void onError_wMeta(ResponseMeta meta) {
				reqListener.onError_wMeta(meta);
			}			

			@Override
			public void onBegin() {
				reqListener.onBegin();
			}
		});
		mAsyncTaskExecutor.execute(reqParams);

	}	

}
