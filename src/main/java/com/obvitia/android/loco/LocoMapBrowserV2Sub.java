/*
 * A map screen built on a Google Maps v2 fragment that shows the user's position as a marker,
 * offers a quick-action dropdown of discovery and explore filters, and handles logout and
 * app-store menu actions. setupMapView must run before the camera and marker methods, because they
 * all dereference mapViewV2. setupMapView also hands markersHolder, the marker-id map that
 * addCurrentLocation fills, to the info window adapter. Location fixes arrive as BCAST_CURRENTLOC
 * broadcasts: the receiver reloads currentGeoPoint and pushes it into the map's
 * CustomLocationSource. On the UI thread it then redraws the current-location marker and, when
 * POIs are attached to that point, shows a POI alert anchored to the profile button. Results go
 * back to the caller through setResult with an isLogout or isMapProblem extra, followed by finish.
 */
package com.obvitia.android.loco;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.location.Location;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;

import com.facebook.login.LoginManager;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.GeoPoint;
import com.obvitia.android.loco.common.AppContext;
import com.obvitia.android.loco.common.CommonUtils;
import com.obvitia.android.loco.common.MyOverlayItem;
import com.obvitia.android.loco.common.NotifierHelper;
import com.obvitia.android.loco.common.helpers.FacebookCommHelper;
import com.obvitia.android.loco.common.helpers.LocoApiDiscoveryHelper;
import com.obvitia.android.loco.common.helpers.LocoApiExploreHelper;
import com.obvitia.android.loco.common.helpers.LocoApiUserHelper;
import com.obvitia.android.loco.common.listeners.GenericRequestListener;
import com.obvitia.android.loco.common.location.MyGeoPoint;
import com.obvitia.android.loco.common.models.AppToken;
import com.obvitia.android.loco.common.models.Interaction;
import com.obvitia.android.loco.common.models.InteractionList;
import com.obvitia.android.loco.common.models.SnPoiMeta;
import com.obvitia.android.loco.common.models.SnPoiMetaList;
import com.obvitia.android.loco.common.quickaction.ActionItem;
import com.obvitia.android.loco.common.quickaction.QuickAction;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Registers itself as the map's marker-click and info-window-click listener in setupMapView.
 */
