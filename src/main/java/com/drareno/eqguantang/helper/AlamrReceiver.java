/*
 * Receiver that the alarms cancelled in AlarmHelper target by class; on each broadcast it reads
 * the alarm flag from the app's shared preferences.
 */
package com.drareno.eqguantang.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drareno.eqguantang.sharedpreferences.MyAppShared;

public class AlamrReceiver extends BroadcastReceiver {

    public AlamrReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MyAppShared.getIsAlarm(context);
    }
}
