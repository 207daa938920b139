package app.core;

import android.content.DialogInterface;

/**
 * The report-abuse dialog's "Yes": sends the report on the user.
 */
class ReportAbuseConfirmClickListener implements DialogInterface.OnClickListener {
    final UserActionClickListener owner;
    final ChatRecord user;

    ReportAbuseConfirmClickListener(UserActionClickListener owner, ChatRecord user) {
        this.owner = owner;
        this.user = user;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.fragment.new ReportAbuseTask().execute(new Long[]{user.recordId});
    }
}
