/*
 * Shows the current user's profile as a dialog: the username, full name and membership age from
 * the AppToken, an avatar, interaction stats, and a list of interactions. The constructor takes
 * the caller, token and location from a Bundle, falling back to CommonUtils reloads. onCreate then
 * sets the layout and runs ensureActionBar, ensureUiInfoPart and ensureUiExtraPart in that order,
 * because the info part hides the header view the action bar step looks up. When no user object is
 * held yet, ensureUiExtraPart hands off to reloadAppUser, which tries the cache and then the API.
 * reloadAppUser calls ensureUiExtraPart again only once a user with a userid is available. dismiss
 * clears the token and location.
 */
package com.obvitia.android.loco;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvitia.android.loco.common.AppContext;
import com.obvitia.android.loco.common.CommonUtils;
import com.obvitia.android.loco.common.ListRowData;
import com.obvitia.android.loco.common.ThumbnailAdapter;
import com.obvitia.android.loco.common.TimelineAdapter;
import com.obvitia.android.loco.common.TimelineEntry;
import com.obvitia.android.loco.common.helpers.LocoApiUserHelper;
import com.obvitia.android.loco.common.listeners.GenericDialogListener;
import com.obvitia.android.loco.common.listeners.GenericOnClickListener;
import com.obvitia.android.loco.common.listeners.GenericRequestListener;
import com.obvitia.android.loco.common.location.MyGeoPoint;
import com.obvitia.android.loco.common.models.AppToken;
import com.obvitia.android.loco.common.models.AppUser;
import com.obvitia.android.loco.common.models.BaseMeta;
import com.obvitia.android.loco.common.models.Interaction;
import com.obvitia.android.loco.common.models.ResponseMeta;
import com.obvitia.opensource.droidfu.widgets.WebImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UserProfileView extends Dialog{
    
    private static final String TAG = UserProfileView.class.getSimpleName();
    public static final int iconPic = R.drawable.placeholder_default;
    public static final int[] IMAGE_IDS = { R.id.avatar };
    
    /**
     * True from onCreate until dismiss.
     */
    public boolean isDialogActive = false;
    
    public ThumbnailAdapter thumbs = null;
    public ArrayList<TimelineEntry> model = null;

    public Context mContext;
    Activity mActivity;
    
    public AppToken appToken;
    public MyGeoPoint currentGeoPoint;
    
    public Button button_appmain_action_map;

    public Button button_tagThisLoco;
    public LinearLayout lay_tagloco_checkbox;

    public Button button_locostats;
    
    public View lay_header;
    public ProgressBar button_progressbar;
    public ImageButton button_actionview_back;
    
    ListView listview_interactions;
    TextView tv_userstats;
    AppUser appUser = null;
    LocoApiUserHelper mLocoApiUserHelper;
    GenericDialogListener mListener;
    protected String mCaller;
    
    public ListRowData interactionsRowData;
    public HashMap<String, ListRowData> interactionsRowDataList;
    public List<String> interactionsRowDataListIndex;
    
    WebImageView img_community_real = null;
    
    /**
     * params must not be null, since its keys are queried directly. The helper is built with the
     * token as resolved here, after any fallback.
     */
    public UserProfileView(Context context, Activity activity, Bundle params, GenericDialogListener listener){
        super(context);
        
        mContext = context;
        mActivity = activity;
        mListener = listener;
        
        // A missing caller key gives an empty string rather than null.
        mCaller = params.containsKey(AppContext.INTENT_EXTRA_DISPLAYPOI_CALLER) ? params.getString(AppContext.INTENT_EXTRA_DISPLAYPOI_CALLER) : "";
        appToken = params.containsKey(AppContext.INTENT_EXTRA_APPTOKEN) ? (AppToken) params.getSerializable(AppContext.INTENT_EXTRA_APPTOKEN) : null;
        currentGeoPoint = params.containsKey(AppContext.INTENT_EXTRA_CURRENTLOC) ? (MyGeoPoint) params.getSerializable(AppContext.INTENT_EXTRA_CURRENTLOC) : null;
        // A present key holding null also falls through to the reload, because only the resulting
        // value is checked.
        if (currentGeoPoint==null) {
            currentGeoPoint = CommonUtils.checkReload_currentGeoPoint(mContext);
        }
        if (appToken==null) {
            appToken = CommonUtils.checkReload_appToken(mContext);
        }
        if (AppContext.isDebugMode()) Log.d(TAG, "appToken->"+appToken);
        if (AppContext.isDebugMode()) Log.d(TAG, "currentGeoPoint->"+currentGeoPoint);
        
        mLocoApiUserHelper = new LocoApiUserHelper(mContext, mActivity, appToken);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppContext.isDebugMode()) Log.d(TAG, "onCreate()");
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        
        isDialogActive = true;

        setContentView(R.layout.dialog_userprofile_view);
        
        ensureActionBar();
        
        ensureUiInfoPart();
        
        ensureUiExtraPart();
    }
    
    @Override
    public void dismiss() {
        super.dismiss();
        if (AppContext.isDebugMode()) Log.d(TAG, "dismiss()");
        appToken = null;
        currentGeoPoint = null;
        isDialogActive = false;

    }
    
    /**
     * Any exception from setVisibility, such as a null progress bar before ensureActionBar has
     * run, is swallowed, so callbacks can call this without a check.
     */
    public void setProgressBarVisibility(final int state){
        try{
            button_progressbar.setVisibility(state);
            
        }catch(Exception e){}
    }

    protected void ensureActionBar() {
        lay_header = findViewById(R.id.lay_header);
        button_progressbar = (ProgressBar) findViewById(R.id.button_progressbar);
        button_actionview_back = (ImageButton) findViewById(R.id.button_actionview_back);
        
        // The back button closes the dialog through the overridden dismiss, so its state is
        // cleared too.
        button_actionview_back.setOnClickListener(new GenericOnClickListener(){

            @Override
            public void onClick(View v) {
                super.onClick(v);           
                dismiss();
            }
            
        });
        
    }

    protected void ensureUiInfoPart() {
        TextView tv_username = (TextView) findViewById(R.id.tv_username);
        TextView tv_userfullname = (TextView) findViewById(R.id.tv_userfullname);
        tv_userstats = (TextView) findViewById(R.id.tv_userstats);
        listview_interactions = (ListView) findViewById(R.id.listview_interactions);
        
        // Needs lay_header from ensureActionBar, so that step must run first.
        lay_header.setVisibility(View.GONE);
        
        final int placeholder = R.drawable.placeholder_default;
        
        // The image cache and placeholder are set up only the first time the view is found.
        if(img_community_real==null){
            img_community_real = (WebImageView) findViewById(R.id.img_community_real);
            img_community_real.setPreInitImageCache(((MainApplication)mContext.getApplicationContext()).getImageCacheFu());
            img_community_real.setNoImageDrawable(placeholder);
        }
        
        tv_username.setText( appToken.username );
        
        // The full name is read from the token's facebook name item.
        String fullName = appToken.getSnUserItem(BaseMeta.SN.facebook, BaseMeta.Suffix._name);
        // The token's creation time is formatted as a date, then turned into a relative "time
        // since" text.
        String _memberSince = CommonUtils.getTimeBetweenNowNiceStr( CommonUtils.getFormattedDate(appToken._created.longValue()) );
        tv_userfullname.setText(Html.fromHtml(
            " "+fullName +"<br/> <i>member since: "+_memberSince+"</i>"));
        
        // An empty image URL hides the avatar and clears its URL so no earlier image stays loaded.
        String itemImgUrl = CommonUtils.getSnItemImgUrl(appToken.userid, mContext);
        if(!TextUtils.isEmpty(itemImgUrl)){
            img_community_real.setVisibility(View.VISIBLE);
            img_community_real.setImageUrl( itemImgUrl );
            img_community_real.loadImage();
        }else{
            img_community_real.setVisibility(View.GONE);
            img_community_real.setImageUrl( "" );
        }
    }
    
    /**
     * Without a user holding a userid, this returns at once and relies on reloadAppUser to call
     * back once data exists.
     */
    protected void ensureUiExtraPart() {
        if (appUser==null || TextUtils.isEmpty(appUser.userid)) {
            reloadAppUser();
            return;
        }
        
        if (appUser.interactionStats!=null && appUser.interactionStats.sn_stats.size()>0) {
            String stats = "";
            // Builds one line per network. For example, an entry facebook with value "3" adds
            // "facebook : 3<br/>", with the value first turned to text and then passed through
            // stringToInteger.
            for( Map.Entry intStat: appUser.interactionStats.sn_stats.entrySet() ) {
                stats = stats +intStat.getKey()+" : "+CommonUtils.stringToInteger(intStat.getValue()+"")+"<br/>";
            }
            tv_userstats.setText( Html.fromHtml("<i>stats:<br/>"+stats+"</i>") );
        }
        // When there are no interactions, the stats text set above is replaced by the empty-state
        // message.
        if (appUser.interactions!=null && appUser.interactions.size()>0) {
            prepareInteractionsRowDataList();
        }else{
            tv_userstats.setText( Html.fromHtml("<i>NO interactions yet..!</i>"));
        }
    }
    
    /**
     * Rebuilds the map, index and model on each call, so a repeated call replaces the list rather
     * than adding to it.
     */
    public void prepareInteractionsRowDataList(){
        interactionsRowDataList = new HashMap<String, ListRowData>();
        interactionsRowDataListIndex = new LinkedList<String>();
        
        for (Interaction interaction : appUser.interactions) {
            String imgUrl     = interaction.getPoiImageUrl(true);
            // The main text is the interaction type and source joined by '_', for example
            // "checkin_" followed by the source name.
            String mainStr     = interaction.type +"_"+interaction.sn_source;
            String subStr      = interaction.getDistanceText(currentGeoPoint, mContext, true);
            
            // A checkin appends the POI name to the distance text and, when POI meta exists, uses
            // its image instead of the interaction's own.
            if (BaseMeta.InteractionType.checkin==interaction.type) {
                subStr = subStr +" | "+interaction.getPoiMetaName();
                if (interaction.poi_meta!=null) {
                    imgUrl = interaction.poi_meta.getPoiImageUrl(true);
                }
                
            }
            // A tagle with no instagram id is labelled a spot and gets the POI name. One with an
            // id is labelled a photo.
            if (BaseMeta.InteractionType.tagle==interaction.type) {
                if (TextUtils.isEmpty(interaction.getSnInteractionMeta(BaseMeta.SN.instagram, BaseMeta.Suffix._id))) {
                    subStr = subStr +" | "+interaction.getPoiMetaName();
                    mainStr = mainStr +" | spot";
                }else{
                    mainStr = mainStr +" | photo";
                }
            }
            
            interactionsRowData = new ListRowData(mainStr,subStr,imgUrl);
            // Rows are keyed by interaction oid. A repeated oid overwrites the map entry but is
            // added to the index twice, so that row shows twice with the later data.
            interactionsRowData.setId(interaction.oid);

            interactionsRowDataList.put( interactionsRowData.getId(), interactionsRowData);
            interactionsRowDataListIndex.add(interactionsRowData.getId());
        }

//ToDo: implement it!
        GenericOnClickListener genericOnClickListener = 
                new GenericOnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
        
        ListRowData rd;
        model=new ArrayList<TimelineEntry>();
        for(String rdIndex : interactionsRowDataListIndex){
            rd = interactionsRowDataList.get(rdIndex);
            
            TimelineEntry entry = new TimelineEntry(rd.getId(), "",
                rd.getMainText() , rd.getSubText(),
                rd.getAvatarImageUrl()==null ? rd.getAvatarImageId()+"" : rd.getAvatarImageUrl().toString());

            entry.setGenericOnClickListener(genericOnClickListener);
            
            model.add(entry);
        }

        // Setting the adapter here replaces whatever the list showed before.
        thumbs = new ThumbnailAdapter(mActivity, new TimelineAdapter(mContext, mActivity, R.layout.dialog_userprofile_row, model), ((MainApplication)mContext.getApplicationContext()).getSimpleWebImageCache(), IMAGE_IDS);
        listview_interactions.setAdapter(thumbs);
    }
    
    /**
     * The cache is checked first. A cached user with a userid is shown straight away on the
     * calling thread, and the API is not called.
     */
    protected void reloadAppUser() {
        
        //check cache
        appUser = CommonUtils.checkReload_appUser(mContext);
        if (appUser!=null && !TextUtils.isEmpty(appUser.userid)) {
            if (AppContext.isDebugMode()) Log.d(TAG, "from CACHE! appUser: "+appUser);
            ensureUiExtraPart();
            return;
        }
        
        
        // Asks the API for the user with their interactions.
        String what = "interactions";
        String with = "";
        mLocoApiUserHelper.getAppUser(what,with, new GenericRequestListener(){
        
            @Override
            public void onBegin() {
                super.onBegin();
                setProgressBarVisibility(View.VISIBLE);
            }
            
            @Override
            public void onComplete_wBundle(Bundle response) {
                // This callback hides the progress bar before touching any data, whether or not
                // the response holds a user.
                setProgressBarVisibility(View.GONE);
                
                if (AppContext.isDebugMode()) Log.d(TAG, "response -> "+response);
                
                // A response without the user key changes nothing on screen.
                if(response.containsKey(AppContext.DATA_EXTRA_APPUSER)){
                    appUser = (AppUser) response.getSerializable(AppContext.DATA_EXTRA_APPUSER);
                    
                    if (AppContext.isDebugMode())  Log.d(TAG, "RESPONSE! appUser: "+appUser);
                    if (appUser!=null && !TextUtils.isEmpty(appUser.userid)) {
                        //save new data
                        CommonUtils.save_appUser(mContext, appUser);
                        if (AppContext.isDebugMode())  Log.d(TAG, "from API! appUser: "+appUser);
                    
                        // ensureUiExtraPart touches views, so it is posted to the UI thread. A user
                        // without a userid is not shown, so the API is not asked again.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ensureUiExtraPart();    
                            }
                        });
                    }
                }
                
            }
            
            @Override
            public void onError_wMeta(ResponseMeta responseMeta) {
                // On error, only the progress bar is hidden, both directly and again on the UI
                // thread. The stats and list keep whatever they showed before.
                setProgressBarVisibility(View.GONE);
                if (AppContext.isDebugMode()) Log.d(TAG, "responseMeta -> "+responseMeta);
                
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setProgressBarVisibility(View.GONE);  
                    }
                });
                
            }
        });
    }
}
