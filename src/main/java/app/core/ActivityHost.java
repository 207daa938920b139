/*
 * Profile settings screen that shows the user's current values and sends each change to a server
 * before keeping it locally. Views are bound in setupViews, and onClick opens a dialog per row
 * whose buttons go to separate listener classes that receive this fragment. The inner AsyncTask
 * classes all follow one pattern: show a progress dialog, post form fields through
 * AppUtils.postForm on a worker thread, then on the UI thread check a JSON result code. If that
 * code is 1, they copy the value into MainActivity, refresh the row and commit it to
 * SharedPreferences. Every string key, URL and preference name is rebuilt at run time by a
 * per-class decodeString over that class's byte table.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.telsavik.telsavik.MainActivity;
import com.telsavik.telsavik.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Shares state with MainActivity: the activity's fields hold both the displayed values and the
 * pending ones, such as currentAge and currentCountry, that the tasks read and write.
 */
public class ActivityHost extends Fragment implements View.OnClickListener {
	
	/**
	 * Step table read by the outer decodeString; some of its entries are also passed as arguments
	 * to decodeString calls in this class.
	 */
	private final static byte [] encodedData = {69, -113, 66,
		21, -2, 8, -22, -3, 5, -17, 21, 11, -19, 23, 53, -60, 13, -11, 9, 59, -35, -31, 4, 11, -3, 9};
	private static int appVersion = 162;

	/**
	 * Set in onCreateView, so every method here depends on onCreateView having run first.
	 */
	MainActivity activity;
	/**
	 * Assigned in onViewCreated before setupViews runs; all row lookups go through it.
	 */
	View rootView;
	/**
	 * Built once on the first status tap and reused afterwards, so statusInput keeps pointing at
	 * that same dialog's edit field.
	 */
	AlertDialog statusDialog = null;
	/**
	 * Read by readStatus; it stays null until the status dialog has been created at least once.
	 */
	EmojiconEditText statusInput;
	TextView maleToggle, femaleToggle;
	ImageView imgGender;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast ties this fragment to MainActivity; hosting it in any other activity fails here
		// with ClassCastException.
		activity = (MainActivity) getActivity();
		return inflater.inflate(R.layout.fragment_profile, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Stored before setupViews because each update method looks up its views through rootView.
		rootView = view;
		setupViews();
	}

	// setup listener for views
	private void setupViews() {
		// All reflective lookups in here throw checked exceptions; the catch passes them on
		// unchanged through rethrow.
		try {
			((EmojiconTextView) rootView.findViewById(R.id.txtNickname))
					.setText(activity.accessToken);

			rootView.findViewById(R.id.imgPhoto).setOnClickListener(this);
			Bitmap bmp = null;
			// The path comes from a static String field read reflectively from the class loaded by
			// ReflectiveLoader. A null bitmap leaves the layout's default photo in place.
			bmp = AppUtils.decodeSampledBitmap((String) ReflectiveLoader.loadClass("o.\u0269").getField("\u02bc").get(null),
					0);
			if (bmp != null)
				((ImageView) rootView.findViewById(R.id.imgPhoto))
					.setImageBitmap(bmp);

			rootView.findViewById(R.id.layoutBtnStatus).setOnClickListener(this);
			// A null or whitespace-only deviceId shows the hint text instead of an empty status
			// line.
			if (activity.deviceId == null || activity.deviceId.trim().length() == 0)
				((EmojiconTextView) rootView.findViewById(R.id.txtStatus))
						.setText(R.string.hint_status_msg);
			else
				((EmojiconTextView) rootView.findViewById(R.id.txtStatus))
						.setText(activity.deviceId);

			rootView.findViewById(R.id.layoutBtnProfileVisible)
					.setOnClickListener(this);
			updateProfileVisible();

			rootView.findViewById(R.id.layoutBtnCallsEnabled).setOnClickListener(
					this);
			updateCallsEnabled();

			rootView.findViewById(R.id.layoutBtnNotiEnabled).setOnClickListener(
					this);
			updateNotiEnabled();

			// The gender toggles are kept in fields because updateGender re-enables them after
			// every successful GenderUpdateTask.
			femaleToggle = (TextView)rootView.findViewById(R.id.txtToggleFemale);
			femaleToggle.setOnClickListener(this);

			maleToggle = (TextView)rootView.findViewById(R.id.txtToggleMale);
			maleToggle.setOnClickListener(this);
			imgGender = (ImageView)rootView.findViewById(R.id.imgGender);

			// Needs femaleToggle, maleToggle and imgGender, so it must run after the three lookups
			// above.
			updateGender();

			// ageOptions is indexed by savedAge, so savedAge must lie within the array's bounds or
			// this throws.
			rootView.findViewById(R.id.layoutBtnAge).setOnClickListener(this);
			((TextView) rootView.findViewById(R.id.txtAge))
					.setText(activity.ageOptions[activity.savedAge]);

			// Like the age row, savedCountry must be a valid index into countryNames.
			rootView.findViewById(R.id.layoutBtnCountry).setOnClickListener(this);
			((TextView) rootView.findViewById(R.id.txtCountry))
					.setText(activity.countryNames[activity.savedCountry]);

			// updateLock is package-visible and can be called again by the lock dialog's handlers
			// to refresh this label.
			rootView.findViewById(R.id.layoutBtnLock).setOnClickListener(this);
			updateLock();
		} catch (Throwable t) {
			// rethrow never returns normally; writing throw here only satisfies the compiler's
			// flow analysis.
			throw rethrow(t);
		}
	}

	// update profile visible attribute
	private void updateProfileVisible() {
		// Called at setup and again by ProfileVisibleUpdateTask after the server accepts a change.
		TextView profileVisible = (TextView) rootView
				.findViewById(R.id.txtProfileVisible);
		ImageView imgProfileVisible = (ImageView) rootView
				.findViewById(R.id.imgProfileVisible);
		// showAvatars picks both the label and the icon, so the two always match.
		if (activity.showAvatars) {
			profileVisible.setText(R.string.lbl_Profile_visible);
			imgProfileVisible
					.setImageResource(R.drawable.icon_profile_visible);
		} else {
			profileVisible.setText(R.string.lbl_Profile_hidden);
			imgProfileVisible.setImageResource(R.drawable.icon_profile_hidden);
		}
	}

	// update calls enabled attribute
	private void updateCallsEnabled() {
		TextView callsEnabled = (TextView) rootView
				.findViewById(R.id.txtCallsEnabled);
		ImageView imgCallsEnabled = (ImageView) rootView
				.findViewById(R.id.imgCallsEnabled);
		// showBadges drives the calls row in the same way that showAvatars drives the profile row.
		if (activity.showBadges) {
			callsEnabled.setText(R.string.lbl_Calls_enabled);
			imgCallsEnabled.setImageResource(R.drawable.icon_call_enabled);
		} else {
			callsEnabled.setText(R.string.lbl_Calls_disabled);
			imgCallsEnabled.setImageResource(R.drawable.icon_call_disabled);
		}
	}

