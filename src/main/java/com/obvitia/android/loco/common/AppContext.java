/*
 * Holds the app's shared vocabulary as static members: enums naming API calls, progress dialogs,
 * list filters, background tasks, popovers, stored keys and service commands, plus string keys,
 * URL templates, numeric ids, record limits and drawable references that other classes read
 * instead of repeating literals. Every field, method and nested enum is static, so all of it is
 * reached through the class name without an instance. Final fields set from literals are
 * compile-time constants that javac copies into each class using them, so changing one means
 * recompiling those classes. The state that can change at runtime is the debugMode flag, written
 * by setDebugMode and read by isDebugMode, and the non-final API_* strings near the end.
 */
package com.obvitia.android.loco.common;

import com.obvitia.android.loco.R;

public class AppContext {

	public enum API_ACTION {
			/**
			 * NULL is an ordinary enum constant, not a null reference: a switch on API_ACTION.NULL
			 * reaches its own case, while switching on a null API_ACTION reference throws
			 * NullPointerException.
			 */
			NULL,
  	  
  	  APPTOKEN,
  	  APPTOKEN_DEAUTHORIZE,
  	  APPUSER,
 
  	  DISCOVERY_SOCIAL,
  	  DISCOVERY_EVENTS,
  	  DISCOVERY_PHOTOS,
  	  DISCOVERY_PHOTOS_PER_META,
  	  
  	  INTERACTION_HISTORY_PER_USER,
  	  INTERACTION_HISTORY_PER_META,
  	  INTERACTION_STATS_PER_USER,
  	  INTERACTION_STATS_PER_META,
  	  INTERACTION_CREATE,
  	  INTERACTION_CREATE_LOCO,
  	  INTERACTION_CREATE_LIKE,
  	  INTERACTION_CREATE_COMMENT,
  	  
  	  EXPLORE_FRIENDS,
  	  EXPLORE_INTERACTIONS,
  	  
  	  // acra stuff
  	  ACRA_REPORT_SEND,
  	  ACRA_REPORT_GET
    };   	
    
    /**
     * Three verbs only, so a switch that handles GET, POST and PUT covers every value.
     */
    public enum HTTP_METHOD {
  	  GET, POST, PUT
    };   	
    
  /**
   * Several names match constants in other enums, so lookup by name works for them:
   * PROGRESS_DIALOG.valueOf(TASKACTION.FACEBOOK_GETUSERME.name()) resolves, but
   * TASKACTION.FACEBOOK_SEARCH has no counterpart here and valueOf on its name throws
   * IllegalArgumentException; LOCO_WAITING4LOCATION has no counterpart in API_ACTION or
   * TASKACTION.
   */
  public enum PROGRESS_DIALOG {
    DISCOVERY_SOCIAL,
    DISCOVERY_EVENTS,
    DISCOVERY_PHOTOS,
    EXPLORE_FRIENDS,
    EXPLORE_INTERACTIONS,
    INTERACTION_CREATE,
    INTERACTION_CREATE_LOCO,
    INTERACTION_CREATE_LIKE,
    INTERACTION_CREATE_COMMENT,
    
    LOCO_WAITING4LOCATION,
    LOCO_GETTOKEN,
    FACEBOOK_GETUSERME,
    FACEBOOK_LOGOUT,
    FACEBOOK_FRIENDSLIST,
    
  };
	
  public enum DISPLAY_DIALOG {
   
  };
	 
  /**
   * All five names also exist in API_ACTION, PROGRESS_DIALOG and FILTER, so
   * API_ACTION.valueOf(choice.name()) succeeds for every dropdown value; values() returns them in
   * declaration order, so reordering changes both that order and ordinal().
   */
  public enum APPMAIN_ACTION_DROPDOWN {
    DISCOVERY_SOCIAL, DISCOVERY_EVENTS, DISCOVERY_PHOTOS, EXPLORE_FRIENDS, EXPLORE_INTERACTIONS
  };
  /**
   * Every constant except USER_CUSTOMLOCATION has a same-named API_ACTION constant;
   * API_ACTION.valueOf("USER_CUSTOMLOCATION") throws IllegalArgumentException, so any name-based
   * mapping from a filter to an API action has to handle that case separately.
   */
  public enum FILTER {
    DISCOVERY_SOCIAL, 
    DISCOVERY_EVENTS, 
    DISCOVERY_PHOTOS,
    DISCOVERY_PHOTOS_PER_META,
    
    INTERACTION_HISTORY_PER_USER,
    INTERACTION_HISTORY_PER_META,
    
    EXPLORE_FRIENDS,
    EXPLORE_INTERACTIONS,
    
    USER_CUSTOMLOCATION,
  };

