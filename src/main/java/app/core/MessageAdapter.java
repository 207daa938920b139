/*
 * Feeds a list of ListItemView rows, chat messages and section headers, to a ListView, letting
 * each item build its own row and painting rows marked in selectedItems with the gray highlight
 * color. getView passes the item itself as a ChatView only for CHAT_MESSAGE items and null
 * otherwise.
 */
package app.core;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.telsavik.telsavik.R;

import java.util.List;

/**
 * Adapter that shows chat messages and section headers, highlighting selected rows
 */
public class MessageAdapter extends ArrayAdapter<ListItemView> {

    public enum ViewType {
        CHAT_MESSAGE,
        SECTION_HEADER
    }

    public int maxItems = 10;
    /**
     * Highlight flags by position; get returns false for positions never set, so those rows are
     * drawn transparent.
     */
    private SparseBooleanArray selectedItems;
    private List<ListItemView> items;
    private LayoutInflater inflater;
    Context context;

    public MessageAdapter(final Context context, final LayoutInflater inflater, final List<ListItemView> list) {
        super(context, 0, list);
        this.items = list;
        this.inflater = inflater;
        this.context = context;

        selectedItems = new SparseBooleanArray();
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, one per enum constant; getSortOrder must return 0 or 1, since ListView
        // needs view types from 0 up to this count minus one.
        return ViewType.values().length;
    }

    @Override
    public int getItemViewType(final int pos) {
        return items.get(pos).getSortOrder();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View result;

        ViewType action = items.get(position).getAction();

        ChatView view = null;
        if(action == ViewType.CHAT_MESSAGE) {
            view = (ChatView) items.get(position);
        }

        result = items.get(position).createView(inflater, convertView, position, view, items);
        result.setBackgroundColor(selectedItems.get(position) ? context.getResources().getColor(R.color.gray_highlight) : Color.TRANSPARENT);

        return result;
    }

    public List<ListItemView> getItems() {
        return items;
    }

}
