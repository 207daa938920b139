/*
 * Shows another user's local image files in a swipeable pager, with optional per-page captions.
 * The paths, guids, start position and user id come from the launch extras, and saved state
 * overrides the position, paths and guids. onCreate also resolves a host object reflectively,
 * builds the pager on the UI thread, and wires the page-change and back listeners. When
 * MainActivity reports its service bound, onCreate also clears Picasso's cache for two
 * user-specific locations and starts an ImageDownloadTask. That task fetches an image, crops it to
 * a circle and, on success, posts a ResultDisplayRunnable. Several bundle keys are rebuilt at
 * runtime by decodeString, and each save and restore pair passes identical arguments so the keys
 * match.
 */
package com.telsavik.telsavik;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import app.core.HostSetting;
import app.core.BackButtonListener;
import app.core.ReflectiveLoader;
import app.core.AppUtils;
import app.core.ImagePagerPageChangeListener;
import app.core.PhotoLoadCallback;
import app.core.ResultDisplayRunnable;
import app.core.UiSetupRunnable;

import uk.co.senab.photoview.PhotoView;

public class ImagePagerOtheruserActivity extends Activity {
    /**
     * Table read by the outer decodeString. Each byte adjusts the running value that produces the
     * next output character, so editing any entry changes every key derived from that point on.
     */
    private static final byte[] encodedStrings = {17, -83, -128, -67, -8, 4, 8, 1, 61, 15, 4, -71, 29, -9, 11, -4, 4, 16, -1, 11, -15, 74, -49, -8, 6, 66, -46, -13, 2, 15, 6, 2, -9, 72, 7, -19, 27, -20, 6, -11, 8, 2, 7, 13, 1, 0, 10, 28, -12, -30, 2, -13, 15, -2, 5, 4, 53, -38, 6, -11, 15, 0, 16, -2, 6, 67, -71, 19, -15, 6, 18, -9, 13, 9, 43, 28, -74, 0, 16, -2, 6, 5, 3, -11, 23, -4, 1, -3, -74, 72, 14, -74, 73, -56, -2, 13, 3, 23, -15, 19, -22, 19, 5, 0, 14, -7, 15, -2, 5, -8, 13, 8, -5, 14, 7, -11, 11, 4, 9, 13, -17, 25, 55, -58, 15, -9, 11, 61, -33, -29, 6, 13, -1, 11, 22, -17, 21, 5, 28, -25, -6, 3, 17, -10, 16, 9, 22, -17, 21, 5, 28, -25, -6, 3};
    /**
     * Used only masked with 965 as a decodeString index for the guid key, so changing it changes
     * that key in both onCreate and onSaveInstanceState.
     */
    private static int seedA = 163;
    private static int seedB = 1;
    public static String imagesKey = "images";
    public static String positionKey = "position";
    static String pathPrefix = "";
    static InputStream currentStream = null;
    String TAG = ImagePagerOtheruserActivity.class.getSimpleName();
    View rootView;
    ArrayList<String> captions;
    long userId;
    String fromView;
    public String currentTitle;
    public ViewPager pager;
    public TextView titleView;
    PopupWindow popup = null;
    public int position;
    public PhotoPagerAdapter pagerAdapter;
    public ArrayList<String> imagePaths = new ArrayList<>();
    boolean showOptionMenu = false;
    public int currentIndex = 0;
    public int pendingIndex;
    Boolean finishedFlag = false;
    public ArrayList<String> guids;
    /**
     * Holds the result of the reflective factory call made with this activity as its Context.
     */
    Object hostObject;