  /**
   * Grouped by prefix into FACEBOOK_, LOCO_ and GOOGLE_ tasks, with the poller and local geocoder
   * last; FACEBOOK_LOGOUT, FACEBOOK_GETUSERME, FACEBOOK_FRIENDSLIST and LOCO_GETTOKEN share their
   * names with PROGRESS_DIALOG constants.
   */
  public enum TASKACTION {
    FACEBOOK_LOGOUT,
    FACEBOOK_GETUSERME,
    FACEBOOK_SEARCH,
    FACEBOOK_FRIENDSLIST,
    
    LOCO_GETTOKEN,
    LOCO_CREATEUSER,
    LOCO_UPDATEUSER,
    LOCO_GETUSER,
    
    
    GOOGLE_POI_SEARCH,
    GOOGLE_REVERSEGEOCODER,
    
    LOCO_LOCPOLLER,
    LOCO_LOCALGEOCODER,
  };
  
  /**
   * Each of the four constants has a KEYSTORE counterpart named _LOCO8_POPOVER_ plus its own name,
   * e.g. MAP_CONTROLS matches KEYSTORE._LOCO8_POPOVER_MAP_CONTROLS; adding a popover without that
   * KEYSTORE constant makes KEYSTORE.valueOf("_LOCO8_POPOVER_" + action.name()) throw
   * IllegalArgumentException.
   */
  public enum POPOVER_ACTION {    
    APPLOGIN,
    MAP_DROPDOWN,
    MAP_DROPDOWN_SUBACTIONS,
    MAP_CONTROLS
  };
        
	//keys
	  public enum KEYSTORE {
	  	
	  	/**
	  	 * Constant names begin with an underscore, so a lookup by name must include it:
	  	 * KEYSTORE.valueOf("_LOCO8_APPTOKEN") resolves while "LOCO8_APPTOKEN" throws
	  	 * IllegalArgumentException.
	  	 */
	  	_LOCO8_APPTOKEN,
	  	_LOCO8_APPUSER,
	  	_LOCO8_USER_CURRENTLOC,
	  	_LOCO8_USER_LASTLOC,
	  	_LOCO8_NONUSER_REQUEST_COUNT,
	  	
	  	_LOCO8_POPOVER_APPLOGIN,	  	
	  	_LOCO8_POPOVER_MAP_DROPDOWN,
	  	_LOCO8_POPOVER_MAP_DROPDOWN_SUBACTIONS,
	  	_LOCO8_POPOVER_MAP_CONTROLS,
	  	
	  	_NEWLOCO_USER_PROFILE
	  	
	  };
	  
	  /**
	   * A switch that handles LOCPOLLER_STOP, LOCPOLLER_START and LOCPOLLER_RESTART covers every
	   * value.
	   */
	  public enum SERVICEACTION {
	  	
	  	LOCPOLLER_STOP,
	  	LOCPOLLER_START,
	  	LOCPOLLER_RESTART,
	  	
	  	
	  };
	
	
	/**
	 * A static final boolean set from a literal is a constant expression, so an if on it is
	 * settled at compile time, javac may leave the guarded block out, and each class that reads it
	 * keeps the value it was compiled with.
	 */
	static public final boolean SKIP_USER_CHECK = false;	
  public static final String CRASHNOTIF_FORMURL =  "";
  public static final String CRASHNOTIF_FORMKEY =  "";
  public static final String GOOGLE_ANALYTICS_CODE = "UA-XXXXXXXX-X";


  //**********************************
  //****** dev conf *******
  //to skip facebook singin
  public static final boolean SKIP_SSO = false;
  /**
   * Like SKIP_SSO above, these flags are final and false; unlike debugMode they cannot be switched
   * while the app runs.
   */
  public static final boolean IS_DEV_MODE = false;
  public static final boolean IS_DEVSERVER = false;
  public static final boolean LOCATION_DEBUG = false;
  public static final boolean SKIP_GATRACKER = false;
  public static final boolean GATRACKER_DEBUG = false;
  
  
  private static final String CRASHNOTIF_FORMURL_LIVE =  "";
  private static final String CRASHNOTIF_FORMURL_DEV =   "";
  private static final String CRASHNOTIF_FORMKEY_LIVE =  "";
  private static final String CRASHNOTIF_FORMKEY_DEV =   "";
  public static final String  GOOGLE_ANALYTICS_CODE_LIVE = "UA-XXXXXXXX-X";
  public static final String  GOOGLE_ANALYTICS_CODE_DEV = "UA-XXXXXXXX-X";

  public static final String API_GOOGLE_GEOBASEURL = "https://maps.googleapis.com";  
  public static final String API_GOOGLE_REVERSEGEOCODER = "/maps/api/geocode/json";   
  public static final String API_TWITTER_ME = "/1/account/verify_credentials.json";
  public static final String API_TWITTER_FEEDPOST_ME = "/1/statuses/update.json";
  /**
   * Unlike the other base URLs this one ends with a slash, so the next segment is appended without
   * one.
   */
  public static final String API_TWITTER_PROFILEIMG_BASE_URL = "https://api.twitter.com/1/users/profile_image/";
  
