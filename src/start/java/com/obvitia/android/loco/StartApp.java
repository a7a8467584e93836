package com.obvitia.android.loco;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.obvitia.android.loco.common.CommonUtils;
import com.obvitia.android.loco.common.PopoverView;
import com.obvitia.android.loco.common.location.MyGeoPoint;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import webapi.LocoApiServer;

/**
 * The start: the web API stand-in, then the launcher under Robolectric (the host). It signs in
 * with the local Facebook stand-in, follows the app to the map, shows the nearby places and
 * writes what the screens show to target/start-login.png and target/start-map.png.
 *
 * mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		LocoApiServer.ensureStarted();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// where the location poller would put the user
		CommonUtils.save_currentGeoPoint(login, new MyGeoPoint("52.52", "13.405"));
		screenshot(login.getWindow().getDecorView(), "start-login.png");

		login.button_connect_facebook.performClick();
		Intent toMap = null;
		for (int i = 0; i < 500 && toMap == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			toMap = shadowOf(login).getNextStartedActivity();
			Thread.sleep(20);
		}
		if (toMap == null) throw new AssertionError("the map was not opened");

		LocoMapBrowserV2 map = Robolectric.buildActivity(LocoMapBrowserV2.class, toMap).setup().get();
		// the first tour tip closes with a tap on it, then the dropdown button
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup wrapper = map.findViewById(R.id.lay_wrapper);
		View tip = wrapper.getChildAt(wrapper.getChildCount() - 1);
		if (tip instanceof PopoverView) tip.performClick();
		map.findViewById(R.id.button_appmain_action_dropdown).performClick();
		// the dropdown's first entry: places nearby
		ViewGroup dropdown = (ViewGroup) shadowOf(map.getApplication()).getLatestPopupWindow().getContentView();
		dropdown.getChildAt(0).performClick();
		for (int i = 0; i < 500 && map.mSnPoiMetaList.size() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("map markers: " + map.mapViewV2.getMarkers().size() + ", places: " + map.mSnPoiMetaList.size());
		screenshot(map.getWindow().getDecorView(), "start-map.png");
	}

	private static void screenshot(View view, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target", name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + file.getAbsolutePath());
	}
}
