/*
 * Handler that refreshes MainActivity's recents lists when it receives a message.
 */
package app.core;

import android.os.Handler;
import android.os.Message;

import com.telsavik.telsavik.MainActivity;

public class MainTabHandler extends Handler {
    final MainActivity activity;

    public MainTabHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Only message code 0 is handled, and it refreshes only while the pager shows page 1.
            // Other codes and other pages are ignored.
            case 0:
                if (activity.viewPager.getCurrentItem() == 1) {
                    activity.recentsFragment.refreshLists();
                }
        }
    }
}
