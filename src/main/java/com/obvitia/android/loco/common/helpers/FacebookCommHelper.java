/*
 * Connects the app to a Facebook account and reads user data through it. Sign-in goes one of two
 * ways: startSingleSignOn hands off to the installed Facebook app, but only after checking the
 * signing certificate of the package that would handle the intent, while startFacebookLoginDialog
 * opens a web OAuth dialog whose returned token is passed to loadMeProfile. Profile, friends-list
 * and logout requests each run through a FacebookAsyncTask that is given an action and a Bundle of
 * parameters, and they answer the caller through a wrapping GenericRequestListener.
 * parseFacebookUser turns the raw JSON in those responses into FacebookUser objects. The instance
 * holds the current AppToken: logout replaces it, and checkInitStuff reloads it when it is empty.
 */
package com.obvitia.android.loco.common.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieSyncManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvitia.android.loco.R;
import com.obvitia.android.loco.common.AppContext;
import com.obvitia.android.loco.common.CommonUtils;
import com.obvitia.android.loco.common.listeners.GenericDialogListener;
import com.obvitia.android.loco.common.listeners.GenericRequestListener;
import com.obvitia.android.loco.common.models.AppToken;
import com.obvitia.android.loco.common.models.BaseMeta;
import com.obvitia.android.loco.common.models.FacebookUser;
import com.obvitia.android.loco.common.models.FacebookUserList;
import com.obvitia.android.loco.common.models.ResponseMeta;
import com.obvitia.android.loco.common.models.ResponseModel;
import com.obvitia.android.loco.common.oauth2login.FacebookOAuthDialog;
import com.obvitia.android.loco.common.requests.FacebookAsyncTask;

import java.util.LinkedList;
import java.util.List;

public class FacebookCommHelper {
	
	private static final String TAG = "FacebookCommHelper";
	
	/**
	 * Compared for exact string equality with Signature.toCharsString() for each certificate of
	 * the resolving package, so it must be kept in that same hex text form.
	 */
	public static final String FB_APP_SIGNATURE =
		"30820268308201d102044a9c4610300d06092a864886f70d0101040500307a310b3009060355040613025553310b3009060355040813024341311230100603550407130950616c6f20416c746f31183016060355040a130f46616365626f6f6b204d6f62696c653111300f060355040b130846616365626f6f6b311d301b0603550403131446616365626f6f6b20436f72706f726174696f6e3020170d3039303833313231353231365a180f32303530303932353231353231365a307a310b3009060355040613025553310b3009060355040813024341311230100603550407130950616c6f20416c746f31183016060355040a130f46616365626f6f6b204d6f62696c653111300f060355040b130846616365626f6f6b311d301b0603550403131446616365626f6f6b20436f72706f726174696f6e30819f300d06092a864886f70d010101050003818d0030818902818100c207d51df8eb8c97d93ba0c8c1002c928fab00dc1b42fca5e66e99cc3023ed2d214d822bc59e8e35ddcf5f44c7ae8ade50d7e0c434f500e6c131f4a2834f987fc46406115de2018ebbb0d5a3c261bd97581ccfef76afc7135a6d59e8855ecd7eacc8f8737e794c60a761c536b72b11fac8e603f5da1a2d54aa103b8a13c0dbc10203010001300d06092a864886f70d0101040500038181005ee9be8bcbb250648d3b741290a82a1c9dc2e76a0af2f2228f1d9f9c4007529c446a70175c5a900d5141812866db46be6559e2141616483998211f4a673149fb2232a10d247663b26a9031e15f84bc1c74d141ff98a02d76f85b2c8ab2571b6469b232d8e768a7f7ca04f7abe4a775615916c07940656b58717457b42bd928a2";
	
	
	/**
	 * Used for resources, cookie clearing, the task context and the OAuth dialog.
	 */
	public Context mContext;

	/**
	 * Launches the single sign-on activity, and its UI thread receives the logout completion
	 * callback.
	 */
	public Activity mActivity;

	/**
	 * These three fields are set only after the sign-on intent passes validation, so a failed
	 * attempt leaves their earlier values in place.
	 */
	private Activity mAuthActivity;
	private String[] mAuthPermissions;
	private int mAuthActivityCode;
	/**
	 * Guard for loadMeProfile; see the rule described there.
	 */
	boolean isLoadMeStarted = false;
	/**
	 * Stays null with the two-argument constructor until checkInitStuff fills it; doFacebookLogout
	 * reads the Facebook token from it, so it must be set before logout.
	 */
	public AppToken appToken;
	
