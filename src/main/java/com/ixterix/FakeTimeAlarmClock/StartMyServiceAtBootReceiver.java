/*
 * Re-registers the stored alarms with AlarmManager after the device finishes booting. onReceive
 * ignores every other broadcast action. It opens DBAdapter, walks the cursor from orderDB, and for
 * each enabled row turns its time and day text into alarm-clock entries: one per matching weekday,
 * or a single one-shot entry. Each entry is a broadcast PendingIntent to AlarmReceiver that
 * carries the row's settings as extras. Its request code comes from the row id plus a per-day
 * offset, so a row's entries stay apart. The cursor and then the database are closed when the loop
 * ends.
 */
package com.ixterix.FakeTimeAlarmClock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.util.Calendar;

public class StartMyServiceAtBootReceiver extends BroadcastReceiver {
    static final boolean LOG = false;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Only the boot-completed action does any work here, because alarms registered with
        // AlarmManager are cleared when the device restarts.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            DBAdapter myDb = new DBAdapter(context);
            myDb.open();

            // The cursor from getAllRows is closed at once and never read, so only the cursor from
            // orderDB drives the loop.
            myDb.getAllRows().close();
            Cursor alarms = myDb.orderDB();

            // Each pass reads columns from the current row before calling moveToNext, so the loop
            // depends on orderDB returning a cursor already positioned on its first row. An empty
            // cursor gives zero passes.
            int numAlarms = alarms.getCount();

