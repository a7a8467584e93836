/*
 * Shows one-time hint popovers anchored to a view in the current activity and dismisses the last
 * one built. checkDisplayPopOver picks the body text for the action and returns early if shared
 * preferences record that hint as shown; otherwise it marks it shown. It then builds a PopoverView
 * sized from the stored screen dimensions and posts its display to the anchor view. The
 * popoverView field keeps the most recently built popover for dismissPopOverView to close, and
 * exceptions while building or showing are logged, not thrown.
 */
package com.obvitia.android.loco.common.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvitia.android.loco.R;
import com.obvitia.android.loco.common.AppContext;
import com.obvitia.android.loco.common.PopoverView;
import com.obvitia.opensource.genericstore.GenericStore;

public class PopOverActionsHelper{
	
	private static final String TAG = PopOverActionsHelper.class.getSimpleName();

	public Context mContext;
	public Activity mActivity;
	
	/**
	 * Most recent popover; replaced by each call that gets past the shown check.
	 */
	PopoverView popoverView;
	
	public PopOverActionsHelper(Context mContext, Activity mActivity){
		this.mContext = mContext;
		this.mActivity = mActivity;
	}
	
	/**
	 * Any exception from dismissing is swallowed, so callers need not know whether a popover is
	 * showing.
	 */
	public void dismissPopOverView(){
		try{
			if(popoverView!=null)
				popoverView.dissmissPopover(true);
		}catch (Exception e) {
			;
		}
	}

