/*
 * Turns a fired alarm broadcast into two starts: a service that plays the tone and vibrates, using
 * the URI and vibrate flag, and the alarm screen activity, which gets every extra read from the
 * broadcast under the same keys.
 */
package com.ixterix.FakeTimeAlarmClock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver{
    static final boolean LOG = false;

    @Override
    //When an alarm is triggered start the ringtone service and the alarm screen
    public void onReceive(Context context, Intent intent) {
        // Each missing int extra falls back to its own negative default, so a missing snooze reads
        // as -400 and is passed on unchanged rather than rejected.
        String receivedMessageOnlyOnce = intent.getExtras().getString("onlyOnceMessage");
        int receivedIntOnlyOnce = intent.getExtras().getInt("onlyOnceId", -100);
        int fakeTimeMinOffset = intent.getExtras().getInt("minoffset", -200);
        int fakeTimeMaxOffset = intent.getExtras().getInt("maxoffset", -300);
        int snoozeLength = intent.getExtras().getInt("snooze", -400);
        int vibrate = intent.getExtras().getInt("vibrate", -500);
        String obtainURI = intent.getExtras().getString("obtainURI");
        // A missing alarm id reads as 0.
        int alarmId = intent.getExtras().getInt("alarmID");


        // Start service to play sound
        Intent service_intent = new Intent(context, RingtonePlayingServiceForAlarms.class);
        // The sound service gets only these two extras; all the others go to the screen.
        service_intent.putExtra("vibrate", vibrate);
        service_intent.putExtra("obtainURI", obtainURI);
        context.startService(service_intent);

        //Start up activity for interface
        Intent alarmScreenIntent = new Intent();
        alarmScreenIntent.setClass(context, AlarmScreen.class);
        // A receiver context has no task of its own, so starting an activity from it needs this
        // flag.
        alarmScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        //Add information to bundle:
        //min offset
        //max offset
        //snooze length
        //onlyOnceMessage
        //onlyOnceId
        //RingtoneURI
        //Vibrate
        //alarm id
        alarmScreenIntent.putExtra("minoffset", fakeTimeMinOffset);
        alarmScreenIntent.putExtra("maxoffset", fakeTimeMaxOffset);
        alarmScreenIntent.putExtra("snooze", snoozeLength);
        alarmScreenIntent.putExtra("onlyOnceMessage", receivedMessageOnlyOnce);
        alarmScreenIntent.putExtra("onlyOnceId", receivedIntOnlyOnce);
        alarmScreenIntent.putExtra("obtainURI", obtainURI);
        alarmScreenIntent.putExtra("vibrate", vibrate);
        alarmScreenIntent.putExtra("alarmID", alarmId);
        context.startActivity(alarmScreenIntent);
    }
}
