/*
 * Supplies the contents of a Google Maps info window. getInfoWindow returns null, so the map keeps
 * its default frame and asks getInfoContents for one cached view, which render refills. render
 * finds the marker's item in markersHolder by marker id. It shows either a remote image loaded
 * through WebImageView or a local placeholder chosen from the item's filter. It then sets the
 * marker's title and snippet and a type/POI line taken from the item's interaction or metadata. A
 * marker whose id is missing from the map gets the default placeholder and no type line.
 */
package com.obvitia.android.loco;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.obvitia.android.loco.common.AppContext;
import com.obvitia.android.loco.common.MyOverlayItem;
import com.obvitia.opensource.droidfu.widgets.WebImageView;

import java.util.Map;

class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

	final String TAG = CustomInfoWindowAdapter.class.getSimpleName();

	/**
	 * Shared by every marker. Anything render does not set keeps its value from the previous
	 * marker.
	 */
	private final View mContents;

	/**
	 * Both image views are looked up from mContents on the first render and then reused.
	 */
	ImageView img_community;
	WebImageView img_community_real;

	protected Activity mActivity;
	protected Context mContext;
	
	/**
	 * Keyed by Marker id; the caller's map reference is kept, so entries it adds later are seen at
	 * render time.
	 */
	protected Map<String, MyOverlayItem> markersHolder;

	CustomInfoWindowAdapter(Activity activity, Context context, Map<String, MyOverlayItem> markersHolder) {
		mActivity = activity;
		mContext = context;
		this.markersHolder = markersHolder;
		
		// Inflated once with no parent; every getInfoContents call returns this same View.
		mContents = mActivity.getLayoutInflater().inflate(R.layout.custom_info_contents, null);
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Returning null makes the map draw its default window frame and call getInfoContents for
		// the inner view.
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		render(marker, mContents);
		return mContents;
	}

	private void render(Marker marker, View view) {

		// Set the badge
		int badge = R.drawable.placeholder_default;

		// Stays null when the marker id is not in markersHolder.
		MyOverlayItem selectedOverlayItem=null;

		if(markersHolder.containsKey(marker.getId())){
			selectedOverlayItem = markersHolder.get(marker.getId());
		}
		if (img_community_real==null){
			img_community_real = (WebImageView) view.findViewById(R.id.img_community_real);
			// The cast requires the application context to be a MainApplication. The image cache
			// is attached only once, before the view's first use.
			img_community_real.setPreInitImageCache(((MainApplication)mContext.getApplicationContext()).getImageCacheFu());
		}

		if (img_community==null){
			img_community = (ImageView) view.findViewById(R.id.img_community);
		}

		// An empty url selects the local badge; current-location items and unknown markers never
		// get a url.
		String itemImgUrl = "";

		if(selectedOverlayItem !=null){
			if(!selectedOverlayItem.isCurrentLoc){
				if(AppContext.isDebugMode()){Log.d(TAG, "selectedOverlayItem-> "+selectedOverlayItem);}
				itemImgUrl = selectedOverlayItem.getItemImageUrl(true);
			}
		}

		if(!TextUtils.isEmpty(itemImgUrl)){
			img_community_real.setVisibility(View.VISIBLE);
			img_community.setVisibility(View.GONE);

			// Resets only when no url was set or the new one differs (compared ignoring case), so
			// reopening the same marker keeps its image.
			if (TextUtils.isEmpty(img_community_real.getImageUrl())
					|| !itemImgUrl.equalsIgnoreCase(img_community_real.getImageUrl())){
				img_community_real.reset();
			}
			img_community_real.setImageUrl(itemImgUrl);
			img_community_real.loadImage();

		}else{
			img_community_real.setVisibility(View.GONE);
			// Clearing the url means the next marker with an image always takes the reset branch
			// above.
			img_community_real.setImageUrl("");

			img_community.setVisibility(View.VISIBLE);
			if (selectedOverlayItem == null) {
				img_community.setImageResource(badge);
			}
			else {
				// Current location is checked before the filter; the first matching filter sets
				// the badge, and any other filter falls back to marker_icon_default_medium.
				if (selectedOverlayItem.isCurrentLoc()) {
					badge = R.drawable.marker_icon_currentloc;
				}
				else if (selectedOverlayItem.getFilter() == AppContext.FILTER.DISCOVERY_SOCIAL) {
					badge = R.drawable.placeholder_discovery_social;
				}
				else if (selectedOverlayItem.getFilter() == AppContext.FILTER.DISCOVERY_EVENTS) {
					badge = R.drawable.placeholder_discovery_events;
				}
				else if (selectedOverlayItem.getFilter() == AppContext.FILTER.DISCOVERY_PHOTOS) {
					badge = R.drawable.placeholder_discovery_photos2;
				}
				else if (selectedOverlayItem.getFilter() == AppContext.FILTER.EXPLORE_FRIENDS) {
					badge = R.drawable.placeholder_explore_friends;
				}
				else if (selectedOverlayItem.getFilter() == AppContext.FILTER.EXPLORE_INTERACTIONS) {
					badge = R.drawable.placeholder_explore_interactions;
				}
				else {
					badge = R.drawable.marker_icon_default_medium;
				}
				img_community.setImageResource(badge);
			}
		}

		// Set the title
		String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.balloon_item_title));
		// A null title or snippet is written as empty text, because the shared view would
		// otherwise still show the previous marker's text.
		if (title != null) {
			titleUi.setText(title);
		} else {
			titleUi.setText("");
		}

		// Set the snippet
		String snippet = marker.getSnippet();
		TextView snippetUi = ((TextView) view.findViewById(R.id.balloon_item_snippet_distance));
		if (snippet != null) {
				snippetUi.setText(snippet);
		} else {
			snippetUi.setText("");
		}

		TextView snippetUi_type = ((TextView) view.findViewById(R.id.balloon_item_snippet_type));
		TextView snippetUi_poi = ((TextView) view.findViewById(R.id.balloon_item_snippet_poi));
		// Only an interaction with a POI name shows the POI line.
		snippetUi_poi.setVisibility(View.GONE);

		if (selectedOverlayItem != null) {

			// When both are present, the interaction is used and the metadata is ignored. The type
			// line reads as the interaction type, " @ ", then its community list.
			if (selectedOverlayItem.mInteraction != null || selectedOverlayItem.mSnPoiMeta != null) {

				snippetUi_type.setVisibility(View.VISIBLE);

				if (selectedOverlayItem.mInteraction != null) {

					snippetUi_type.setText(selectedOverlayItem.mInteraction.type + " @ " +
							selectedOverlayItem.mInteraction.getCommunityList());

					String poiName = selectedOverlayItem.mInteraction.getPoiMetaName();
					if (!TextUtils.isEmpty(poiName)) {
						snippetUi_poi.setVisibility(View.VISIBLE);
						snippetUi_poi.setText(poiName);
					} else {
						snippetUi_poi.setVisibility(View.GONE);

					}
				}else if (selectedOverlayItem.mSnPoiMeta != null) {
					snippetUi_type.setText(mContext.getString(R.string.tagaction_meta_source_community_plain,
							selectedOverlayItem.mSnPoiMeta.getCommunityList()));

					// For the current location the metadata text is still set, but its line is
					// hidden.
					if (selectedOverlayItem.isCurrentLoc()) {
						snippetUi_type.setVisibility(View.GONE);
					}
				}
			}
			else {
				snippetUi_type.setVisibility(View.GONE);
			}
			
		}
		else {
			// The type line is hidden for unknown markers, as it is for items with neither
			// interaction nor metadata.
			snippetUi_type.setVisibility(View.GONE);
		}
	}
}
