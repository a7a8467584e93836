/*
 * Base activity holding the sign-in screen's shared state (context, app token, view references,
 * Facebook tracker and callback manager) that LoginActivity fills in and uses. It supplies a
 * receiver for current-location broadcasts that ignores intents while the app is marked as in the
 * background. It also supplies an options menu whose rate-app icon follows the configured app
 * store, and the orientation computation used to lock the screen.
 */
package com.obvitia.android.loco;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.login.widget.LoginButton;
import com.obvitia.android.loco.common.AppContext;
import com.obvitia.android.loco.common.CommonUtils;
import com.obvitia.android.loco.common.helpers.FacebookCommHelper;
import com.obvitia.android.loco.common.location.MyGeoPoint;
import com.obvitia.android.loco.common.models.AppToken;
import com.obvitia.opensource.droidfu.widgets.WebImageView;

public class LoginActivitySub extends Activity {
	private static final String TAG = LoginActivitySub.class.getSimpleName();
	
	/**
	 * Both stay null until the subclass's onCreate sets them; the receiver, menu handlers and
	 * helpers all go through them.
	 */
	Activity mActivity;
	Context mContext;
	
	// module helpers
    public FacebookCommHelper mFacebookCommHelper;
	
	public AppToken appToken;
	
	public MyGeoPoint currentGeoPoint, lastUsedGeoPoint;
	
	/**
	 * Reset to false when the server token exchange in LoginActivity fails.
	 */
	public boolean singleSignOnStarted = false;
	/**
	 * Non-null once the map screen has been launched; it stops the go2main path from launching it
	 * again until a logout clears it.
	 */
	public Intent mainActivityIntent = null;
	
	// UI components
	public View lay_userConnect, lay_userProfile ;
	public TextView txt_locoName ;
	public ImageButton button_go2main;
	public TextView txt_go2main;
	public ProgressBar button_progressbar;
	public WebImageView img_userPicture; 
	public LoginButton button_connect_facebook;
	
	public TextView txt_motto_loco8, txt_motto_loco8_subtitle;
	
	//menu items
	public int marketIcon = R.drawable.generic_icon_androidmarket_small;
	
	//fb sdk
	public AccessTokenTracker accessTokenTracker; //to track changes in the access token.
	public CallbackManager callbackManager;
	
	///////// BROADCAST RECEIVER //////////
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent myIntent) {
			// Null or action-less intents are logged and ignored.
			if (myIntent==null || TextUtils.isEmpty(myIntent.getAction())) {
				Log.wtf(TAG, "WTF!!! empty intentAction??");
				return;
			}
			if (AppContext.isDebugMode()) Log.d(TAG, "rcved broadcast. myIntent:"+(myIntent==null)+"|"+myIntent.getAction());
			// The flag is set true in onResume and false in onPause and onDestroy, so broadcasts
			// are acted on only while the screen is in front.
			if(!CommonUtils.getAppState(mContext)){
				Log.w(TAG, "App is in background -> SKIP!!!");
				return;
			}
			
			//******************
			//BCAST_CURRENTLOC
			//******************
			if ( AppContext.BCAST_CURRENTLOC.equals( myIntent.getAction() ) ) {
				// The point is read back from local storage, not from the broadcast intent's
				// extras.
				currentGeoPoint = CommonUtils.checkReload_currentGeoPoint(mContext);
				if (currentGeoPoint!=null) {
					if (AppContext.isDebugMode()) Log.d(TAG, "currentGeoPoint->"+currentGeoPoint);
					
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
			}
		}
    };
	
	///////////// ONCREATE OPTIONS MENU //////////////
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
    	// The store name is compared ignoring case; any unknown value falls back to the Android
    	// market icon.
    	if (AppContext.PACKAGE_APPSTORE.equalsIgnoreCase("AMAZON")) {
    		marketIcon = R.drawable.generic_icon_amazonappstore_small;
    	} else if (AppContext.PACKAGE_APPSTORE.equalsIgnoreCase("SAMSUNG")) {
    		marketIcon = R.drawable.generic_icon_samsungapps_small;
    	} else {
    		marketIcon = R.drawable.generic_icon_androidmarket_small;
    	}
    	
		// These item ids must match the cases in onOptionsItemSelected.
		menu.add(1, AppContext.MENU_TC, 1, R.string.menu_tc)
			.setIcon(R.drawable.generic_icon_tc_small);
		
		menu.add(1, AppContext.MENU_RATEAPP, 1, R.string.menu_rateapp)
			.setIcon(marketIcon);
		
		menu.add(Menu.NONE, AppContext.MENU_FAQ, Menu.NONE, R.string.menu_faq)
			.setIcon(R.drawable.generic_icon_faq_small);
		
		menu.add(Menu.NONE, AppContext.MENU_ABOUT, Menu.NONE, R.string.menu_about)
			.setIcon(R.drawable.generic_icon_information_small);
		
		
        return super.onCreateOptionsMenu(menu);
    
    }

	///////////////// OPTIONS ITEM SELECTED //////////////
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here return true; unknown ids are passed to the superclass.
        boolean returnVal = true;
        
        switch (item.getItemId()) {
            case AppContext.MENU_RATEAPP:
            	CommonUtils.go2AppStore(mContext);
            	break;
            case AppContext.MENU_ABOUT:
            	CommonUtils.showAboutPage(mContext);
            	break;
            case AppContext.MENU_FAQ:
            	CommonUtils.showFAQPage(mContext);
            	break;
            case AppContext.MENU_TC:
            	CommonUtils.showTCPage(mContext);
            	break;
            default:
                returnVal = super.onOptionsItemSelected(item);
        }
        return returnVal;
    }
	
	//////////////////// SCREEN ORIENTATION LOCK //////////////////////
	public int findLockOrientation() {
		// Portrait is the result whenever the display query throws.
		int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		
		try {
			Display display = this.getWindowManager().getDefaultDisplay();
			int rotation = display.getRotation();
			Point mSize = new Point();
			mSize.x = display.getWidth();
			mSize.y = display.getHeight();
			// At ROTATION_0 or 180 a wider-than-tall display means landscape; at 90 or 270 the
			// reading is inverted, so a 1080x1920 display at ROTATION_90 gives landscape.
			orientation = rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180 ?
			        mSize.x > mSize.y ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
			        mSize.x > mSize.y ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} catch (Exception ex) {
			Log.w(TAG, "findLockOrientation ex: "+ex.toString() );
		}
		
		return orientation;
	}
}
