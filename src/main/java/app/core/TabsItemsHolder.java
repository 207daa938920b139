package app.core;

import android.content.Context;

import java.util.ArrayList;

/**
 * The main screen's tabs, in order.
 */
public class TabsItemsHolder extends ArrayList<TabsItemsCreator> {
    final Context context;

    public TabsItemsHolder(Context context) {
        this.context = context;
    }
}
