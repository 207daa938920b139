/*
 * Shows a swipeable, zoomable gallery of local image files passed in the launching intent, with a
 * title built from a position counter and the list size. onCreate first obtains a helper object
 * through a reflectively loaded class. It then reads image paths, optional names, ids and a start
 * position from the extras, and saved state replaces the position, paths and ids.
 * ImagePagerAdapter builds one page per path and loads each file into a PhotoView with Picasso,
 * while page changes and the back button go to listener classes that are given the activity.
 * onSaveInstanceState writes the same three keys that onCreate reads back, so both sides must
 * build their keys with identical decode calls.
 */
package com.telsavik.telsavik;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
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
import java.util.ArrayList;

import app.core.CloseButtonListener;
import app.core.PageChangeListener;
import app.core.PicassoImageCallback;
import app.core.ReflectiveLoader;

import uk.co.senab.photoview.PhotoView;

public class SingleImagePagerOtheruserActivity extends Activity {
	String tag = SingleImagePagerOtheruserActivity.class.getSimpleName();

	ViewPager pager;
	ImagePagerAdapter adapter;
	int currentIndex;
	
	/**
	 * Read only by decode, which builds the bundle keys and the title separator from it at
	 * runtime, so changing any byte changes those keys.
	 */
	private static final byte[] encodedData = { 17, -83, -128, -67,
            -3, -23, 15, -19, 22, -19, -5, 0, -14, 7, -15, 2, -5,
            -22, 17, -21, -5, -28, 25, 6, -3, -17, 10, -16, -9, 0, -16, 2,
            -6, -5, -3, 11, -23, 4, -1, 3, -22, 17, -21, -5, -28, 25, 6,
            -3, 75, -13, -74 };
	private static int decodeKey = 246;
	private static int decodeOffset = 1;
	
	
	PopupWindow popupWindow = null;
	static String cachedText = "";
	public String subject;
    static InputStream inputStream = null;
    public ArrayList<String> images = new ArrayList<>();
    public static String imagesKey = "images";
    public static String positionKey = "position";
    public ArrayList<String> guids;
    boolean showOptionMenu = false;
    public int counter = 0;
    ArrayList <String> names;
    Object reflectedObject;
    Boolean flag = false;
    
