/*
 * Shows a single-choice list dialog of options for one main action and hands the picked option
 * back to a GenericDialogListener. buildDialog fills rowDataList from a string-array resource
 * through prepareRowDataList when it is empty, turns each row into a PoiTimelineEntry in
 * initializeRowDataListView, and sets the list with a ThumbnailAdapter wrapped around a
 * CategoryTimelineAdapter. A click maps the list position through rowDataIds to the row and passes
 * its id and data to the listener in a Bundle. A cancel, including a touch outside, calls the
 * listener's onCancel. rowDataIds, rowDataListIndex and model must all keep the same order,
 * because a list position indexes all three.
 */
package com.obvitia.android.loco;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvitia.android.loco.common.AppContext;
import com.obvitia.android.loco.common.AppContext.APPMAIN_ACTION_DROPDOWN;
import com.obvitia.android.loco.common.AppContext.FILTER;
import com.obvitia.android.loco.common.ListRowData;
import com.obvitia.android.loco.common.ThumbnailAdapter;
import com.obvitia.android.loco.common.listeners.GenericDialogListener;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Extends the builder rather than the dialog, so title, icon, list and listeners are set on this
 * object and buildDialog ends by calling create.
 */
public class PickWhatDialog extends AlertDialog.Builder {

    private static final String TAG = PickWhatDialog.class.getSimpleName();
    public static final int placeholder_default = R.drawable.placeholder_default;
    public static final int placeholder_discovery_events = R.drawable.placeholder_discovery_events;
    public static final int placeholder_discovery_photos = R.drawable.placeholder_discovery_photos;
    public static final int placeholder_discovery_social = R.drawable.placeholder_discovery_social;
    public static final int placeholder_explore_friends = R.drawable.placeholder_explore_friends;
    public static final int placeholder_explore_interactions = R.drawable.placeholder_explore_interactions;
    /**
     * Names the avatar view inside each row, passed to ThumbnailAdapter together with the
     * application's web image cache.
     */
    public static final int[] IMAGE_IDS = { R.id.avatar };
    
    /**
     * Holds the hashCode of one APPMAIN_ACTION_DROPDOWN constant. prepareRowDataList compares it
     * with each candidate constant's hashCode, so any other value yields an empty list.
     */
    private int selectedActionItemId = -1;
    /**
     * Maps a list position to a row id. It is rebuilt from rowDataListIndex at the end of
     * prepareRowDataList, so positions follow resource order even though rowDataList is an
     * unordered HashMap.
     */
    public String[] rowDataIds;
    public String selectedRowDataId;
    public ListRowData rowData;
    public ListRowData selectedRowData;
    public HashMap<String, ListRowData> rowDataList;
    /**
     * Keeps the insertion order of ids, which the HashMap does not.
     */
    public List<String> rowDataListIndex;
    public ThumbnailAdapter thumbs = null;
    public ArrayList<PoiTimelineEntry> model = null;
    
        
    GenericDialogListener mListener;
    Context mContext;
    Activity mActivity;
    AlertDialog mDialog = null;
    
    public PickWhatDialog(final Context context, Activity activity, int actionItemId, GenericDialogListener listener){
        super(context);

        mContext = context;
        mActivity = activity;
        
        mListener = listener;
        
        selectedActionItemId = actionItemId;
    }
    
