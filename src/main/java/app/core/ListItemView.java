/*
 * Contract for list rows: each reports its sort order, MessageAdapter view type and text labels,
 * and builds its own View.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

public interface ListItemView
{
	int getSortOrder();

	MessageAdapter.ViewType getAction();

	View createView(LayoutInflater funds, View userPicture, int timePast, Object activeUserFullName, List<ListItemView> messages);

	String getTag();
	String getTitle();
	String getSubtitle();
}
