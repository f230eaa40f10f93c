package com.ixterix.FakeTimeAlarmClock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.util.Calendar;

/**
 * Rebuilds the scheduled alarms after a reboot, because AlarmManager alarms do not survive a
 * restart.
 */
public class StartMyServiceAtBootReceiver extends BroadcastReceiver {
    static final boolean LOG = false;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            DBAdapter myDb = new DBAdapter(context);
            myDb.open();

            myDb.getAllRows().close();
            Cursor alarms = myDb.orderDB();

            int numAlarms = alarms.getCount();

            for(int i = 0; i < numAlarms; i++) {

                String alarm = String.valueOf(alarms.getInt(0));

                // Only rows whose column 9 equals 1 are scheduled. Every other row is skipped but
                // still advances the cursor.
                if(alarms.getInt(9) == 1) {

                    // Column 10 holds the time as "hour:minute"; "7:05" gives hour 7 and minute 5.
                    // A value without a colon makes substring throw.
                    int triggerHour = Integer.valueOf(alarms.getString(10).substring(0, alarms.getString(10).indexOf(":")));
                    int triggerMinute = Integer.valueOf(alarms.getString(10).substring(alarms.getString(10).indexOf(":") + 1));

                    Calendar alarmCalendar = Calendar.getInstance();
                    alarmCalendar.setTimeInMillis(System.currentTimeMillis());
                    alarmCalendar.set(Calendar.HOUR_OF_DAY, triggerHour);
                    alarmCalendar.set(Calendar.MINUTE, triggerMinute);
                    alarmCalendar.set(Calendar.SECOND, 0);
                    alarmCalendar.set(Calendar.MILLISECOND, 0);
                    Intent alarmIntent = new Intent(context, AlarmReceiver.class);
                    alarmIntent.putExtra("obtainURI", alarms.getString(6));
                    alarmIntent.putExtra("minoffset", alarms.getInt(4));
                    alarmIntent.putExtra("maxoffset", alarms.getInt(5));
                    alarmIntent.putExtra("snooze", alarms.getInt(7));
                    alarmIntent.putExtra("vibrate", alarms.getInt(8));
                    alarmIntent.putExtra("alarmID", alarms.getInt(0));

                    // An empty day list marks a one-shot alarm. These extras go to the receiver
                    // along with the row id.
                    if(alarms.getString(3).isEmpty()) {
                        alarmIntent.putExtra("onlyOnceMessage", "disableSwitch");
                        alarmIntent.putExtra("onlyOnceId", alarms.getInt(0));
                    }

                    // "Weekday" covers Monday to Friday, "Weekend" covers Saturday and Sunday, and
                    // "Every" covers all seven days.
                    if(alarms.getString(3).contains("Mon") || alarms.getString(3).contains("Weekday") || alarms.getString(3).contains("Every")) {
                        // Setting DAY_OF_WEEK moves the same calendar within the current week.
                        // Each block overwrites the day, while the hour and minute set above stay
                        // the same.
                        alarmCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                        // FLAG_UPDATE_CURRENT replaces the extras of any PendingIntent already
                        // holding this request code, so rescheduling overwrites rather than
                        // duplicates.
                        PendingIntent monAlarmIntent = PendingIntent.getBroadcast(context, alarms.getInt(0), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        // If this weekday's time has already passed this week, push it one week
                        // ahead: 7*24*60*60*1000 = 604,800,000 ms, which still fits in an int.
                        AlarmManager.AlarmClockInfo ac = new AlarmManager.AlarmClockInfo(alarmCalendar.getTimeInMillis()-System.currentTimeMillis()<0 ? alarmCalendar.getTimeInMillis()+ 7*24*60*60*1000 : alarmCalendar.getTimeInMillis(), null);
                        alarmManager.setAlarmClock(ac, monAlarmIntent);
                    }
                    if(alarms.getString(3).contains("Tue") || alarms.getString(3).contains("Weekday") || alarms.getString(3).contains("Every")) {
                        alarmCalendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                        // Each weekday gets its own request code, offset from the row id in steps
                        // of 6000 (Mon +0, Tue +6000 … Sun +36000, one-shot +42000). Row ids must
                        // stay below 6000 or one alarm's day would replace another's.
                        PendingIntent tueAlarmIntent = PendingIntent.getBroadcast(context, alarms.getInt(0)+6000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager.AlarmClockInfo ac = new AlarmManager.AlarmClockInfo(alarmCalendar.getTimeInMillis()-System.currentTimeMillis()<0 ? alarmCalendar.getTimeInMillis()+ 7*24*60*60*1000 : alarmCalendar.getTimeInMillis(), null);
                        alarmManager.setAlarmClock(ac, tueAlarmIntent);
                    }
                    if(alarms.getString(3).contains("Wed") || alarms.getString(3).contains("Weekday") || alarms.getString(3).contains("Every")) {
                        alarmCalendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                        PendingIntent wedAlarmIntent = PendingIntent.getBroadcast(context, alarms.getInt(0)+12000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager.AlarmClockInfo ac = new AlarmManager.AlarmClockInfo(alarmCalendar.getTimeInMillis()-System.currentTimeMillis()<0 ? alarmCalendar.getTimeInMillis()+ 7*24*60*60*1000 : alarmCalendar.getTimeInMillis(), null);
                        alarmManager.setAlarmClock(ac, wedAlarmIntent);
                    }
                    if(alarms.getString(3).contains("Thu") || alarms.getString(3).contains("Weekday") || alarms.getString(3).contains("Every")) {
                        alarmCalendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                        PendingIntent thuAlarmIntent = PendingIntent.getBroadcast(context, alarms.getInt(0)+18000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager.AlarmClockInfo ac = new AlarmManager.AlarmClockInfo(alarmCalendar.getTimeInMillis()-System.currentTimeMillis()<0 ? alarmCalendar.getTimeInMillis()+ 7*24*60*60*1000 : alarmCalendar.getTimeInMillis(), null);
                        alarmManager.setAlarmClock(ac, thuAlarmIntent);
                    }
                    if(alarms.getString(3).contains("Fri") || alarms.getString(3).contains("Weekday") || alarms.getString(3).contains("Every")) {
                        alarmCalendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                        PendingIntent friAlarmIntent = PendingIntent.getBroadcast(context, alarms.getInt(0)+24000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager.AlarmClockInfo ac = new AlarmManager.AlarmClockInfo(alarmCalendar.getTimeInMillis()-System.currentTimeMillis()<0 ? alarmCalendar.getTimeInMillis()+ 7*24*60*60*1000 : alarmCalendar.getTimeInMillis(), null);
                        alarmManager.setAlarmClock(ac, friAlarmIntent);
                    }
                    if(alarms.getString(3).contains("Sat") || alarms.getString(3).contains("Weekend") || alarms.getString(3).contains("Every")) {
                        alarmCalendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                        PendingIntent satAlarmIntent = PendingIntent.getBroadcast(context, alarms.getInt(0)+30000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager.AlarmClockInfo ac = new AlarmManager.AlarmClockInfo(alarmCalendar.getTimeInMillis()-System.currentTimeMillis()<0 ? alarmCalendar.getTimeInMillis()+ 7*24*60*60*1000 : alarmCalendar.getTimeInMillis(), null);
                        alarmManager.setAlarmClock(ac, satAlarmIntent);
                    }
                    if(alarms.getString(3).contains("Sun") || alarms.getString(3).contains("Weekend") || alarms.getString(3).contains("Every")) {
                        alarmCalendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                        PendingIntent sunAlarmIntent = PendingIntent.getBroadcast(context, alarms.getInt(0)+36000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager.AlarmClockInfo ac = new AlarmManager.AlarmClockInfo(alarmCalendar.getTimeInMillis()-System.currentTimeMillis()<0 ? alarmCalendar.getTimeInMillis()+ 7*24*60*60*1000 : alarmCalendar.getTimeInMillis(), null);
                        alarmManager.setAlarmClock(ac, sunAlarmIntent);
                    }

                    // Only reached with an empty day list, so no DAY_OF_WEEK was set and the
                    // calendar still points at today.
                    if(alarms.getString(3).isEmpty()) {
                        PendingIntent onceAlarmIntent = PendingIntent.getBroadcast(context, alarms.getInt(0)+42000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        // A one-shot alarm keeps today's date, so a time already passed moves one
                        // day ahead (86,400,000 ms).
                        AlarmManager.AlarmClockInfo ac = new AlarmManager.AlarmClockInfo(alarmCalendar.getTimeInMillis()-System.currentTimeMillis()<0 ? alarmCalendar.getTimeInMillis()+ 24*60*60*1000 : alarmCalendar.getTimeInMillis(), null);
                        alarmManager.setAlarmClock(ac, onceAlarmIntent);
                    }

                }

                // Advance on every pass, scheduled or not, so each loop step reads the next row.
                alarms.moveToNext();
            }

            // Close after the loop, since the cursor is read until the last row.
            alarms.close();
            myDb.close();
        }
    }
}
