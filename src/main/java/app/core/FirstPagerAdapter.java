package app.core;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of the main screen: one fragment a tab, made from the tab's class, titled by the tab.
 */
public class FirstPagerAdapter extends FragmentPagerAdapter {
    final TabsItemsHolder tabs;

    public FirstPagerAdapter(FragmentManager fm, TabsItemsHolder tabs) {
        super(fm);
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        return Fragment.instantiate(tabs.context, tabs.get(position).fragmentClass.getName());
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).title;
    }
}
