/*
 * Shows action items as clickable text rows in a LinearLayout hosted by a PopupWindow. Each
 * addActionItem call appends a row whose click handler captures that item's position and action
 * id. The listener field is read at click time, so it can be set before or after the items are
 * added. The show method anchors the popup below a view.
 */
package com.garmevo.quickActions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Popup shown under the pressed view that lists its action items. Picking one reports its
 * position (in the order the items were added) and its action id to the listener, then closes the
 * popup.
 */
public class QuickAction {

	/**
	 * Called when an item is picked. pos is the item's position in the order it was added.
	 */
	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private final Context context;
	private final PopupWindow popup;
	private final LinearLayout itemsLayout;
	private OnActionItemClickListener listener;
	/**
	 * The next position to hand out, counting added items from 0.
	 */
	private int itemCount = 0;

	/**
	 * @param orientation layout of the items, as LinearLayout orientations: 0 horizontal,
	 *                    1 vertical.
	 */
	public QuickAction(Context context, int orientation) {
		this.context = context;

		itemsLayout = new LinearLayout(context);
		// The value is passed straight to LinearLayout, so only its two orientation constants are
		// meaningful.
		itemsLayout.setOrientation(orientation);

		popup = new PopupWindow(context);
		popup.setContentView(itemsLayout);
		popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and touchable outside, so a touch elsewhere or the back key closes it.
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void addActionItem(ActionItem action) {
		// Post-increment gives the first item 0 and the second 1; since no item is ever removed,
		// positions are never reused.
		final int pos = itemCount++;
		final int actionId = action.getActionId();

		// This is 12 dp in pixels, rounded; at density 2 it is 24 px, used on all four sides and
		// as the gap between icon and text.
		int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
		TextView itemView = new TextView(context);
		itemView.setText(action.getTitle());
		itemView.setTextColor(Color.BLACK);
		itemView.setPadding(padding, padding, padding, padding);
		itemView.setCompoundDrawablePadding(padding);
		// The icon goes to the left of the text, and a null icon leaves that side empty.
		itemView.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), null, null, null);
		itemView.setClickable(true);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(QuickAction.this, pos, actionId);
				}
				// The popup is dismissed on every click, whether or not a listener was set.
				popup.dismiss();
			}
		});
		itemsLayout.addView(itemView);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the popup just below the anchor view.
	 */
	public void show(View anchor) {
		// The popup is placed against the anchor's bottom-left corner.
		popup.showAsDropDown(anchor);
	}
}
