/*
 * A list row that shows a section title and uses a view holder, so a recycled row reuses the
 * TextView it already looked up. Both the sort order and the action come from the SECTION_HEADER
 * view type. The interface's title, tag and subtitle all return null, and the stored title is read
 * only through getTitle2 and createView.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telsavik.telsavik.R;

import app.core.MessageAdapter.ViewType;

import java.util.List;

public class SectionHeaderItem implements ListItemView {

    /**
     * createView replaces this on every call, so it holds whichever row was built or recycled
     * last.
     */
    ViewHolder holder;
    String title;
    String key;

    public SectionHeaderItem(String key, String title) {
        this.key = key;
        this.title = title;
    }

    @Override
    public int getSortOrder() {
        return ViewType.SECTION_HEADER.ordinal();
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getTag() {
        return null;
    }

    @Override
    public String getSubtitle() {
        return null;
    }


    public String getTitle2() {
        return title;
    }

    @Override
    public ViewType getAction() {
        return ViewType.SECTION_HEADER;
    }

    @Override
    public View createView(LayoutInflater mInflater, View convertView, int position, Object arg, List<ListItemView> adapter) {
        View content = null;

        // A null convertView means there is no row to recycle, so a new header_item is inflated
        // and its holder is stored as the view's tag. Otherwise the tag must already hold a
        // ViewHolder from an earlier call.
        if (convertView == null) {
            content = mInflater.inflate(R.layout.header_item, null);

            holder = new ViewHolder(content);

            holder.titleView = (TextView) content.findViewById(R.id.textItem);

            content.setTag(holder);
        } else {
            content = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        // The title is set on both paths, because a recycled row would otherwise still show the
        // text of whatever header used it before.
        holder.titleView.setText(title);

        return content;
    }


    class ViewHolder {
        TextView titleView;

        /**
         * The view argument is ignored here; createView fills in titleView after construction.
         */
        public ViewHolder(View view) {

        }
    }

}