  public static final String API_FACEBOOK_ME = "/me";
  public static final String API_FACEBOOK_FRIENDSLIST = "/me/friends";
  /**
   * The single %s becomes the whole path segment after the slash when passed through
   * String.format.
   */
  public static final String API_FACEBOOK_FRIEND_PROFILE = "/%s";
  public static final String API_FACEBOOK_SEARCH = "/search";
  /**
   * Each Places template already opens its query with ?sensor=true&key=%s, so further parameters
   * must be appended with &, not ?; String.format does no URL encoding, so values with spaces or &
   * must be encoded before they are passed in.
   */
  public static final String API_GOOGLE_MAPS_PLACE_CHECKIN = "/maps/api/place/search/json?sensor=true&key=%s";
  /**
   * Placeholders are filled left to right, so the call is
   * String.format(API_GOOGLE_MAPS_PLACE_SEARCH, key, location, radius, name, types); passing fewer
   * than five arguments throws MissingFormatArgumentException.
   */
  public static final String API_GOOGLE_MAPS_PLACE_SEARCH = "/maps/api/place/search/json?sensor=true&key=%s&location=%s&radius=%s&name=%s&types=%s";
  public static final String API_GOOGLE_MAPS_PLACE_REPORT = "/maps/api/place/search/json?sensor=true&key=%s";
  /**
   * Two placeholders, filled in the order key, input.
   */
  public static final String API_GOOGLE_MAPS_PLACE_AUTOSEARCH = "/maps/api/place/search/json?sensor=true&key=%s&input=%s";
  /**
   * Two placeholders, filled in the order key, reference.
   */
  public static final String API_GOOGLE_MAPS_PLACE_DETAILS = "/maps/api/place/search/json?sensor=true&key=%s&reference=%s";
  
  
  //debug
  private static boolean debugMode = false;
  
  /**
   * Sets the debug mode.
   * 
   * @param debugMode
   */
  public static void setDebugMode(boolean debugMode) {
    // A plain static write seen by every caller in the process; it leaves the final flags such as
    // IS_DEV_MODE and LOCATION_DEBUG as compiled.
    AppContext.debugMode = debugMode;
  }
  /**
   * Checks if a debug mode is active.
   * @return true if the debug mode is active
   */
  public static boolean isDebugMode() {
    // Returns false until setDebugMode(true) has been called.
    return debugMode;
  }
  
  
  
  
  //global
  
  
  public static final String APP_MARKET_URL      ="market://details?id=com.obvitia.android.loco"; 
  public static final String APP_MARKET_URL_WEB  ="https://play.google.com/store/apps/details?id=com.obvitia.android.loco"; 
  public static final String WARENINJAAPPS_MARKET_URL = "market://search?q=obvitia";
  public static final String WARENINJAAPPS_MARKET_URL_WEB = "https://play.google.com/store/search?q=obvitia";
	/**
	 * Same query as AMAZON_APP_MARKET_URL below, plus showAll=1.
	 */
	public static final String AMAZON_WARENINJAAPPS_MARKET_URL = "http://www.amazon.com/gp/mas/dl/android?p=com.obvitia.android.loco&showAll=1";
	public static final String AMAZON_APP_MARKET_URL = "http://www.amazon.com/gp/mas/dl/android?p=com.obvitia.android.loco"; 
	public static final String SAMSUNG_APP_MARKET_URL = "samsungapps://ProductDetail/com.obvitia.android.loco";

	public static final String APPWEBSITE_URL        ="http://www.app.example";
	/**
	 * The leading dot makes the directory hidden in ordinary listings on Unix-like file systems.
	 */
	public static final String APP_CACHEDIR 					= ".LOCO8_appCache";

	public static final String PACKAGE_TYPE = "UNLOCKED";
	public static final String PACKAGE_NAME ="com.obvitia.android.loco";
	public static final String PACKAGE_APPSTORE ="ANDROID";
	
	public static final String DATA_EXTRA_USERDATA="USERDATA";
	public static final String DATA_EXTRA_ERROR = "ERROR";
	public static final String DATA_EXTRA_ERRORMSG = "ERRORMSG";
	public static final String DATA_EXTRA_SUCCESS = "SUCCESS";
	
	//loco
	public static final String DATA_EXTRA_APPTOKEN = "APPTOKEN";
	public static final String APICALLRESULT_CREATEUSER = "APICALLRESULT_CREATEUSER";
	
