/*
 * Shows a dialog for browsing photos of one place or a list of places or interactions, and for
 * rating the shown item and sending that rating as a new interaction. The constructor reads the
 * caller's Bundle and falls back to the stored token and location. onCreate then wires the header,
 * listeners, rating actions and photo area in that order. When a list is given, gallery selection
 * sets selectedSnPoiMeta or selectedInteraction, and displaySelectedImage draws from whichever is
 * set. The tag button checks connectivity and whether a rating was made, then sends the request
 * through LocoApiInteractionHelper, whose callbacks drive the progress dialog and toasts.
 */
package com.obvitia.android.loco;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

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
import com.obvitia.android.loco.common.models.InteractionList;
import com.obvitia.android.loco.common.models.InteractionResult;
import com.obvitia.android.loco.common.models.ResponseMeta;
import com.obvitia.android.loco.common.models.SnPoiMeta;
import com.obvitia.android.loco.common.models.SnPoiMetaList;
import com.obvitia.opensource.droidfu.adapters.WebGalleryAdapter;
import com.obvitia.opensource.droidfu.support.DisplaySupport;
import com.obvitia.opensource.droidfu.widgets.WebImageView;
import com.obvitia.opensource.genericstore.GenericStore;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Dialog for browsing POI / interaction photos, with rating and sharing actions.
 * */
