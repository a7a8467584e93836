/*
 * Holds the data for one QuickAction row; only the subtitle and the attached place can change
 * after construction.
 */
package com.obvitia.android.loco.common.quickaction;

import android.graphics.drawable.Drawable;

import com.obvitia.android.loco.common.models.SnPoiMeta;

/**
 * One entry of a QuickAction: id, title, subtitle, icon and the place it stands for, if any.
 */
public class ActionItem {
	private final int actionId;
	private final String title;
	private String subtitle;
	private final Drawable icon;
	/**
	 * Public and null unless a caller sets it; QuickAction itself never reads it.
	 */
	public SnPoiMeta attachedSnPoiMeta;

	public ActionItem(int actionId, String title, Drawable icon) {
		this(actionId, title, null, icon);
	}

	public ActionItem(int actionId, String title, String subtitle, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.subtitle = subtitle;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}
	public String getTitle() {
		return title;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		// QuickAction copies the subtitle into the row's text when the item is added, so a later
		// change isn't shown.
		this.subtitle = subtitle;
	}
	public Drawable getIcon() {
		return icon;
	}
}