	public FacebookCommHelper(Context context, Activity act) {
		super();
		this.mContext = context;
		this.mActivity = act;
	}

	public FacebookCommHelper(Context context, Activity act, AppToken appToken) {
		super();
		this.mContext = context;
		this.mActivity = act;
		this.appToken = appToken;
	}
	
	/**
	 * A reload happens only when the token is absent or has an empty userid, so an already filled
	 * token is kept as it is.
	 */
	public void checkInitStuff() {
		if(appToken==null || TextUtils.isEmpty(appToken.userid)) {
			appToken = CommonUtils.checkReload_appToken(mContext);
		}
	}

	/**
	 * Returns false when no activity resolves, when the resolving package's signature does not
	 * match, or when the launch throws ActivityNotFoundException. True means only that the
	 * activity was started; its result comes back to mActivity's onActivityResult under
	 * FACEBOOK_SSO_ACTIVITY_CODE.
	 */
	public boolean startSingleSignOn() {
		boolean didSucceed = true;
		int activityCode = AppContext.FACEBOOK_SSO_ACTIVITY_CODE;
		String applicationId = "YOUR_FB_APP_ID";
		String[] permissions = AppContext.FB_PERMISSIONS;
		
		Intent intent = new Intent();
		intent.setClassName("com.facebook.katana", 
				"com.facebook.katana.ProxyAuth");
		intent.putExtra("client_id", applicationId);
		
		// With no permissions the scope extra is left out; otherwise they are comma-joined, so
		// {"a","b"} becomes "a,b".
		if (permissions.length > 0) {
			intent.putExtra("scope", TextUtils.join(",", permissions));
		}

		// verify that the package resolving the ProxyAuth activity
		// has the expected FB app signature.
		if (!validateActivityIntent(mActivity, intent)) {
			if(AppContext.isDebugMode()) Log.d(TAG, "SSO activity is not valid or doesnt exist!");
			return false;
		}

		mAuthActivity = mActivity;
		mAuthPermissions = permissions;
		mAuthActivityCode = activityCode;

		try {
			mActivity.startActivityForResult(intent, activityCode);
		} catch (ActivityNotFoundException e) {
			didSucceed = false;
			Log.w(TAG, "SSO activity not found! " + e.toString());
		}

		return didSucceed;
	}

	/**
	 * resolveActivity with flags 0 returns the activity the system would launch for this intent,
	 * or null when none is installed. The package that owns that activity is then checked.
	 */
	private boolean validateActivityIntent(Context context, Intent intent) {
		ResolveInfo resolveInfo = context.getPackageManager()
				.resolveActivity(intent, 0);
		if (resolveInfo == null) {
			return false;
		}

		return validateAppSignatureForPackage(context,
				resolveInfo.activityInfo.packageName);
	}

	/**
	 * Applies the same signature check to the package that resolves a service intent.
	 */
	@SuppressWarnings("unused")
	private boolean validateServiceIntent(Context context, Intent intent) {
		ResolveInfo resolveInfo = context.getPackageManager()
				.resolveService(intent, 0);
		if (resolveInfo == null) {
			return false;
		}

		return validateAppSignatureForPackage(context,
				resolveInfo.serviceInfo.packageName);
	}

	/**
	 * An unknown package gives false. A match with any one of the package's signatures is enough
	 * to return true.
	 */
	private boolean validateAppSignatureForPackage(Context context,
			String packageName) {
		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					packageName, PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}

