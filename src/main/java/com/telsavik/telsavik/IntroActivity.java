package com.telsavik.telsavik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsavik.telsavik.ui.flip.GalleryNavigator;
import com.telsavik.telsavik.ui.flip.OneFlingGallery;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import app.core.GalleryItemSelectListener;
import app.core.IntroTouchListener;
import app.core.IntroSignupClickListener;
import app.core.ReflectiveLoader;
import app.core.IntroRefreshTask;
import app.core.SlideAnimationListener;

/**
 * 인트로 화면을 보여주는 액티비티
 */
public class IntroActivity extends Activity {
	
	/** 인트로 이미지를 보여줄 갤러리 어댑터 */
	private ImageAdapter adapter;
	
	/** 인트로 배경 이미지 리소스 ID 목록 */
	public int[] introImages = {R.drawable.intro_1, R.drawable.intro_2, R.drawable.intro_3};
	
	/** 인트로 설명 문구 배열 */
	public String[] descriptions;
	
	/** 인트로 설명 텍스트 */
	public TextView descText;
	
	/** 현재 선택된 인트로 이미지 위치 */
	public int currentIndex = 0;
	
	/** 슬라이드 지연 시간 */
	final long delayMillis = 5000;
	
	/** 인트로 배경 이미지 */
	public ImageView bgImage;
	
	/** 로그인 여부 */
	boolean loggedIn = false;

	/**
	 * onCreate 메소드
	 * @param savedInstanceState the last saved instance state of the Activity, or null if none
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or Android throws, so the window
		// calls stay ahead of the layout.
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_intro);
		
		// Reflection can throw checked exceptions that onCreate cannot declare, so any failure is
		// rethrown unchecked and stops the activity.
		try {
			createDirectories();
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
		
		/**
		 * 로그인 확인용 변수를 지정하기 위해 값을 가져옴
		 */
		int prefIndex = decodeSeed & 0x3f;
		SharedPreferences sp = getSharedPreferences(decodeString(prefIndex, prefIndex, encodedBytes[14]), 0);
		int keyIndex = encodedBytes[12] - 1;
		String firstKey = decodeString(keyIndex, keyIndex | 0x14, encodedBytes[44]);
		String secondKey = decodeString(21, -encodedBytes[9], -encodedBytes[19]);
		
		// Logged in only if both strings exist and the long is non-negative; a missing long reads
		// as -1, which counts as not logged in.
		loggedIn = sp.getString(firstKey, null) != null
				&& sp.getString(secondKey, null) != null
				&& sp.getLong(decodeString(encodedBytes[20], encodedBytes[12] - 1, encodedBytes[6]), -1) >= 0;
		
