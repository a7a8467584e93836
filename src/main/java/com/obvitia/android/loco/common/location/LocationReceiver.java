/*
 * Takes a location fix from an intent and keeps it only if it moved far enough from the stored
 * point. It then resolves an address, first with GenericActionsHelper's Android geocoding and, if
 * that yields nothing, with its asynchronous Google lookup. Once the address is set, the point is
 * saved and a BCAST_CURRENTLOC broadcast is sent. Nearby POIs may then be fetched, and on success
 * or error the point is saved and broadcast again. Instance fields carry the point into the
 * asynchronous callbacks.
 */
package com.obvitia.android.loco.common.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.obvitia.android.loco.common.AppContext;
import com.obvitia.android.loco.common.CommonUtils;
import com.obvitia.android.loco.common.helpers.GenericActionsHelper;
import com.obvitia.android.loco.common.helpers.LocoApiDiscoveryHelper;
import com.obvitia.android.loco.common.listeners.GenericRequestListener;
import com.obvitia.android.loco.common.models.ResponseMeta;
import com.obvitia.android.loco.common.models.SnPoiMetaList;

/**
 * LocationReceiver
 * 
 * <p>
 * In charge of receiving the location passed on by
 * {@link LocationPoller}, initiating geocoding, storing the current
 * location and loading random pois around it.
 * </p>
 *
 */
public class LocationReceiver extends BroadcastReceiver {

  /** The Constant TAG. */
  protected static final String TAG = LocationReceiver.class.getSimpleName();

  /**
   * Filled only on the Google path; the Android path sets the address directly on the point.
   */
  public String currentAddress = "";

  /**
   * Both points are reset to null on every onReceive; currentGeoPoint is the fix being processed
   * and is read again inside the geocoding callback.
   */
  public MyGeoPoint currentGeoPoint = null;
  public MyGeoPoint lastGeoPoint = null; 

  /*
   * (non-Javadoc)
   * 
   * @see
   * android.content.BroadcastReceiver#onReceive(android.content.Context,
   * android.content.Intent)
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    // A null intent.getExtras() throws here; that and any other failure are logged by the outer
    // catch and the fix is dropped.
    try {
      // Extract location from intent

      Location loc = (Location) intent.getExtras().get(LocationPoller.EXTRA_LOCATION);

      // Reset so no address or point from an earlier fix carries into this one.
      currentAddress = "";
      currentGeoPoint = null;
      lastGeoPoint = null;
      final String logText;
      // Without a location only the error text is read; nothing is stored or broadcast.
      if (loc == null) { 
        logText = intent.getStringExtra(LocationPoller.EXTRA_ERROR);
      } else { 
        logText = loc.toString();

        currentGeoPoint = CommonUtils.createGeoPoint(loc);

        // A null result is treated as the first fix and is always stored.
        lastGeoPoint = CommonUtils.checkReload_currentGeoPoint(context);

        // only store a new location if it moved at least 20 meters
        boolean isStoreNew = false;
        // A fix equal to the stored one, or closer than LOCPOLLER_DELTA_METERS, skips geocoding
        // entirely; with a threshold of 20, a move of 15 m is skipped and one of 25 m is stored.
        if (lastGeoPoint != null) {
          if (!currentGeoPoint.equals(lastGeoPoint)) {
            if (currentGeoPoint.getDistanceMeters(lastGeoPoint) >= AppContext.LOCPOLLER_DELTA_METERS) {
              isStoreNew = true;
            }
          }
        } else { // initial
          isStoreNew = true;
        }

        if (isStoreNew) {
          try {
            geocoding_fromAndroid(context);
          } catch (Exception ex) {
            Log.w(TAG, ex.toString());
          } 
        }
      }
    } catch (Exception ex) {
      Log.w(TAG, ex.toString());
    }
  }

  /**
   * Geocoding_from android, falls back to google if no address found.
   *
   * @param context the context
   */
  private void geocoding_fromAndroid(Context context) {
    // Synchronous lookup; a non-empty result skips the Google path.
    String currentAddress_forAndroid = GenericActionsHelper.geocoding_fromAndroid(context, currentGeoPoint);
    if (!TextUtils.isEmpty(currentAddress_forAndroid)) {
      currentGeoPoint.setCurrentAddress(currentAddress_forAndroid); 
      storeAndFireBroadcast(context, currentGeoPoint);
      loadRandomPoi(context, currentGeoPoint);
    } else {
      geocoding_fromGoogle(context);
    }
  }

