/*
 * Acts as the app-wide Android Application, set up in onCreate: crash reporting first, then the
 * caches, the analytics tracker, a stored-version check and a one-time capture of screen metrics.
 * It holds shared state that activities reach through this single instance: weak references to
 * live contexts, one slot each for the photo, interaction, profile and progress dialogs, a
 * random-POI timestamp, and the image caches. The analytics tracker is created lazily by
 * getGoogleTracker and closed by stopGoogleTracker, so any later tracking call rebuilds it. The
 * location poller runs on a repeating alarm that updateService_locPoller starts or cancels.
 */
package com.obvitia.android.loco;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.commonsware.cwac.cache.CacheBase;
import com.commonsware.cwac.cache.SimpleWebImageCache;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.obvitia.android.loco.common.AppContext;
import com.obvitia.android.loco.common.CommonUtils;
import com.obvitia.android.loco.common.NotifierHelper;
import com.obvitia.android.loco.common.ThumbnailBus;
import com.obvitia.android.loco.common.ThumbnailMessage;
import com.obvitia.android.loco.common.helpers.ACRA_ReportSender;
import com.obvitia.android.loco.common.listeners.GenericDialogListener;
import com.obvitia.android.loco.common.location.LocationPoller;
import com.obvitia.android.loco.common.location.LocationReceiver;
import com.obvitia.android.loco.common.requests.LocalActionsTask;
import com.obvitia.opensource.droidfu.cachefu.ImageCache;
import com.obvitia.opensource.droidfu.cachefu.ObjectCache;
import com.obvitia.opensource.droidfu.support.DiagnosticSupport;
import com.obvitia.opensource.droidfu.support.DisplaySupport;
import com.obvitia.opensource.genericstore.ApplicationObviTia;
import com.obvitia.opensource.genericstore.GenericStore;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * Crashes are reported through ACRA in notification mode using the listed string and icon
 * resources; the actual delivery goes through the custom report sender installed in onCreate.
 */
@ReportsCrashes(formKey = "", // will not be used
    formUri = "",
    mode = ReportingInteractionMode.NOTIFICATION,
    resNotifTickerText = R.string.crash_notif_ticker_text,
    resNotifTitle = R.string.crash_notif_title,
    resNotifText = R.string.crash_notif_text,
    resNotifIcon = android.R.drawable.stat_notify_error, // optional. default is a warning sign
    resDialogTitle = R.string.crash_dialog_title,
    resDialogText = R.string.crash_dialog_text, // optional. default is ""
    resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
    resDialogIcon = android.R.drawable.ic_dialog_info //optional. default is a warning sign
)
public class MainApplication extends ApplicationObviTia {
  
  /**
   * Handed to the superclass in onCreate before the object and image caches are fetched.
   */
  private static final String mainCacheDirName_AppCache = AppContext.APP_CACHEDIR;
  private static String TAG = MainApplication.class.getSimpleName(); 
  
  public AlertDialog interactionResultDialog;
  private CreateInteractionView mCreateInteractionView;
  private PhotoBrowsingView mPhotoBrowsingView;
  private UserProfileView mUserProfileView;
  private ProgressDialog progressDialog;
 
  /**
   * Event bus shared by the web image cache and whoever calls getBus, so cached-image messages
   * reach listeners.
   */
  private ThumbnailBus bus=new ThumbnailBus();
  /**
   * Built lazily by getSimpleWebImageCache; null until the first call.
   */
  private SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> simpleWebImageCache=null;
  /**
   * Package-visible and set only by getSimpleWebImageCache, so clearWebImageCache does nothing
   * until that method has run.
   */
  File webImgCacheDir;
  private Drawable placeholder=null;
  private ImageCache imageCache = null;
  private ObjectCache objectCache = null;
  
  /**
   * Eviction rule for the web image cache's disk files.
   */
  private CacheBase.DiskCachePolicy policy=new CacheBase.DiskCachePolicy() {
    @Override
    public boolean eject(File file) {
      // Evicts a file last modified more than 7*24*60*60*1000 = 604,800,000 ms (seven days) ago;
      // the product fits in an int, so it does not overflow.
      return(System.currentTimeMillis() - file.lastModified() > (7 * 24 * 60 * 60 * 1000));
    }
  };
  