	// update noti enabled attribute
	private void updateNotiEnabled() {
		TextView notiEnabled = (TextView) rootView
				.findViewById(R.id.txtNotiEnabled);
		// This row has only a label; playSounds selects its text.
		if (activity.playSounds) {
			notiEnabled.setText(R.string.lbl_Notifications_enabled);
		} else {
			notiEnabled.setText(R.string.lbl_Notifications_disabled);
		}
	}

	private void updateGender() {
		// soundEnabled true shows the male icon and disables the male toggle, so only the other
		// option can be tapped. A successful GenderUpdateTask flips this state.
		if (activity.soundEnabled) {
			femaleToggle.setEnabled(true);
			maleToggle.setEnabled(false);
			imgGender.setImageResource(R.drawable.icon_male);
		} else {
			femaleToggle.setEnabled(false);
			maleToggle.setEnabled(true);
			imgGender.setImageResource(R.drawable.icon_female);
		}
	}

	// update lock display
	final void updateLock() {
		TextView txtLockState = (TextView) rootView
				.findViewById(R.id.txtLock);
		// The label offers the opposite action: unlock when a passcode is set, lock otherwise.
		if (activity.passcodeEnabled) {
			txtLockState.setText(R.string.lbl_unlock);
		} else {
			txtLockState.setText(R.string.lbl_lock);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			// Cancelled pickers return a result other than RESULT_OK and are ignored.
			if (resultCode == Activity.RESULT_OK) {
				// image handed back as a content URI
				if (requestCode == 11) {
					Uri selectedImageUri;
					selectedImageUri = data.getData();
					// The chosen image is first scaled, cropped and saved locally by savePhoto.
					// The same URI is then resolved through the content resolver to get a path for
					// uploadPhoto.
					savePhoto(AppUtils.getPathFromUri(activity, selectedImageUri));
					String[] filePath;
					selectedImageUri = data.getData();
					// The projection array's element type and its one column name are both rebuilt
					// by decodeString from entries of encodedData.
					int n = -encodedData[7];
					filePath = (String[]) Array.newInstance(Class
							.forName(decodeString(n, (n << 2), (n << 2) - 5).intern()), 1);
					n = -encodedData[4];
					filePath[0] = decodeString(n, (n - 1), -encodedData[7]).intern();
					// The query returns a row for the chosen URI; the path is read from its first
					// row under the same column name used in the projection.
					Cursor cursor = getActivity().getApplicationContext()
							.getContentResolver().query(selectedImageUri, filePath,
									null, null, null);
					cursor.moveToFirst();
					// getColumnIndex returns -1 when the column is missing, and getString(-1) then
					// fails; that failure goes to rethrow.
					int columnIndex = cursor.getColumnIndex(filePath[0]);
					String picturePath = cursor.getString(columnIndex);
					cursor.close();
					uploadPhoto(picturePath);
				// image stored at the preset capture path
				} else if (requestCode == 12) {
					// For a camera capture the image already sits at a path held in a reflectively
					// read static field, so no query is needed.
					String picturePath = (String)ReflectiveLoader.loadClass("o.\u0269").getField("\u141d").get(null);
					uploadPhoto(picturePath);
				}
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	private void savePhoto(String imagePath) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
		Bitmap origBmp, scaledBmp, croppedBmp;
		// p is both the sampling bound passed to decodeSampledBitmap and the base of the scale
		// target: p * 3 / 5 = 1000 * 3 / 5 = 600 pixels.
		int w, h, p = 1000;

		origBmp = AppUtils.decodeSampledBitmap(imagePath, p);
		if (origBmp == null) {
			Toast.makeText(activity,
					R.string.msg_err_image,
					Toast.LENGTH_SHORT).show();
			return;
		}
		w = origBmp.getWidth();
		h = origBmp.getHeight();
		// The longer side is scaled to 600. A 1200x800 image takes the width branch; a square
		// image takes the height branch.
		if (w > h)
			scaledBmp = AppUtils.scaleToWidth(origBmp, p * 3 / 5, true);
		else
			scaledBmp = AppUtils.scaleToHeight(origBmp, p * 3 / 5, true);
		if (scaledBmp == null) {
			Toast.makeText(activity,
					R.string.msg_err_image,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Cropping after scaling leaves a square whose side is the shorter scaled edge. A null
		// result skips the write, but scaledBmp is still recycled.
		croppedBmp = AppUtils.cropToSquare(scaledBmp);
		if (croppedBmp != null) {
			// The output path is another reflectively read static field; the same field is passed
			// as an argument in uploadPhoto.
			File cropFile = new File((String) ReflectiveLoader.loadClass("o.\u0269").getField("\u02bb").get(null));
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(cropFile);
				// Quality 100 is the highest JPEG setting; compress writes straight into the file
				// stream.
				croppedBmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} catch (Exception e) {
				Toast.makeText(activity,
						R.string.msg_err_image,
						Toast.LENGTH_SHORT).show();
				return;
			} finally {
				// The stream is closed on both the success path and the early error return; close
				// errors are swallowed.
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
					}
				}
			}
			// Bitmaps are recycled only once they are no longer needed. The early return in the
			// catch skips both recycle calls.
			croppedBmp.recycle();
		}
		// On the crop-failure path this is the only bitmap freed, because origBmp is not recycled
		// anywhere in this method.
		scaledBmp.recycle();
	}

	final boolean readStatus() {
		// deviceId is overwritten before the blank check, so a blank entry still replaces the
		// stored value even though false is returned.
		activity.deviceId = statusInput.getText().toString();
		// Whitespace-only input counts as empty; focus goes back to the field so the user can
		// correct it.
		if (activity.deviceId.trim().length() == 0) {
			Toast.makeText(activity,
					R.string.msg_err_status_msg,
					Toast.LENGTH_SHORT).show();
			statusInput.requestFocus();
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		try {
			int n;
			switch (v.getId()) {
			// edit photo
			case R.id.imgPhoto:
				CharSequence[] images;
				// Builds a two-slot array whose element type is resolved by name through
				// Class.forName, then fills it with the two menu labels.
				n = -encodedData[7];
				images = (CharSequence[]) Array.newInstance(Class
						.forName(decodeString(n, (n << 2), (n << 2) - 5).intern()), 2);
				images[0] = getResources().getString(R.string.mnu_select_image);
				images[1] = getResources().getString(R.string.mnu_take_photo);
				AlertDialog.Builder b = new AlertDialog.Builder(activity);
				// The listener is given this fragment so the chosen item can start the matching
				// activity; results come back through onActivityResult with codes 11 or 12.
				b.setItems(images, new ImageChoiceListener(this));
				b.show();
				break;
			// female toggle
			case R.id.txtToggleFemale:
				// The Boolean argument becomes GenderUpdateTask.male: false for the female toggle
				// and true for the male toggle.
				new GenderUpdateTask().execute(new Boolean[] { false });
				break;
			// male toggle
			case R.id.txtToggleMale:
				new GenderUpdateTask().execute(new Boolean[] { true });
				break;
			// set Age
			case R.id.layoutBtnAge:
				// currentAge is a working copy that the dialog can change; savedAge is updated
				// only after AgeUpdateTask gets result code 1.
				activity.currentAge = activity.savedAge;
				AlertDialog.Builder b3 = new AlertDialog.Builder(activity);
				b3.setTitle(R.string.title_age);
				// Not cancelable, so the dialog closes only through its Cancel or Save buttons and
				// their listeners.
				b3.setCancelable(false);
				b3.setSingleChoiceItems(activity.ageOptions, activity.savedAge,
						new DialogChoiceListener(this));
				b3.setNegativeButton(getResources().getString(R.string.btn_cancel),
						new AgeCancelClickListener(this));
				b3.setPositiveButton(getResources().getString(R.string.btn_save),
						new AgeSaveClickListener(this));
				b3.show();
				break;
			// set country
			case R.id.layoutBtnCountry:
				// Same working-copy scheme as age: currentCountry starts at savedCountry and
				// becomes saved only after server success.
				activity.currentCountry = activity.savedCountry;
				AlertDialog.Builder b4 = new AlertDialog.Builder(activity);
				b4.setTitle(R.string.title_country);
				b4.setCancelable(false);
				b4.setSingleChoiceItems(activity.countryNames,
						activity.savedCountry, new OwnerClickListener(this));
				b4.setNegativeButton(
						getResources().getString(R.string.btn_cancel),
						new NoOpClickListener(this));
				b4.setPositiveButton(getResources().getString(R.string.btn_save),
						new ApplyClickListener(this));
				b4.show();
				break;
			// calls enabled
			case R.id.layoutBtnCallsEnabled:
				// Three-button confirmation: cancel, yes and no each go to their own listener,
				// which receives this fragment.
				AlertDialog.Builder b5 = new AlertDialog.Builder(activity);
				b5.setTitle(R.string.title_disable_call);
				b5.setMessage(R.string.msg_disable_call);
				b5.setCancelable(false);
				b5.setNegativeButton(
						getResources().getString(R.string.btn_cancel),
						new CallsCancelClickListener(
								this));
				b5.setPositiveButton(getResources().getString(R.string.btn_yes),
						new CallsDisableClickListener(this));
				b5.setNeutralButton(getResources().getString(R.string.btn_no),
						new DialogClickListener(this));
				b5.show();
				break;
			// set status message
			case R.id.layoutBtnStatus:
				// Lazy creation means the dialog's views and listeners are built once per fragment
				// instance.
				if (statusDialog == null) {
					View dialogView = View.inflate(activity,
							R.layout.dlg_sub_status, null);
					statusInput = (EmojiconEditText) dialogView
							.findViewById(R.id.editStatusMsg);
					AlertDialog.Builder b1 = new AlertDialog.Builder(activity);
					b1.setTitle(R.string.title_status_msg);
					b1.setView(dialogView);
					b1.setCancelable(false);
					b1.setNegativeButton(
							getResources().getString(R.string.btn_cancel),
							new HideKeyboardClickListener(this));
					b1.setPositiveButton(
							getResources().getString(R.string.btn_save),
							new KeyboardDismissClickListener(this));
					statusDialog = b1.create();
				}
				// The field is refilled from deviceId on every open, so edits that were cancelled
				// earlier do not carry over.
				statusInput.setText(activity.deviceId == null ? ""
						: activity.deviceId);
				statusDialog.show();
				// The 200 ms delay lets the dialog window appear before ShowKeyboardTask runs
				// against statusInput.
				statusInput.postDelayed(new ShowKeyboardTask(this), 200);
				break;
			// set profile visible attribute
			case R.id.layoutBtnProfileVisible:
				AlertDialog.Builder b2 = new AlertDialog.Builder(activity);
				b2.setTitle(R.string.title_hide_prof);
				b2.setMessage(R.string.msg_hide_prof);
				b2.setCancelable(false);
				b2.setNegativeButton(
						getResources().getString(R.string.btn_cancel),
						new DismissDialogListener(this));
				b2.setPositiveButton(getResources().getString(R.string.btn_yes),
						new ConfirmClickListener(this));
				b2.setNeutralButton(getResources().getString(R.string.btn_no),
						new ShowProfileClickListener(this));
				b2.show();
				break;
				// set notifications and sounds
			case R.id.layoutBtnNotiEnabled:
				AlertDialog.Builder b6 = new AlertDialog.Builder(activity);
				b6.setTitle(R.string.title_disable_noti);
				b6.setMessage(R.string.msg_disable_noti);
				b6.setCancelable(false);
				b6.setNegativeButton(
						getResources().getString(R.string.btn_cancel),
						new CancelDialogListener(
								this));
				b6.setPositiveButton(getResources().getString(R.string.btn_yes),
						new RetryClickListener(this));
				b6.setNeutralButton(getResources().getString(R.string.btn_no),
						new NotiNeutralClickListener(this));
				b6.show();
				break;
			// set lock
			case R.id.layoutBtnLock:
				View lockView = View.inflate(activity, R.layout.dlg_sub_lock, null);
				final EditText editLockPwd = (EditText) lockView
						.findViewById(R.id.editLockPwd);
				AlertDialog.Builder b7 = new AlertDialog.Builder(activity);
				// The title, message and positive label all follow passcodeEnabled, matching the
				// label set by updateLock.
				if (activity.passcodeEnabled) {
					b7.setTitle(R.string.title_unlocking);
					b7.setMessage(R.string.msg_unlocking);
				} else {
					b7.setTitle(R.string.title_locking);
					b7.setMessage(R.string.msg_locking);
				}
				b7.setView(lockView);
				b7.setCancelable(false);
				b7.setNegativeButton(getResources().getString(R.string.btn_cancel),
						new HideKeyboardOnClickListener(
								this, editLockPwd));
				b7.setPositiveButton(
						getResources().getString(
								activity.passcodeEnabled ? R.string.btn_unlock
										: R.string.btn_lock),
						new HideSoftInputClickListener(
								this, editLockPwd));
				// show() is used instead of create() because the message view and buttons exist
				// only once the dialog is shown.
				AlertDialog dlgLock = b7.show();
				// android.R.id.message is the standard AlertDialog message view; it is centered
				// here to sit above the password field.
				TextView messageText = (TextView) dlgLock
						.findViewById(android.R.id.message);
				messageText.setGravity(Gravity.CENTER);
				editLockPwd.postDelayed(new ShowKeyboardRunnable(
						this, editLockPwd), 200);
				// Replacing the positive button's click listener after show bypasses AlertDialog's
				// own handler, so a tap no longer dismisses the dialog by itself.
				// LockDialogClickListener gets the dialog so it can decide when to close it.
				Button b1 = dlgLock.getButton(AlertDialog.BUTTON_POSITIVE);
				b1.setOnClickListener(new LockDialogClickListener(
						this, editLockPwd, dlgLock));
				break;
			default:
				break;
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	// send update avatar for a given image
	private void uploadPhoto(String picturePath) throws Throwable {
		// Target file name: a decoded prefix, then System.currentTimeMillis(), then .PNG, so
		// uploads made in different milliseconds get different names. The image is resized to
		// 300x300 and ImageShareListener gets the outcome.
		new ImageResizer(getActivity()
				.getApplicationContext()).resizeImage(picturePath, new StringBuilder(decodeString(0,0,0).intern()).append(System.currentTimeMillis())
						.append(".PNG").toString(),
				(String) ReflectiveLoader.loadClass("o.\u0269").getField("\u02bb").get(null),
				300f, 300f, new ImageShareListener(this));
	}

	// rebuilds an obfuscated string from the byte table
	private static String decodeString(int o, int l, int s) {
		// Recurrence: the first byte is o * 11 + 73, and each later byte is the previous value
		// minus data[m] plus 2, with m starting at s + 4.
		int m = s + 4;
		int n = o * 11 + 73;
		int p = 0;
		byte[] data = encodedData;
		// The output length is l + 4, so l must be at least -3. Reading past the end of
		// encodedData throws ArrayIndexOutOfBoundsException.
		byte[] e = new byte[l + 4];
		if (data == null) {
			n = m + -n + 2;
			m++;
		}
		while(true) {
			// The cast keeps only the low 8 bits of n, so overflow wraps instead of failing.
			e[p++] = ((byte)n);
			if (p == e.length)
				return new String(e, 0);
			// m advances by one per character, so the call reads l + 3 consecutive table entries.
			n = n + -data[m] + 2;
			m++;
		}
	}

	// passes checked exceptions on without declaring them
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast is erased at run time, so a checked Throwable is thrown without being
		// wrapped or declared by the caller.
		throw (T) thrown;
	}
	
	// update gender task
	class GenderUpdateTask extends AsyncTask<Boolean, Void, Void> {
		/**
		 * Step table for this task's decodeString; several entries also serve as that method's
		 * arguments.
		 */
		private static final byte[] encodedData ={112, 64, 14, 117, 7, -19, 8, -17, 12, -2, 7, -19, -11, 1, 5, -2, 58, 12, 1, -71, 1, 1, 74, -75, 26, -12, 8, -7, 1, 13, 3, -10, 1, 63, -52, -11, 3, 52, 7, 1, 1, 6, -68, 12, -12, 69, 4, -35, -2, 40, -37, 6, -4, 20, -4, 3, -8, 32, -14, 8, 1, 6, 6, 13, 4, -18, 16, -13, 0, 20, -18, 67, -43, 55, -36, 8, -18, 15, -14, 1, 12, -4, 8, 3, 15, -12, -12, 23, -9, 7, 13, -12, -1, -16, 12, -5, 2, 1};
		private static int seed= 44;
		ProgressDialog progress;
		List<NameValuePair> params;
		/**
		 * male carries the requested value from doInBackground to onPostExecute. Despite its name,
		 * response is true only when the request threw.
		 */
		boolean male, response = false;
		String result;

		private GenderUpdateTask() {}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progress != null) {
				progress.dismiss();
			}
			// The progress dialog is shown on the UI thread before the network call and dismissed
			// in onPostExecute.
			progress = ProgressDialog.show(activity, "",
					getString(R.string.msg_waiting));
			params = new ArrayList<NameValuePair>();
			response = false;
		}

		@Override
		protected Void doInBackground(Boolean... value) {
			try {
				// Only the first Boolean passed to execute is read; calling execute with no
				// arguments would throw here and be reported as a network failure.
				male = value[0];
				params.add(new BasicNameValuePair(decodeString(encodedData[68], encodedData[53], encodedData[41]), decodeString(30, encodedData[68], -encodedData[31])));
				params.add(new BasicNameValuePair(decodeString(86, encodedData[29], encodedData[41]),
						MainActivity.sessionKey));
				params.add(new BasicNameValuePair(decodeString(34, encodedData[53], encodedData[46]), String
						.valueOf(MainActivity.userId)));
				params.add(new BasicNameValuePair(decodeString(encodedData[77], encodedData[96], encodedData[41]), male ? decodeString(34, -encodedData[42], encodedData[68])
						: decodeString(34, encodedData[45], encodedData[68])));
				// The form holds four fields: a fixed pair, the session key, the user id and the
				// chosen value. The URL comes from decodeString, and the raw reply is kept for
				// onPostExecute.
				result = AppUtils.postForm(activity,
						decodeString(80, encodedData[29], seed + 2), params);
			} catch (Exception ex) {
				// Any exception, including a decode or network failure, is turned into the
				// check-internet toast shown in onPostExecute.
				response = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void arg) {
			super.onPostExecute(arg);
			if (progress != null) {
				progress.dismiss();
			}
			progress = null;
			// Failed requests stop here, so no state is changed and nothing is saved.
			if (response) {
				Toast.makeText(activity,
						R.string.msg_check_int,
						Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject responseObj = new JSONObject(result);
				
				long responseCode = responseObj.getLong(decodeString(seed << 1, -encodedData[31], encodedData[96]));
				// Only a result code of exactly 1 counts as success; any other value, or a missing
				// key, shows the response-error toast.
				if (responseCode == 1) {
					activity.soundEnabled = male;
					updateGender();

					SharedPreferences prefs = activity.getSharedPreferences(
							decodeString(encodedData[53], encodedData[49], encodedData[14]), 0);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean(decodeString(-encodedData[88], encodedData[57], -encodedData[88]),
							activity.soundEnabled);
					// commit writes synchronously on the UI thread; the key and file name are
					// rebuilt by decodeString each time.
					editor.commit();

				} else
					Toast.makeText(activity,
							R.string.msg_err_response,
							Toast.LENGTH_SHORT).show();
			} catch (Exception ex) {
				Toast.makeText(activity,
						R.string.msg_err_response,
						Toast.LENGTH_SHORT).show();
			}
		}

		// rebuilds an obfuscated string from this task's byte table
		private static String decodeString(int index, int first, int length) {
			// Recurrence: the first byte is 117 - first, and each later byte is the previous value
			// minus data[pos] plus 1, with pos starting at 92 - index. length + 1 characters are
			// produced.
			int pos = 92 - index;
			int len = length + 1;
			int value = 117 - first;
			byte[] data = encodedData;
			int count = 0;
			byte[] out = new byte[len];
			int last = len - 1;
			if (data == null) {
				value = value + -last + 1;
				pos++;
			}
			// The loop returns after writing out[last], so it reads exactly len - 1 table entries.
			while (true) {
				out[count] = (byte) value;
				if (count == last) {
					return new String(out, 0).intern();
				}
				byte step = data[pos];
				count++;
				value = value + -step + 1;
				pos++;
			}
		}
	}
	
	// update age task
	class AgeUpdateTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Step table for the age task's decodeString; some entries also serve as that method's
		 * arguments.
		 */
		private static final byte[] encodedData ={126, 67, -20, -57, -3, -15, 12, 12, -31, 5, -3, 25, -23, 4, -11, 0, 18, -7, 19, -8, 17, -12, 2, -7, 19, 14, -8, -1, -6, -6, -13, -4, 18, -16, 13, 0, -20, 18, -67, 43, -55, 36, -8, 18, -15, 14, -1, -12, 4, -8, 11, -1, -5, 2, -58, -12, -1, 71, -1, -1, -74, 75, -26, 12, -8, 7, -1, -13, -3, 10, -1, -63, 52, 11, -3, -52, -7, -1, -1, -6, 68, -12, 12, -69, -4, 35, 2, -40, 37, -6, 4, -20, -2, 5, -3, -23, 1, 16, -12, 5, -2, -1};
		private static int seed= 10;
		boolean response = false;
		ProgressDialog progress;
		List<NameValuePair> params;
		String result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progress != null) {
				progress.dismiss();
			}
			progress = ProgressDialog.show(activity, "",
					getString(R.string.msg_waiting));
			params = new ArrayList<NameValuePair>();
			response = false;
		}

		@Override
		protected Void doInBackground(Void... value) {
			try {
				// Same four-field form as the gender task, except that the last value is
				// currentAge, the choice made in the age dialog.
				params.add(new BasicNameValuePair(decodeString(-encodedData[2], seed | 0x51, -encodedData[87]), decodeString(-encodedData[87], encodedData[11] - 1, encodedData[41])));
				params.add(new BasicNameValuePair(decodeString(seed | 0x11, encodedData[25], -encodedData[87]),
						MainActivity.sessionKey));
				int n = -encodedData[2];
				params.add(new BasicNameValuePair(decodeString(n, n, seed | 0x20), String
						.valueOf(MainActivity.userId)));
				int m = encodedData[88] + 1;
				params.add(new BasicNameValuePair(decodeString(m, m + 1, -encodedData[87]), String
						.valueOf(activity.currentAge)));
				// Posting happens off the UI thread; the reply string is read again in
				// onPostExecute.
				result = AppUtils.postForm(activity, decodeString(seed | 0x11,
						45, encodedData[15]), params);
			} catch (Exception ex) {
				response = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void arg) {
			super.onPostExecute(arg);
			if (progress != null) {
				progress.dismiss();
			}
			progress = null;
			if (response) {
				Toast.makeText(activity,
						R.string.msg_check_int,
						Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject responseObj = new JSONObject(result);
				int n = seed | 0x14;
				byte b = encodedData[6];
				// The result-code key is rebuilt from seed and one table byte.
				long responseCode = responseObj.getLong(decodeString(n, b, b | 0x20));
				// On success, savedAge takes currentAge, the row label is refreshed and the index
				// is persisted with putInt.
				if (responseCode == 1) {
					// update in activity
					activity.savedAge = activity.currentAge;
					((TextView) rootView.findViewById(R.id.txtAge))
							.setText(activity.ageOptions[activity.savedAge]);
					// save in preferences
					byte b1 = encodedData[15];
					// The preference file name is rebuilt by decodeString and opened in mode 0,
					// which is private to the app.
					SharedPreferences prefs = activity.getSharedPreferences(
							decodeString(b1, b1 | 0x22, 41), 0);
					SharedPreferences.Editor editor = prefs.edit();
					int m = -encodedData[19];
					byte b2 = encodedData[27];
					editor.putInt(decodeString(m, b2, b2 & 0x21), activity.savedAge);
					editor.commit();
				} else
					Toast.makeText(activity,
							R.string.msg_err_response,
							Toast.LENGTH_SHORT).show();
			} catch (Exception ex) {
				Toast.makeText(activity,
						R.string.msg_err_response,
						Toast.LENGTH_SHORT).show();
			}
		}

		// rebuilds an obfuscated string from this task's byte table
		private static String decodeString(int first, int index, int length) {
			byte[] data = encodedData;
			// Length is 47 - length. The first byte is first + 77, and each later byte adds
			// data[pos] plus 1.
			int len = 47 - length;
			int pos = index + 4;
			int value = first + 77;
			int count = 0;
			byte[] out = new byte[len];
			if (data == null) {
				value = len + pos + 1;
			}
			while (true) {
				// pos is incremented before it is used, so the first step byte comes from index +
				// 5, not index + 4.
				pos++;
				out[count++] = (byte) value;
				if (count == len) {
					return new String(out, 0).intern();
				}
				value = value + data[pos] + 1;
			}
		}
	}

	// update country task
	class CountryUpdateTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Step table for the country task's decodeString; some entries also serve as that method's
		 * arguments.
		 */
		private static final byte[] encodedData ={74, 32, -49, -115, -3, -15, 12, 12, -29, 11, 5, -8, 5, -3, 6, 5, -23, 4, -11, 0, 18, -7, 19, -8, 17, -12, 2, -7, 19, 14, -8, -1, -6, -6, -13, -4, 18, -16, 13, 0, -20, 18, -67, 43, -55, 36, -8, 18, -15, 14, -1, -12, 4, -8, 11, -1, -5, 2, -58, -12, -1, 71, -1, -1, -74, 75, -26, 12, -8, 7, -1, -13, -3, 10, -1, -63, 52, 11, -3, -52, -7, -1, -1, -6, 68, -12, 12, -69, -4, 35, 2, -40, 37, -6, 4, -20, 0, 11, 5, -8, 5, -38, 1, 16, -12, 5, -2, -1};
		private static int seed= 31;
		ProgressDialog progress;
		List<NameValuePair> params;
		boolean response = false;
		String result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progress != null) {
				progress.dismiss();
			}
			progress = ProgressDialog.show(activity, "",
					getString(R.string.msg_waiting));
			params = new ArrayList<NameValuePair>();
			response = false;
		}

		@Override
		protected Void doInBackground(Void... value) {
			try {
				// Fields mirror the age task, with the last value set to currentCountry from the
				// country dialog.
				params.add(new BasicNameValuePair(decodeString(-encodedData[40], encodedData[43] - 1, 98), decodeString(encodedData[19], -encodedData[101], -encodedData[8])));
				params.add(new BasicNameValuePair(decodeString(encodedData[38], encodedData[43] - 1, encodedData[22]),
						MainActivity.sessionKey));
				params.add(new BasicNameValuePair(decodeString(-encodedData[40], encodedData[43] + 1, seed & 0x79), String.valueOf(MainActivity.userId)));
				byte b = encodedData[26];
				int n = b | 0x28;
				params.add(new BasicNameValuePair(decodeString(b, n, n + 2), String.valueOf(activity.currentCountry)));
				byte b1 = encodedData[38];
				byte b2 = encodedData[19];
				result = AppUtils.postForm(activity, decodeString(
						b1, b2, b2 | 0x32), params);
			} catch (Exception ex) {
				response = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void arg) {
			super.onPostExecute(arg);
			if (progress != null) {
				progress.dismiss();
			}
			progress = null;
			if (response) {
				Toast.makeText(activity,
						R.string.msg_check_int,
						Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject responseObj = new JSONObject(result);
				byte b = encodedData[73];
				// A code of 1 commits currentCountry as savedCountry, refreshes the label and
				// stores the index with putInt.
				long flag1 = responseObj.getLong(decodeString(b, b | 0x24, encodedData[24]));
				if (flag1 == 1) {
					// update in activity
					activity.savedCountry = activity.currentCountry;
					((TextView) rootView.findViewById(R.id.txtCountry))
							.setText(activity.countryNames[activity.savedCountry]);
					// save in preferences
					int n = -encodedData[91];
					byte b1 = encodedData[43];
					// The file name is rebuilt by decodeString from one table byte and arithmetic
					// on it.
					SharedPreferences prefs = activity.getSharedPreferences(decodeString(n, b1, b1 - 4), 0);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt(decodeString(encodedData[1], seed, encodedData[19]), activity.savedCountry);
					editor.commit();
				} else
					Toast.makeText(activity,
							R.string.msg_err_response,
							Toast.LENGTH_SHORT).show();
			} catch (Exception ex) {
				Toast.makeText(activity,
						R.string.msg_err_response,
						Toast.LENGTH_SHORT).show();
			}
		}

		// rebuilds an obfuscated string from this task's byte table
		private static String decodeString(int first, int length, int index) {
			// The first byte is 117 - first, the length is 49 - length, and each later byte is the
			// previous value plus data[pos] plus 1, with pos starting at index + 4.
			int value = 117 - first;
			int len = 49 - length;
			int count = 0;
			byte[] data = encodedData;
			int pos = index + 4;
			byte[] out = new byte[len];
			if (data == null) {
				value = len + pos + 1;
				pos++;
			}
			while (true) {
				out[count++] = (byte) value;
				if (count == len) {
					return new String(out, 0).intern();
				}
				value = value + data[pos] + 1;
				pos++;
			}
		}
	}

	// update status task
	class StatusUpdateTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Step table for the status task's decodeString; some entries also serve as that method's
		 * arguments.
		 */
		private static final byte[] encodedData ={108, 92, -88, 64, -11, 1, 5, -2, 58, 12, 1, -71, 1, 1, 74, -75, 26, -12, 8, -7, 1, 13, 3, -10, 1, 63, -52, -11, 3, 52, 7, 1, 1, 6, -68, 12, -12, 69, 4, -35, -2, 40, -37, 3, 0, 20, -18, 38, 3, 15, -12, -12, 13, 0, 20, -18, 0, 3, -11, 19, -5, 13, 7, -19, 8, -17, 12, -2, 7, -19, -14, 8, 1, 6, 6, 13, 4, -18, 16, -13, 0, 20, -18, 68, -43, 55, -36, 8, -18, -1, -16, 12, -5, 2, 1, 0, 20, -18, 0, 3, 7, -5, 13};
		private static int seed= 107;
		ProgressDialog progress;
		List<NameValuePair> params;
		boolean response = false;
		String result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progress != null) {
				progress.dismiss();
			}
			progress = ProgressDialog.show(activity, "",
					getString(R.string.msg_waiting));
			// The status is URI-encoded and then Base64-encoded without line breaks; for example,
			// a space becomes %20 before encoding. This runs on the UI thread, before
			// doInBackground.
			String encodedString = Base64.encodeToString(Uri
					.encode(activity.deviceId).getBytes(), Base64.NO_WRAP);
			params = new ArrayList<NameValuePair>();
			// Unlike the other tasks, the whole form is built here, so doInBackground only posts
			// it.
			params.add(new BasicNameValuePair(decodeString(encodedData[47], encodedData[45], encodedData[33]), decodeString(seed & 0xb6, encodedData[41], encodedData[45] + 1)));
			int n = encodedData[16] + 1;
			params.add(new BasicNameValuePair(decodeString(encodedData[47], n, n + 4),
					MainActivity.sessionKey));
			byte b = encodedData[45];
			params.add(new BasicNameValuePair(decodeString(encodedData[41], b, b + 5), String
					.valueOf(MainActivity.userId)));
			params.add(new BasicNameValuePair(decodeString(-encodedData[86], encodedData[47], encodedData[44]), encodedString));
			response = false;
		}