    public static final String TAB_POIDISPLAY_DOLOCO = "POIDISPLAY_DOLOCO";
    public static final String TAB_POIDISPLAY_LOCOS = "POIDISPLAY_LOCOS";
    public static final String TAB_MANAGEUSERPROFILE_MYLOCOS = "MANAGEUSERPROFILE_MYLOCOS";
    public static final String TAB_MANAGEUSERPROFILE_MYTAGS = "MANAGEUSERPROFILE_MYTAGS";
    public static final String TAB_MANAGEUSERPROFILE_FOLLOWING = "MANAGEUSERPROFILE_FOLLOWING";
    public static final String TAB_MANAGEUSERPROFILE_FOLLOWERS = "MANAGEUSERPROFILE_FOLLOWERS";
	
	public static final String BCAST_CURRENTLOC 	="com.obvitia.android.loco.BCAST_CURRENTLOC";

	//app
	public static final String APP_CURRENTVERSIONNAME = "APP_CURRENTVERSIONNAME";
	public static final String APP_DEVICE_DETAILS = "DEVICE_DETAILS";
	public static final String APP_SCREENDENSITY = "APP_SCREENDENSITY";
	public static final String APP_SCREENSIZE_TYPE = "APP_SCREENSIZE_TYPE";
	public static final String APP_SCREENSIZE_WIDTH = "APP_SCREENSIZE_WIDTH";
	public static final String APP_SCREENSIZE_HEIGHT = "APP_SCREENSIZE_HEIGHT";
	
	/**
	 * In decimal these are 10 to 15 and 21; MENU_ABOUT equals INTENT_ACTIONID_APPLOGIN and
	 * MENU_CONNECTUSER equals INTENT_ACTIONID_MANAGEUSERMAIN, so menu ids and intent action ids
	 * can be told apart only by where they arrive, never by value.
	 */
	public static final int MENU_ABOUT = 0x0a;
	public static final int MENU_CHANGEUSER = 0x0b;
	public static final int MENU_RATEAPP = 0x0c;
	public static final int MENU_TC = 0x0d;
	public static final int MENU_FAQ = 0x0e;
	public static final int MENU_RELOAD = 0x0f;
	public static final int MENU_CONNECTUSER = 0x15;
	
	
	//locoaction
  public static final int INTENT_ACTIONID_APPLOGIN = 0x0a;
  public static final String INTENT_ACTIONNAME_APPLOGIN = "APPLOGIN";
  public static final int INTENT_ACTIONID_APPMAINACTIONS = 0x0b;
  public static final String INTENT_ACTIONNAME_APPMAINACTIONS = "APPMAINACTIONS";
  public static final int INTENT_ACTIONID_LOCOMAPBROWSER = 0x16;
  public static final String INTENT_ACTIONNAME_LOCOMAPBROWSER = "MAPBROWSER";
  public static final int INTENT_ACTIONID_MANAGEUSERMAIN = 0x15;
  public static final String INTENT_ACTIONNAME_MANAGEUSERMAIN = "MANAGEUSERMAIN";
  /**
   * 0x1e is 30, the same number as APPMAIN_ACTION_POIALERT below.
   */
  public static final int INTENT_ACTIONID_BALLOONCLICK_PICKACTION = 0x1e; 
  public static final String INTENT_ACTIONNAME_BALLOONCLICK_PICKACTION = "BALLOONCLICK_PICKACTION"; 

  public static final int INTENT_ACTIONID_MAINACTIVITY = 0x28;
  public static final String INTENT_ACTIONNAME_MAINACTIVITY = "MAINACTIVITY";
  
  public static final String APPMAIN_ACTION_TYPE = "APPMAIN_ACTION_TYPE";
  public static final String APPMAIN_ACTION_EMPTYMAP = "APPMAIN_ACTION_EMPTYMAP";
  public static final String APPMAIN_ACTION_LATESTLOCOS = "APPMAIN_ACTION_LATESTLOCOS";
  public static final String APPMAIN_ACTION_EXPLORELOCOS = "APPMAIN_ACTION_EXPLORELOCOS";
  public static final String APPMAIN_ACTION_LOCOSBYME = "APPMAIN_ACTION_LOCOSBYME";
  public static final String APPMAIN_ACTION_LOCOSBYMYTAGS = "APPMAIN_ACTION_LOCOSBYMYTAGS";
  /**
   * An int among string values; 30 equals INTENT_ACTIONID_BALLOONCLICK_PICKACTION.
   */
  public static final int APPMAIN_ACTION_POIALERT = 30;
  
  //dialog
  public static final int DIALOG_ACTION_PICKPOI = 50;
  public static final int DIALOG_POIDISPLAY = 80;
  public static final int DIALOG_MANAGEUSERPROFILE = 81;
  public static final int DIALOG_PHOTOBROWSING_MULTI = 82;
  public static final int DIALOG_PHOTOBROWSING_SINGLE = 83;
  public static final int DIALOG_USERPROFILE = 84;
  public static final String DIALOG_EXTRA_POIDATA = "POIDATA";
  public static final String DIALOG_EXTRA_POIDATAID = "POIDATA_ID";
	
