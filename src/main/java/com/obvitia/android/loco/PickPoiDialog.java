/*
 * Shows a single-choice dialog that lists points of interest from a bundled SnPoiMetaList or
 * InteractionList and reports the chosen one to a GenericDialogListener. The constructor reads the
 * current location and the source list from the bundle. buildDialog then fills rowDataList and
 * rowDataListIndex through prepareRowDataList, turns them into display entries and a
 * ThumbnailAdapter through initializeRowDataListView, and creates the AlertDialog. A tap maps the
 * clicked position back through rowDataIds to a row and passes it to the listener, and cancelling
 * calls the listener's onCancel. Rows show HTML-formatted text with either a drawable resource or
 * a remote image URL.
 */
package com.obvitia.android.loco;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvitia.android.loco.common.AppContext;
import com.obvitia.android.loco.common.CommonUtils;
import com.obvitia.android.loco.common.ListRowData;
import com.obvitia.android.loco.common.ThumbnailAdapter;
import com.obvitia.android.loco.common.listeners.GenericDialogListener;
import com.obvitia.android.loco.common.location.MyGeoPoint;
import com.obvitia.android.loco.common.models.BaseMeta;
import com.obvitia.android.loco.common.models.Interaction;
import com.obvitia.android.loco.common.models.InteractionList;
import com.obvitia.android.loco.common.models.SnPoiMeta;
import com.obvitia.android.loco.common.models.SnPoiMetaList;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Extends the builder rather than the dialog, so setTitle, setIcon and setSingleChoiceItems
 * configure the AlertDialog that buildDialog creates at the end.
 */
public class PickPoiDialog extends AlertDialog.Builder {
	private static final String TAG 		= "PickPoiDialog"; 
	
	//================================================
	//	VARS
	//================================================
	private int action 									=-1;
	AlertDialog mDialog									= null;
	Context mContext;
  	Activity mActivity;
	GenericDialogListener mListener;
	/**
	 * Rows keyed by POI id. rowDataListIndex keeps their insertion order, and rowDataIds copies
	 * that order into an array so a clicked position can be mapped back to an id.
	 */
	public HashMap<String, ListRowData> rowDataList;
	public List<String> rowDataListIndex;	
	public String[] rowDataIds;
	public String selectedRowDataId;
	public ListRowData selectedRowData;
	public ListRowData rowData;
	public MyGeoPoint currentGeoPoint;
	public SnPoiMetaList mSnPoiMetaList;
	public InteractionList mInteractionList;

	
	//================================================
	//	CONST
	//================================================
	public static final int placeholder_default = R.drawable.placeholder_default;

	/**
	 * Drawables chosen by a row's FILTER while its remote image is pending. The default and
	 * explore-friends ids also serve as fallback image values in prepareRowDataList.
	 */
	public static final int placeholder_discovery_events = R.drawable.placeholder_discovery_events;	
	public static final int placeholder_discovery_photos = R.drawable.placeholder_discovery_photos2;
	public static final int placeholder_discovery_social = R.drawable.placeholder_discovery_social;	
	
	public static final int placeholder_explore_friends = R.drawable.placeholder_explore_friends;
	public static final int placeholder_explore_interactions = R.drawable.placeholder_explore_interactions;

	
	//================================================
	//	CONSTRUCTOR
	//================================================
	public PickPoiDialog(Context context, Activity activity, int action, Bundle dataBundle, GenericDialogListener listener) {
		super(context);
		mContext = context;
		mActivity = activity;
		mListener = listener;
		
		this.action = action;
		if ( AppContext.isDebugMode() )
			Log.d(TAG, "action->"+this.action); 		

		// dataBundle must be non-null. When it carries no location, one is obtained from
		// CommonUtils instead.
		currentGeoPoint = (MyGeoPoint) (dataBundle.containsKey(AppContext.INTENT_EXTRA_CURRENTLOC)? dataBundle.getSerializable(AppContext.INTENT_EXTRA_CURRENTLOC):null);    	
		
		if (currentGeoPoint==null){
			currentGeoPoint = CommonUtils.checkReload_currentGeoPoint(mContext);
		}

		//===========
		//	sets up data source
		if ( dataBundle.containsKey("snpoimetalist") ){
			mSnPoiMetaList = (SnPoiMetaList) dataBundle.getSerializable("snpoimetalist");
		}
		else if ( dataBundle.containsKey("interactionlist") ){
			mInteractionList = (InteractionList) dataBundle.getSerializable("interactionlist");
		}
	}
	
