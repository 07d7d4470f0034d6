/*
 * Cancels every alarm whose request code is stored in the app's alarm id set, then clears that
 * set.
 */
package com.drareno.eqguantang.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.drareno.eqguantang.sharedpreferences.MyAppShared;

import java.util.Iterator;
import java.util.Set;

public class AlarmHelper {

    public static void cancelAllAlarm(Context context) {

        Set<String> alarmSet = MyAppShared.getAlarmSet(context);
        if (alarmSet != null) {
            Iterator<String> alarmId = alarmSet.iterator();
            while (alarmId.hasNext()) {
                try {
                    int id = Integer.parseInt(alarmId.next());
                    Intent i = new Intent(context, AlamrReceiver.class);
                    // The PendingIntent must match the one used to schedule the alarm, with the
                    // same receiver class and the stored id as request code, or cancel finds
                    // nothing to remove.
                    PendingIntent pi = PendingIntent.getBroadcast(context, id, i, 0);
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    alarmManager.cancel(pi);

                } catch (Exception e) {

                }
            }
            // The stored set is cleared only when it existed; a null set leaves preferences
            // untouched.
            MyAppShared.setAlarmSet(context, null);
        }

    }
}