	//extra
  public static final String INTENT_EXTRA_APPTOKEN = DATA_EXTRA_APPTOKEN;
  public static final String INTENT_EXTRA_CURRENTLOC = "CURRENT_LOC";
  public static final String INTENT_EXTRA_APPMAINACTIONS_PICKTAB = "APPMAINACTIONS_PICKTAB";
  
  public static final String INTENT_EXTRA_ISFROMMENU = "ISFROMMENU";
  public static final String INTENT_EXTRA_ISUSERLOGOUT = "ISUSERLOGOUT";
  
  
  public static final String INTENT_EXTRA_INTERACTION_SINGLE = "INTERACTION_SINGLE";
  public static final String INTENT_EXTRA_INTERACTION_MULTI = "INTERACTION_MULTI";
  public static final String INTENT_EXTRA_POIDATA_SINGLE = "POI_DATA_SINGLE";
  public static final String INTENT_EXTRA_POIDATA_MULTI = "POI_DATA_MULTI";

  public static final String INTENT_EXTRA_DISPLAYPOI_CALLER = "DISPLAYPOI_CALLER";
  
	//broadcast
	public static final String BCAST_USERLOGIN = "com.obvitia.android.loco.BCAST_USERLOGIN";
	/**
	 * Broadcast actions carry the package name as a prefix, the Android convention for keeping
	 * app-specific action strings from colliding with other apps.
	 */
	public static final String BCAST_USERLOGOUT = "com.obvitia.android.loco.BCAST_USERLOGOUT";
	public static final String USERLOGIN = "USERLOGIN";
	public static final String USERLOGOUT = "USERLOGOUT";
	/**
	 * Same text as DATA_EXTRA_CURRENTLOC further down.
	 */
	public static final String CURRENTLOC = "CURRENTLOC";
	

  //broadcast
	public static final String BCAST_REFRESHUSERDATA = "com.obvitia.android.loco.BCAST_REFRESHUSERDATA";
	/**
	 * Same text as DATA_EXTRA_USERDATA, so both constants address one bundle key.
	 */
	public static final String REFRESHUSERDATA = "USERDATA";
	public static final String BCAST_CHANGEUSERLOGOUT = "com.obvitia.android.loco.BCAST_CHANGEUSERLOGOUT";
	public static final String CHANGEUSERLOGOUT = "CHANGEUSERLOGOUT";
	
	/**
	 * Values run from 1 to 11 with no gaps and index GOOGLE_TRACKER_EVENTS, e.g.
	 * GOOGLE_TRACKER_EVENT_NOINTERNET (0x04) selects "APP_NOINTERNET"; a new event must take 0x0c
	 * and its name must go at index 12, or lookups shift by one or throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int GOOGLE_TRACKER_EVENT_APP_NEWVERSION      			= 0x01;
	public static final int GOOGLE_TRACKER_EVENT_ADMOB_INIT      		 			= 0x02;
	public static final int GOOGLE_TRACKER_EVENT_ADMOB_RELOADADD      		= 0x03;
	public static final int GOOGLE_TRACKER_EVENT_NOINTERNET         			= 0x04;
	public static final int GOOGLE_TRACKER_EVENT_APPLOGIN_USERLOGIN_COMPLETED          = 0x05;
	public static final int GOOGLE_TRACKER_EVENT_APPLOGIN_USERLOGIN_FAILED          = 0x06;
	public static final int GOOGLE_TRACKER_EVENT_APPLOGIN_USERLOGIN_ERROR             = 0x07;
	public static final int GOOGLE_TRACKER_EVENT_APPLOGIN_USERLOGOUT_COMPLETED          = 0x08;
	public static final int GOOGLE_TRACKER_EVENT_APPLOGIN_USERCREATE_COMPLETED          = 0x09;
	public static final int GOOGLE_TRACKER_EVENT_APPLOGIN_USERCREATE_DUPLICATEUSERNAME  = 0x0a;
	public static final int GOOGLE_TRACKER_EVENT_APPLOGIN_USERCREATE_ERROR           	  = 0x0b;
	
	// event names, indexed by the GOOGLE_TRACKER_EVENT_* values
	public static final String[] GOOGLE_TRACKER_EVENTS = new String[]{
		"",
		"APP_NEWVERSION",
		"ADMOB_INIT",
		"ADMOB_RELOADADD",
		"APP_NOINTERNET",
		"USERLOGIN_COMPLETED",
		"USERLOGIN_FAILED",
		"USERLOGIN_ERROR",
		"USERLOGOUT_COMPLETED",
		"USERCREATE_COMPLETED",
		"USERCREATE_DUPLICATEUSERNAME",
		"USERCREATE_ERROR",
		
	};
	
	public static final String GOOGLE_TRACKER_ACTION_NEWVERSION			= "NEW_VERSION";
	/**
	 * Page names carry a P_ prefix, while the action name above does not.
	 */
	public static final String GOOGLE_TRACKER_PAGE_APPLOGIN			= "P_APPLOGIN";
	public static final String GOOGLE_TRACKER_PAGE_EXPLORE_FRIENDS			= "P_EXPLORE_FRIENDS";
	public static final String GOOGLE_TRACKER_PAGE_EXPLORE_INTERACTIONS			= "P_EXPLORE_INTERACTIONS";
	public static final String GOOGLE_TRACKER_PAGE_MAPBROWSER			= "P_MAPBROWSER";
	public static final String GOOGLE_TRACKER_PAGE_DISCOVERY_SOCIAL			= "P_DISCOVERY_SOCIAL";
	public static final String GOOGLE_TRACKER_PAGE_DISCOVERY_EVENTS			= "P_DISCOVERY_EVENTS";
  public static final String GOOGLE_TRACKER_PAGE_DISCOVERY_PHOTOS     = "P_DISCOVERY_PHOTOS";
  