	/**
	 * rootViewId must resolve in mActivity to the ViewGroup that hosts the popover, and
	 * attachViewId to the view it points at; both are looked up again when the posted runnable
	 * runs.
	 */
	public void checkDisplayPopOver(final AppContext.POPOVER_ACTION popOverAction, final int rootViewId, final int attachViewId) {
		try {
			String bodyText = "";
			//check if not yet shown then show?
			if(AppContext.POPOVER_ACTION.APPLOGIN==popOverAction){ 
				bodyText = mContext.getString(R.string.popover_body_APPLOGIN);
				String keyStoreId = AppContext.KEYSTORE._LOCO8_POPOVER_APPLOGIN.name();
				// The flag is written before the popover is built, so a hint counts as shown even
				// if displaying it fails later; each of the four named actions has its own key.
				if(GenericStore.getCustomBoolean(keyStoreId, mContext)){
					//have been shown
					return;
				}else{
					GenericStore.setCustomData(GenericStore.TYPE.SHAREDPREF, keyStoreId, true, mContext);
				}
				
			}else if(AppContext.POPOVER_ACTION.MAP_CONTROLS==popOverAction){
				bodyText = mContext.getString(R.string.popover_body_MAP_CONTROLS);
				String keyStoreId = AppContext.KEYSTORE._LOCO8_POPOVER_MAP_CONTROLS.name();
				if(GenericStore.getCustomBoolean(keyStoreId, mContext)){
					//have been shown
					return;
				}else{
					GenericStore.setCustomData(GenericStore.TYPE.SHAREDPREF, keyStoreId, true, mContext);
				}
							
			}else if(AppContext.POPOVER_ACTION.MAP_DROPDOWN==popOverAction){
				bodyText = mContext.getString(R.string.popover_body_MAP_DROPDOWN);
				String keyStoreId = AppContext.KEYSTORE._LOCO8_POPOVER_MAP_DROPDOWN.name();
				if(GenericStore.getCustomBoolean(keyStoreId, mContext)){
					//have been shown
					return;
				}else{
					GenericStore.setCustomData(GenericStore.TYPE.SHAREDPREF, keyStoreId, true, mContext);
				}
			
			}else if(AppContext.POPOVER_ACTION.MAP_DROPDOWN_SUBACTIONS==popOverAction){
				bodyText = mContext.getString(R.string.popover_body_MAP_DROPDOWN_SUBACTIONS);
				String keyStoreId = AppContext.KEYSTORE._LOCO8_POPOVER_MAP_DROPDOWN_SUBACTIONS.name();
				if(GenericStore.getCustomBoolean(keyStoreId, mContext)){
					//have been shown
					return;
				}else{
					GenericStore.setCustomData(GenericStore.TYPE.SHAREDPREF, keyStoreId, true, mContext);
				}
				
			}else{
				// Other actions have no flag, so the default text is shown on every call.
				bodyText = mContext.getString(R.string.popover_body_DEFAULT);
			}

			//popup
			if(!TextUtils.isEmpty(bodyText)){
				LayoutInflater layoutInflater = mActivity.getLayoutInflater();  
			    View popoverContentView = layoutInflater.inflate(R.layout.popover_view, null);
			    TextView txt_body = (TextView) popoverContentView.findViewById(R.id.txt_helper_body);
			    // Html.fromHtml lets the string resources carry simple HTML markup.
			    txt_body.setText(Html.fromHtml(bodyText));
				popoverView = new PopoverView(mContext, popoverContentView);
			} else {
				popoverView = new PopoverView(mContext, R.layout.popover_view);
			}
			
			//view size
		    int sizeX = 320;
		    int sizeY = 480;
	    	// Defaults of 320 by 480 apply when no screen size has been stored.
	    	if(GenericStore.isCustomKeyExist(GenericStore.TYPE.SHAREDPREF, AppContext.APP_SCREENSIZE_WIDTH, mContext)){
    			sizeX = GenericStore.getCustomInt(AppContext.APP_SCREENSIZE_WIDTH, mContext);
    		}
	    	if(GenericStore.isCustomKeyExist(GenericStore.TYPE.SHAREDPREF, AppContext.APP_SCREENSIZE_HEIGHT, mContext)){
    			sizeY = GenericStore.getCustomInt(AppContext.APP_SCREENSIZE_HEIGHT, mContext);
    		}
		    
            // Portrait keeps two thirds of the width and a third of the height, so 320x480 gives
            // 214x160 with integer division; otherwise the width is halved and two thirds of the
            // height is kept, so 800x480 gives 400x320.
            if(sizeX<sizeY){
                sizeX -= (sizeX/3);
                sizeY /= 3;
            } else{
                sizeX /=2;
                sizeY -= (sizeY/3);
            }
            
            if (AppContext.isDebugMode()) { Log.d(TAG, ">> setContentSizeForViewInPopover:  sizeX:" + sizeX + " sizeY:" + sizeY); }
            
            popoverView.setContentSizeForViewInPopover(new Point(sizeX, sizeY));
            
            
			//display once the anchor view has been laid out; the runnable keeps this popover, as a
			//later request replaces the field before it runs
			final PopoverView popoverView = this.popoverView;
			// Throws, caught by the outer handler, when attachViewId is not found in the activity.
			mActivity.findViewById(attachViewId).post(new Runnable() {
		        @Override
		        public void run() {
		        	try {
		        		ViewGroup rootView = (ViewGroup) mActivity.findViewById(rootViewId);
			        	// These two actions show the arrow pointing up; the others pass the
			        	// constant 15 as the arrow argument.
			        	if(AppContext.POPOVER_ACTION.APPLOGIN == popOverAction ||
			        			AppContext.POPOVER_ACTION.MAP_DROPDOWN_SUBACTIONS == popOverAction){
							popoverView.showPopoverFromRectInViewGroup(rootView, PopoverView.getFrameForView(mActivity.findViewById(attachViewId)), PopoverView.PopoverArrowDirectionUp, true);
						
						}else{
							popoverView.showPopoverFromRectInViewGroup(rootView, PopoverView.getFrameForView(mActivity.findViewById(attachViewId)), 15, true);
						}
					} catch (Exception ex) {
						Log.w(TAG, "checkDisplayPopOver-> " + ex.toString());
					}
		        }
		    });
			
		} catch (Exception ex) {
			Log.w(TAG, "checkDisplayPopOver-> " + ex.toString());
		}
	}

}
