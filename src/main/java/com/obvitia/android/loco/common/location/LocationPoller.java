/*
 * Forwards each broadcast it receives to LocationPollerService.requestLocation, but only while
 * CommonUtils.getAppState reports true; otherwise the broadcast is dropped. The EXTRA_ keys name
 * intent extras; LocationReceiver reads EXTRA_LOCATION and EXTRA_ERROR from the intent it
 * receives.
 */
package com.obvitia.android.loco.common.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvitia.android.loco.common.CommonUtils;

/**
 * LocationPoller
 * 
 * Broadcast receiver that requests a location update from the
 * LocationPollerService while the app state allows it.
 */
public class LocationPoller extends BroadcastReceiver {

  protected static final String TAG = "LocationPoller";

  public static final String EXTRA_INTENT = "com.obvitia.android.loco.common.location.EXTRA_INTENT";
  public static final String EXTRA_PROVIDER = "com.obvitia.android.loco.common.location.EXTRA_PROVIDER";
  public static final String EXTRA_LOCATION = "com.obvitia.android.loco.common.location.EXTRA_LOCATION";
  public static final String EXTRA_ERROR = "com.obvitia.android.loco.common.location.EXTRA_ERROR";

  @Override
  public void onReceive(Context context, Intent intent) { 
    // The received intent is handed over as is, so its extras reach the service.
    if(CommonUtils.getAppState(context)){
      LocationPollerService.requestLocation(context, intent);
    }
  }
}
