/*
 * Builds request bodies or parameters for three user-related API calls, runs each through an
 * AsyncTaskExecutor, and turns its ResponseModel into a Bundle passed to the caller's
 * GenericRequestListener. Both constructors call initBase, which reloads the stored app token when
 * none with a userid was given, loads the cached geo point, and creates the Gson and JsonParser
 * that the response callbacks use later. The token and point are shared fields read when each
 * request is built, and the two token calls substitute a timestamp-based token when no userid
 * exists. Executor errors and server codes above 201 reach the caller through onError_wMeta, as do
 * parse errors in the token calls.
 */
package com.obvitia.android.loco.common.helpers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvitia.android.loco.common.AppContext;
import com.obvitia.android.loco.common.CommonUtils;
import com.obvitia.android.loco.common.listeners.GenericRequestListener;
import com.obvitia.android.loco.common.location.MyGeoPoint;
import com.obvitia.android.loco.common.models.AppToken;
import com.obvitia.android.loco.common.models.AppUser;
import com.obvitia.android.loco.common.models.BaseMeta;
import com.obvitia.android.loco.common.models.ResponseMeta;
import com.obvitia.android.loco.common.models.ResponseModel;
import com.obvitia.android.loco.common.requests.AsyncTaskExecutor;

public class LocoApiUserHelper {
	
	private static final String TAG = LocoApiUserHelper.class.getSimpleName();

	protected Context mContext;
	protected Activity mActivity;
	/**
	 * Gson from CommonUtils.getGson(), used by the token callbacks to map response data onto
	 * AppToken; getAppUser fetches its own instance from CommonUtils instead.
	 */
	protected Gson gson;
	protected JsonParser jsonParser;

	/**
	 * Location loaded in initBase; when it holds a lat/lng, its string is sent as "where" in both
	 * token requests.
	 */
	protected MyGeoPoint currentGeoPoint;
	/**
	 * Current token: replaced by initBase or by the token methods whenever it lacks a userid, and
	 * its token string authorizes getAppUser.
	 */
	protected AppToken appToken;
	
	/**
	 * Leaves appToken null, so initBase always loads the stored token.
	 */
	public LocoApiUserHelper(Context mContext, Activity mActivity) {
		super();
		this.mContext = mContext;
		this.mActivity = mActivity;
		
		initBase();
	}
	
	/**
	 * A supplied token is kept only if its userid is non-empty; otherwise initBase replaces it
	 * with the stored one.
	 */
	public LocoApiUserHelper(Context mContext, Activity mActivity, AppToken appToken) {
		super();
		this.mContext = mContext;
		this.mActivity = mActivity;
		this.appToken = appToken;
		
		initBase();
	}
	
	/**
	 * Can be called again: the token is reloaded only while it lacks a userid and the point only
	 * while it is null, but Gson and the parser are recreated on every call.
	 */
	public void initBase() {
		//AppToken
		if(appToken==null || TextUtils.isEmpty(appToken.userid)){
			appToken = CommonUtils.checkReload_appToken(mContext);
		} 

		//geo positioning
		if(currentGeoPoint==null){
			currentGeoPoint = CommonUtils.checkReload_currentGeoPoint(mContext);
		}
		
		gson = CommonUtils.getGson();
		jsonParser = new JsonParser();
	}
	
