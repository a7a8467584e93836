/*
 * Shows points of interest or user interactions as markers on a map fragment, loading them from
 * the launching intent or from discovery and explore requests, and opens dialogs for picking,
 * searching, photo browsing and acting on a place. onCreate resolves the token, location and POI
 * extras, builds the two API helpers, wires the views and calls checkAndInit, which draws whatever
 * data arrived with the intent. A filter request replaces the shared mSnPoiMetaList or
 * mInteractionList, then prepareMapOverlays rebuilds every marker on the UI thread and records
 * each one in markersHolder under its marker id. Search, info-window clicks and the info-window
 * adapter all use markersHolder to map a marker back to its data. The two lists are alternatives:
 * prepareMapOverlays draws POIs whenever any exist and draws interactions only when the POI list
 * is empty.
 */
package com.obvitia.android.loco;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.GeoPoint;
import com.obvitia.android.loco.common.AppContext;
import com.obvitia.android.loco.common.AppContext.FILTER;
import com.obvitia.android.loco.common.CommonUtils;
import com.obvitia.android.loco.common.ListRowData;
import com.obvitia.android.loco.common.MyOverlayItem;
import com.obvitia.android.loco.common.NotifierHelper;
import com.obvitia.android.loco.common.NotifierHelper.TOAST;
import com.obvitia.android.loco.common.helpers.GenericActionsHelper;
import com.obvitia.android.loco.common.helpers.LocoApiDiscoveryHelper;
import com.obvitia.android.loco.common.helpers.LocoApiExploreHelper;
import com.obvitia.android.loco.common.helpers.PopOverActionsHelper;
import com.obvitia.android.loco.common.listeners.GenericDialogListener;
import com.obvitia.android.loco.common.listeners.GenericRequestListener;
import com.obvitia.android.loco.common.location.MyGeoPoint;
import com.obvitia.android.loco.common.models.AppToken;
import com.obvitia.android.loco.common.models.BaseLocations;
import com.obvitia.android.loco.common.models.BaseMeta.InteractionType;
import com.obvitia.android.loco.common.models.BaseMeta.LocType;
import com.obvitia.android.loco.common.models.Interaction;
import com.obvitia.android.loco.common.models.InteractionList;
import com.obvitia.android.loco.common.models.ResponseMeta;
import com.obvitia.android.loco.common.models.SnPoiMeta;
import com.obvitia.android.loco.common.models.SnPoiMetaList;
import com.obvitia.android.loco.common.quickaction.QuickAction;

/**
 * Most of the state used here, such as mapViewV2, markersHolder, the two data lists, the dialogs,
 * the buttons and selectedActionItem, comes from LocoMapBrowserV2Sub, which shares it with this
 * class.
 */
