/*
 * Builds a one-button alert that reports an interaction result. The constructor only stores the
 * context, the bundle and the listener; buildDialog does all the work. It reads an
 * InteractionResult from the bundle, formats two bold HTML lines from its response and tagle
 * messages, and creates a cancelable dialog whose OK button notifies the listener.
 */
package com.obvitia.android.loco;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import com.obvitia.android.loco.common.AppContext;
import com.obvitia.android.loco.common.listeners.GenericDialogListener;
import com.obvitia.android.loco.common.models.BaseMeta;
import com.obvitia.android.loco.common.models.InteractionResult;

public class InteractionResultDialog extends AlertDialog.Builder {
	
	private static final String TAG = InteractionResultDialog.class.getSimpleName();
	
	/**
	 * Static and public, so changing it affects every dialog built afterwards.
	 */
	public static int iconPic = R.drawable.placeholder_default;
	String mainTitle;
	String mainText;
	String okButtonText;

	TextView mainTextView;
	AlertDialog mDialog = null;
	GenericDialogListener mListener;
	Context mContext;
	
	String action = "";
	Bundle params;
	
	public InteractionResultDialog(Context context,
			Bundle params, GenericDialogListener listener) {
		super(context);
		mContext = context;
		mListener = listener;
		this.params = params;
	}
	
	public AlertDialog buildDialog() {
		if(AppContext.isDebugMode()){Log.d(TAG, "buildDialog()|action:"+action+"|params->"+params);}
		
		// Reset on each call, so calling buildDialog twice does not append the message twice.
		okButtonText = "";
		mainText = "";

		// Without this extra, or with a null result, the message stays empty and the dialog shows
		// only the title, icon and button.
		if (params.containsKey(AppContext.DATA_EXTRA_INTERACTIONRESULT)) {

			InteractionResult interactionResult = (InteractionResult) params.getSerializable(AppContext.DATA_EXTRA_INTERACTIONRESULT);
			if(AppContext.isDebugMode()){Log.d(TAG, "interactionResult-> "+interactionResult);}

			if (interactionResult != null) {
				// Each line is a formatted string resource with the player meta value inserted,
				// wrapped in bold; the two line breaks leave a blank line between them.
				mainText += "<b>"+ mContext.getString(R.string.tagaction_resultdialog_maintxt_responsemsg,
						interactionResult.getPlayerMeta(BaseMeta.SN.loco, BaseMeta.Suffix._response_message))+"</b>";
				mainText += "<br/>";
				mainText += "<br/>";
				mainText += "<b>"+ mContext.getString(R.string.tagaction_resultdialog_maintxt_taglemsg,
						interactionResult.getPlayerMeta(BaseMeta.SN.loco, BaseMeta.Suffix._tagle_message))+"</b>";
			}
		}
		
		mainTitle = mContext.getString(R.string.tagaction_resultdialog_title_loco);
		okButtonText = mContext.getString(R.string.tagaction_resultdialog_ok);

		setMessage(Html.fromHtml(mainText));
		setTitle(mainTitle); 
		setIcon(iconPic);

		setPositiveButton(okButtonText, new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int whichButton) {
			if(AppContext.isDebugMode()){Log.d(TAG, "positive");}
			// The listener is optional, and onComplete always receives null.
			if (mListener != null) {
				mListener.onComplete(null);
			}
		}});

		// Back press and touch outside dismiss the dialog without calling the listener, which only
		// the positive button reaches.
		setCancelable(true);
		mDialog = create();
		mDialog.setCanceledOnTouchOutside(true);
		return mDialog;
	}
}