  /**
   * Logs the crash and then calls goBlooey with the throwable.
   */
  private Thread.UncaughtExceptionHandler onBlooey=
      new Thread.UncaughtExceptionHandler() {
        
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
          Log.e(TAG, "Uncaught exception", ex);
          goBlooey(ex);
        }
      };
  
  /**
   * Weak references let an activity be garbage-collected even while it is registered here; entries
   * whose context has been collected are removed lazily in getActiveContext.
   */
  private HashMap<String, WeakReference<Context>> contextObjects =
          new HashMap<String, WeakReference<Context>>();
  
  public MainApplication() {
    // Installed while the application object is constructed, which is before onCreate runs
    // ACRA.init.
    Thread.setDefaultUncaughtExceptionHandler(onBlooey);
  }
 
  void goBlooey(Throwable t) {
    
  }
  
  ThumbnailBus getBus() {
    return(bus);
  }
  
  SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> getSimpleWebImageCache() {
    // Lazy creation: the directory, placeholder drawable and cache are set up on the first call
    // and reused afterwards.
    if (simpleWebImageCache==null) {
      
      String temp;
      if(imageCache!=null){
        temp = imageCache.getDiskCacheDirectory();
        // Swaps the last path segment for a sibling folder, e.g. "/x/cache/img" becomes
        // "/x/cache/" plus "frimage_cache". With no '/' present, lastIndexOf returns -1, the
        // prefix is empty, and the result is the relative path "frimage_cache".
        temp = temp.substring(0, temp.lastIndexOf("/") + 1);
        temp += "frimage_cache";
        // this is where SimpleWebImageCache expects the File, so create if necessary
        webImgCacheDir = new File(temp);
        webImgCacheDir.mkdirs(); 
      }
      else{
        // Without an image cache, the app's own cache directory is used directly.
        webImgCacheDir = getCacheDir();
      }
      
      // Loaded here, so isPlaceholder compares against null until this method has run.
      placeholder=getResources().getDrawable(R.drawable.placeholder);
     
      simpleWebImageCache=
          new SimpleWebImageCache<ThumbnailBus, ThumbnailMessage>(webImgCacheDir, policy, 101, bus);
     
      if (AppContext.isDebugMode()) {
        Log.d(TAG, "SimpleWebImageCache folder under: " + webImgCacheDir.toString() );
      }
    }
    
    return(simpleWebImageCache);
  }
  
  public void clearWebImageCache(){
    // Deletes only the top-level entries and ignores whether each delete succeeds; a non-empty
    // subdirectory will not be removed by File.delete.
    if(webImgCacheDir != null){
      if(webImgCacheDir.exists()){
        File[] cachedFiles = webImgCacheDir.listFiles();
        if (AppContext.isDebugMode()) {
          Log.d(TAG, "<clearWebImageCache()>deleting " + (cachedFiles!=null ? cachedFiles.length : 0) +" cachedFiles from " + webImgCacheDir);
        }
        if(cachedFiles!=null){
          for(File cachedFile:cachedFiles){
            cachedFile.delete();
          }
        }
      }
    }
  }
  
  // methods related to ImageCacheFu
  public ImageCache getImageCacheFu(){
    return imageCache;
  }
  
  @Override
  public void clearImageCacheFu(){
    // Depends on onCreate having assigned imageCache from the superclass; removeAllObjects returns
    // the count that is logged.
    int itemCount = imageCache.removeAllObjects();
    
    if (AppContext.isDebugMode()) {
      Log.d(TAG, "cleared " + itemCount + " items from ImageCache|" + imageCache.getDiskCacheDirectory() );
    }
  }
  
  @Override
  public void clearObjectCacheFu(){
    int itemCount = objectCache.removeAllObjects();
    
    if (AppContext.isDebugMode()) {
      Log.d(TAG, "cleared " + itemCount + " items from ObjectCache|" + objectCache.getDiskCacheDirectory() );
    }
  }
  
  public void clearCacheFu(){
    // Clears the object cache first, then the image cache; both depend on onCreate having run.
    clearObjectCacheFu();
    clearImageCacheFu();
  }
  boolean isPlaceholder(Drawable d) {
    // Identity comparison, so it matches only the exact Drawable instance loaded in
    // getSimpleWebImageCache, not an equal-looking copy.
    return(d==placeholder);
  }
  
  @Override
  public synchronized Context getActiveContext(String className) {
    // Synchronized on the application instance, like setActiveContext and resetActiveContext, so
    // the map is never touched by two threads at once.
    WeakReference<Context> ref = contextObjects.get(className);

    if (ref == null) {
      return null;
    }

    Context c = ref.get();

    // The referent was collected, so the stale entry is dropped and the caller receives null.
    if (c == null) {
      contextObjects.remove(className);
    }

    return c;
  }

  @Override
  public synchronized void setActiveContext(String className,
                                            Context context) {
    WeakReference<Context> ref = new WeakReference<Context>(context);
    // Replaces any earlier entry for the same class name.
    contextObjects.put(className, ref);
  }

  @Override
  public synchronized void resetActiveContext(String className) {
    contextObjects.remove(className);
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    Log.w(TAG, "onLowMemory() -> clearImageCacheFu!!!");
    // Under memory pressure only the image cache is emptied; the object cache is kept.
    clearImageCacheFu();
    
    // Queued hits are dispatched before the tracker is closed; the next tracking call recreates
    // the tracker through getGoogleTracker.
    dispatchGoogleTracker();
    stopGoogleTracker();
    
  }

  @Override
  public void onTerminate() {
    // Android calls onTerminate only in emulated process environments, never on production
    // devices, so this cleanup cannot be relied on at runtime.
    Log.w(TAG, "onTerminate() -> Clearing all cache-fu!!!");
    
    clearCacheFu();
    // Stores the inactive flag in shared preferences; this is separate from the in-memory
    // isAppActive field.
    GenericStore.setCustomData(GenericStore.TYPE.SHAREDPREF, AppContext.SETTINGS_ISAPPACTIVE, false, this);
    
    dispatchGoogleTracker();
    stopGoogleTracker();
    
    super.onTerminate();
  }
  
  @Override
  public void onClose() {
    dispatchGoogleTracker();
    stopGoogleTracker();
  }
  
  @Override
  public void onCreate() {
    // ACRA is initialised first so that crashes during the rest of onCreate are captured and the
    // custom sender can be attached.
    ACRA.init(this);
    
    ACRA_ReportSender reportSender = new ACRA_ReportSender(this);
    ACRA.getErrorReporter().setReportSender(reportSender);
    
    super.setMainCacheDirName_AppCache(mainCacheDirName_AppCache);
    objectCache = super.getObjectCache();
    imageCache = super.getImageCache();
    CommonUtils.initFacebookGraphBaseUrl(this);
    
    // getGoogleTracker creates the tracker here, so the version tracking below has one ready.
    googleTracker = getGoogleTracker();
    
    try{
      String prevVersion = GenericStore.getCustomString(AppContext.APP_CURRENTVERSIONNAME, this);
      if(TextUtils.isEmpty(prevVersion)){
        // Normalises a null stored value to an empty string so the comparison below cannot throw.
        prevVersion = "";
      }
      String currVersion = CommonUtils.getVersionName(this);
      
      // Case-insensitive. Example: stored "1.2" and current "1.3" differ, so "1.3" is stored, the
      // release-notes popup flag is set, and a NEW_VERSION event plus the view
      // "NEW_VERSION:ANDROID_1.3" are sent. On first install nothing is stored, so it is treated
      // as a new version.
      if(TextUtils.isEmpty(prevVersion) || (!prevVersion.equalsIgnoreCase(currVersion))){
        GenericStore.setCustomData(GenericStore.TYPE.SHAREDPREF, AppContext.APP_CURRENTVERSIONNAME, currVersion, this);
        GenericStore.setCustomData(GenericStore.TYPE.SHAREDPREF, AppContext.APP_RELEASENOTES_DISPLAYPOPUP, true, this);
        
        trackEvent(AppContext.GOOGLE_TRACKER_EVENT_APP_NEWVERSION);
        trackPageView("NEW_VERSION:ANDROID_" + currVersion);
      }
      
      extractScreenDetails();
    }catch(Exception ex){
      Log.w(TAG, ex.toString());
    }
    
    super.onCreate();
  }
  
  /* 
   * ----------------------------------------------------------------------------
   *  GOOGLE ANALYTICS
   * ----------------------------------------------------------------------------
   */
  Tracker googleTracker = null;
  /**
   * Both this and googleTracker are null until initGoogleTracker succeeds, and stopGoogleTracker
   * sets both back to null.
   */
  GoogleAnalytics mGaInstance = null;
  
  private void initGoogleTracker() {
    try{
      // Builds a version label such as "ANDROID_" + app name + "_" + version string, which is then
      // attached to every hit.
      String productVersion = "ANDROID_" + getString(R.string.app_name) + "_" + 
          DiagnosticSupport.getApplicationVersionString(this);
      mGaInstance = GoogleAnalytics.getInstance(this);
      googleTracker = mGaInstance.getTracker(AppContext.GOOGLE_ANALYTICS_CODE);
      googleTracker.setAppVersion(productVersion);
      googleTracker.setAppName(getString(R.string.app_name));
      // Registered as the default tracker, so library code that uses the default tracker reports
      // to the same property.
      mGaInstance.setDefaultTracker(googleTracker);
      mGaInstance.setDebug(false);
      
      if (AppContext.isDebugMode()) {
        Log.d(TAG, "initGoogleTracker():" + googleTracker.toString());
      }
    }catch(Exception ex){
      // If setup throws partway through, googleTracker may stay null; the tracking methods then
      // fail inside their own try blocks and report the error silently.
      Log.w(TAG, ex.toString());
      ACRA.getErrorReporter().handleSilentException(ex);
    }
    
  }
  
  public void stopGoogleTracker(){
    // Runs only when both objects exist; clearing them makes the next getGoogleTracker call build
    // a fresh tracker.
    if((mGaInstance!=null) && (googleTracker!=null)){
      try{
        mGaInstance.closeTracker(googleTracker);
        googleTracker = null;
        mGaInstance = null;
        
        if (AppContext.isDebugMode()) {
          Log.d(TAG, "stopGoogleTracker()");
        }
      }catch(Exception ex){
        Log.w(TAG, ex.toString());
        ACRA.getErrorReporter().handleSilentException(ex);
      }
    }
    
  }
  
  public Tracker getGoogleTracker() {
    if (googleTracker == null) {
      initGoogleTracker();
    }
    
    return googleTracker;
  }
  
  public void trackEvent(int id) {
    try{
      // The id serves both as the index into GOOGLE_TRACKER_EVENTS for the label and as the event
      // value; an out-of-range id throws, and the catch below logs and reports it.
      getGoogleTracker().sendEvent(
          "Event", 
          "Actions", 
          AppContext.GOOGLE_TRACKER_EVENTS[id],
          Long.valueOf(id)
          );

      if (AppContext.isDebugMode()) {
        Log.d(TAG, "trackPageView(id):" + id);
      }
    }catch(Exception ex){
      Log.w(TAG, ex.toString());
      ACRA.getErrorReporter().handleSilentException(ex);
    }
  }
  
  public void trackPageView(String id) {
    try{
      getGoogleTracker().sendView(id);

      if (AppContext.isDebugMode()) {
        Log.d(TAG, "trackPageView(id):" + id);
      }
    }catch(Exception ex){
      Log.w(TAG, ex.toString());
      ACRA.getErrorReporter().handleSilentException(ex);
    }
  }
  
  public void trackSocial(String network, String action, String target) {
    try{
      getGoogleTracker().sendSocial(
          network,
          action,
          target);
    }catch(Exception ex){
      Log.w(TAG, ex.toString());
      ACRA.getErrorReporter().handleSilentException(ex);
    }
  }

  public void trackActivityTime(Context context, boolean isStart) {
  }
  
  public void dispatchGoogleTracker() {
    try{
      // Makes sure the tracker exists before dispatching, even though dispatch goes through the
      // service manager.
      if (googleTracker == null) {
        initGoogleTracker();
      }
      // Sends queued analytics hits now instead of waiting for the library's own schedule.
      GAServiceManager.getInstance().dispatch();
      
      if (AppContext.isDebugMode()) {
        Log.d(TAG, "dispatchGoogleTracker()");
      }
    }catch(Exception ex){
      Log.w(TAG, ex.toString());
      ACRA.getErrorReporter().handleSilentException(ex);
    }
    
  }
  
  public void dismissPhotoBrowsingView() {
    try{
      // Any exception from dismiss is swallowed, and the finally block clears the slot either way.
      if(mPhotoBrowsingView != null) {
          mPhotoBrowsingView.dismiss();    
      }         
    }catch(Exception ex){     
    }finally {
      mPhotoBrowsingView = null;
    }   
  }
  
  public void displayPhotoBrowsingView(Context context, Activity activity, int service, Bundle extras, GenericDialogListener mListener) {
 
    // Closes any previous photo view first, so only one is held and shown at a time.
    dismissPhotoBrowsingView() ;
    
      mPhotoBrowsingView = new PhotoBrowsingView(context, activity, extras, mListener);
      mPhotoBrowsingView.show();
  }
  
  public void dismissCreateInteractionView() {
    try{
      if(mCreateInteractionView != null) {
          mCreateInteractionView.dismiss();    
      }         
    }catch(Exception ex){     
    }finally {
      mCreateInteractionView = null;
    }   
  }
  
  public void displayCreateInteractionView(Context context, Activity activity, int service, Bundle extras, GenericDialogListener mListener) {
 
    // Same replace-then-show pattern as the photo view, applied to the create-interaction slot.
    dismissCreateInteractionView() ;
    
      mCreateInteractionView = new CreateInteractionView(context, activity, extras, mListener);
      mCreateInteractionView.show();
  }
  
  public void dismissUserProfileView() {
    try{
      if(mUserProfileView!= null) {
          mUserProfileView.dismiss();    
      }         
    }catch(Exception ex){     
    }finally {
      mUserProfileView = null;
    }   
  }
  
  public void displayUserProfileView(Context context, Activity activity, int service, Bundle extras, GenericDialogListener mListener) {
 
    // Same replace-then-show pattern, applied to the user-profile slot.
    dismissUserProfileView() ;
    
      mUserProfileView= new UserProfileView(context, activity, extras, mListener);
      mUserProfileView.show();
  }
  
  public void displayInteractionResultView(Context context, Bundle extras) {
    InteractionResultDialog mInteractionResultDialog =
        new InteractionResultDialog(context, extras, new GenericDialogListener() {
          
          @Override
          public void onComplete(Bundle values) {
            
          }
          
          
          @Override
          public void onCancel() {
            // Dismisses whatever dialog the public field holds when cancel fires, which is the
            // most recently built one.
            if (interactionResultDialog!=null) {
              interactionResultDialog.dismiss();
            }
          }
        });
    
    interactionResultDialog = mInteractionResultDialog.buildDialog();
    interactionResultDialog.show();
    
  }
  
  
  /**
   * A value of 0 means never loaded, and shouldLoadRandomPoi treats that as due.
   */
  private Long whenLoadRandomPoi = 0L;
  public void resetWhenLoadRandomPoi(Context context) {
    whenLoadRandomPoi = 0L;
  }
  public void setWhenLoadRandomPoi(Context context) {
    setWhenLoadRandomPoi(context, System.currentTimeMillis());
  }
  public void setWhenLoadRandomPoi(Context context, long timeMillis) {
    whenLoadRandomPoi = timeMillis;
  }
  public long getWhenLoadRandomPoi(Context context) {
    return whenLoadRandomPoi;
  }
  public boolean shouldLoadRandomPoi(Context context) {
    boolean should = false;
    try{
      long now = System.currentTimeMillis();
      // Boxed Long that is unboxed for the comparison; reset or never-set values skip straight to
      // true.
      if (whenLoadRandomPoi > 0) {
        long diff = (now - whenLoadRandomPoi);
        // Converts to seconds with truncation, e.g. 59,999 ms becomes 59 s.
        diff = TimeUnit.MILLISECONDS.toSeconds(diff);
        
        if (AppContext.isDebugMode()) {
          Log.d(TAG, "diff in secs: " + diff);
        }
        // RANDOMPOI_INTERVAL is compared in seconds. For example, if it were 60, a load 90,000 ms
        // ago gives 90 s and returns true.
        if ( diff >= AppContext.RANDOMPOI_INTERVAL ) {
          should = true;
        }
      } else {
        should = true;
      }
    }catch(Exception ex){
      Log.e(TAG, "shouldLoadRandomPoi ex:" + ex.toString());
    }
    
    return should;
  }
  
  /**
   * Held in memory only and lost when the process dies.
   */
  private boolean isAppActive = false;
  public void setAppState(Context context, boolean state) {
    isAppActive = state;
  }
  public boolean getAppState(Context context) {
    return isAppActive;
  }
  
  public void dismissProgressDialog() {
    try{
      if (progressDialog != null){
        progressDialog.dismiss();
      }
    }catch(Exception ex){
    }finally{
      progressDialog = null;
    }
  }
  
  public  ProgressDialog displayProgressDialog(Context context, AppContext.PROGRESS_DIALOG id) {
    // Dismissing first keeps a single progress dialog slot; the new dialog is stored and also
    // returned to the caller.
    dismissProgressDialog();
    progressDialog = NotifierHelper.displayProgressDialog(context, id);
    return progressDialog;
  }
  
  public  ProgressDialog displayProgressDialog(AppContext.PROGRESS_DIALOG id) {
    dismissProgressDialog();
    // Same as the overload above, but uses the application itself as the context.
    progressDialog = NotifierHelper.displayProgressDialog(this, id);
    return progressDialog;
  }
  
  /*
   * ==============================================================
   * Extract screen details
   */
  public void extractScreenDetails(){
    try{
      String deviceDetails = CommonUtils.getDeviceDetails(this);
      if (AppContext.isDebugMode()) {
        Log.d(TAG, "deviceDetails -> " + deviceDetails);
      }
      
      //Only extract from device for the first time
      if(!GenericStore.isCustomKeyExist(
          GenericStore.TYPE.SHAREDPREF, 
          AppContext.APP_SCREENDENSITY,
          this)){
        GenericStore.setCustomData(GenericStore.TYPE.SHAREDPREF, AppContext.APP_SCREENSIZE_WIDTH, DisplaySupport.getScreenSizeW(this), this);
        GenericStore.setCustomData(GenericStore.TYPE.SHAREDPREF, AppContext.APP_SCREENSIZE_HEIGHT, DisplaySupport.getScreenSizeH(this), this);
        GenericStore.setCustomData(GenericStore.TYPE.SHAREDPREF, AppContext.APP_SCREENSIZE_TYPE, DisplaySupport.getScreenSizeType(this), this);
        GenericStore.setCustomData(GenericStore.TYPE.SHAREDPREF, AppContext.APP_SCREENDENSITY, DisplaySupport.getScreenDensity(this), this);
      }
     
    }catch(Exception ex){
      ACRA.getErrorReporter().handleSilentException(ex);
    }
    
  }
  /* 
   * --------------------------------------------------------------------
   */
  
  /*
   * `````````````````````````````````````````````````````````````````````````````
   *  Services related
   * `````````````````````````````````````````````````````````````````````````````
   */
  
  public void updateService_locPoller(AppContext.SERVICEACTION action) {
    
    if (AppContext.isDebugMode()) {
      Log.d(TAG, "updateService_locPoller action:" + action);
    }
    
    // Repeat period of 20,000 ms, i.e. 20 seconds.
    long PERIOD = 20000L;
    
    AlarmManager mgr =
        (AlarmManager)getSystemService(Context.ALARM_SERVICE);
    
    Intent mIntent =
        new Intent(this, LocationPoller.class);
    
    // LocationPoller receives the broadcast intent for LocationReceiver as an extra and is told to
    // use the GPS provider.
    mIntent
        .putExtra(LocationPoller.EXTRA_INTENT,
                  new Intent(this, LocationReceiver.class));
    mIntent
        .putExtra(LocationPoller.EXTRA_PROVIDER,
                  LocationManager.GPS_PROVIDER);
    
    // Request code 0 and no flags. PendingIntent matching ignores extras, so the STOP call builds
    // an equal PendingIntent and cancels the alarm set by an earlier start.
    PendingIntent pIntent =
        PendingIntent.getBroadcast(this, 0, mIntent, 0);
    
    // Any action other than LOCPOLLER_STOP starts or restarts the poller.
    if (action == AppContext.SERVICEACTION.LOCPOLLER_STOP) {
      mgr.cancel(pIntent);
      
      if (AppContext.isDebugMode()) {
        Log.d(TAG, "updateService_locPoller -> STOPPED!");
      }
    } else {
      // updateService_locPoller, set alarm
      mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                       SystemClock.elapsedRealtime()+60000,
                       PERIOD,
                       pIntent);
      
      if (AppContext.isDebugMode()) {
        Log.d(TAG, "updateService_locPoller -> STARTED! with poll: " + PERIOD/1000 + "secs");
      }
      
      // fire up a dummy task
      LocalActionsTask mDummyTask = new LocalActionsTask();
      // The same poller intent is also handed to a LocalActionsTask with action LOCO_LOCPOLLER and
      // run now with an empty Bundle, in addition to the alarm.
      mDummyTask.setAction(AppContext.TASKACTION.LOCO_LOCPOLLER);
      mDummyTask.setTaskContext(MainApplication.this);
      mDummyTask.setTaskIntent(mIntent);
      Bundle params = new Bundle();
      mDummyTask.execute(params);
    }
  }
}
