package app.core;

import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

/**
 * Row contract for ChatMessageAdapter: each item builds its own view and reports its ItemType and
 * sort order.
 */
public interface ViewItem
{
	View createView(LayoutInflater funds, View userPicture, int timePast, Object activeSender, List<ViewItem> messages);
	
	int getSortOrder();
	ChatMessageAdapter.ItemType getAction();
	String getTag();
	String formatLabel(String messages, String second, String third);
	String getKey();
	String getType();
	String getName();
	String getIconName();
	String getDescription();
	boolean isEnabled();
	String getSubtitle();
	/**
	 * May throw any Throwable, so callers must catch or declare it.
	 */
	void release() throws Throwable;
}
