package com.obvitia.opensource.droidfu.support;

import android.content.Context;

/**
 * Screen size in pixels, its "WxH" type and the density in dpi.
 */
public class DisplaySupport {

	public static int getScreenSizeW(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenSizeH(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	// e.g. "480x800"
	public static String getScreenSizeType(Context context) {
		return getScreenSizeW(context) + "x" + getScreenSizeH(context);
	}

	public static int getScreenDensity(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}
}