    /**
     * The whole body sits inside a try block so that any throwable, checked or not, leaves through
     * rethrowUnchecked without being declared.
     */
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.ac_image_pager);
            Bundle bundle = getIntent().getExtras();
            this.rootView = getWindow().getDecorView().findViewById(android.R.id.content);
            Object host;
            try {
                // The method is static, so the call passes a null receiver and supplies this
                // activity as the only argument.
                host = ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02ca", Context.class).invoke(null, new Object[]{this});
            } catch (Throwable e) {
                // The reflective call wraps the target's exception, so the cause is rethrown
                // rather than the wrapper, or the failure itself when it carries no cause.
                throw e.getCause() != null ? e.getCause() : e;
            }
            this.hostObject = host;
            // getExtras returns null for an intent without extras. The resulting
            // NullPointerException reaches the outer catch and is rethrown.
            this.imagePaths = bundle.getStringArrayList(imagesKey);
            this.captions = bundle.getStringArrayList(decodeString(encodedStrings[8] + 1, encodedStrings[65] + 1, encodedStrings[33]));
            this.guids = bundle.getStringArrayList("image_guid");
            // Missing extras default as follows: position to 0, the option-menu flag to false, and
            // the user id to 0.
            this.position = bundle.getInt(positionKey, 0);
            this.showOptionMenu = bundle.getBoolean("optionmenu", false);
            this.userId = bundle.getLong(decodeString(63, 65, 104), 0L);
            this.fromView = bundle.getString("fromview");
            // On re-creation, the saved position, paths and guids replace the intent's values,
            // while captions always come from the intent.
            if (savedInstanceState != null) {
                this.position = savedInstanceState.getInt(decodeString(encodedStrings[8] - 1, -encodedStrings[26], 91));
                this.imagePaths = savedInstanceState.getStringArrayList(decodeString(encodedStrings[25] - 1, 78, 141));
                this.guids = savedInstanceState.getStringArrayList(decodeString(encodedStrings[8], 78, seedA & 965));
            }
            this.pager = (ViewPager) findViewById(R.id.pager);
            this.titleView = (TextView) findViewById(R.id.txtvTitle);
            // The pager and title views are looked up first, since the setup runnable runs against
            // this activity's fields.
            setupPager();
            this.pager.setOnPageChangeListener(new ImagePagerPageChangeListener(this));
            findViewById(R.id.imgBtnBack).setOnClickListener(new BackButtonListener(this));
            // The user id is substituted into two decoded format strings. The second one also
            // takes a static field read reflectively, which yields the remote address and the
            // local icon path.
            String prefix = String.format(decodeString(encodedStrings[45], encodedStrings[65], encodedStrings[18]), new Object[]{String.valueOf(this.userId)});
            String iconPath = String.format(decodeString(encodedStrings[25] - 1, encodedStrings[45], -encodedStrings[1]), new Object[]{ReflectiveLoader.loadClass("o.\u0269").getField("\u02cf").get(null), String.valueOf(this.userId)});
            if (MainActivity.getInstance().isServiceBound()) {
                // The icon path is invalidated both as a string and as a File, and so is the
                // remote prefix, so Picasso reloads instead of serving a cached image.
                Picasso.with(this).invalidate(iconPath);
                Picasso.with(this).invalidate(new File(iconPath));
                Picasso.with(this).invalidate(prefix);
                ImageDownloadTask task = new ImageDownloadTask();
                // The two-element array is created reflectively with a runtime-resolved element
                // type. doInBackground casts it to String[], so the cast fails unless that type is
                // String.
                Object[] params = (Object[]) Array.newInstance(Class.forName(decodeString(-encodedStrings[123], 69, 114)), 2);
                params[0] = prefix;
                params[1] = iconPath;
                // Element 0 is the address to fetch and element 1 is the local path recorded on
                // success.
                task.execute(params);
            }
        } catch (Throwable th) {
            // rethrowUnchecked always throws, so this throw only gives the statement a form that
            // needs no checked declaration.
            throw rethrowUnchecked(th);
        }
    }

    public void setupPager() {
        // runOnUiThread runs the runnable immediately when already on the UI thread and otherwise
        // queues it.
        runOnUiThread(new UiSetupRunnable(this));
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pager's current item is saved instead of the starting position, so re-creation
        // returns to the page being viewed.
        outState.putInt(decodeString(encodedStrings[8] - 1, -encodedStrings[26], 91), this.pager.getCurrentItem());
        outState.putStringArrayList(decodeString(encodedStrings[25] - 1, 78, 141), this.imagePaths);
        outState.putStringArrayList(decodeString(encodedStrings[8], 78, seedA & 965), this.guids);
    }

    /**
     * Provides one page per image path, each inflated with a zoomable PhotoView, a caption view
     * and a loading spinner.
     */
    public class PhotoPagerAdapter extends PagerAdapter {
        private ArrayList<String> imagePaths;
        private LayoutInflater inflater;

        public PhotoPagerAdapter(ArrayList<String> paths) {
            // The list reference is kept as passed, so getCount follows any later changes to that
            // same list.
            this.imagePaths = paths;
            this.inflater = ImagePagerOtheruserActivity.this.getLayoutInflater();
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        public int getCount() {
            return this.imagePaths.size();
        }

        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = this.inflater.inflate(R.layout.item_pager_image, view, false);
            PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
            TextView text = (TextView) imageLayout.findViewById(R.id.textView_name);
            ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
            // Captions are used only when present and non-empty. When used, the caption list must
            // be at least as long as the path list, or get throws IndexOutOfBoundsException.
            if (!(ImagePagerOtheruserActivity.this.captions == null || ImagePagerOtheruserActivity.this.captions.isEmpty())) {
                text.setText((CharSequence) ImagePagerOtheruserActivity.this.captions.get(position));
            }
            // Each path is loaded as a local file. The default photo is shown while loading and
            // again on error, and PhotoLoadCallback receives this adapter.
            Picasso.with(ImagePagerOtheruserActivity.this).load(new File((String) this.imagePaths.get(position))).placeholder(R.drawable.default_photo).error((int) R.drawable.default_photo).into(imageView, new PhotoLoadCallback(this));
            ((ViewPager) view).addView(imageLayout, 0);
            return imageLayout;
        }

        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so equality of view
            // and key identifies the page.
            return view.equals(object);
        }

        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        public Parcelable saveState() {
            // Returning null means ViewPager stores no adapter state, and restoreState ignores
            // whatever it is given.
            return null;
        }

        public void startUpdate(View container) {
        }

        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE, which makes ViewPager destroy and rebuild every
            // page on notifyDataSetChanged.
            return -2;
        }

        public void finishUpdate(View container) {
        }
    }

    /**
     * Performs the fetch in doInBackground on a worker thread, and onPostExecute hands the
     * resulting status string to showResult on the UI thread.
     */
    public class ImageDownloadTask extends AsyncTask {
        private static final byte[] decodeKey = {56, -12, 15, -69};
        private static int keySeed = 165;
        /**
         * bitmap and pendingPath are set only on a successful fetch, before onPostExecute runs.
         */
        public Bitmap bitmap;
        public String pendingPath;

        ImageDownloadTask() {
        }

        @Override
        protected Object doInBackground(Object... params) {
            return downloadBitmap((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((String) result);
        }

        public static ImagePagerOtheruserActivity getOwner(ImageDownloadTask task) {
            return task.getOuterActivity();
        }

        private ImagePagerOtheruserActivity getOuterActivity() {
            return ImagePagerOtheruserActivity.this;
        }

        protected String downloadBitmap(String... strings) {
            try {
                String url = strings[0];
                String path = strings[1];
                BitmapFactory.Options options = new BitmapFactory.Options();
                // BitmapFactory treats an inSampleSize below 1 as 1, so the image decodes at full
                // size.
                options.inSampleSize = 0;
                // The address passes through HostSetting.rewrite before the connection is opened.
                InputStream in = (InputStream) ((HttpURLConnection) new URL(HostSetting.rewrite(url)).openConnection()).getInputStream();
                if (in == null) {
                    return decodeString(-1, 1, 0).intern();
                }
                // decodeStream returns null for data it cannot decode. bitmap then stays null, and
                // the failure string is returned.
                Bitmap icon = BitmapFactory.decodeStream(in, null, options);
                if (icon != null) {
                    this.bitmap = AppUtils.toCircle(icon);
                }
                if (this.bitmap == null) {
                    return decodeString(-1, 1, 0).intern();
                }
                this.pendingPath = path;
                // The success and failure strings differ only in decodeString's start argument,
                // and showResult compares against the same call.
                return decodeString(-1, 0, 0).intern();
            } catch (Exception e) {
                // Any exception, such as a malformed address or a network error, becomes the
                // failure string instead of escaping the task.
                return decodeString(-1, 1, 0).intern();
            }
        }

        protected void showResult(String result) {
            // Only the success string posts the display runnable, and failure leaves the screen
            // unchanged.
            if (result.equals(decodeString(-1, 0, 0).intern())) {
                ImagePagerOtheruserActivity.this.runOnUiThread(new ResultDisplayRunnable(this));
            }
        }

        // Rebuilds a string from the running differences stored in decodeKey.
        private static String decodeString(int index, int start, int lengthFactor) {
            // The result length is 1 - 3 * lengthFactor. A lengthFactor of 0 yields a
            // one-character string taken from start alone, without reading the table, and any
            // positive lengthFactor makes the array size negative and throws.
            int cursor = index + 4;
            int value = 49 - start;
            int pos = 0;
            byte[] table = decodeKey;
            int length = 1 - lengthFactor * 3;
            byte[] out = new byte[length];
            if (table == null) {
                value = length + -value;
            }
            while (true) {
                out[pos] = (byte) value;
                if (++pos == length) {
                    // The String(byte[], int) constructor takes each character's high byte from
                    // its second argument, so 0 gives characters 0 to 255 from the unsigned bytes.
                    return new String(out, 0);
                }
                cursor++;
                value += -table[cursor];
            }
        }
    }

    // Rebuilds a string from the running differences stored in encodedStrings.
    private static String decodeString(int lengthOffset, int start, int index) {
        // The cursor is advanced before each use, so the first entry read is at index + 5. Each
        // following character equals the previous one minus table[cursor] plus 4. The length is 74
        // - lengthOffset, so an offset of 73 yields only the first character, start + 37.
        int cursor = index + 4;
        int value = start + 37;
        byte[] table = encodedStrings;
        int length = 74 - lengthOffset;
        int pos = 0;
        byte[] out = new byte[length];
        int last = length - 1;
        if (table == null) {
            value = cursor + -value + 4;
        }
        while (true) {
            cursor++;
            out[pos] = (byte) value;
            if (pos++ == last) {
                return new String(out, 0).intern();
            }
            value = value + -table[cursor] + 4;
        }
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable ex) throws T {
        // The cast to T is unchecked and erased, and T is inferred as RuntimeException at the call
        // site, so checked throwables pass through without a throws clause.
        throw (T) ex;
    }

    /**
     * These lifecycle overrides only delegate to Activity and add no behaviour.
     */
    protected void onStart() {
        super.onStart();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onStop() {
        super.onStop();
    }
}