		@Override
		protected Void doInBackground(Void... value) {
			try {
				byte b = encodedData[44];
				int n = b | 0x1b;
				// A failure to post sets response, and onPostExecute then shows the check-internet
				// toast.
				result = AppUtils.postForm(activity, decodeString(b, n,
						n | 0x40), params);
			} catch (Exception ex) {
				response = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void arg) {
			super.onPostExecute(arg);
			if (progress != null) {
				progress.dismiss();
			}
			progress = null;
			if (response) {
				Toast.makeText(activity,
						R.string.msg_check_int,
						Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject responseObj = new JSONObject(result);
				// On code 1 the status row shows deviceId, which readStatus has already set, and
				// the text is saved with putString.
				long responseCode = responseObj.getLong(decodeString(seed & 0xbe, 30, 33));
				if (responseCode == 1) {
					// update in activity
		    		((EmojiconTextView) rootView.findViewById(R.id.txtStatus)).setText(activity.deviceId);
					// save in preferences
					SharedPreferences prefs = activity.getSharedPreferences(decodeString(encodedData[41] - 1, encodedData[44], -encodedData[4]), 0);
					SharedPreferences.Editor editor = prefs.edit();
					byte b = encodedData[18];
					editor.putString(decodeString(30, b, b | 0x27), activity.deviceId);
					editor.commit();
				} else
					Toast.makeText(activity,
							R.string.msg_err_response,
							Toast.LENGTH_SHORT).show();
			} catch (Exception ex) {
				Toast.makeText(activity,
						R.string.msg_err_response,
						Toast.LENGTH_SHORT).show();
			}
		}

		// rebuilds an obfuscated string from this task's byte table
		private static String decodeString(int length, int first, int index) {
			// Length is 45 - length. The first byte is first + 77, and each later byte subtracts
			// data[pos] and adds 1, with pos starting at 95 - index.
			int len = 45 - length;
			int count = 0;
			int pos = 95 - index;
			byte[] data = encodedData;
			int value = first + 77;
			byte[] out = new byte[len];
			int last = len - 1;
			if (data == null) {
				value = value + -last + 1;
				pos++;
			}
			while (true) {
				out[count] = (byte) value;
				if (count == last) {
					return new String(out, 0).intern();
				}
				count++;
				value = value + -data[pos] + 1;
				pos++;
			}
		}
	}

	// update profile visible task
	class ProfileVisibleUpdateTask extends AsyncTask<Boolean, Void, Void> {
		/**
		 * Step table for the profile-visibility task's decodeString; some entries also serve as
		 * that method's arguments.
		 */
		private static final byte[] encodedData ={26, 67, 13, 38, -7, 19, -8, 17, -12, 2, -7, 19, 14, -8, -1, -6, -3, -15, 12, 12, -16, 1, -4, -10, 2, 2, -8, 25, -10, -14, 9, -11, -8, 9, -8, -6, -13, -4, 18, -16, 13, 0, -20, 18, -67, 43, -55, 36, -8, 18, 11, -1, -5, 2, -58, -12, -1, 71, -1, -1, -74, 75, -26, 12, -8, 7, -1, -13, -3, 10, -1, -63, 52, 11, -3, -52, -7, -1, -1, -6, 68, -12, 12, -69, -4, 35, 2, -40, 37, -6, 4, -20, 13, 1, -4, -10, -24, -15, 14, -1, -12, 4, -8, 1, 16, -12, 5, -2, -1};
		private static int seed= 13;
		ProgressDialog progress;
		List<NameValuePair> params;
		boolean visible, response = false;
		String result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progress != null) {
				progress.dismiss();
			}
			progress = ProgressDialog.show(activity, "",
					getString(R.string.msg_waiting));
			params = new ArrayList<NameValuePair>();
			response = false;
		}

