package com.obvitia.android.loco.common.listeners;

import android.os.Bundle;

import com.obvitia.android.loco.common.models.ResponseMeta;

/**
 * Base listener for requests; callers override the callbacks they need.
 */
public abstract class GenericRequestListener {

  /**
   * Called when a request starts.
   */
  public void onBegin() {}

  /**
   * Called when a request completes with its result values.
   */
  public void onComplete_wBundle(Bundle values) {}

  /**
   * Called when a request fails with the server's or the client's meta.
   */
  public void onError_wMeta(ResponseMeta responseMeta) {}

  /**
   * Called when a request fails with an error text.
   */
  public void onError(String errorMsg) {}
}