	//----------------------------------------------------------
	public AlertDialog buildDialog(){
		
		// Rows are only rebuilt when none exist yet. A caller that fills rowDataList beforehand
		// must also set rowDataListIndex and rowDataIds, which the next steps and the click
		// handler read.
		if ( this.rowDataList==null || this.rowDataList.size()==0 ){
			prepareRowDataList();
		}
		initializeRowDataListView();
		
				// thumbs must already be built by initializeRowDataListView. No item is
				// preselected (-1). The clicked position matches rowDataIds because the model and
				// the ids are both built in rowDataListIndex order.
				this.setSingleChoiceItems(thumbs, -1, new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if ( AppContext.isDebugMode() )
							Log.d(TAG, "onClick:"+which+"|"+dialog);
						
						PickPoiDialog.this.selectedRowDataId = PickPoiDialog.this.rowDataIds[which];
						selectedRowData = rowDataList.get( PickPoiDialog.this.rowDataIds[which] );
						if ( AppContext.isDebugMode() )
							Log.d(TAG, "selectedRowDataId:"+selectedRowDataId+"|selectedRowData:"+selectedRowData.toString());
						
						didPickCategory(PickPoiDialog.this.selectedRowDataId);
					}
				});
				
				//=======================
			    //	DIALOG CALLBACK
				this.setOnCancelListener(new DialogInterface.OnCancelListener(){
					@Override
					public void onCancel(DialogInterface dialog) {
						mListener.onCancel();
					}});
				
				mDialog = this.create();
				mDialog.setCanceledOnTouchOutside(true);
				return mDialog;
	}
	
	//----------------------------------------------------------
	private void didPickCategory(String categoryId){
		// Sends the picked id and the whole ListRowData, with its pickedPoi, under the two
		// AppContext dialog keys.
		Bundle values = new Bundle();
		values.putString(AppContext.DIALOG_EXTRA_POIDATAID, categoryId);
		values.putSerializable(AppContext.DIALOG_EXTRA_POIDATA, selectedRowData);
		mListener.onComplete(values);
	}
	
	//============================================
	//	util methods
	//============================================	
	public void prepareRowDataList(){
		
  		
		//	setup
		rowDataList = new HashMap<String, ListRowData>();
		rowDataListIndex = new LinkedList<String>();
		
		
		String actionItemTxt = "";
		String actionItemSubTxt = "";
		String actionItemDateTxt = "";
		String imgUrl;
		AppContext.FILTER FILTER;
		// Only the pick-POI action adds rows. For any other action, the list and rowDataIds stay empty.
		if (this.action==AppContext.DIALOG_ACTION_PICKPOI){
			  setTitle(mContext.getString(R.string.dialog_pickpoi_title));
			  setIcon(R.drawable.mapbrowser_itemloc_small);			
			
				if ( this.mSnPoiMetaList != null ){
					for (SnPoiMeta iPoi : this.mSnPoiMetaList.poiDataList.values()) {
						
						FILTER = iPoi.FILTER;
				
						
						//	POI ITEM
						actionItemTxt = iPoi.getPoiName();
						actionItemSubTxt = "...";
						imgUrl = iPoi.getPoiImageUrl(true); 
						// The drawable id is stored as its decimal string. PoiTimelineEntry later
						// parses any non-http value back into a resource id.
						if ( TextUtils.isEmpty(imgUrl) ){
							imgUrl = ""+placeholder_default;
						}
						
						//	DISTANCE	
						long dist = 0;
						String distTxt = "";
						// Distance is shown only with a known location and a non-empty joined
						// latitude and longitude text.
						if (  currentGeoPoint != null
								&& !TextUtils.isEmpty(
										iPoi.getGeoLat() + iPoi.getGeoLng()
																		)
						   ){
							dist = currentGeoPoint.getDistanceMeters(
								new MyGeoPoint(
										iPoi.getGeoLat(), 
										  	   iPoi.getGeoLng()
								)
								);
							
						    distTxt	= "ca ";
							// Worked cases: 2500 m gives "ca " plus asKilometerString(2500). 350 m
							// gives "ca 350 meters". 0 m gives "ca " plus the you-are-here string.
							if ( dist >= 1000 ){//	1 km or more
								distTxt += CommonUtils.asKilometerString((int)dist);
							}
							else{
								distTxt += dist>0? (dist + " meters") : mContext.getString(R.string.tagaction_text_urhere);
							}
						}
						//=========================================
						if ( BaseMeta.LocType.SN_PHOTOMETA == iPoi.locType ){
							// Photo items get a relative time before the distance, even when no
							// distance was computed. The "<br/>" becomes a line break because the
							// row text goes through Html.fromHtml.
							distTxt	= CommonUtils.getTimeBetweenNowNiceStr(iPoi.createdAtStr)+"<br/>"+distTxt;
						}
						if ( !TextUtils.isEmpty(distTxt) ){
							actionItemSubTxt = distTxt;
						}


						if ( TextUtils.isEmpty(actionItemTxt) ){
							actionItemTxt = "";
						}						
						if ( TextUtils.isEmpty(actionItemSubTxt) ){
							actionItemSubTxt = "";
						}
						// The subtext is at least "...", so this check holds and each POI in the
						// list yields a row.
						if ( !TextUtils.isEmpty(actionItemTxt+actionItemSubTxt) ){
							
							//	POPULATE ROW DATA
							rowData = new ListRowData(
									actionItemTxt
									,actionItemSubTxt
									,imgUrl
									);
							rowData.setId( iPoi.oid );
							rowData.pickedPoi = iPoi;
							rowData.FILTER = FILTER;
							rowData.setDateText(actionItemDateTxt);
							
							// A repeated oid replaces the map entry but is appended to the index
							// again. It then shows twice, both times with the later item's data.
							this.rowDataList.put(rowData.getId(), rowData);					
							this.rowDataListIndex.add(rowData.getId());  
						}    			
							
					}					
				}
				
				else{
					
					if ( this.mInteractionList != null ){
						for (Interaction iPoi : this.mInteractionList.poiDataList.values()) {
							
							FILTER = iPoi.FILTER;
					
							
							//	POI ITEM
							actionItemTxt = iPoi.getPoiName();
							actionItemSubTxt = "...";
							imgUrl = iPoi.getPoiImageUrl(true); 
							// An empty image URL falls back to a stored drawable id, the same way
							// as for SnPoiMeta rows.
							if ( TextUtils.isEmpty(imgUrl) ){
								// This has the same meaning as the fallback for SnPoiMeta rows,
								// but with another placeholder.
								imgUrl = ""+placeholder_explore_friends;
							}
							
							//	DISTANCE	
							long dist = 0;
							String distTxt = "";
							if (  currentGeoPoint != null
									&& !TextUtils.isEmpty(
											iPoi.getGeoLat() + iPoi.getGeoLng()
																			)
							   ){
								dist = currentGeoPoint.getDistanceMeters(
									new MyGeoPoint(
											iPoi.getGeoLat(), 
											  	   iPoi.getGeoLng()
									)
									);
								
							    distTxt	= "ca ";
								if ( dist >= 1000 ){//	1 km or more
									distTxt += CommonUtils.asKilometerString((int)dist);
								}
								else{
									distTxt += dist>0? (dist + " meters") : mContext.getString(R.string.tagaction_text_urhere);
								}
							}
							//=========================================
							if ( !TextUtils.isEmpty(distTxt) ){
								// Unlike the SnPoiMeta branch, the relative time and the meta name
								// are only added when a distance was computed. Otherwise the
								// subtext stays "...".
								distTxt	= CommonUtils.getTimeBetweenNowNiceStr(iPoi.createdAtStr)+"<br/>"+distTxt;
							
								String locMetaName = iPoi.getPoiMetaName();
								if ( !TextUtils.isEmpty(locMetaName)){
									// Appends a separator character and the meta name after the
									// distance.
									distTxt+=" |\ufffd"+locMetaName;
								}
								actionItemSubTxt = distTxt;
							}
							

							if ( TextUtils.isEmpty(actionItemTxt) ){
								actionItemTxt = "";
							}						
							if ( TextUtils.isEmpty(actionItemSubTxt) ){
								actionItemSubTxt = "";
							}
							if ( !TextUtils.isEmpty(actionItemTxt+actionItemSubTxt) ){
								
								//	POPULATE ROW DATA
								rowData = new ListRowData(
										actionItemTxt
										,actionItemSubTxt
										,imgUrl
										);
								rowData.setId( iPoi.oid );
								rowData.pickedPoi = iPoi;
								rowData.FILTER = FILTER;
								rowData.setDateText(actionItemDateTxt);
								
								this.rowDataList.put(rowData.getId(), rowData);					
								this.rowDataListIndex.add(rowData.getId());  
							}    			
								
						}					
					}
					
				}
				
		}
		
	
	
		//=======================
		//	ids in list order
		this.rowDataIds = new String[this.rowDataListIndex.size()];
		// The index order is copied into an array so the click handler can look up an id by
		// position in constant time.
		int ind = 0;
		for (String rdIndex : this.rowDataListIndex) {
			this.rowDataIds[ind] = rdIndex;
			ind+=1;
		}
	}	
	
	public static final int[] IMAGE_IDS = {
		R.id.avatar
	};
	
	public ThumbnailAdapter thumbs					=null;
	public ArrayList<PoiTimelineEntry> model 		= null;
	/**
	 * Returns whatever model already holds. A second initializeRowDataListView call therefore
	 * keeps the existing entries and only recreates the adapter.
	 */
	private Object onRetainNonConfigurationInstance() { 
		return model;
	}		
	
	public void initializeRowDataListView(){
	
		model = (ArrayList<PoiTimelineEntry>)onRetainNonConfigurationInstance();
		if (model == null){
			model = new ArrayList<PoiTimelineEntry>();
			
	    	//===================
	    	//	LOAD DATA SOURCE
			String imgUrl;
	    	for ( String rdIndex : this.rowDataListIndex ) {
	    		ListRowData rd = this.rowDataList.get(rdIndex);
	    		
	    		// A missing avatar URL becomes the generic placeholder id as a string, which
	    		// PoiTimelineEntry parses into avatarImageId.
	    		imgUrl = rd.getAvatarImageUrl()==null? ""+R.drawable.placeholder : rd.getAvatarImageUrl().toString();
				PoiTimelineEntry entry = new PoiTimelineEntry(
						rd.getMainText()
						,rd.getSubText()
						,imgUrl
						);
				entry.dateText = rd.getDateText();
				// FILTER is copied so the row view can pick a category placeholder while the
				// remote image is not yet set.
				entry.communityId = rd.getCommunityId();		
	    		
				//	used to pick the placeholder icon
	    		entry.FILTER = rd.FILTER;
	    		
	    		this.model.add(entry); 			
	    	}	 	    	
		}

		//	ROW DATA VIEW
    	thumbs = new ThumbnailAdapter(this.mActivity
    			,new CategoryTimelineAdapter()
    			,((MainApplication) mContext.getApplicationContext()).getSimpleWebImageCache()
    			,IMAGE_IDS
    			);   	
	}

	//================================================
	//	ROW DATA VIEW HELPER CLASSES: ARRAY ADAPTER
	class CategoryTimelineAdapter extends ArrayAdapter<PoiTimelineEntry> {
		
		CategoryTimelineAdapter() {
			// Backed by the model list itself, so model must be filled before the adapter is
			// created.
			super(mContext, R.layout.dialog_pickpoi_row, model);
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			View row=convertView;
			PoiTimelineEntryWrapper wrapper=null;
		
			// Recycled rows keep their wrapper in the view tag, so the inflation and child lookups
			// happen only once per row view.
			if (row==null) {
				LayoutInflater inflater=mActivity.getLayoutInflater();
			
				row=inflater.inflate(R.layout.dialog_pickpoi_row, null);
				wrapper=new PoiTimelineEntryWrapper(row);
				row.setTag(wrapper);
			}
			else {
				wrapper=(PoiTimelineEntryWrapper)row.getTag();
			}
		
			wrapper.populateFrom(getItem(position));
			return(row);
		}
	}   	
	
	class PoiTimelineEntry {
		int communityId 					= -1;
		String dateText						= "";
		String subText						= "";
		String mainText						= "";
		URI avatarImageUrl					= null;
		int avatarImageId					= -1;
		AppContext.FILTER FILTER;			//	to pick the placeholder icon
		PoiTimelineEntry(String mainText, String subText, String avatarImageUrl){
			this.subText = subText;
			this.mainText = mainText;

			try{
				if ( avatarImageUrl!=null && !avatarImageUrl.equals("") ) {
					
					if ( avatarImageUrl.startsWith("http://")
							|| avatarImageUrl.startsWith("https://") ){
						this.avatarImageUrl = new URI(avatarImageUrl);
					}
					else{
						this.avatarImageId = Integer.parseInt(avatarImageUrl);
					}
					
				}				
			}catch(Exception ex){}


		}
	}  	
	
		
	//===================================================
	class PoiTimelineEntryWrapper {
		private TextView dateText							= null;	  	
		private TextView subText							= null;
		private TextView mainText							= null;
		private ImageView avatar 							= null;
		private View row									= null;
		
		PoiTimelineEntryWrapper(View row) {
			this.row=row;
		}
		
		void populateFrom(PoiTimelineEntry s) {
			
			// The date view may be absent from the row layout, so it is null-checked. The sub and
			// main text views are used without a check.
			if ( null!=getDateText() )
				getDateText().setText(Html.fromHtml(s.dateText));

			getSubText().setText(Html.fromHtml(s.subText));
			getMainText().setText(Html.fromHtml(s.mainText));			
			
			//	ASSIGN IMAGE
			getAvatar().setVisibility(View.VISIBLE);
			// A resource id takes priority over a URL. With neither, the avatar is made invisible
			// but still takes up its space.
			if ( s.avatarImageId != -1 ){
				getAvatar().setImageResource( s.avatarImageId );
			}
			else if ( s.avatarImageUrl != null ) {
				try{
					//	placeholder by FILTER
					if ( s.FILTER==AppContext.FILTER.DISCOVERY_SOCIAL )
						getAvatar().setImageResource(placeholder_discovery_social);
					else if ( s.FILTER==AppContext.FILTER.DISCOVERY_EVENTS )
						getAvatar().setImageResource(placeholder_discovery_events);
					else if ( s.FILTER==AppContext.FILTER.DISCOVERY_PHOTOS )
						getAvatar().setImageResource(placeholder_discovery_photos);
					else if ( s.FILTER==AppContext.FILTER.EXPLORE_FRIENDS )
						getAvatar().setImageResource(placeholder_explore_friends);
					else if ( s.FILTER==AppContext.FILTER.EXPLORE_INTERACTIONS )
						getAvatar().setImageResource(placeholder_explore_interactions);
					else
						getAvatar().setImageResource(placeholder_default);
					
					// The URL string is stored as the ImageView's tag, and the category
					// placeholder set above stays visible until the image is replaced.
					getAvatar().setTag(s.avatarImageUrl.toString());					
				}catch(Throwable t){
					
				}				
			}
			else{
				getAvatar().setVisibility(View.INVISIBLE);
			}
		}
		
		/**
		 * Each getter looks its view up once in the row and then returns the cached reference, so
		 * a wrapper stays tied to the row it was created with.
		 */
		TextView getDateText(){
			if ( this.dateText==null ){
				this.dateText = (TextView)this.row.findViewById(R.id.txt_dateTxt);
			}
			return this.dateText;
		}
		
		TextView getSubText(){
			if ( this.subText==null ){
				this.subText = (TextView)this.row.findViewById(R.id.txt_subTxt);
			}
			return this.subText;
		}		
		
		TextView getMainText(){
			if ( this.mainText==null ){
				this.mainText = (TextView)this.row.findViewById(R.id.txt_mainTxt);
			}
			return this.mainText;
		}		
		
		ImageView getAvatar(){
			if ( this.avatar==null ){
				this.avatar = (ImageView)this.row.findViewById(R.id.avatar);
			}
			return this.avatar;
		}

		
	}   	
	
	//================================================
}
