package com.obvitia.android.loco.common;

import com.obvitia.android.loco.common.listeners.GenericOnClickListener;

import java.net.URI;

/**
 * One list row: texts and an avatar given as an http(s) URL or a drawable id.
 */
public class TimelineEntry {
	String id;
	String dateText = "";
	String mainText = "";
	String subText = "";
	URI avatarImageUrl = null;
	// -1: no drawable
	int avatarImageId = -1;
	GenericOnClickListener genericOnClickListener;

	public TimelineEntry(String id, String dateText, String mainText, String subText, String avatar) {
		this.id = id;
		this.dateText = dateText;
		this.mainText = mainText;
		this.subText = subText;
		// text that is neither a URL nor a number leaves the avatar empty
		try {
			if (avatar.startsWith("http://") || avatar.startsWith("https://")) {
				avatarImageUrl = new URI(avatar);
			} else {
				avatarImageId = Integer.parseInt(avatar);
			}
		} catch (Exception ex) {}
	}

	public void setGenericOnClickListener(GenericOnClickListener genericOnClickListener) {
		this.genericOnClickListener = genericOnClickListener;
	}
}