    View contentView;

    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_image_pager);
		Bundle bundle = getIntent().getExtras();
		contentView = this.getWindow().getDecorView().findViewById(android.R.id.content);
		
		// Obtain the helper object from the dynamically loaded class
		try {
		    // The class is loaded by name through ReflectiveLoader, then its public method taking
		    // a single Context is looked up; invoking it with a null target requires that method
		    // to be static.
		    Class c0 = ReflectiveLoader.loadClass("o.\ufef3");
		    java.lang.reflect.Method m = c0.getMethod("ˊ", new Class[] { Context.class });
		    Object[] args = new Object[] { this} ;

		    // If anything here fails, onCreate stops before the pager is set up, so no page is
		    // shown.
		    reflectedObject = m.invoke(null, args);
		} catch (Throwable th) {
		    // Rethrows the cause carried by the reflective failure rather than the wrapper, or the
		    // failure itself when it carries no cause.
		    // rethrow never returns, and the throw only satisfies the compiler.
		    throw rethrow(th.getCause() != null ? th.getCause() : th);
		}

		// The title below is only set when this list is non-null and non-empty, but the adapter
		// receives the list as it is.
		images = bundle.getStringArrayList((imagesKey));
		// Names are optional; instantiateItem uses them only when the list is non-empty and
		// indexes them by page position.
		names = bundle.getStringArrayList((decode(encodedData[26], encodedData[26] - 2, -encodedData[7])));
		guids = bundle.getStringArrayList(("image_guid"));
		// Defaults to the first page when the extra is absent.
		currentIndex = bundle.getInt((positionKey), 0);
		showOptionMenu = bundle.getBoolean("optionmenu", false);
		// After recreation the saved values replace the intent's, so a page the user swiped to
		// survives rotation.
		if (savedInstanceState != null) {
			currentIndex = savedInstanceState.getInt((decode((decodeKey & 0x28), encodedData[26], 44)));
			images = savedInstanceState.getStringArrayList((decode(encodedData[11], -encodedData[10], -encodedData[10] + 3)));
			guids = savedInstanceState.getStringArrayList((decode(encodedData[11], -encodedData[28], -encodedData[28] | 22)));
		}
    	pager = (ViewPager) findViewById(R.id.pager);
    	titleView = (TextView)findViewById(R.id.txtvTitle);
		int pos = currentIndex;
		adapter = new ImagePagerAdapter(images);
		pager.setAdapter(adapter);
		// The adapter is attached first so the pager has pages to select.
		pager.setCurrentItem(pos);
		// The counter is 1-based: a start position of 2 shows 3.
		int title = pos+1;
		currentPosition = pos;
    	if (images != null && !images.isEmpty()) {
			titleView.setText("    " + title+(decode(-encodedData[1], encodedData[11], encodedData[11])) + images.size());
			Drawable draw = null;
			// Passing a null drawable clears the pager background.
			pager.setBackgroundDrawable(draw);
    	}
		pager.setOnPageChangeListener(new PageChangeListener(this));
		
		findViewById(R.id.imgBtnBack).setOnClickListener(new CloseButtonListener(this));
        }
    public int currentPosition;
    public  TextView titleView;
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the pager's live item rather than currentIndex, which only holds the start page.
		outState.putInt((decode((decodeKey & 0x28), encodedData[26], 44)), pager.getCurrentItem());
		outState.putStringArrayList((decode(encodedData[11], -encodedData[10], -encodedData[10] + 3)), images);
		outState.putStringArrayList((decode(encodedData[11], -encodedData[28], -encodedData[28] | 22)), guids);
	}
	
	public class ImagePagerAdapter extends PagerAdapter {

		private LayoutInflater inflater;
		private ArrayList<String> items;

		/**
		 * Keeps a reference to the caller's list, not a copy.
		 */
		ImagePagerAdapter(ArrayList<String> imageList) {
			items = imageList;
			inflater = getLayoutInflater();
		}
		
		/**
		 * Removes the same view that instantiateItem added and returned as the page key.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return items.size();
		}

		/**
		 * The layout is inflated without attaching it (false) and then added by hand, because the
		 * pager expects instantiateItem to add the view itself.
		 */
		@Override
		public Object instantiateItem(ViewGroup view, final int position) {

			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
			final TextView txv = (TextView) imageLayout.findViewById(R.id.textView_name);
			final ProgressBar spinner = (ProgressBar)imageLayout.findViewById(R.id.loading);
			// Names share the page index with items, so a non-empty names list must be at least as
			// long as images.
			if(names != null && (!names.isEmpty()))
			 txv.setText(names.get(position));
			File file = new File(items.get(position));
			
			// Picasso loads the file asynchronously, showing default_photo while loading and on
			// error; the callback receives the adapter, since this refers to ImagePagerAdapter
			// here.
			Picasso.with(SingleImagePagerOtheruserActivity.this)
			.load(file)
			.placeholder( R.drawable.default_photo )
			.error( R.drawable.default_photo )
			.into(imageView, new PicassoImageCallback(this));
			
    		
			((ViewPager) view).addView(imageLayout, 0);

			return imageLayout;
		}

		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The returned page view is itself the key object, so equality of view and key is
			// enough.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// With no adapter state saved, restoreState has nothing to restore.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
		
		@Override
		public int getItemPosition(Object object) {
		    // Reporting every page as gone makes notifyDataSetChanged rebuild all pages instead of
		    // keeping stale ones.
		    return POSITION_NONE;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	// Decodes a string from the encoded byte table
	private static String decode(int param0, int param1, int param2) {
		// The result has param1 + 4 characters: the first is 115 - param0, and each next one adds
		// the table byte read from index 48 - param2 onward, plus 4.
		int length = param1 + 4;
		byte[] b = new byte[length];
		byte[] localObject = encodedData;
		int i = 48 - param2;
		int j = 0;
		int k = 115 - param0;
		if (localObject == null) {
			i++;
			k = k + length + 4;
		}
		while (true) {
			b[j] = ((byte) k);
			if (++j == length)
				return new String(b, 0).intern();
			k = k + localObject[i] + 4;
			i++;
		}

	}

	// Rethrows a checked throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is erased at runtime, so the original throwable leaves unchanged, checked or
		// not; the RuntimeException return type lets callers write throw rethrow(...).
		throw (T) thrown;
	}
}
