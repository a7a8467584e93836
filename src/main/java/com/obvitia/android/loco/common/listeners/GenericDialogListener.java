package com.obvitia.android.loco.common.listeners;

import android.os.Bundle;

/**
 * Base listener for dialog results.
 */
public abstract class GenericDialogListener {

  /**
   * Called when a dialog completes.
   * 
   * @param values
   *          the result values.
   */
  public void onComplete(Bundle values) {}

  /**
   * Called when a dialog responds with an error.
   */
  public void onError(String errorMsg) {}

  /**
   * Called when a dialog is canceled.
   */
  public void onCancel() {}
}