  public static final String GOOGLE_TRACKER_PAGE_SETTINGS_WARENINJAAPPS = "P_SETTINGS_WARENINJAAPPS";

	
  //app
  public static final String APP_RELEASENOTES_DISPLAYPOPUP = "APP_RELEASENOTES_DISPLAYPOPUP";
  public static final String APP_RELEASENOTES_DISPLAYPOPUP_ALREADYDONE = "APP_RELEASENOTES_DISPLAYPOPUP_ALREADYDONE";
  
  public static final String WARENINJAAPPS_DISPLAYPOPUP = "WARENINJAAPPS_DISPLAYPOPUP";
  public static final String WARENINJAAPPS_DISPLAYPOPUP_ALREADYDONE = "WARENINJAAPPS_DISPLAYPOPUP_ALREADYDONE";
  
  public static final String SETTINGS_ISAPPACTIVE = "ISAPPACTIVE";
  /**
   * Evaluates to 900.
   */
  public static final int RANDOMPOI_INTERVAL 			= 15 * 60;
  
  /**
   * Lowercase parameter names sent as they stand, unlike the uppercase bundle keys elsewhere in
   * this class.
   */
  public static final String PARAMS_COMMUNITYTOKEN		= "communitytoken";
  public static final String PARAMS_LOCOTOKEN		= "locotoken";
  public static final String PARAMS_LAT		= "lat";
  public static final String PARAMS_LNG		= "lng";
  public static final String PARAMS_LATLNG		= "latlng";
  public static final String PARAMS_NAME		= "name";
  public static final String PARAMS_USERID		= "userid";
  public static final String PARAMS_USERNAME		= "username";
  public static final String PARAMS_CREATEDTIME = "createdtime";
  public static final String PARAMS_USERLIST		= "userlist";
  public static final String PARAMS_USERIDLIST		= "useridlist";
  public static final String PARAMS_RECORDTYPE = "recordtype";
  public static final String PARAMS_LIMIT = "limit";
  
  public static final String PARAMS_LAYER		= "layer";
  public static final String PARAMS_TIME		= "time";
  public static final String PARAMS_UPDATEDTIME		= "updatedtime";
  public static final String PARAMS_SOURCES		= "sources";
  public static final String PARAMS_QUERY		= "query";
  /**
   * access_token is the query parameter name the Facebook Graph API reads the token from.
   */
  public static final String PARAMS_FBTOKEN		= "access_token";
  
  //fb
  public static final String API_FACEBOOK_RESTSERVER_URL = "https://api.facebook.com/restserver.php";
  public static final String API_FACEBOOK_WEB_BASE_URL = "http://www.facebook.com";
  public static final String API_FACEBOOK_GRAPH_BASE_URL = "https://graph.facebook.com"; 
  /**
   * Holds the same string as API_FACEBOOK_GRAPH_BASE_URL.
   */
  public static final String API_FACEBOOK_GRAPH_BASE_URL_SSL = "https://graph.facebook.com";   
  /**
   * Holds the same string as API_GOOGLE_GEOBASEURL, so the Places templates above join it by plain
   * concatenation.
   */
  public static final String API_GOOGLE_MAPS_BASE_URL = "https://maps.googleapis.com";    
  
  //limit
  public static final String RECORDLIMIT_MATCHINGLOCOS = "20";
  public static final String RECORDLIMIT_MYLOCOS = "20";
  public static final String RECORDLIMIT_EXPLORE_FRIENDS = "24";
  public static final String RECORDLIMIT_EXPLORE_INTERACTIONS = "24";
  
  public static final String RECORDLIMIT_DISCOVERY_SOCIAL = "24";
  public static final String RECORDLIMIT_DISCOVERY_EVENTS = "24";
  public static final String RECORDLIMIT_DISCOVERY_PHOTOS = "40";
  public static final String RECORDLIMIT_INTERACTION_HISTORY = "24";
  public static final String RECORDLIMIT_APPUSER_INTERACTION_HISTORY = "4";
  
