/*
 * Runs the full-screen screen shown when an alarm fires. It displays a randomly offset "fake"
 * clock time that moves forward every minute, and offers snooze and dismiss buttons. The launch
 * extras carry the alarm's settings. The same extras are copied into an ongoing notification, so
 * tapping it relaunches the screen with the displayed time and snooze text kept. Snooze schedules
 * a restart of RingtonePlayingServiceForAlarms through AlarmManager and shows a live countdown.
 * Dismiss cancels that restart, stops the service and, through setAlarm and cancelAlarms,
 * reschedules or cancels every stored alarm. COL_ISSNOOZE of each row decides whether the countdown
 * resumes and whether the notification outlives the activity.
 */
package com.ixterix.FakeTimeAlarmClock;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Stays in front until dismissed: back presses do nothing, onPause pulls the task forward again,
 * and only the dismiss listener calls finish.
 */
public class AlarmScreen extends AppCompatActivity {
    AlarmManager alarmManager;
    /**
     * Shared by setAlarm and cancelAlarms. Each alarm row uses request codes id, id+6000, id+12000
     * up to id+42000 for Monday through Sunday and the one-time slot, so cancelAlarms can rebuild
     * matching PendingIntents.
     */
    PendingIntent alarmPendingIntentMon, alarmPendingIntentTue, alarmPendingIntentWed, alarmPendingIntentThu, alarmPendingIntentFri,
            alarmPendingIntentSat, alarmPendingIntentSun, alarmPendingIntentOnce, alarmPendingIntentSnooze;
    /**
     * Counts down the snooze and shows the time left on the snooze button. It is started by the
     * snooze click, or in onCreate when a row is already flagged as snoozing.
     */
    CountDownTimer snoozeTimer;
    /**
     * Restarts itself from onFinish, so it fires once every 60 seconds until the dismiss button
     * cancels it.
     */
    CountDownTimer incrementTimer;
    /**
     * Reassigned by onCreate and by both click listeners; every use opens and closes it around its
     * queries.
     */
    DBAdapter myDb;
    static final boolean LOG = false;
    /**
     * A one-element array so the anonymous timers can update it while the reference stays final.
     * The -2 is overwritten in onCreate before the snooze timer is built.
     */
    final long[] snoozeTimerTime = new long[]{-2};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //Removes title bar
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); //Makes it fullscreen
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE); //Dims the navigation bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED); //Shows the AlarmScreen when the phone is locked.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD); //This flag is actually deprecated.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //Makes sure the screen stays on while viewing AlarmScreen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        setContentView(R.layout.alarm_screen);

        // getExtras() is assumed non-null, so every launch intent must carry extras. The one-time
        // keys are present only when setAlarm found an empty repeat-day string.
        final String receivedMessageOnlyOnce = getIntent().getExtras().getString("onlyOnceMessage");
        // -100 marks the key as absent, matching the default used when the same extra is copied
        // into the notification intent.
        final int receivedIntOnlyOnce = getIntent().getExtras().getInt("onlyOnceId", -100);
        if (receivedMessageOnlyOnce != null && receivedIntOnlyOnce != -100) {
            DBAdapter myDb = new DBAdapter(getApplicationContext());
            myDb.open();
            Cursor alarmCursor = myDb.getRow(receivedIntOnlyOnce);
            // An empty COL_DAYS means the alarm has no repeat days, so after it fires once its row
            // is marked disabled.
            if (alarmCursor.getString(DBAdapter.COL_DAYS).isEmpty()) myDb.updateAlarmEnabled(receivedIntOnlyOnce, 0);
            alarmCursor.close();
            myDb.close();
        }

        // Zero means snoozing is off: the button is disabled, its text becomes "Snooze Disabled",
        // and the click listener ignores taps.
        final int snoozeLength = getIntent().getExtras().getInt("snooze");
        String minuteOrMinutes;
        if (snoozeLength == 1) {
            minuteOrMinutes = " minute";
        } else {
            minuteOrMinutes = " minutes";
        }
        String snoozeTextnotfinal = "Snooze for " + snoozeLength + minuteOrMinutes;
        if (snoozeLength == 0) snoozeTextnotfinal = "Snooze Disabled";
        final String snoozeText = snoozeTextnotfinal;

        final int fakeTimeMinOffset = getIntent().getExtras().getInt("minoffset");
        final int fakeTimeMaxOffset = getIntent().getExtras().getInt("maxoffset");
        // Produces text such as "9:05 AM". The hour is the text before the colon, the minute is
        // the two characters after it, and the marker is the last two characters. US symbols keep
        // the marker "AM" or "PM" whatever the device's language.
        DateFormat df = new SimpleDateFormat("h:mm a", Locale.US);
        String currentTimeString = df.format(Calendar.getInstance().getTime());
        String currentTimeHour = currentTimeString.substring(0, currentTimeString.indexOf(":"));
        String currentTimeMinute = currentTimeString.substring(currentTimeString.indexOf(":") + 1, currentTimeString.indexOf(":") + 3);
        String currentTimeAMPM = currentTimeString.substring(currentTimeString.length() - 2, currentTimeString.length());

        Random r = new Random();
        int fakeTimeRandomOffset;
        // nextInt(max - min) + min yields min up to max - 1, so min 5 and max 10 give 5 to 9.
        // Equal bounds take the fixed value, which avoids nextInt(0) throwing.
        if (fakeTimeMinOffset != fakeTimeMaxOffset) {
            fakeTimeRandomOffset = r.nextInt(fakeTimeMaxOffset - fakeTimeMinOffset) + fakeTimeMinOffset;
        } else {
            fakeTimeRandomOffset = fakeTimeMaxOffset;
        }
        final String fakeTime;
        // A relaunch from the notification passes the text already on screen, so the fake time
        // continues instead of being drawn again.
        if (getIntent().getStringExtra("fakeTimeAlarmText") != null) {
            fakeTime = getIntent().getStringExtra("fakeTimeAlarmText");
        } else {
            fakeTime = getFakeTimeString(currentTimeHour, currentTimeMinute, currentTimeAMPM, fakeTimeRandomOffset);
        }

        final TextView fakeTimeAlarmText = (TextView) findViewById(R.id.fakeTimeAlarmText);
        final Button snoozeButton = (Button) findViewById(R.id.snoozeButton);
        if (snoozeLength == 0) {
            snoozeButton.setEnabled(false);
        } else {
            snoozeButton.setEnabled(true);
        }
        final Button dismissAlarmButton = (Button) findViewById(R.id.dismissAlarmButton);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final Boolean setting24Hr = sharedPref.getBoolean("Settings24Hr", false);

        // The fake time is always built in 12-hour form, " h:mm AM " with a space on each side.
        // Here it is converted once for display, and from then on the increment method that
        // matches the setting keeps it in that form.
        if (setting24Hr) {
            fakeTimeAlarmText.setText(fakeTimeTo24HrTime(fakeTime));
        } else {
            fakeTimeAlarmText.setText(fakeTime);
        }

        incrementTimer = new CountDownTimer(60000, 10000) { //Advances the displayed fake time by one minute every minute.
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (setting24Hr) {
                    fakeTimeAlarmText.setText(getFakeTimeIncrement24Hr(fakeTimeAlarmText.getText().toString(), 1));
                } else {
                    fakeTimeAlarmText.setText(getFakeTimeIncrement(fakeTimeAlarmText.getText().toString(), 1));
                }
                this.start();
            }
        }.start();

        // The countdown's time left is whichever comes first, the snooze length or the next system
        // alarm clock. With a 5-minute snooze (300000 ms) and the next alarm clock 120000 ms away,
        // 120000 is used. The notification's intent carries it.
        if (alarmManager.getNextAlarmClock() != null) {
            snoozeTimerTime[0] = Math.min(snoozeLength * 1000 * 60, alarmManager.getNextAlarmClock().getTriggerTime() - System.currentTimeMillis());
        } else {
            snoozeTimerTime[0] = snoozeLength * 1000 * 60;
        }
        snoozeButton.setText(snoozeText);
        // A timer's length is fixed when it is built, and every snooze runs this same timer, so it
        // lasts a whole snooze. onTick ends it early once the next alarm clock is due, which keeps
        // the cap above for a resumed snooze or a nearer alarm clock.
        snoozeTimer = new CountDownTimer(snoozeLength * 1000 * 60, 1000) {
            public void onTick(long millisUntilFinished) {
                snoozeButton.setEnabled(false);
                // The remaining time comes from AlarmManager's next alarm clock, which the snooze
                // click sets to the restart intent. The display therefore follows the scheduled
                // trigger rather than this timer's own count. With no alarm clock left there is
                // nothing to count down to, and the countdown ends at once.
                long timeTilSnoozeFinishes = alarmManager.getNextAlarmClock() != null ? alarmManager.getNextAlarmClock().getTriggerTime() : System.currentTimeMillis();
                timeTilSnoozeFinishes = timeTilSnoozeFinishes - System.currentTimeMillis();
                // For example, 185000 ms left gives 3 minutes and 5 seconds, padded to "3:05".
                long minutes = TimeUnit.MILLISECONDS.toMinutes(timeTilSnoozeFinishes);
                long seconds = (TimeUnit.MILLISECONDS.toSeconds(timeTilSnoozeFinishes) % 60);
                String minutesString = Long.toString(minutes);
                String secondsString = Long.toString(seconds);
                if (seconds < 10) {
                    secondsString = "0" + secondsString;
                }
                String onTickString = "Snoozing \n" + minutesString + ":" + secondsString;
                snoozeTimerTime[0] = timeTilSnoozeFinishes;
                snoozeButton.setText(onTickString);
                if (timeTilSnoozeFinishes < 1000) {
                    snoozeTimer.cancel();
                    snoozeTimer.onFinish(); //Finishes early once less than a second remains.
                }
            }

            public void onFinish() {
                // Clears the snooze flag for the launching alarm's id, so onDestroy and a later
                // onCreate no longer treat it as snoozing.
                myDb.open();
                myDb.noLongerSnoozing(getIntent().getExtras().getInt("alarmID"));
                myDb.close();
                snoozeButton.setClickable(true);
                snoozeButton.setEnabled(true);
                snoozeButton.setText(snoozeText);
                if (alarmManager.getNextAlarmClock() != null) {
                    // Recomputes the time left the same way as at creation.
                    snoozeTimerTime[0] = Math.min(snoozeLength * 1000 * 60, alarmManager.getNextAlarmClock().getTriggerTime() - System.currentTimeMillis());
                } else {
                    snoozeTimerTime[0] = snoozeLength * 1000 * 60;
                }
            }
        };
        myDb = new DBAdapter(getApplicationContext());
        myDb.open();
        // The returned rows are not used; the loop reads the cursor from orderDB. It starts at the
        // cursor's current position and advances with moveToNext.
        myDb.getAllRows().close();
        Cursor alarmCursor = myDb.orderDB();
        int numAlarms = alarmCursor.getCount();
        for (int i = 0; i < numAlarms; i++) {
            // If any row has COL_ISSNOOZE equal to 1, the countdown resumes. This lets a screen
            // reopened during a snooze show the remaining time again.
            if (alarmCursor.getInt(DBAdapter.COL_ISSNOOZE) == 1) {
                snoozeTimer.start();
                break;
            } else {
                alarmCursor.moveToNext();
            }
        }
        alarmCursor.close();
        myDb.close();

        // Carries everything onCreate reads, plus the current fake time and snooze text, so the
        // notification reopens an equivalent screen.
        final Intent returnToAlarmScreen = new Intent(this, AlarmScreen.class);
        returnToAlarmScreen.putExtra("snooze", snoozeLength);
        returnToAlarmScreen.putExtra("minoffset", fakeTimeMinOffset);
        returnToAlarmScreen.putExtra("maxoffset", fakeTimeMaxOffset);
        returnToAlarmScreen.putExtra("fakeTimeAlarmText", fakeTimeAlarmText.getText());
        returnToAlarmScreen.putExtra("snoozeTimerTime", snoozeTimerTime[0]);
        returnToAlarmScreen.putExtra("snoozeTextTime", snoozeButton.getText());
        returnToAlarmScreen.putExtra("obtainURI", getIntent().getExtras().getString("obtainURI"));
        returnToAlarmScreen.putExtra("vibrate", getIntent().getExtras().getInt("vibrate"));
        returnToAlarmScreen.putExtra("onlyOnceId", getIntent().getExtras().getInt("onlyOnceId", -100));
        returnToAlarmScreen.putExtra("onlyOnceMessage", getIntent().getExtras().getString("onlyOnceMessage"));
        returnToAlarmScreen.putExtra("alarmID", getIntent().getExtras().getInt("alarmID"));


        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.alarmclock192px); //Creates a large icon for the notification
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with request code
        // -1, so the notification always reopens with the latest fake time.
        PendingIntent returnToAlarmScreenPendingIntent = PendingIntent.getActivity(AlarmScreen.this, -1, returnToAlarmScreen, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setContentTitle("Fake Time Alarm Clock").setContentText("Tap to dismiss or snooze alarm.").setSmallIcon(R.mipmap.alarmresizedtouseforicon).setLargeIcon(bm).setContentIntent(returnToAlarmScreenPendingIntent);
        final NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 is reused on every launch, so a relaunch updates the same notification rather than
        // adding another.
        mNotificationManager.notify(1, mBuilder.build());


        dismissAlarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainActivityIntent = new Intent(AlarmScreen.this, MainActivity.class);
                // Removes the ongoing notification before the alarm state is reset.
                mNotificationManager.cancelAll();
                incrementTimer.cancel();
                snoozeTimer.cancel();

                Intent rpsfaRestartIntent = new Intent(AlarmScreen.this, RingtonePlayingServiceForAlarms.class);
                rpsfaRestartIntent.putExtra("obtainURI", getIntent().getExtras().getString("obtainURI"));
                rpsfaRestartIntent.putExtra("vibrate", getIntent().getExtras().getInt("vibrate"));
                rpsfaRestartIntent.setAction(RingtonePlayingServiceForAlarms.ACTION_RESTART);
                // Built with the same service, action and request code 6666666 as the snooze
                // click. PendingIntent matching ignores extras, so this refers to the pending
                // snooze restart and cancelling it stops a later ring.
                alarmPendingIntentSnooze = PendingIntent.getService(AlarmScreen.this, 6666666, rpsfaRestartIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                if (alarmPendingIntentSnooze != null) {
                    alarmManager.cancel(alarmPendingIntentSnooze);
                    alarmPendingIntentSnooze.cancel();
                }

                Intent rpsfaIntent = new Intent(AlarmScreen.this, RingtonePlayingServiceForAlarms.class);
                rpsfaIntent.setAction(RingtonePlayingServiceForAlarms.ACTION_STOP);
                // Stops the service directly. The snooze path instead delivers the stop action
                // through startService.
                stopService(rpsfaIntent);

                //Reschedules enabled alarms, cancels disabled ones and clears every snooze flag.
                myDb = new DBAdapter(getApplicationContext());
                myDb.open();
                myDb.getAllRows().close();
                Cursor alarmCursor = myDb.orderDB();
                int numAlarms = alarmCursor.getCount();
                for (int i = 0; i < numAlarms; i++) {
                    // Rows with COL_ENABLED equal to 1 are rescheduled for their next occurrence; the
                    // rest have their PendingIntents cancelled and are marked disabled. Either
                    // way, every row leaves the loop with its snooze flag cleared.
                    if (alarmCursor.getInt(DBAdapter.COL_ENABLED) == 1) {
                        setAlarm(alarmCursor);
                        myDb.noLongerSnoozing(alarmCursor.getInt(DBAdapter.COL_ROWID));
                    } else {
                        cancelAlarms(alarmCursor);
                        myDb.noLongerSnoozing(alarmCursor.getInt(DBAdapter.COL_ROWID));
                    }
                    alarmCursor.moveToNext();
                }
                alarmCursor.close();
                myDb.close();
                finish();
            }
        });
        snoozeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing while snoozing is disabled, even if the button were enabled.
                if (snoozeLength != 0) {
                    Intent rpsfaStopIntent = new Intent(AlarmScreen.this, RingtonePlayingServiceForAlarms.class);
                    rpsfaStopIntent.setAction(RingtonePlayingServiceForAlarms.ACTION_STOP);
                    startService(rpsfaStopIntent);

                    int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    // The snooze target is the current time plus snoozeLength minutes, keeping the
                    // current seconds and milliseconds.
                    int currentMinute = Calendar.getInstance().get(Calendar.MINUTE) + snoozeLength;
                    int currentSecond = Calendar.getInstance().get(Calendar.SECOND);
                    int currentMillis = Calendar.getInstance().get(Calendar.MILLISECOND);
                    // Carries one hour when the minutes overflow, for example 10:58 plus 5 becomes
                    // 11:03. At 23:58 the hour becomes 24, which the lenient Calendar rolls over
                    // to 00:03 the next day.
                    if (currentMinute >= 60) {
                        currentHour++;
                        currentMinute = currentMinute - 60;
                    }
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    calendar.set(Calendar.HOUR_OF_DAY, currentHour);
                    calendar.set(Calendar.MINUTE, currentMinute);
                    calendar.set(Calendar.SECOND, currentSecond);
                    calendar.set(Calendar.MILLISECOND, currentMillis);

                    myDb = new DBAdapter(getApplicationContext());
                    myDb.open();
                    myDb.getAllRows().close();
                    Cursor alarmCursor = myDb.orderDB();
                    // -100 means the launch intent had no alarm id, and then no row is flagged.
                    int alarmId = getIntent().getExtras().getInt("alarmID", -100);
                    int numAlarms = alarmCursor.getCount();
                    if (alarmId != -100) {
                        // Moves the cursor to the row whose id matches. If the end is reached
                        // without a match, it steps back to the last row, so the flag lands on
                        // that row.
                        for (int i = 0; i < numAlarms; i++) {
                            if (alarmCursor.getInt(DBAdapter.COL_ROWID) == alarmId) {
                                break;
                            } else if (!alarmCursor.moveToNext()){
                                alarmCursor.moveToPrevious();
                                break;
                            }
                        }
                        try {
                            // With an empty cursor there is no row to read, and the exception is
                            // caught so the snooze still gets scheduled.
                            myDb.setSnoozing(alarmCursor.getInt(DBAdapter.COL_ROWID));
                        } catch (CursorIndexOutOfBoundsException c) {
                            c.printStackTrace();
                        }
                    }

                    Intent rpsfaRestartIntent = new Intent(AlarmScreen.this, RingtonePlayingServiceForAlarms.class);
                    rpsfaRestartIntent.putExtra("obtainURI", getIntent().getExtras().getString("obtainURI"));
                    rpsfaRestartIntent.putExtra("vibrate", getIntent().getExtras().getInt("vibrate"));
                    rpsfaRestartIntent.setAction(RingtonePlayingServiceForAlarms.ACTION_RESTART);
                    // Request code 6666666 is shared with the dismiss listener so that it can find
                    // and cancel this exact PendingIntent.
                    alarmPendingIntentSnooze = PendingIntent.getService(AlarmScreen.this, 6666666, rpsfaRestartIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), null);
                    // Scheduled as an alarm clock, which also makes it the next alarm clock that
                    // the countdown's onTick reads.
                    alarmManager.setAlarmClock(alarmClockInfo, alarmPendingIntentSnooze);

                    alarmCursor.close();
                    myDb.close();
                    // Blocks further taps until the countdown's onFinish makes the button
                    // clickable again.
                    snoozeButton.setClickable(false);
                    snoozeTimer.start();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * Adds the random offset to the current minute with a single carry into the hour. Crossing
     * into 12 flips AM and PM, and 13 wraps to 1. For example, 11:50 AM plus 15 gives 12:05 PM,
     * and 12:50 PM plus 20 gives 1:10 PM. The result is padded with spaces on both sides.
     */
    public String getFakeTimeString(String currentTimeHour, String currentTimeMinute, String currentTimeAMPM, int fakeTimeRandomOffset) {
        int fakeTimeMinuteInt = Integer.valueOf(currentTimeMinute) + fakeTimeRandomOffset;
        int fakeTimeHourInt = Integer.valueOf(currentTimeHour);
        if (fakeTimeMinuteInt >= 60) {
            fakeTimeHourInt++;
            fakeTimeMinuteInt = fakeTimeMinuteInt - 60;
            if (fakeTimeHourInt == 12) {  //Switches from AM to PM if the time goes from 11:59 to 12:00.
                if (currentTimeAMPM.contains("A")) {
                    currentTimeAMPM = "PM";
                } else {
                    currentTimeAMPM = "AM";
                }
            }
        }
        if (fakeTimeHourInt > 12) {
            fakeTimeHourInt = fakeTimeHourInt - 12;
        }
        String fakeTimeHourString = Integer.toString(fakeTimeHourInt);
        String fakeTimeMinuteString = Integer.toString(fakeTimeMinuteInt);
        if (fakeTimeMinuteString.length() == 1) {
            fakeTimeMinuteString = "0" + fakeTimeMinuteString;
        }
        return " " + fakeTimeHourString + ":" + fakeTimeMinuteString + " " + currentTimeAMPM + " ";
    }

    public String getFakeTimeIncrement(String faketime, int incrementValue) {
        // Takes the two characters before the colon, so a one-digit hour arrives as " 9". The
        // space is then turned into "09" before parsing.
        String incrementHourString = faketime.substring(faketime.indexOf(":") - 2, faketime.indexOf(":"));
        String incrementMinuteString = faketime.substring(faketime.indexOf(":") + 1, faketime.indexOf(":") + 3);
        // The AM or PM marker sits just before the trailing space that getFakeTimeString and this
        // method always append.
        String incrementAMPMString = faketime.substring(faketime.length() - 3, faketime.length() - 1);
        if (incrementHourString.contains(" ")) incrementHourString = incrementHourString.replace(" ", "0");

        int incrementHourInt = Integer.valueOf(incrementHourString);
        int incrementMinuteInt = Integer.valueOf(incrementMinuteString) + incrementValue;
        // Same carry rules as getFakeTimeString, for example " 11:59 AM " plus 1 gives " 12:00 PM
        // ", and " 12:59 PM " gives " 1:00 PM ".
        if (incrementMinuteInt >= 60) {
            incrementHourInt++;
            incrementMinuteInt = incrementMinuteInt - 60;
            if (incrementHourInt == 12) {  //Switches between AM and PM if the time goes from 11:59 to 12:00.
                if (incrementAMPMString.contains("A")) {
                    incrementAMPMString = "PM";
                } else {
                    incrementAMPMString = "AM";
                }
            }
        }
        if (incrementHourInt > 12) {
            incrementHourInt = incrementHourInt - 12;
        }
        incrementMinuteString = Integer.toString(incrementMinuteInt);
        incrementHourString = Integer.toString(incrementHourInt);

        if (incrementMinuteInt < 10) {  //Fixes the visual bug that says the time is "2:9" when it should be "2:09".
            incrementMinuteString = "0" + incrementMinuteInt;
        }
        return " " + incrementHourString + ":" + incrementMinuteString + " " + incrementAMPMString + " ";
    }

    public String getFakeTimeIncrement24Hr(String faketime, int incrementValue) {
        // Expects a two-digit hour before the colon, as produced by fakeTimeTo24HrTime and by this
        // method's own zero-padding.
        String incrementHourString = faketime.substring(faketime.indexOf(":") - 2, faketime.indexOf(":"));
        String incrementMinuteString = faketime.substring(faketime.indexOf(":") + 1, faketime.indexOf(":") + 3);

        int incrementHourInt = Integer.valueOf(incrementHourString);
        int incrementMinuteInt = Integer.valueOf(incrementMinuteString) + incrementValue;
        // For example, " 23:59 " plus 1 carries to hour 24, which wraps to " 00:00 ".
        if (incrementMinuteInt >= 60) {
            incrementHourInt++;
            incrementMinuteInt = incrementMinuteInt - 60;
            if (incrementHourInt == 24) {  //Wraps around to 00 after 23:59.
                incrementHourInt = 0;
            }
        }
        incrementMinuteString = Integer.toString(incrementMinuteInt);
        incrementHourString = Integer.toString(incrementHourInt);

        if (incrementMinuteInt < 10) {  //Fixes the visual bug that says the time is "2:9" when it should be "2:09".
            incrementMinuteString = "0" + incrementMinuteInt;
        }
        if (incrementHourInt < 10) {
            incrementHourString = "0" + incrementHourInt;
        }
        return " " + incrementHourString + ":" + incrementMinuteString + " ";
    }

    @Override
    protected void onPause() {
        super.onPause();
        //Brings the AlarmScreen back to the front whenever it loses focus.
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

        // moveTaskToFront requires the REORDER_TASKS permission.
        activityManager.moveTaskToFront(getTaskId(), 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The timers hold this screen's views; a screen built again resumes a flagged snooze.
        incrementTimer.cancel();
        snoozeTimer.cancel();
        // The notification survives the activity while any row is still flagged as snoozing, so
        // the user can get back to the countdown.
        Boolean killNotification = true;
        // Uses the adapter assigned in onCreate or by a listener; it was closed after its last
        // use, so it is reopened here.
        myDb.open();
        myDb.getAllRows().close();
        Cursor alarmCursor = myDb.orderDB();
        int numAlarms = alarmCursor.getCount();
        for (int i = 0; i < numAlarms; i++) {
            if (alarmCursor.getInt(DBAdapter.COL_ISSNOOZE) == 1) {
                killNotification = false;
                break;
            } else {
                alarmCursor.moveToNext();
            }
        }
        alarmCursor.close();
        myDb.close();

        if (killNotification) {
            final NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancelAll();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final String receivedMessageOnlyOnce = intent.getExtras().getString("onlyOnceMessage");
        final int receivedIntOnlyOnce = intent.getExtras().getInt("onlyOnceId", -100);
        // Same one-time handling as in onCreate, applied to an intent delivered to the already
        // running screen.
        if (receivedMessageOnlyOnce != null && receivedIntOnlyOnce != -100) {
            DBAdapter myDb = new DBAdapter(getApplicationContext());
            myDb.open();
            Cursor alarmCursor = myDb.getRow(receivedIntOnlyOnce);
            if (alarmCursor.getString(DBAdapter.COL_DAYS).isEmpty()) myDb.updateAlarmEnabled(receivedIntOnlyOnce, 0);

            alarmCursor.close();
            myDb.close();
        }
    }

    /**
     * COL_24HOURTIME holds the alarm time as "H:mm" in 24-hour form, for example "7:30" gives hour
     * 7 and minute 30. COL_DAYS holds the repeat days, matched by substring.
     */
    public void setAlarm(Cursor alarmCursor) {
        final int hourOfAlarm = Integer.valueOf(alarmCursor.getString(DBAdapter.COL_24HOURTIME).substring(0, alarmCursor.getString(DBAdapter.COL_24HOURTIME).indexOf(":")));
        final int minuteOfAlarm = Integer.valueOf(alarmCursor.getString(DBAdapter.COL_24HOURTIME).substring(alarmCursor.getString(DBAdapter.COL_24HOURTIME).indexOf(":") + 1));

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hourOfAlarm);
        calendar.set(Calendar.MINUTE, minuteOfAlarm);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // This value exceeds any real delay, so a day that is not scheduled never wins the minimum
        // taken below.
        long alarmTimeMon = 999999999999999999L;
        long alarmTimeTue = 999999999999999999L;
        long alarmTimeWed = 999999999999999999L;
        long alarmTimeThu = 999999999999999999L;
        long alarmTimeFri = 999999999999999999L;
        long alarmTimeSat = 999999999999999999L;
        long alarmTimeSun = 999999999999999999L;
        long alarmTimeOne = 999999999999999999L;

        // The row's columns fill the same extras that onCreate later reads when the alarm fires.
        Intent alarmIntent = new Intent(this, AlarmReceiver.class);
        alarmIntent.putExtra("obtainURI", alarmCursor.getString(DBAdapter.COL_RINGTONE));
        alarmIntent.putExtra("minoffset", alarmCursor.getInt(DBAdapter.COL_MINOFFSET));
        alarmIntent.putExtra("maxoffset", alarmCursor.getInt(DBAdapter.COL_MAXOFFSET));
        alarmIntent.putExtra("snooze", alarmCursor.getInt(DBAdapter.COL_SNOOZELENGTH));
        alarmIntent.putExtra("vibrate", alarmCursor.getInt(DBAdapter.COL_VIBRATE));
        alarmIntent.putExtra("alarmID", alarmCursor.getInt(DBAdapter.COL_ROWID));
        if (alarmCursor.getString(DBAdapter.COL_DAYS).isEmpty()) {
            alarmIntent.putExtra("onlyOnceMessage", "disableSwitch");
            alarmIntent.putExtra("onlyOnceId", alarmCursor.getInt(DBAdapter.COL_ROWID));
        }
        if (alarmCursor.getString(DBAdapter.COL_DAYS).contains("Mon") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Weekday")|| alarmCursor.getString(DBAdapter.COL_DAYS).contains("Every")) {
            // set(DAY_OF_WEEK) moves the date within the current week, so a day already past gets
            // seven days added. For example, on a Wednesday at 08:00, a Monday 7:30 alarm is set
            // for next Monday.
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            // Request codes stay distinct across alarms and days only while row ids are below
            // 6000.
            alarmPendingIntentMon = PendingIntent.getBroadcast(this, alarmCursor.getInt(DBAdapter.COL_ROWID), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis() - System.currentTimeMillis() < 0 ? calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY * 7 : calendar.getTimeInMillis(), null);
            alarmManager.setAlarmClock(alarmClockInfo, alarmPendingIntentMon);
            // Stored without the seven-day shift; a negative value is corrected after all days are
            // set.
            alarmTimeMon = calendar.getTimeInMillis() - System.currentTimeMillis();
        }
        if (alarmCursor.getString(DBAdapter.COL_DAYS).contains("Tue") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Weekday")|| alarmCursor.getString(DBAdapter.COL_DAYS).contains("Every")) {
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
            alarmPendingIntentTue = PendingIntent.getBroadcast(this, alarmCursor.getInt(DBAdapter.COL_ROWID) + 6000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis() - System.currentTimeMillis() < 0 ? calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY * 7 : calendar.getTimeInMillis(), null);
            alarmManager.setAlarmClock(alarmClockInfo, alarmPendingIntentTue);
            alarmTimeTue = calendar.getTimeInMillis() - System.currentTimeMillis();
        }
        if (alarmCursor.getString(DBAdapter.COL_DAYS).contains("Wed") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Weekday")|| alarmCursor.getString(DBAdapter.COL_DAYS).contains("Every")) {
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
            alarmPendingIntentWed = PendingIntent.getBroadcast(this, alarmCursor.getInt(DBAdapter.COL_ROWID) + 12000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis() - System.currentTimeMillis() < 0 ? calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY * 7 : calendar.getTimeInMillis(), null);
            alarmManager.setAlarmClock(alarmClockInfo, alarmPendingIntentWed);
            alarmTimeWed = calendar.getTimeInMillis() - System.currentTimeMillis();
        }
        if (alarmCursor.getString(DBAdapter.COL_DAYS).contains("Thu") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Weekday")|| alarmCursor.getString(DBAdapter.COL_DAYS).contains("Every")) {
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
            alarmPendingIntentThu = PendingIntent.getBroadcast(this, alarmCursor.getInt(DBAdapter.COL_ROWID) + 18000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis() - System.currentTimeMillis() < 0 ? calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY * 7 : calendar.getTimeInMillis(), null);
            alarmManager.setAlarmClock(alarmClockInfo, alarmPendingIntentThu);
            alarmTimeThu = calendar.getTimeInMillis() - System.currentTimeMillis();
        }
        if (alarmCursor.getString(DBAdapter.COL_DAYS).contains("Fri") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Weekday")|| alarmCursor.getString(DBAdapter.COL_DAYS).contains("Every")) {
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
            alarmPendingIntentFri = PendingIntent.getBroadcast(this, alarmCursor.getInt(DBAdapter.COL_ROWID) + 24000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis() - System.currentTimeMillis() < 0 ? calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY * 7 : calendar.getTimeInMillis(), null);
            alarmManager.setAlarmClock(alarmClockInfo, alarmPendingIntentFri);
            alarmTimeFri = calendar.getTimeInMillis() - System.currentTimeMillis();
        }
        if (alarmCursor.getString(DBAdapter.COL_DAYS).contains("Sat") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Weekend")|| alarmCursor.getString(DBAdapter.COL_DAYS).contains("Every")) {
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
            alarmPendingIntentSat = PendingIntent.getBroadcast(this, alarmCursor.getInt(DBAdapter.COL_ROWID) + 30000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis() - System.currentTimeMillis() < 0 ? calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY * 7 : calendar.getTimeInMillis(), null);
            alarmManager.setAlarmClock(alarmClockInfo, alarmPendingIntentSat);
            alarmTimeSat = calendar.getTimeInMillis() - System.currentTimeMillis();
        }
        if (alarmCursor.getString(DBAdapter.COL_DAYS).contains("Sun") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Weekend")|| alarmCursor.getString(DBAdapter.COL_DAYS).contains("Every")) {
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            alarmPendingIntentSun = PendingIntent.getBroadcast(this, alarmCursor.getInt(DBAdapter.COL_ROWID) + 36000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis() - System.currentTimeMillis() < 0 ? calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY * 7 : calendar.getTimeInMillis(), null);
            alarmManager.setAlarmClock(alarmClockInfo, alarmPendingIntentSun);
            alarmTimeSun = calendar.getTimeInMillis() - System.currentTimeMillis();
        }
        //One-time alarm with no repeat days
        if (alarmCursor.getString(DBAdapter.COL_DAYS).isEmpty()) {
            alarmPendingIntentOnce  = PendingIntent.getBroadcast(this, alarmCursor.getInt(DBAdapter.COL_ROWID) + 42000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // For a one-time alarm no day branch has run, so the calendar still holds today's
            // date. A time already passed moves to tomorrow.
            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis() - System.currentTimeMillis() < 0 ? calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY : calendar.getTimeInMillis(), null);
            alarmManager.setAlarmClock(alarmClockInfo, alarmPendingIntentOnce);
            alarmTimeOne = calendar.getTimeInMillis() - System.currentTimeMillis();
        }
        // 604800000 ms is seven days, matching the shift applied when the alarm was scheduled. The
        // one-time slot below uses 86400000 ms, one day.
        if (alarmTimeMon < 0) {
            alarmTimeMon = alarmTimeMon + 604800000L;
        }
        if (alarmTimeTue < 0) {
            alarmTimeTue = alarmTimeTue + 604800000L;
        }
        if (alarmTimeWed < 0) {
            alarmTimeWed = alarmTimeWed + 604800000L;
        }
        if (alarmTimeThu < 0) {
            alarmTimeThu = alarmTimeThu + 604800000L;
        }
        if (alarmTimeFri < 0) {
            alarmTimeFri = alarmTimeFri + 604800000L;
        }
        if (alarmTimeSat < 0) {
            alarmTimeSat = alarmTimeSat + 604800000L;
        }
        if (alarmTimeSun < 0) {
            alarmTimeSun = alarmTimeSun + 604800000L;
        }
        if (alarmTimeOne < 0) {
            alarmTimeOne = alarmTimeOne + 86400000L;
        }
        List<Long> toastList = Arrays.asList(alarmTimeMon, alarmTimeTue, alarmTimeWed, alarmTimeThu, alarmTimeFri, alarmTimeSat, alarmTimeSun, alarmTimeOne);
        // Picks the soonest scheduled occurrence, ignoring the sentinel values of days that were
        // not set.
        long closestAlarm = Collections.min(toastList);
        int dayToast = (int) TimeUnit.MILLISECONDS.toDays(closestAlarm);
        int hourToast = (int) TimeUnit.MILLISECONDS.toHours(closestAlarm) % 24;
        int minToast = (int) TimeUnit.MILLISECONDS.toMinutes(closestAlarm) % 60;
        // This is total seconds, so any delay of at least one second adds a minute. For example,
        // 90500000 ms gives 1 day, 1 hour and 8 minutes, rounded up to 9.
        int secondsUnused = (int) TimeUnit.MILLISECONDS.toSeconds(closestAlarm);
        if (secondsUnused > 0) {
            minToast = minToast + 1;
            if (minToast == 60) {
                minToast = 0;
                hourToast = hourToast + 1;
                if (hourToast == 24) {
                    hourToast = 0;
                    dayToast = dayToast + 1;
                }
            }
        }
        String dayToastText = dayToast + " days";
        if (dayToast == 1) dayToastText = "1 day";
        if (dayToast == 0) dayToastText = "";
        String hourToastText = hourToast + " hours";
        if (hourToast == 1) hourToastText = "1 hour";
        if (hourToast == 0) hourToastText = "";
        String minuteToastText = minToast + " minutes";
        if (minToast == 1) minuteToastText = "1 minute";
        if (minToast == 0) minuteToastText = "";
        // A delay under one minute still reads "1 minute" rather than an empty phrase.
        if (minToast == 0 && hourToast == 0 && dayToast == 0) minuteToastText = "1 minute";
        String totalToastMessage = "Alarm set for " + dayToastText + ", " + hourToastText + ", and " + minuteToastText + " from now.";
        // Later matching cases overwrite earlier ones, leaving out the zero parts. For example, 0
        // days, 2 hours and 0 minutes becomes "Alarm set for 2 hours from now."
        if (dayToast == 0 && hourToast != 0) {
            totalToastMessage = "Alarm set for " + hourToastText + " and " + minuteToastText + " from now.";
        }
        if (dayToast == 0 && hourToast != 0 && minToast == 0) {
            totalToastMessage = "Alarm set for " + hourToastText + " from now.";
        }
        if (dayToast != 0 && hourToast == 0) {
            totalToastMessage = "Alarm set for " + dayToastText + " and " + minuteToastText + " from now.";
        }
        if (dayToast == 0 && hourToast == 0) {
            totalToastMessage = "Alarm set for " + minuteToastText + " from now.";
        }
        if (dayToast != 0 && hourToast == 0 && minToast == 0) {
            totalToastMessage = "Alarm set for " + dayToastText + " from now.";
        }
    }

    public void cancelAlarms(Cursor alarmCursor) {
        // Marks the row disabled before its PendingIntents are removed.
        myDb.updateAlarmEnabled(alarmCursor.getInt(DBAdapter.COL_ROWID), 0);
        Intent alarmIntent = new Intent(this, AlarmReceiver.class);

        // The intents carry no extras, but matching ignores extras. The same component and request
        // codes therefore find the PendingIntents that setAlarm scheduled.
        alarmPendingIntentMon = PendingIntent.getBroadcast(this, alarmCursor.getInt(DBAdapter.COL_ROWID), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmPendingIntentTue = PendingIntent.getBroadcast(this, alarmCursor.getInt(DBAdapter.COL_ROWID) + 6000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmPendingIntentWed = PendingIntent.getBroadcast(this, alarmCursor.getInt(DBAdapter.COL_ROWID) + 12000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmPendingIntentThu = PendingIntent.getBroadcast(this, alarmCursor.getInt(DBAdapter.COL_ROWID) + 18000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmPendingIntentFri = PendingIntent.getBroadcast(this, alarmCursor.getInt(DBAdapter.COL_ROWID) + 24000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmPendingIntentSat = PendingIntent.getBroadcast(this, alarmCursor.getInt(DBAdapter.COL_ROWID) + 30000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmPendingIntentSun = PendingIntent.getBroadcast(this, alarmCursor.getInt(DBAdapter.COL_ROWID) + 36000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmPendingIntentOnce = PendingIntent.getBroadcast(this, alarmCursor.getInt(DBAdapter.COL_ROWID) + 42000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Each slot is removed from AlarmManager and then cancelled itself, clearing every day and
        // the one-time slot whether or not it was set.
        if (alarmPendingIntentOnce != null) {
            alarmManager.cancel(alarmPendingIntentOnce);
            alarmPendingIntentOnce.cancel();
        }
        if (alarmPendingIntentMon != null) {
            alarmManager.cancel(alarmPendingIntentMon);
            alarmPendingIntentMon.cancel();
        }
        if (alarmPendingIntentTue != null) {
            alarmManager.cancel(alarmPendingIntentTue);
            alarmPendingIntentTue.cancel();
        }
        if (alarmPendingIntentWed != null) {
            alarmManager.cancel(alarmPendingIntentWed);
            alarmPendingIntentWed.cancel();
        }
        if (alarmPendingIntentThu != null) {
            alarmManager.cancel(alarmPendingIntentThu);
            alarmPendingIntentThu.cancel();
        }
        if (alarmPendingIntentFri != null) {
            alarmManager.cancel(alarmPendingIntentFri);
            alarmPendingIntentFri.cancel();
        }
        if (alarmPendingIntentSat != null) {
            alarmManager.cancel(alarmPendingIntentSat);
            alarmPendingIntentSat.cancel();
        }
        if (alarmPendingIntentSun != null) {
            alarmManager.cancel(alarmPendingIntentSun);
            alarmPendingIntentSun.cancel();
        }
    }

    public String fakeTimeTo24HrTime(String fakeTime) {
        // Reads the two characters before the colon, so " 9:05 PM " gives " 9", and the leading
        // space is then dropped.
        String hour = fakeTime.substring(fakeTime.indexOf(":") - 2, fakeTime.indexOf(":"));
        String minute = fakeTime.substring(fakeTime.indexOf(":") + 1, fakeTime.indexOf(":") + 3);
        String ampm = fakeTime.substring(fakeTime.length() - 3, fakeTime.length() - 1);
        if (hour.contains(" ")) hour = hour.substring(1, hour.length());

        int hourInt = Integer.valueOf(hour);
        // Converts to a 24-hour value. For example, " 9:05 PM " gives 21, " 12:30 AM " gives 0 and
        // returns " 00:30 ", and a 12 PM hour stays 12.
        if (ampm.contains("PM") && hourInt != 12) {
            hourInt = hourInt + 12;
        }
        if (ampm.contains("AM") && hourInt == 12) hourInt = hourInt - 12;
        if (hourInt >= 24) hourInt = hourInt - 24;
        if (hourInt < 10) {
            hour = "0" + Integer.toString(hourInt);
        } else hour = Integer.toString(hourInt);
        // Spaces on both sides match the 12-hour format, so getFakeTimeIncrement24Hr can find the
        // hour two characters before the colon.
        return " " + hour + ":" + minute + " ";
    }
}