	//----------------------- user-related requests -------------------------------------
	public void createUpdateAppToken(final GenericRequestListener reqListener) {
		//eg. {"userid":"23","where":"5.1,102.1"../latlng ,"appstore":"ANDROID"}
		if(appToken==null || TextUtils.isEmpty(appToken.userid)){
			// Falls back to a new token whose userid is the current time in milliseconds as text
			// (a clock value of 12345 gives "12345"), so the request always carries a userid; the
			// field itself is replaced.
			appToken = new AppToken("" + System.currentTimeMillis());
		}
		
		JsonObject reqJson = new JsonObject();
		if(currentGeoPoint!=null && currentGeoPoint.isNotEmptyLatLng()){
			reqJson.addProperty("where", currentGeoPoint.getLatLng());
		}
		reqJson.addProperty("userid", appToken.userid);
		if(!TextUtils.isEmpty(appToken.username)){
			reqJson.addProperty("username", appToken.username);
		}
		// Sends the Facebook access token held in the app token, and the privacy name that
		// BaseMeta.getPrivacy returns for an empty string.
		reqJson.addProperty("access_token", appToken.getSnTokenItem(BaseMeta.SN.facebook, BaseMeta.Suffix._token));
		reqJson.addProperty("privacy", BaseMeta.getPrivacy("").name());
		reqJson.addProperty("appstore", AppContext.PACKAGE_APPSTORE);
		
		//json to request object
		if(AppContext.isDebugMode()){
			Log.d(TAG, "reqJson: " + CommonUtils.getGsonSimple().toJson(reqJson));
		}
		
		Bundle reqParams = new Bundle();
		// The executor reads the serialized JSON body from this key, so the body has to be
		// complete before execute is called.
		reqParams.putString(AppContext.API_PARAM_JSONBODY, CommonUtils.getGsonSimple().toJson(reqJson));
		
		AsyncTaskExecutor mAsyncTaskExecutor = new AsyncTaskExecutor(mContext, AppContext.API_ACTION.APPTOKEN);
		mAsyncTaskExecutor.setReqListener(new GenericRequestListener() {
			
			@Override
			public void onError_wMeta(ResponseMeta responseMeta) {
				reqListener.onError_wMeta(responseMeta);
			}
			
			@Override
			public void onError(String e) {
				// Plain string errors are wrapped in a ResponseMeta, so callers handle every
				// failure through onError_wMeta.
				reqListener.onError_wMeta(new ResponseMeta("onError : "+e.toString()));
			}
			
			@Override
			public void onComplete_wBundle(Bundle responseParams) {
				if(AppContext.isDebugMode()){
					Log.d(TAG, "responseParams-> " + responseParams);
				}
				if(responseParams.containsKey(AppContext.API_DATA_PARAM_RESPONSEMODEL)){
					ResponseModel mResponseModel = (ResponseModel) responseParams.getSerializable(AppContext.API_DATA_PARAM_RESPONSEMODEL);
					// Codes up to 201 count as success: 200 and 201 are parsed, while, for
					// example, 404 passes the server's own meta to the caller as an error.
					if(mResponseModel.meta.code<=201){
						try{
							if(AppContext.isDebugMode()){
								Log.d(TAG, "mResponseModel.data-> " + mResponseModel.data);
							}
							// Concatenating with an empty string turns the data into text before
							// parsing; null data becomes "null", which is not an object, so
							// getAsJsonObject throws and the catch reports it.
							JsonObject jsonData = jsonParser.parse(""+mResponseModel.data).getAsJsonObject();
							if(AppContext.isDebugMode()){
								Log.d(TAG, "jsonData-> " + jsonData);
							}
							// The parsed token goes back to the caller in the Bundle; this local
							// shadows the field, which is left unchanged.
							AppToken appToken = gson.fromJson(jsonData, AppToken.class);
							
							Bundle respBundle = new Bundle();
							respBundle.putSerializable(AppContext.DATA_EXTRA_APPTOKEN, appToken);
							reqListener.onComplete_wBundle(respBundle);
						}catch (Exception parsingEx) {
							Log.w(TAG, "parsingEx : "+parsingEx.toString());
							reqListener.onError_wMeta(new ResponseMeta("parsingEx : "+parsingEx.toString()));
						}
						
					}else{
						//error
						reqListener.onError_wMeta(mResponseModel.meta);
					}
					
				}
			}
			
			@Override
			public void onBegin() {
				reqListener.onBegin();
			}
		});
		mAsyncTaskExecutor.execute(reqParams);
	}

