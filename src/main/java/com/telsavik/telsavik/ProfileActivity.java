/*
 * Shows another user's profile, read-only, from values passed in the launching Intent. onCreate
 * marks the main screen's instance as paused and calls a reflectively loaded static method with
 * the application context, keeping its result. It then reads the extras and fills the views, and
 * any throwable from these steps is rethrown unchecked. Age and country are shown by index into
 * label arrays whose entry 0 is the not-available label. openImageViewer opens a pager activity on
 * the single photo path, passing the contact id.
 */
package com.telsavik.telsavik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconTextView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;

import app.core.ProfileClickListener;
import app.core.ProfileFinishClickListener;
import app.core.ReflectiveLoader;

public class ProfileActivity extends Activity {
	
	String nickname;
	String statusText = null;
	boolean isMale;
	String photoPath;
	String sourceTag;
	/**
	 * Defaults to 0 when the extra is absent; openImageViewer forwards this field to the viewer.
	 */
	public long contactId;
	boolean callsEnabled;
	
	/**
	 * Holds whatever the reflectively invoked static method returns for the application context.
	 */
	Object pluginHandle;

	AlertDialog dialog = null;
	
	TextView maleToggle;
	TextView femaleToggle;
	ImageView genderIcon;
	ImageView photoView;
	
	/**
	 * Age labels map index i (1 and up) to i + minAge, so index 1 shows "16" and index 84 shows
	 * "99".
	 */
	final int minAge = 15;
	final int ageCount = 85;
	String[] ageLabels;
	/**
	 * bindViews indexes ageLabels with this, so a value outside 0..84 throws
	 * ArrayIndexOutOfBoundsException there.
	 */
	int ageIndex;
	String[] countryNames;
	/**
	 * Index into the countries resource array, where entry 0 is replaced by the not-available
	 * label.
	 */
	int countryIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Every step sits in one try so that checked throwables, including those from reflection,
		// can leave through sneakyThrow without being declared.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_profile);
			
			try {
				// Errors are swallowed so that a missing or failing main instance does not stop
				// the profile from opening.
				MainActivity.getInstance().paused = true;
			} catch (Exception e) {}
			
			Context ctx = getApplicationContext();
			// Reflective call; the cause of the invocation failure is rethrown
			try {
				// Passing null to invoke calls the method statically. If it throws, getCause
				// unwraps the method's own exception; if a throwable has no cause, throwing null
				// raises a NullPointerException instead.
				pluginHandle = ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02ca", Context.class).invoke(null, ctx);
			} catch (Throwable e) {
				throw e.getCause();
			}
			
			// The extras must be read before bindViews, because every view value comes from these
			// fields.
			loadIntentExtras();
			bindViews();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Absent extras give null strings, male and calls-enabled both true, indices 0 and contactId
	 * 0.
	 */
	private void loadIntentExtras() throws ClassNotFoundException {
		nickname = getIntent().getStringExtra(decodeString(encodedStrings[43], encodedStrings[43], 32));
		isMale = getIntent().getBooleanExtra(decodeString(encodedStrings[43], encodedStrings[47], 106), true);
		ageIndex = getIntent().getIntExtra(decodeString(encodedStrings[43], encodedStrings[12], encodedStrings[12] | 0x72), 0);
		countryIndex = getIntent().getIntExtra(decodeString(encodedStrings[43], encodedStrings[20], encodedStrings[20] | 0x57), 0);
		callsEnabled = getIntent().getBooleanExtra(decodeString(encodedStrings[43], encodedStrings[8], encodedStrings[128] - 1), true);
		statusText = getIntent().getStringExtra(decodeString(encodedStrings[43], encodedStrings[0], encodedStrings[0] | 0x80));
		photoPath = getIntent().getStringExtra(decodeString(encodedStrings[43], encodedStrings[0], encodedStrings[0] | 0x44));
		sourceTag = getIntent().getStringExtra(decodeString(encodedStrings[43], encodedStrings[0], encodedStrings[0] | 0x44));
		contactId = getIntent().getLongExtra(decodeString(encodedStrings[43], encodedStrings[4], encodedStrings[20]), 0L);
		
		// The array is created reflectively from a class name given by decodeString; the cast
		// succeeds only if that class is String, and otherwise throws ClassCastException.
		ageLabels = (String[]) Array.newInstance(Class.forName(decodeString(encodedStrings[40], encodedStrings[8], encodedStrings[84])), ageCount);
		ageLabels[0] = getString(R.string.lbl_NA);
		for (int i = 1; i < ageCount; i++)
			ageLabels[i] = String.valueOf(i + minAge);
		
		countryNames = getResources().getStringArray(R.array.countries);
		// Overwrites entry 0, so countryIndex 0 shows the not-available label.
		countryNames[0] = getString(R.string.lbl_NA);
	}
	