public class PhotoBrowsingView
  extends Dialog
{
  /**
   * Log tag; every debug log line here is also gated on AppContext.isDebugMode().
   */
  private static final String TAG = PhotoBrowsingView.class.getSimpleName();
  
  // Context
  public Context mContext;
  /**
   * Activity used to run result and error toasts on the UI thread from the request callbacks.
   */
  Activity                    mActivity;
  /**
   * Stored from the constructor; nothing here calls it back.
   */
  GenericDialogListener       mListener;  
  /**
   * Caller name from the launch Bundle, or an empty string when that extra is absent.
   */
  protected String            mCaller;
  
  // Related MetaDatas
  public AppToken               appToken                 = null;
  /**
   * Passed to the distance texts and the API helper; filled from the store when the Bundle has
   * none.
   */
  public MyGeoPoint             currentGeoPoint          = null;
  /**
   * The item the main photo shows; in list mode it is replaced on each gallery selection.
   */
  public SnPoiMeta              selectedSnPoiMeta        = null;
  /**
   * When non-null it takes priority over interactionList for building the gallery.
   */
  public SnPoiMetaList          snPoiMetaList            = null;
  /**
   * Used only when selectedSnPoiMeta is null, both for display and for the request's meta id and
   * position.
   */
  public Interaction            selectedInteraction      = null;
  public InteractionList        interactionList          = null;
  /**
   * Set by the rating listener and required by onClick_tagThisLoco before it sends anything;
   * nothing here resets it to false.
   */
  public boolean                isRated_HotOrNot         = false;
  
  /**
   * True from onCreate until dismiss.
   */
  public boolean      isDialogActive  = false;
  
  // UI Variables
  // Interactions with API
  LocoApiInteractionHelper          mLocoApiInteractionHelper;

  /**
   * Played on the gallery item that becomes selected.
   */
  public Animation growAnimation;
  /**
   * Flipped forward or back by gallery selection (fade) and by flings (slide).
   */
  public ViewFlipper viewFlipper;
  /**
   * Loaded in ensureUiInfoPart and used only by the fling handler.
   */
  public Animation slideLeftIn;
  public Animation slideLeftOut;
  public Animation slideRightIn;
  public Animation slideRightOut;
  /**
   * Used for both directions when the gallery selection changes.
   */
  public Animation slideFadeIn;
  public Animation slideFadeOut;
  
  /**
   * May be null if the layout lacks it; setProgressBarVisibility tolerates that.
   */
  public ProgressBar  button_progressbar;
  public View         lay_header;
  public ImageButton  button_actionview_back;
  /**
   * Holds the rating and share controls; hidden for check-in interactions.
   */
  public View         lay_tagloco_actions;
  public View         lay_fotodetails;
  public TextView     tv_poiName;
  public TextView     tv_poiDistance;
  public Gallery        fotoGallery;
  public WebGalleryAdapter webGalleryAdapter;
  public ImageView      mainFotoView;
  public ImageView      mainFotoViewZoom;
  /**
   * Main photo view; it loads from a URL and shares the application image cache.
   */
  public WebImageView   mainFotoViewFu;
  /**
   * Fed the main photo's touch events so taps and flings reach GestureListener.
   */
  public GestureDetector  gdt;
  
  /**
   * Its value becomes the request's rating text; the hot and not buttons set it to max or to 1.
   */
  public RatingBar      ratingBar_HotOrNot;
  public Button         button_right_HotOrNot;
  public Button         button_left_HotOrNot;
  /**
   * Its tag holds the share state (on or off) that onClick_tagThisLoco reads.
   */
  public Button         button_facebookShare;
  /**
   * Its tag holds the like state, toggled in onClick_buttonAction.
   */
  public Button         button_facebookLike;
  public Button         button_tagThisLoco;
  
  /**
   * Built in ensureInputListeners; it admits letters, digits, spaces, '-' and '.' only.
   */
  public InputFilter      inputFilter_locoName;
  /**
   * Created in ensureInputListeners and attached in ensureUiTagLocoPart, so the former must run
   * first.
   */
  public RatingBar.OnRatingBarChangeListener  onRatingBarChangeListener;
  public View.OnKeyListener         onKeyListener;
  public InputFilter      inputFilter_whatwhyhow;
  
  // some handy variables
  public int lastPosition = 0;
  /**
   * Passed to setSelection once the gallery is built; updated to each selected position.
   */
  public int currentIndex = 0;
  
  public static final int iconPic  = R.drawable.placeholder_default;
  
  /**
   * Gallery item size used when the adapter is built; the grow pair below applies to the selected
   * item.
   */
  public int gImgW_standard   = 150;
  public int gImgH_standard   = 100;
  public int gImgW_grow       = 170;
  public int gImgH_grow       = 150;
  
  // for inference to remotely accessed webimage's SnPoiMeta
  Map<Integer,SnPoiMeta>    imagesSnPoiMeta      = new HashMap<Integer,SnPoiMeta>();
  /**
   * Maps gallery position to Interaction; only one of the two maps is filled per dialog.
   */
  Map<Integer,Interaction>    imagesInteraction      = new HashMap<Integer,Interaction>();
  
  // for quick adjustment of screen size and density related stuffs
  public String screenSizeType          = "320x480";
  /**
   * Read from the shared store in adapt2screenSize; 160 is the fallback when the stored value is
   * zero or negative.
   */
  public int    screenDensity           = 160;

  /**
   * Every extra is optional; a missing key leaves its field at null (or "" for the caller).
   */
  public PhotoBrowsingView(Context context, Activity activity, Bundle params, GenericDialogListener listener) {
    super(context);
    
    // Prepare variables
mContext  = context;
mActivity = activity;
mListener = listener;
    
    // values from caller
mCaller   = params.containsKey(AppContext.INTENT_EXTRA_DISPLAYPOI_CALLER) ? params.getString(AppContext.INTENT_EXTRA_DISPLAYPOI_CALLER) : "";
// params from caller
appToken  = params.containsKey(AppContext.INTENT_EXTRA_APPTOKEN) ? (AppToken)params.getSerializable(AppContext.INTENT_EXTRA_APPTOKEN) : null;
// Cast from Serializable, so the caller must store the matching type under each key.
currentGeoPoint     = params.containsKey(AppContext.INTENT_EXTRA_CURRENTLOC) ? (MyGeoPoint)params.getSerializable(AppContext.INTENT_EXTRA_CURRENTLOC) : null;
    
    // The stored value is only a fallback and is not used when the Bundle supplies a location.
    if (currentGeoPoint==null) {
      // retrieve from store
currentGeoPoint   = CommonUtils.checkReload_currentGeoPoint(mContext);
    }
    if (appToken==null) {
      // retrieve from store
appToken  = CommonUtils.checkReload_appToken(mContext);
    }
    
// Single item given with no list means one photo and no gallery (see ensureUiInfoPart).
selectedSnPoiMeta   = params.containsKey(AppContext.INTENT_EXTRA_POIDATA_SINGLE) ? (SnPoiMeta)params.getSerializable(AppContext.INTENT_EXTRA_POIDATA_SINGLE) : null;
snPoiMetaList = params.containsKey(AppContext.INTENT_EXTRA_POIDATA_MULTI)  ? (SnPoiMetaList)params.getSerializable(AppContext.INTENT_EXTRA_POIDATA_MULTI) : null;
    
selectedInteraction = params.containsKey(AppContext.INTENT_EXTRA_INTERACTION_SINGLE) ? (Interaction)params.getSerializable(AppContext.INTENT_EXTRA_INTERACTION_SINGLE) : null;
interactionList   = params.containsKey(AppContext.INTENT_EXTRA_INTERACTION_MULTI)  ? (InteractionList)params.getSerializable(AppContext.INTENT_EXTRA_INTERACTION_MULTI) : null;
    
    // Logs only whether the token exists, not its contents.
    if (AppContext.isDebugMode()) Log.d(TAG, "appToken->"+(appToken != null ? "[present]" : "null"));
    if (AppContext.isDebugMode()) Log.d(TAG, "currentGeoPoint->"+currentGeoPoint);
    if (AppContext.isDebugMode()) Log.d(TAG, "selectedSnPoiMeta-> "+selectedSnPoiMeta);
    if (AppContext.isDebugMode()) Log.d(TAG, "snPoiMetaList-> "+snPoiMetaList);
    
    if (AppContext.isDebugMode()) Log.d(TAG, "selectedInteraction-> "+selectedInteraction);
    if (AppContext.isDebugMode()) Log.d(TAG, "interactionList-> "+interactionList);
    
// Built after the store fallbacks so it gets the resolved token and location.
mLocoApiInteractionHelper = new LocoApiInteractionHelper(mContext, mActivity, appToken, currentGeoPoint);
    
  }
  
  
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // requestWindowFeature must come before setContentView, which the platform requires for window
    // features.
    super.onCreate(savedInstanceState);
    
    if (AppContext.isDebugMode()) Log.d(TAG, "onCreate()");
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // A touch outside the dialog cancels it.
    setCanceledOnTouchOutside(true);
    isDialogActive = true;
    
    setContentView(R.layout.dialog_photobrowsing_view);
    
    // UI Variables
    ensureActionBar();
    // Order matters: the listeners made here are attached by ensureUiTagLocoPart.
    ensureInputListeners();
    // Must run before ensureUiInfoPart, whose displaySelectedImage sets the visibility of
    // lay_tagloco_actions.
    ensureUiTagLocoPart();
    ensureUiInfoPart();
  }
  
  /**
   * Beyond closing, drops the data, gallery and image references held by this dialog.
   */
  @Override
  public void dismiss() {
    // The platform dismiss runs first, then the fields are cleared.
    super.dismiss();
    if (AppContext.isDebugMode()) Log.d(TAG, "dismiss()");
    
    appToken              = null;
    selectedSnPoiMeta     = null;
    snPoiMetaList         = null;
    
    // Marks the dialog inactive for outside readers of this flag.
    isDialogActive = false;
    
    fotoGallery      = null;
    // Both position maps are set to null along with the gallery.
    imagesSnPoiMeta   = null;
    imagesInteraction  = null;
    
    mainFotoViewFu      = null;
    
  }
  
  
    
    
    
  /**
   * UI
   * */
  public void setProgressBarVisibility (int state) {
    // Swallows any exception, such as a null progress bar, so the progress dialog below still
    // updates.
    try {
      button_progressbar.setVisibility(state);
    } catch (Exception e) {}
    // VISIBLE shows the app-wide progress dialog; any other state (GONE or INVISIBLE) dismisses
    // it.
    if (state==View.VISIBLE) {
      ((MainApplication)mContext.getApplicationContext()).displayProgressDialog(mContext, AppContext.PROGRESS_DIALOG.INTERACTION_CREATE);
    } else {
      ((MainApplication)mContext.getApplicationContext()).dismissProgressDialog();
    }
  }
  
  
  
  /**
   * helpers
   * */
  protected void ensureActionBar () {
    // Header Bar
    lay_header              = this.findViewById(R.id.lay_header);
    // The header bar is always hidden; the back button is still looked up and wired.
    lay_header.setVisibility(View.GONE);
    
    button_progressbar  = (ProgressBar)this.findViewById(R.id.button_progressbar);
    
    button_actionview_back      = (ImageButton)this.findViewById(R.id.button_actionview_back);
    button_actionview_back.setOnClickListener(new GenericOnClickListener(){
      @Override
      public void onClick(View view) {
        super.onClick(view);
        // The back button closes the dialog through this class's dismiss, which also clears its
        // fields.
        dismiss();
      }
    });
    
    
    
  }
  
  
  
  protected void ensureInputListeners () {
    
    
    // Rating Bar Listener
    onRatingBarChangeListener = new RatingBar.OnRatingBarChangeListener() {
      // Marks the item rated only when the rating bar's own tag matches the hot-or-not tag, so the
      // bar must carry a tag.
      @Override
      public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        String buttontag = ratingBar.getTag().toString();
        if (mContext.getString(R.string.tagaction_buttontag_hotornot).equalsIgnoreCase(buttontag)){
          // Any change counts as rated, whatever the value or whether the user made it.
          isRated_HotOrNot = true;
        }
      }
    };
    
    
    
    
    // Keyboard Listener
    onKeyListener = new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;
        
        // Only the key-down of Enter is consumed; the matching key-up and all other keys pass
        // through.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
          CommonUtils.hideSoftKeyboard(mContext, v);
          handled = true;
        }
        return handled;
      }
    };
    
    
    
    // Input Filter
    inputFilter_locoName = new InputFilter() {
      // Returning null keeps the typed text; returning "" drops the whole inserted chunk.
      public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The limit is checked on the length of the source text, not on the resulting field
        // length.
        if (source.length() <= AppContext.MAXLIMIT_USERINPUT_LOCONAME) {
          for (int i = start; i < end; i++) {
            // For example "Cafe-2.0" passes, while "Cafe_2" is dropped entirely because '_' fails
            // every test.
            if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.isSpaceChar(source.charAt(i)) && source.charAt(i)!='-' && source.charAt(i)!='.') {
              return "";
            }
          }
          return null;
        } else {
          return "";
        }
      }
    };
    
    
    
  }
  
  
  
  /**
   * Looks up the photo views and animations, then picks single-photo or gallery mode.
   */
  protected void ensureUiInfoPart () {
    
    lay_fotodetails           = this.findViewById(R.id.lay_fotodetails);
    tv_poiName                = (TextView)this.findViewById(R.id.tv_poiName);
    
    tv_poiDistance            = (TextView)this.findViewById(R.id.tv_poiDistance);
    
     mainFotoViewFu       = (WebImageView)this.findViewById(R.id.img_mainfotofu);
     // Shares the application image cache so images loaded by the gallery are available to the
     // main view.
     mainFotoViewFu.setPreInitImageCache(((MainApplication)mContext.getApplicationContext()).getImageCache());
    
    
    fotoGallery       = (Gallery)this.findViewById(R.id.gallery_fotofeed);
    viewFlipper       = ((ViewFlipper) findViewById(R.id.flipper));
    slideFadeIn       = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
    slideFadeOut      = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);
    slideLeftIn       = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_in);
    slideLeftOut      = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_out);
    slideRightIn      = AnimationUtils.loadAnimation(mContext, R.anim.slide_right_in);
    slideRightOut     = AnimationUtils.loadAnimation(mContext, R.anim.slide_right_out);
    // Fresh fade animations are the default until a selection or fling swaps in others.
    viewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in));
    viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out));

    //Gesture detection
    gdt               = new GestureDetector(new GestureListener());
    // the main photo's touches go to the gestures too; returning false keeps its click
    mainFotoViewFu.setOnTouchListener(new View.OnTouchListener() {
      // Touches also reach the gesture detector, whose single tap, double tap and long press each
      // call startZoomView.
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        gdt.onTouchEvent(event);
        return false;
      }
    });
    
    mainFotoViewFu.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A plain click on the main photo also goes to startZoomView.
        startZoomView();
      }
    });
    
    // if there is selectedSnPoiMeta with no poiDataList or
    // selectedInteraction with no interactionList
    // means, there is only one image
    if (snPoiMetaList==null && interactionList==null) {
      // With no list the gallery is hidden and the single selected item is drawn straight away.
      fotoGallery.setVisibility(View.GONE);
      
      displaySelectedImage();
    } else {
      // With a list the gallery is built; its selection then drives the main photo.
      fotoGallery.setVisibility(View.VISIBLE);
      
    // Initialize
    prepareGalleryView();
    }
    
  }
  
  
  
  /**
   * Builds the thumbnail URL list and a position map, then installs the adapter and selection
   * listener.
   */
  protected void prepareGalleryView () 
  {
    List<String> imageUrls    = new LinkedList<String>();
    
    // Counts only items with a non-empty thumbnail URL, so map keys match adapter positions.
    int urlIndex  = 0;
    // Example: three items whose second has an empty thumbnail give URLs [a, c] and the map {0:
    // first, 1: third}.
    if (snPoiMetaList!=null) {
      // Items are taken in the iteration order of poiDataList's values.
      for (SnPoiMeta poiData : snPoiMetaList.poiDataList.values()) {
        String imageUrl  = poiData.getPoiImageUrl(true);
        if (!TextUtils.isEmpty(imageUrl)) {
          imageUrls.add(imageUrl);
          imagesSnPoiMeta.put(urlIndex, poiData);
          urlIndex++;
        }
      }
    } else if (interactionList!=null) {
      // Checked only when snPoiMetaList is null, so a dialog given both lists never shows
      // interactions.
      for (Interaction poiData : interactionList.poiDataList.values()) {
        String imageUrl  = poiData.getPoiImageUrl(true);
        if (!TextUtils.isEmpty(imageUrl)) {
          imageUrls.add(imageUrl);
          imagesInteraction.put(urlIndex, poiData);
          urlIndex++;
        }
      }
    }
    webGalleryAdapter = new WebGalleryAdapter(mContext, imageUrls);
    // Reads the first attribute of the WebGallery styleable as the item background; 0 means none.
    TypedArray a = mContext.obtainStyledAttributes(R.styleable.WebGallery);
    webGalleryAdapter.setItemBackground(a.getResourceId(0, 0));
    // TypedArray must be recycled after use.
    a.recycle();
    // Item size is read from the fields now, so changes to them after this call do not reach the
    // adapter.
    webGalleryAdapter.setItemWH(gImgW_standard, gImgH_standard);
    webGalleryAdapter.setPreInitImageCache(((MainApplication)mContext.getApplicationContext()).getImageCache());
    fotoGallery.setAdapter(webGalleryAdapter);
    // Negative spacing makes neighbouring thumbnails overlap by 25 pixels.
    fotoGallery.setSpacing(-25);
    
    growAnimation = AnimationUtils.loadAnimation(mContext, R.anim.grow_foto);
    fotoGallery.setAnimationDuration(1000);
    
    
    fotoGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
      @Override
      public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        
        if (AppContext.isDebugMode()) Log.d(TAG, "lastPosition:"+lastPosition+"|position:"+position);
        // The flipper moves only when the position changes, so reselecting the same item does not
        // flip it.
        if (lastPosition!=position) {
          // Looks up the previously selected view by using the old position as a view id.
          View sideView = parent.findViewById(lastPosition);
          if(sideView != null) {
            sideView.clearAnimation();
          }
          // Moving right in the gallery flips forward, moving left flips back; both use the fade
          // pair.
          if (position>lastPosition) {
            viewFlipper.setInAnimation(slideFadeIn);
            viewFlipper.setOutAnimation(slideFadeOut);
            viewFlipper.showNext();
          } else {
            viewFlipper.setInAnimation(slideFadeIn);
            viewFlipper.setOutAnimation(slideFadeOut);
            viewFlipper.showPrevious();
          }
        }
        
        v.startAnimation(growAnimation);
        // The selected item is enlarged to the grow size; earlier items are not set back to the
        // standard size here.
        v.setLayoutParams(new Gallery.LayoutParams(gImgW_grow, gImgH_grow));
        
        lastPosition  = position;
        currentIndex  = position;
        
        if (AppContext.isDebugMode()) Log.d(TAG, ">> "+v.getTag()+" |id: "+id + " |position: "+ position);
        // Only one map is filled, so one of these two fields becomes null, making
        // displaySelectedImage take the other branch.
        selectedSnPoiMeta  = imagesSnPoiMeta.containsKey(position) ? imagesSnPoiMeta.get(position) : null;
        if (AppContext.isDebugMode()) Log.d(TAG, ">> selectedSnPoiMeta: "+selectedSnPoiMeta);
        selectedInteraction  = imagesInteraction.containsKey(position) ? imagesInteraction.get(position) : null;
        if (AppContext.isDebugMode()) Log.d(TAG, ">> selectedInteraction: "+selectedInteraction);
        
        // Redraws the main photo, name and distance for the new position.
        displaySelectedImage();
        
        
      }
      @Override
      public void onNothingSelected(AdapterView<?> parent) {}
    });
    
    
    
    
    // show the current image on gallery list
    fotoGallery.setSelection(currentIndex,true);
    
    
  }
  
  
  
  /**
   * Draws selectedSnPoiMeta if set, otherwise selectedInteraction; with both null nothing changes.
   */
  protected void displaySelectedImage ()
  {
    if (selectedSnPoiMeta!=null) {
      // false asks for the full image rather than the gallery thumbnail (true).
      String imageUrl  = selectedSnPoiMeta.getPoiImageUrl(false);
      // Clearing before loading keeps the previous photo from staying on screen while the new one
      // loads.
      mainFotoViewFu.reset(); // clear the old image
        
      // Name and distance are updated only when the full image URL is non-empty, so an item
      // without a photo leaves the old texts.
      if (!TextUtils.isEmpty(imageUrl)) {
        mainFotoViewFu.setImageUrl(imageUrl);
        if (AppContext.isDebugMode()) Log.d(TAG, "will load "+mainFotoViewFu.toString());
        mainFotoViewFu.loadImage(); // load image always after setImageUrl
      
        // Names are parsed as HTML, so markup in them is rendered rather than shown as text.
        tv_poiName.setText(Html.fromHtml(selectedSnPoiMeta.getPoiName()));
        String distanceText  = selectedSnPoiMeta.getDistanceText(currentGeoPoint, mContext, true);
        // An empty distance text hides the distance line instead of showing it blank.
        if (!TextUtils.isEmpty(distanceText)) {
          tv_poiDistance.setText(distanceText);
          tv_poiDistance.setVisibility(View.VISIBLE);
        } else {
          tv_poiDistance.setVisibility(View.GONE);
        }
      }
      
    }
      
    else if (selectedInteraction!=null) {
      String imageUrl = selectedInteraction.getPoiImageUrl(false);
      mainFotoViewFu.reset(); // clear the old image
    
      if (!TextUtils.isEmpty(imageUrl)) {
          mainFotoViewFu.setImageUrl(imageUrl);
          if (AppContext.isDebugMode()) Log.d(TAG, "will load "+mainFotoViewFu.toString());
          mainFotoViewFu.loadImage(); // load image always after setImageUrl
      
        tv_poiName.setText(Html.fromHtml(selectedInteraction.getPoiName()));
        String distanceText  = selectedInteraction.getDistanceText(currentGeoPoint, mContext, true);
        if (!TextUtils.isEmpty(distanceText)) {
          // Appends the interaction's meta name after an at-sign separator, then the whole text is
          // parsed as HTML.
          distanceText    +=  " @\ufffd"+selectedInteraction.getPoiMetaName();
          tv_poiDistance.setText(Html.fromHtml(distanceText));
          tv_poiDistance.setVisibility(View.VISIBLE);
        } else {
          tv_poiDistance.setVisibility(View.GONE);
        }
      }
      
      // interaction with type -> checkin
      // hide the rating actions (invisible)
      if (BaseMeta.InteractionType.checkin==selectedInteraction.type) {
        // INVISIBLE keeps the space of the actions row so the layout does not shift between
        // check-ins and other types.
        lay_tagloco_actions.setVisibility(View.INVISIBLE);
      } else {
        lay_tagloco_actions.setVisibility(View.VISIBLE);
      }
      
      
    }
      
      
  }
  
  
   
  public void adapt2screenSize () 
  {
    // below high density
    if (DisplaySupport.getScreenDensity(mContext) < DisplayMetrics.DENSITY_HIGH) {
      // Density first sets defaults, but every screen-size branch below overwrites all four
      // gallery sizes.
      mainFotoViewFu.setMinimumHeight(220);
      gImgW_standard   = 120;
      gImgH_standard   = 50;
      gImgW_grow       = 150;
      gImgH_grow       = 75;
      
    // High density or above
    } else {
      // Minimum height set here persists only for the portrait branch, the one branch that does
      // not set it again.
      mainFotoViewFu.setMinimumHeight(320);
      gImgW_standard   = 150;
      gImgH_standard   = 100;
      gImgW_grow       = 170;
      gImgH_grow       = 150;
    }
    
    
    
    // find out the screen size type from shared pref
    if (!GenericStore.isCustomKeyExist(GenericStore.TYPE.SHAREDPREF, AppContext.APP_SCREENSIZE_TYPE, mContext)) {
      // Fills the shared store with screen details when the size key is absent, so the reads below
      // find values.
      CommonUtils.extractScreenDetails(mContext);
    }
    
    // Gallery sizes set here reach the adapter only if this runs before prepareGalleryView, and
    // grow sizes apply from the next selection.
    screenSizeType  = GenericStore.getCustomString(AppContext.APP_SCREENSIZE_TYPE, mContext);
    screenDensity   = GenericStore.getCustomInt(AppContext.APP_SCREENDENSITY, mContext);
    
    if (AppContext.isDebugMode()) Log.d(TAG, "SCREEN -> screenSizeType:"+this.screenSizeType+"|screenDensity:"+this.screenDensity);
    
    // safety net
    this.screenDensity  = this.screenDensity <= 0 ? 160 : this.screenDensity;
    // Empty size types fall back to "320x480", which then takes the 320x480 branch.
    this.screenSizeType = TextUtils.isEmpty(this.screenSizeType) ? "320x480" : this.screenSizeType;
    
    
    // QVGA (240x320)
    if (screenSizeType.equals("240x320"))
    {
      // QVGA: 220 by 200 minimum photo, 25 by 25 thumbnails that grow to 75 by 75.
      mainFotoViewFu.setMinimumWidth(220);
      mainFotoViewFu.setMinimumHeight(200);
      gImgW_standard   = 25;
      gImgH_standard   = 25;
      gImgW_grow       = 75;
      gImgH_grow       = 75;
    }
    
    // WQVGA (240x400, 240x432)
    else if (screenSizeType.equals("240x400") || screenSizeType.equals("240x432"))
    {
      // Both WQVGA heights share one layout: thumbnails grow from 25 to 50 square.
      mainFotoViewFu.setMinimumWidth(220);
      mainFotoViewFu.setMinimumHeight(280);
      gImgW_standard   = 25;
      gImgH_standard   = 25;
      gImgW_grow       = 50;
      gImgH_grow       = 50;
    }
    
    // Portrait ----------------------------------------------------------------
    else if (
        screenSizeType.equals("480x800") ||
            screenSizeType.equals("480x854") ||
            screenSizeType.equals("600x800")
        )
    {
      // Portrait high-resolution screens set a fixed 400 by 400 layout size instead of minimums.
      ViewGroup.LayoutParams layoutParams = mainFotoViewFu.getLayoutParams();
      // Edits the current layout params in place, which requires the view to have them already.
      layoutParams.width = 400;
      layoutParams.height = 400;
      mainFotoViewFu.setLayoutParams(layoutParams);
    gImgW_standard   = 125;
    gImgH_standard   = 150;
    gImgW_grow       = 175;
    gImgH_grow       = 200;
    }
    
    else if (screenSizeType.equals("320x480"))
    {
      // Standard portrait: thumbnails 100 by 75, growing to 125 by 100.
      mainFotoViewFu.setMinimumWidth(300);
      mainFotoViewFu.setMinimumHeight(380);
      gImgW_standard   = 100;
      gImgH_standard   = 75;
      gImgW_grow       = 125;
      gImgH_grow       = 100;
    }
    
    // Landscape ----------------------------------------------------------------
    else if (screenSizeType.equals("800x600") || screenSizeType.equals("800x480") || screenSizeType.equals("854x480"))
    {
      // Landscape shares width settings; only the heights depend on the exact type.
      mainFotoViewFu.setMinimumWidth(700);
        // Example: "800x480" gives minimum height 280 and thumbnails 100 by 150, growing to 125 by
        // 175.
        if (screenSizeType.equals("800x480") || screenSizeType.equals("854x480")) {
          mainFotoViewFu.setMinimumHeight(280);
          gImgH_standard   = 150;
          gImgH_grow       = 175;
        } else {
          mainFotoViewFu.setMinimumHeight(420);
          gImgH_standard   = 175;
          gImgH_grow       = 200;
        }
      gImgW_standard   = 100;
      gImgW_grow       = 125;
    }
    
    else
    {
      // Any other size type, such as one not listed above, gets a 400 by 400 minimum photo and 150
      // by 175 thumbnails.
      mainFotoViewFu.setMinimumWidth(400);
      mainFotoViewFu.setMinimumHeight(400);
      gImgW_standard   = 150;
      gImgH_standard   = 175;
      gImgW_grow       = 175;
      gImgH_grow       = 200;
    }
    
    
    
    
  }
  
  
  
  
  
  /**
   * Called by a click on the main photo and by every tap, double tap and long press gesture.
   */
  protected  void startZoomView () 
  {
    
  }
  
  
  
  
  
  
  
  /**
   * handles button clicks, dispatched by the button's tag
   * */
  private void onClick_buttonAction(View v) {
    // Concatenating with "" turns a null tag into "null", which matches none of the tags and does
    // nothing.
    String buttonTag  = ""+v.getTag();
    if (AppContext.isDebugMode()) Log.d(TAG, "buttonTag->"+buttonTag);
    
    // Tags are compared case-insensitively against string resources.
    if (buttonTag.equalsIgnoreCase(mContext.getString(R.string.tagaction_buttontag_tagthisloco))) {
      onClick_tagThisLoco();
      
    } else if (buttonTag.equalsIgnoreCase(mContext.getString(R.string.tagaction_buttontag_facebookShare_off))) {
      // update b top drawable
      Drawable drawableTop  = mContext.getResources().getDrawable(R.drawable.publishfilter_facebookshare_on);
      // The share toggle swaps the icon, tag and text together; the tag is the state
      // onClick_tagThisLoco later reads.
      button_facebookShare.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
      // update button's tag
      button_facebookShare.setTag(mContext.getString(R.string.tagaction_buttontag_facebookShare_on));
      button_facebookShare.setText(Html.fromHtml(mContext.getString(R.string.tagaction_buttontext_facebookShare_on)));
    } else if (buttonTag.equalsIgnoreCase(mContext.getString(R.string.tagaction_buttontag_facebookShare_on))) {
      // update b top drawable
      Drawable drawableTop  = mContext.getResources().getDrawable(R.drawable.publishfilter_facebookshare_off);
      // Turning share off mirrors turning it on with the off resources.
      button_facebookShare.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
      // update button's tag
      button_facebookShare.setTag(mContext.getString(R.string.tagaction_buttontag_facebookShare_off));
      button_facebookShare.setText(Html.fromHtml(mContext.getString(R.string.tagaction_buttontext_facebookShare_off)));
      
    } else if (buttonTag.equalsIgnoreCase(mContext.getString(R.string.tagaction_buttontag_facebookLike_off))) {
      // update b top drawable
      Drawable drawableTop  = mContext.getResources().getDrawable(R.drawable.publishfilter_facebooklike_small_on);
      // The like toggle follows the same tag, icon and text swap as share.
      button_facebookLike.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
      // update button's tag
      button_facebookLike.setTag(mContext.getString(R.string.tagaction_buttontag_facebookLike_on));
      button_facebookLike.setText(Html.fromHtml(mContext.getString(R.string.tagaction_buttontext_facebookLike_on)));
    } else if (buttonTag.equalsIgnoreCase(mContext.getString(R.string.tagaction_buttontag_facebookLike_on))) {
      // update b top drawable
      Drawable drawableTop  = mContext.getResources().getDrawable(R.drawable.publishfilter_facebooklike_small_off);
      button_facebookLike.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
      // update button's tag
      button_facebookLike.setTag(mContext.getString(R.string.tagaction_buttontag_facebookLike_off));
      button_facebookLike.setText(Html.fromHtml(mContext.getString(R.string.tagaction_buttontext_facebookLike_off)));
      
    } else if (buttonTag.equalsIgnoreCase(mContext.getString(R.string.tagaction_buttontag_hotornot_on))) {
      // update rate
      ratingBar_HotOrNot.setRating(ratingBar_HotOrNot.getMax());
      
    } else if (buttonTag.equalsIgnoreCase(mContext.getString(R.string.tagaction_buttontag_hotornot_off))) {
      // update rate
      ratingBar_HotOrNot.setRating(1);
      
    }
    
  }
  
  
  // ACTIONPARTSLAYOUT
  protected void ensureUiTagLocoPart () {
    
    // Looks up the rating and share controls and routes every button click to
    // onClick_buttonAction.
    lay_tagloco_actions         = this.findViewById(R.id.lay_tagloco_actions);
    
    ratingBar_HotOrNot          = (RatingBar)this.findViewById(R.id.ratingBar_HotOrNot);
    button_right_HotOrNot       = (Button)this.findViewById(R.id.button_right_HotOrNot);
    button_left_HotOrNot        = (Button)this.findViewById(R.id.button_left_HotOrNot);
    button_tagThisLoco          = (Button)this.findViewById(R.id.button_tagThisLoco);
    // Button title is HTML from resources.
    button_tagThisLoco.setText(Html.fromHtml(mContext.getString(R.string.tagaction_buttontitle_tagthisloco)));
    button_tagThisLoco.setOnClickListener(new GenericOnClickListener(){
      @Override
      public void onClick(View v) {
        // The tag button hides the soft keyboard before dispatching; the other buttons do not.
        CommonUtils.hideSoftKeyboard(mContext, v);
        onClick_buttonAction(v);
      }
    });
    
    button_facebookShare        = (Button)this.findViewById(R.id.button_facebookShare);
    button_facebookShare.setOnClickListener(new GenericOnClickListener(){
      @Override
      public void onClick(View v) {
        onClick_buttonAction(v);
      }
    });
    
    button_facebookLike        = (Button)this.findViewById(R.id.button_facebookLike);
    button_facebookLike.setOnClickListener(new GenericOnClickListener(){
      @Override
      public void onClick(View v) {
        onClick_buttonAction(v);
      }
    });
    
    
    // Listener
    ratingBar_HotOrNot.setOnRatingBarChangeListener(onRatingBarChangeListener);
    
    button_right_HotOrNot.setOnClickListener(new GenericOnClickListener(){
      @Override
      public void onClick(View v) {
        onClick_buttonAction(v);
      }
    });
    
    button_left_HotOrNot.setOnClickListener(new GenericOnClickListener(){
      @Override
      public void onClick(View v) {
        onClick_buttonAction(v);
      }
    });
    
  }
  
  
  
  
  
  /**
   * Event Handler
   * */
  private void onClick_tagThisLoco() {
    // Checks run in order: connectivity first, then whether a rating was made; either failure only
    // shows a warning toast.
    if (!CommonUtils.checkInternetConnection(mContext)) {
      NotifierHelper.displayToast(PhotoBrowsingView.this.mContext, 
                                  mContext.getString(R.string.nointernet_info), 
                                  NotifierHelper.TOAST.LENGTH_SHORT, NotifierHelper.TOAST.TYPE_WARN);
    } else {
      // Share state comes from the button tag, "on" when toggled by onClick_buttonAction.
      boolean isFacebookShare  = mContext.getString(R.string.tagaction_buttontag_facebookShare_on).equalsIgnoreCase(""+button_facebookShare.getTag());
      boolean isFacebookLike  = mContext.getString(R.string.tagaction_buttontag_facebookLike_on).equalsIgnoreCase(""+button_facebookLike.getTag());
      
      // Unrated items are stopped here with a warning, so no request is sent.
      if (!this.isRated_HotOrNot) {
        NotifierHelper.displayToast(PhotoBrowsingView.this.mContext, 
                                    mContext.getString(R.string.toast_error_tagaction_hotornot), 
                                    NotifierHelper.TOAST.LENGTH_SHORT, NotifierHelper.TOAST.TYPE_WARN);
      } else {
        if (AppContext.isDebugMode()) NotifierHelper.displayToast(PhotoBrowsingView.this.mContext, 
                                                             "onClick_tagThisLoco!!!"+
                                                                 " |rate: "+this.ratingBar_HotOrNot.getRating()+
                                                                 " |isFacebookShare: "+isFacebookShare
                                                                 , 
                                                             NotifierHelper.TOAST.LENGTH_SHORT, NotifierHelper.TOAST.TYPE_SUCCESS);
        
        // The meta id and position come from selectedSnPoiMeta, or from selectedInteraction when
        // browsing interactions. The rating is sent as its float text, so a full 5-star rating
        // becomes "5.0".
        Bundle  reqBundle  = new Bundle();
        // Needs selectedSnPoiMeta or selectedInteraction to be set; the point is taken from the
        // same item as the id.
        reqBundle.putString(AppContext.API_PARAM_METAID, selectedSnPoiMeta!=null ? selectedSnPoiMeta.oid : selectedInteraction.oid);
        // Share always names the loco network, with the facebook network added after a comma when
        // sharing is on.
        reqBundle.putString(AppContext.API_PARAM_SHARE, isFacebookShare ? BaseMeta.SN.loco.name()+","+BaseMeta.SN.facebook : BaseMeta.SN.loco.name());
        reqBundle.putString(AppContext.API_PARAM_HOW, ""+this.ratingBar_HotOrNot.getRating());
        reqBundle.putString(AppContext.API_PARAM_WHERE, selectedSnPoiMeta!=null ? this.selectedSnPoiMeta.getLatLng() : selectedInteraction.getLatLng());
        
        // The listener below reacts to the request's begin, success and error stages.
        mLocoApiInteractionHelper.createInteraction(
            reqBundle, 
            new GenericRequestListener() {
              @Override
              public void onBegin() {
                super.onBegin();
                // Shows the button spinner, and that call also opens the app progress dialog.
                setProgressBarVisibility(View.VISIBLE);
                ((MainApplication)mContext.getApplicationContext()).displayProgressDialog(mContext, AppContext.PROGRESS_DIALOG.INTERACTION_CREATE);
              }
              @Override
              public void onComplete_wBundle(Bundle response) {
                // Hides the spinner and the progress dialog before looking at the response.
                setProgressBarVisibility(View.GONE);
                ((MainApplication)mContext.getApplicationContext()).dismissProgressDialog();
                
                // A response without an interaction result does nothing further.
                if (response.containsKey(AppContext.DATA_EXTRA_INTERACTIONRESULT)) {
                  InteractionResult interactionResult = (InteractionResult)response.getSerializable(AppContext.DATA_EXTRA_INTERACTIONRESULT);
                  if (AppContext.isDebugMode()) Log.d(TAG, "RESPONSE! interactionResult: "+interactionResult);
                  
                  // launch result view
                  ((MainApplication)mContext.getApplicationContext()).displayInteractionResultView(mContext, response);
                  
                  // remove from user store
                  CommonUtils.remove_appUser(mContext);
                  
                  // Show success message in UI Thread
                  mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      // Toasts are posted through the activity so they run on the UI thread.
                      NotifierHelper.displayToast(PhotoBrowsingView.this.mContext, 
                                                  PhotoBrowsingView.this.mContext.getString(R.string.toast_success_tagaction_apiresponse), 
                                                  NotifierHelper.TOAST.LENGTH_SHORT, NotifierHelper.TOAST.TYPE_SUCCESS);
                    }
                  });
                  
                }
                
              }
              @Override
              public void onError_wMeta(ResponseMeta responseMeta) {
                // The error path closes progress both here and again inside the UI-thread
                // runnable.
                setProgressBarVisibility(View.GONE);
                ((MainApplication)mContext.getApplicationContext()).dismissProgressDialog();
                
                if (AppContext.isDebugMode()) Log.d(TAG, "responseMeta -> "+responseMeta);
                // Show error message in UI Thread
                mActivity.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    setProgressBarVisibility(View.GONE);
                    NotifierHelper.displayToast(PhotoBrowsingView.this.mContext, 
                                                PhotoBrowsingView.this.mContext.getString(R.string.toast_error_tagaction_createLoco), 
                                                NotifierHelper.TOAST.LENGTH_SHORT, NotifierHelper.TOAST.TYPE_WARN);
                  }
                });
              }
            }
        );
        
      }
    }
   
    
  }
  
  

  
  /**
   * Maps taps and long presses on the main photo to startZoomView and horizontal flings to flipper
   * moves.
   */
  private class GestureListener extends GestureDetector.SimpleOnGestureListener
  {
    
    public GestureListener() {
      super();
    }
    
    @Override
    public boolean onDoubleTap(MotionEvent e) {
      startZoomView();
      // Returns the base handler's result after starting the zoom.
      return super.onDoubleTap(e);
    }

    @Override
    public void onLongPress(MotionEvent e) {
      startZoomView();
      super.onLongPress(e);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
      startZoomView();
      return super.onSingleTapConfirmed(e);
    }

    /**
     * Minimum horizontal travel in pixels for a fling to count as a swipe.
     */
    private static final int SWIPE_MIN_DISTANCE     = 120;
    private static final int SWIPE_MAX_OFF_PATH     = 250;
    /**
     * Minimum horizontal speed in pixels per second; the base class reports fling velocity in
     * those units.
     */
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    /**
     * Example: a fling from x 300 to x 150 at 250 px/s travels 150 > 120 and 250 > 200, so it
     * swipes left.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // swipe left
        if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
        {
          viewFlipper.setInAnimation(slideLeftIn);
          viewFlipper.setOutAnimation(slideLeftOut);
          // Swipes move only the flipper; the gallery selection and selected item stay as they
          // were.
          viewFlipper.showNext();
        } 
        // swipe right
        else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
        {
          viewFlipper.setInAnimation(slideRightIn);
          viewFlipper.setOutAnimation(slideRightOut);
          viewFlipper.showPrevious();
        }
      
      
      // Always false, matching the touch listener, so the photo's own click handling still runs.
      return false;
    }
    
  }
  
}