  public static final String RECORDLIMIT_EXPLORE_FACEBOOKFRIENDS = "24";
  
  
  
  /**
   * An int, unlike the RECORDLIMIT_* strings, so it compares directly with a counter.
   */
  public static final int NONUSER_REQUEST_LIMIT = 8;
  
  public static final String DATA_EXTRA_FB_ACCESSTOKEN = "FB_ACCESSTOKEN";
  public static final String DATA_EXTRA_FB_EXPIRESIN = "FB_EXPIRESIN";
  public static final String DATA_EXTRA_CURRENTLOC = "CURRENTLOC";
  public static final String DATA_EXTRA_CURRENTADD = "CURRENTADD";
  public static final String DATA_EXTRA_FBUSERLIST = "FBUSERLIST";
  public static final String DATA_EXTRA_FBUSER = "FBUSER";
  public static final String DATA_EXTRA_APPUSER = "APPUSER";
  public static final String DATA_EXTRA_POIDATALIST = "POIDATALIST";
  public static final String DATA_EXTRA_POIDATA = "POIDATA";
  public static final String DATA_EXTRA_POIDATAID = "POIDATA_ID";
  public static final String DATA_EXTRA_INTERACTION = "INTERACTION";
  public static final String DATA_EXTRA_INTERACTIONLIST = "INTERACTIONLIST";
  public static final String DATA_EXTRA_INTERACTIONRESULT = "INTERACTIONRESULT";
  public static final String DATA_EXTRA_LOCATIONS = "LOCATIONS";
  public static final String DATA_EXTRA_LOCATIONS_STATS = "LOCATIONS_STATS";
  public static final String DATA_EXTRA_SNPOIMETA = "SNPOIMETA";
  public static final String DATA_EXTRA_SNPOIMETALIST = "SNPOIMETALIST";
  
  
  /**
   * Aliases of R.drawable ids; SUCCESS and APPLY point to the same resource, so replacing that
   * image changes both.
   */
  public static final int GENERIC_BUTTONDRAWABLE_INFORMATION = R.drawable.generic_icon_information;
  public static final int GENERIC_BUTTONDRAWABLE_WARNING = R.drawable.generic_icon_warning;
  public static final int GENERIC_BUTTONDRAWABLE_ERROR = R.drawable.generic_icon_error;
  public static final int GENERIC_BUTTONDRAWABLE_SUCCESS = R.drawable.generic_icon_apply;
  public static final int GENERIC_BUTTONDRAWABLE_APPLY = R.drawable.generic_icon_apply;
  public static final int GENERIC_BUTTONDRAWABLE_PREFERENCES = R.drawable.generic_icon_preferences;
  public static final int GENERIC_BUTTONDRAWABLE_LOCO8 = R.drawable.appmain_logo_loco8;
  
  public static final int ACTIONBAR_BUTTONDRAWABLE_ABOUT = R.drawable.generic_icon_information_small;
  public static final int ACTIONBAR_BUTTONDRAWABLE_SAMSUNGAPPS = R.drawable.generic_icon_samsungapps_small;
  public static final int ACTIONBAR_BUTTONDRAWABLE_TC = R.drawable.generic_icon_tc_small;
  public static final int ACTIONBAR_BUTTONDRAWABLE_FAQ = R.drawable.generic_icon_faq_small;
  public static final int ACTIONBAR_BUTTONDRAWABLE_CHANGEUSER = R.drawable.generic_icon_changeuser_small;
  public static final int ACTIONBAR_BUTTONDRAWABLE_CONNECTUSER = R.drawable.facebook_connect_small;
  
  
  public static final int ACTIONBAR_BUTTONDRAWABLE_ANDROIDMARKET = R.drawable.generic_icon_androidmarket_small;
  public static final int ACTIONBAR_BUTTONDRAWABLE_AMAZONAPPSTORE = R.drawable.generic_icon_amazonappstore_small;
  
  public static final int LOCPOLLER_INTERVAL          =  20;
  public static final int LOCPOLLER_DELTA_METERS      =  20; //meters
  
  /**
   * Every input has a minimum of 3; usernames and loco names share a maximum of 20, while the
   * what/why/how text allows 30.
   */
  public static final int MINLIMIT_USERINPUT_USERNAME =  3;
  public static final int MAXLIMIT_USERINPUT_USERNAME =  20;
  
  public static final int MINLIMIT_USERINPUT_LOCONAME =  3;
  public static final int MAXLIMIT_USERINPUT_LOCONAME =  20;
  
  public static final int MINLIMIT_USERINPUT_WHATWHYHOW =  3;
  public static final int MAXLIMIT_USERINPUT_WHATWHYHOW =  30;
  
  
  
