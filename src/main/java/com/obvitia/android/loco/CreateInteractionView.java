/*
 * A dialog for rating and annotating either a point of interest or an existing interaction, then
 * sending the result to the server as a new interaction. The constructor reads the selection,
 * token and location from an extras bundle, and reloads the token and location when they are
 * absent. onCreate inflates the layout and runs the four ensure steps in a fixed order:
 * ensureActionBar sets lay_header, which ensureUiInfoPart then uses, and ensureInputListeners
 * builds the filters and listeners the later two steps attach. Button clicks go through
 * onClick_buttonAction, which dispatches on the view's tag string; the submit button leads to
 * onClick_tagThisLoco, which validates input and the isRated_HotOrNot flag and passes a request
 * bundle to LocoApiInteractionHelper.createInteraction.
 */
package com.obvitia.android.loco;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obvitia.android.loco.common.AppContext;
import com.obvitia.android.loco.common.CommonUtils;
import com.obvitia.android.loco.common.NotifierHelper;
import com.obvitia.android.loco.common.helpers.LocoApiInteractionHelper;
import com.obvitia.android.loco.common.listeners.GenericDialogListener;
import com.obvitia.android.loco.common.listeners.GenericOnClickListener;
import com.obvitia.android.loco.common.listeners.GenericRequestListener;
import com.obvitia.android.loco.common.location.MyGeoPoint;
import com.obvitia.android.loco.common.models.AppToken;
import com.obvitia.android.loco.common.models.BaseMeta;
import com.obvitia.android.loco.common.models.Interaction;
import com.obvitia.android.loco.common.models.InteractionResult;
import com.obvitia.android.loco.common.models.ResponseMeta;
import com.obvitia.android.loco.common.models.SnPoiMeta;
import com.obvitia.opensource.droidfu.widgets.WebImageView;

import java.util.LinkedList;

/**
 * The view fields below stay null until onCreate runs, because each is looked up from the inflated
 * layout in one of the ensure steps.
 */
public class CreateInteractionView extends Dialog {

	private static final String TAG = CreateInteractionView.class
			.getSimpleName();
	/**
	 * Used for string and drawable resources, and cast through getApplicationContext() to
	 * MainApplication for the progress dialog, the image cache and the result view.
	 */
	public Context mContext;

	/**
	 * True from onCreate until dismiss.
	 */
	public boolean isDialogActive = false;


	/**
	 * Fallback placeholder used when there is no image URL and neither selection is set.
	 */
	public static final int iconPic = R.drawable.placeholder_default;


	/********* ACTION BAR *********/
	public ProgressBar button_progressbar;
	public ImageButton button_actionview_back;
	public Button button_appmain_action_map,button_locostats;

	/********* INPUT DATA *********/
	public Interaction selectedInteraction;
	/**
	 * The custom-name field is shown for user-defined locations, but onClick_tagThisLoco reads its
	 * text whatever its visibility.
	 */
	public EditText input_customloconame,input_why;

	/******* RATE HOTORNOT *********/
	public RatingBar.OnRatingBarChangeListener onRatingBarChangeListener;
	public Button button_right_HotOrNot,button_left_HotOrNot;
	public RatingBar ratingBar_HotOrNot;
	/**
	 * Set to true by onRatingBarChangeListener and required by onClick_tagThisLoco before any
	 * request is built.
	 */
	public boolean isRated_HotOrNot=false;

	/******* TAG THIS Private/Social *********/
	public Button button_tagThisLoco,button_facebookShare,button_facebookLike;


	/*********** GENERAL *************/
	Activity mActivity;
	GenericDialogListener mListener;
	/**
	 * Empty string when the extras carry no caller.
	 */
	protected String mCaller;
	public AppToken appToken;
	public MyGeoPoint currentGeoPoint;
	public SnPoiMeta selectedSnPoiMeta;
	/**
	 * Built at the end of the constructor, so it receives the token and location after their
	 * reload fallbacks.
	 */
	LocoApiInteractionHelper mLocoApiInteractionHelper;
	public View.OnKeyListener onKeyListener;
	/**
	 * Created in ensureInputListeners and attached to input_why and input_customloconame.
	 */
	public InputFilter inputFilter_whatwhyhow,inputFilter_locoName;

