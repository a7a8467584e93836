package com.obvitia.android.loco;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.facebook.login.LoginManager;
import com.obvitia.android.loco.common.CommonUtils;
import com.obvitia.android.loco.common.helpers.LocoApiUserHelper;
import com.obvitia.android.loco.common.listeners.GenericRequestListener;
import com.obvitia.android.loco.common.location.MyGeoPoint;
import com.obvitia.android.loco.common.models.AppToken;
import com.obvitia.android.loco.common.models.BaseMeta;

import java.util.concurrent.Callable;

import webapi.LocoApiServer;

/** Shared steps of the tests: the web API stand-in, waiting on background work, a signed-up user. */
public class TestSupport {

	public static final MyGeoPoint BERLIN = new MyGeoPoint("52.52", "13.405");

	public static LocoApiServer server() throws Exception {
		return LocoApiServer.ensureStarted();
	}

	/** Runs the main looper until the condition holds (background tasks post their results there). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting");
	}

	/** The colour an image view shows in its corner, 0 until it shows a bitmap. */
	public static int colour(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1) : 0;
	}

	/** A Facebook-connected user with an app token from the web API, stored as the app does. */
	public static AppToken signUp(Context context, String userid) throws Exception {
		server();
		LoginManager.getInstance().logOut();
		AppToken appToken = new AppToken();
		appToken.userid = userid;
		appToken.setSnTokenItem(BaseMeta.SN.facebook, BaseMeta.Suffix._token, "fb-" + userid);
		final AppToken[] answer = new AppToken[1];
		new LocoApiUserHelper(context, null, appToken).createUpdateAppToken(new GenericRequestListener() {
			@Override
			public void onComplete_wBundle(Bundle values) {
				answer[0] = (AppToken) values.getSerializable("APPTOKEN");
			}
		});
		waitFor(() -> answer[0] != null);
		CommonUtils.save_appToken(context, answer[0]);
		CommonUtils.save_currentGeoPoint(context, BERLIN);
		return answer[0];
	}
}
