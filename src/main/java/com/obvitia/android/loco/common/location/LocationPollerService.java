/*
 * Serves one-shot location requests. requestLocation checks the poll intent, takes a shared
 * partial wake lock and starts a PollerThread, which listens on its own looper for the first fix
 * from the provider. Whichever comes first, a fix or the timeout, ends in answer, which stops
 * listening, broadcasts a copy of the reply intent with the location or an error text, and quits
 * the thread. onStartCommand runs the same path and stops the service at once, as the work
 * continues on the thread.
 */
package com.obvitia.android.loco.common.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.obvitia.android.loco.common.AppContext;

/**
 * LocationPollerService
 *
 * Gets one fix from the provider named in the poll intent (EXTRA_PROVIDER) and broadcasts the
 * intent given in EXTRA_INTENT with it: EXTRA_LOCATION, or EXTRA_ERROR when no fix comes in time.
 * The device stays awake until the answer is sent.
 */
public class LocationPollerService extends Service {

  protected static final String TAG = "LocationPollerService";

  /** How long to wait for a fix before the last known one is taken. */
  static final long TIMEOUT = 120000L;

  /**
   * A single lock, created lazily by getLock, serves all polls; synchronized creation keeps
   * concurrent callers from making two.
   */
  private static PowerManager.WakeLock lockStatic = null;

  private static synchronized PowerManager.WakeLock getLock(Context context) {
    if (lockStatic == null) {
      PowerManager mgr = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
      lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
      // Reference counted: each acquire needs its own release, so overlapping polls keep the
      // device awake until every one has released.
      lockStatic.setReferenceCounted(true);
    }
    return lockStatic;
  }

  public static void requestLocation(Context context, Intent intent) {
    String provider = intent.getStringExtra(LocationPoller.EXTRA_PROVIDER);
    Intent toBroadcast = intent.getParcelableExtra(LocationPoller.EXTRA_INTENT);
    // If either extra is missing, this throws before the lock is taken.
    if (provider == null || toBroadcast == null) {
      throw new IllegalArgumentException("the poll intent needs EXTRA_PROVIDER and EXTRA_INTENT");
    }
    PowerManager.WakeLock lock = getLock(context);
    // Acquired here, on the caller's thread, before the poller thread starts; the lock is then
    // handed to that thread.
    lock.acquire();
    new PollerThread(lock, context.getApplicationContext(), provider, toBroadcast).start();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    requestLocation(this, intent);
    // The service can stop right away because the poll runs on PollerThread under the wake lock.
    // START_NOT_STICKY keeps the system from restarting it with no intent.
    stopSelf(startId);
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  /**
   * Waits on its own looper for the first fix, or for the timeout.
   */
  static class PollerThread extends WakefulThread {
    private final Context context;
    private final String provider;
    private final Intent toBroadcast;
    private final LocationManager locMgr;
    private Handler handler;

    private final LocationListener listener = new LocationListener() {
      @Override
      public void onLocationChanged(Location location) {
        // Cancelling the timeout first means only this fix answers. answer then removes the
        // listener, so later fixes aren't delivered.
        handler.removeCallbacks(onTimeout);
        answer(location, null);
      }
      @Override
      public void onStatusChanged(String provider, int status, Bundle extras) {
      }
      @Override
      public void onProviderEnabled(String provider) {
      }
      @Override
      public void onProviderDisabled(String provider) {
      }
    };

    private final Runnable onTimeout = new Runnable() {
      @Override
      public void run() {
        // After TIMEOUT (120 seconds) without a fix, the provider's last known location is sent
        // instead. Only when that is also null does the reply carry an error.
        Location last = locMgr.getLastKnownLocation(provider);
        answer(last, last == null ? "Location not found" : null);
      }
    };

    PollerThread(PowerManager.WakeLock lock, Context context, String provider, Intent toBroadcast) {
      super(lock, TAG);
      this.context = context;
      this.provider = provider;
      this.toBroadcast = toBroadcast;
      this.locMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    protected void onPreExecute() {
      // A disabled provider answers at once with an error, before any handler or listener is set
      // up.
      if (!locMgr.isProviderEnabled(provider)) {
        answer(null, "Provider " + provider + " is disabled");
        return;
      }
      // The handler must exist before updates are requested, because onLocationChanged uses it.
      // Both run on this thread's looper, so the fix and the timeout never run at the same time.
      handler = new Handler(getLooper());
      locMgr.requestLocationUpdates(provider, 0, 0, listener, getLooper());
      handler.postDelayed(onTimeout, TIMEOUT);
    }

    private void answer(Location location, String error) {
      locMgr.removeUpdates(listener);
      // A copy is made, so the intent passed in through EXTRA_INTENT is left unchanged; exactly
      // one of EXTRA_LOCATION or EXTRA_ERROR is put on it.
      Intent intent = new Intent(toBroadcast);
      if (location != null) {
        intent.putExtra(LocationPoller.EXTRA_LOCATION, location);
      } else {
        intent.putExtra(LocationPoller.EXTRA_ERROR, error);
      }
      if (AppContext.isDebugMode()) Log.d(TAG, "answer -> " + (location != null ? location : error));
      context.sendBroadcast(intent);
      quit();
    }
  }
}