	/*
	 * 
	 * LIFE CYCLE
	 * 
	 */
	public CreateInteractionView(Context context, 
			Activity activity, 
			Bundle extras,
			GenericDialogListener listener) {
		super(context);
		this.mContext = context;
		this.mActivity = activity;
		this.mListener = listener;
		// extras must be non-null, since containsKey is called on it directly; each optional value
		// falls back to an empty string or null when its key is missing.
		this.mCaller = extras.containsKey(AppContext.INTENT_EXTRA_DISPLAYPOI_CALLER)?
				extras.getString(AppContext.INTENT_EXTRA_DISPLAYPOI_CALLER):"";
		this.appToken = extras.containsKey(AppContext.INTENT_EXTRA_APPTOKEN) ? 
				(AppToken) extras.getSerializable(AppContext.INTENT_EXTRA_APPTOKEN)
				:null;
		this.currentGeoPoint  = extras.containsKey(AppContext.INTENT_EXTRA_CURRENTLOC) ? 
				(MyGeoPoint) extras.getSerializable(AppContext.INTENT_EXTRA_CURRENTLOC)
				:null;

		// A location missing from the extras is reloaded through CommonUtils, so ensureUiInfoPart
		// and the helper still get one when the caller omits it.
		if(currentGeoPoint==null)
			currentGeoPoint = CommonUtils.checkReload_currentGeoPoint(mContext);

		if(appToken==null)
			appToken = CommonUtils.checkReload_appToken(mContext);

		// If both a POI and an interaction are passed, ensureUiInfoPart and onClick_tagThisLoco
		// use the POI and ignore the interaction.
		this.selectedSnPoiMeta = extras.containsKey(AppContext.INTENT_EXTRA_POIDATA_SINGLE) ? 
				(SnPoiMeta) extras.getSerializable(AppContext.INTENT_EXTRA_POIDATA_SINGLE)
				:null;

		this.selectedInteraction = extras.containsKey(AppContext.INTENT_EXTRA_INTERACTION_SINGLE) ? 
				(Interaction) extras.getSerializable(AppContext.INTENT_EXTRA_INTERACTION_SINGLE)
				:null;



		if (AppContext.isDebugMode())
			Log.d(TAG, "appToken->" + appToken);
		if (AppContext.isDebugMode())
			Log.d(TAG, "selectedSnPoiMeta-> " + selectedSnPoiMeta);
		if (AppContext.isDebugMode())
			Log.d(TAG, "selectedInteraction-> " + selectedInteraction);
		if (AppContext.isDebugMode())
			Log.d(TAG, "currentGeoPoint->" + currentGeoPoint);

		// The helper keeps the token and location given here, so later changes to the fields do
		// not reach it.
		mLocoApiInteractionHelper = new LocoApiInteractionHelper(mContext, 
				mActivity,
				appToken, 
				currentGeoPoint);

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AppContext.isDebugMode())
			Log.d(TAG, "onCreate()");
		// Android requires window features to be requested before content is set, so this must
		// stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);

		isDialogActive=true;
		setContentView(R.layout.dialog_createinteraction_view);

