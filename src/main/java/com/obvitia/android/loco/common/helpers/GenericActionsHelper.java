/*
 * Collects small location actions around one context: building a point of interest for the user's
 * own position, reverse geocoding a point through the platform Geocoder or through a GoogleTask,
 * and posting a crash report body to the app's API. The instance methods share the token and
 * current point fields. buildPoiFromCurrentLoc and geocoding_fromGoogle first call checkInitStuff,
 * so missing values are reloaded from stored state before use. The GoogleTask lookup is
 * asynchronous and answers the caller's listener with an empty bundle whenever no address is found
 * or the request is skipped.
 */
package com.obvitia.android.loco.common.helpers;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvitia.android.loco.R;
import com.obvitia.android.loco.common.AppContext;
import com.obvitia.android.loco.common.CommonUtils;
import com.obvitia.android.loco.common.listeners.GenericRequestListener;
import com.obvitia.android.loco.common.location.MyGeoPoint;
import com.obvitia.android.loco.common.models.AppToken;
import com.obvitia.android.loco.common.models.BaseMeta;
import com.obvitia.android.loco.common.models.ResponseModel;
import com.obvitia.android.loco.common.models.SnPoiMeta;
import com.obvitia.android.loco.common.requests.GoogleTask;
import com.obvitia.android.loco.common.requests.WebService;

import java.util.List;

public class GenericActionsHelper {
	private static final String TAG = GenericActionsHelper.class.getSimpleName();

	public Context mContext ;
	public Activity mActivity;
	public AppToken appToken;

	/**
	 * Filled by checkInitStuff from stored state when null; geocoding_fromGoogle also writes the
	 * found address into this object.
	 */
	public MyGeoPoint currentGeoPoint;
	public MyGeoPoint lastUsedGeoPoint;

