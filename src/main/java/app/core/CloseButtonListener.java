/*
 * Click listener that closes the given image pager activity by calling finish whenever a view it
 * is attached to is clicked.
 */
package app.core;

import android.view.View;

import com.telsavik.telsavik.SingleImagePagerOtheruserActivity;

public class CloseButtonListener implements View.OnClickListener{
    final SingleImagePagerOtheruserActivity activity;
    public CloseButtonListener(SingleImagePagerOtheruserActivity o){
        activity = o;
    }
    @Override
    public void onClick(View view){
        activity.finish();
    }
}