    /**
     * Row data is only prepared when the map is null or empty, so a map filled beforehand is used
     * as it is. The title and icon are set only inside prepareRowDataList, so in that case they
     * are not set here.
     */
    public AlertDialog buildDialog(){
        if (rowDataList==null || rowDataList.size()==0) {
            prepareRowDataList();
        }
        initializeRowDataListView();
        
        // A checked index of -1 means no row starts selected.
        setSingleChoiceItems(thumbs, -1, new DialogInterface.OnClickListener() {            

            public void onClick(DialogInterface dialog, int position) {
                if (AppContext.isDebugMode()) Log.d(TAG, "onClick:"+position+"|"+dialog);
                
                // The position indexes rowDataIds, which has the same order as model, so the
                // clicked row and the stored row match.
                selectedRowDataId = rowDataIds[position];
                selectedRowData = rowDataList.get(rowDataIds[position]);

                if (AppContext.isDebugMode()) Log.d(TAG, "selectedRowDataId:"+selectedRowDataId+"|selectedRowData:"+selectedRowData.toString());

                didPickItem(selectedRowDataId);
            }
        });

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface arg0) {
                mListener.onCancel();
            }
        });
        
        // With cancel-on-outside-touch enabled, tapping outside cancels the dialog and so reaches
        // the OnCancelListener above.
        mDialog = create();
        mDialog.setCanceledOnTouchOutside(true);
        return mDialog;
    }
    
    /**
     * Clicks on single-choice items do not dismiss the dialog, so closing it is left to the
     * listener or the user. The Bundle carries both the id and the ListRowData, which must be
     * Serializable for putSerializable.
     */
    private void didPickItem(String pickedId){
        Bundle values = new Bundle();
        values.putString(AppContext.DIALOG_EXTRA_POIDATAID, pickedId);
        values.putSerializable(AppContext.DIALOG_EXTRA_POIDATA, selectedRowData);
        mListener.onComplete(values);
    }
    
    /**
     * Always starts from new, empty collections, so calling it again replaces rather than appends.
     * The three branches differ only in the array resource read.
     */
    public void prepareRowDataList(){
        rowDataList = new HashMap<String, ListRowData>();
        rowDataListIndex = new LinkedList<String>();
        String[] whatArray;
        
        setTitle(mContext.getString(R.string.dialog_pickwhat_title));
        setIcon(R.drawable.mapbrowser_itemloc_small);
        
        String what,imgUrl,mainStr,subStr;
        
        // Enum hashCode is identity-based, so this only matches when the caller passed the
        // hashCode of the very same constant. A non-matching value leaves every collection empty
        // and gives a dialog with no rows.
        if (APPMAIN_ACTION_DROPDOWN.DISCOVERY_SOCIAL.hashCode() == selectedActionItemId) {
            whatArray = mContext.getResources().getStringArray(R.array.dialog_pickwhat_discovery_social);
            for (int i = 0; i < whatArray.length; i++) {
                what = whatArray[i];
                // entries are "text|image", image being a URL or a drawable id
                if (what.contains("|")) {
                    // Splits at the first '|'. For example, "Party|12345" gives mainStr "Party"
                    // and imgUrl "12345", and "a|b|c" gives "a" and "b|c".
                    imgUrl   = what.substring(what.indexOf("|")+1);
                    mainStr     = what.substring(0,what.indexOf("|"));
                }else{
                    imgUrl  = "";
                    mainStr    = what;
                }
                subStr      = "";
                
                rowData = new ListRowData(mainStr,subStr,imgUrl);
                // Ids are the loop index as text ("0", "1", ...), so they are unique within one
                // array and equal their list position.
                rowData.setId(i+"");
                rowDataList.put(rowData.getId(), rowData);
                rowDataListIndex.add(rowData.getId());
            }
            
            
        }else if (APPMAIN_ACTION_DROPDOWN.EXPLORE_FRIENDS.hashCode() == selectedActionItemId) {
            whatArray = mContext.getResources().getStringArray(R.array.dialog_pickwhat_explore_friends);
            for (int i = 0; i < whatArray.length; i++) {
                what = whatArray[i];
                if (what.contains("|")) {
                    imgUrl   = what.substring(what.indexOf("|")+1);
                    mainStr     = what.substring(0,what.indexOf("|"));
                }else{
                    imgUrl  = "";
                    mainStr    = what;
                }
                subStr      = "";
                
                rowData = new ListRowData(mainStr,subStr,imgUrl);
                rowData.setId(i+"");
                rowDataList.put(rowData.getId(), rowData);
                rowDataListIndex.add(rowData.getId());
            }
            
        }else if (APPMAIN_ACTION_DROPDOWN.EXPLORE_INTERACTIONS.hashCode() == selectedActionItemId) {
            whatArray = mContext.getResources().getStringArray(R.array.dialog_pickwhat_explore_interactions);
            for (int i = 0; i < whatArray.length; i++) {
                what = whatArray[i];
                if (what.contains("|")) {
                    imgUrl   = what.substring(what.indexOf("|")+1);
                    mainStr     = what.substring(0,what.indexOf("|"));
                }else{
                    imgUrl  = "";
                    mainStr    = what;
                }
                subStr      = "";
                
                rowData = new ListRowData(mainStr,subStr,imgUrl);
                rowData.setId(i+"");
                rowDataList.put(rowData.getId(), rowData);
                rowDataListIndex.add(rowData.getId());
            }
            
        }
        // Copies the ordered ids into an array so the click handler can index them by position.
        rowDataIds = new String[rowDataListIndex.size()];
        int ind = 0;
        for(String rdIndex : rowDataListIndex){
            rowDataIds[ind] = rdIndex;
            ind++;
        }
        
    }

    
    /**
     * A private method that only returns the current model. The Activity method of the same name
     * is not involved.
     */
    private Object onRetainNonConfigurationInstance() {
        return(model);
    }
    
    public void initializeRowDataListView(){
        ListRowData rd;
        
        // Because this reads back this object's own model, a model built by an earlier call is
        // reused and not rebuilt from the current rowDataList.
        model=(ArrayList<PoiTimelineEntry>)onRetainNonConfigurationInstance();
        
        if(model == null){
            model=new ArrayList<PoiTimelineEntry>();
            for(String rdIndex : rowDataListIndex){
                rd = rowDataList.get(rdIndex);
                
                PoiTimelineEntry entry = new PoiTimelineEntry(
                    rd.getMainText() , rd.getSubText(),
                    rd.getAvatarImageUrl()==null ? rd.getAvatarImageId()+"" : rd.getAvatarImageUrl().toString());
                entry.dateText = rd.getDateText();
                entry.communityId = rd.getCommunityId();
                entry.FILTER = rd.FILTER;
                
                model.add(entry);
            }
        }

        // The adapter is built from the current model. The cast requires the application object to
        // be MainApplication.
        thumbs = new ThumbnailAdapter(mActivity, new CategoryTimelineAdapter(), ((MainApplication)mContext.getApplicationContext()).getSimpleWebImageCache(), IMAGE_IDS);
        
    }
    
    /**
     * Binds each PoiTimelineEntry in model to a dialog_pickwhat_row view. Its constructor reads
     * model, so initializeRowDataListView must set model before creating it.
     */
    class CategoryTimelineAdapter extends ArrayAdapter<PoiTimelineEntry> {
        CategoryTimelineAdapter() {
            super(mContext, R.layout.dialog_pickwhat_row, model);
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
            View row=convertView;
            PoiTimelineEntryWrapper wrapper=null;
            
            // A recycled row already carries its wrapper as a tag, so inflation and wrapper
            // creation happen once per row view.
            if(row==null){
                LayoutInflater inflater=mActivity.getLayoutInflater();
                row=inflater.inflate(R.layout.dialog_pickwhat_row, null);

                wrapper=new PoiTimelineEntryWrapper(row);
                row.setTag(wrapper);

            }else{
                wrapper=(PoiTimelineEntryWrapper)row.getTag();
            }

            wrapper.populateFrom(getItem(position));
            
            return(row);
        }
        
    }
    
    /**
     * One display row. avatarImageUrl and avatarImageId default to null and -1, meaning no image.
     */
    class PoiTimelineEntry{
        FILTER FILTER;
        int communityId = -1;
        String dateText = "";
        String subText = "";
        String mainText = "";
        URI avatarImageUrl = null;
        int avatarImageId = -1;
        
        PoiTimelineEntry(String mainText, String subText, String avatar){
            this.subText = subText;
            this.mainText = mainText;
            // An empty or null avatar sets neither field. A value that is not a URL and not a
            // number, or a malformed URL, is caught and silently leaves the defaults. For example,
            // "-1" parses to -1, which again means no image.
            try{
                if (null==avatar || avatar.equals("")) {
                    return;
                }else if (avatar.startsWith("http://") || avatar.startsWith("https://")) {
                    avatarImageUrl = new URI(avatar);
                }else{
                    avatarImageId = Integer.parseInt(avatar);
                }
            }catch(Exception iae){}
        }
    }
    
    class PoiTimelineEntryWrapper{
        private TextView dateText=null;
        private TextView subText=null;
        private TextView mainText=null;
        private ImageView avatar=null;
        private View row=null;
        
        PoiTimelineEntryWrapper(View row){
            this.row=row;
        }
        
        /**
         * Texts are parsed as HTML, so markup in the resource strings is rendered.
         */
        void populateFrom(PoiTimelineEntry s){
            // The date view is optional in the row layout. getDateText returns null when it is
            // absent, and populateFrom then skips it.
            if (getDateText()!=null) {
                getDateText().setText(Html.fromHtml( s.dateText ));
            }
            
            getSubText().setText( Html.fromHtml( s.subText ));
            getMainText().setText( Html.fromHtml( s.mainText ));
            
            getAvatar().setVisibility(View.VISIBLE);
            // A drawable id wins over a URL. A URL row first gets a placeholder chosen by FILTER,
            // and the URL is stored as the avatar's tag.
            if(s.avatarImageId!=-1){
                getAvatar().setImageResource(s.avatarImageId);
                
            }else if(s.avatarImageUrl!=null){
                try{
                    if (s.FILTER == FILTER.DISCOVERY_SOCIAL) {
                        getAvatar().setImageResource(R.drawable.placeholder_discovery_social);
                    }else if (s.FILTER == FILTER.DISCOVERY_EVENTS) {
                        getAvatar().setImageResource(R.drawable.placeholder_discovery_events);
                    }else if (s.FILTER == FILTER.DISCOVERY_PHOTOS) {
                        getAvatar().setImageResource(R.drawable.placeholder_discovery_photos);
                    }else if (s.FILTER == FILTER.EXPLORE_FRIENDS) {
                        getAvatar().setImageResource(R.drawable.placeholder_explore_friends);
                    }else if (s.FILTER == FILTER.EXPLORE_INTERACTIONS) {
                        getAvatar().setImageResource(R.drawable.placeholder_explore_interactions);
                    }else{
                        getAvatar().setImageResource(R.drawable.placeholder_default);
                    }
                    getAvatar().setTag(s.avatarImageUrl.toString());
    
                }catch(Throwable t){

                }
                
            }else{
                // INVISIBLE rather than GONE keeps the avatar's space, so text stays aligned
                // across rows with and without images.
                getAvatar().setVisibility(View.INVISIBLE);
            }
        }
        
        /**
         * Each getter looks its view up once and caches it. A view missing from the layout stays
         * null and is looked up again on every call.
         */
        TextView getDateText() {
            if (dateText==null) {
                dateText=(TextView)row.findViewById(R.id.txt_dateTxt);
            }
            return(dateText);
        }
        TextView getSubText() {
            if (subText==null) {
                subText=(TextView)row.findViewById(R.id.txt_subTxt);
            }
            return(subText);
        }
        TextView getMainText() {
            if (mainText==null) {
                mainText=(TextView)row.findViewById(R.id.txt_mainTxt);
            }
            return(mainText);
        }
        ImageView getAvatar() {
            if (avatar==null) {
                avatar=(ImageView)row.findViewById(R.id.avatar);
            }
            return(avatar);
        }
        
    }

}
