/*
 * Shows a prompt over the activity held in BztRabitMQEjsActivity.activity when the broadcast
 * arrives, and closes that activity once the user clicks the dialog button; LongRunningService
 * schedules this broadcast.
 */
package com.quaralia.app.mobileshield.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.quaralia.app.R;
import com.quaralia.app.mobileshield.view.BztRabitMQEjsActivity;
import com.quaralia.ui.widget.dialog.AlertDialogUtil;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The activity reference is static and may be null, in which case the broadcast is dropped
        // without showing anything.
        if(BztRabitMQEjsActivity.activity != null){
            AlertDialogUtil.showAlertDialog(BztRabitMQEjsActivity.activity, BztRabitMQEjsActivity.activity.getString(R.string.prompt), BztRabitMQEjsActivity.activity.getString(R.string.mq_overtime_hint), false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BztRabitMQEjsActivity.activity.finish();
                }
            });
        }

    }
}