public class LocoMapBrowserV2 
extends LocoMapBrowserV2Sub 
{
	/**
	 * Log tag taken from the class's simple name, so it follows a rename of the class.
	 */
	public static final String TAG = LocoMapBrowserV2.class.getSimpleName();
	
	/**
	 * Created lazily in onResume and replaced by a fresh instance on every prepareMapOverlays, so
	 * the popover tour checks always run against a live helper.
	 */
	PopOverActionsHelper mPopOverActionsHelper;
	/**
	 * Written only by poiSearchInput. After a call with a poi, at most one of this and
	 * pickedSnPoiMeta is set, and a call without a poi clears both before the marker lookup.
	 */
	Interaction pickedInteraction;
	SnPoiMeta pickedSnPoiMeta;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run before setContentView and the fragment lookup below, because the
		// support fragment manager is set up there.
		super.onCreate(savedInstanceState);

        //lock orientation
		setRequestedOrientation(this.findLockOrientation());
		
		// Hands the caller an OK result with action MAINACTIVITY when this screen goes away. A
		// logout or a map problem sets its own result later.
		Intent mIntent = new Intent();
		mIntent.setAction(AppContext.INTENT_ACTIONNAME_MAINACTIVITY);
		setResult(Activity.RESULT_OK, mIntent);
		
		// init params
    	mContext = this;
    	// Both fields point at this activity; the helpers and every anonymous listener below reach
    	// the activity through them rather than through an outer-class reference.
    	mActivity = this;
    	
    	// try to read EXTRA
		try{
			// The whole extras block sits in one try, so a bad cast or a missing class only logs a
			// warning, and the null checks after the block supply defaults.
			Bundle extras = this.getIntent().getExtras();
			if (extras!=null) {
				
				// from
				if(extras.containsKey("actionCaller")){
					// An absent caller becomes an empty string rather than null, so later string
					// comparisons on actionCaller do not need a null check.
					this.actionCaller = extras.getString("actionCaller");
				}else{
					this.actionCaller = "";
				}
				if(AppContext.isDebugMode())Log.d(TAG, "actionType->"+this.actionType +" |actionCaller:"+this.actionCaller);
				
				// appToken
				this.appToken = extras.containsKey(AppContext.INTENT_EXTRA_APPTOKEN) ? (AppToken)extras.getSerializable(AppContext.INTENT_EXTRA_APPTOKEN) : null;
				// A token that is missing, or present with an empty token string, is replaced by
				// the reload from CommonUtils.checkReload_appToken, which may itself return null.
				if(this.appToken==null || TextUtils.isEmpty(this.appToken.token)){
					this.appToken = CommonUtils.checkReload_appToken(mContext);
				}
				if(AppContext.isDebugMode())Log.d(TAG, "appToken->"+this.appToken );
				
				// current location
				this.currentGeoPoint = extras.containsKey(AppContext.INTENT_EXTRA_CURRENTLOC) ? (MyGeoPoint)extras.getSerializable(AppContext.INTENT_EXTRA_CURRENTLOC) : null;
				// The location can still be null after this reload; onResume retries and shows the
				// waiting dialog in that case.
				if(this.currentGeoPoint==null){
					this.currentGeoPoint = CommonUtils.checkReload_currentGeoPoint(mContext);
				}
				if(AppContext.isDebugMode())Log.d(TAG, "currentGeoPoint->"+this.currentGeoPoint);
				
				// The single-POI extra takes precedence over the multi extra when both are
				// present, and it is wrapped in a one-item list so that the rest of the class only
				// ever deals with lists.
				if(extras.containsKey(AppContext.INTENT_EXTRA_POIDATA_SINGLE)){
					this.poiData = (SnPoiMeta) extras.getSerializable(AppContext.INTENT_EXTRA_POIDATA_SINGLE);
					if(this.poiData!=null){
						this.mSnPoiMetaList = new SnPoiMetaList();
						this.mSnPoiMetaList.addPoi(poiData);
					}
				}else if(extras.containsKey(AppContext.INTENT_EXTRA_POIDATA_MULTI)){
					// The multi extra is used as given; a null value here is replaced by an empty
					// list just after the try block.
					this.mSnPoiMetaList = (SnPoiMetaList) extras.getSerializable(AppContext.INTENT_EXTRA_POIDATA_MULTI);
				}
				if(AppContext.isDebugMode())Log.d(TAG, "(fromEXTRA) mSnPoiMetaList->"+this.mSnPoiMetaList);
				
			}
			
		}catch(Exception ex){
			Log.w(TAG, "error onCreate!!! -> "+ex.toString());
		}
		
		// init partially filled objects
		if(this.mSnPoiMetaList==null){ this.mSnPoiMetaList = new SnPoiMetaList(); }
		if(this.mInteractionList==null){ this.mInteractionList = new InteractionList(); }
		
		// The helpers are given the token and location resolved above; they are created once here
		// and reused by every filter request.
		this.mLocoApiDiscoveryHelper = new LocoApiDiscoveryHelper(mContext, mActivity, appToken, currentGeoPoint);
		this.mLocoApiExploreHelper = new LocoApiExploreHelper(mContext, mActivity, appToken, currentGeoPoint);	
        
        // The broadcast receiver listens for current-location updates. It is registered before the
        // layout is set and is unregistered in onDestroy, and the two calls must stay paired.
        IntentFilter filter = new IntentFilter();
		filter.addAction(AppContext.BCAST_CURRENTLOC);
		registerReceiver(mBroadcastReceiver, filter);
		
		// then set view
        setContentView(R.layout.activity_locomapbrowser_v2);  
      
        // Starts polling for location after the content view exists, so any location broadcast
        // that arrives has views to update.
        CommonUtils.startLocPoller(mContext);
		
        // The search bar stays hidden until the searchtext tag is pressed, and it is hidden again
        // when a text search runs.
        lay_search_actions = findViewById(R.id.lay_search_actions);
        input_search = (AutoCompleteTextView)findViewById(R.id.input_search);
        lay_search_actions.setVisibility(View.GONE);
		
        // The header actions stay hidden until prepareMapOverlays has drawn a result set and makes
        // them visible.
        lay_header_data_actions = findViewById(R.id.lay_header_data_actions);
        lay_header_data_actions.setVisibility(View.GONE);
		
        
		// MAP buttons
		this.button_mapaction_satmode = (ImageButton)findViewById(R.id.button_mapaction_satmode);
		
		// The visibility of the photo-browsing, search and list buttons is switched per selected
		// dropdown action at the end of prepareMapOverlays.
		this.button_photobrowsing = (ImageButton)findViewById(R.id.button_photobrowsing);
		this.button_search = (ImageButton)findViewById(R.id.button_search);
        this.button_listview = (ImageButton)findViewById(R.id.button_listview);
        this.button_user_profile = (ImageButton)findViewById(R.id.button_user_profile);
		
		// init mapview
        // Getting a reference to the map
    	SupportMapFragment mapFragment = 
    			((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapviewV2));
      
    	this.mapViewV2 = mapFragment.getMap();
		
		//sys: init important view
		this.setupMapView();
		
		//playapp: prepare action dropdown
		this.prepareDropdownAction();
		
		//sys: init important data
		this.checkAndInit("onCreate");
		
		// Records one page view for the map screen each time the activity is created.
		CommonUtils.trackPageView(mContext, AppContext.GOOGLE_TRACKER_PAGE_MAPBROWSER);
	}	

	@Override
	protected void onResume() {
		// The app state is set to true here and to false in onPause, so the flag follows whether
		// this screen is in the foreground.
		super.onResume();
		CommonUtils.setAppState(mContext, true);
		
		// A reload is tried only when no location is held yet. If the reload also yields nothing,
		// or a point with empty lat/lng, WAITING4LOCATION is raised and a blocking progress dialog
		// is shown.
		if(this.currentGeoPoint==null){
	    	this.currentGeoPoint = CommonUtils.checkReload_currentGeoPoint(mContext);
	    	if(this.currentGeoPoint==null || this.currentGeoPoint.isEmptyLatLng()){
	    		WAITING4LOCATION = true;
	    		((MainApplication) mContext.getApplicationContext()).displayProgressDialog(mContext, AppContext.PROGRESS_DIALOG.LOCO_WAITING4LOCATION);
	    	}
	    }
		
		// launch dropdown
		try{
			// The helper is built once and then reused across resumes, until prepareMapOverlays
			// replaces it.
			if(this.mPopOverActionsHelper==null){ this.mPopOverActionsHelper = new PopOverActionsHelper(mContext, mActivity); }
			// Shows the dropdown popover anchored to the dropdown button inside lay_wrapper; any
			// failure is only logged, so resuming never stops on it.
			this.mPopOverActionsHelper.checkDisplayPopOver(AppContext.POPOVER_ACTION.MAP_DROPDOWN, R.id.lay_wrapper, R.id.button_appmain_action_dropdown);
			
		}catch(Exception ex){
			Log.w(TAG, ">>> ex: "+ex.toString()+" |\ufffdwhile autostart dropdown!");
		}
	}
	
	@Override
	protected void onPause() {
		if(AppContext.isDebugMode())Log.d(TAG, "onPause()");
		// The app state is cleared before super.onPause, the reverse of the order used in
		// onResume.
		CommonUtils.setAppState(mContext, false);
		super.onPause();
	}
	
	@Override
    protected void onDestroy() {
		if(AppContext.isDebugMode())Log.d(TAG, "onDestroy()");
		
		// Counterpart of registerReceiver in onCreate. Unregistering a receiver that was never
		// registered throws, so both calls must stay in step.
		unregisterReceiver(mBroadcastReceiver);
		
		// The data references are dropped on destroy, and the adapter's markersHolder is cut
		// before the adapter itself so the map held by the adapter is released too.
		this.appToken = null;
		this.currentGeoPoint = null;
		this.mSnPoiMetaList = null;
		this.mInteractionList = null;
		if(mCustomInfoWindowAdapter!=null){
			mCustomInfoWindowAdapter.markersHolder = null;
			mCustomInfoWindowAdapter = null;
		}
		
		super.onDestroy();
	}
	
	// =================================================== //
	// == MARK:			--- initialize ---				== //
	// =================================================== //
	
	@Override
	public void checkAndInit(String caller){
		// The caller string is used only for this debug log.
		if(AppContext.isDebugMode())Log.d(TAG, caller+": checkAndInit()");
		
		// Without a connection only a warning toast is shown: no markers are drawn, no location is
		// saved and the camera does not move.
		if(!CommonUtils.checkInternetConnection(mContext)){
			NotifierHelper.displayToast(mContext, getString(R.string.nointernet_info), TOAST.LENGTH_SHORT, TOAST.TYPE_WARN);
		}else{
			
			// Only a non-empty POI list triggers a full redraw here. With an empty POI list only
			// the current-location marker is added, even when interactions are present.
			if(mSnPoiMetaList.size() > 0){ this.prepareMapOverlays(); }
			this.addCurrentLocation();
			// The current location is stored as the last used point before the camera is moved to
			// it.
			CommonUtils.updateLastUsedGeoPoint(mContext, currentGeoPoint);
			
			if(currentGeoPoint!=null){ this.go2CurrentLocation(); }
						
		}
		
	}
	
	//============================
	// MARK: 	--- button ---		
	//============================
	
	public void onClick_actionButton(View v){
		// The tag is read through string concatenation, so a view with no tag yields the text
		// "null", which matches none of the tags below and does nothing.
		String buttonTag = ""+v.getTag();
		
		// Each tag is compared, ignoring case, against a string resource, and the first match runs
		// a single action.
		if(buttonTag.equalsIgnoreCase(getString(R.string.mapbrowser_buttontag_home_8))){

			CommonUtils.showAboutPage(mContext);
			
		}else if(buttonTag.equalsIgnoreCase(getString(R.string.mapbrowser_buttontag_reload))){
			
			// The reload tag only shows an informational toast.
			NotifierHelper.displayToast(mContext, "(in progress) will Reload active layer data!", TOAST.LENGTH_SHORT, TOAST.TYPE_INFO);
			
		}else if(buttonTag.equalsIgnoreCase(getString(R.string.mapbrowser_buttontag_current_loc))){
			
			this.go2CurrentLocation();
			
		}else if(buttonTag.equalsIgnoreCase(getString(R.string.mapbrowser_buttontag_listview))){
			
			this.displayPickPoiDialog();
			
		}else if(buttonTag.equalsIgnoreCase(getString(R.string.mapbrowser_buttontag_photobrowsing))){
			
			this.displayPhotoBrowsingDialog();
			
		}else if(buttonTag.equalsIgnoreCase(getString(R.string.mapbrowser_buttontag_user_profile))){
			
			this.displayUserProfileDialog();
			
		}else if(buttonTag.equalsIgnoreCase(getString(R.string.mapbrowser_buttontag_options_menu))){
			
			// Opening the options menu is posted to the UI thread, and any exception it throws is
			// discarded.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try{
			    		mActivity.openOptionsMenu();
					}catch(Exception ex){
						
					}
				}
			});
			
		}else if(buttonTag.equalsIgnoreCase(getString(R.string.appmain_action_buttontag_dropdown))){
			
			
			// The dropdown is shown anchored to the pressed button before its grow-from-right
			// animation style is set.
			this.dropdownList.show(v);// show on top of button
			this.dropdownList.setAnimStyle(QuickAction.ANIM_GROW_FROM_RIGHT);
			
		}
	}
	
	//============================
	// MARK: 	--- ui dialog ---		
	//============================
	
	public void displayUserProfileDialog(){
		
		// The profile view receives the token, the current location and the caller marker "MAP".
		Bundle params = new Bundle();
		params.putSerializable(AppContext.INTENT_EXTRA_APPTOKEN, this.appToken);
		params.putSerializable(AppContext.INTENT_EXTRA_CURRENTLOC, this.currentGeoPoint);
		params.putString(AppContext.INTENT_EXTRA_DISPLAYPOI_CALLER, "MAP");
		
		((MainApplication) mContext.getApplicationContext()).displayUserProfileView(
				mContext, mActivity, AppContext.DIALOG_USERPROFILE, params,
				new GenericDialogListener(){
			// All three callbacks only write debug logs; nothing on the map changes after the
			// profile view closes.
			@Override
	        public void onComplete(Bundle values) {
				if(AppContext.isDebugMode())Log.d(TAG, "onComplete(): "+values.toString());

			} 
			@Override
	        public void onError(String error) {
				if(AppContext.isDebugMode())Log.d(TAG, "error: "+error);
				
			}
			@Override
	        public void onCancel() {
				if(AppContext.isDebugMode())Log.d(TAG, "Canceled");
				
			}
		});
	}
	
	public void displayPhotoBrowsingDialog(){
		
	    // Photo browsing needs at least one POI or interaction, then a valid user of each kind.
	    // The checks run in this order, and only the first failing one shows its toast.
	    if(this.mSnPoiMetaList.poiDataList.size()==0 
	    		&& this.mInteractionList.size() ==0 ){
	    	NotifierHelper.displayToast(mContext, getString(R.string.toast_error_pickpoi_nocommunityselected), TOAST.LENGTH_SHORT, TOAST.TYPE_WARN);
			
	    }else if(!CommonUtils.isValid_FacebookUser(this.appToken, mContext)){
			NotifierHelper.displayToast(mContext, 
					mContext.getString(R.string.toast_error_user_nouser), TOAST.LENGTH_LONG, TOAST.TYPE_WARN);
			
		}else if(!CommonUtils.isValid_LocoUser(this.appToken, mContext)){
			NotifierHelper.displayToast(mContext, 
					mContext.getString( R.string.toast_error_user_nolocouser), TOAST.LENGTH_LONG, TOAST.TYPE_WARN);
			 
		 }else{
			
			 Bundle params = new Bundle();
				params.putSerializable(AppContext.INTENT_EXTRA_APPTOKEN, this.appToken);
			    // POIs take precedence: when both lists have items only the POI list is sent, and
			    // the interaction list is sent only when the POI list is empty.
			    if(this.mSnPoiMetaList.size()>0){
			    	params.putSerializable(AppContext.INTENT_EXTRA_POIDATA_MULTI, this.mSnPoiMetaList);
			    }else if(this.mInteractionList.size()>0){
			    	params.putSerializable(AppContext.INTENT_EXTRA_INTERACTION_MULTI, this.mInteractionList);
			    }
			    
				params.putString(AppContext.INTENT_EXTRA_DISPLAYPOI_CALLER, "MAP");
			
			((MainApplication) mContext.getApplicationContext()).displayPhotoBrowsingView(
					mContext, mActivity, AppContext.DIALOG_PHOTOBROWSING_MULTI, params,
					new GenericDialogListener(){

				// These callbacks only log in debug mode.
				@Override
		        public void onComplete(Bundle values) {
					if(AppContext.isDebugMode())Log.d(TAG, "onComplete(): "+values.toString());

				} 
				@Override
		        public void onError(String error) {
					if(AppContext.isDebugMode())Log.d(TAG, "error: "+error);
					
				}
				@Override
		        public void onCancel() {
					if(AppContext.isDebugMode())Log.d(TAG, "Canceled");
					
				}
			});
		 }
	}
	public void displayPickPoiDialog(){
		// Refuses to open the picker, with the same toast as photo browsing, when neither list has
		// items.
		if(this.mSnPoiMetaList.size()==0 
				&& this.mInteractionList.size()==0 ){
			NotifierHelper.displayToast(mContext, getString(R.string.toast_error_pickpoi_nocommunityselected), TOAST.LENGTH_SHORT, TOAST.TYPE_WARN);
			
		}else{
			// Any picker that is still showing is dismissed first, so at most one picker is on
			// screen.
			if(pickPoiDialog!=null && pickPoiDialog.isShowing()){
				pickPoiDialog.dismiss();
			}
			
			Bundle dataBundle = new Bundle();
			if(this.currentGeoPoint!=null){ dataBundle.putSerializable(AppContext.INTENT_EXTRA_CURRENTLOC, this.currentGeoPoint); }
			if(this.mSnPoiMetaList.size()>0){
				// The keys "snpoimetalist" and "interactionlist" are plain literals that the
				// picker must read under the same names, and only one of them is ever put.
				dataBundle.putSerializable("snpoimetalist", this.mSnPoiMetaList);
			}else if(this.mInteractionList.size()>0){
				dataBundle.putSerializable("interactionlist", this.mInteractionList);
			}
			
			PickPoiDialog mPickPoiDialog = new PickPoiDialog(mContext, mActivity, 
					AppContext.DIALOG_ACTION_PICKPOI, dataBundle,
					new GenericDialogListener(){
				
				@Override
		        public void onComplete(Bundle extras) {
					
					// The picker returns the chosen row's id and the row object; either one may be
					// absent.
					String selectedRowDataId = extras.getString(AppContext.DIALOG_EXTRA_POIDATAID);
					ListRowData selectedRowData = (ListRowData)extras.getSerializable(AppContext.DIALOG_EXTRA_POIDATA);
					
					// These locals are separate from the fields of the same name; the pick they
					// hold is handed to poiSearchInput, which sets the fields.
					BaseLocations locations = null;
					Interaction pickedInteraction = null;
					// First the pick is resolved from the row's own object by its runtime type: a
					// SnPoiMeta becomes locations and an Interaction becomes pickedInteraction.
					if(selectedRowData!=null && selectedRowData.pickedPoi!=null){
						if(selectedRowData.pickedPoi instanceof SnPoiMeta){
							locations = (SnPoiMeta) selectedRowData.pickedPoi;
							
						}else if(selectedRowData.pickedPoi instanceof Interaction){
							pickedInteraction = (Interaction) selectedRowData.pickedPoi;
						}
					}
					// The id lookup is only a fallback. For example, a row with no pickedPoi and
					// id "x" gets mSnPoiMetaList.getPoi("x") and mInteractionList.getPoi("x"), and
					// if both exist the POI is the one passed on, together with empty search text.
					if(!TextUtils.isEmpty(selectedRowDataId) && locations==null && pickedInteraction==null){
						locations = mSnPoiMetaList.getPoi(selectedRowDataId);
						pickedInteraction = mInteractionList.getPoi(selectedRowDataId);
					}
					
					//return found data
					LocoMapBrowserV2.this.poiSearchInput("", locations==null?pickedInteraction:locations);

					// The field is nulled after dismissal so the next displayPickPoiDialog starts
					// from a clean state.
					if(pickPoiDialog!=null){
						pickPoiDialog.dismiss();
						pickPoiDialog = null;
					}
				}
				
				@Override
				public void onCancel() {
					if(pickPoiDialog!=null){
						pickPoiDialog.dismiss();
						pickPoiDialog = null;
					}
				}
			});
		
			this.pickPoiDialog = mPickPoiDialog.buildDialog();
			this.pickPoiDialog.show();
		}
	}
	
	public void displayPickWhatDialog(){

		// Nothing happens until a dropdown action has been chosen, because the picker is
		// configured by that action's id.
		if(selectedActionItem!=null){
			
			if(pickWhatDialog!=null && pickWhatDialog.isShowing()){
				pickWhatDialog.dismiss();
			}
			
			Bundle dataBundle = new Bundle();
			if(this.currentGeoPoint!=null){ dataBundle.putSerializable(AppContext.INTENT_EXTRA_CURRENTLOC, this.currentGeoPoint); }
			if(this.mSnPoiMetaList.size()>0){
				dataBundle.putSerializable("snpoimetalist", this.mSnPoiMetaList);
			}else if(this.mInteractionList.size()>0){
				dataBundle.putSerializable("interactionlist", this.mInteractionList);
			}
			
			// The dialog is keyed by the selected action id; its onComplete turns the chosen row
			// into a filter term.
			PickWhatDialog mPickWhatDialog = new PickWhatDialog(mContext, mActivity, selectedActionItem.getActionId(),
					new GenericDialogListener(){
				
				@Override
		        public void onComplete(Bundle mBundle) {
					
					String selectedRowDataId = mBundle.getString(AppContext.DIALOG_EXTRA_POIDATAID);
					ListRowData selectedRowData = (ListRowData)mBundle.getSerializable(AppContext.DIALOG_EXTRA_POIDATA);
					if(AppContext.isDebugMode())Log.d(TAG, "selectedRowDataId:"+selectedRowDataId+"|selectedRowData:"+selectedRowData);
					
					// The main text of the chosen row becomes the filter term "what" for the
					// request that follows.
					final String what = selectedRowData.getMainText();
					
					// The dispatch compares the action id with the hashCode of each dropdown
					// constant and forwards the matching map-filter tag. For example,
					// DISCOVERY_PHOTOS leads to the discovery_photos tag, so a pick takes the same
					// path as the matching button.
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(AppContext.APPMAIN_ACTION_DROPDOWN.DISCOVERY_SOCIAL.hashCode()==selectedActionItem.getActionId()){
								LocoMapBrowserV2.this.onClick_mapFilterButton(getString(R.string.mapbrowser_buttontag_discovery_social), what);
							
							}else if(AppContext.APPMAIN_ACTION_DROPDOWN.DISCOVERY_PHOTOS.hashCode()==selectedActionItem.getActionId()){
								LocoMapBrowserV2.this.onClick_mapFilterButton(getString(R.string.mapbrowser_buttontag_discovery_photos), what);
							
							}else if(AppContext.APPMAIN_ACTION_DROPDOWN.DISCOVERY_EVENTS.hashCode()==selectedActionItem.getActionId()){
								LocoMapBrowserV2.this.onClick_mapFilterButton(getString(R.string.mapbrowser_buttontag_discovery_events), what);
							
							}else if(AppContext.APPMAIN_ACTION_DROPDOWN.EXPLORE_FRIENDS.hashCode()==selectedActionItem.getActionId()){
								LocoMapBrowserV2.this.onClick_mapFilterButton(getString(R.string.mapbrowser_buttontag_explore_friends), what);
							
							}else if(AppContext.APPMAIN_ACTION_DROPDOWN.EXPLORE_INTERACTIONS.hashCode()==selectedActionItem.getActionId()){
								LocoMapBrowserV2.this.onClick_mapFilterButton(getString(R.string.mapbrowser_buttontag_explore_interactions), what);
							
							}
							
						}
					});
					

					// Dismissed and nulled after dispatching; the request itself runs
					// asynchronously on the posted runnable.
					if(pickWhatDialog!=null){
						pickWhatDialog.dismiss();
						pickWhatDialog = null;
					}
				}
				
				// Cancelling only closes the dialog, and no request is made.
				@Override
				public void onCancel() {
					if(pickWhatDialog!=null){
						pickWhatDialog.dismiss();
						pickWhatDialog = null;
					}
				}
			});
		
			this.pickWhatDialog = mPickWhatDialog.buildDialog();
			this.pickWhatDialog.show();
		}
	}
	
	/*
	 * for Main MAP ==================================== //
	 */
	
	public void onClick_mapModeButton(View v){
		String buttonTag = ""+v.getTag();
		
		// The button's tag stores the current mode. Each press flips the image, the tag and the
		// map type together, so the next press reverses it; with tag satmode_off the map becomes
		// satellite and the tag becomes satmode_on.
		if(buttonTag.equalsIgnoreCase(getString(R.string.mapbrowser_buttontag_satmode_off))){
			
			//turn on satellite mode
			this.button_mapaction_satmode.setImageResource(R.drawable.mapbrowser_satmode_on);
			this.button_mapaction_satmode.setTag(getString(R.string.mapbrowser_buttontag_satmode_on));
			
			mapViewV2.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			
		}else if (buttonTag.equalsIgnoreCase(getString(R.string.mapbrowser_buttontag_satmode_on))){
			
			//turn off satellite mode
			this.button_mapaction_satmode.setImageResource(R.drawable.mapbrowser_satmode_off);
			this.button_mapaction_satmode.setTag( getString(R.string.mapbrowser_buttontag_satmode_off) );
			
			// Switching back restores the normal map type.
			mapViewV2.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			
		}
		
	}
	
	public void onClick_mapZoomButton(View v){
		String buttonTag = ""+v.getTag();
		
		// Each press moves the camera by one zoom level in or out through the inherited
		// changeCamera.
		if(buttonTag.equalsIgnoreCase(getString(R.string.mapbrowser_buttontag_zoom_in))){
			
			changeCamera(CameraUpdateFactory.zoomIn());
			
		}else if(buttonTag.equalsIgnoreCase(getString(R.string.mapbrowser_buttontag_zoom_out))){
			
			changeCamera(CameraUpdateFactory.zoomOut());
			
		}
	}

	public void onClick_searchButton(View v){
		String buttonTag = ""+v.getTag();
		
		// The search tag opens the pick-what dialog, searchtext only reveals the search bar, and
		// searchinput hides the bar and the keyboard and then runs a text search on the typed
		// input.
		if(buttonTag.equalsIgnoreCase(getString(R.string.mapbrowser_buttontag_search))){
			
			this.displayPickWhatDialog();
			
			
		}else if(buttonTag.equalsIgnoreCase(getString(R.string.mapbrowser_buttontag_searchtext))){
			
			lay_search_actions.setVisibility(View.VISIBLE);
			
		}else if(buttonTag.equalsIgnoreCase(getString(R.string.mapbrowser_buttontag_searchinput))){
			
			lay_search_actions.setVisibility(View.GONE);
			CommonUtils.hideSoftKeyboard(mContext, input_search);
			poiSearchInput(input_search.getText().toString());
			
		}
		
	}
	
	@Override
	public void poiSearchInput(String searchTxt){
		// A text-only search passes null as poi, which clears both pick fields before the markers
		// are scanned.
		this.poiSearchInput(searchTxt, null);
	}
	
	// MAP search
	// TODO: simplify
	public void poiSearchInput(String searchTxt, Object poi){
		if(AppContext.isDebugMode())Log.d(TAG, "poiSearchInput -> searchTxt: "+searchTxt+" |\ufffdpoi: "+poi);
		
		// The pick fields are rewritten on every call. A SnPoiMeta clears pickedInteraction, an
		// Interaction clears pickedSnPoiMeta, and a null poi clears both.
		if(poi!=null){
			if(poi instanceof SnPoiMeta){
				pickedSnPoiMeta = (SnPoiMeta) poi;
				pickedInteraction = null;
				
			}else if(poi instanceof Interaction){
				pickedInteraction = (Interaction) poi;
				pickedSnPoiMeta = null;
			}
		}else{
			pickedSnPoiMeta = null;
			pickedInteraction = null;
		}
		
		// The empty check trims the text, so input of only spaces with no object pick gives the
		// warning toast; searchTxt must not be null here.
		if(pickedSnPoiMeta==null && pickedInteraction==null && TextUtils.isEmpty(searchTxt.trim())){
			NotifierHelper.displayToast(mContext, 
					"search text can not be empty!", TOAST.LENGTH_SHORT, TOAST.TYPE_WARN);
			
		}else{
			
			Marker selectedMarker = null;
			MyOverlayItem selectedOverlayItem = null;
			
			// Scans the overlay items in markersHolder's iteration order and stops at the first
			// item that yields a marker.
			for (MyOverlayItem overlayItem : markersHolder.values()) {
				
				// An object pick is matched through getMarkerFromGivenPoi, and only when there is
				// no object pick is the marker looked up by text.
				if(pickedSnPoiMeta!=null){
					selectedMarker = overlayItem.getMarkerFromGivenPoi(pickedSnPoiMeta);
					
				}else if(pickedInteraction!=null){
					selectedMarker = overlayItem.getMarkerFromGivenPoi(pickedInteraction);
					
				}else if (!TextUtils.isEmpty(searchTxt)){
					selectedMarker = overlayItem.getMarkerFromGivenTextSearch(searchTxt);
					
				}
				
				if(selectedMarker!=null){
					selectedOverlayItem = overlayItem;
					break;
				}
			}
			
			if(AppContext.isDebugMode())Log.d(TAG, ">>selectedOverlayItem: "+selectedOverlayItem);
			
			// Found by object: the camera moves to the object's own lat/lng and the marker's info
			// window opens.
			if(selectedMarker!=null && pickedSnPoiMeta!=null){
				
				go2Location(pickedSnPoiMeta.lat, pickedSnPoiMeta.lng); 
		    	selectedMarker.showInfoWindow();
		        
		      	return;
				
			}else if(selectedMarker!=null && pickedInteraction!=null){
				
				go2Location(pickedInteraction.lat, pickedInteraction.lng); 
		    	selectedMarker.showInfoWindow();
		        
		      	return;
		      	
			}else if (selectedOverlayItem!=null && searchTxt.equalsIgnoreCase(selectedOverlayItem.getTitle())){
				
				// The overlay id is looked up in the POI list first and then in the interaction
				// list, and the result is written to the pick fields.
				pickedSnPoiMeta = mSnPoiMetaList.getPoi(selectedOverlayItem.getId());
				if(pickedSnPoiMeta!=null){
					
					selectedMarker = selectedOverlayItem.getMarkerFromGivenPoi(pickedSnPoiMeta);
					if(selectedMarker!=null){
						go2Location(pickedSnPoiMeta.lat, pickedSnPoiMeta.lng); 
				    	selectedMarker.showInfoWindow();
					}
					
					return;
					
				}else{
					
					pickedInteraction = mInteractionList.getPoi(selectedOverlayItem.getId());
					if(pickedInteraction!=null){
						
						selectedMarker = selectedOverlayItem.getMarkerFromGivenPoi(pickedInteraction);
						if(selectedMarker!=null){
							go2Location(pickedInteraction.lat, pickedInteraction.lng); 
					    	selectedMarker.showInfoWindow();
						}
						
						return;
					}
					
				}
				
				
			}
		}
	}
	
	
	@Override
	public void onClick_mapFilterButton(View v, String what){
		// The View overload only turns the view's tag into text the same way as the other
		// handlers, so "null" for an untagged view.
		onClick_mapFilterButton(""+v.getTag(), what);
		
	}
	@Override
	public void onClick_mapFilterButton(String buttonTag, final String what){
		if(AppContext.isDebugMode())Log.d(TAG, "buttonTag : "+buttonTag);
		
		// Each branch tracks a page view and then calls one helper request with the current
		// location as text and a filter term.
		if(buttonTag.equalsIgnoreCase(getString(R.string.mapbrowser_buttontag_discovery_social))){
			
			String what_temp = "";
			// For social discovery "all" in any case becomes an empty term, and any other term
			// passes unchanged: "ALL" gives "" and "Bars" stays "Bars".
			if("all".equalsIgnoreCase(what)){
				what_temp = "";
			}else{
				what_temp = what;
			}
			final String what_final = what_temp;
			
			CommonUtils.trackPageView(mContext, AppContext.GOOGLE_TRACKER_PAGE_DISCOVERY_SOCIAL);
			// While no location is known yet, where is left empty for every filter, and the helper
			// falls back to the stored location.
			this.mLocoApiDiscoveryHelper.discoverySocial(
					currentGeoPoint!=null ? currentGeoPoint.getLatLng() : ""
					, what_final
					, new GenericRequestListener(){
				@Override
				public void onBegin() {
					// onBegin shows both the progress bar and the progress dialog. The completion
					// and error callbacks dismiss the dialog and hide the bar on the UI thread.
					super.onBegin();
					LocoMapBrowserV2.this.setProgressBarVisibility(View.VISIBLE);
					((MainApplication) mContext.getApplicationContext()).displayProgressDialog(mContext, AppContext.PROGRESS_DIALOG.DISCOVERY_SOCIAL);
				}
				@Override
		        public void onComplete_wBundle(Bundle response) {
					((MainApplication) mContext.getApplicationContext()).dismissProgressDialog();

					// Only a response carrying the POI list key changes the data and redraws; for
					// any other response only the progress dialog is dismissed.
					if(response.containsKey(AppContext.DATA_EXTRA_SNPOIMETALIST)){
						
						SnPoiMetaList responseDataList = (SnPoiMetaList) response.getSerializable(AppContext.DATA_EXTRA_SNPOIMETALIST);
						// The toast reports the number of results, including zero.
						NotifierHelper.displayToast(mContext, mContext.getString(R.string.toast_DISCOVERY_SOCIAL_results, ""+responseDataList.size()), 
								TOAST.LENGTH_SHORT, TOAST.TYPE_SUCCESS);
						
						// Both lists are cleared only when results arrived, and clearing the
						// interaction list too keeps the POI-first rule in prepareMapOverlays from
						// mixing result sets. With zero results both lists keep their old items
						// and the old markers are redrawn.
						if(responseDataList.size()>0){
							mInteractionList.clear();
							mSnPoiMetaList.clear();
						}
						mSnPoiMetaList.addPoiList(responseDataList.poiDataList);
						
						// The redraw touches the map and views, so it is posted to the UI thread
						// after the list has been updated.
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LocoMapBrowserV2.this.setProgressBarVisibility(View.GONE);
								LocoMapBrowserV2.this.prepareMapOverlays();
							}
						});
					}
				}
				@Override
		        public void onError_wMeta(final ResponseMeta responseMeta) {
					if(AppContext.isDebugMode())Log.d(TAG, "responseMeta -> "+responseMeta);
					((MainApplication) mContext.getApplicationContext()).dismissProgressDialog();
					
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LocoMapBrowserV2.this.setProgressBarVisibility(View.GONE);
							
							// Code 204 is treated as "no data" and gets its own toast, while every
							// other code shows the general error.
							if(responseMeta.code==204){
								NotifierHelper.displayToast(mContext, mContext.getString(R.string.toast_error_nodata), 
										TOAST.LENGTH_SHORT, TOAST.TYPE_LOCO);
							}else{
								NotifierHelper.displayToast(mContext, mContext.getString(R.string.toast_error_general), 
										TOAST.LENGTH_SHORT, TOAST.TYPE_ERROR);
							}
						}
					});
					
				}
			});
	
		}else if(buttonTag.equalsIgnoreCase(getString(R.string.mapbrowser_buttontag_discovery_events))){
			
			CommonUtils.trackPageView(mContext, AppContext.GOOGLE_TRACKER_PAGE_DISCOVERY_EVENTS);
			// Events discovery passes the term unchanged, including "all".
			this.mLocoApiDiscoveryHelper.discoveryEvents(
					currentGeoPoint!=null ? currentGeoPoint.getLatLng() : ""
					, what
					, new GenericRequestListener(){
				@Override
				public void onBegin() {
					super.onBegin();
					LocoMapBrowserV2.this.setProgressBarVisibility(View.VISIBLE);
					((MainApplication) mContext.getApplicationContext()).displayProgressDialog(mContext, AppContext.PROGRESS_DIALOG.DISCOVERY_EVENTS);
				}
				@Override
		        public void onComplete_wBundle(Bundle response) {
					((MainApplication) mContext.getApplicationContext()).dismissProgressDialog();
					

					// Handled like social discovery: the list is replaced only on a non-empty
					// result, and then the map is redrawn.
					if(response.containsKey(AppContext.DATA_EXTRA_SNPOIMETALIST)){
						
						SnPoiMetaList responseDataList = (SnPoiMetaList) response.getSerializable(AppContext.DATA_EXTRA_SNPOIMETALIST);
						NotifierHelper.displayToast(mContext, mContext.getString(R.string.toast_DISCOVERY_EVENTS_results, ""+responseDataList.size()), 
								TOAST.LENGTH_SHORT, TOAST.TYPE_SUCCESS);
						
						if(responseDataList.size()>0){
							mInteractionList.clear();
							mSnPoiMetaList.clear();
						}
						mSnPoiMetaList.addPoiList(responseDataList.poiDataList);
						
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LocoMapBrowserV2.this.setProgressBarVisibility(View.GONE);
								LocoMapBrowserV2.this.prepareMapOverlays();
							}
						});
					}
				}
				@Override
		        public void onError_wMeta(final ResponseMeta responseMeta) {
					if(AppContext.isDebugMode())Log.d(TAG, "responseMeta -> "+responseMeta);
					((MainApplication) mContext.getApplicationContext()).dismissProgressDialog();
					
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LocoMapBrowserV2.this.setProgressBarVisibility(View.GONE);
							
							if(responseMeta.code==204){
								NotifierHelper.displayToast(mContext, mContext.getString(R.string.toast_error_nodata), 
										TOAST.LENGTH_SHORT, TOAST.TYPE_LOCO);
							}else{
								NotifierHelper.displayToast(mContext, mContext.getString(R.string.toast_error_general), 
										TOAST.LENGTH_SHORT, TOAST.TYPE_ERROR);
							}
						}
					});
					
				}
			});
			
		}else if(buttonTag.equalsIgnoreCase(getString(R.string.mapbrowser_buttontag_discovery_photos))){
			
			CommonUtils.trackPageView(mContext, AppContext.GOOGLE_TRACKER_PAGE_DISCOVERY_PHOTOS);
			// Photos discovery passes the term unchanged.
			this.mLocoApiDiscoveryHelper.discoveryPhotos(
					currentGeoPoint!=null ? currentGeoPoint.getLatLng() : ""
					, what
					, new GenericRequestListener(){
				@Override
				public void onBegin() {
					super.onBegin();
					LocoMapBrowserV2.this.setProgressBarVisibility(View.VISIBLE);
					((MainApplication) mContext.getApplicationContext()).displayProgressDialog(mContext, AppContext.PROGRESS_DIALOG.DISCOVERY_PHOTOS);
				}
				@Override
		        public void onComplete_wBundle(Bundle response) {
					((MainApplication) mContext.getApplicationContext()).dismissProgressDialog();
					

					if(response.containsKey(AppContext.DATA_EXTRA_SNPOIMETALIST)){
						
						SnPoiMetaList responseDataList = (SnPoiMetaList) response.getSerializable(AppContext.DATA_EXTRA_SNPOIMETALIST);
						NotifierHelper.displayToast(mContext, mContext.getString(R.string.toast_DISCOVERY_PHOTOS_results, ""+responseDataList.size()), 
								TOAST.LENGTH_SHORT, TOAST.TYPE_SUCCESS);
						
						if(responseDataList.size()>0){
							mInteractionList.clear();
							mSnPoiMetaList.clear();
						}
						mSnPoiMetaList.addPoiList(responseDataList.poiDataList);
						
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LocoMapBrowserV2.this.setProgressBarVisibility(View.GONE);
								// Unlike the social and events branches, the photos, friends and
								// interactions redraws are wrapped in a try that discards any
								// exception.
								try{
									LocoMapBrowserV2.this.prepareMapOverlays();
								}catch(Exception ex){
									
								}
							}
						});
					}
				}
				@Override
		        public void onError_wMeta(final ResponseMeta responseMeta) {
					if(AppContext.isDebugMode())Log.d(TAG, "responseMeta -> "+responseMeta);
					((MainApplication) mContext.getApplicationContext()).dismissProgressDialog();
					
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LocoMapBrowserV2.this.setProgressBarVisibility(View.GONE);
							
							if(responseMeta.code==204){
								NotifierHelper.displayToast(mContext, mContext.getString(R.string.toast_error_nodata), 
										TOAST.LENGTH_SHORT, TOAST.TYPE_LOCO);
							}else{
								NotifierHelper.displayToast(mContext, mContext.getString(R.string.toast_error_general), 
										TOAST.LENGTH_SHORT, TOAST.TYPE_ERROR);
							}
						}
					});
					
				}
			});
	
		}else if(buttonTag.equalsIgnoreCase(getString(R.string.mapbrowser_buttontag_explore_friends))){
			
			CommonUtils.trackPageView(mContext, AppContext.GOOGLE_TRACKER_PAGE_EXPLORE_FRIENDS);
			// The friends request fills the interaction list rather than the POI list.
			this.mLocoApiExploreHelper.exploreFriends(
					currentGeoPoint!=null ? currentGeoPoint.getLatLng() : ""
					, what
					, new GenericRequestListener(){
				@Override
				public void onBegin() {
					super.onBegin();
					LocoMapBrowserV2.this.setProgressBarVisibility(View.VISIBLE);
					((MainApplication) mContext.getApplicationContext()).displayProgressDialog(mContext, AppContext.PROGRESS_DIALOG.EXPLORE_FRIENDS);
				}
				@Override
		        public void onComplete_wBundle(Bundle response) {
					
					((MainApplication) mContext.getApplicationContext()).dismissProgressDialog();

					if(response.containsKey(AppContext.DATA_EXTRA_INTERACTIONLIST)){
						InteractionList responseDataList = (InteractionList) response.getSerializable(AppContext.DATA_EXTRA_INTERACTIONLIST);
						NotifierHelper.displayToast(mContext, mContext.getString(R.string.toast_EXPLORE_FRIENDS_results, ""+responseDataList.size()), 
								TOAST.LENGTH_SHORT, TOAST.TYPE_SUCCESS);
						
						// Clearing mSnPoiMetaList here is what lets prepareMapOverlays reach its
						// interaction branch, since POIs are drawn whenever any exist.
						if(responseDataList.size()>0){
							mInteractionList.clear();
							mSnPoiMetaList.clear();
						}
						mInteractionList.addPoiList(responseDataList.poiDataList);
						
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LocoMapBrowserV2.this.setProgressBarVisibility(View.GONE);
								try{
									LocoMapBrowserV2.this.prepareMapOverlays();
								}catch(Exception ex){
									
								}
							}
						});
						
					}
				}
				
				@Override
		        public void onError_wMeta(final ResponseMeta responseMeta) {
					if(AppContext.isDebugMode())Log.d(TAG, "responseMeta -> "+responseMeta);
					((MainApplication) mContext.getApplicationContext()).dismissProgressDialog();
					
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LocoMapBrowserV2.this.setProgressBarVisibility(View.GONE);
							
							if(responseMeta.code==204){
								NotifierHelper.displayToast(mContext, mContext.getString(R.string.toast_error_nodata), 
										TOAST.LENGTH_SHORT, TOAST.TYPE_LOCO);
							}else{
								NotifierHelper.displayToast(mContext, mContext.getString(R.string.toast_error_general), 
										TOAST.LENGTH_SHORT, TOAST.TYPE_ERROR);
							}
						}
					});
					
				}
			});
			
		}else if(buttonTag.equalsIgnoreCase(getString(R.string.mapbrowser_buttontag_explore_interactions))){
			
			String what_temp = "";
			// For interactions "all" becomes an empty term and any other term is lower-cased, so
			// "Photo" is sent as "photo".
			if("all".equalsIgnoreCase(what)){
				what_temp = "";
			}else{
				what_temp = what.toLowerCase();
			}
			final String what_final = what_temp;
			
			CommonUtils.trackPageView(mContext, AppContext.GOOGLE_TRACKER_PAGE_EXPLORE_INTERACTIONS);
			this.mLocoApiExploreHelper.exploreInteractions(
					currentGeoPoint!=null ? currentGeoPoint.getLatLng() : ""
					, what_final
					, new GenericRequestListener(){
				@Override
				public void onBegin() {
					super.onBegin();
					LocoMapBrowserV2.this.setProgressBarVisibility(View.VISIBLE);
					((MainApplication) mContext.getApplicationContext()).displayProgressDialog(mContext, AppContext.PROGRESS_DIALOG.EXPLORE_INTERACTIONS);
				}
				@Override
		        public void onComplete_wBundle(Bundle response) {
					((MainApplication) mContext.getApplicationContext()).dismissProgressDialog();
					
					// The interaction list key is read here, mirroring the friends branch.
					if(response.containsKey(AppContext.DATA_EXTRA_INTERACTIONLIST)){
						InteractionList responseDataList = (InteractionList) response.getSerializable(AppContext.DATA_EXTRA_INTERACTIONLIST);
						NotifierHelper.displayToast(mContext, mContext.getString(R.string.toast_EXPLORE_INTERACTIONS_results, ""+responseDataList.size()), 
								TOAST.LENGTH_SHORT, TOAST.TYPE_SUCCESS);
						
						if(responseDataList.size()>0){
							mInteractionList.clear();
							mSnPoiMetaList.clear();
						}
						mInteractionList.addPoiList(responseDataList.poiDataList);
						
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LocoMapBrowserV2.this.setProgressBarVisibility(View.GONE);
								try{
									LocoMapBrowserV2.this.prepareMapOverlays();
								}catch(Exception ex){
									
								}
							}
						});
						
					}
				}
				@Override
		        public void onError_wMeta(final ResponseMeta responseMeta) {
					
					if(AppContext.isDebugMode())Log.d(TAG, "responseMeta -> "+responseMeta);
					((MainApplication) mContext.getApplicationContext()).dismissProgressDialog();
					
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LocoMapBrowserV2.this.setProgressBarVisibility(View.GONE);
							
							// Same 204 handling as the other filters.
							if(responseMeta.code==204){
								NotifierHelper.displayToast(mContext, mContext.getString(R.string.toast_error_nodata), 
										TOAST.LENGTH_SHORT, TOAST.TYPE_LOCO);
							}else{
								NotifierHelper.displayToast(mContext, mContext.getString(R.string.toast_error_general), 
										TOAST.LENGTH_SHORT, TOAST.TYPE_ERROR);
							}
						}
					});
					
				}
			});
		}
		
	}
	
	@Override
	public void clearMapOverlays(){
		
		// The map is cleared before the holder so that no stale marker ids remain, and the
		// current-location marker is added back afterwards.
		mapViewV2.clear();
		markersHolder.clear();
		
		//re add current loc
		this.addCurrentLocation();
	}
	
	/**
	    *  Adds all POIs (locations) to the map.
	    */
	@Override
	public void prepareMapOverlays(){
		int ind = 0;
		// clearMapOverlays and refreshMapOverlays run before any markers are added, so each call
		// starts from an empty map.
		this.clearMapOverlays();
		this.refreshMapOverlays();
		
		// add all POIs
   	 	if(this.mSnPoiMetaList.size()>0){
   	 		GeoPoint point;
			String mainTxt;
			String subTxt;
			this.markersHolder.clear();
			
			for(SnPoiMeta poiData : this.mSnPoiMetaList.poiDataList.values()){
				
				// The overlay item is built with the placeholder subtitle "...address". Replacing
				// subTxt later changes only the marker snippet, not the subtitle already stored in
				// the item.
				point = MyGeoPoint.createGeoPoint_fromInput(poiData.getGeoLat(), poiData.getGeoLng());
				mainTxt = poiData.getPoiName();
				subTxt = "...address";
				MyOverlayItem overlayItem = new MyOverlayItem(point, mainTxt, subTxt);
				// The overlay id is the POI's oid, which the text search later uses to look the
				// POI up again in mSnPoiMetaList.
				overlayItem.setId( poiData.oid );
				overlayItem.mSnPoiMeta = poiData;
				
				// The location type chooses the filter, the icon and the distance-text flag.
				// Photos pass true to getDistanceText and the other two pass false, and a POI of
				// any other type gets no marker.
				if(LocType.SN_POIMETA == poiData.locType){
					String distanceText = poiData.getDistanceText(currentGeoPoint, mContext, false);
					if(!TextUtils.isEmpty(distanceText)){
						subTxt = distanceText;
					}
					
					// The community id is the filter constant's hashCode, the same hashing that
					// the action ids are compared with elsewhere.
					overlayItem.setCommunityId(FILTER.DISCOVERY_SOCIAL.hashCode());
					overlayItem.mSnPoiMeta.FILTER = FILTER.DISCOVERY_SOCIAL;
					
					Marker markerTemp = mapViewV2.addMarker(
							new MarkerOptions()
							.position(new LatLng(poiData.lat, poiData.lng ))
							.title(mainTxt)
							.snippet(subTxt)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_icon_discovery_social))
							);
					overlayItem.marker = markerTemp;
					// The holder is keyed by the map's marker id, which is how onInfoWindowClick
					// and the info-window adapter find the item again.
					markersHolder.put(markerTemp.getId(), overlayItem);
					
					ind++;
					
				}else if(LocType.SN_EVENTMETA == poiData.locType){
					String distanceText = poiData.getDistanceText(currentGeoPoint, mContext, false);
					if(!TextUtils.isEmpty(distanceText)){
						subTxt = distanceText;
					}
					
					overlayItem.setCommunityId(FILTER.DISCOVERY_EVENTS.hashCode());
					overlayItem.mSnPoiMeta.FILTER = FILTER.DISCOVERY_EVENTS;
					
					Marker markerTemp = mapViewV2.addMarker(
							new MarkerOptions()
							.position(new LatLng(poiData.lat, poiData.lng ))
							.title(mainTxt)
							.snippet(subTxt)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_icon_discovery_events))
							);
					overlayItem.marker = markerTemp;
					markersHolder.put(markerTemp.getId(), overlayItem);
					
					ind++;
					
				}else if(LocType.SN_PHOTOMETA == poiData.locType){
					String distanceText = poiData.getDistanceText(currentGeoPoint, mContext, true);
					if(!TextUtils.isEmpty(distanceText)){
						subTxt = distanceText;
					}
					
					overlayItem.setCommunityId(FILTER.DISCOVERY_PHOTOS.hashCode());
					overlayItem.mSnPoiMeta.FILTER = FILTER.DISCOVERY_PHOTOS;
					
					Marker markerTemp = mapViewV2.addMarker(
							new MarkerOptions()
							.position(new LatLng(poiData.lat, poiData.lng ))
							.title(mainTxt)
							.snippet(subTxt)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_icon_discovery_photos2))
							);
					overlayItem.marker = markerTemp;
					markersHolder.put(markerTemp.getId(), overlayItem);
					
					ind++;
					
				}
		        
			}
			
   	 	}else if (this.mInteractionList.size()>0){
   	 		
			GeoPoint point;
			String mainTxt;
			String subTxt;
			this.markersHolder.clear();
			for(Interaction interactionData : this.mInteractionList.poiDataList.values()){
				point = MyGeoPoint.createGeoPoint_fromInput(interactionData.getGeoLat(), interactionData.getGeoLng());
				mainTxt = interactionData.getPoiName();
				// An interaction starts with the two-argument distance text and then takes the
				// three-argument text when that is not empty.
				subTxt = interactionData.getDistanceText(currentGeoPoint, mContext);
				
				MyOverlayItem overlayItem = new MyOverlayItem(point, mainTxt, subTxt);
						
				overlayItem.setId( interactionData.oid );
				overlayItem.mInteraction = interactionData;
		        
				// The type is compared by name, ignoring case. A checkin goes to EXPLORE_FRIENDS
				// with the friends icon, and every other type goes to EXPLORE_INTERACTIONS.
				if(InteractionType.checkin.name().equalsIgnoreCase(interactionData.type.name())){
					String distanceText = interactionData.getDistanceText(currentGeoPoint, mContext, false);
					if(!TextUtils.isEmpty(distanceText)){
						subTxt = distanceText;
					}
					
					overlayItem.setCommunityId(FILTER.EXPLORE_FRIENDS.hashCode());
					overlayItem.mInteraction.FILTER = FILTER.EXPLORE_FRIENDS;
					
					Marker markerTemp = mapViewV2.addMarker(
							new MarkerOptions()
							.position(new LatLng(interactionData.lat, interactionData.lng ))
							.title(mainTxt)
							.snippet(subTxt)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_icon_explore_friends))
							);
					overlayItem.marker = markerTemp;
					markersHolder.put(markerTemp.getId(), overlayItem);
					
					ind++;
					
				}else {
					String distanceText = interactionData.getDistanceText(currentGeoPoint, mContext, true);
					if(!TextUtils.isEmpty(distanceText)){
						subTxt = distanceText;
					}
					
					overlayItem.setCommunityId(FILTER.EXPLORE_INTERACTIONS.hashCode());
					overlayItem.mInteraction.FILTER = FILTER.EXPLORE_INTERACTIONS;
					
					Marker markerTemp = mapViewV2.addMarker(
							new MarkerOptions()
							.position(new LatLng(interactionData.lat, interactionData.lng ))
							.title(mainTxt)
							.snippet(subTxt)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_icon_explore_interactions))
							);
					overlayItem.marker = markerTemp;
					markersHolder.put(markerTemp.getId(), overlayItem);
					
					ind++;
					
				}
				
			}
   	 	}
			
		// finally, add current loc
		this.addCurrentLocation();
		// After each redraw the camera returns to the current location rather than to the results.
		this.go2CurrentLocation();
		
		// The header and the list button become visible once a result set has been drawn.
		this.lay_header_data_actions.setVisibility(View.VISIBLE);
		button_listview.setVisibility(View.VISIBLE);
		
		// Visibility per action: social shows search only, events and friends show neither button,
		// photos shows photo browsing only, and interactions shows both.
		if(AppContext.APPMAIN_ACTION_DROPDOWN.DISCOVERY_SOCIAL.hashCode()==selectedActionItem.getActionId()){
			button_photobrowsing.setVisibility(View.GONE);
			button_search.setVisibility(View.VISIBLE);
		
		}else if(AppContext.APPMAIN_ACTION_DROPDOWN.DISCOVERY_EVENTS.hashCode()==selectedActionItem.getActionId()){
			button_photobrowsing.setVisibility(View.GONE);
			button_search.setVisibility(View.GONE);
		
		}else if(AppContext.APPMAIN_ACTION_DROPDOWN.DISCOVERY_PHOTOS.hashCode()==selectedActionItem.getActionId()){
			button_photobrowsing.setVisibility(View.VISIBLE);
			button_search.setVisibility(View.GONE);
		
		}else if(AppContext.APPMAIN_ACTION_DROPDOWN.EXPLORE_FRIENDS.hashCode()==selectedActionItem.getActionId()){
			button_search.setVisibility(View.GONE);
			button_photobrowsing.setVisibility(View.GONE);
		
		}else if(AppContext.APPMAIN_ACTION_DROPDOWN.EXPLORE_INTERACTIONS.hashCode()==selectedActionItem.getActionId()){
			button_photobrowsing.setVisibility(View.VISIBLE);
			button_search.setVisibility(View.VISIBLE);
		
		}
		
		// show autostart tour for map layers
		this.mPopOverActionsHelper = new PopOverActionsHelper(mContext, mActivity);
		// The tour is anchored to the photo-browsing button when it is visible, otherwise to the
		// list button, so it always points at a button that is on screen.
		mPopOverActionsHelper.checkDisplayPopOver(AppContext.POPOVER_ACTION.MAP_DROPDOWN_SUBACTIONS, R.id.lay_wrapper, this.button_photobrowsing.getVisibility()==View.VISIBLE?
				R.id.button_photobrowsing :R.id.button_listview);
		
	} 
	
	
	
	// user clicks an item's baloon
	@Override
	public void onInfoWindowClick(Marker marker) {
		// The marker is mapped back to its overlay item through markersHolder by marker id.
		MyOverlayItem myOverlayItem = markersHolder.get(marker.getId());
		if(AppContext.isDebugMode())Log.d(TAG, "selected myOverlayItem->"+myOverlayItem);
		
		// Both selections are cleared first, so a stale pick never leaks into this click; any
		// exception, for example from a marker that has no entry in the holder, is only logged in
		// debug mode.
		try{
			this.selectedSnPoiMeta = null;
			this.selectedInteraction = null;
			// The current-location marker has no stored data, so GenericActionsHelper builds a POI
			// from the current location instead.
			if(myOverlayItem.isCurrentLoc()){
				
				this.selectedSnPoiMeta = new GenericActionsHelper(mContext, mActivity, 
						this.appToken, this.currentGeoPoint).buildPoiFromCurrentLoc();
				
			}else{
				// The item's POI is preferred, and its interaction is used only when there is no
				// POI.
				this.selectedSnPoiMeta = myOverlayItem.mSnPoiMeta;
				if(this.selectedSnPoiMeta==null){
					this.selectedInteraction = myOverlayItem.mInteraction;
				}
				
				if(AppContext.isDebugMode()){
					Log.d(TAG, "-> selectedSnPoiMeta:"+this.selectedSnPoiMeta +" |\ufffdselectedInteraction:"+this.selectedInteraction);
				}
			}

			// Whichever selection was set is handed on, with the POI first.
			if(this.selectedSnPoiMeta!=null || this.selectedInteraction!=null){
				this.displayTagLocoActionView(
						this.selectedSnPoiMeta!=null?this.selectedSnPoiMeta:this.selectedInteraction);
			}
		
		}catch(Exception ex){
			if(AppContext.isDebugMode())Log.d(TAG, "clickedBalloon: "+ex.toString());
		}
	}
	
	// MARK: my Custom InfoWindowAdapter
	@Override
	public boolean onMarkerClick(Marker marker) {
		
		// The adapter gets the current holder just before the info window is built. Returning
		// false keeps the map's default behavior of centring on the marker and opening its info
		// window.
		mCustomInfoWindowAdapter.markersHolder = markersHolder;// update markersHolder before InfoWindow built

		return false;
	}
	
	public void locoDisplayView(SnPoiMeta poiData){
		
		// The bundle holds the token, the location, the single POI and the "MAP" caller.
		Bundle params = new Bundle();
		params.putSerializable(AppContext.INTENT_EXTRA_APPTOKEN, this.appToken);
		params.putSerializable(AppContext.INTENT_EXTRA_CURRENTLOC, this.currentGeoPoint);
		params.putSerializable(AppContext.INTENT_EXTRA_POIDATA_SINGLE, poiData);
		params.putString(AppContext.INTENT_EXTRA_DISPLAYPOI_CALLER, "MAP");
	}
	
	@Override
	public void displayTagLocoActionView(Object poi){
		
		// Both user checks run before the poi is examined, and each failing check shows its own
		// long toast.
		if(!CommonUtils.isValid_FacebookUser(this.appToken, mContext)){
			NotifierHelper.displayToast(mContext, 
					mContext.getString(R.string.toast_error_user_nouser), TOAST.LENGTH_LONG, TOAST.TYPE_WARN);
			
		}else if(!CommonUtils.isValid_LocoUser(this.appToken, mContext)){
			NotifierHelper.displayToast(mContext, 
					mContext.getString( R.string.toast_error_user_nolocouser), TOAST.LENGTH_LONG, TOAST.TYPE_WARN);
			 
		 }else if(poi!=null){
			 
			SnPoiMeta pickedSnPoiMeta = null;
			Interaction pickedInteraction = null;
			
			// The poi's runtime type decides which of the two locals is set; any other type leaves
			// both null.
			if(poi instanceof SnPoiMeta){
				pickedSnPoiMeta = (SnPoiMeta) poi;
				pickedInteraction = null;
				
			}else if(poi instanceof Interaction){
				pickedInteraction = (Interaction) poi;
				pickedSnPoiMeta = null;
			}
			
			if(AppContext.isDebugMode())Log.d(TAG, "pickedSnPoiMeta: "+pickedSnPoiMeta+" | pickedInteraction:"+pickedInteraction);
			
			Bundle params = new Bundle();
			params.putSerializable(AppContext.INTENT_EXTRA_APPTOKEN, this.appToken);
			
		    // Only one data extra is put: the single-POI extra or the single-interaction extra.
		    if(pickedSnPoiMeta!=null){
		    	params.putSerializable(AppContext.INTENT_EXTRA_POIDATA_SINGLE, pickedSnPoiMeta);
		    	
		    }else if(pickedInteraction!=null){
		    	params.putSerializable(AppContext.INTENT_EXTRA_INTERACTION_SINGLE, pickedInteraction);
		    	
		    }

			params.putString(AppContext.INTENT_EXTRA_DISPLAYPOI_CALLER, "MAP");
			
			// A photo POI or a photo interaction opens the single-photo browsing view. Other POIs
			// and interactions that are not checkins open the create-interaction view with
			// DIALOG_POIDISPLAY.
			if((	pickedSnPoiMeta!=null && LocType.SN_PHOTOMETA == pickedSnPoiMeta.locType ) 
					|| ( pickedInteraction!=null && InteractionType.photo == pickedInteraction.type)){
				
				//photos
				((MainApplication) mContext.getApplicationContext()).displayPhotoBrowsingView(
						mContext, mActivity, AppContext.DIALOG_PHOTOBROWSING_SINGLE, params,
						new GenericDialogListener(){
	
					@Override
			        public void onComplete(Bundle values) {
						// These callbacks only log in debug mode.
						if(AppContext.isDebugMode())Log.d(TAG, "onComplete(): "+values.toString());
	
					} 
					@Override
			        public void onError(String error) {
						if(AppContext.isDebugMode())Log.d(TAG, "error: "+error);
						
					}
					@Override
			        public void onCancel() {
						if(AppContext.isDebugMode())Log.d(TAG, "Canceled");
						
					}
				});

				
			}else if(pickedInteraction!=null && InteractionType.checkin == pickedInteraction.type){
				//checkin
				
			}else{
				
				//checkin and (add) photo!!
				
				((MainApplication) mContext.getApplicationContext()).displayCreateInteractionView(
						mContext, mActivity, AppContext.DIALOG_POIDISPLAY, params,
						new GenericDialogListener(){
	
					@Override
			        public void onComplete(Bundle values) {
						// Same logging-only callbacks for the create-interaction view.
						if(AppContext.isDebugMode())Log.d(TAG, "onComplete(): "+values.toString());
	
					} 
					@Override
			        public void onError(String error) {
						if(AppContext.isDebugMode())Log.d(TAG, "error: "+error);
						
					}
					@Override
			        public void onCancel() {
						if(AppContext.isDebugMode())Log.d(TAG, "Canceled");
						
					}
				});
							
			}
		}
		
	}
}
