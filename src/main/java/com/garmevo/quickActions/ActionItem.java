/*
 * An immutable value object holding an action's id, title and icon, which QuickAction reads when
 * it builds one row per item.
 */
package com.garmevo.quickActions;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction popup: an action id, a title and an optional icon.
 */
public class ActionItem {

	private final int actionId;
	private final String title;
	private final Drawable icon;

	public ActionItem(int actionId, String title) {
		// The icon is null here, so the row built for this item shows only its text.
		this(actionId, title, null);
	}

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * May be null when the item was built without an icon.
	 */
	public Drawable getIcon() {
		return icon;
	}
}
