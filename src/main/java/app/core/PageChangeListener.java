/*
 * Keeps an image pager activity in step with the selected page. It copies the page's guid into
 * subject when guids is non-empty, records the position, and rewrites the title as a one-based
 * counter, a separator from decode, and the image count.
 */
package app.core;

import android.support.v4.view.ViewPager;

import com.telsavik.telsavik.SingleImagePagerOtheruserActivity;

public class PageChangeListener implements ViewPager.OnPageChangeListener{
    // Encoded data for the obfuscated counter separator
    private static final byte[] ENCODED = {108, 92, -88, 64, -75, 13, 74};
    private static int seed = 65;
    final SingleImagePagerOtheruserActivity activity;
    public PageChangeListener(SingleImagePagerOtheruserActivity o){
        activity = o;
    }
    @Override
    public void onPageScrollStateChanged(int state) { }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
    @Override
    public void onPageSelected(int position) {
        // Indexes guids by page position, so guids must hold at least as many entries as the pager
        // has pages.
        if(activity.guids!=null && !activity.guids.isEmpty())
            activity.subject = activity.guids.get(position);
        activity.currentPosition = position;
        activity.counter=position+1;
        // With position 2 and five images, counter becomes 3 and the title reads four spaces, 3,
        // the separator, then 5.
        activity.titleView.setText("    "+activity.counter+decode(0,0,0).intern()+activity.images.size());
    }

    // Decodes an obfuscated string from ENCODED
    private static String decode(int offsetArg, int lengthArg, int valueArg) {
        // Builds 4*lengthArg + 4 chars, so decode(0,0,0) gives 4, reading ENCODED from index 4 -
        // 3*offsetArg. Each later char is the previous minus that byte plus 4, and the
        // post-increment test stops right after writing the last char.
        int value = 32 - valueArg * 3;
        int index = 0;
        int pos = 4 - offsetArg * 3;
        int length = lengthArg * 4 + 4;
        byte[] data = ENCODED;
        byte[] out = new byte[length];
        int last = length - 1;
        if (data == null) {
            value = last + -pos++ + 4;
        }
        while (true) {
            out[index] = (byte) value;
            if (index++ == last) {
                return new String(out, 0);
            }
            byte b = data[pos];
            pos++;
            value = value + -b + 4;
        }
    }
}
