/*
 * Declares a broadcast receiver whose onReceive body is empty, so each intent it receives is
 * ignored.
 */
package com.telsavik.telsavik.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
