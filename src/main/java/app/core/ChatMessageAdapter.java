/*
 * Adapts a list of ViewItem rows for a list view. Each row builds its own view, while the adapter
 * keeps the selected positions and paints those rows gray. Selection changes go through
 * setSelected, which refreshes the list, and callers read the selection as a SparseBooleanArray
 * keyed by position.
 */
package app.core;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.telsavik.telsavik.R;

import java.util.List;

public class ChatMessageAdapter extends ArrayAdapter<ViewItem> {

    private List<ViewItem> items;
    private LayoutInflater inflater;
    public int maxSelectionCount = 10;
    private SparseBooleanArray selectedItems;
    Context context;

    public ChatMessageAdapter(Context context, LayoutInflater inflater, List<ViewItem> items) {
        super(context, 0, items);
        this.items = items;
        this.inflater = inflater;
        this.context = context;
        this.selectedItems = new SparseBooleanArray();
    }

    @Override
    public int getViewTypeCount() {
        return ItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // Android requires a value from 0 to getViewTypeCount() - 1, so each getSortOrder result
        // must fit the two ItemType entries.
        return items.get(position).getSortOrder();
    }

    public List<ViewItem> getItems(){
        return items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ItemType type = items.get(position).getAction();
        ChatMessageItem chatItem = null;
        // Only chat-message rows get the typed item; other rows get null as chatItem.
        if (type == ItemType.CHAT_MESSAGE) chatItem = (ChatMessageItem)items.get(position);

        View view = items.get(position).createView(inflater, convertView, position, chatItem, items);
        // A color of 0 is fully transparent, which clears a highlight left on a recycled
        // convertView.
        view.setBackgroundColor(selectedItems.get(position) ? context.getResources().getColor(R.color.gray_highlight) : 0);
        return view;
    }

    public List<ViewItem> getAllItems(){
        return items;
    }

    public void toggleSelection(int position) {
        setSelected(position, !selectedItems.get(position));
    }

    public void setSelected(int position, boolean selected) {
        // Only true entries are stored, so getSelectedCount equals the number of selected rows.
        if (selected)
            selectedItems.put(position, selected);
        else
            selectedItems.delete(position);

        notifyDataSetChanged();
    }

    public int getSelectedCount(){
        return selectedItems.size();
    }

    public SparseBooleanArray getSelectedItems(){
        return selectedItems;
    }

    public enum ItemType {
        CHAT_MESSAGE, SECTION_HEADER
    }
}
