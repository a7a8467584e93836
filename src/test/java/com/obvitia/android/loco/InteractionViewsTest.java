/*
 * Opens the create-interaction dialog through MainApplication with a plain Activity as host and a
 * token from TestSupport.signUp. One test submits a rated tag and waits for the result dialog and
 * toast. The other walks through the validation toasts in the order the view checks them. Each
 * test signs up its own user, and appToken must be set before params is called.
 */
package com.obvitia.android.loco;

import static com.obvitia.android.loco.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.obvitia.android.loco.common.CommonUtils;
import com.obvitia.android.loco.common.listeners.GenericDialogListener;
import com.obvitia.android.loco.common.models.AppToken;
import com.obvitia.android.loco.common.models.AppUser;
import com.obvitia.android.loco.common.models.BaseMeta;
import com.obvitia.android.loco.common.models.SnPoiMeta;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InteractionViewsTest {

	Activity activity;
	MainApplication app;
	/**
	 * Null until a test signs up, and params puts whatever it holds into the Bundle.
	 */
	AppToken appToken;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		app = (MainApplication) activity.getApplication();
	}

	/**
	 * Builds the least a place needs here: an id, a type, a location and a name on the foursquare
	 * network.
	 */
	static SnPoiMeta place(String id, BaseMeta.LocType type, String name, double lat, double lng) {
		SnPoiMeta poi = new SnPoiMeta();
		poi.oid = id;
		poi.locType = type;
		poi.setLocation(lat, lng);
		poi.setSnMeta(BaseMeta.SN.foursquare, BaseMeta.Suffix._name, name);
		return poi;
	}

	/**
	 * Every dialog gets the token and the fixed current location, plus the one entry that the
	 * caller names.
	 */
	Bundle params(String key, java.io.Serializable value) {
		Bundle params = new Bundle();
		params.putSerializable("APPTOKEN", appToken);
		params.putSerializable("CURRENT_LOC", TestSupport.BERLIN);
		params.putSerializable(key, value);
		return params;
	}

	String latestToast() {
		// The main looper is idled first so that toasts posted by the view are shown. The text is
		// read from R.id.text inside the toast's view.
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	CreateInteractionView openCreate(SnPoiMeta poi) {
		// The dialog is not returned by the call, so it is taken as the latest dialog shown.
		app.displayCreateInteractionView(activity, activity, 80, params("POI_DATA_SINGLE", poi), new GenericDialogListener() {});
		return (CreateInteractionView) ShadowDialog.getLatestDialog();
	}

	@Test
	public void ratedTagIsSentAndResultShown() throws Exception {
		appToken = TestSupport.signUp(app, "create-user");
		// An empty user is stored first; after a successful tag, the test expects no stored user
		// to remain.
		CommonUtils.save_appUser(app, new AppUser());
		CreateInteractionView view = openCreate(place("p2", BaseMeta.LocType.SN_POIMETA, "Burger Werkstatt", 52.519, 13.401));
		assertEquals("Burger Werkstatt", ((TextView) view.findViewById(R.id.tv_poiName)).getText().toString());

		view.button_right_HotOrNot.performClick();
		view.input_why.setText("great fries");
		view.button_tagThisLoco.performClick();
		// The tag is sent off the main thread, so this polls until the result dialog is showing.
		waitFor(() -> app.interactionResultDialog != null && app.interactionResultDialog.isShowing());

		TextView message = app.interactionResultDialog.findViewById(android.R.id.message);
		assertTrue(message.getText().toString().contains("Burger Werkstatt is tagged"));
		assertEquals(activity.getString(R.string.toast_success_tagaction_apiresponse), latestToast());
		assertNull(CommonUtils.checkReload_appUser(app));
	}

	@Test
	public void validationStopsBadInput() throws Exception {
		appToken = TestSupport.signUp(app, "create-checks");
		CreateInteractionView view = openCreate(place("p4", BaseMeta.LocType.SN_POIMETA, "Book Corner", 52.523, 13.4));
		// With no rating chosen, the rating toast must appear first. Once "ok" is typed, the
		// complaint is that the text is too short.
		view.button_tagThisLoco.performClick();
		assertEquals(activity.getString(R.string.toast_error_tagaction_hotornot), latestToast());
		view.input_why.setText("ok");
		view.button_tagThisLoco.performClick();
		assertEquals(activity.getString(R.string.toast_error_createuser_shortTags), latestToast());

		// the user's own place needs a name of 3 or more letters
		SnPoiMeta own = TestSupport.BERLIN.createSnPoiMeta_fromThis();
		// A place made from the user's own location opens a second dialog, which needs a custom
		// name.
		view = openCreate(own);
		view.button_right_HotOrNot.performClick();
		// With a rating set but no name and no text, the toast is about the empty name, so for
		// this case the name is checked before the text.
		view.button_tagThisLoco.performClick();
		assertEquals(activity.getString(R.string.toast_error_createuser_emptyLocoName), latestToast());
		view.input_customloconame.setText("ab");
		view.button_tagThisLoco.performClick();
		assertEquals(activity.getString(R.string.toast_error_createuser_shortLocoName), latestToast());
		// No submit got past the checks, so the result dialog was never created.
		assertNull(app.interactionResultDialog);
	}
}