		// A logged-in user skips the intro, so no views are set up and no auto-slide is posted.
		if (loggedIn) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else {
			setupViews();			
			// handler and autoSlideTask are declared further down, but field initializers run
			// before onCreate, so both already exist here.
			handler.postDelayed(autoSlideTask, delayMillis);
		}
	}
	
	/**
	 * 인트로 화면을 위해 UI 요소를 조작하는 메소드
	 */
	private void setupViews() {
		bgImage = (ImageView) findViewById(R.id.imgBg);
		
		descriptions = getResources().getStringArray(R.array.txtarr_intro_desc);
		descText = (TextView) findViewById(R.id.txtDesc);
		// The string array must have at least one entry, or this throws.
		descText.setText(descriptions[0]);
		
		adapter = new ImageAdapter(this);
		
		OneFlingGallery introGallery = (OneFlingGallery) findViewById(R.id.gallery);
		GalleryNavigator navigator = (GalleryNavigator) findViewById(R.id.navi);
		
		navigator.setSize(introImages.length);
		introGallery.setAdapter(adapter);
		introGallery.setOnItemSelectedListener(new GalleryItemSelectListener(this, navigator));
		introGallery.setOnTouchListener(new IntroTouchListener(this));
        
        findViewById(R.id.txtBtnEnterChat).setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        findViewById(R.id.txtBtnEnterChat).setOnClickListener(new IntroSignupClickListener(this));
	}
	
	@Override
	protected void onDestroy() {
		System.gc();
		// Drops the pending slide so it cannot run on a destroyed activity.
		handler.removeCallbacks(autoSlideTask);
		super.onDestroy();
	}
	
	/**
	 * 필요한 디렉터리를 생성하는 메소드
	 * @throws IllegalAccessException IllegalAccessException 오류를 발생시킬 수 있습니다.
	 * @throws NoSuchFieldException NoSuchFieldException 오류를 발생시킬 수 있습니다.
	 * @throws NoSuchMethodException NoSuchMethodException 오류를 발생시킬 수 있습니다.
	 * @throws InvocationTargetException InvocationTargetException 오류를 발생시킬 수 있습니다.
	 */
	private void createDirectories() throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException,
			InvocationTargetException {
		// get(null) reads a static field, which must hold a String path.
		File dir = new File((String) ReflectiveLoader.loadClass("o.\u0269").getField("\u02cb").get(null));
		
		// listFiles returns null when the path is missing or not a directory; mkdir creates only
		// the last path element, and its result is ignored.
		if (dir.listFiles() == null) {
			dir.mkdir();
		}
		
		dir = new File((String) ReflectiveLoader.loadClass("o.\u0269").getField("\u02cf").get(null));
		
		if (dir.listFiles() == null) {
			dir.mkdir();
		}
		
		dir = new File((String) ReflectiveLoader.loadClass("o.\u0269").getField("\u02ce").get(null));
		
		if (dir.listFiles() == null) {
			dir.mkdir();
		}
	}
	
	/** 핸들러 */
	private Handler handler = new Handler();
	
	/** 갤러리를 자동으로 다음 장으로 넘기는 역할을 하는 태스크 */
	private Runnable autoSlideTask = new IntroRefreshTask(this);
	
	/**
	 * 액티비티의 핸들러를 반환하는 메소드
	 * @param activity 인트로 액티비티
	 * @return 핸들러
	 */
	public static Handler getHandler(IntroActivity activity) {
		return activity.handler;
	}
	
	/**
	 * 액티비티의 자동 슬라이드 태스크를 반환하는 메소드
	 * @param activity 인트로 액티비티
	 * @return 자동 슬라이드 태스크
	 */
	public static Runnable getAutoSlideTask(IntroActivity activity) {
		return activity.autoSlideTask;
	}
	
	/**
	 * 다음 장으로 넘기는 메소드
	 * @param param 인트로 액티비티
	 */
	public static void advanceSlide(IntroActivity param) {
		param.slideToNext();
	}
	
	/**
	 * 갤러리를 애니메이션과 함께 다음 장으로 넘기는 메소드
	 */
	private void slideToNext() {
		OneFlingGallery gallery = (OneFlingGallery) findViewById(R.id.gallery);
		// getSelectedItemPosition returns -1 when nothing is selected, which gives 0 here.
		int nextPos = gallery.getSelectedItemPosition() + 1;
		Animation bgAnimation = null;
		
		// Wraps after the last image; with 3 images, position 2 goes to 0.
		if (nextPos >= introImages.length) {
			nextPos = 0;
		}
		
		// The gallery slides in from one parent width to the right over 500 ms.
		bgAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		bgAnimation.setDuration(500);
		
		bgAnimation.setInterpolator(new AccelerateInterpolator());
		bgAnimation.setAnimationListener(slideListener);
		gallery.startAnimation(bgAnimation);
		gallery.setSelection(nextPos);
		
		// The background moves from its place to one parent width to the left.
		bgAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		bgAnimation.setDuration(500);
		bgAnimation.setInterpolator(new AccelerateInterpolator());
		bgImage.setVisibility(View.VISIBLE);
		bgImage.startAnimation(bgAnimation);
		bgImage.setVisibility(View.GONE);
	}
	
	/** 슬라이드 동작을 담당하는 리스너 */
	Animation.AnimationListener slideListener = new SlideAnimationListener(this);
	
	/**
	 * 이미지 어댑터
	 */
	public class ImageAdapter extends BaseAdapter {
		/** context */
		private Context context;
		
		/**
		 * 새로운 ImageAdapter를 생성합니다.
		 * @param context 콘텍스트
		 */
		public ImageAdapter(Context context) {
			this.context = context;
		}
		
		@Override
		public int getCount() {
			return introImages.length;
		}

		@Override
		public Object getItem(int position) {
			return introImages[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is never reused, so every call builds a new ImageView.
			ImageView imageView = new ImageView(context);
			
			try {
				imageView.setImageResource(introImages[position]);
			} catch(OutOfMemoryError err) {
				System.gc();
				try {
					imageView.setImageResource(introImages[position]);
				} catch(OutOfMemoryError retryErr) {
					// Memory is still short, so the view is shown without its image.
				}
			}
			
			imageView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			return imageView;
		}
	}
	/** 문자열 복원용 데이터 */
	private static final byte[] encodedBytes = {108, 43, -83, 29, -4, -16, 11, 11, -19, -7, -8, 6, 1, -15, 10, -10, 42, -56, 35, -9, 17, 13, -10, -1, -7, -9, 16, -13, 1, -8, 18, -11, 19, -23, -53, 60, -13, 11, -9, -59, 35, 31, -4, -11, 3, -9};
	/** 문자열 복원용 시드 */
	private static int decodeSeed = 76;
	
	/**
	 * encodedBytes의 차분 값을 누적해 문자열을 복원하는 메소드
	 */
	private static String decodeString(int offset, int start, int lengthParam) {
		// The first byte is start + 65, and each next byte adds source[index] + 2. For example,
		// start 3 gives 68, and a delta of -2 repeats it.
		int value = start + 65;
		int index = offset + 4;
		byte[] source = encodedBytes;
		int count = 0;
		// lengthParam must be below 16; a length of 0 still writes result[0] and throws.
		int length = 16 - lengthParam;
		byte[] result = new byte[length];
		if (source == null) {
			index++;
			value = value + length + 2;
		}
		
		while (true) {
			result[count] = (byte) value;
			count++;
			if (count == length) {
				// Hibyte 0 maps each byte to a char from 0 to 255; intern returns the shared
				// instance.
				return new String(result, 0).intern();
			}
			
			byte delta = source[index];
			index++;
			value = value + delta + 2;
		}
	}
	
	/**
	 * 검사 예외를 감싸지 않고 그대로 다시 던지는 메소드
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException, so a checked exception passes undeclared. The return
		// type only lets callers write "throw", and nothing is ever returned.
		throw (T) thrown;
	}
}