public class LocoMapBrowserV2Sub extends FragmentActivity implements
		GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {
	private static final String TAG = LocoMapBrowserV2Sub.class.getSimpleName();

	public Activity mActivity;
	public Context mContext;

	public AppToken appToken;

	public GoogleMap mapViewV2;

	public MyGeoPoint lastUsedGeoPoint;
	public MyGeoPoint currentGeoPoint;

	public Interaction interaction;
	
	public SnPoiMeta poiData;
	
	public CustomInfoWindowAdapter mCustomInfoWindowAdapter;

	ImageButton button_home;
	ImageButton button_search;
	ImageButton button_listview;
	ImageButton button_user_profile;
	ImageButton button_photobrowsing;

	ImageButton button_mapaction_satmode;

	View lay_header_data_actions;
	View lay_search_actions;

	public AlertDialog pickWhatDialog;
	public AlertDialog pickPoiDialog;

	public String actionType = "";
	public String actionCaller = "";
	public Interaction selectedInteraction;
	public String selectedInteractionId;
	public SnPoiMeta selectedSnPoiMeta;
	public String selectedSnPoiMetaId;

	AutoCompleteTextView input_search;

	boolean isAutoFocusCurrentLoc = true;
	boolean isUserDefinedLoc = false;

	LocoApiDiscoveryHelper mLocoApiDiscoveryHelper;
	LocoApiExploreHelper mLocoApiExploreHelper;
	public FacebookCommHelper mFacebookCommHelper;

	public QuickAction dropdownList;
	public QuickAction poiAlertAction;
	public ActionItem actionItem;
	public ActionItem selectedActionItem;
	public ActionItem poiAlertActionItem;

	public int marketIcon = R.drawable.generic_icon_androidmarket_small;

	public InteractionList mInteractionList;
	public SnPoiMetaList mSnPoiMetaList;

	public LinkedList<String> filterTagList = new LinkedList<String>();

	
	/**
	 * Keyed by Marker.getId(); the same map instance is handed to CustomInfoWindowAdapter in
	 * setupMapView, so both share its entries.
	 */
	Map<String, MyOverlayItem> markersHolder = new HashMap<String, MyOverlayItem>();
	/**
	 * The single marker for the user's position; addCurrentLocation replaces it with a new marker
	 * on each fix rather than moving it.
	 */
	Marker currentLocMarker = null;
	/**
	 * When true, the next successful addCurrentLocation dismisses the application's progress
	 * dialog, clears this flag and moves the camera to the new position, so that happens once per
	 * wait.
	 */
	boolean WAITING4LOCATION = false;
	
	/**
	 * A LocationSource whose fixes are pushed in by hand through onLocationChanged instead of
	 * coming from a provider; the map's listener receives them only between activate and
	 * deactivate and while not paused.
	 */
	public static class CustomLocationSource implements LocationSource,
			LocationSource.OnLocationChangedListener {
		private final String TAG = "CustomLocationSource";
		private boolean mPaused;
		private OnLocationChangedListener mListener;

		@Override
		public void activate(OnLocationChangedListener listener) {
			mListener = listener;
		}

		@Override
		public void deactivate() {
			mListener = null;
		}

		public void onPause() {
			mPaused = true;
		}

		public void onResume() {
			mPaused = false;
		}

		@Override
		public void onLocationChanged(Location location) {
			if (AppContext.isDebugMode())
				Log.d(TAG, ">> onLocationChanged: " + location.getLatitude()
						+ "," + location.getLongitude());

			// Drops the fix when the map has deactivated the source (listener null) or when
			// onPause was called without a later onResume.
			if (mListener != null && !mPaused)
				mListener.onLocationChanged(location);
		}
	}

	
	/**
	 * Handles location broadcasts; all UI work is posted through mActivity.runOnUiThread, so
	 * mActivity must be set before any broadcast arrives.
	 */
	public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent myIntent) {
			if (myIntent != null
					&& !TextUtils.isEmpty(myIntent.getAction()) == true) {
				if (AppContext.isDebugMode())
					Log.d(TAG,
							"rcved broadcast. myIntent:" + (myIntent == null)
									+ "|" + myIntent.getAction());

				// Broadcasts received while getAppState reports the app as inactive are ignored,
				// so no marker or popup is created then.
				if (!CommonUtils.getAppState(mContext)) {
					Log.w(TAG, "App is in background -> SKIP!!!");
					return;
				}
				if (AppContext.BCAST_CURRENTLOC.equals(myIntent.getAction())) {
					// The fresh point is read back from CommonUtils storage rather than from the
					// intent; the map is updated only when it holds a non-empty latitude and
					// longitude.
					currentGeoPoint = CommonUtils
							.checkReload_currentGeoPoint(mContext);
					if (currentGeoPoint != null
							&& currentGeoPoint.isNotEmptyLatLng() == true) {
						if (AppContext.isDebugMode())
							Log.d(TAG, "currentGeoPoint->" + currentGeoPoint);
						// Null until setupMapView has created a usable map, so the source update
						// is skipped before then; the marker below is still attempted and any
						// failure is logged inside addCurrentLocation.
						if (mCustomLocationSource != null)
							mCustomLocationSource
									.onLocationChanged(currentGeoPoint
											.createLocation_fromThis());

						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								addCurrentLocation();
								// preparePoiAlertAction reads getPoi(0), so this size check is
								// what keeps it from running on an empty list.
								if (currentGeoPoint.mSnPoiMetaList.size() > 0) {
									preparePoiAlertAction();
									poiAlertAction
											.show(button_user_profile);
								}
							}
						});
						
					}
				}
			} else {
				Log.wtf(TAG, "WTF!!! empty intentAction??");
			}
		}
	};

	CustomLocationSource mCustomLocationSource;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Picks the rate-app icon from the store the build targets; any value other than AMAZON or
		// SAMSUNG, compared case-insensitively, gets the generic Android market icon.
		if (AppContext.PACKAGE_APPSTORE.equalsIgnoreCase("AMAZON"))
			marketIcon = R.drawable.generic_icon_amazonappstore_small;
		else if (AppContext.PACKAGE_APPSTORE.equalsIgnoreCase("SAMSUNG"))
			marketIcon = R.drawable.generic_icon_samsungapps_small;
		else
			marketIcon = R.drawable.generic_icon_androidmarket_small;
		
		// Change-user and rate-app go in group 1 with order 1, FAQ and about in group 0 with order
		// 0, so the latter two sort first.
		menu.add(1, AppContext.MENU_CHANGEUSER, 1,
				R.string.menu_changeuser).setIcon(
				R.drawable.generic_icon_changeuser_small);
		menu.add(1, AppContext.MENU_RATEAPP, 1,
				R.string.menu_rateapp).setIcon(marketIcon);
		menu.add(0, AppContext.MENU_FAQ, 0,
				R.string.menu_faq).setIcon(R.drawable.generic_icon_faq_small);
		menu.add(0, AppContext.MENU_ABOUT, 0,
				R.string.menu_about).setIcon(
				R.drawable.generic_icon_information_small);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case AppContext.MENU_ABOUT:
			CommonUtils.showAboutPage(mContext);
			break;
		case AppContext.MENU_CHANGEUSER:
			// Without a stored user id the item does nothing, yet still falls through to return
			// true, so the selection counts as handled.
			if(appToken != null && !TextUtils.isEmpty(appToken.userid))
				askUserBeforeLogout_Facebook();
			break;
		case AppContext.MENU_RATEAPP:
			CommonUtils.go2AppStore(mContext);
			break;
		case AppContext.MENU_TC:
			CommonUtils.showTCPage(mContext);
			break;
		case AppContext.MENU_FAQ:
			CommonUtils.showFAQPage(mContext);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void askUserBeforeLogout_Facebook() {
		
		// The message is parsed as HTML, and setCancelable(false) means back or an outside tap
		// cannot close it; only yes or no dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final String alertMsg = getString(R.string.fblogout_warning);
		builder.setMessage(Html.fromHtml(alertMsg))
				.setCancelable(false)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						doFacebookLogout();
					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.setTitle(getString(R.string.fblogout_warning_title));
		builder.setIcon(R.drawable.generic_icon_warning);
		Dialog alert = builder.create();
		alert.show();
	}

	private void doFacebookLogout(){
		// Logs out of the Facebook SDK first, then asks the server to deauthorize the current
		// token; the listener is empty and any exception from that request is swallowed, so the
		// local cleanup below runs whether or not the request can be made.
		LoginManager.getInstance().logOut();

		try {
			LocoApiUserHelper mLocoApiUserHelper = new LocoApiUserHelper(mContext,
					mActivity, appToken);
			mLocoApiUserHelper
					.deauthorizeAppToken(new GenericRequestListener() {
			});
		} catch (Exception e) {}
		
		// Replaces the in-memory token with a fresh AppToken, then wipes cookies, the stored token
		// and the stored user.
		appToken = new AppToken();
		CommonUtils.clearCookies(mContext);
		CommonUtils.remove_appToken(mContext);
		CommonUtils.remove_appUser(mContext);
		
		// The current position is read before clearCacheFu and saved back after it, so it carries
		// over the cache clear; if nothing could be read, it is loaded again afterwards.
		currentGeoPoint = CommonUtils.checkReload_currentGeoPoint(mContext);
		// /reset current position (loco)
		CommonUtils.clearCacheFu(mContext);
		CommonUtils.save_currentGeoPoint(mContext, currentGeoPoint);
		if (currentGeoPoint == null)
			currentGeoPoint = CommonUtils.checkReload_currentGeoPoint(mContext);
		
		// The caller learns of the logout through the result intent's isLogout extra, and the
		// activity finishes right after the toast.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NotifierHelper.displayToast(mContext,
						getString(R.string.toast_logoutuser_success),
						NotifierHelper.TOAST.LENGTH_SHORT,
						NotifierHelper.TOAST.TYPE_SUCCESS);
				
				Intent mIntent = new Intent();
				mIntent.setAction(AppContext.INTENT_ACTIONNAME_MAINACTIVITY);
				mIntent.putExtra("isLogout", true);
				setResult(Activity.RESULT_OK, mIntent);
				
				finish();
			}
		});
		
	}
	
	
	public void onClick_mapFilterButton(View v, String what) {
	}
	
	public void onClick_mapFilterButton(String buttonTag, String what) {
	}
	
	/**
	 * Each action id is the hashCode of an APPMAIN_ACTION_DROPDOWN constant, and the click handler
	 * below compares selectedActionItem's id against those same hashCodes to tell the entries
	 * apart.
	 */
	public void prepareDropdownAction() {
		dropdownList = new QuickAction(mContext, QuickAction.ANIM_GROW_FROM_CENTER);

		// add action items into QuickAction
		actionItem = new ActionItem(
				AppContext.APPMAIN_ACTION_DROPDOWN.DISCOVERY_SOCIAL
						.hashCode(), getString(R.string.appmain_filter_drowdown_discovery_social),
						getString(R.string.appmain_filter_drowdown_subtitle_discovery_social),
						getResources().getDrawable(R.drawable.placeholder_discovery_social));
		dropdownList.addActionItem(actionItem);

		actionItem = new ActionItem(
				AppContext.APPMAIN_ACTION_DROPDOWN.DISCOVERY_PHOTOS
						.hashCode(), getString(R.string.appmain_filter_drowdown_discovery_photos),
						getString(R.string.appmain_filter_drowdown_subtitle_discovery_photos),
						getResources().getDrawable(R.drawable.placeholder_discovery_photos2));
		dropdownList.addActionItem(actionItem);

		actionItem = new ActionItem(
				AppContext.APPMAIN_ACTION_DROPDOWN.DISCOVERY_EVENTS
						.hashCode(), getString(R.string.appmain_filter_drowdown_discovery_events),
						getString(R.string.appmain_filter_drowdown_subtitle_discovery_events),
						getResources()
						.getDrawable(R.drawable.placeholder_discovery_events));
		dropdownList.addActionItem(actionItem);

		actionItem = new ActionItem(
				AppContext.APPMAIN_ACTION_DROPDOWN.EXPLORE_INTERACTIONS
						.hashCode(), getString(R.string.appmain_filter_drowdown_explore_interactions),
						getString(R.string.appmain_filter_drowdown_subtitle_explore_interactions),
						getResources().getDrawable(
								R.drawable.placeholder_explore_interactions));
		dropdownList.addActionItem(actionItem);

		// on quickAction dismiss
		dropdownList.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		// set on item click listener for quickAction widget
		dropdownList
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction source, int pos,
							int actionId) {
						// here we can filter which action item was clicked
						selectedActionItem = dropdownList.getActionItem(pos);
						
						// The connectivity check runs before any user check, so an offline tap
						// only shows the no-internet toast.
						if(!CommonUtils.checkInternetConnection(mContext)){
							NotifierHelper.displayToast(mContext,
									mContext
											.getString(R.string.nointernet_info),
									NotifierHelper.TOAST.LENGTH_LONG,
									NotifierHelper.TOAST.TYPE_WARN);
							return;
						}
						
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Social and events need a Loco user unless
								// shouldAllowNonUserRequest returns true; photos and interactions
								// need a Facebook user and then a Loco user, each failure showing
								// its own toast.
								if (AppContext.APPMAIN_ACTION_DROPDOWN.DISCOVERY_SOCIAL
										.hashCode() == selectedActionItem
										.getActionId()
										|| AppContext.APPMAIN_ACTION_DROPDOWN.DISCOVERY_EVENTS
												.hashCode() == selectedActionItem
													.getActionId()
													){
									if(!CommonUtils.isValid_LocoUser(appToken, mContext)
											&& !CommonUtils.shouldAllowNonUserRequest(mContext)
											){
										NotifierHelper.displayToast(mContext,
												 mContext.getString(R.string.toast_error_user_nouser),
												NotifierHelper.TOAST.LENGTH_LONG,
												NotifierHelper.TOAST.TYPE_WARN);
										return;
									}
								} else {
									if(!CommonUtils.isValid_FacebookUser(appToken, mContext)){
										NotifierHelper.displayToast(mContext,
												mContext.getString(R.string.toast_error_user_nouser),
												NotifierHelper.TOAST.LENGTH_SHORT,
												NotifierHelper.TOAST.TYPE_WARN);
										return;
									}
									if (!CommonUtils.isValid_LocoUser(appToken, mContext)){
										NotifierHelper.displayToast(mContext,
												mContext
														.getString(R.string.toast_error_user_nolocouser),
												NotifierHelper.TOAST.LENGTH_LONG,
												NotifierHelper.TOAST.TYPE_WARN);
										return;
									}
								}
								
								// Maps the chosen id to its button-tag string and routes it
								// through the String overload of onClick_mapFilterButton with an
								// empty what argument.
								if(AppContext.APPMAIN_ACTION_DROPDOWN.DISCOVERY_SOCIAL
										.hashCode() == selectedActionItem.getActionId()
										){
									onClick_mapFilterButton(
											getString(R.string.mapbrowser_buttontag_discovery_social),
											"");
								} else if (AppContext.APPMAIN_ACTION_DROPDOWN.DISCOVERY_PHOTOS
										.hashCode() == selectedActionItem.getActionId()
										) {
									onClick_mapFilterButton(
											getString(R.string.mapbrowser_buttontag_discovery_photos),
											"");
								} else if (AppContext.APPMAIN_ACTION_DROPDOWN.DISCOVERY_EVENTS
										.hashCode() == selectedActionItem.getActionId()
										) {
									onClick_mapFilterButton(
											getString(R.string.mapbrowser_buttontag_discovery_events),
											"");
								} else if (AppContext.APPMAIN_ACTION_DROPDOWN.EXPLORE_FRIENDS
										.hashCode() == selectedActionItem.getActionId()
										) {
									onClick_mapFilterButton(
											getString(R.string.mapbrowser_buttontag_explore_friends),
											"");
								} else if (AppContext.APPMAIN_ACTION_DROPDOWN.EXPLORE_INTERACTIONS
										.hashCode() == selectedActionItem.getActionId()
										) {
									onClick_mapFilterButton(
											getString(R.string.mapbrowser_buttontag_explore_interactions),
											"");
								}
							}
						});
					}
				});
	}

	public void refreshMapOverlays() {
	}

	public void checkAndInit(String caller) {
	}

	public void prepareMapOverlays() {
	}
	
	public void setProgressBarVisibility(int state) {
	}
	
	public void poiSearchInput(String inputTxt) {
	}
	public void poiSearchInput(String inputTxt, Object poi) {
	}

	public void clearMapOverlays() {
	}

	/**
	 * Fetches the map from the mapviewV2 fragment only once; later calls reuse mapViewV2 and just
	 * reapply the settings below.
	 */
	public void setupMapView() {
		if (mapViewV2 == null) {
			mapViewV2 = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mapviewV2)).getMap();
		}

		// Without a map the activity finishes at once, returning RESULT_OK with an isMapProblem
		// extra so the caller can tell this exit apart.
		if (mapViewV2 == null) {
			
			Intent mIntent = new Intent();
			mIntent.setAction(AppContext.INTENT_ACTIONNAME_MAINACTIVITY);
			mIntent.putExtra("isMapProblem", true);
			setResult(Activity.RESULT_OK, mIntent);
			finish();
			
		} else {
			int MAP_TYPE = GoogleMap.MAP_TYPE_NORMAL;
			
			// Hybrid imagery is used only when the satellite button's tag equals the satmode_on
			// string; appending an empty string turns a null tag into text instead of throwing,
			// but button_mapaction_satmode itself must already be assigned.
			if (getString(R.string.mapbrowser_buttontag_satmode_on)
					.equalsIgnoreCase(button_mapaction_satmode.getTag()+"")){
				MAP_TYPE = GoogleMap.MAP_TYPE_HYBRID;
			} 
			mapViewV2.setMapType(MAP_TYPE);
			
			// The built-in my-location layer is turned off; CustomLocationSource is still
			// installed so fixes from the broadcast receiver can be passed to the map.
			mapViewV2.setMyLocationEnabled(false);

			// Location updates are fed through our own source instead of the built-in one
			mCustomLocationSource = new CustomLocationSource();
			mapViewV2.setLocationSource(mCustomLocationSource);
			
			mapViewV2.setOnMarkerClickListener(this);
			mapViewV2.setOnInfoWindowClickListener(this);
			mCustomInfoWindowAdapter = new CustomInfoWindowAdapter(mActivity, mContext, markersHolder);
			mapViewV2.setInfoWindowAdapter(mCustomInfoWindowAdapter);
		}

	}

	public void go2CurrentLocation() {
		// Does nothing until a non-empty position is known; re-shows the current-location marker
		// if it had been hidden.
		if (currentGeoPoint != null && currentGeoPoint.isEmptyLatLng() == false) {
			go2Location(currentGeoPoint.getLatitude_asDouble(),
					currentGeoPoint.getLongitude_asDouble());

			if(currentLocMarker != null && currentLocMarker.isVisible() == false)
				currentLocMarker.setVisible(true);
		}
	}


	public void go2Location(Double lat, Double lng) {
		if (lat != null && lng != null) {

			// Each jump uses a fixed camera of zoom 14.5, bearing 0 (north up) and a 30-degree
			// tilt, whatever the previous camera was; a null coordinate skips the move entirely.
			CameraPosition TARGET_POSITION = new CameraPosition.Builder()
					.target(new LatLng(lat, lng)).zoom(14.5f).bearing(0)
					.tilt(30).build();
			changeCamera(
					CameraUpdateFactory.newCameraPosition(TARGET_POSITION),
					new GoogleMap.CancelableCallback() {

						@Override
						public void onFinish() {
						}

						@Override
						public void onCancel() {
						}
					});
		}
	}

	/**
	 * Passes a null callback, so nothing is notified when the animation ends or is cancelled.
	 */
	public void changeCamera(CameraUpdate update) {
		changeCamera(update, null);
	}

	public void changeCamera(CameraUpdate update, GoogleMap.CancelableCallback callback) {
		// With the flag set to true, each update goes through animateCamera; mapViewV2 must be
		// non-null or this throws.
		boolean animated = true; // use animation or not

		if (animated) {
			mapViewV2.animateCamera(update, callback);
		} else {
			mapViewV2.moveCamera(update);
		}

	}
	
	/**
	 * Rebuilds the current-location marker from currentGeoPoint; any exception, for example a null
	 * mapViewV2 before setupMapView, is logged and swallowed so callers such as the broadcast
	 * receiver carry on.
	 */
	public void addCurrentLocation(){
		try {
			if(currentGeoPoint != null && currentGeoPoint.isNotEmptyLatLng() == true){
				String currentAdd = currentGeoPoint.getCurrentAddress();
				
				String mainTxt = mContext
						.getString(R.string.map_overlay_currentloc_title);
				String subTxt = "";
				
				// Uses the resolved address as the snippet when present, otherwise the generic
				// current-location text formatted with an empty argument.
				if(!TextUtils.isEmpty(currentAdd))
					subTxt = currentAdd;
				else
					subTxt = mContext
						.getString(R.string.map_overlay_currentloc_text, "");
				
				// The coordinates take a string round trip, e.g. 48.2 and 16.37 become "48.2" and
				// "16.37" before createGeoPoint_fromInput builds the GeoPoint.
				GeoPoint point1 = MyGeoPoint.createGeoPoint_fromInput(currentGeoPoint.getLatitude_asDouble()+"", currentGeoPoint.getLongitude_asDouble()+"");
				
				MyOverlayItem overlayItem = new MyOverlayItem(point1, mainTxt,
						subTxt);
				overlayItem.setIsCurrentLoc(true);
				overlayItem.setTag("CURRENTLOC");
				overlayItem.mSnPoiMeta = currentGeoPoint.createSnPoiMeta_fromThis();
				
				// A visible old marker is taken out of both markersHolder and the map before the
				// new one is added, so the holder keeps no entry for a removed marker.
				if(currentLocMarker != null && currentLocMarker.isVisible()){
					if(markersHolder.containsKey(currentLocMarker.getId()))
						markersHolder.remove(currentLocMarker.getId());
					currentLocMarker.remove();
				}
				
				currentLocMarker = mapViewV2.addMarker(new MarkerOptions()
						.position(new LatLng(currentGeoPoint.getLatitude_asDouble(), currentGeoPoint.getLongitude_asDouble()))
						.title(mainTxt)
						.snippet(subTxt)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.marker_icon_currentloc_small)));
				if (currentLocMarker != null)
					currentLocMarker.setVisible(true);
				
				overlayItem.marker = currentLocMarker;
				// Registered under the new marker's id, which is how the shared holder links a map
				// marker back to its overlay item and POI data.
				markersHolder.put(currentLocMarker.getId(),
						overlayItem);
				
				if(WAITING4LOCATION == true){
					MainApplication mMainApplication = ((MainApplication) mContext
							.getApplicationContext());
					mMainApplication.dismissProgressDialog();
					WAITING4LOCATION = false;
					go2CurrentLocation();
				}
			}
			
		} catch (Exception e) {
			Log.w(TAG, "wtf!->"+e.toString());
		}
	}
	
	public void displayTagLocoActionView(Object poi){
	}
	
	/**
	 * Precondition: currentGeoPoint must be non-null with at least one POI in mSnPoiMetaList,
	 * since the first POI names the item and is attached to it.
	 */
	public void preparePoiAlertAction(){
		
		if(!CommonUtils.getAppState(mContext)){
			if (AppContext.isDebugMode()) Log.d(TAG, "SKIP!! App is not active");
			return;
		}
		
		// A popup still on screen is dismissed before the field is replaced, so it is not left
		// showing.
		if (poiAlertAction != null && poiAlertAction.getActionItems().size() > 0
				&& poiAlertAction.isActionVisible()) {
			poiAlertAction.dismissAction();
		}

		final String mainTxt = getString(
				R.string.appmain_filter_poialert_maintxt,
				currentGeoPoint.mSnPoiMetaList.getPoi(0).getPoiName());

		poiAlertAction = new QuickAction(mContext, QuickAction.ANIM_GROW_FROM_RIGHT);

		// Builds a single item whose title names the first POI and whose attachedSnPoiMeta carries
		// that POI for the click handler.
		poiAlertActionItem = new ActionItem(AppContext.APPMAIN_ACTION_POIALERT,
				mainTxt, getResources()
						.getDrawable(R.drawable.placeholder_discovery_social));

		poiAlertActionItem.setSubtitle(getString(R.string.appmain_filter_poialert_subtxt));
		poiAlertActionItem
				.attachedSnPoiMeta = currentGeoPoint.mSnPoiMetaList.getPoi(0);

		poiAlertAction.addActionItem(poiAlertActionItem);

		poiAlertAction
				.setAnimStyle(QuickAction.ANIM_GROW_FROM_LEFT);

		// set on item click listener for quickAction widget
		poiAlertAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction source, int pos,
							int actionId) {

						// Reads the POI back from the clicked item rather than from
						// currentGeoPoint, so a later reassignment of currentGeoPoint does not
						// change which POI a click opens.
						ActionItem actionItem = poiAlertAction
								.getActionItem(pos);

						if (AppContext.isDebugMode())
							Log.d(TAG,
									"actionItem.attachedSnPoiMeta -> "
											+ actionItem.attachedSnPoiMeta);
						
						
						displayTagLocoActionView(actionItem.attachedSnPoiMeta);
					}
				});
		
	}
	

	/**
	 * Returning false leaves the map's default handling in place, which centres on the marker and
	 * opens its info window.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
			
	}
	
	
	/**
	 * Returns an ActivityInfo orientation constant derived from the display rotation and its
	 * getWidth and getHeight; on any exception it falls back to portrait.
	 */
	public int findLockOrientation(){
		
		int LOCK_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; 

		try {
			Display display = getWindowManager().getDefaultDisplay(); 
			int rotation = display.getRotation();
			Point size = new Point();
	        size.x = display.getWidth();
	        size.y = display.getHeight();
	        
	        // pick the lock from the current rotation and screen proportions
	        if (rotation != Surface.ROTATION_0
	        		&& rotation != Surface.ROTATION_180) {
	        	if (size.x > size.y)
	        		LOCK_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	        	else
	        		LOCK_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	        } else if (size.x > size.y) {
	        	LOCK_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	        } else {
	        	LOCK_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	        }
				
		} catch (Exception e) {
			Log.w(TAG,"findLockOrientation ex: "+e.toString());
		}
		
		return LOCK_ORIENTATION;
	}
	
}
