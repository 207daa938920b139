/*
 * Registers a new user. The user picks a gender and enters a nickname, which is checked locally
 * and then sent to the server by NicknameCheckTask. A status of 1 hands control to GcmRegistrar
 * with a SignupTaskStarter around that task; other replies re-enable the register button and show
 * a message. SignupTask posts the nickname, gender, mcc, mnc, device UUID and a push id given as
 * its first argument. A non-zero id in its reply is saved to private SharedPreferences before
 * MainActivity starts and this activity finishes.
 */
package com.telsavik.telsavik;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rockerhieu.emojicon.EmojiconEditText;

import java.util.ArrayList;
import java.util.List;

import app.core.AppUtils;
import app.core.GcmRegistrar;
import app.core.RequestHelper;
import app.core.SignupTaskStarter;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SignupActivity extends Activity implements View.OnClickListener {

	TextView maleToggle;
	TextView femaleToggle;
	ImageView genderIcon;
	TextView registerButton;
	String nickname;
	/**
	 * Male is the default until the female toggle is pressed.
	 */
	boolean isMale = true;
	/**
	 * mcc and mnc stay 0 when the network operator string cannot be parsed.
	 */
	int mcc = 0;
	int mnc = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);
		bindViews();
	}
	
	private void bindViews() {
		femaleToggle = (TextView) findViewById(R.id.txtToggleFemale);
		femaleToggle.setOnClickListener(this);
		maleToggle = (TextView) findViewById(R.id.txtToggleMale);
		maleToggle.setOnClickListener(this);
		genderIcon = (ImageView) findViewById(R.id.imgGender);
		registerButton = (TextView) findViewById(R.id.txtBtnRegister);
		registerButton.setOnClickListener(this);
		isMale = true;
		updateGenderToggle();
	}
	
	/**
	 * Rejects a trimmed nickname shorter than 3 characters, one containing any listed special
	 * character, or one made only of digits. For example "123" fails and "a12" passes. On success
	 * it also records mcc and mnc as a side effect.
	 */
	private boolean validateNickname() {
		nickname = ((EmojiconEditText) findViewById(R.id.editNickname)).getText().toString().trim();
		if (nickname.length() == 0) {
			Toast.makeText(SignupActivity.this, R.string.msg_incorrect_nickname, Toast.LENGTH_SHORT).show();
			return false;
		} else if (nickname.length() < 3) {
			Toast.makeText(SignupActivity.this, R.string.msg_incorrect_nickname, Toast.LENGTH_SHORT).show();
			return false;
		}
		int digits = 0;
		for (char c : nickname.toCharArray()) {
			if (Character.isDigit(c))
				digits++;
			else if (c == '\'' || c == '"' || c == '@' || c == '%' || c == '(' || c == ')' || c == '+' || c == '/' || c == '&' || c == '\\' || c == '`' || c == ':' || c == ';' || c == '<' || c == '>') {
				Toast.makeText(SignupActivity.this, R.string.msg_incorrect_nickname, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		// Equal counts mean every character was a digit.
		if (digits == nickname.length()) {
			Toast.makeText(SignupActivity.this, R.string.msg_incorrect_nickname, Toast.LENGTH_SHORT).show();
			return false;
		}
		TelephonyManager mTelephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		String networkOperator = mTelephonyManager.getNetworkOperator();
		if (networkOperator != null) {
			try {
				// The operator string is MCC followed by MNC; "310260" gives mcc 310 and mnc 260.
				// A string shorter than 3 throws, the exception is swallowed, and the earlier
				// values are kept.
				mcc = Integer.parseInt(networkOperator.substring(0, 3));
				mnc = Integer.parseInt(networkOperator.substring(3));
			} catch (Exception e) {}
		}
		return true;
	}
	
	private void updateGenderToggle() {
		if (isMale) {
			femaleToggle.setEnabled(true);
			maleToggle.setEnabled(false);
			genderIcon.setImageResource(R.drawable.icon_big_male);
		} else {
			femaleToggle.setEnabled(false);
			maleToggle.setEnabled(true);
			genderIcon.setImageResource(R.drawable.icon_big_female);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtToggleMale:
			isMale = true;
			updateGenderToggle();
			break;
		case R.id.txtToggleFemale:
			isMale = false;
			updateGenderToggle();
			break;
		case R.id.txtBtnRegister:
			// The check task starts only after local validation passes, so its request always
			// carries a validated nickname.
			if (validateNickname())
				new NicknameCheckTask().execute();
			break;
		}
	}
	
	/**
	 * Builds the form on the UI thread in onPreExecute, adds the push id and posts it in the
	 * background, then handles the JSON reply on the UI thread.
	 */
	public class SignupTask extends AsyncTask<String, Void, Void> {
		
		boolean failed = false;
		ProgressDialog progressDialog;
		String response;
		List<NameValuePair> params;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog != null)
				progressDialog.dismiss();
			progressDialog = ProgressDialog.show(SignupActivity.this, "", getString(R.string.msg_waiting));
			// Uri.encode yields ASCII, so getBytes is independent of charset; NO_WRAP keeps the
			// Base64 value on one line for the form field.
			String encodedNick = Base64.encodeToString(Uri.encode(nickname).getBytes(), Base64.NO_WRAP);
			params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(decodeString(encodedStrings[52], 121, -encodedStrings[2]), decodeString(encodedStrings[52], encodedStrings[85], -encodedStrings[2])));
			params.add(new BasicNameValuePair(decodeString(-encodedStrings[100], encodedStrings[14], 61), String.valueOf(mcc)));
			params.add(new BasicNameValuePair(decodeString(-encodedStrings[100], 50, 61), String.valueOf(mnc)));
			params.add(new BasicNameValuePair(decodeString(encodedStrings[52], encodedStrings[52] | 0x40, encodedStrings[85]), decodeString(encodedStrings[50] - 1, encodedStrings[50] - 1, encodedStrings[12])));
			params.add(new BasicNameValuePair(decodeString(encodedStrings[98], encodedStrings[98], 62), encodedNick));
			params.add(new BasicNameValuePair(decodeString(-encodedStrings[103], encodedStrings[54], -encodedStrings[51]), isMale ? decodeString(encodedStrings[50] - 1, encodedStrings[50] - 1, encodedStrings[126]) : decodeString(encodedStrings[50] - 1, encodedStrings[50] - 1, encodedStrings[26])));
			params.add(new BasicNameValuePair(decodeString(39, 42, 56), RequestHelper.getDeviceUuid(getApplicationContext())));
			failed = false;
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// Calling execute with no arguments throws here; the exception is caught and the
				// attempt counts as failed.
				String gcmId = params[0];
				this.params.add(new BasicNameValuePair(decodeString(-encodedStrings[103], -encodedStrings[80], encodedStrings[93]), gcmId));
				response = AppUtils.postForm(SignupActivity.this, decodeString(encodedStrings[26], -encodedStrings[67], -encodedStrings[67] - 2), this.params);
			} catch (Exception e) {
				// Any exception from the request marks the attempt as failed, and onPostExecute
				// then shows the check-internet message.
				failed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null)
				progressDialog.dismiss();
			progressDialog = null;
			if (failed) {
				registerButton.setEnabled(true);
				Toast.makeText(SignupActivity.this, R.string.msg_check_int, Toast.LENGTH_SHORT).show();
			} else {
				try {
					// Malformed JSON or a missing key falls through to the catch below, which
					// shows the error-response message.
					JSONObject obj = new JSONObject(response);
					long id = obj.getLong(decodeString(-encodedStrings[100], -encodedStrings[115], 59));
					// An id of 0 is treated as a rejected registration, not a success.
					if (id == 0) {
						registerButton.setEnabled(true);
						Toast.makeText(SignupActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
					} else {
						SharedPreferences.Editor editor = SignupActivity.this.getSharedPreferences(decodeString(-encodedStrings[103], -encodedStrings[103] | 0x8, decodeKey & 0x3d), MODE_PRIVATE).edit();
						editor.putString(decodeString(decodeKey & 0x3e, encodedStrings[17], -encodedStrings[103]), nickname);
						editor.putBoolean(decodeString(encodedStrings[1] + 1, 106, -encodedStrings[103]), isMale);
						editor.putString(decodeString(encodedStrings[52], -encodedStrings[3], decodeKey & 0x38), obj.getString(decodeString(encodedStrings[52], decodeKey & 0x3d, 56)));
						editor.putLong(decodeString(38, decodeKey & 0x39, encodedStrings[35]), id);
						// commit writes synchronously, so the saved values exist before
						// MainActivity starts.
						editor.commit();
						Intent intent = new Intent(SignupActivity.this, MainActivity.class);
						startActivity(intent);
						SignupActivity.this.finish();
					}
				} catch (Exception e) {
					registerButton.setEnabled(true);
					Toast.makeText(SignupActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				}
			}
		}

		private static final byte[] encodedStrings;
		private static int decodeKey;
		
		// Decodes an obfuscated string from the encoded table
		private static String decodeString(int v, int v2, int v3) {
			// The result has 43 - v characters. The first is v3 + 48, and each next one adds 1
			// plus the next table byte, read from index v2 + 5 onward.
			int key = v3 + 48;
			int byteOffset = v2 + 4;
			int keySub = 43 - v;
			byte[] encoded = encodedStrings;
			byte[] bytes = new byte[keySub];
			int lastIndex = keySub - 1;
			if (encoded == null)
				key += byteOffset + 1;
			int byteCount = 0;
			while (true) {
				byteOffset++;
				bytes[byteCount] = (byte) key;
				if (byteCount == lastIndex) break;
				byteCount++;
				key += encoded[byteOffset] + 1;
			}
			return new String(bytes, 0).intern();
		}
		
		static {
			encodedStrings = new byte[] { 74, 32, -49, -115, -3, -15, 12, 12, -18, -6, -7, 7, 2, -14, 11, -9, -11, -1, -6, -5, -7, 8, -1, -3, 8, -11, 0, 12, -7, 19, 14, -9, 0, -6, -8, 17, -12, 2, -7, 19, -6, -7, 7, 2, -14, 11, -9, -8, 17, -9, 43, -55, 36, -8, 18, 0, -12, 2, -1, 16, -3, -2, -66, 11, -1, -5, 2, -58, -12, -1, 71, -1, -1, -74, 75, -26, 12, -8, 7, -1, -13, -3, 10, -1, -63, 52, 11, -3, -52, -7, -1, -1, -6, 68, -12, 12, -69, -4, 35, 2, -40, 35, 2, -37, -4, 0, 16, -3, 4, -10, -12, -3, -15, 12, 12, -23, 9, -7, -13, 12, -8, 17, -12, 2, -7, 19, 1, 16, -12, 5, -2, -1 };
			decodeKey = 223;
		}
	}
	
	/**
	 * Asks the server about the nickname. On status 1 it starts push registration and leaves the
	 * register button disabled; every other outcome re-enables the button.
	 */
	public class NicknameCheckTask extends AsyncTask<Void, Void, Void> {
		
		/**
		 * Returns the enclosing SignupActivity to code that holds only this task.
		 */
		public SignupActivity getActivity() { return SignupActivity.this; }
		boolean failed = false;
		ProgressDialog progressDialog;
		String response;
		List<NameValuePair> params;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disabling the button keeps further clicks from starting another check while this one
			// runs.
			registerButton.setEnabled(false);
			if (progressDialog != null)
				progressDialog.dismiss();
			progressDialog = ProgressDialog.show(SignupActivity.this, "", getString(R.string.msg_waiting));
			String encodedNick = Base64.encodeToString(Uri.encode(nickname).getBytes(), Base64.NO_WRAP);
			params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(decodeString(encodedStrings[42], encodedStrings[42] | 0x3d, encodedStrings[38]), decodeString(encodedStrings[69], encodedStrings[29] + 1, encodedStrings[33])));
			params.add(new BasicNameValuePair(decodeString(encodedStrings[21], 46, encodedStrings[6]), encodedNick));
			failed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				response = AppUtils.postForm(SignupActivity.this, decodeString(encodedStrings[30], encodedStrings[42], encodedStrings[42] | 0x2a), this.params);
			} catch (Exception e) {
				failed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null)
				progressDialog.dismiss();
			progressDialog = null;
			if (failed) {
				registerButton.setEnabled(true);
				Toast.makeText(SignupActivity.this, R.string.msg_check_int, Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject obj = new JSONObject(response);
					// Status 1 continues registration; 3 and 4 give the two nickname messages; any
					// other value gives the generic error.
					switch (obj.getInt(decodeString(-encodedStrings[23], 44, encodedStrings[42]))) {
					case 1:
						new GcmRegistrar(SignupActivity.this, new SignupTaskStarter(this));
						break;
					case 3:
						registerButton.setEnabled(true);
						Toast.makeText(SignupActivity.this, R.string.msg_nick_not_available, Toast.LENGTH_SHORT).show();
						break;
					case 4:
						registerButton.setEnabled(true);
						Toast.makeText(SignupActivity.this, R.string.msg_nick_already_taken, Toast.LENGTH_SHORT).show();
						break;
					default:
						registerButton.setEnabled(true);
						Toast.makeText(SignupActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					registerButton.setEnabled(true);
					Toast.makeText(SignupActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				}
			}
		}

		private static final byte[] encodedStrings;
		private static int decodeKey;
		
		// Decodes an obfuscated string from the encoded table
		private static String decodeString(int v, int v2, int v3) {
			byte[] encoded = encodedStrings;
			int byteOffset = v2 + 4;
			int key = v + 97;
			int keySub = v3 + 3;
			byte[] bytes = new byte[keySub];
			int lastIndex = keySub - 1;
			int val;
			if (encoded == null) {
				val = -byteOffset++ + 1;
				key += val;
			}
			int byteCount = 0;
			while (true) {
				bytes[byteCount] = (byte) key;
				if (byteCount++ == lastIndex) break;
				val = -encoded[byteOffset++] + 1;
				key += val;
			}
			return new String(bytes, 0).intern();
		}
		
		static {
			encodedStrings = new byte[] { 106, -110, 102, -68, -11, 1, 5, -2, 58, 12, 1, -71, 1, 1, 74, -75, 26, -12, 8, -7, 1, 13, 3, -10, 1, 63, -52, -11, 3, 52, 7, 1, 1, 6, -68, 12, -12, 69, 4, -22, -34, -8, 0, 0, 70, -19, -10, 32, 7, -19, 6, 7, -7, -2, 14, -11, 9, -4, 4, 3, -7, -2, 13, -15, 66, -1, -16, 12, -5, 2, 1 };
			decodeKey = 194;
		}
	}
}
