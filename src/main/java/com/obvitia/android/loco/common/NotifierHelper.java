/*
 * Static helpers for user feedback: posting a status bar notification, clearing the app's
 * notifications, showing a custom toast with an icon chosen by type, and opening an indeterminate
 * progress dialog chosen by an AppContext.PROGRESS_DIALOG value. Every notification uses the same
 * id, NOTIFY_1, so a new one replaces the previous one instead of stacking. The TOAST enum plays
 * two roles: its LENGTH_ values pick the toast duration and its TYPE_ values pick the icon. The
 * toast and dialog helpers catch and log exceptions instead of throwing them.
 */
package com.obvitia.android.loco.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.obvitia.android.loco.R;

public class NotifierHelper {
	private static final String TAG = "NotifierHelper";
	/**
	 * The single id shared by every notification posted here.
	 */
	private static final int NOTIFY_1 = 0x1001;


	/**
	 * Sends a status bar notification.
	 * @param context
	 * @param activityToLaunch
	 * @param title
	 * @param msg
	 * @param numberOfEvents
	 * @param flashLed
	 * @param vibrate
	 */
	public static void sendNotification(	Context context, 
									Class<?> activityToLaunch, 
									String title, 
									String msg, 
									int numberOfEvents,
									boolean flashLed,
									boolean vibrate	) {
		
		// need to cast
		NotificationManager notifier = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// instantiate notification [icon, title, time stamp]
		Notification notify = new Notification(
				R.drawable.appmain_logo_loco8, 
				"",
				System.currentTimeMillis());

		// Overwrites the empty ticker and the timestamp given to the constructor, so the ticker
		// shows the title and the time is taken again just before posting.
		notify.icon = R.drawable.appmain_logo_loco8;
		notify.tickerText = title;
		notify.when = System.currentTimeMillis();
		// Shown as a count on the notification, for example 3 for three new events; 0 shows no
		// count.
		notify.number = numberOfEvents;

		// Dismiss the notification when the user clicks it
		notify.flags |= Notification.FLAG_AUTO_CANCEL;

		// Need setting to flash?
		if (flashLed) {
			// The LED colour and timings take effect only together with FLAG_SHOW_LIGHTS, here
			// cyan blinking 500 ms on and 500 ms off.
			notify.flags |= Notification.FLAG_SHOW_LIGHTS;

			// Set the ARGB color to send with the LED lights
			notify.ledARGB = Color.CYAN;

			// Set the number of milliseconds for the LED to be on
			notify.ledOnMS = 500;

			// Set the number of milliseconds for the LED to be off
			notify.ledOffMS = 500;

		}
		
		// Need to vibrator?
		if (vibrate) {
			if (AppContext.isDebugMode()) Log.i("DEBUG", ">>>>> ViBrAtInG. >>>>>");
			// The values alternate between off and on durations in milliseconds, starting with a
			// 100 ms wait and then a 200 ms buzz. The two 1000 ms entries are longer pauses that
			// split the buzzes into groups, for a total of 3900 ms.
			notify.vibrate = new long[] {
					100, 200, 
					200, 200, 
					200, 200, 
					1000, 200, 
					200, 200, 
					1000, 200};
		}

		// get intent
		Intent toLaunch = new Intent(context, activityToLaunch);
		// set activity to return back
		PendingIntent intentBack = PendingIntent.getActivity(context, 0, toLaunch, 0);
		// set launch title
		notify.setLatestEventInfo(context, title, msg, intentBack);
		
		
		// This custom contentView is set after setLatestEventInfo and replaces the layout that
		// call built. The notification therefore shows the logo and title from
		// notification_layout, and msg is not displayed. A tap still launches activityToLaunch
		// through the content intent that setLatestEventInfo attached.
		RemoteViews contentView = new RemoteViews(
				context.getPackageName(),R.layout.notification_layout);
		contentView.setImageViewResource(R.id.image, R.drawable.appmain_logo_loco8);
		contentView.setTextViewText(R.id.text, title);
		notify.contentView = contentView;

		notifier.notify(NOTIFY_1, notify);
		
		
	}

	/**
	 * to clear notification if has
	 * @param context
	 */
	public static void clear(Context context) {
		NotificationManager notifier = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Cancels every notification this app has posted, not only the one under NOTIFY_1.
		notifier.cancelAll();

	}
	
	/**
	 * Uses TYPE_INFO, so the information icon is shown.
	 */
	public static void displayToast(Context context, String toastMsg, TOAST toastLength) {
		displayToast(context, toastMsg, toastLength, TOAST.TYPE_INFO);
	}
	
	public static void displayToast(Context context, String toastMsg, TOAST toastLength, TOAST toastType) {
		try {
			// inflate the layout for the toast view
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflated without a parent; the toast_layout_root view found inside it is what the
			// toast displays.
			View toastLayout = inflater.inflate(R.layout.toast_layout, null);
			View root = toastLayout.findViewById(R.id.toast_layout_root);

			ImageView image = (ImageView) toastLayout.findViewById(R.id.image);
			// TYPE_LOCO, null, any LENGTH_ value or any other value all fall through to the app
			// logo.
			if (TOAST.TYPE_INFO.equals(toastType)){
				image.setImageResource(R.drawable.generic_icon_information);
			} else if (TOAST.TYPE_WARN.equals(toastType)){
				image.setImageResource(R.drawable.generic_icon_warning);
			} else if (TOAST.TYPE_ERROR.equals(toastType)){
				image.setImageResource(R.drawable.generic_icon_error);
			} else if (TOAST.TYPE_SUCCESS.equals(toastType)){
				image.setImageResource(R.drawable.generic_icon_apply);
			} else if (TOAST.TYPE_LOCO.equals(toastType)){
				image.setImageResource(R.drawable.appmain_logo_loco8);
			} else {
				image.setImageResource(R.drawable.appmain_logo_loco8);
			}

			TextView text = (TextView) toastLayout.findViewById(R.id.text);
			text.setText(toastMsg);

			Toast toast = new Toast(context);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			// Only LENGTH_SHORT gives a short toast; LENGTH_LONG, any TYPE_ value or null gives a
			// long one.
			if (TOAST.LENGTH_SHORT==toastLength){
				toast.setDuration(Toast.LENGTH_SHORT);
			} else {
				toast.setDuration(Toast.LENGTH_LONG);
			}
			toast.setView(root);
			toast.show();
			
			
		} catch (Exception e){
			// Any failure, such as the layout lacking one of the looked-up ids, is logged as a
			// warning and the toast is not shown.
			Log.w(TAG, e.toString());
		}
		

	}
	
