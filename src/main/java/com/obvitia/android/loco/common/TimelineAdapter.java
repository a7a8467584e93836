/*
 * Binds a list of TimelineEntry to list rows. A row is inflated from rowLayoutId through the
 * activity's inflater only when no recycled row is given, and a recycled row reuses the holder
 * kept in its tag.
 */
package com.obvitia.android.loco.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Rows of TimelineEntry in the given row layout, filled by a TimelineEntryWrapper kept in the
 * row's tag.
 */
public class TimelineAdapter extends ArrayAdapter<TimelineEntry> {

	private final Activity mActivity;
	private final int rowLayoutId;

	public TimelineAdapter(Context context, Activity activity, int rowLayoutId, List<TimelineEntry> model) {
		super(context, rowLayoutId, model);
		this.mActivity = activity;
		this.rowLayoutId = rowLayoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		TimelineEntryWrapper wrapper;
		if (row == null) {
			// Inflated with the parent for its layout params but not attached (false), because the
			// list attaches the returned row itself.
			row = mActivity.getLayoutInflater().inflate(rowLayoutId, parent, false);
			wrapper = new TimelineEntryWrapper(row);
			row.setTag(wrapper);
		} else {
			// Recycled rows must come from this adapter, since the tag is cast to
			// TimelineEntryWrapper.
			wrapper = (TimelineEntryWrapper) row.getTag();
		}
		TimelineEntry entry = getItem(position);
		wrapper.populateFrom(entry);
		// Set on every bind, since a recycled row would otherwise keep the previous entry's
		// listener.
		row.setOnClickListener(entry.genericOnClickListener);
		return row;
	}
}
