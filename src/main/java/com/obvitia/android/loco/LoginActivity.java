/*
 * Runs the sign-in screen. On creation it sets up the Facebook SDK and an access-token tracker,
 * loads the app token from the launching intent or from local storage, registers for
 * current-location broadcasts, binds the views and starts the location poller. When Facebook
 * reports a new token, the tracker first asks for publish permission. It then copies the token
 * into appToken, saves it and calls the server through createUpdateAppToken, whose reply fills in
 * the rest of the token and redraws the layout. updateUserLayout switches between the connect and
 * profile panels and, once a server token exists, opens the map screen for a result;
 * onActivityResult then resets, warns or finishes.
 */
package com.obvitia.android.loco;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.obvitia.android.loco.common.AppContext;
import com.obvitia.android.loco.common.CommonUtils;
import com.obvitia.android.loco.common.NotifierHelper;
import com.obvitia.android.loco.common.helpers.LocoApiUserHelper;
import com.obvitia.android.loco.common.helpers.PopOverActionsHelper;
import com.obvitia.android.loco.common.listeners.GenericRequestListener;
import com.obvitia.android.loco.common.models.AppToken;
import com.obvitia.android.loco.common.models.BaseMeta;
import com.obvitia.android.loco.common.models.ResponseMeta;
import com.obvitia.opensource.droidfu.widgets.WebImageView;

import java.util.Arrays;

import org.acra.ACRA;

public class LoginActivity extends LoginActivitySub {
	private static final String TAG = LoginActivity.class.getSimpleName();
	
	/**
	 * Created on the first not-connected layout update and reused after that; stays null until
	 * then, so the connected branch checks it before dismissing.
	 */
	PopOverActionsHelper mPopOverActionsHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fixes the screen to the orientation it has right now, as computed by
		// findLockOrientation, so it does not rotate while shown.
		setRequestedOrientation(findLockOrientation());
		
		// Both fields must be set before the SDK setup, the tracker and the helpers below, because
		// all of them reach the activity through these fields.
		mContext = this;
        mActivity = this;
        
        // The SDK is initialised before the tracker is built and before setContentView inflates
        // the LoginButton.
        FacebookSdk.sdkInitialize(mContext.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        
        initFacebookLoginTrackers();
		
		setContentView(R.layout.activity_login);
		
		Intent comingIntent = getIntent();
		Bundle extras = comingIntent.getExtras();
		if (extras != null) {
			// A token passed by the caller takes priority; an absent key leaves appToken null so
			// the local fallback below applies.
			appToken = extras.containsKey(AppContext.INTENT_EXTRA_APPTOKEN) ? ((AppToken) extras.getSerializable(AppContext.INTENT_EXTRA_APPTOKEN)) : null;
		}
		
		//reload appToken from local if not found 
		if (appToken==null || TextUtils.isEmpty(appToken.userid)) {
			// Used when no token was passed or it has no user id; the reloaded value may itself
			// still be empty.
			appToken = CommonUtils.checkReload_appToken(mContext);
			if (AppContext.isDebugMode()) Log.d(TAG, "appToken(fromLOCAL)->"+appToken );
		}
		
		// register broadcast receiver!
    	IntentFilter filter = new IntentFilter();
    	filter.addAction(AppContext.BCAST_CURRENTLOC);
    	// Paired with unregisterReceiver in onDestroy; the two must stay balanced.
    	this.registerReceiver(mBroadcastReceiver, filter);
		
		//init base items
		initBaseItems("onCreate");
		
		//start locPollerService
        CommonUtils.startLocPoller(mContext);
        //track page view
        CommonUtils.trackPageView(mContext, AppContext.GOOGLE_TRACKER_PAGE_APPLOGIN);

        //extract & save screen details
        CommonUtils.extractScreenDetails(mContext);
        
        //check display releaseNote
        CommonUtils.checkDisplayReleaseNotes(mContext);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Marks the app as in the foreground; the broadcast receiver in the parent class ignores
		// intents while this flag is false.
		CommonUtils.setAppState(mContext, true);
		
		//reload appToken from local if not found 
		if (appToken==null || TextUtils.isEmpty(appToken.userid)) {
			appToken = CommonUtils.checkReload_appToken(mContext);
			if (AppContext.isDebugMode()) Log.d(TAG, "appToken(fromLOCAL)->"+appToken );
		}
		
		//update user-related layout
		updateUserLayout();
		
		//check GooglePlayServices exists in device
    	try {
        	// A status of 0 means Play Services are usable; any other status shows the library's
        	// error dialog for that status, with 1122 passed as the request code.
        	int checkGooglePlayStores = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        	if (checkGooglePlayStores != 0) {
            	GooglePlayServicesUtil.getErrorDialog(checkGooglePlayStores, mActivity, 1122).show();
        	}
		} catch (Exception ex) {
			// Failures are reported silently so the screen keeps running.
			ACRA.getErrorReporter()
			.handleSilentException(new Exception("Silent Exception!!! while checkGooglePlayServices ex: "+ex.toString()));
		}
    	
		
	}
	
