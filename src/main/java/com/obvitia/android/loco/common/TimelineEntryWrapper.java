/*
 * Fills one timeline row from a TimelineEntry, finding each child view by id on first use and
 * caching it in a field so later calls on the same wrapper reuse it. The three texts are parsed as
 * HTML. The avatar shows a drawable resource, or a placeholder with the URL string in its tag, or
 * is hidden when the entry has neither.
 */
package com.obvitia.android.loco.common;

import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvitia.android.loco.R;

public class TimelineEntryWrapper {
	private static final String TAG = "TimelineEntryWrapper";
	
	private TextView dateText = null;
	private TextView subText = null;
	private TextView mainText = null;
	private EditText editText = null;
	private ImageView  avatar = null;
	private View row=null;
	private ImageButton buttonUpdateApply=null;
	private ImageButton buttonRemove=null;
	private ImageButton buttonNavigate=null;

	public TimelineEntryWrapper(View row) {
		this.row = row;
	}
	
	void populateFrom(TimelineEntry timelineEntry) {
		if (getDateText()!=null) getDateText().setText(Html.fromHtml(timelineEntry.dateText));
		if (getSubText()!=null) getSubText().setText(Html.fromHtml(timelineEntry.subText));
		if (getMainText()!=null) getMainText().setText(Html.fromHtml(timelineEntry.mainText));
		if (getAvatar()!=null) {
			// Visibility is set back to VISIBLE first because an earlier call on this same wrapper
			// may have set it to GONE.
			getAvatar().setVisibility(View.VISIBLE);
			// The value -1 means there is no resource id, so the URL is tried next, and only when
			// both are absent is the avatar hidden.
			if (timelineEntry.avatarImageId != -1) {
				getAvatar().setImageResource(timelineEntry.avatarImageId);
			} else if (timelineEntry.avatarImageUrl != null) {
				// show a placeholder and keep the url in the tag for later loading
				try {
					getAvatar().setImageResource(R.drawable.placeholder);
					// The tag holds the URL's toString() form, so whatever reads it gets a String.
					// Any failure here is swallowed, leaving the avatar visible as it stands.
					getAvatar().setTag(timelineEntry.avatarImageUrl.toString());
				} catch (Throwable e) {}
			} else {
				getAvatar().setVisibility(View.GONE);
			}
		}
		
	}
	
	TextView getDateText() {
		// If the id is not in this row, findViewById returns null, nothing is cached, and the
		// lookup runs again on every call; populateFrom then skips that view.
		if (dateText == null) {
			dateText = (TextView) row.findViewById(R.id.txt_dateTxt);
		}
		return dateText;
	}
	
	TextView getSubText() {
		if (subText == null) {
			subText = (TextView) row.findViewById(R.id.txt_subTxt);
		}
		return subText;
	}
	
	TextView getMainText() {
		if (mainText == null) {
			mainText = (TextView) row.findViewById(R.id.txt_mainTxt);
		}
		return mainText;
	}

	ImageView getAvatar() {
		if (avatar == null) {
			avatar = (ImageView) row.findViewById(R.id.avatar);
		}
		return avatar;
	}
	
}