	private void bindViews() {
		((EmojiconTextView) findViewById(R.id.txtNickname)).setText(nickname);
		// Picasso shows the default photo while loading and when the file cannot be loaded; a null
		// photoPath makes the File constructor throw a NullPointerException first.
		Picasso.with(this).load(new File(photoPath)).placeholder(R.drawable.default_photo).error(R.drawable.default_photo).into((ImageView) findViewById(R.id.imgPhoto));
		// A null or whitespace-only status falls back to the not-available label.
		if (statusText != null && statusText.trim().length() != 0)
			((EmojiconTextView) findViewById(R.id.txtStatus)).setText(statusText);
		else
			((EmojiconTextView) findViewById(R.id.txtStatus)).setText(R.string.lbl_NA);
		updateCallsStatus();
		photoView = (ImageView) findViewById(R.id.imgPhoto);
		photoView.setOnClickListener(new ProfileClickListener(this));
		femaleToggle = (TextView) findViewById(R.id.txtToggleFemale);
		maleToggle = (TextView) findViewById(R.id.txtToggleMale);
		genderIcon = (ImageView) findViewById(R.id.imgGender);
		// Needs femaleToggle, maleToggle and genderIcon assigned just above, or it throws a
		// NullPointerException.
		updateGenderToggle();
		((TextView) findViewById(R.id.txtAge)).setText(ageLabels[ageIndex]);
		((TextView) findViewById(R.id.txtCountry)).setText(countryNames[countryIndex]);
		findViewById(R.id.imgBtnBack).setOnClickListener(new ProfileFinishClickListener(this));
	}
	
	private void updateCallsStatus() {
		TextView leText = (TextView) findViewById(R.id.txtCallsEnabled);
		ImageView leImg = (ImageView) findViewById(R.id.imgCallsEnabled);
		if (callsEnabled) {
			leText.setText(R.string.lbl_Calls_enabled);
			leImg.setImageResource(R.drawable.icon_call_enabled);
		} else {
			leText.setText(R.string.lbl_Calls_disabled);
			leImg.setImageResource(R.drawable.icon_call_disabled);
		}
	}
	
	/**
	 * The toggle for the current gender is disabled and the other one enabled, with the matching
	 * icon shown.
	 */
	private void updateGenderToggle() {
		if (isMale) {
			femaleToggle.setEnabled(true);
			maleToggle.setEnabled(false);
			genderIcon.setImageResource(R.drawable.icon_male);
		} else {
			femaleToggle.setEnabled(false);
			maleToggle.setEnabled(true);
			genderIcon.setImageResource(R.drawable.icon_female);
		}
	}

	/**
	 * Builds one-element lists: one photo path and a continue-button type of a single space,
	 * starting at position 0.
	 */
	public void openImageViewer(Context context, long contactId, String from, String btnType) {
		ArrayList<String> paths = new ArrayList<String>();
		ArrayList<String> continueButtonTypes = new ArrayList<String>();
		continueButtonTypes.add(" ");
		paths.add(photoPath);
		Intent intent = new Intent(context, ImagePagerOtheruserActivity.class);
		intent.putExtra(ImagePagerOtheruserActivity.imagesKey, paths);
		intent.putExtra(ImagePagerOtheruserActivity.positionKey, 0);
		intent.putExtra(decodeString(encodedStrings[47], encodedStrings[43], 43), continueButtonTypes);
		intent.putExtra(decodeString(encodedStrings[113], encodedStrings[40], -encodedStrings[1]), this.contactId);
		intent.putExtra("fromview", decodeString(encodedStrings[20], encodedStrings[113], encodedStrings[9]));
		// FLAG_ACTIVITY_NEW_TASK lets the viewer start even when the given context is not an
		// Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	private static final byte[] encodedStrings;
	private static int decodeKey;
	
	// Decodes an obfuscated string from the encoded table
	private static String decodeString(int v, int v2, int v3) {
		int key = 112 - v;
		int keySub = 134 - v3;
		int byteOffset = 17 - v2;
		byte[] encoded = encodedStrings;
		byte[] bytes = new byte[byteOffset];
		int lastIndex = byteOffset - 1;
		int val;
		if (encoded == null) {
			val = -lastIndex + 2;
			key += val;
		}
		int byteCount = 0;
		while (true) {
			bytes[byteCount] = (byte) key;
			if (byteCount++ == lastIndex) break;
			val = -encoded[++keySub] + 2;
			key += val;
		}
		return new String(bytes, 0).intern();
	}
	
	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so any throwable passes through undeclared; the
		// RuntimeException return type lets callers write throw sneakyThrow(t).
		throw (T) thrown;
	}
	
	static {
		// Set during class initialization, before any instance method can call decodeString.
		encodedStrings = new byte[] { 3, -97, 52, 48, 8, -18, 28, -18, 1, 21, -17, 1, 4, 22, -12, -4, 14, 8, -18, 28, 0, -4, 4, 8, -8, -3, 12, 1, -17, 8, -18, 28, -8, -8, 8, 14, -9, 9, -10, 11, 6, -7, 12, 5, -13, 9, 2, 7, 8, -18, 28, -2, -10, -4, 9, -4, 4, -5, 28, -8, -3, 12, 1, -17, 8, -18, 28, -8, -2, 14, -4, 4, 8, -15, 17, -17, 14, 8, -18, 28, -2, 4, -9, 2, 15, -4, -7, 15, 1, -8, 9, 3, -2, 14, -4, 4, 3, 1, -13, 21, -6, -1, -5, 8, -18, 28, -13, 7, 8, -6, -1, 15, -10, 10, 0, 5, 11, -1, -1, 9, 11, -19, 23, 53, -60, 13, -11, 9, 59, -35, -31, 4, 11, -3, 9, 8, -18, 28, 0, -13, 9, 2, 7 };
		decodeKey = 194;
	}
}
