/*
 * Sends a crash report to the app's backend. It copies a fixed set of ACRA report fields, keyed by
 * enum name, into a Gson JsonObject, adds the user's id and name and the last known location, and
 * passes the JSON to GenericActionsHelper.sendAcraReport. The token and location may be given to a
 * constructor or left null. send calls checkInitStuff first so missing values are reloaded through
 * CommonUtils before the JSON is built. Any Exception raised while building or sending is logged;
 * none is rethrown as ReportSenderException.
 */
package com.obvitia.android.loco.common.helpers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.obvitia.android.loco.common.CommonUtils;
import com.obvitia.android.loco.common.location.MyGeoPoint;
import com.obvitia.android.loco.common.models.AppToken;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

public class ACRA_ReportSender implements ReportSender {
	private static final String TAG = ACRA_ReportSender.class.getSimpleName();
	
	public Context mContext;
	public AppToken appToken;
	public MyGeoPoint currentGeoPoint;
	
	public ACRA_ReportSender(Context context) {
        mContext = context;
    }
	public ACRA_ReportSender(Context context, AppToken appToken) {
        mContext = context;
        this.appToken = appToken;
    }
	public ACRA_ReportSender(Context context, AppToken appToken, MyGeoPoint currentGeoPoint) {
        mContext = context;
        this.appToken = appToken;
        this.currentGeoPoint = currentGeoPoint;
    }

	/**
	 * Reloads only what is missing. A token with an empty userid counts as missing too, so a token
	 * that is present but has no user is replaced as well.
	 */
	public void checkInitStuff(){
		if (this.appToken==null || TextUtils.isEmpty(this.appToken.userid)) {
			this.appToken = CommonUtils.checkReload_appToken(this.mContext);
		}		
		if (this.currentGeoPoint==null) {
			this.currentGeoPoint = CommonUtils.checkReload_currentGeoPoint(this.mContext);
		}	
    }
	
	@Override
	public void send(CrashReportData report) throws ReportSenderException {
		
		// This must run before the JSON is built, so that values reloaded here are the ones
		// written into the report and handed to the helper.
		checkInitStuff();
		
		JsonObject reqJson = new JsonObject();
		
		try {
			// The reload can still leave no usable user, so a fixed placeholder id is sent, and in
			// that case APP_USERNAME is left out.
			if (this.appToken==null || TextUtils.isEmpty(this.appToken.userid)) {
				reqJson.addProperty("APP_USERID", "not-logged-in-yet");
			} else {
				reqJson.addProperty("APP_USERID", this.appToken.userid);
				reqJson.addProperty("APP_USERNAME", this.appToken.username);
			}
			// The location goes in only when it holds a non-empty lat/lng; otherwise the report
			// has no APP_WHERE key.
			if (this.currentGeoPoint!=null && this.currentGeoPoint.isNotEmptyLatLng()) {
				reqJson.addProperty("APP_WHERE", this.currentGeoPoint.getLatLng());
			}
			
			ReportField field= null;
			
			// Each field is copied only if the report contains it, under its enum name
			// (STACK_TRACE, for example) with the value's toString() form. Absent fields are left
			// out rather than sent as null.
			field = ReportField.USER_EMAIL;
			if (report.containsKey(field))reqJson.addProperty(field.name(), report.get(field).toString());
			field = ReportField.USER_COMMENT;
			if (report.containsKey(field))reqJson.addProperty(field.name(), report.get(field).toString());
			field = ReportField.USER_CRASH_DATE;
			if (report.containsKey(field))reqJson.addProperty(field.name(), report.get(field).toString());
			field = ReportField.PHONE_MODEL;
			if (report.containsKey(field))reqJson.addProperty(field.name(), report.get(field).toString());
			field = ReportField.PACKAGE_NAME;
			if (report.containsKey(field))reqJson.addProperty(field.name(), report.get(field).toString());
			field = ReportField.ANDROID_VERSION;
			if (report.containsKey(field))reqJson.addProperty(field.name(), report.get(field).toString());
			field = ReportField.APP_VERSION_CODE;
			if (report.containsKey(field))reqJson.addProperty(field.name(), report.get(field).toString());
			field = ReportField.APP_VERSION_NAME;
			// The version name gets a platform prefix, so a version name of 1.2 is sent as
			// ANDROID_1.2.
			if (report.containsKey(field))reqJson.addProperty(field.name(), "ANDROID_"+report.get(field).toString());
			field = ReportField.DISPLAY;
			if (report.containsKey(field))reqJson.addProperty(field.name(), report.get(field).toString());
			field = ReportField.AVAILABLE_MEM_SIZE;
			if (report.containsKey(field))reqJson.addProperty(field.name(), report.get(field).toString());
			field = ReportField.TOTAL_MEM_SIZE;
			if (report.containsKey(field))reqJson.addProperty(field.name(), report.get(field).toString());
			field = ReportField.REPORT_ID;
			if (report.containsKey(field))reqJson.addProperty(field.name(), report.get(field).toString());
			field = ReportField.CUSTOM_DATA;
			if (report.containsKey(field))reqJson.addProperty(field.name(), report.get(field).toString());
			field = ReportField.STACK_TRACE;
			if (report.containsKey(field))reqJson.addProperty(field.name(), report.get(field).toString());
			
			
			// A new helper is built for each report and given the same token and location that
			// were written into the JSON.
			new GenericActionsHelper(this.mContext, null, 
					this.appToken, this.currentGeoPoint)
			.sendAcraReport(reqJson, null);
			
		} catch (Exception ex){
			// The failure is only logged. ACRA is not told the send failed, so it is not retried
			// through the exception path.
			Log.w(TAG, "while passing ACRA report! ex: "+ex.toString());
		}
	}

}
