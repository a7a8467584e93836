/*
 * Robolectric tests of what MainApplication records at start and of its caches. On a fresh start
 * it stores the version name and screen width in GenericStore, raises the release-notes flag and
 * sends a tracker hit. SameVersionApplication presets the stored version before onCreate to model
 * a second start of the same version. checkDisplayReleaseNotes shows the notes once and then
 * clears the flag. onLowMemory clears only the image cache, while clearCacheFu also clears the
 * stored token.
 */
package com.obvitia.android.loco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.obvitia.android.loco.common.AppContext;
import com.obvitia.android.loco.common.CommonUtils;
import com.obvitia.opensource.genericstore.GenericStore;

import android.app.Activity;

import com.obvitia.android.loco.common.models.AppToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

	@Test
	public void startStoresVersionScreenAndRaisesReleaseNotes() {
		MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
		assertEquals("1.8", GenericStore.getCustomString(AppContext.APP_CURRENTVERSIONNAME, app));
		assertTrue(GenericStore.getCustomBoolean(AppContext.APP_RELEASENOTES_DISPLAYPOPUP, app));
		assertTrue(GenericStore.getCustomInt(AppContext.APP_SCREENSIZE_WIDTH, app) > 0);
		assertTrue(app.getGoogleTracker().hits.contains("view NEW_VERSION:ANDROID_1.8"));
	}

	/** The app as it starts again after a run of the same version. */
	public static class SameVersionApplication extends MainApplication {
		@Override
		public void onCreate() {
			// This must run before super.onCreate, since onCreate compares the stored version name
			// with the running one.
			GenericStore.setCustomData(GenericStore.TYPE.SHAREDPREF, AppContext.APP_CURRENTVERSIONNAME, "1.8", this);
			super.onCreate();
		}
	}

	@Test
	@Config(application = SameVersionApplication.class)
	public void sameVersionRaisesNoReleaseNotes() {
		MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
		assertFalse(GenericStore.getCustomBoolean(AppContext.APP_RELEASENOTES_DISPLAYPOPUP, app));
		assertFalse(app.getGoogleTracker().hits.contains("view NEW_VERSION:ANDROID_1.8"));
	}

	@Test
	public void releaseNotesShowOnce() {
		// The first call shows the dialog. After reset the latest dialog is null unless a new one
		// is shown, so the second call proves none is and that the flag was cleared.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CommonUtils.checkDisplayReleaseNotes(activity);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		ShadowDialog.reset();

		CommonUtils.checkDisplayReleaseNotes(activity);
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(GenericStore.getCustomBoolean(AppContext.APP_RELEASENOTES_DISPLAYPOPUP, activity));
	}

	@Test
	public void lowMemoryClearsImagesOnlyAndClearCacheFuClearsBoth() {
		MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
		// onLowMemory drops the image bytes but keeps the saved token; clearCacheFu then removes
		// the token too.
		AppToken appToken = new AppToken("device-1");
		CommonUtils.save_appToken(app, appToken);
		app.getImageCache().put("https://images.example/a.png", new byte[] { 1, 2, 3 });

		app.onLowMemory();
		assertNull(app.getImageCache().get("https://images.example/a.png"));
		assertEquals("device-1", CommonUtils.checkReload_appToken(app).userid);

		app.clearCacheFu();
		assertNull(CommonUtils.checkReload_appToken(app).userid);
	}
}
