package com.obvitia.opensource.droidfu.support;

import android.content.Context;

public class DiagnosticSupport {

	// the versionName of the manifest; "" when it can not be read
	public static String getApplicationVersionString(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception ex) {
			return "";
		}
	}
}
