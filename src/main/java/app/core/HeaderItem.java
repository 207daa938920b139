/*
 * List entry that shows a section header's text in a chat list. It reports SECTION_HEADER for both
 * sort order and action, and returns null, false or nothing for the other ViewItem members.
 * createView inflates the header layout once per new row and stores a ViewHolder in the row's tag,
 * so reused rows skip the view lookup.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.List;

public class HeaderItem implements ViewItem {

	

	@Override
	public String getType() {
		return null;
	}
	String key;
	@Override
	public int getSortOrder() {
		// The enum ordinal is the sort key, so SECTION_HEADER's position in the enum decides where
		// headers sort relative to other item types.
		return ChatMessageAdapter.ItemType.SECTION_HEADER.ordinal();
	}

	public String getText() {
		return text;
	}

	@Override
	public ChatMessageAdapter.ItemType getAction() {
		return ChatMessageAdapter.ItemType.SECTION_HEADER;
	}

	@Override
	public String getKey() {
		return null;
	}
	
	String text;
	public HeaderItem(String key, String value)
	{
		this.key = key;
		this.text = value;
	}
    ViewHolder holder; 
    /** Reusable list item. */
    class ViewHolder {
        TextView textView;

		public ViewHolder(View row)
        {

        }
    }

	@Override
	public View createView(LayoutInflater inflater, View convertView, int viewType, Object I,
			List<ViewItem> items) {
		// get view holder for reuse
        if (convertView == null)
        {

            // With a null parent, layout params from the XML root are not applied to the inflated
            // row.
            convertView = inflater.inflate(com.telsavik.telsavik.R.layout.header_item, null);
            // A recycled convertView is expected to carry the ViewHolder stored in its tag on its
            // first inflation, because the else branch casts that tag.
            holder = new ViewHolder(convertView);

            holder.textView = (TextView) convertView.findViewById(com.telsavik.telsavik.R.id.textItem);

            // store view holder for reuse
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder)convertView.getTag();
        // The holder field is overwritten on each call, so it refers to the row built or reused
        // most recently.
        holder.textView.setText(getText());
        return convertView;	
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public String getTag() {
		return null;
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public String getIconName() {
		return null;
	}

	@Override
	public String getSubtitle() {
		return null;
	}

	@Override
	public String formatLabel(String type, String name, String description) {
		return null;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	

	@Override
	public void release() {

	}
}
