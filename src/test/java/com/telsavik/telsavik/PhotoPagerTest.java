package com.telsavik.telsavik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The photo pager as a user meets it: the photos full screen, a title that follows the page as
 * the user swipes, and the back button that closes it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPagerTest {

    @Test
    public void titleFollowsSwipesAndBackCloses() throws Exception {
        ArrayList<String> photos = new ArrayList<>();
        int[] colours = {0xFFE53935, 0xFF43A047, 0xFF1E88E5};
        for (int i = 0; i < colours.length; i++) {
            photos.add(photo("photo" + i + ".png", colours[i]));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleImagePagerOtheruserActivity.class)
                .putStringArrayListExtra("images", photos)
                .putExtra("position", 1)
                .putExtra("fromview", "profile");
        ActivityController<SingleImagePagerOtheruserActivity> controller =
                Robolectric.buildActivity(SingleImagePagerOtheruserActivity.class, intent).setup();
        SingleImagePagerOtheruserActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.pager);
        TextView title = activity.findViewById(R.id.txtvTitle);
        settle();

        assertEquals(1, pager.getCurrentItem());
        assertTitle(title, 2, 3);
        snapshot(activity, new File("target/photo-pager.png"));

        swipe(pager, -1);
        assertEquals(2, pager.getCurrentItem());
        assertTitle(title, 3, 3);

        swipe(pager, 1);
        swipe(pager, 1);
        assertEquals(0, pager.getCurrentItem());
        assertTitle(title, 1, 3);

        activity.findViewById(R.id.imgBtnBack).performClick();
        assertTrue(activity.isFinishing());
    }

    /** "n", the pager's separator, then "m". */
    private static void assertTitle(TextView title, int n, int m) {
        String text = title.getText().toString().trim();
        assertTrue(text, text.startsWith(String.valueOf(n)) && text.endsWith(String.valueOf(m))
                && text.length() > 2);
    }

    private static String photo(String name, int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** A finger across most of the pager: direction -1 drags leftwards (next page), 1 rightwards. */
    private static void swipe(ViewPager pager, int direction) {
        float y = pager.getHeight() / 2f;
        float from = direction < 0 ? pager.getWidth() * 0.9f : pager.getWidth() * 0.1f;
        float to = direction < 0 ? pager.getWidth() * 0.1f : pager.getWidth() * 0.9f;
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int step = 1; step <= 10; step++) {
            float x = from + (to - from) * step / 10;
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, to, y, 0));
        settle();
    }

    /** Lets the pager's scrolling and the photo loads finish. */
    private static void settle() {
        for (int i = 0; i < 40; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static void snapshot(SingleImagePagerOtheruserActivity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
