/*
 * Builds a map balloon as a FrameLayout that wraps a LinearLayout inflated from the balloon
 * layout, holding a title, a snippet, a category icon and action buttons. The constructor inflates
 * the layout once and caches the child views in fields. setData refills those same views for each
 * item, so one instance can be reused across taps. The close icon hides only the inner layout, and
 * the next setData call makes it visible again.
 */
package com.obvitia.android.loco;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvitia.android.loco.common.AppContext;
import com.obvitia.android.loco.common.MyOverlayItem;

public class BalloonOverlayView extends FrameLayout{
	public static final String TAG = "BalloonOverlayView";
	private TextView snippet;
	private TextView title;
	private Button button_tagthisloco;
	private Button button_taginfo;
	private Button button_taginfo2;
	private TextView txt_fardistance;
	private ImageView img_community;
	
	private LinearLayout layout;
	private View lay_buttons;
	private View lay_buttonswonlyinfo;
	
	private Context mContext;
	/**
	 * @param context - The activity context.
	 * @param balloonBottomOffset - The bottom padding (in pixels) to be applied
	 * when rendering this view.
	 */
	public BalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context);
		mContext = context;
		// Puts 10 px of padding on the left and right; the bottom padding raises the balloon by
		// balloonBottomOffset pixels above its anchor point.
		setPadding(10, 0, 10, balloonBottomOffset);
		layout = new LinearLayout(context);
		layout.setVisibility(VISIBLE);

		LayoutInflater inflater = 
			(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With layout as the root, the inflated hierarchy is attached to layout and layout is
		// returned, so the findViewById calls below search inside it.
		View v = inflater.inflate(R.layout.balloon_overlay, layout);
		
		title = (TextView) v.findViewById(R.id.balloon_item_title);
		snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
		
		ImageView close = (ImageView) v
        .findViewById(R.id.close_img_button);
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the inner layout, not this FrameLayout, so the view stays attached to its
				// parent.
				layout.setVisibility(View.GONE);
			}
		});
		
		img_community = (ImageView) v.findViewById(R.id.img_community);
		button_tagthisloco = (Button) v.findViewById(R.id.button_tagthisloco);
		button_taginfo = (Button) v.findViewById(R.id.button_taginfo);
		button_taginfo2 = (Button) v.findViewById(R.id.button_taginfo2);
		
		txt_fardistance = (TextView) v.findViewById(R.id.txt_fardistance);
		lay_buttons = v.findViewById(R.id.lay_buttons);
		lay_buttonswonlyinfo = v.findViewById(R.id.lay_buttonswonlyinfo);

		final LayoutParams params = 
			new LayoutParams(
					LayoutParams.WRAP_CONTENT, 
					LayoutParams.WRAP_CONTENT);
		// NO_GRAVITY keeps the layout at the frame's top-left, inside the padding set above.
		params.gravity = Gravity.NO_GRAVITY;

		addView(layout, params);
	}

	/**
	 * Sets the view data from a given overlay item.
	 * 
	 * @param item - The overlay item containing the relevant view data 
	 * (title and snippet). 
	 */
	public void setData(MyOverlayItem item) {
		// Brings the balloon back after an earlier tap on the close icon.
		layout.setVisibility(VISIBLE);
		// A null title or snippet collapses its TextView with GONE instead of leaving an empty
		// line.
		if (item.getTitle() != null) {
			title.setVisibility(VISIBLE);
			title.setText(item.getTitle());
		} else {
			title.setVisibility(GONE);
		}
		if (item.getSnippet() != null) {
			snippet.setVisibility(VISIBLE);
			snippet.setText(item.getSnippet());
		} else {
			snippet.setVisibility(GONE);
		}
		
		// The current-location check comes first, so mSnPoiMeta is not read for that item. Every
		// other item needs a non-null mSnPoiMeta, or reading FILTER throws. The first matching
		// filter wins, and any filter not listed gets the default medium icon.
		if(item.isCurrentLoc()){
			img_community.setImageDrawable(getResources().getDrawable(R.drawable.marker_icon_currentloc));
		}
		else if(item.mSnPoiMeta.FILTER == AppContext.FILTER.DISCOVERY_SOCIAL){
			img_community.setImageDrawable(getResources().getDrawable(R.drawable.marker_icon_discovery_social));
		}
		else if(item.mSnPoiMeta.FILTER == AppContext.FILTER.DISCOVERY_EVENTS){
			img_community.setImageDrawable(getResources().getDrawable(R.drawable.marker_icon_discovery_events));
		}
		else if(item.mSnPoiMeta.FILTER == AppContext.FILTER.DISCOVERY_PHOTOS){
			img_community.setImageDrawable(getResources().getDrawable(R.drawable.marker_icon_discovery_photos));
		}
		else if(item.mSnPoiMeta.FILTER == AppContext.FILTER.EXPLORE_FRIENDS){
			img_community.setImageDrawable(getResources().getDrawable(R.drawable.marker_icon_explore_facebookfriends));
		}
		else if(item.mSnPoiMeta.FILTER == AppContext.FILTER.EXPLORE_INTERACTIONS){
			img_community.setImageDrawable(getResources().getDrawable(R.drawable.marker_icon_explore_locos_medium));
		}
		else{
			img_community.setImageDrawable(getResources().getDrawable(R.drawable.marker_icon_default_medium));
		}

		// Both info buttons are set in both branches, so a reused balloon never keeps the previous
		// item's button state.
		if(item.isCurrentLoc){
			button_taginfo.setVisibility(View.GONE);
			button_taginfo2.setVisibility(View.GONE);
		}
		else{
			button_taginfo.setVisibility(View.VISIBLE);
			button_taginfo2.setVisibility(View.VISIBLE);
		}
		
		// Each call shows the full button row and hides the info-only row.
		lay_buttons.setVisibility(View.VISIBLE);
		lay_buttonswonlyinfo.setVisibility(View.GONE);

	}
}