		for (Signature signature : packageInfo.signatures) {
			if (signature.toCharsString().equals(FB_APP_SIGNATURE)) {
				return true;
			}
		}
		return false;
	}

	public void startFacebookLoginDialog(final GenericRequestListener reqListener) {
		String authRequestRedirect = 
			"https://m.facebook.com/dialog/oauth/?client_id=" + 
			"YOUR_FB_APP_ID" + 
			"&response_type=token&display=touch&scope=" + TextUtils.join(",", AppContext.FB_PERMISSIONS) + 
			"&redirect_uri=fbconnect://success";
		
		if(AppContext.isDebugMode()) Log.d(TAG, "authRequestRedirect->"+authRequestRedirect);
		// In debug mode stored cookies are cleared first, so no earlier web session carries into
		// the dialog.
		if(AppContext.isDebugMode()) CommonUtils.clearCookies(mContext);
		
		// createInstance must run before CookieSyncManager.getInstance() in onComplete, which
		// otherwise throws IllegalStateException.
		CookieSyncManager.createInstance(mContext);
		GenericDialogListener listener = new GenericDialogListener() {
			@Override
			public void onComplete(Bundle values) {
				if(AppContext.isDebugMode()) Log.d(TAG, "onComplete->"+(values != null ? values.keySet() : null));
				CookieSyncManager.getInstance().sync();

				try {
					ResponseMeta responseMeta = new ResponseMeta();
					// Both keys must be present. If either is missing, the listener gets an error
					// with code 404 and the bundle's "error" and "error_description" values, which
					// are null when absent. Otherwise the profile is loaded with forAuth set to
					// true.
					if (!values.containsKey("access_token") || !values.containsKey("expires_in")) {
						responseMeta.code = 404;
						responseMeta.errorType = values.getString("error");
						responseMeta.errorDetail = values.getString("error_description");
						reqListener.onError_wMeta(responseMeta);
					} else {
						loadMeProfile(values.getString("access_token"), values.getString("expires_in"), true, reqListener);
					}
				} catch (Exception e) {
					// Exceptions here are only logged, and the listener receives neither a
					// completion nor an error.
					Log.w(TAG, e.toString());
				}
			}

			@Override
			public void onError(String e) {
				if(AppContext.isDebugMode()) Log.d(TAG, "onError->"+e);
				ResponseMeta responseMeta = new ResponseMeta();
				responseMeta.code = 404;
				responseMeta.errorType = e.toString();
				reqListener.onError_wMeta(responseMeta);
			}

			@Override
			public void onCancel() {
				// Cancelling only logs, and reqListener is not notified.
				if(AppContext.isDebugMode()) Log.d(TAG, "onCancel()");
			}
		};
		new FacebookOAuthDialog(mContext,authRequestRedirect, listener).show();
	}
	
	/**
	 * Sends an auth.expireSession call in JSON format with the stored Facebook token. reqListener
	 * may be null, and every callback checks for that.
	 */
	public void doFacebookLogout(final GenericRequestListener reqListener) {
		FacebookAsyncTask mFacebookAsyncTask = new FacebookAsyncTask();
		mFacebookAsyncTask.setAction(AppContext.TASKACTION.FACEBOOK_LOGOUT);
		mFacebookAsyncTask.setTaskContext(mContext);
		Bundle params = new Bundle();
		params.putString(AppContext.PARAMS_FBTOKEN,  appToken.getSnTokenItem(BaseMeta.SN.facebook , BaseMeta.Suffix._token));
		params.putString("method", "auth.expireSession");
		params.putString("format", "json");
		params.putString("sdk", "android");
		mFacebookAsyncTask.setReqListener(new GenericRequestListener() {
			@Override
			public void onBegin() {
				if(reqListener!=null) {
					reqListener.onBegin();
				}
			}
			@Override
			public void onComplete_wBundle(Bundle resultParams) {
				super.onComplete_wBundle(resultParams);
				if(AppContext.isDebugMode()) Log.d(TAG, "onComplete_wBundle->"+resultParams);
	
				// Local sign-in state is reset whatever resultParams holds: a fresh token, cleared
				// cookies, removed stored token and cleared cache.
				appToken = new AppToken();
				CommonUtils.clearCookies(mContext);
				CommonUtils.remove_appToken(mContext);
				CommonUtils.clearCacheFu(mContext);
				
				// The caller's completion is posted to mActivity's UI thread with
				// DATA_EXTRA_SUCCESS set to "OK".
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Bundle respData = new Bundle();
						respData.putString(AppContext.DATA_EXTRA_SUCCESS,"OK");
						if(reqListener!=null) {
							reqListener.onComplete_wBundle(respData);
						}
					}
				});
			}
			@Override
			public void onError(String e) {
				ResponseMeta responseMeta = new ResponseMeta();
				responseMeta.code = 404;
				responseMeta.errorType = e.toString();
				if(reqListener!=null) {
					reqListener.onError_wMeta(responseMeta);
				}
			}
		});
		mFacebookAsyncTask.execute(params);
	}

	/**
	 * Returns the first parsed user, or an empty FacebookUser when parsing gives none, so the
	 * result is never null.
	 */
	public FacebookUser parseFacebookUserMe(String rawData) {
		List<FacebookUser> fbUserList = parseFacebookUser(rawData);
		FacebookUser fbUser = new FacebookUser();
		if (fbUserList!=null && fbUserList.size()>0) {
			fbUser = fbUserList.get(0);
		}
		return fbUser;
	}
	
	/**
	 * Parses a single user object or a list of users, optionally wrapped
	 * in a "fbresult" or "data" member.
	 */
	public List<FacebookUser> parseFacebookUser(String rawData) {
		// If any step throws, the exception is logged together with the raw data and the users
		// collected so far are returned, which may be an empty list.
		int i;
		List<FacebookUser> resultList = new LinkedList<FacebookUser>();
		FacebookUser fbUser = new FacebookUser();
		CommonUtils.getGsonSimple();
		JsonParser jsonParser = new JsonParser();
		JsonObject jsonResp = new JsonObject();
		JsonObject jsonRespTemp = new JsonObject();
		JsonArray jsonArray = new JsonArray();
		JsonArray jsonArrayTemp = new JsonArray();
		try {
			// The top level must be a JSON object; a bare array makes getAsJsonObject throw, and
			// the result is an empty list.
			jsonResp = jsonParser.parse(rawData).getAsJsonObject();
			// "fbresult" is checked first, so when both wrappers exist "data" is ignored. A
			// wrapper value that is neither an object nor an array leaves the outer object in
			// place to be read as a user.
			if(jsonResp.has("fbresult")) {
				if(jsonResp.get("fbresult").isJsonObject()) {
					jsonResp = jsonResp.getAsJsonObject("fbresult");
				}else if (jsonResp.get("fbresult").isJsonArray()) {
					jsonArray = jsonResp.getAsJsonArray("fbresult");
					// Clearing jsonResp stops the single-object step below from also adding the
					// wrapper.
					jsonResp = null;
				}
			}
			else if(jsonResp.has("data")) {
				if(jsonResp.get("data").isJsonObject()) {
					jsonResp = jsonResp.getAsJsonObject("data");
				}else if (jsonResp.get("data").isJsonArray()) {
					jsonArray = jsonResp.getAsJsonArray("data");
					jsonResp = null;
				}
			}
			
			// A single object becomes a one-element array, so one loop handles both shapes. An
			// empty object still serializes as "{}" and yields one user whose fields are all empty
			// strings. A wrapper's array is used as it is, so an empty one yields no user.
			if(jsonResp!=null && !TextUtils.isEmpty(jsonResp.toString()) && jsonArray.size()==0) {
				jsonArray.add(jsonResp);
			}

			// Each element must be a JSON object; a non-object element throws and ends parsing
			// with the users read so far.
			for(i=0;i<jsonArray.size();i++) {
				jsonResp = jsonArray.get(i).getAsJsonObject();
				fbUser = new FacebookUser();
				
				// A missing key becomes an empty string, but a key whose value is JSON null makes
				// getAsString throw, which ends parsing.
				fbUser.setId(jsonResp.has("id") ?jsonResp.get("id").getAsString() : "");
				fbUser.setName(jsonResp.has("name") ?jsonResp.get("name").getAsString() : "");
				fbUser.setUserName(jsonResp.has("username") ?jsonResp.get("username").getAsString() : "");
				fbUser.setFirstName(jsonResp.has("first_name") ?jsonResp.get("first_name").getAsString() : "");
				fbUser.setLastName(jsonResp.has("last_name") ?jsonResp.get("last_name").getAsString() : "");
				fbUser.setGender(jsonResp.has("gender") ?jsonResp.get("gender").getAsString() : "");
				fbUser.setBirthday(jsonResp.has("birthday") ?jsonResp.get("birthday").getAsString() : "");
				fbUser.setBio(jsonResp.has("bio") ?jsonResp.get("bio").getAsString() : "");
				fbUser.setRelationshipStatus(jsonResp.has("relationship_status") ?jsonResp.get("relationship_status").getAsString() : "");
				// The URL is built from the resource base URL and the id, so base "B" with id "42"
				// gives "B/42/picture".
				fbUser.setPicture(mContext.getString(R.string.facebook_graph_base_url)+"/"+fbUser.getId()+"/picture");
				fbUser.setUpdatedTime(jsonResp.has("updated_time") ?jsonResp.get("updated_time").getAsString() : "");
				
				// A missing nested object is replaced with an empty one, which leaves both its
				// fields as empty strings.
				jsonRespTemp = jsonResp.has("hometown") ? jsonResp.getAsJsonObject("hometown") : new JsonObject();
				fbUser.setHometownId(jsonRespTemp.has("id") ?jsonRespTemp.get("id").getAsString() : "");
				fbUser.setHometownName(jsonRespTemp.has("name") ?jsonRespTemp.get("name").getAsString() : "");
				
				jsonRespTemp = jsonResp.has("location") ? jsonResp.getAsJsonObject("location") : new JsonObject();
				fbUser.setLocationId(jsonRespTemp.has("id") ?jsonRespTemp.get("id").getAsString() : "");
				fbUser.setLocationName(jsonRespTemp.has("name") ?jsonRespTemp.get("name").getAsString() : "");
				
				resultList.add(fbUser);
			}
			// Only lists with more than one user go through filterAndSortFriends, so a single user
			// is returned unchanged.
			if(resultList.size()>1)
				resultList = CommonUtils.filterAndSortFriends(resultList);
		} catch (Exception e) {
			Log.w(TAG, "error "+e.toString()+" | while parsing->"+rawData);
		}
		
		return resultList;
	}
	
	public void loadMeProfile(String fbToken, String fbToken_expiresIn, boolean forAuth, final GenericRequestListener responseListener) {
		// The flag is set below and cleared only when the request fails, so each helper instance
		// issues at most one successful profile request. Later calls return without notifying the
		// listener.
		if(isLoadMeStarted) {
			if(AppContext.isDebugMode()) Log.d(TAG, "-> skip!!! - loadMeProfile already started!!!");
			return;
		}
		if(AppContext.isDebugMode()) Log.d(TAG, "-> starting - loadMeProfile");
		isLoadMeStarted = true;
		// Each call builds a new task with the GETUSERME action; the token and its expiry are
		// copied into finals so the callback can attach them.
		FacebookAsyncTask mFacebookAsyncTask = new FacebookAsyncTask();
		mFacebookAsyncTask.setAction(AppContext.TASKACTION.FACEBOOK_GETUSERME);
		mFacebookAsyncTask.setTaskContext(mContext);
		final String fbTokenFinal = fbToken;
		final String fbTokenExpiresIn = fbToken_expiresIn;
		Bundle params = new Bundle();
		params.putString(AppContext.PARAMS_FBTOKEN, fbToken);
		// The explicit field list is sent only for sign-in; without forAuth no fields parameter is
		// added.
		if(forAuth) {
			params.putString("fields", "id,name,username,first_name,last_name,gender,email,link");
		}
		
		mFacebookAsyncTask.setReqListener(new GenericRequestListener() {
			@Override
			public void onBegin() {
				responseListener.onBegin();
			}
			@Override
			public void onComplete_wBundle(Bundle resultParams) {
				if(AppContext.isDebugMode()) Log.d(TAG, "onComplete_wBundle->"+resultParams);
				
				ResponseModel mResponseModel;
				// When the response model is missing, the user stays empty but still receives the
				// token and its expiry below.
				if(resultParams.containsKey(AppContext.API_DATA_PARAM_RESPONSEMODEL)) {
					mResponseModel = (ResponseModel) resultParams.getSerializable(AppContext.API_DATA_PARAM_RESPONSEMODEL);
				}else {
					mResponseModel = null;
				}
				FacebookUser fbUserMe = new FacebookUser();
				try {
					if(mResponseModel!=null) {
						fbUserMe = parseFacebookUserMe(""+mResponseModel.data);
					}
					fbUserMe.setFbToken(fbTokenFinal);
					// The expires_in text is converted as it stands by stringToLong, not added to
					// the current time.
					fbUserMe.setFbTokenExpires(CommonUtils.stringToLong(fbTokenExpiresIn));
				} catch (Exception e) {
					Log.w(TAG, e.toString());
				}
				
				if(AppContext.isDebugMode()) Log.d(TAG, "fbUserMe->"+fbUserMe);

				Bundle responseParams = new Bundle();
				responseParams.putSerializable(AppContext.DATA_EXTRA_FBUSER, fbUserMe);
				// Completion is always reported, even after a parse failure, carrying whatever
				// user was built.
				responseListener.onComplete_wBundle(responseParams);
			}
			@Override
			public void onError(String e) {
				super.onError(e);
				// Clearing the guard on failure allows a later call to try again.
				isLoadMeStarted = false;
				responseListener.onError(e);
			}
		});
		mFacebookAsyncTask.execute(params);
	}
	
	public void loadFriendsList(String fbToken_requiredParam, final GenericRequestListener responseListener) {
		// Same as the three-argument form with no earlier response data to merge.
		loadFriendsList(fbToken_requiredParam, null, responseListener);
	}
	
	public void loadFriendsList(String fbToken_requiredParam, final Bundle existingResponseParams, final GenericRequestListener responseListener) {
		if(AppContext.isDebugMode()) Log.d(TAG, "loadFriendsList -> fbToken: "+(TextUtils.isEmpty(fbToken_requiredParam) ? "<empty>" : "<set>")+" |\ufffdexistingResponseParams: "+existingResponseParams);
		// An empty token only logs and returns, and the listener hears nothing.
		if(TextUtils.isEmpty(fbToken_requiredParam)) {
			Log.w(TAG, "fbToken canNOT be empty!!!");
			return;
		}
		FacebookAsyncTask mFacebookAsyncTask = new FacebookAsyncTask();
		mFacebookAsyncTask.setAction(AppContext.TASKACTION.FACEBOOK_FRIENDSLIST);
		mFacebookAsyncTask.setTaskContext(mContext);
		Bundle params = new Bundle();
		params.putString(AppContext.PARAMS_FBTOKEN, fbToken_requiredParam);
		mFacebookAsyncTask.setReqListener(new GenericRequestListener() {
			@Override
			public void onBegin() {
				responseListener.onBegin();
			}
			@Override
			public void onComplete_wBundle(Bundle resultParams) {
				super.onComplete_wBundle(resultParams);
				if(AppContext.isDebugMode()) Log.d(TAG, "onComplete_wBundle->"+resultParams);
				
				ResponseModel mResponseModel;
				FacebookUserList mFacebookUserList = new FacebookUserList();
				try {
					if(resultParams.containsKey(AppContext.API_DATA_PARAM_RESPONSEMODEL)) {
						mResponseModel = (ResponseModel) resultParams.getSerializable(AppContext.API_DATA_PARAM_RESPONSEMODEL);
					}else {
						mResponseModel = null;
					}
					if(mResponseModel!=null) {
						// Friends may come back filtered and sorted, because parseFacebookUser
						// does that when it reads more than one user.
						List<FacebookUser> facebookFriends = parseFacebookUser(""+mResponseModel.data);
						if(AppContext.isDebugMode()) 
							Log.d(TAG, "facebookFriends.size():"+facebookFriends.size());
						for (FacebookUser facebookUser : facebookFriends) {
							mFacebookUserList.addFacebookUser(facebookUser);
						}
					}
				} catch (Exception e) {
					Log.w(TAG, e.toString());
				}
				if(AppContext.isDebugMode()) Log.d(TAG, "mFacebookUserList->"+mFacebookUserList);
				
				Bundle responseParams = new Bundle();
				if(existingResponseParams!=null) {
					// Earlier entries are copied in first and the user list is written after them,
					// so an existing DATA_EXTRA_FBUSERLIST entry is replaced.
					responseParams.putAll(existingResponseParams);
				}
				responseParams.putSerializable(AppContext.DATA_EXTRA_FBUSERLIST, mFacebookUserList);
				// pass to calling activity
				responseListener.onComplete_wBundle(responseParams);
			}
			@Override
			public void onError(String e) {
				super.onError(e);
				// The error string is passed on unchanged, unlike logout, which wraps it in a
				// ResponseMeta.
				responseListener.onError(e);
			}
		});
		mFacebookAsyncTask.execute(params);
	}
}
