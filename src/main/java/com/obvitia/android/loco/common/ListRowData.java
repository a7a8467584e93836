/*
 * Holds the display values for one list row: an id, date, main and sub text, extra data, a
 * community id, and an avatar that is either a URI or an integer resource id. The three-argument
 * constructor sorts a raw image string into one of those two avatar fields. The other values are
 * set through plain setters or, for pickedPoi and FILTER, directly as public fields. The class is
 * Serializable so a whole row can be passed as one object.
 */
package com.obvitia.android.loco.common;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.net.URI;

/**
 * LISTROW Data structure
 */
public class ListRowData implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final String TAG = "ListRowData";

	private String id;
	private String dateText = "";
	private String mainText;
	private String subText;
	private String extraData;
	private URI avatarImageUrl = null;
	/**
	 * -1 means no resource id; only the constructor's digit-only branch or the setter changes it.
	 */
	private int avatarImageId = -1;
	/**
	 * -1 until setCommunityId is called.
	 */
	private int communityId = -1;
	
	/**
	 * Public and typed as Object, so any value can be stored; nothing in this class reads it.
	 */
	public Object pickedPoi = null;
	public AppContext.FILTER FILTER = null; 

	public ListRowData() {
		
	}
	
	public ListRowData(String mainText, String subText, String imgUrl) {
		this.mainText = mainText;
		this.subText = subText;
		
		try {
			// A null or empty imgUrl leaves both avatar fields at their defaults.
			if (!TextUtils.isEmpty(imgUrl)) {
				imgUrl = imgUrl.trim();
				// http(s) values are image URLs, digit-only values are resource ids
				if (imgUrl.startsWith("http://") 
						|| imgUrl.startsWith("https://")
						) {
					this.avatarImageUrl = new URI(imgUrl);
				} else {
					// Example: " 42 " is trimmed to "42" and gives id 42, while "ic_x" gives -1. A
					// digit string too long for int passes isDigitsOnly but makes parseInt throw,
					// and that exception is caught below.
					this.avatarImageId = TextUtils.isDigitsOnly(imgUrl) ? Integer.parseInt(imgUrl) : -1;
				}
			}
		} catch (Exception e) {
			// A malformed http(s) URI or an oversized number is only logged, so the row is still
			// built with its texts and default avatar values.
			Log.e(TAG, e.toString());
		}
		
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDateText() {
		return dateText;
	}

	public void setDateText(String dateText) {
		this.dateText = dateText;
	}

	public String getMainText() {
		return mainText;
	}

	public void setMainText(String mainText) {
		this.mainText = mainText;
	}

	public String getSubText() {
		return subText;
	}

	public void setSubText(String subText) {
		this.subText = subText;
	}

	public URI getAvatarImageUrl() {
		return avatarImageUrl;
	}

	public void setAvatarImageUrl(URI avatarImageUrl) {
		this.avatarImageUrl = avatarImageUrl;
	}

	public int getAvatarImageId() {
		return avatarImageId;
	}

	public void setAvatarImageId(int avatarImageId) {
		this.avatarImageId = avatarImageId;
	}

	public String getExtraData() {
		return extraData;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	public int getCommunityId() {
		return communityId;
	}

	public void setCommunityId(int communityId) {
		this.communityId = communityId;
	}

	@Override
	public String toString() {
		return "ListRowData [avatarImageId=" + avatarImageId
				+ ", avatarImageUrl=" + avatarImageUrl + ", extraData="
				+ extraData + ", id=" + id + ", mainText=" + mainText
				+ ", subText=" + subText + ", communityId=" + communityId
				+ "]";
	}

	

	
}
