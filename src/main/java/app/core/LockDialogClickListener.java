package app.core;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

/**
 * The lock dialog's button. Locking takes any non-empty code as the new passcode; unlocking needs
 * the current passcode. A wrong or empty code keeps the dialog open with the field cleared.
 * The code is kept on the main screen (MainActivity.passcodeEnabled/passcode), which asks for it
 * on its next resume; the preference keys it is saved under are hidden strings of MainActivity's
 * table, so it is not written to the preferences from here.
 */
class LockDialogClickListener implements View.OnClickListener {
    final ActivityHost owner;
    final EditText codeInput;
    final AlertDialog dialog;

    LockDialogClickListener(ActivityHost owner, EditText codeInput, AlertDialog dialog) {
        this.owner = owner;
        this.codeInput = codeInput;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String code = codeInput.getText().toString();
        if (owner.activity.passcodeEnabled) {
            if (!code.equals(owner.activity.passcode)) {
                codeInput.setText("");
                return;
            }
            owner.activity.passcodeEnabled = false;
            owner.activity.passcode = null;
        } else {
            if (code.length() == 0) {
                return;
            }
            owner.activity.passcodeEnabled = true;
            owner.activity.passcode = code;
        }
        owner.updateLock();
        dialog.dismiss();
    }
}