	public GenericActionsHelper(Context mCtx, Activity mAct) {
		super();
		mContext = mCtx;
		mActivity = mAct;
	}
	public GenericActionsHelper(Context mCtx, Activity mAct, AppToken appToken) {
		super();
		mContext = mCtx;
		mActivity = mAct;
		this.appToken = appToken;
	}
	public GenericActionsHelper(Context mCtx, Activity mAct, AppToken appToken, MyGeoPoint currentGeoPoint) {
		super();
		mContext = mCtx;
		mActivity = mAct;
		this.appToken = appToken;
		this.currentGeoPoint = currentGeoPoint;
	}
	/**
	 * Fills in a missing token or location first. Returns null when no location is known.
	 */
	public SnPoiMeta buildPoiFromCurrentLoc(){
		
		checkInitStuff();
		if(currentGeoPoint==null){
			return null;
		}
		
		SnPoiMeta poi = new SnPoiMeta();
		poi.setLocation(currentGeoPoint.getLatitude_asDouble(), currentGeoPoint.getLongitude_asDouble());
		poi.locType = BaseMeta.LocType.SN_LOCOPOIMETA;
		// The token may still be null after checkInitStuff, and then the POI carries no user id or
		// user name.
		if(appToken!=null){
			poi.setSnMeta(BaseMeta.SN.loco, BaseMeta.Suffix._userid, appToken.userid);
			poi.setSnMeta(BaseMeta.SN.loco, BaseMeta.Suffix._username, appToken.username);
		}
		// The id is "loco_" plus the current time in milliseconds, so two POIs built in the same
		// millisecond share an id.
		poi.oid = "loco_"+System.currentTimeMillis();	
		poi.setSnMeta(BaseMeta.SN.loco, BaseMeta.Suffix._name, "Current Location");
		poi.isUserDefinedLoc = true;

		return poi;
	}
	/**
	 * Reloads the token when it is null or has an empty user id, and the point only when it is
	 * null. Either can stay null if nothing is stored, so callers still check.
	 */
	public void checkInitStuff(){
			if(appToken==null || TextUtils.isEmpty(appToken.userid)){
				appToken = CommonUtils.checkReload_appToken(mContext);
			}
			if(currentGeoPoint==null){
				currentGeoPoint = CommonUtils.checkReload_currentGeoPoint(mContext);
			}
	} //checkInitStuff
	/**
	 * Synchronous platform reverse geocoding that asks for at most one result. It returns that
	 * result's address lines joined, or "" when there is no result, the address has no lines, or
	 * any exception is thrown (the exception is only logged).
	 */
	public static String geocoding_fromAndroid(Context mContext,MyGeoPoint mGeoPoint){

		try {
			String currentAddress="";

			Geocoder geoCoder = new Geocoder(mContext);       
			
			List<Address> adds = geoCoder.getFromLocation(
					mGeoPoint.getLatitude_asDouble(), 
					mGeoPoint.getLongitude_asDouble(), 
					1);
			
			//use grabbed addresses
			if (adds != null && adds.size() > 0 ) {
				Address add = adds.get(0);
				int maxIndex = add.getMaxAddressLineIndex();
				if(maxIndex!=-1){ //if has line(s)
					// Each line is followed by a space, so lines "A" and "B" give "A B " with a
					// trailing space.
					for (int i=0; i<=maxIndex; i++) {
						currentAddress = currentAddress + add.getAddressLine(i) + " ";
					}	
					return currentAddress;
				}
			} 
		} catch (Exception ex) {
			Log.w(TAG, "geocoding_fromAndroid->"+ex.toString());
		}

		return "";

	}	
	/*
	 * Reverse geocoding of the current location via GoogleTask
	 */
	public void geocoding_fromGoogle(final GenericRequestListener responseListener){
		checkInitStuff();
		
		// Both skip cases answer with an empty bundle, so the caller's listener is not left
		// waiting, and no task is started.
		if(!CommonUtils.checkInternetConnection(mContext)){
			Log.w(TAG, "geocoding_fromGoogle NO internet connection!!! skip this request...");
			responseListener.onComplete_wBundle(new Bundle());
			return;
		}
		if(currentGeoPoint==null){
			Log.w(TAG, "geocoding_fromGoogle currentGeoPoint is NULL!!! skip this request...");
			responseListener.onComplete_wBundle(new Bundle());
			return;
		}
		
		
		// build GoogleTask
		GoogleTask mGoogleTask = new GoogleTask();
		mGoogleTask.setAction(AppContext.TASKACTION.GOOGLE_REVERSEGEOCODER);
		mGoogleTask.setTaskContext(mContext);
		//build params
		Bundle params = new Bundle();
		if(currentGeoPoint!=null){
			// The param is "latitude,longitude", built from the point's string getters.
			params.putString(AppContext.PARAMS_LATLNG, currentGeoPoint.getLatitude()+","+currentGeoPoint.getLongitude()) ;
		}
		params.putString("sensor", "true");
		
		// set listener
		mGoogleTask.setReqListener(new GenericRequestListener(){
			@Override
			public void onComplete_wBundle(Bundle taskResult) {
				super.onComplete_wBundle(taskResult);
				if(AppContext.isDebugMode()){
					Log.d(TAG, "onComplete_wBundle->"+taskResult);
				}
				ResponseModel mResponseModel = null;
				try{
					// A result without the response-model key leaves mResponseModel null and is
					// answered with an empty bundle below.
					if(taskResult.containsKey(AppContext.API_DATA_PARAM_RESPONSEMODEL)){
						mResponseModel = (ResponseModel) taskResult.getSerializable(AppContext.API_DATA_PARAM_RESPONSEMODEL);							
					}

					if(mResponseModel!=null){
						String currentAdd="";
						JsonParser jsonParser = new JsonParser();
						JsonObject jsonResp = jsonParser.parse(""+mResponseModel.data).getAsJsonObject();
						JsonArray jsonArray = new JsonArray();
						if(jsonResp.has("results")){
							jsonArray = jsonResp.getAsJsonArray("results");
						}

						// Takes the first result whose formatted_address is non-empty. If no
						// result has one, currentAdd ends as "" because each miss resets it.
						for (int i=0; i<jsonArray.size(); i++){
							jsonResp = jsonArray.get(i).getAsJsonObject();
							if(jsonResp.has("formatted_address")){
								currentAdd = jsonResp.get("formatted_address").getAsString();
							}else{
								currentAdd = "";
							}				

							if(!TextUtils.isEmpty(currentAdd)){
								// The found address is also stored on the shared current point,
								// which is passed back in the result bundle.
								currentGeoPoint.setCurrentAddress(currentAdd);
								break;
							}							
						}


						Bundle resultParams = new Bundle();
						// Both extras are set only together, so an empty bundle means no address.
						if(!TextUtils.isEmpty(currentAdd)){
							resultParams.putSerializable(AppContext.DATA_EXTRA_CURRENTADD, currentAdd);
							resultParams.putSerializable(AppContext.DATA_EXTRA_CURRENTLOC, currentGeoPoint);
						}
						responseListener.onComplete_wBundle(resultParams);
					}else{
						responseListener.onComplete_wBundle(new Bundle());
					}

				}catch(Exception ex){
					Log.w(TAG, ex.toString());		
					// A response that cannot be read, such as one without results, means no
					// address: an empty bundle.
					responseListener.onComplete_wBundle(new Bundle());
				}

			}	
			@Override
			public void onError(String uiErrMsgResId) {
				super.onError(uiErrMsgResId);
				// Errors from the task reach the caller as onError with the same resource id.
				responseListener.onError(uiErrMsgResId);
			}			
		});
		
		//execute
		mGoogleTask.execute(params);

	}		
	/**
	 * Serializes customParams to JSON and posts it to the report endpoint on the calling thread,
	 * waiting for the raw response. The response is only logged, and any exception is logged and
	 * swallowed rather than reported.
	 */
	public void sendAcraReport(JsonObject customParams, GenericRequestListener responseListener){
		
		Bundle reqParams = new Bundle();
		
		WebService webService = new WebService();
		try{
			reqParams.putString(AppContext.API_PARAM_JSONBODY,CommonUtils.getGsonSimple().toJson(customParams));

			//WebService Header
			webService.setWebServiceUrl(mContext.getString(R.string.api_base_url));
			//Target Url
			String target = mContext.getString(R.string.api_endpoint_ACRA_REPORT_SEND);
			target = target +"?ygsecret=YOUR_SECRET_HERE";
			
			webService.addRequestHeader("User-Agent", CommonUtils.getMyUserAgent(mContext ,true));
			webService.addRequestHeader("Accept", "application/json");
			// The token header carries a fixed value rather than a user token, so sending a report
			// needs no loaded AppToken.
			webService.addRequestHeader(mContext.getString(R.string.api_header_token), "empty_apptoken");

			if(AppContext.isDebugMode()){
				// log without the secret query part
				Log.d(TAG, "base+target-> "+webService.getWebServiceUrl()+target.substring(0, target.indexOf('?')));
			}				

			//do round trip
			String rawResponse = webService.webInvokeWithJson(target, reqParams.getString(AppContext.API_PARAM_JSONBODY));
			if(AppContext.isDebugMode()){
				Log.d(TAG, "rawResponse-> "+rawResponse);
			}
			
			
		}catch(Exception ex){
			Log.w(TAG, "sendAcraReport ex: "+ex.toString());
		}
	}
}
