package app.core;

import android.support.v4.app.Fragment;

/**
 * One tab of the main screen: its title and the fragment class that fills it.
 */
public class TabsItemsCreator {
    final String title;
    final Class<? extends Fragment> fragmentClass;

    TabsItemsCreator(String title, Class<? extends Fragment> fragmentClass) {
        this.title = title;
        this.fragmentClass = fragmentClass;
    }

    public static TabsItemsCreator create(String title, Class<? extends Fragment> fragmentClass) {
        return new TabsItemsCreator(title, fragmentClass);
    }
}