  //fb
  public static final String FB_APP_OAUTH_BASEURL = "https://m.facebook.com";   
  public static final String FB_APP_ID = "YOUR_FACEBOOK_APP_ID";
  public static final int FACEBOOK_SSO_ACTIVITY_CODE = 8844;   
  /**
   * Holds the same string as FB_APP_OAUTH_BASEURL.
   */
  public static final String FB_APP_REDIRECT_SIGNIN = "https://m.facebook.com";   
  /**
   * A path with leading and trailing slashes, appended to FB_APP_OAUTH_BASEURL by concatenation.
   */
  public static final String FB_APP_OAUTH_URL = "/dialog/oauth/";   
  public static final String FB_APP_CALLBACK_OAUTHCALLBACK = "fbconnect://success";
  
  //new apis
  
  public static String API_ACTION_TYPE = "api_action_type";
  /**
   * These API_* strings, from API_ACTION_TYPE down to API_DEFAULT_APPTOKEN, are not final: javac
   * does not inline them, each read goes to the field at runtime, and any assignment changes the
   * value for every reader in the process.
   */
  public static String API_DATA_PARAM_RESPONSEMODEL = "api_data_param_responsemodel";
  public static String API_DATA_PARAM_DATALIST = "api_data_param_datalist";
  public static String API_DATA_PARAM_RESPONSE_EXTRA = "api_data_param_response_extra";
  public static String API_DATA_PARAM_REQUESTPARAMS = "api_data_param_requestparams";
  
  /**
   * Several of these keys have a plain partner below holding the wire name, e.g.
   * API_ACTION_PARAM_IDS with API_PARAM_IDS ("ids") and API_ACTION_PARAM_BEENHERE with
   * API_PARAM_BEENHERE ("beenhere").
   */
  public static String API_ACTION_PARAM_METAID = "api_action_param_metaid";
  public static String API_ACTION_PARAM_CLIENTNAME = "api_action_param_clientname";
  public static String API_ACTION_PARAM_SESSIONID = "api_action_param_sessionid";
  public static String API_ACTION_PARAM_USERID = "api_action_param_userid";
  public static String API_ACTION_PARAM_USERNAME = "api_action_param_username";
  public static String API_ACTION_PARAM_APPTOKEN = "api_action_param_apptoken";
  public static String API_ACTION_PARAM_ACCESSTOKEN = "api_action_param_accesstoken";
  public static String API_ACTION_PARAM_ACCESSTOKEN_EXPIRESIN = "api_action_param_accesstoken_expiresin";
  
  public static String API_ACTION_PARAM_LAT = "api_action_param_lat";
  public static String API_ACTION_PARAM_LNG = "api_action_param_lng";
  public static String API_ACTION_PARAM_LATLNG = "api_action_param_latlng";
  public static String API_ACTION_PARAM_IDS = "api_action_param_ids";
  public static String API_ACTION_PARAM_BEENHERE = "api_action_param_beenhere";
  public static String API_ACTION_PARAM_ISPUBLISH_OGP = "api_action_param_ispublish_ogp";
  
  public static String API_PARAM_PUBLISH_OGP = "publish_ogp";
  
  public static String API_PARAM_CLIENTNAME = "clientname";
  
  public static String API_PARAM_WHERE = "where";
  public static String API_PARAM_WHAT = "what";
  public static String API_PARAM_HOW = "how";
  public static String API_PARAM_WHY = "why";
  public static String API_PARAM_WITH = "with";
  
  public static String API_PARAM_METAID = "metaid";
  public static String API_PARAM_SHARE = "share";
  public static String API_PARAM_MASHUP = "mashup";
  public static String API_PARAM_LIMIT = "limit";
  
  public static String API_PARAM_JSONBODY = "jsonbody";
  public static String API_PARAM_UID = "uid";
  public static String API_PARAM_IDS = "ids";
  public static String API_PARAM_BEENHERE = "beenhere";
  
  /**
   * Unlike the other API_PARAM_* values it is hyphenated with an x- prefix, the usual form of a
   * custom HTTP header name.
   */
  public static String API_PARAM_APPTOKEN = "x-loco-token";
  
  
  public static String API_DEFAULT_APPTOKEN = "YOUR_DEFAULT_APPTOKEN";
  
  //global
  public static final String WEB_LOCO_BASE_URL = "http://www.app.example";
  /**
   * The about, FAQ and terms paths begin with a slash and join WEB_LOCO_BASE_URL by concatenation;
   * WEB_LOCO_APPVERSION has no slash and is not a path.
   */
  public static final String WEB_LOCO_ABOUT    = "/about";
  public static final String WEB_LOCO_FAQ      = "/faq";
  public static final String WEB_LOCO_TC       = "/terms";
  public static final String WEB_LOCO_APPVERSION       = "app_version";
  
  //facebook perms
  public static final String[] FB_PERMISSIONS = new String[] {
      "publish_actions",
	    "email",
	    "user_status",
	    "friends_status",
	    "publish_checkins",
	    "publish_stream"		    
  };
  
	
}
