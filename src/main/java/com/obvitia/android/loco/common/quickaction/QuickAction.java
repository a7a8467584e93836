/*
 * Builds a vertical list of rows inside a focusable PopupWindow, one row per ActionItem, in the
 * order addActionItem is called. A row click calls the item listener with the row's position and
 * the item's action id, then dismisses the popup. Every dismissal, whether by click or by an
 * outside touch, reaches the optional dismiss listener through onDismiss. Items are only appended,
 * so each position stays tied to its item.
 */
package com.obvitia.android.loco.common.quickaction;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup list of action items shown under an anchor view. A click on an item reports its
 * position and action id, then closes the popup.
 */
public class QuickAction implements PopupWindow.OnDismissListener {

	// how the popup grows in: 1 from the left, 2 from the right, 3 from the centre
	public static final int ANIM_GROW_FROM_LEFT = 1;
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	public static final int ANIM_GROW_FROM_CENTER = 3;

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	private final Context mContext;
	private final List<ActionItem> actionItems = new ArrayList<ActionItem>();
	private final PopupWindow popupWindow;
	private final LinearLayout itemsLayout;
	private int animStyle;
	private OnActionItemClickListener itemClickListener;
	private OnDismissListener dismissListener;

	public QuickAction(Context context, int animStyle) {
		mContext = context;
		this.animStyle = animStyle;
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		itemsLayout.setBackgroundColor(0xEE2C3E50);
		// Focusable (true) so the popup takes input; together with the non-null background and
		// setOutsideTouchable, a touch outside closes it.
		popupWindow = new PopupWindow(itemsLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		// The popup's own dismissals come back to onDismiss below, which forwards them to the
		// dismiss listener.
		popupWindow.setOnDismissListener(this);
	}

	public void addActionItem(ActionItem item) {
		// The list size before adding is the new item's index, captured here for the row's click
		// handler.
		final int pos = actionItems.size();
		actionItems.add(item);

		LinearLayout row = new LinearLayout(mContext);
		row.setGravity(Gravity.CENTER_VERTICAL);
		// Sizes and paddings here are raw pixels, so they look smaller on denser screens.
		row.setPadding(12, 8, 24, 8);
		ImageView icon = new ImageView(mContext);
		icon.setImageDrawable(item.getIcon());
		row.addView(icon, new LinearLayout.LayoutParams(64, 64));
		TextView text = new TextView(mContext);
		text.setTextColor(0xFFFFFFFF);
		text.setPadding(12, 0, 0, 0);
		// The subtitle goes on a second line only when it is non-empty; it is read now, not on
		// each show.
		text.setText(TextUtils.isEmpty(item.getSubtitle()) ? item.getTitle() : item.getTitle() + "\n" + item.getSubtitle());
		row.addView(text);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before the popup closes and may be null, in which case a click
				// only closes the popup.
				if (itemClickListener != null) itemClickListener.onItemClick(QuickAction.this, pos, getActionItem(pos).getActionId());
				dismissAction();
			}
		});
		itemsLayout.addView(row);
	}

	public ActionItem getActionItem(int pos) {
		return actionItems.get(pos);
	}

	public List<ActionItem> getActionItems() {
		// Returns the live list: adding to it directly adds no row, and positions would then no
		// longer match rows.
		return actionItems;
	}

	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		dismissListener = listener;
	}

	public void show(View anchor) {
		// Only ANIM_GROW_FROM_LEFT maps to a distinct style; right, centre and any other value all
		// use the dialog animation. The style is set on each show, so setAnimStyle takes effect on
		// the next one.
		popupWindow.setAnimationStyle(animStyle == ANIM_GROW_FROM_LEFT ? android.R.style.Animation_Translucent
				: android.R.style.Animation_Dialog);
		popupWindow.showAsDropDown(anchor);
	}

	public boolean isActionVisible() {
		return popupWindow.isShowing();
	}

	public void dismissAction() {
		// When the popup is showing, this fires onDismiss through the PopupWindow listener, so the
		// dismiss listener hears about it too.
		popupWindow.dismiss();
	}

	@Override
	public void onDismiss() {
		if (dismissListener != null) dismissListener.onDismiss();
	}
}
