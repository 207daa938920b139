package com.telsavik.telsavik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.core.LockHideKeyboardListener;
import app.core.LockShowKeyboardRunnable;
import app.core.LockPasswordCheckListener;

/**
 * 앱 잠금 기능을 이용하기 위한 액티비티
 */
public class LockActivity extends Activity {
	/** 인텐트로 전달받은 문자열 */
	public String password;
	
	/**
	 * onCreate 메소드
	 * @param savedInstanceState the last saved instance state of the Activity, or null if none
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock);
		
		// 인텐트에서 값을 받음
		password = getIntent().getStringExtra(decodeString(0,0,0).intern());
		
		// 잠금 대화 상자 표시
		showLockDialog();
	}
	
	/**
	 * 잠금 대화 상자를 표시하는 메소드
	 */
	private void showLockDialog() {
		// setCancelable(false) and the empty onBackPressed leave the unlock button as the only way
		// out of the dialog.
		View dialogView = View.inflate(this, R.layout.dlg_sub_lock, null);
		EditText passwordField = (EditText) dialogView.findViewById(R.id.editLockPwd);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog dialog;
		
		builder.setTitle(R.string.title_unlocking);
		builder.setView(dialogView);
		builder.setCancelable(false);
		builder.setPositiveButton(getResources().getString(R.string.btn_unlock), new LockHideKeyboardListener(this, passwordField));
		
		dialog = builder.show();
		
		// 비밀번호 입력 창 처리를 지연 실행함
		passwordField.postDelayed(new LockShowKeyboardRunnable(this, passwordField), 200);
		
		// 확인 버튼 클릭 처리
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				new LockPasswordCheckListener(this, passwordField, dialog));
	}
	
	/**
	 * Back does nothing, so the lock cannot be skipped with the back key.
	 */
	@Override
	public void onBackPressed() {
	}
	
	private static final byte[] stringKeyBytes = {91, -60, 68, 28, 3, -23, 23, -20, 12, -21, -3, -7, 5, -6,
		11};
	private static int seed = 16;
	
	/**
	 * stringKeyBytes의 차분 값을 누적해 문자열을 복원하는 메소드
	 */
	private static String decodeString(int arrayNum, int arrayOffset, int arrayAdd){
		// For (0, 0, 0), this gives 12 bytes starting at 107, and the pre-incremented index reads
		// entries 4 through 14, the last entry.
		int cipherModifier = arrayAdd * 3 + 107;
		int index = 3 - arrayNum * 2;
		int arrayEnd = 12 - arrayOffset * 3;
		int arrayIndex = 0;
		byte[] cipherMsgKey = stringKeyBytes;
		byte[] arrayOfByte = new byte[arrayEnd];
		if (cipherMsgKey == null) {
			cipherModifier = arrayEnd + -cipherModifier - 3;
		}
		
		while (true) {
			arrayOfByte[arrayIndex] = (byte) cipherModifier;
			arrayIndex++;
			if (arrayIndex == arrayEnd) {
				return new String(arrayOfByte, 0);
			}
			index++;
			cipherModifier = cipherModifier + -cipherMsgKey[index] - 3;
		}
	}
}