		@Override
		protected Void doInBackground(Boolean... value) {
			try {
				// visible is kept so that onPostExecute can copy it into showAvatars after a code
				// of 1.
				visible = value[0];
				byte b = encodedData[41];
				params.add(new BasicNameValuePair(decodeString(b, b | 0x29, 49), decodeString(encodedData[80], encodedData[88], -encodedData[83])));
				params.add(new BasicNameValuePair(decodeString(97, 41, 56), MainActivity.sessionKey));
				params.add(new BasicNameValuePair(decodeString(91, encodedData[45], 49), String.valueOf(MainActivity.userId)));
				params.add(new BasicNameValuePair(decodeString(-encodedData[15], 41, encodedData[1]), visible ? decodeString(91, seed | 0x22, encodedData[21])
						: decodeString(91, seed | 0x22, encodedData[41])));
				int n = encodedData[72] + 1;
				byte b1 = encodedData[41];
				result = AppUtils.postForm(activity,
						decodeString(n, b1, b1 | 0x38), params);
			} catch (Exception ex) {
				response = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void arg) {
			super.onPostExecute(arg);
			if (progress != null) {
				progress.dismiss();
			}
			progress = null;
			if (response) {
				Toast.makeText(activity,
						R.string.msg_check_int,
						Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject responseObj = new JSONObject(result);
				// Success refreshes the row through updateProfileVisible and persists showAvatars.
				long responseCode = responseObj.getLong(decodeString(99, seed | 0x20, 59));
				if (responseCode == 1) {
					// update in activity
					activity.showAvatars = visible;
					updateProfileVisible();
					// save in preferences
					int n = -encodedData[54];
					// The file name comes from decodeString with arguments derived from one table
					// byte and seed.
					SharedPreferences prefs = activity.getSharedPreferences(decodeString(n, n & 0xef, seed | 0x10), 0);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean(decodeString(87, 28, encodedData[88]), activity.showAvatars);
					editor.commit();
				} else
					Toast.makeText(activity,
							R.string.msg_err_response,
							Toast.LENGTH_SHORT).show();
			} catch (Exception ex) {
				Toast.makeText(activity,
						R.string.msg_err_response,
						Toast.LENGTH_SHORT).show();
			}
		}

		// rebuilds an obfuscated string from this task's byte table
		private static String decodeString(int index, int length, int first) {
			// pos starts at 102 - index and is incremented before each read. The first byte is
			// first + 48, and each later byte adds data[pos] plus 1.
			int pos = 102 - index;
			int count = -1;
			byte[] data = encodedData;
			int len = 48 - length;
			int value = first + 48;
			byte[] out = new byte[len];
			int last = len - 1;
			if (data == null) {
				value = value + last + 1;
			}
			while (true) {
				// count starts at -1 so that this pre-increment writes the first character at
				// index 0.
				count++;
				out[count] = (byte) value;
				pos++;
				if (count == last) {
					return new String(out, 0).intern();
				}
				value = value + data[pos] + 1;
			}
		}
	}

	// calls enabled update task
	class CallsUpdateTask extends AsyncTask<Boolean, Void, Void> {
		/**
		 * Step table for the calls task's decodeString; some entries also serve as that method's
		 * arguments.
		 */
		private static final byte[] encodedData ={88, 33, -68, -99, 7, -19, 8, -17, 12, -2, 7, -19, -14, 8, 1, 6, 6, 13, 4, -18, 16, -13, 0, 20, -18, 67, -43, 55, -36, 8, -18, 15, -14, 1, 12, -4, 8, -11, 1, 5, -2, 58, 12, 1, -71, 1, 1, 74, -75, 26, -12, 8, -7, 1, 13, 3, -10, 1, 63, -52, -11, 3, 52, 7, 1, 1, 6, -68, 12, -12, 69, 4, -35, -2, 40, -37, 6, -4, 20, 0, 3, -10, 1, 30, 3, 15, -12, -12, 29, 3, -10, 1, -18, 27, -8, 14, 0, -9, 8, 2, -1, -16, 12, -5, 2, 1};
		private static int seed= 199;
		ProgressDialog progress;
		List<NameValuePair> params;
		boolean enabled, response = false;
		String result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progress != null) {
				progress.dismiss();
			}
			progress = ProgressDialog.show(activity, "",
					getString(R.string.msg_waiting));
			params = new ArrayList<NameValuePair>();
			response = false;
		}