  /**
   * Geocoding_from google.
   *
   * @param context the context
   */
  private void geocoding_fromGoogle(final Context context) {
    // The listener runs later and reads the currentGeoPoint field, not a copy taken here.
    final GenericActionsHelper mPoiActionHelper = new GenericActionsHelper(context,  null, null, currentGeoPoint);
    mPoiActionHelper.geocoding_fromGoogle(new GenericRequestListener() {

      @Override
      public void onComplete_wBundle(Bundle returnBundle) {
        // A missing key leaves currentAddress as the empty string set in onReceive, which becomes
        // the placeholder below.
        if (returnBundle.containsKey(AppContext.DATA_EXTRA_CURRENTADD)){
          currentAddress = returnBundle.getString(AppContext.DATA_EXTRA_CURRENTADD);
        }

        if (TextUtils.isEmpty(currentAddress)){
          currentAddress = "address not available...";
        }

        currentGeoPoint.setCurrentAddress(currentAddress); 
        

        storeAndFireBroadcast(context, currentGeoPoint);
        loadRandomPoi(context, currentGeoPoint);
      }

      // Runs the completion path with an empty bundle, so the point is saved with the placeholder
      // address.
      @Override
      public void onError(String errorMsg) {
        // A failed lookup still stores the fix, without an address.
        onComplete_wBundle(new Bundle());
      }
    });
  }

  /**
   * Load random poi.
   *
   * @param context the context
   * @param geoPoint the geo point
   */
  private void loadRandomPoi(final Context context, final MyGeoPoint geoPoint) {
    // Each guard returns early; the point was already saved and broadcast by the caller, so only
    // the POI refresh is skipped.
    if(!CommonUtils.isValid_LocoUser(context)){
      if (AppContext.isDebugMode()) {
        Log.d(TAG, "skip loading random poi, not valid LocoUser or userData doesNOT exists!");
      }
      return;
    }

    if (!CommonUtils.shouldLoadRandomPoi(context)){
      if (AppContext.isDebugMode()) {
        Log.d(TAG, "skip loading random poi. getWhenLoadRandomPoi: "+ CommonUtils.getWhenLoadRandomPoi(context));
      }
      return;
    }

    if (geoPoint.isEmptyLatLng()){
      if (AppContext.isDebugMode()) {
        Log.d(TAG, "skip loading random poi. emptyLatLng: "+ geoPoint);
      }
      return;
    }

    LocoApiDiscoveryHelper mLocoApiDiscoveryHelper = new LocoApiDiscoveryHelper(context, null, null, geoPoint);
    mLocoApiDiscoveryHelper.discoverySocial((geoPoint.getLatLng()), "", "2", new GenericRequestListener() {

      @Override
      public void onComplete_wBundle(Bundle returnBundle) {
        if (returnBundle.containsKey(AppContext.DATA_EXTRA_SNPOIMETALIST)){
          SnPoiMetaList responseDataList = (SnPoiMetaList) returnBundle.getSerializable(AppContext.DATA_EXTRA_SNPOIMETALIST);
          // An empty result leaves the stored POIs and the load time untouched.
          if (responseDataList.size()>0){

            //replaceExisting
            geoPoint.mSnPoiMetaList.clear();
            // Cleared first so the new POIs replace the old ones instead of being appended to
            // them.
            geoPoint.mSnPoiMetaList.addPoiList(responseDataList.poiDataList);

            storeAndFireBroadcast(context, geoPoint);
            // The load time is recorded only after a non-empty result has been stored.
            CommonUtils.setWhenLoadRandomPoi(context);
          }
        }
      } 

      // On error the old POIs are dropped and the point is re-saved, but the load time is not
      // updated.
      @Override
      public void onError_wMeta(ResponseMeta responseMeta) {
        if (AppContext.isDebugMode()) {
          Log.d(TAG, "responseMeta -> "+ responseMeta);
        }
        geoPoint.mSnPoiMetaList.clear();
        storeAndFireBroadcast(context, geoPoint);
      } 
    });
  } 

  /**
   * Store the geopoint and broadcast the new current location.
   *
   * @param context the context
   * @param geopoint the geopoint
   */
  private void storeAndFireBroadcast(final Context context, final MyGeoPoint geopoint) {
    // Saved before broadcasting because the intent carries no point; receivers must read the
    // stored one.
    CommonUtils.save_currentGeoPoint(context, geopoint);

    try { 
      Intent intent = new Intent();
      intent.setAction(AppContext.BCAST_CURRENTLOC);
      intent.putExtra("action", AppContext.CURRENTLOC);
      context.sendBroadcast(intent);
    } catch (Exception ex) {
      Log.w(TAG, ex.toString());
    } 
  }  
}
