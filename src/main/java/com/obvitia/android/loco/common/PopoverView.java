package com.obvitia.android.loco.common;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A tip shown over a view group next to an anchor frame: below the anchor when that direction is
 * allowed and there is room, above it otherwise. A touch anywhere dismisses it.
 */
public class PopoverView extends FrameLayout implements View.OnClickListener {

	// arrow directions are bits (15 allows every side); the up arrow puts the tip below the anchor
	public static final int PopoverArrowDirectionUp = 1;

	private final View contentView;
	private Point contentSize = new Point(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

	public PopoverView(Context context, View contentView) {
		super(context);
		this.contentView = contentView;
		addView(contentView);
		setOnClickListener(this);
	}

	public PopoverView(Context context, int layoutId) {
		this(context, LayoutInflater.from(context).inflate(layoutId, null));
	}

	public void setContentSizeForViewInPopover(Point size) {
		contentSize = size;
	}

	// the view's frame in screen coordinates
	public static Rect getFrameForView(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
	}

	public void showPopoverFromRectInViewGroup(ViewGroup group, Rect originRect, int arrowDirections, boolean animated) {
		int[] groupLocation = new int[2];
		group.getLocationOnScreen(groupLocation);
		Rect anchor = new Rect(originRect);
		anchor.offset(-groupLocation[0], -groupLocation[1]);

		LayoutParams params = new LayoutParams(contentSize.x, contentSize.y);
		params.leftMargin = Math.max(0, Math.min(anchor.centerX() - contentSize.x / 2, group.getWidth() - contentSize.x));
		boolean roomBelow = anchor.bottom + contentSize.y <= group.getHeight() || anchor.top < contentSize.y;
		if ((arrowDirections & PopoverArrowDirectionUp) != 0 && roomBelow) {
			params.topMargin = anchor.bottom;
		} else {
			params.topMargin = Math.max(0, anchor.top - contentSize.y);
		}
		contentView.setLayoutParams(params);
		group.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void dissmissPopover(boolean animated) {
		if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
	}

	@Override
	public void onClick(View v) {
		dissmissPopover(true);
	}
}