		@Override
		protected Void doInBackground(Boolean... value) {
			try {
				enabled = value[0];
				// Same form layout as the other tasks; the enabled flag picks which of two decoded
				// values is sent as the last field.
				params.add(new BasicNameValuePair(decodeString(96, encodedData[74] + 1, encodedData[23]), decodeString(encodedData[8], -encodedData[75], encodedData[22])));
				params.add(new BasicNameValuePair(decodeString(encodedData[99], encodedData[74] + 1, encodedData[17]),
						MainActivity.sessionKey));
				params.add(new BasicNameValuePair(decodeString(encodedData[6], -encodedData[26], encodedData[23]), String
						.valueOf(MainActivity.userId)));
				byte b = encodedData[6];
				params.add(new BasicNameValuePair(decodeString(encodedData[93], encodedData[74] + 1, encodedData[99]), enabled ? decodeString(b, b | 0x27, -encodedData[2])
						: decodeString(b, b | 0x27, encodedData[70])));
				result = AppUtils.postForm(activity, decodeString(
						encodedData[1], encodedData[22], encodedData[17]), params);
			} catch (Exception ex) {
				response = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void arg) {
			super.onPostExecute(arg);
			if (progress != null) {
				progress.dismiss();
			}
			progress = null;
			if (response) {
				Toast.makeText(activity,
						R.string.msg_check_int,
						Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject responseObj = new JSONObject(result);
				byte b = encodedData[22];
				// A code of 1 copies enabled into showBadges, refreshes the row through
				// updateCallsEnabled and persists the flag.
				long responseCode = responseObj.getLong(decodeString(
						b, b | 0x2d, -encodedData[56]));
				if (responseCode == 1) {
					// update in activity
					activity.showBadges = enabled;
					updateCallsEnabled();
					// save in preferences
					SharedPreferences prefs = activity
							.getSharedPreferences(
									decodeString(22, 42,
											encodedData[74]), 0);
					SharedPreferences.Editor editor = prefs.edit();
					int n = encodedData[83] + 1;
					editor.putBoolean(decodeString(80, n, n + 1),
							activity.showBadges);
					editor.commit();
				} else
					Toast.makeText(activity,
							R.string.msg_err_response,
							Toast.LENGTH_SHORT).show();
			} catch (Exception ex) {
				Toast.makeText(activity,
						R.string.msg_err_response,
						Toast.LENGTH_SHORT).show();
			}
		}

		// rebuilds an obfuscated string from this task's byte table
		private static String decodeString(int index, int length, int first) {
			// pos starts at index + 4 and the length is 48 - length. The first byte is 117 -
			// first, and each later byte subtracts data[pos] and adds 1.
			int pos = index + 4;
			int len = 48 - length;
			byte[] data = encodedData;
			int value = 117 - first;
			int count = 0;
			byte[] out = new byte[len];
			int last = len - 1;
			if (data == null) {
				value = last + -value + 1;
				pos++;
			}
			while (true) {
				out[count] = (byte) value;
				if (count == last) {
					return new String(out, 0).intern();
				}
				byte step = data[pos];
				count++;
				value = value + -step + 1;
				pos++;
			}
		}
	}

	/**
	 * Sends the notifications setting using the same progress, post, result-code and save sequence
	 * as the other tasks; a code of 1 updates playSounds.
	 */
	class NotificationUpdateTask extends AsyncTask<Boolean, Void, Void> {
		private static final byte[] encodedData ={101, 111, 96, 72, -3, -15, 12, 12, -18, 0, 4, -12, 21, -27, 8, -14, 0, 9, -8, -2, -7, 19, -8, 17, -12, 2, -7, 19, 11, -1, -5, 2, -58, -12, -1, 71, -1, -1, -74, 75, -26, 12, -8, 7, -1, -13, -3, 10, -1, -63, 52, 11, -3, -52, -7, -1, -1, -6, 68, -12, 12, -69, -4, 35, 2, -40, 37, -6, 4, -20, 11, 0, 4, -38, 14, -8, -1, -6, -6, -13, -4, 18, -16, 13, 0, -20, 18, -67, 43, -55, 36, -8, 18, -15, 14, -1, -12, 4, -8, 1, 16, -12, 5, -2, -1};
		private static int seed= 220;
		ProgressDialog progress;
		List<NameValuePair> params;
		boolean enabled, response = false;
		String result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progress != null) {
				progress.dismiss();
			}
			progress = ProgressDialog.show(activity, "",
					getString(R.string.msg_waiting));
			params = new ArrayList<NameValuePair>();
			response = false;
		}

