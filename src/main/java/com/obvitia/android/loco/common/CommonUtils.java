/*
 * Static helpers shared across the app, with no state of their own beyond three Gson
 * configurations and the Graph base URL. The token, user and location helpers read and write
 * MainApplication's object cache through app() and store(), keyed by the names of the
 * AppContext.KEYSTORE constants. The non-user request count and the release-notes flags live in
 * shared preferences through GenericStore. The number and relative-date helpers return 0 or an
 * empty text instead of throwing on input they can't read. The remaining methods forward to
 * MainApplication or start activities for web pages and the app store.
 */
package com.obvitia.android.loco.common;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obvitia.android.loco.MainApplication;
import com.obvitia.android.loco.R;
import com.obvitia.android.loco.common.location.MyGeoPoint;
import com.obvitia.android.loco.common.models.AppToken;
import com.obvitia.android.loco.common.models.AppUser;
import com.obvitia.android.loco.common.models.BaseMeta;
import com.obvitia.android.loco.common.models.FacebookUser;
import com.obvitia.opensource.droidfu.support.DiagnosticSupport;
import com.obvitia.opensource.droidfu.support.DisplaySupport;
import com.obvitia.opensource.genericstore.GenericStore;

import java.io.Serializable;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared helpers: Gson instances, number and date formatting, the stored token, user and location
 * (kept in the application's object cache), app state and the web pages the menus open.
 */
public class CommonUtils {
	private static final String TAG = "CommonUtils";

	/**
	 * One pattern serves both formatting and parsing: getTimeBetweenNowNiceStr can only read texts
	 * written in this shape, so changing it changes what both sides accept.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
	private static final Gson gsonSimple = new Gson();
	private static final Gson gsonPretty = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();

	/*
	 * ----------------------------------------------------------------
	 *  gson
	 * ----------------------------------------------------------------
	 */
	// the models' @Expose fields only
	public static Gson getGson() {
		return gson;
	}
	public static Gson getGsonSimple() {
		return gsonSimple;
	}
	public static Gson getGsonWithPrettyPrinting() {
		return gsonPretty;
	}

	/*
	 * ----------------------------------------------------------------
	 *  numbers, dates, texts
	 * ----------------------------------------------------------------
	 */
	public static double stringToDouble(String value) {
		// Whitespace is trimmed first, so " 2.5 " gives 2.5. Null (a NullPointerException) and
		// unparseable text such as "abc" are caught and give 0, which callers can't tell apart
		// from a real zero.
		try {
			return Double.parseDouble(value.trim());
		} catch (Exception ex) {
			return 0;
		}
	}
	public static int stringToInteger(String value) {
		// Goes through double and truncates toward zero: "3.9" gives 3 and "-3.9" gives -3. Values
		// outside the int range clamp to Integer.MIN_VALUE or MAX_VALUE.
		return (int) stringToDouble(value);
	}
	public static long stringToLong(String value) {
		// Takes the same path as stringToInteger, so whole numbers above 2^53 lose precision in
		// the double before the cast.
		return (long) stringToDouble(value);
	}

	public static String asKilometerString(int meters) {
		// Converts meters to kilometers with one decimal, e.g. 1500 gives "1.5 km". Locale.US
		// keeps the decimal separator a dot on every device.
		return String.format(Locale.US, "%.1f km", meters / 1000.0);
	}

	public static String getFormattedDate(long timeMillis) {
		// Uses the device's default time zone. A new formatter is made on each call, so no
		// SimpleDateFormat, which isn't thread-safe, is shared between threads.
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date(timeMillis));
	}
	// locServerDef: the time zone id the server uses
	public static String getFormattedDate(long timeMillis, String locServerDef) {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		// An id that TimeZone doesn't know falls back to GMT rather than failing.
		format.setTimeZone(TimeZone.getTimeZone(locServerDef));
		return format.format(new Date(timeMillis));
	}

	/**
	 * "just now", "5 minutes ago", "2 hours ago", "3 days ago" for a text of getFormattedDate; ""
	 * for a text it can not read.
	 */
	public static String getTimeBetweenNowNiceStr(String dateStr) {
		try {
			// The text is parsed in the device's default time zone, and the difference is cut to
			// whole seconds.
			long seconds = (System.currentTimeMillis()
					- new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(dateStr).getTime()) / 1000;
			// Each step uses integer division: 150 seconds gives "2 minutes ago" and 7200 gives "2
			// hours ago". A date in the future gives negative seconds and so "just now". Null or
			// unreadable text throws inside the try and yields "".
			if (seconds < 60) return "just now";
			if (seconds < 3600) return (seconds / 60) + " minutes ago";
			if (seconds < 86400) return (seconds / 3600) + " hours ago";
			return (seconds / 86400) + " days ago";
		} catch (Exception ex) {
			return "";
		}
	}

	public static Bundle parseUrl(String url) {
		Bundle values = new Bundle();
		// Only the part after the first '?' is read; without a '?' the query is empty and an empty
		// Bundle comes back. Example: "cb?token=a%20b&x&=v" gives token="a b", while "x" (no '=')
		// and "=v" (empty name, eq 0) are skipped. A repeated name keeps its last value, and a
		// pair that fails to decode is logged and skipped.
		String query = url.contains("?") ? url.substring(url.indexOf('?') + 1) : "";
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				try {
					values.putString(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				} catch (Exception ex) {
					Log.w(TAG, "parseUrl ex: " + ex.toString());
				}
			}
		}
		return values;
	}

	/**
	 * Drops friends without an id and sorts the rest by name, ignoring case.
	 */
	public static List<FacebookUser> filterAndSortFriends(List<FacebookUser> friends) {
		// A new list is built, so the caller's list is left as it was.
		List<FacebookUser> result = new LinkedList<FacebookUser>();
		for (FacebookUser friend : friends) {
			if (!TextUtils.isEmpty(friend.getId())) result.add(friend);
		}
		Collections.sort(result, new Comparator<FacebookUser>() {
			@Override
			public int compare(FacebookUser a, FacebookUser b) {
				// Prefixing "" turns a null name into the text "null", which then sorts among the
				// N's instead of throwing. Collections.sort is stable, so equal names keep their
				// input order.
				return ("" + a.getName()).compareToIgnoreCase("" + b.getName());
			}
		});
		return result;
	}

	// the string resource facebook_graph_base_url, read as the app starts
	private static String facebookGraphBaseUrl = AppContext.API_FACEBOOK_GRAPH_BASE_URL;
	public static void initFacebookGraphBaseUrl(Context context) {
		// Until this runs, the field holds AppContext.API_FACEBOOK_GRAPH_BASE_URL, and
		// getSnItemImgUrl builds its URLs from that value.
		facebookGraphBaseUrl = context.getString(R.string.facebook_graph_base_url);
	}

	public static String getSnItemImgUrl(String userid, BaseMeta.ImageType imageType) {
		// A null or empty id gives "". Otherwise, for example, id "42" with ImageType.normal gives
		// the base URL plus "/42/picture?type=normal", the type being the enum constant's name.
		if (TextUtils.isEmpty(userid)) return "";
		return facebookGraphBaseUrl + "/" + userid + "/picture?type=" + imageType.name();
	}
	public static String getSnItemImgUrl(String userid, Context context) {
		return getSnItemImgUrl(userid, BaseMeta.ImageType.normal);
	}

	/*
	 * ----------------------------------------------------------------
	 *  device
	 * ----------------------------------------------------------------
	 */
	public static String getVersionName(Context context) {
		return DiagnosticSupport.getApplicationVersionString(context);
	}

	public static String getDeviceDetails(Context context) {
		// The result has the shape "MANUFACTURER MODEL|ANDROID release|screen size type@density".
		return Build.MANUFACTURER + " " + Build.MODEL + "|ANDROID " + Build.VERSION.RELEASE
				+ "|" + DisplaySupport.getScreenSizeType(context) + "@" + DisplaySupport.getScreenDensity(context);
	}

	public static String getMyUserAgent(Context context) {
		return getMyUserAgent(context, false);
	}
	public static String getMyUserAgent(Context context, boolean withDeviceDetails) {
		// A version name of "1.2" gives "LOCO8/ANDROID_1.2". With details, " (" plus
		// getDeviceDetails plus ")" is appended.
		String userAgent = "LOCO8/ANDROID_" + getVersionName(context);
		return withDeviceDetails ? userAgent + " (" + getDeviceDetails(context) + ")" : userAgent;
	}

	public static boolean checkInternetConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, getActiveNetworkInfo returns null, which counts as offline. A
		// connected network that can't reach the internet still counts as online.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void hideSoftKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void clearCookies(Context context) {
		try {
			// Any failure from the cookie manager is logged and swallowed, so callers carry on
			// without knowing it failed.
			CookieManager.getInstance().removeAllCookie();
		} catch (Exception ex) {
			Log.w(TAG, "clearCookies ex: " + ex.toString());
		}
	}

	/*
	 * ----------------------------------------------------------------
	 *  stored token, user and location
	 * ----------------------------------------------------------------
	 */
	private static MainApplication app(Context context) {
		// Every cache and application helper below goes through this cast, so the application
		// class must be MainApplication or a ClassCastException is thrown.
		return (MainApplication) context.getApplicationContext();
	}
	private static void store(Context context, AppContext.KEYSTORE key, Serializable value) {
		// Values are keyed by the enum constant's name, and the remove_* methods pass null as the
		// value.
		app(context).getObjectCache().put(key.name(), value);
	}

	/**
	 * Never null: without a stored token an empty one is given, so callers can read its fields.
	 */
	public static AppToken checkReload_appToken(Context context) {
		AppToken appToken = (AppToken) app(context).getObjectCache().get(AppContext.KEYSTORE._LOCO8_APPTOKEN.name());
		// The empty fallback isn't stored, so any changes made to it are lost unless they are
		// passed to save_appToken.
		return appToken != null ? appToken : new AppToken();
	}
	public static void save_appToken(Context context, AppToken appToken) {
		store(context, AppContext.KEYSTORE._LOCO8_APPTOKEN, appToken);
	}
	public static void remove_appToken(Context context) {
		store(context, AppContext.KEYSTORE._LOCO8_APPTOKEN, null);
	}

	public static AppUser checkReload_appUser(Context context) {
		// Unlike checkReload_appToken, there is no fallback here: whatever the cache returns for
		// the key, null included, is passed through.
		return (AppUser) app(context).getObjectCache().get(AppContext.KEYSTORE._LOCO8_APPUSER.name());
	}
	public static void save_appUser(Context context, AppUser appUser) {
		store(context, AppContext.KEYSTORE._LOCO8_APPUSER, appUser);
	}
	public static void remove_appUser(Context context) {
		store(context, AppContext.KEYSTORE._LOCO8_APPUSER, null);
	}

	public static MyGeoPoint checkReload_currentGeoPoint(Context context) {
		return (MyGeoPoint) app(context).getObjectCache().get(AppContext.KEYSTORE._LOCO8_USER_CURRENTLOC.name());
	}
	public static void save_currentGeoPoint(Context context, MyGeoPoint geoPoint) {
		store(context, AppContext.KEYSTORE._LOCO8_USER_CURRENTLOC, geoPoint);
	}
	public static void updateLastUsedGeoPoint(Context context, MyGeoPoint geoPoint) {
		// Kept under its own key, separate from the current location saved by
		// save_currentGeoPoint.
		store(context, AppContext.KEYSTORE._LOCO8_USER_LASTLOC, geoPoint);
	}

	public static MyGeoPoint createGeoPoint(Location location) {
		// Coordinates are kept as strings. Accuracy and altitude are set only when the fix reports
		// them; otherwise they stay as MyGeoPoint leaves them.
		MyGeoPoint geoPoint = new MyGeoPoint(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
		if (location.hasAccuracy()) geoPoint.setGeohacc(String.valueOf(location.getAccuracy()));
		if (location.hasAltitude()) geoPoint.setGeoalt(String.valueOf(location.getAltitude()));
		return geoPoint;
	}

	public static boolean isValid_LocoUser(Context context) {
		// The stored token is never null here, so only its fields decide the result.
		return isValid_LocoUser(checkReload_appToken(context), context);
	}
	// a user the web API gave its own token
	public static boolean isValid_LocoUser(AppToken appToken, Context context) {
		// Needs a user id, a token, and a token other than the default app token. A client still
		// holding the default token counts as not logged in.
		return appToken != null && !TextUtils.isEmpty(appToken.userid) && !TextUtils.isEmpty(appToken.token)
				&& !AppContext.API_DEFAULT_APPTOKEN.equals(appToken.token);
	}
	public static boolean isValid_FacebookUser(AppToken appToken, Context context) {
		// Only the stored Facebook token is checked, not its expiry and not the loco token.
		return appToken != null
				&& !TextUtils.isEmpty(appToken.getSnTokenItem(BaseMeta.SN.facebook, BaseMeta.Suffix._token));
	}

	/**
	 * Counts the requests made without a loco user; true while the count stays within
	 * NONUSER_REQUEST_LIMIT.
	 */
	public static boolean shouldAllowNonUserRequest(Context context) {
		String key = AppContext.KEYSTORE._LOCO8_NONUSER_REQUEST_COUNT.name();
		// The count lives in shared preferences, so it persists across launches; nothing in this
		// class resets it.
		int count = GenericStore.getCustomInt(key, context);
		// Example with a limit of 3: counts 0, 1 and 2 are let through and stored as 1, 2 and 3.
		// The next call finds 3 and returns false without writing.
		if (count >= AppContext.NONUSER_REQUEST_LIMIT) return false;
		GenericStore.setCustomData(GenericStore.TYPE.SHAREDPREF, key, count + 1, context);
		return true;
	}

	/*
	 * ----------------------------------------------------------------
	 *  application
	 * ----------------------------------------------------------------
	 */
	public static void clearCacheFu(Context context) {
		// This method and those down to dispatchGoogleTracker only forward to MainApplication;
		// their behaviour lives there.
		app(context).clearCacheFu();
	}
	public static boolean getAppState(Context context) {
		return app(context).getAppState(context);
	}
	public static void setAppState(Context context, boolean state) {
		app(context).setAppState(context, state);
	}
	public static boolean shouldLoadRandomPoi(Context context) {
		return app(context).shouldLoadRandomPoi(context);
	}
	public static void setWhenLoadRandomPoi(Context context) {
		app(context).setWhenLoadRandomPoi(context);
	}
	public static long getWhenLoadRandomPoi(Context context) {
		return app(context).getWhenLoadRandomPoi(context);
	}
	public static void startLocPoller(Context context) {
		app(context).updateService_locPoller(AppContext.SERVICEACTION.LOCPOLLER_START);
	}
	public static void stopLocPoller(Context context) {
		app(context).updateService_locPoller(AppContext.SERVICEACTION.LOCPOLLER_STOP);
	}
	public static void extractScreenDetails(Context context) {
		app(context).extractScreenDetails();
	}
	public static void trackPageView(Context context, String page) {
		app(context).trackPageView(page);
	}
	public static void trackSocial(Context context, String network, String action, String target) {
		app(context).trackSocial(network, action, target);
	}
	public static void dispatchGoogleTracker(Context context) {
		app(context).dispatchGoogleTracker();
	}

	/**
	 * Shows the release notes once after a new version raised APP_RELEASENOTES_DISPLAYPOPUP.
	 */
	public static void checkDisplayReleaseNotes(Context context) {
		// The popup flag is cleared and the already-done flag set before the dialog is built, so
		// the dialog shows at most once each time the flag is raised. The context must be able to
		// show a dialog, such as an Activity.
		if (!GenericStore.getCustomBoolean(AppContext.APP_RELEASENOTES_DISPLAYPOPUP, context)) return;
		GenericStore.setCustomData(GenericStore.TYPE.SHAREDPREF, AppContext.APP_RELEASENOTES_DISPLAYPOPUP, false, context);
		GenericStore.setCustomData(GenericStore.TYPE.SHAREDPREF, AppContext.APP_RELEASENOTES_DISPLAYPOPUP_ALREADYDONE, true, context);
		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.releasenotes_title, getVersionName(context)))
				.setMessage(Html.fromHtml(context.getString(R.string.releasenotes_text)))
				.setPositiveButton(R.string.ok, null)
				.show();
	}

	/*
	 * ----------------------------------------------------------------
	 *  web pages
	 * ----------------------------------------------------------------
	 */
	private static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK lets this start from a context that isn't an Activity. When no app handles the
		// URL, startActivity throws ActivityNotFoundException, which go2AppStore relies on.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	public static void showAboutPage(Context context) {
		// The page URL is the web base URL with the page path appended.
		openUrl(context, AppContext.WEB_LOCO_BASE_URL + AppContext.WEB_LOCO_ABOUT);
	}
	public static void showFAQPage(Context context) {
		openUrl(context, AppContext.WEB_LOCO_BASE_URL + AppContext.WEB_LOCO_FAQ);
	}
	public static void showTCPage(Context context) {
		openUrl(context, AppContext.WEB_LOCO_BASE_URL + AppContext.WEB_LOCO_TC);
	}
	// the store app, or its web page where no store app is installed
	public static void go2AppStore(Context context) {
		try {
			openUrl(context, AppContext.APP_MARKET_URL);
		} catch (ActivityNotFoundException ex) {
			// Reached only when no app handles the store URL. If the web URL has no handler
			// either, the exception propagates to the caller.
			openUrl(context, AppContext.APP_MARKET_URL_WEB);
		}
	}
}
