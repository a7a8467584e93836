package com.obvitia.android.loco.common.listeners;

import android.view.View;

/**
 * Base click listener; subclasses call super.onClick before their own handling.
 */
public class GenericOnClickListener implements View.OnClickListener {

  @Override
  public void onClick(View v) {}
}