	@Override
	protected void onPause() {
		if (AppContext.isDebugMode()) Log.d(TAG, "onPause()");
		// Clears the foreground flag so broadcasts arriving while paused are skipped.
		CommonUtils.setAppState(mContext, false);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if (AppContext.isDebugMode()) Log.d(TAG, "onDestroy()");
		CommonUtils.setAppState(mContext, false);
		
		//stop locpoller service
        CommonUtils.stopLocPoller(mContext);
        
    	//unregister broadcast receiver
    	unregisterReceiver(mBroadcastReceiver);
    	
	    //dispatch google tracker 
    	CommonUtils.dispatchGoogleTracker(mContext);
    	
		if (accessTokenTracker!=null) {
			// Stops the tracker started in initFacebookLoginTrackers so it no longer calls back
			// into a destroyed activity.
			accessTokenTracker.stopTracking();
		}
     	super.onDestroy();
	}	
	
	public void initFacebookLoginTrackers() {
		// The callback runs each time the SDK's current access token changes, including after a
		// login through the LoginButton.
		accessTokenTracker = new AccessTokenTracker() {
		    @Override
		    protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
		    	if (AppContext.isDebugMode()) Log.d(LoginActivity.TAG, "oldAccessToken: " + oldAccessToken+" | currentAccessToken: "+currentAccessToken);
		    	// A token without publish_actions starts a second login for that permission; the
		    	// token it yields arrives through this same callback and then takes the branch
		    	// below.
		    	if (currentAccessToken!=null && !currentAccessToken.getPermissions().contains("publish_actions")) {
		    		LoginManager.getInstance().logInWithPublishPermissions(
		        			mActivity, 
		        			Arrays.asList("publish_actions"));
		    	} else if (currentAccessToken!=null && !TextUtils.isEmpty(currentAccessToken.getToken())) {
		    		// appToken must be non-null at this point, because its fields are written
		    		// directly.
		    		appToken.userid = currentAccessToken.getUserId();
		    		appToken.setSnTokenItem(BaseMeta.SN.facebook, BaseMeta.Suffix._token, currentAccessToken.getToken());
		    		appToken.setSnTokenItem(BaseMeta.SN.facebook, BaseMeta.Suffix._expires_at, ""+currentAccessToken.getExpires().getTime());
		    		// The remaining lifetime in milliseconds: an expiry at 1,000,000 with the
		    		// clock at 400,000 stores "600000".
		    		appToken.setSnTokenItem(BaseMeta.SN.facebook, BaseMeta.Suffix._expires_in, ""+(currentAccessToken.getExpires().getTime() - System.currentTimeMillis()) );
		    		
		    		// Saved before the server call; if that call fails, onError_wMeta removes the
		    		// whole stored token again.
		    		CommonUtils.save_appToken(mContext, appToken);				
		    		
		    		// Starts the poller, shows the progress dialog and begins the server exchange
		    		// on the UI thread; any exception there is swallowed so the layout refresh
		    		// below still runs.
		    		mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
            					((MainApplication) mContext.getApplicationContext() ).updateService_locPoller(AppContext.SERVICEACTION.LOCPOLLER_START);	
    							((MainApplication) mContext.getApplicationContext()).displayProgressDialog(mContext, AppContext.PROGRESS_DIALOG.LOCO_GETTOKEN);
    							createUpdateAppToken();
							} catch (Exception ex) {
								//do nth
							}
							
							// With userid now set, this shows the profile panel even before the
							// server replies.
							updateUserLayout();
						}
					});
		    	}     	
		    	
		        
		    }
		};	
		
		accessTokenTracker.startTracking();
	}
	
	/////////////////// onActivityResult! /////////////////////
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results from the map screen are handled here; every other result goes to Facebook's
		// CallbackManager so its login flow can finish.
		if (requestCode == AppContext.INTENT_ACTIONID_MAINACTIVITY) {
			// A result intent that is null or has no extras becomes an empty Bundle so the
			// containsKey checks below cannot throw; missing flags default to false.
			Bundle extras = data!=null && data.getExtras()!=null ? data.getExtras() : new Bundle();
			if (AppContext.isDebugMode()) Log.d(TAG, "back from INTENT_ACTIONID_MAINACTIVITY! -> extras: "+extras);
			boolean isLogout = extras.containsKey("isLogout") ? extras.getBoolean("isLogout") : false;
			boolean isMapProblem = extras.containsKey("isMapProblem") ? extras.getBoolean("isMapProblem") : false;
			
			//reload appToken
			appToken = CommonUtils.checkReload_appToken(mContext);
					
			//logout from map activity 
			if (isLogout || appToken==null || TextUtils.isEmpty(appToken.token)) {
				mainActivityIntent = null;
				updateUserLayout();
			} else {
				// On a map problem the login screen stays open and shows a toast and the Play
				// Services dialog; otherwise the map was left normally and this screen closes too.
				if (isMapProblem) {
					updateUserLayout();
					//check GooglePlayServices exists in device / supportable version
			    	try {
			    		NotifierHelper.displayToast(mContext, 
		        				mContext.getString(R.string.toast_error_googleplayservices_notexists), NotifierHelper.TOAST.LENGTH_SHORT);
			        	int checkGooglePlayStores = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
			        	if (checkGooglePlayStores != 0) {
			            	GooglePlayServicesUtil.getErrorDialog(checkGooglePlayStores, mActivity, 1122).show();
			        	}
					} catch (Exception ex) {
						ACRA.getErrorReporter()
						.handleSilentException(new Exception("Silent Exception!!! while GooglePlayServicesUtil.getErrorDialog ex: "+ex.toString()));
					}
				} else {
					finish();
				}
			}
		} else {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
		
	}
	
	////////////////////// INIT ITEMS ////////////////////
	public void initBaseItems(String caller) {
		// caller is used only in this log line.
		if (AppContext.isDebugMode()) Log.d(TAG, caller+": initializeBaseItems()|caller:"+caller);
		
		lay_userProfile = this.findViewById(R.id.lay_userProfile);
		lay_userConnect = this.findViewById(R.id.lay_userConnect);
        
        txt_locoName = (TextView)this.findViewById(R.id.txt_locoName);  
        img_userPicture = (WebImageView) this.findViewById(R.id.img_userPicture);
        // The picture view draws from the app-wide image cache held by MainApplication.
        img_userPicture.setPreInitImageCache(((MainApplication)mContext.getApplicationContext()).getImageCacheFu());
        
        button_connect_facebook = (LoginButton) this.findViewById(R.id.button_connect_facebook);
        
        // Only read permissions are requested here; publish_actions is requested later by the
        // token tracker.
        button_connect_facebook.setReadPermissions(Arrays.asList(
	        	"public_profile", "email", "user_friends"));
        
        button_progressbar = (ProgressBar) this.findViewById(R.id.button_progressbar);
        
        txt_motto_loco8 = (TextView)this.findViewById(R.id.txt_motto_loco8);
        txt_motto_loco8_subtitle = (TextView)this.findViewById(R.id.txt_motto_loco8_subtitle);
        
        button_go2main = (ImageButton) this.findViewById(R.id.button_go2main);
        txt_go2main = (TextView)this.findViewById(R.id.txt_go2main);
	}
	
	public void updateUserLayout() {
		updateUserLayout("");
	}
	public void updateUserLayout(String caller) {
		// The motto strings hold HTML markup, so they are parsed before display.
		txt_motto_loco8.setText( Html.fromHtml(getString(R.string.appmain_landing_welcome_motto)) );
		txt_motto_loco8_subtitle.setText( Html.fromHtml(getString(R.string.appmain_landing_welcome_motto_subtitle)) );
		
		if (!TextUtils.isEmpty(appToken.userid) ) {
    		// The view is reset only when no URL has been set yet, before the URL derived from the
    		// user id is loaded.
    		if ( TextUtils.isEmpty(img_userPicture.getImageUrl()) ) {
        		img_userPicture.reset();
    		}
    		img_userPicture.setImageUrl( CommonUtils.getSnItemImgUrl(appToken.userid, mContext) );
    		img_userPicture.loadImage();
		} else {
			img_userPicture.setImageUrl("" );
		}
		// Name fallback order: app username, then the Facebook name, else a single space.
		if (!TextUtils.isEmpty(appToken.username)) {
			txt_locoName.setText(appToken.username);
		} else if (!TextUtils.isEmpty(appToken.getSnUserItem(BaseMeta.SN.facebook, BaseMeta.Suffix._name))) {
			txt_locoName.setText( appToken.getSnUserItem(BaseMeta.SN.facebook, BaseMeta.Suffix._name) );
		} else {
			txt_locoName.setText(" ");
		}
		
		// Connected means a Facebook token or a user id is present. Right after the tracker stores
		// the Facebook token this branch is already taken, but go2main starts nothing until the
		// server's appToken.token arrives.
		if ( !TextUtils.isEmpty(appToken.getSnTokenItem(BaseMeta.SN.facebook, BaseMeta.Suffix._token)) || !TextUtils.isEmpty(appToken.userid)) {
			lay_userConnect.setVisibility( View.GONE);
        	lay_userProfile.setVisibility(View.VISIBLE);
        	
        	//~ trigger AppMain 2
        	if (AppContext.isDebugMode()) Log.d(TAG, "READY! go for MainActivity!!!");
        	
        	button_go2main.setImageResource(R.drawable.generic_icon_forward);
            button_go2main.setTag(getString(R.string.buttontag_go2main));
            txt_go2main.setText(getString(R.string.buttontext_go2main));
            
            if (mPopOverActionsHelper!=null){
    			mPopOverActionsHelper.dismissPopOverView();
    		}
        	// Goes through the click handler with the go2main tag, whose guards start the map only
        	// once a server token exists and no map intent is pending, so repeated layout updates
        	// do not start it twice.
        	onClick_appmainSubActionButton(getString(R.string.buttontag_go2main));
        	
		} else {
			lay_userConnect.setVisibility(View.VISIBLE);
			lay_userProfile.setVisibility(View.GONE);
			
			if (mPopOverActionsHelper==null){
				mPopOverActionsHelper = new PopOverActionsHelper(mContext, mActivity);
			}
			
			// Shows the login popover for the Facebook button inside lay_wrapper; whether it
			// actually appears is decided by checkDisplayPopOver.
			mPopOverActionsHelper.checkDisplayPopOver(AppContext.POPOVER_ACTION.APPLOGIN, R.id.lay_wrapper, R.id.button_connect_facebook);
		
		}
	}
	
	///////////// CLICK HANDLING /////////////////
	public void onClick_appmainSubActionButton(View v) {
		// String concatenation turns a null tag into "null" instead of throwing, so untagged views
		// match no branch.
		String buttonTag = ""+v.getTag();
		onClick_appmainSubActionButton(buttonTag);
	}
	
	public void onClick_appmainSubActionButton(String buttonTag) {
		if (AppContext.isDebugMode()) Log.d(TAG, "(onClick_appmainSubActionButton) buttonTag->"+buttonTag);
		
		// The home and options tags are compared ignoring case, the go2main tag exactly.
		if (buttonTag.equalsIgnoreCase(getString(R.string.mapbrowser_buttontag_home_8)) ) {
			CommonUtils.showAboutPage(mContext);
		} else if (buttonTag.equalsIgnoreCase(getString(R.string.mapbrowser_buttontag_options_menu)) ) {
			// The options menu is opened from the UI thread and any failure is ignored.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						mActivity.openOptionsMenu();
					} catch (Exception ex) {
						//do nth
					}
				}
			} );
		} else if (buttonTag.equals(getString(R.string.buttontag_go2main)) 
				&& mainActivityIntent==null 
				&& appToken!=null && !TextUtils.isEmpty(appToken.token)
				) {
			// mainActivityIntent is cleared when the map comes back after a logout, so the map is
			// started once per sign-in.
			mainActivityIntent = new Intent(mContext, LocoMapBrowserV2.class);
			// The token travels as a Serializable extra; the result comes back to onActivityResult
			// under INTENT_ACTIONID_MAINACTIVITY.
			mainActivityIntent.putExtra(AppContext.INTENT_EXTRA_APPTOKEN, appToken);
			this.startActivityForResult(mainActivityIntent, AppContext.INTENT_ACTIONID_MAINACTIVITY);
		}
	}
	
	public void createUpdateAppToken() {
		createUpdateAppToken(null);
	}
	public void createUpdateAppToken(final GenericRequestListener reqListener) {
		// A new helper is built on each call around the current appToken.
		LocoApiUserHelper mLocoApiUserHelper = new LocoApiUserHelper(mContext, mActivity, appToken);
		mLocoApiUserHelper.createUpdateAppToken( new GenericRequestListener() { 
			@Override
		    public void onComplete_wBundle(Bundle response) {
				((MainApplication) mContext.getApplicationContext()).dismissProgressDialog();
				
				if (AppContext.isDebugMode()) Log.d(TAG, "onComplete_wBundle->"+response);
				// Fields are copied only when the reply carries a non-empty token, and into the
				// existing object, so every holder of appToken sees the update; otherwise appToken
				// keeps what the tracker stored.
				if (response.containsKey(AppContext.DATA_EXTRA_APPTOKEN)) {
					AppToken appToken_resp = (AppToken) response.getSerializable(AppContext.DATA_EXTRA_APPTOKEN);
					if (!TextUtils.isEmpty(appToken_resp.token)) {
						// assigned to appToken
						appToken.token= appToken_resp.token ;
						appToken.userid=appToken_resp.userid;
						appToken.username=appToken_resp.username;
						appToken._created=appToken_resp._created;
						appToken._modified=appToken_resp._modified;
						appToken.setSnToken(appToken_resp.sn_token);
						appToken.setSnUser(appToken_resp.sn_user);
						
						CommonUtils.save_appToken(mContext, appToken);
					} 
					if (AppContext.isDebugMode()) Log.d(TAG, "updated appToken ->" + appToken);
				}
				
				// The caller's listener receives the merged appToken rather than the raw reply.
				if (reqListener!=null) {
					Bundle respBundle = new Bundle();
					respBundle.putSerializable(AppContext.DATA_EXTRA_APPTOKEN, appToken);
					reqListener.onComplete_wBundle(respBundle);	
				}
				
				// The layout refresh is posted to the UI thread because this callback may run on
				// another thread.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						//refresh user-related layout
						updateUserLayout();
					}
				});
			}
			@Override
			public void onError_wMeta(final ResponseMeta responseMeta) {
				Log.w(TAG, "onError_wMeta: responseMeta -> "+responseMeta);
				((MainApplication) mContext.getApplicationContext()).dismissProgressDialog();
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						NotifierHelper.displayToast(mContext, 
		        				getString(R.string.toast_error_general), NotifierHelper.TOAST.LENGTH_LONG);
						// An empty token, also removed from storage, sends updateUserLayout to the
						// connect panel so the user can sign in again.
						appToken = new AppToken(); //reset
						CommonUtils.remove_appToken(mContext);	
						updateUserLayout();
						singleSignOnStarted = false;
					}
				});
				// The caller's error listener runs right away, possibly before the posted UI
				// reset.
				if (reqListener!=null) {
					reqListener.onError_wMeta(responseMeta);
				}
			} 
			@Override
			public void onBegin() {
				((MainApplication) mContext.getApplicationContext()).displayProgressDialog(mContext, AppContext.PROGRESS_DIALOG.LOCO_GETTOKEN);
			} } );
	}
	
}