	/**
	 * Each listed id shows a dialog with its own title and message strings and returns it, and the
	 * caller keeps that dialog so it can dismiss it later. An id that is not listed, or null,
	 * returns null without showing anything.
	 */
	public static ProgressDialog displayProgressDialog(Context context, AppContext.PROGRESS_DIALOG id) {
		ProgressDialog progressDialog = null;
		
		try {
			if (AppContext.PROGRESS_DIALOG.LOCO_WAITING4LOCATION.equals(id)){
				progressDialog = ProgressDialog.show(context, 	// Context
						context.getString(R.string.progress_LOCO_WAITING4LOCATION_title),  // title
						context.getString(R.string.progress_LOCO_WAITING4LOCATION_message),  // message
						true);
				
			} else if (AppContext.PROGRESS_DIALOG.FACEBOOK_GETUSERME.equals(id)){
				progressDialog = ProgressDialog.show(context, 	// Context
						context.getString(R.string.progress_facebook_login_title),  // title
						context.getString(R.string.progress_facebook_login_message),  // message
						true);
				
			} else if (AppContext.PROGRESS_DIALOG.FACEBOOK_LOGOUT.equals(id)){
				progressDialog = ProgressDialog.show(context, 	// Context
						context.getString(R.string.progress_facebook_logout_title),  // title
						context.getString(R.string.progress_facebook_logout_message),  // message
						true);
				
			} else if (AppContext.PROGRESS_DIALOG.LOCO_GETTOKEN.equals(id)){
				progressDialog = ProgressDialog.show(context, 	// Context
						context.getString(R.string.progress_LOCO_GETTOKEN_title),  // title
						context.getString(R.string.progress_LOCO_GETTOKEN_message),  // message
						true);
				
			} else if (AppContext.PROGRESS_DIALOG.DISCOVERY_SOCIAL.equals(id)){
				progressDialog = ProgressDialog.show(context, 	// Context
						context.getString(R.string.progress_DISCOVERY_SOCIAL_title),  // title
						context.getString(R.string.progress_DISCOVERY_SOCIAL_message),  // message
						true);
				
			} else if (AppContext.PROGRESS_DIALOG.DISCOVERY_EVENTS.equals(id)){
				progressDialog = ProgressDialog.show(context, 	// Context
						context.getString(R.string.progress_DISCOVERY_EVENTS_title),  // title
						context.getString(R.string.progress_DISCOVERY_EVENTS_message),  // message
						true);
				
			} else if (AppContext.PROGRESS_DIALOG.DISCOVERY_PHOTOS.equals(id)){
				progressDialog = ProgressDialog.show(context, 	// Context
						context.getString(R.string.progress_DISCOVERY_PHOTOS_title),  // title
						context.getString(R.string.progress_DISCOVERY_PHOTOS_message),  // message
						true);
				
			} else if (AppContext.PROGRESS_DIALOG.EXPLORE_FRIENDS.equals(id)){
				progressDialog = ProgressDialog.show(context, 	// Context
						context.getString(R.string.progress_EXPLORE_FRIENDS_title),  // title
						context.getString(R.string.progress_EXPLORE_FRIENDS_message),  // message
						true);
				
			} else if (AppContext.PROGRESS_DIALOG.EXPLORE_INTERACTIONS.equals(id)){
				progressDialog = ProgressDialog.show(context, 	// Context
						context.getString(R.string.progress_EXPLORE_INTERACTIONS_title),  // title
						context.getString(R.string.progress_EXPLORE_INTERACTIONS_message),  // message
						true);
				
			} else if (AppContext.PROGRESS_DIALOG.INTERACTION_CREATE.equals(id)){
				progressDialog = ProgressDialog.show(context, 	// Context
						context.getString(R.string.progress_INTERACTION_CREATE_title),  // title
						context.getString(R.string.progress_INTERACTION_CREATE_message),  // message
						true);
				
			} 
			
		} catch (Exception e){
			Log.w(TAG, e.toString());
			// A failure while showing the dialog, such as a context that cannot host a window,
			// also returns null, so callers must null-check the result.
			progressDialog = null;
		}
		
		return progressDialog;
	}
	
	
	// enum for Toast length and type
  	public enum TOAST {
  		/**
  		 * LENGTH_ values only have meaning as the toastLength argument and TYPE_ values only as
  		 * toastType; a value of the other kind falls into the long-duration or logo default.
  		 */
  		LENGTH_SHORT, 
  		LENGTH_LONG,
  		TYPE_INFO,
  		TYPE_WARN,
  		TYPE_ERROR,
  		TYPE_SUCCESS,
  		TYPE_LOCO 
  	};
  	

}