	/**
	 * Builds its body the same way as createUpdateAppToken but targets the deauthorize action, and
	 * parses the response into an AppToken the same way.
	 */
	public void deauthorizeAppToken(final GenericRequestListener reqListener) {
		if(appToken==null || TextUtils.isEmpty(appToken.userid)){
			appToken = new AppToken("" + System.currentTimeMillis());
		}
		
		JsonObject reqJson = new JsonObject();
		if(currentGeoPoint!=null && currentGeoPoint.isNotEmptyLatLng()){
			reqJson.addProperty("where", currentGeoPoint.getLatLng());
		}
		reqJson.addProperty("userid", appToken.userid);
		reqJson.addProperty("token", appToken.token);
		// Unlike the create call, token and username are added without an emptiness check.
		reqJson.addProperty("username", appToken.username);
		
		//json to request object
		if(AppContext.isDebugMode()){
			Log.d(TAG, "reqJson: " + CommonUtils.getGsonSimple().toJson(reqJson));
		}
		
		Bundle reqParams = new Bundle();
		reqParams.putString(AppContext.API_PARAM_JSONBODY, CommonUtils.getGsonSimple().toJson(reqJson));
		
		AsyncTaskExecutor mAsyncTaskExecutor = new AsyncTaskExecutor(mContext, AppContext.API_ACTION.APPTOKEN_DEAUTHORIZE);
		mAsyncTaskExecutor.setReqListener(new GenericRequestListener() {
			
			@Override
			public void onError_wMeta(ResponseMeta responseMeta) {
				reqListener.onError_wMeta(responseMeta);
			}
			
			@Override
			public void onError(String e) {
				reqListener.onError_wMeta(new ResponseMeta("onError : "+e.toString()));
			}
			
			@Override
			public void onComplete_wBundle(Bundle responseParams) {
				if(AppContext.isDebugMode()){
					Log.d(TAG, "responseParams-> " + responseParams);
				}
				if(responseParams.containsKey(AppContext.API_DATA_PARAM_RESPONSEMODEL)){
					ResponseModel mResponseModel = (ResponseModel) responseParams.getSerializable(AppContext.API_DATA_PARAM_RESPONSEMODEL);
					if(mResponseModel.meta.code<=201){
						try{
							if(AppContext.isDebugMode()){
								Log.d(TAG, "mResponseModel.data-> " + mResponseModel.data);
							}
							JsonObject jsonData = jsonParser.parse(""+mResponseModel.data).getAsJsonObject();
							if(AppContext.isDebugMode()){
								Log.d(TAG, "jsonData-> " + jsonData);
							}
							AppToken appToken = gson.fromJson(jsonData, AppToken.class);
							
							Bundle respBundle = new Bundle();
							respBundle.putSerializable(AppContext.DATA_EXTRA_APPTOKEN, appToken);
							reqListener.onComplete_wBundle(respBundle);
						}catch (Exception parsingEx) {
							Log.w(TAG, "parsingEx : "+parsingEx.toString());
							reqListener.onError_wMeta(new ResponseMeta("parsingEx : "+parsingEx.toString()));
						}
						
					}else{
						//error
						reqListener.onError_wMeta(mResponseModel.meta);
					}
					
				}
			}
			
			@Override
			public void onBegin() {
				// The caller's onBegin is not invoked for this request.
				;
			}
		});
		mAsyncTaskExecutor.execute(reqParams);
	}

	/**
	 * Requests an app user record authorized by the current token, with optional what and with
	 * filters and a fixed record limit from AppContext; empty arguments are left out of the
	 * parameters. appToken is read directly, so it must be non-null here.
	 */
	public void getAppUser(String what, String with, final GenericRequestListener reqListener) {
		Bundle reqParams = new Bundle();
		if(!TextUtils.isEmpty(appToken.token)){
			reqParams.putString(AppContext.API_ACTION_PARAM_APPTOKEN, appToken.token);
		}
		if(!TextUtils.isEmpty(with)){
			reqParams.putString(AppContext.API_PARAM_WITH, with);
		}
		if(!TextUtils.isEmpty(what)){
			reqParams.putString(AppContext.API_PARAM_WHAT, what);
		}
		reqParams.putString(AppContext.API_PARAM_LIMIT, AppContext.RECORDLIMIT_APPUSER_INTERACTION_HISTORY);
		
		AppContext.API_ACTION apiActionType = AppContext.API_ACTION.APPUSER;
		
		AsyncTaskExecutor mAsyncTaskExecutor = new AsyncTaskExecutor(mContext, apiActionType);
		mAsyncTaskExecutor.setReqListener(new GenericRequestListener() {
			
			@Override
			public void onError_wMeta(ResponseMeta responseMeta) {
				reqListener.onError_wMeta(responseMeta);
			}
			
			@Override
			public void onError(String e) {
				reqListener.onError_wMeta(new ResponseMeta("onError : "+e.toString()));
			}
			
			@Override
			public void onComplete_wBundle(Bundle responseParams) {
				if(responseParams.containsKey(AppContext.API_DATA_PARAM_RESPONSEMODEL)){
					ResponseModel mResponseModel = (ResponseModel) responseParams.getSerializable(AppContext.API_DATA_PARAM_RESPONSEMODEL);
					if(mResponseModel.meta.code<=201){
						// Starts as an empty AppUser, so a parse failure is only logged and the
						// caller still completes with this default object instead of an error.
						AppUser appUser = new AppUser();
						try{
							JsonObject json = jsonParser.parse(""+mResponseModel.data).getAsJsonObject();
							appUser =  CommonUtils.getGson().fromJson(json, AppUser.class);
						}catch(Exception parsingEx){
							Log.w(TAG, "parsingEx : "+parsingEx.toString());
						}

						Bundle respBundle = new Bundle();
						respBundle.putSerializable(AppContext.DATA_EXTRA_APPUSER, appUser);
						reqListener.onComplete_wBundle(respBundle);
					}else{
						//error
						reqListener.onError_wMeta(mResponseModel.meta);
					}
				}
			}
			
			@Override
			public void onBegin() {
				reqListener.onBegin();
			}
		});
		mAsyncTaskExecutor.execute(reqParams);
	}

}