		@Override
		protected Void doInBackground(Boolean... value) {
			try {
				// enabled carries the requested state to onPostExecute, where it becomes
				// playSounds after a code of 1.
				enabled = value[0];
				params.add(new BasicNameValuePair(decodeString(encodedData[9], -encodedData[69], -encodedData[65]), decodeString(encodedData[12], encodedData[9], encodedData[90])));
				params.add(new BasicNameValuePair(decodeString(77, encodedData[83], -encodedData[65]), MainActivity.sessionKey));
				params.add(new BasicNameValuePair(decodeString(25, -encodedData[69], encodedData[88] - 1), String
						.valueOf(MainActivity.userId)));
				params.add(new BasicNameValuePair(decodeString(-encodedData[57], encodedData[25], -encodedData[65]), enabled ? decodeString(encodedData[35], encodedData[58], 46)
						: decodeString(encodedData[35], -encodedData[61], 46)));
				result = AppUtils.postForm(activity,
						decodeString(encodedData[35], encodedData[83], encodedData[9]), params);
			} catch (Exception ex) {
				response = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void arg) {
			super.onPostExecute(arg);
			if (progress != null) {
				progress.dismiss();
			}
			progress = null;
			if (response) {
				Toast.makeText(activity,
						R.string.msg_check_int,
						Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject responseObj = new JSONObject(result);
				// The result-code key is rebuilt from two table bytes; any other code, or a JSON
				// error, shows the response-error toast.
				long responseCode = responseObj.getLong(decodeString(79, encodedData[47], encodedData[88] + 1));
				if (responseCode == 1) {
					// update in activity
					activity.playSounds = enabled;
					updateNotiEnabled();
					// save in preferences
					byte b = encodedData[28];
					int n = -encodedData[65];
					SharedPreferences prefs = activity
							.getSharedPreferences(decodeString(b, n, n + 1), 0);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean(decodeString(encodedData[2] - 1, 32, 30), activity.playSounds);
					editor.commit();
				} else
					Toast.makeText(activity,
							R.string.msg_err_response,
							Toast.LENGTH_SHORT).show();
			} catch (Exception ex) {
				Toast.makeText(activity,
						R.string.msg_err_response,
						Toast.LENGTH_SHORT).show();
			}
		}

		// rebuilds an obfuscated string from this task's byte table
		private static String decodeString(int index, int first, int length) {
			int value = 117 - first;
			int len = 47 - length;
			byte[] data = encodedData;
			// pos starts at 98 - index. The first byte is 117 - first and the length is 47 -
			// length.
			int pos = 98 - index;
			int count = 0;
			byte[] out = new byte[len];
			int last = len - 1;
			if (data == null) {
				value = pos + last + 1;
			}
			while (true) {
				out[count] = (byte) value;
				if (count == last) {
					return new String(out, 0).intern();
				}
				// pos advances before each read, so the first step byte comes from 99 - index, and
				// each later byte adds data[pos] plus 1.
				pos++;
				count++;
				value = value + data[pos] + 1;
			}
		}
	}

}
