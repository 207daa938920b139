/*
 * When the dialog button is clicked, sends task.messagePreview as an SMS to task.code as the
 * destination address through the default SmsManager. It then starts a follow-up task.
 */
package app.core;

import android.content.DialogInterface;
import android.telephony.SmsManager;

class SmsSendClickListener implements DialogInterface.OnClickListener {
    final UsersFragment.UserInfoTask task;

    SmsSendClickListener(UsersFragment.UserInfoTask userInfoTask) {
        this.task = userInfoTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        SmsManager.getDefault().sendTextMessage(
                task.code, null, task.messagePreview, null, null);
        // Mode 4 runs SendNoCodeTask with no arguments; any other mode runs SendCodeTask and
        // passes it the mode.
        if(task.mode == 4) {
            task.fragment.new SendNoCodeTask().execute();
        }else {
            task.fragment.new SendCodeTask().execute(task.mode);
        }
    }
}
