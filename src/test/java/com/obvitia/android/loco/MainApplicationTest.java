package com.obvitia.android.loco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.obvitia.android.loco.common.AppContext;
import com.obvitia.android.loco.common.CommonUtils;
import com.obvitia.opensource.genericstore.GenericStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