		// Order matters: lay_header and the listeners must exist before ensureUiInfoPart and
		// ensureUiTagLocoPart use them.
		ensureActionBar();
		ensureInputListeners();
		ensureUiInfoPart();
		ensureUiTagLocoPart();

	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (AppContext.isDebugMode())
			Log.d(TAG, "dismiss()");
		// The token and selections are cleared after the window closes, so code that reads them
		// after dismiss sees null.
		appToken=null;
		selectedSnPoiMeta=null;
		selectedInteraction=null;
		isDialogActive=false;

	}

	/**
	 * The VISIBLE value also opens the application-wide progress dialog, and any other value
	 * closes it. Any exception from the progress bar itself is ignored, for example when the field
	 * is still null before onCreate, so the dialog step always runs.
	 */
	public void setProgressBarVisibility(int visibilityState) {
		try {
			button_progressbar.setVisibility(visibilityState);
		} catch (Exception e) {
		}


		//get application context
		if(visibilityState==View.VISIBLE)
			((MainApplication)mContext.getApplicationContext()).displayProgressDialog(mContext, 
					AppContext.PROGRESS_DIALOG.INTERACTION_CREATE);
		else 
			((MainApplication)mContext.getApplicationContext()).dismissProgressDialog();

	}



	/*
	 * 
	 * Action Bar
	 * 
	 */
	public View lay_header;
	/**
	 * Wires the header. The back button closes the dialog, and the stats button gets a listener
	 * that only calls its base behaviour and is then hidden.
	 */
	protected void ensureActionBar() {
		//get UI 
		lay_header = findViewById(R.id.lay_header);

		button_progressbar = (ProgressBar) findViewById(R.id.button_progressbar);
		button_actionview_back = (ImageButton) findViewById(R.id.button_actionview_back);

		button_actionview_back.setOnClickListener(new GenericOnClickListener() {
			@Override
			public void onClick(View v) {
				super.onClick(v);

				dismiss();

			}
		});

		button_locostats = (Button) findViewById(R.id.button_locostats);
		button_locostats.setOnClickListener(new GenericOnClickListener() {
			@Override
			public void onClick(View v) {
				super.onClick(v);

			}
		});
		button_locostats.setVisibility(View.GONE);
	}


	/*
	 * 
	 * input listeners
	 * 
	 */
	protected void ensureInputListeners() {


		// The listener ignores fromUser, so programmatic setRating calls from the hot and not
		// buttons also mark the dialog as rated. The tag is compared case-insensitively with the
		// hotornot tag string.
		onRatingBarChangeListener = new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				String ratingBarTag = ratingBar.getTag().toString();

				if(mContext.getString(R.string.tagaction_buttontag_hotornot).equalsIgnoreCase(ratingBarTag))
					isRated_HotOrNot=true;
			}
		};



		// An Enter key-down hides the soft keyboard and is consumed, so it never reaches the
		// field. Key-up events and other keys return false and pass through.
		onKeyListener = new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
						(keyCode == KeyEvent.KEYCODE_ENTER)) {
					//perform the action
					CommonUtils.hideSoftKeyboard(mContext, v);

					return true;
				}
				return false;
			}
		};

		// Returning an empty string discards the inserted text, and returning null keeps it
		// unchanged. The length test counts the field after the edit: with a limit of 10, a field
		// of 9 characters that has a 2-character selection replaced by 3 characters gives 9-2+3=10
		// and is accepted, and one more character would be rejected.
		inputFilter_whatwhyhow = new InputFilter() { 
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) { 
				int maxlength = AppContext.MAXLIMIT_USERINPUT_WHATWHYHOW;
				// This bounds the field's length after the insert, so the 31st character typed is
				// rejected, and so is a paste that would pass 30.
				if(dest.length() - (dend - dstart) + (end - start) > maxlength)
					return "";  // reject the whole string if too big
				// Allowed characters are letters, digits, space characters and - * . : ; ! ? ( ),
				// and one disallowed character drops the whole inserted chunk. A pasted "hi,
				// there" is therefore rejected entirely because of the comma.
				for (int i = start; i < end; i++) { 
					if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.isSpaceChar(source.charAt(i)) &&
							source.charAt(i)!='-' &&
							source.charAt(i)!='*' &&
							source.charAt(i)!='.' &&
							source.charAt(i)!=':'  &&
							source.charAt(i)!=';' &&
							source.charAt(i)!='!' &&
							source.charAt(i)!='?' &&
							source.charAt(i)!=')' &&
							source.charAt(i)!='(' 
							)
					{ 
						return ""; // reject on the first invalid character
					} 
				} 
				return null; // accept if no error
			} 

		};

		// Same pattern as above, but the field is capped at 20 characters and only letters, digits,
		// spaces, '-' and '.' are allowed.
		inputFilter_locoName = new InputFilter() { 
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) { 
				int maxlength = AppContext.MAXLIMIT_USERINPUT_LOCONAME;
				// The same post-edit arithmetic as the other filter, bounded by
				// MAXLIMIT_USERINPUT_LOCONAME.
				if(dest.length() - (dend - dstart) + (end - start) > maxlength)
					return "";  // reject the whole string if too big

				for (int i = start; i < end; i++) { 
					if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.isSpaceChar(source.charAt(i)) &&
							source.charAt(i)!='-' &&
							source.charAt(i)!='.'
							)
					{ 
						return ""; // reject on the first invalid character
					} 
				} 
				return null; // accept if no error
			} 

		};

	}

	/*
	 * 
	 * UI Info Part
	 * 
	 */
	WebImageView img_community_real=null;
	/**
	 * Looked up once and kept, so a second call to ensureUiInfoPart reuses the same image views.
	 */
	ImageView img_community=null;
	/**
	 * Fills the header from the selected POI, or failing that from the selected interaction, and
	 * chooses between a remote image and a placeholder drawable.
	 */
	protected void ensureUiInfoPart() {
		// get UI values
		input_customloconame= (EditText) findViewById(R.id.input_customloconame);

		TextView tv_poiName=(TextView) findViewById(R.id.tv_poiName);
		TextView tv_poiAdd=(TextView) findViewById(R.id.tv_poiAdd);
		TextView tv_poiDistance=(TextView) findViewById(R.id.tv_poiDistance);
		TextView tv_poiSourceTags=(TextView) findViewById(R.id.tv_poiSourceTags);
		TextView tv_poiLocoTags=(TextView) findViewById(R.id.tv_poiLocoTags);

		// The header is visible by default and hidden only in the user-defined-location branch.
		lay_header.setVisibility(View.VISIBLE);
		if(img_community_real==null){
			img_community_real = (WebImageView) findViewById(R.id.img_community_real);
			// Gives the web image view the application's shared image cache before any URL is
			// loaded.
			img_community_real.setPreInitImageCache(((MainApplication)mContext.getApplicationContext()).getImageCacheFu());
		}
		if(img_community==null){
			img_community = (ImageView) findViewById(R.id.img_community);
		}

		// An empty URL means the placeholder in defaultImgResource is shown instead of a remote
		// image.
		String itemImgUrl = "";
		int defaultImgResource = iconPic;
		if(selectedSnPoiMeta!=null){
			// User-defined locations have no fixed name, so the editable name field replaces the
			// name label. The address comes from the current location and the source line from the
			// token's username, so both currentGeoPoint and appToken must be non-null here.
			if(selectedSnPoiMeta.isUserDefinedLoc){
				lay_header.setVisibility(View.GONE);

				tv_poiName.setVisibility(View.GONE);
				input_customloconame.setVisibility(View.VISIBLE);
				input_customloconame.setOnKeyListener(onKeyListener);
				input_customloconame.setFilters(new InputFilter[]{inputFilter_locoName});

				tv_poiAdd.setText(currentGeoPoint.getCurrentAddress());
				tv_poiSourceTags.setText( Html.fromHtml(
						mContext.getString(R.string.tagaction_meta_source_user,
								appToken.username)));
			}
			else{
				itemImgUrl = selectedSnPoiMeta.getPoiImageUrl(true);

				// Picks the placeholder by location type; any type not listed falls back to the
				// social placeholder.
				if(BaseMeta.LocType.SN_POIMETA==selectedSnPoiMeta.locType)
					defaultImgResource = R.drawable.placeholder_discovery_social;
				else if(BaseMeta.LocType.SN_EVENTMETA==selectedSnPoiMeta.locType)
					defaultImgResource = R.drawable.placeholder_discovery_events;
				else if(BaseMeta.LocType.SN_PHOTOMETA==selectedSnPoiMeta.locType)
					defaultImgResource = R.drawable.placeholder_discovery_photos;
				else
					defaultImgResource = R.drawable.placeholder_discovery_social;

				tv_poiName.setVisibility(View.VISIBLE);
				input_customloconame.setVisibility(View.GONE);

				String displayDistance = selectedSnPoiMeta.getDistanceText(currentGeoPoint, mContext,false);
				// When the distance text is empty, the address view keeps whatever text the layout
				// gave it.
				if(!TextUtils.isEmpty(displayDistance)){
					tv_poiAdd.setText(Html.fromHtml(
							displayDistance
							));
				}

				tv_poiSourceTags.setText( Html.fromHtml(
						mContext.getString(R.string.tagaction_meta_source_community,selectedSnPoiMeta.getCommunityList())));
			}

			// The name is set in both POI branches, even though the label is hidden for
			// user-defined locations.
			tv_poiName.setText(Html.fromHtml(
					selectedSnPoiMeta.getPoiName()
					));

			tv_poiLocoTags.setText("LOCO #: TBD");

		}
		else if(selectedInteraction!=null){
			itemImgUrl = selectedInteraction.getPoiImageUrl(true);
			// Check-ins get the friends placeholder, and every other interaction type gets the
			// interactions placeholder.
			if(BaseMeta.InteractionType.checkin==selectedInteraction.type)
				defaultImgResource = R.drawable.placeholder_explore_friends;
			else defaultImgResource = R.drawable.placeholder_explore_interactions;

			tv_poiName.setVisibility(View.VISIBLE);
			input_customloconame.setVisibility(View.GONE);
			lay_header.setVisibility(View.VISIBLE);




			tv_poiName.setText(Html.fromHtml(
					selectedInteraction.getPoiName()
					));

			// This passes true where the POI branch passes false, and the distance and meta name
			// are joined with <br/>, which Html.fromHtml renders as a line break.
			String displayDistance = selectedInteraction.getDistanceText(currentGeoPoint, mContext, true);
			if(!TextUtils.isEmpty(displayDistance)){
				tv_poiAdd.setText(Html.fromHtml(
						displayDistance+"<br/>"+
								selectedInteraction.getPoiMetaName()
						));

			}

			tv_poiSourceTags.setText( Html.fromHtml(
					mContext.getString(R.string.tagaction_meta_source_community,selectedInteraction.getCommunityList())));
			tv_poiLocoTags.setText("LOCO #: TBD");
		}

		// Only one of the two image views is visible at a time. Clearing the URL to an empty
		// string in the else branch keeps a stale remote image from showing.
		if(!TextUtils.isEmpty(itemImgUrl)){
			img_community_real.setVisibility(View.VISIBLE);
			img_community.setVisibility(View.GONE);
			img_community_real.setImageUrl(itemImgUrl);
			img_community_real.loadImage();
		}
		else{
			img_community_real.setVisibility(View.GONE);
			img_community_real.setImageUrl("");
			img_community.setVisibility(View.VISIBLE);
			img_community.setImageResource(defaultImgResource);
		}
	}






	/****************************************
	 * TAG THIS LOCO
	 ****************************************/
	/***** ui *******/
	public LinearLayout lay_tagloco_checkbox;

	/**
	 * Attaches the key listener and filter to the why field, and routes all five buttons through
	 * onClick_buttonAction. The submit button also hides the keyboard first.
	 */
	protected void ensureUiTagLocoPart(){
		// get UI values
		input_why= (EditText) findViewById(R.id.input_why);
		input_why.setOnKeyListener(onKeyListener);
		input_why.setFilters(new InputFilter[]{inputFilter_whatwhyhow});

		ratingBar_HotOrNot= (RatingBar) findViewById(R.id.ratingBar_HotOrNot);
		button_right_HotOrNot= (Button) findViewById(R.id.button_right_HotOrNot);
		button_left_HotOrNot= (Button) findViewById(R.id.button_left_HotOrNot);

		button_tagThisLoco= (Button) findViewById(R.id.button_tagThisLoco);
		button_tagThisLoco.setText( Html.fromHtml(
				mContext.getString(R.string.tagaction_buttontitle_tagthisloco_done)));
		button_tagThisLoco.setOnClickListener(new GenericOnClickListener() {

			@Override
			public void onClick(View v) {
				CommonUtils.hideSoftKeyboard(mContext, v);
				onClick_buttonAction(v);
			}
		});
		button_facebookShare= (Button) findViewById(R.id.button_facebookShare);
		button_facebookShare.setOnClickListener(new GenericOnClickListener() {

			@Override
			public void onClick(View v) {
				onClick_buttonAction(v);
			}
		});
		button_facebookLike= (Button) findViewById(R.id.button_facebookLike);
		button_facebookLike.setOnClickListener(new GenericOnClickListener() {
			@Override
			public void onClick(View v) {
				onClick_buttonAction(v);
			}
		});


		ratingBar_HotOrNot.setOnRatingBarChangeListener(onRatingBarChangeListener);

		button_right_HotOrNot.setOnClickListener(new GenericOnClickListener() {
			@Override
			public void onClick(View v) {
				onClick_buttonAction(v);
			}
		});
		button_left_HotOrNot.setOnClickListener(new GenericOnClickListener() {
			@Override
			public void onClick( View v) {
				onClick_buttonAction(v);
			}
		});
	}


	private void onClick_buttonAction( View v){
		// Prepending an empty string turns a null tag into the text "null", which matches no
		// branch, so a click on an untagged view does nothing.
		String buttonTag = "" + v.getTag();

		if (AppContext.isDebugMode())
			Log.d(TAG, "buttonTag->" + buttonTag);


		if(buttonTag.equalsIgnoreCase(
				mContext.getString(R.string.tagaction_buttontag_tagthisloco)
				)){
			onClick_tagThisLoco();

		}
		else if(buttonTag.equalsIgnoreCase(
				mContext.getString(R.string.tagaction_buttontag_facebookShare_off)
				)){
			// Turning share on swaps the icon, text and tag together. The tag is the only record
			// of the state, and onClick_tagThisLoco reads it to decide whether to share.
			Drawable top = mContext.getResources().getDrawable(R.drawable.publishfilter_facebookshare_on);
			button_facebookShare.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);

			button_facebookShare.setTag(
					mContext.getString(R.string.tagaction_buttontag_facebookShare_on)
					);
			button_facebookShare.setText(Html.fromHtml(
					mContext.getString(R.string.tagaction_buttontext_facebookShare_on)
					));

		}
		else if(buttonTag.equalsIgnoreCase(
				mContext.getString(R.string.tagaction_buttontag_facebookShare_on)
				)){
			// Turning share off is the reverse, restoring the off icon, tag and text.
			Drawable top = mContext.getResources().getDrawable(R.drawable.publishfilter_facebookshare_off);
			button_facebookShare.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);

			button_facebookShare.setTag(
					mContext.getString(R.string.tagaction_buttontag_facebookShare_off)
					);
			button_facebookShare.setText(Html.fromHtml(
					mContext.getString(R.string.tagaction_buttontext_facebookShare_off)
					));

		}
		else if(buttonTag.equalsIgnoreCase(
				mContext.getString(R.string.tagaction_buttontag_facebookLike_off)
				)||buttonTag.equalsIgnoreCase(
						mContext.getString(R.string.tagaction_buttontag_facebookLike_on)
						)){
			//don't do anything..
		}
		else if(buttonTag.equalsIgnoreCase(
				mContext.getString(R.string.tagaction_buttontag_hotornot_on)
				)){
			// Hot sets the maximum rating, and not sets 1. Both go through setRating, which fires
			// onRatingBarChangeListener and so marks the dialog as rated.
			ratingBar_HotOrNot.setRating(ratingBar_HotOrNot.getMax());

		}
		else if(buttonTag.equalsIgnoreCase(
				mContext.getString(R.string.tagaction_buttontag_hotornot_off)
				)){
			ratingBar_HotOrNot.setRating(1);

		}
	}
	

	/**
	 * Checks run in this order: connectivity, length of the why text, custom name, then rating.
	 * Each failure shows a warning toast and sends nothing.
	 */
	private void onClick_tagThisLoco() {

		if(!CommonUtils.checkInternetConnection(mContext)){
			NotifierHelper.displayToast(mContext, 
					mContext.getString(R.string.nointernet_info), 
					NotifierHelper.TOAST.LENGTH_SHORT, 
					NotifierHelper.TOAST.TYPE_WARN);
		}
		else{
			//share to facebook?
			boolean isFacebookShare = mContext.getString(R.string.tagaction_buttontag_facebookShare_on)
					.equalsIgnoreCase(""+button_facebookShare.getTag());
			boolean isFacebookLike = mContext.getString(R.string.tagaction_buttontag_facebookLike_on)
					.equalsIgnoreCase(""+button_facebookLike.getTag());

			//dynamically created loco names and tag name
			String customname = input_customloconame.getText().toString().trim();
			String customTagWhy = input_why.getText().toString().trim();

			LinkedList<String> customTagWhat = new LinkedList<String>();

			// An empty why text is allowed, but a non-empty one shorter than
			// MINLIMIT_USERINPUT_WHATWHYHOW blocks submission.
			if(!TextUtils.isEmpty(customTagWhy) && customTagWhy.length()<AppContext.MINLIMIT_USERINPUT_WHATWHYHOW){
				NotifierHelper.displayToast(mContext, 
						mContext.getString(R.string.toast_error_createuser_shortTags), 
						NotifierHelper.TOAST.LENGTH_SHORT, 
						NotifierHelper.TOAST.TYPE_WARN);
			}
			else{
				if(!TextUtils.isEmpty(customname)){
					if(customname.length()<AppContext.MINLIMIT_USERINPUT_LOCONAME){
						NotifierHelper.displayToast(mContext, 
								mContext.getString(R.string.toast_error_createuser_shortLocoName), 
								NotifierHelper.TOAST.LENGTH_SHORT, 
								NotifierHelper.TOAST.TYPE_WARN);
						return;
					}

					// A valid custom name is written onto selectedSnPoiMeta under the loco
					// network's name suffix, and is also sent as the WHAT parameter below.
					selectedSnPoiMeta.setSnMeta(BaseMeta.SN.loco, BaseMeta.Suffix._name, customname);
				}

				else if(input_customloconame.getVisibility()==View.VISIBLE &&
						TextUtils.isEmpty(customname)
						){
					NotifierHelper.displayToast(mContext, 
							mContext.getString(R.string.toast_error_createuser_emptyLocoName), 
							NotifierHelper.TOAST.LENGTH_SHORT, 
							NotifierHelper.TOAST.TYPE_WARN);
					return;
				}

				//minimal requirement: rating
				CommonUtils.hideSoftKeyboard(mContext,input_why);

				// A rating is the minimum requirement, and submission stops here until the rating
				// bar has changed at least once.
				if(isRated_HotOrNot==false){
					NotifierHelper.displayToast(
							mContext, 
							mContext.getString(R.string.toast_error_tagaction_hotornot), 
							NotifierHelper.TOAST.LENGTH_SHORT,
							NotifierHelper.TOAST.TYPE_WARN);
				}
				else{

					if (AppContext.isDebugMode())
						NotifierHelper.displayToast(mContext, 
								"create TAGle!!! |rate: "+ratingBar_HotOrNot.getRating()+" |why: "+customTagWhy,
								NotifierHelper.TOAST.LENGTH_SHORT, 
								NotifierHelper.TOAST.TYPE_SUCCESS);

					//execute tingle_this API call
					Bundle reqBundle_tingle_this = new Bundle();

					// The meta id falls back to the current milliseconds followed by -custom when
					// the selection has no oid. If neither selection is set, the bundle carries no
					// meta id and no location.
					if(selectedSnPoiMeta!=null){
						reqBundle_tingle_this.putString(AppContext.API_PARAM_METAID,
								TextUtils.isEmpty(selectedSnPoiMeta.oid)?System.currentTimeMillis()+"-custom":selectedSnPoiMeta.oid);
						reqBundle_tingle_this.putString(AppContext.API_PARAM_WHERE, selectedSnPoiMeta.getLatLng());
					}
					else if(selectedInteraction!=null){
						reqBundle_tingle_this.putString(AppContext.API_PARAM_METAID,
								TextUtils.isEmpty(selectedInteraction.oid)?System.currentTimeMillis()+"-custom":selectedInteraction.oid);
						reqBundle_tingle_this.putString(AppContext.API_PARAM_WHERE, selectedInteraction.getLatLng());
					}

					// Always includes the loco network's name; with share on, a comma and the
					// facebook constant are appended.
					reqBundle_tingle_this.putString(AppContext.API_PARAM_SHARE, 
							isFacebookShare?BaseMeta.SN.loco.name()+","+BaseMeta.SN.facebook:BaseMeta.SN.loco.name());

					reqBundle_tingle_this.putString(AppContext.API_PARAM_WHY, customTagWhy);
					// The float rating is sent as text, so a rating of 3 becomes "3.0".
					reqBundle_tingle_this.putString(AppContext.API_PARAM_HOW, ""+ratingBar_HotOrNot.getRating());
					
					if(!TextUtils.isEmpty(customname))
						reqBundle_tingle_this.putString(AppContext.API_PARAM_WHAT, customname);

					// The listener drives the progress UI. onBegin shows the application progress
					// dialog twice, once through setProgressBarVisibility and once directly, and
					// both completion paths dismiss it.
					mLocoApiInteractionHelper.createInteraction(reqBundle_tingle_this, 
							new GenericRequestListener() {

						@Override
						public void onBegin() {
							super.onBegin();

							setProgressBarVisibility(View.VISIBLE);
							((MainApplication)mContext.getApplicationContext()).displayProgressDialog(mContext, 
									AppContext.PROGRESS_DIALOG.INTERACTION_CREATE);
						}

						@Override
						public void onComplete_wBundle(Bundle _response) {

							setProgressBarVisibility(View.GONE);
							((MainApplication)mContext.getApplicationContext()).dismissProgressDialog();
							if (AppContext.isDebugMode())
								Log.d(TAG, "response -> "+_response);


							// Only a response carrying an interaction result shows the result
							// view, the success toast and tracking; any other response just hides
							// the progress indicators.
							if(_response.containsKey(AppContext.DATA_EXTRA_INTERACTIONRESULT)){
								InteractionResult interactionResult = (InteractionResult) 
										_response.getSerializable(AppContext.DATA_EXTRA_INTERACTIONRESULT);

								if (AppContext.isDebugMode())
									Log.d(TAG, "RESPONSE! interactionResult: "+interactionResult);

								((MainApplication)mContext.getApplicationContext()).displayInteractionResultView(mContext, _response);
								
								// After a successful create, the stored app user is removed
								// through CommonUtils.
								CommonUtils.remove_appUser(mContext);

								// The success toast is posted through the activity's UI thread.
								mActivity.runOnUiThread(new Runnable() {

									@Override
									public void run() {

										NotifierHelper.displayToast(mContext, 
												mContext.getString(R.string.toast_success_tagaction_apiresponse), 
												NotifierHelper.TOAST.LENGTH_LONG, 
												NotifierHelper.TOAST.TYPE_SUCCESS);

									}
								});
								
								// Tracks the share networks, the interaction type name, and user
								// id, username and interaction id joined by |, for example
								// "12|user|345".
								CommonUtils.trackSocial(mContext, 
										interactionResult.interaction.sn_share.toString(),
										interactionResult.interaction_type.name(), 
										interactionResult.userid+"|"
										+interactionResult.username+"|"
										+interactionResult.interaction_id);
							}
						}

						@Override
						public void onError_wMeta(ResponseMeta responseMeta) {

							// On error the progress indicators are hidden, then a failure toast is
							// posted through the activity's UI thread, which hides the progress
							// bar once more.
							setProgressBarVisibility(View.GONE);
							((MainApplication)mContext.getApplicationContext()).dismissProgressDialog();
							if (AppContext.isDebugMode())
								Log.d(TAG, "responseMeta -> "+responseMeta);

							mActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {

									setProgressBarVisibility(View.GONE);

									NotifierHelper.displayToast(mContext, 
											mContext.getString(R.string.toast_error_tagaction_createLoco), 
											NotifierHelper.TOAST.LENGTH_SHORT, 
											NotifierHelper.TOAST.TYPE_WARN);

								}
							});
						}

					});

				}

			}
		}

	}
}