            for(int i = 0; i < numAlarms; i++) {

                String alarm = String.valueOf(alarms.getInt(DBAdapter.COL_ROWID));

                // Only rows whose COL_ENABLED equals 1 are scheduled. Every other row is skipped but
                // still advances the cursor.
                if(alarms.getInt(DBAdapter.COL_ENABLED) == 1) {

                    // COL_24HOURTIME holds the time as "hour:minute"; "7:05" gives hour 7 and minute 5.
                    // A value without a colon makes substring throw.
                    int triggerHour = Integer.valueOf(alarms.getString(DBAdapter.COL_24HOURTIME).substring(0, alarms.getString(DBAdapter.COL_24HOURTIME).indexOf(":")));
                    int triggerMinute = Integer.valueOf(alarms.getString(DBAdapter.COL_24HOURTIME).substring(alarms.getString(DBAdapter.COL_24HOURTIME).indexOf(":") + 1));

                    // The calendar starts as today at the trigger hour and minute, with seconds
                    // and milliseconds zeroed. The day branches below change only its DAY_OF_WEEK,
                    // so one calendar is reused across all of them.
                    Calendar alarmCalendar = Calendar.getInstance();
                    alarmCalendar.setTimeInMillis(System.currentTimeMillis());
                    alarmCalendar.set(Calendar.HOUR_OF_DAY, triggerHour);
                    alarmCalendar.set(Calendar.MINUTE, triggerMinute);
                    alarmCalendar.set(Calendar.SECOND, 0);
                    alarmCalendar.set(Calendar.MILLISECOND, 0);
                    // All extras are put on one intent, so every PendingIntent built for this row
                    // carries the same ringtone, offsets, snooze, vibrate flag and row id.
                    Intent alarmIntent = new Intent(context, AlarmReceiver.class);
                    alarmIntent.putExtra("obtainURI", alarms.getString(DBAdapter.COL_RINGTONE));
                    alarmIntent.putExtra("minoffset", alarms.getInt(DBAdapter.COL_MINOFFSET));
                    alarmIntent.putExtra("maxoffset", alarms.getInt(DBAdapter.COL_MAXOFFSET));
                    alarmIntent.putExtra("snooze", alarms.getInt(DBAdapter.COL_SNOOZELENGTH));
                    alarmIntent.putExtra("vibrate", alarms.getInt(DBAdapter.COL_VIBRATE));
                    alarmIntent.putExtra("alarmID", alarms.getInt(DBAdapter.COL_ROWID));

                    // An empty day string marks a one-shot alarm. Only the last branch fires for
                    // it, because an empty string contains none of the day names tested below.
                    if(alarms.getString(DBAdapter.COL_DAYS).isEmpty()) {
                        alarmIntent.putExtra("onlyOnceMessage", "disableSwitch");
                        alarmIntent.putExtra("onlyOnceId", alarms.getInt(DBAdapter.COL_ROWID));
                    }

                    // Days match by substring: "Weekday" covers Monday to Friday, "Weekend" covers
                    // Saturday and Sunday, and "Every" covers all seven. Setting DAY_OF_WEEK keeps
                    // the calendar in its current week, so that day may already be past. In that
                    // case one week (7*24*60*60*1000 = 604,800,000 ms) is added to the time given
                    // to AlarmClockInfo, though not to the calendar. Example: on a Wednesday, this
                    // week's Monday at 7:30 is past, so the alarm is set for next Monday at 7:30.
                    if(alarms.getString(DBAdapter.COL_DAYS).contains("Mon") || alarms.getString(DBAdapter.COL_DAYS).contains("Weekday") || alarms.getString(DBAdapter.COL_DAYS).contains("Every")) {
                        alarmCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                        // Request codes are the row id plus a day offset of 0, 6000, 12000 and so
                        // on up to 36000 for Sunday; for row 5, Tuesday uses 6005.
                        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this
                        // intent's extras instead of a new one being created.
                        PendingIntent monAlarmIntent = PendingIntent.getBroadcast(context, alarms.getInt(DBAdapter.COL_ROWID), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        // The null second argument leaves AlarmClockInfo without an activity to
                        // open from the system's alarm display.
                        AlarmManager.AlarmClockInfo ac = new AlarmManager.AlarmClockInfo(alarmCalendar.getTimeInMillis()-System.currentTimeMillis()<0 ? alarmCalendar.getTimeInMillis()+ 7*24*60*60*1000 : alarmCalendar.getTimeInMillis(), null);
                        alarmManager.setAlarmClock(ac, monAlarmIntent);
                    }
                    if(alarms.getString(DBAdapter.COL_DAYS).contains("Tue") || alarms.getString(DBAdapter.COL_DAYS).contains("Weekday") || alarms.getString(DBAdapter.COL_DAYS).contains("Every")) {
                        alarmCalendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                        PendingIntent tueAlarmIntent = PendingIntent.getBroadcast(context, alarms.getInt(DBAdapter.COL_ROWID)+6000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager.AlarmClockInfo ac = new AlarmManager.AlarmClockInfo(alarmCalendar.getTimeInMillis()-System.currentTimeMillis()<0 ? alarmCalendar.getTimeInMillis()+ 7*24*60*60*1000 : alarmCalendar.getTimeInMillis(), null);
                        alarmManager.setAlarmClock(ac, tueAlarmIntent);
                    }
                    if(alarms.getString(DBAdapter.COL_DAYS).contains("Wed") || alarms.getString(DBAdapter.COL_DAYS).contains("Weekday") || alarms.getString(DBAdapter.COL_DAYS).contains("Every")) {
                        alarmCalendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                        PendingIntent wedAlarmIntent = PendingIntent.getBroadcast(context, alarms.getInt(DBAdapter.COL_ROWID)+12000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager.AlarmClockInfo ac = new AlarmManager.AlarmClockInfo(alarmCalendar.getTimeInMillis()-System.currentTimeMillis()<0 ? alarmCalendar.getTimeInMillis()+ 7*24*60*60*1000 : alarmCalendar.getTimeInMillis(), null);
                        alarmManager.setAlarmClock(ac, wedAlarmIntent);
                    }
                    if(alarms.getString(DBAdapter.COL_DAYS).contains("Thu") || alarms.getString(DBAdapter.COL_DAYS).contains("Weekday") || alarms.getString(DBAdapter.COL_DAYS).contains("Every")) {
                        alarmCalendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                        PendingIntent thuAlarmIntent = PendingIntent.getBroadcast(context, alarms.getInt(DBAdapter.COL_ROWID)+18000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager.AlarmClockInfo ac = new AlarmManager.AlarmClockInfo(alarmCalendar.getTimeInMillis()-System.currentTimeMillis()<0 ? alarmCalendar.getTimeInMillis()+ 7*24*60*60*1000 : alarmCalendar.getTimeInMillis(), null);
                        alarmManager.setAlarmClock(ac, thuAlarmIntent);
                    }
                    if(alarms.getString(DBAdapter.COL_DAYS).contains("Fri") || alarms.getString(DBAdapter.COL_DAYS).contains("Weekday") || alarms.getString(DBAdapter.COL_DAYS).contains("Every")) {
                        alarmCalendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                        PendingIntent friAlarmIntent = PendingIntent.getBroadcast(context, alarms.getInt(DBAdapter.COL_ROWID)+24000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager.AlarmClockInfo ac = new AlarmManager.AlarmClockInfo(alarmCalendar.getTimeInMillis()-System.currentTimeMillis()<0 ? alarmCalendar.getTimeInMillis()+ 7*24*60*60*1000 : alarmCalendar.getTimeInMillis(), null);
                        alarmManager.setAlarmClock(ac, friAlarmIntent);
                    }
                    // Saturday and Sunday test "Weekend" instead of "Weekday", so a weekday-only
                    // row registers no entries for them.
                    if(alarms.getString(DBAdapter.COL_DAYS).contains("Sat") || alarms.getString(DBAdapter.COL_DAYS).contains("Weekend") || alarms.getString(DBAdapter.COL_DAYS).contains("Every")) {
                        alarmCalendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                        PendingIntent satAlarmIntent = PendingIntent.getBroadcast(context, alarms.getInt(DBAdapter.COL_ROWID)+30000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager.AlarmClockInfo ac = new AlarmManager.AlarmClockInfo(alarmCalendar.getTimeInMillis()-System.currentTimeMillis()<0 ? alarmCalendar.getTimeInMillis()+ 7*24*60*60*1000 : alarmCalendar.getTimeInMillis(), null);
                        alarmManager.setAlarmClock(ac, satAlarmIntent);
                    }
                    if(alarms.getString(DBAdapter.COL_DAYS).contains("Sun") || alarms.getString(DBAdapter.COL_DAYS).contains("Weekend") || alarms.getString(DBAdapter.COL_DAYS).contains("Every")) {
                        alarmCalendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                        PendingIntent sunAlarmIntent = PendingIntent.getBroadcast(context, alarms.getInt(DBAdapter.COL_ROWID)+36000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager.AlarmClockInfo ac = new AlarmManager.AlarmClockInfo(alarmCalendar.getTimeInMillis()-System.currentTimeMillis()<0 ? alarmCalendar.getTimeInMillis()+ 7*24*60*60*1000 : alarmCalendar.getTimeInMillis(), null);
                        alarmManager.setAlarmClock(ac, sunAlarmIntent);
                    }

                    if(alarms.getString(DBAdapter.COL_DAYS).isEmpty()) {
                        // The one-shot entry uses offset 42000 and keeps the calendar on today,
                        // since no day branch ran for an empty day string. If that time has passed
                        // it moves forward one day (86,400,000 ms); at 9:00, a 7:05 alarm is set
                        // for 7:05 tomorrow.
                        PendingIntent onceAlarmIntent = PendingIntent.getBroadcast(context, alarms.getInt(DBAdapter.COL_ROWID)+42000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager.AlarmClockInfo ac = new AlarmManager.AlarmClockInfo(alarmCalendar.getTimeInMillis()-System.currentTimeMillis()<0 ? alarmCalendar.getTimeInMillis()+ 24*60*60*1000 : alarmCalendar.getTimeInMillis(), null);
                        alarmManager.setAlarmClock(ac, onceAlarmIntent);
                    }

                }

                alarms.moveToNext();
            }

            // The cursor is closed before the database that produced it.
            alarms.close();
            myDb.close();
        }
    }
}
