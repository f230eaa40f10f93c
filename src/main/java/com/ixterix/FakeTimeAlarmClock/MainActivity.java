/*
 * Shows the saved alarms as a list of fragments, schedules or cancels each one with AlarmManager
 * from its database row, and keeps a two-line "Next Alarm / Remaining" text up to date. onCreate
 * opens the DBAdapter, styles the toolbar and add button, and starts a self-restarting timer.
 * onResume rebuilds the list from orderDB, which also schedules every enabled alarm again, cancels
 * every disabled one, and registers two local receivers. The timer and the "update_text" receiver
 * recompute the text through findNearestAlarmOfAllAlarms and setNearestAlarmText, while
 * "update_alarms" hides one alarm's fragment by its row-id tag. The PendingIntent fields and
 * alarmManager are scratch state shared by setAlarm and cancelAlarms, and the receivers and timer
 * are stopped in onPause before the database is closed in onDestroy.
 */
package com.ixterix.FakeTimeAlarmClock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {
    static final boolean LOG = false;
    /**
     * Opened once in onCreate through openDB and closed in onDestroy; every method, receiver and
     * timer tick below reads through it, so none of them may run after onDestroy.
     */
    DBAdapter myDb;
    FloatingActionButton fab;
    /**
     * Created and started in onCreate, cancelled in onPause and onDestroy, and started again in
     * onResume.
     */
    CountDownTimer updateTimeTextEveryMinute;
    /**
     * Tells displayAlarmsFromDB whether the ad has been placed in the current rebuild; onPause and
     * onDestroy reset it so the next rebuild places the ad again.
     */
    Boolean displayedAd = false;

    //create 9 pending intents (one for each day of the week + day when alarm only happens once + snooze alarm)
    PendingIntent alarmPendingIntentMon;
    /**
     * setAlarm and cancelAlarms overwrite these fields on every call, so after a loop over all
     * rows they only hold the intents of the last row handled.
     */
    PendingIntent alarmPendingIntentTue;
    PendingIntent alarmPendingIntentWed;
    PendingIntent alarmPendingIntentThu;
    PendingIntent alarmPendingIntentFri;
    PendingIntent alarmPendingIntentSat;
    PendingIntent alarmPendingIntentSun;
    PendingIntent alarmPendingIntentOnce;
    /**
     * Built only in cancelAlarms, as a service intent for RingtonePlayingServiceForAlarms with
     * ACTION_RESTART.
     */
    PendingIntent alarmPendingIntentSnooze;

    /**
     * Obtained in onCreate; setAlarm and cancelAlarms both use it, so neither may be called before
     * onCreate has run.
     */
    AlarmManager alarmManager;

    /**
     * Handles the "update_alarms" local broadcast registered in onResume. The intent's "rowID"
     * extra equals the tag given to that alarm's fragment in displayAlarmsFromDB, so the matching
     * display is hidden and the next-alarm text is worked out again from the remaining rows.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            LinearLayout linearlayout = (LinearLayout) findViewById(R.id.alarmLinearLayout);
            myDb.open();

            // Nothing happens when the list holds no views.
            if (linearlayout.getChildCount() > 0) {

                //hide the alarm display of the alarm that was deleted
                int obtainedBroadcastRowID = intent.getIntExtra("rowID", -1);
                // If the extra is missing, the default -1 becomes the tag "-1". Unless a fragment
                // carries that tag, the lookup returns null and nothing changes.
                FragmentManager fm = getSupportFragmentManager();
                Fragment fragment = fm.findFragmentByTag(Integer.toString(obtainedBroadcastRowID));
                View fragmentview = fragment != null ? fragment.getView() : null;

                if (fragment != null && fragmentview != null) {
                    // The view is hidden, not removed. Its fragment stays in the manager until
                    // onResume clears every fragment and rebuilds the list.
                    fragmentview.setVisibility(View.GONE);
                    Toast.makeText(MainActivity.this, "Alarm deleted", Toast.LENGTH_LONG).show();

                    myDb.getAllRows().close();
                    // findNearestAlarmOfAllAlarms reads forward from this cursor's current row and
                    // does not rewind it.
                    Cursor alarmCursor = myDb.orderDB();

                    //update time text
                    setNearestAlarmText(findNearestAlarmOfAllAlarms(alarmCursor));
                    alarmCursor.moveToFirst();
                    alarmCursor.close();
                }
            }
        }
    };

    /**
     * Handles "update_text", registered in onResume. It only recomputes the next-alarm text and
     * leaves the alarm list as it is.
     */
    private BroadcastReceiver mTimeTextUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            myDb.getAllRows().close();
            Cursor alarmCursor = myDb.orderDB();

            //update time text
            setNearestAlarmText(findNearestAlarmOfAllAlarms(alarmCursor));
            alarmCursor.moveToFirst();
            alarmCursor.close();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set theme
        Boolean darkTheme = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("DarkTheme", false);
        // setTheme runs before setContentView so the layout inflated next picks up the chosen
        // style.
        if (darkTheme == false) {setTheme(R.style.AppTheme);} else {setTheme(R.style.DarkTheme);}

        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The toolbar and window background are also coloured directly from the same DarkTheme
        // flag. onResume repeats this so that a change made in settings shows when the user
        // returns.
        if (darkTheme == false) {
            toolbar.setTitleTextColor(Color.BLACK);
            toolbar.setBackgroundColor(Color.WHITE);
            getWindow().getDecorView().setBackgroundColor(Color.WHITE); //Set color of window background
        }
        else {
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setBackgroundColor(Color.BLACK);
            getWindow().getDecorView().setBackgroundColor(Color.BLACK); //Set color of window background
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Fake Time Alarm Clock");

        // Called once per activity creation, before onResume can add any AdFragment through
        // displayAlarmsFromDB.
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE); //create new alarm manager object upon activity creation

        //Floating Action Button (+ button) listener for fab--------------------------------------------------------------------------------
        fab = (FloatingActionButton) findViewById(R.id.addAlarm_fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent gotoSetAlarm = new Intent(MainActivity.this, Main2Activity.class); //main2activity contains the add alarm screen
                startActivity(gotoSetAlarm);
            }
        });

        Drawable myFabSrc = getResources().getDrawable(android.R.drawable.ic_input_add); //create drawable for src of fab
        Drawable fabPlusColor = myFabSrc.getConstantState().newDrawable(); //create a duplicate drawable of drawable defined above
        if (darkTheme == false) {
            fab.setBackgroundColor(Color.BLACK);
            fabPlusColor.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP); //tint plus icon white (color filter on duplicate doesn't change original)
        }
        else {
            fab.setBackgroundColor(Color.WHITE);
            fabPlusColor.mutate().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP); //tint plus icon black (color filter on duplicate doesn't change original)
        }
        fab.setImageDrawable(fabPlusColor); //update picture in fab

        // The database must be open before the timer below first ticks and before onResume
        // rebuilds the list.
        openDB();

        //update nearest alarm text every 5 seconds
        updateTimeTextEveryMinute = new CountDownTimer(60000, 5000) {
            public void onTick(long millisUntilFinished) {
                myDb.getAllRows().close();
                Cursor alarmCursor = myDb.orderDB();

                //update time text
                setNearestAlarmText(findNearestAlarmOfAllAlarms(alarmCursor));
                alarmCursor.moveToFirst();
                alarmCursor.close();
            }

            public void onFinish() {
                start();
            }
        }.start();
    }

    /**
     * Runs after onCreate and on every return to this screen. Everything that depends on settings
     * or the database is redone here: theme colours, receiver registration, the alarm list and the
     * timer.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //Refresh theme
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        Boolean darkTheme = sharedPref.getBoolean("DarkTheme", false);
        if (darkTheme == false) {
            // Calling setTheme once the layout exists does not restyle views that are already
            // inflated, which is why the colours below are set by hand.
            setTheme(R.style.AppTheme);
            toolbar.setTitleTextColor(Color.BLACK);
            toolbar.setBackgroundColor(Color.WHITE);
            getWindow().getDecorView().setBackgroundColor(Color.WHITE); //Set color of window background
        }
        else {
            setTheme(R.style.DarkTheme);
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setBackgroundColor(Color.BLACK);
            getWindow().getDecorView().setBackgroundColor(Color.BLACK); //Set color of window background
        }

        //refresh fab color
        Drawable myFabSrc = getResources().getDrawable(android.R.drawable.ic_input_add); //create drawable for src of fab
        Drawable fabPlusColor = myFabSrc.getConstantState().newDrawable(); //create a duplicate drawable of drawable defined above
        if (darkTheme == false) {
            fab.setBackgroundColor(Color.BLACK);
            fabPlusColor.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP); //tint plus icon white (color filter on duplicate doesn't change original)
        }
        else {
            fab.setBackgroundColor(Color.WHITE);
            fabPlusColor.mutate().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP); //tint plus icon black (color filter on duplicate doesn't change original)
        }
        fab.setImageDrawable(fabPlusColor); //update picture in fab

        //Register local broadcast receiver to receive which fragment to update/delete/etc
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("update_alarms"));
        // Both registrations are undone in onPause, so the receivers only run while the activity
        // is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(mTimeTextUpdateReceiver, new IntentFilter("update_text"));

        LinearLayout linearlayout = (LinearLayout) findViewById(R.id.alarmLinearLayout);
        linearlayout.removeAllViews(); //clear alarm displays before rebuilding them from the database
        linearlayout.setVisibility(View.VISIBLE); //delete all hides the list
        // The removed displays' fragments go too, so the fragment manager holds one set of them.
        FragmentTransaction clearFragments = getSupportFragmentManager().beginTransaction();
        // getFragments lists every fragment the manager holds, including the AdFragment, so the ad
        // is removed here and added again during each rebuild.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) clearFragments.remove(fragment);
        // commitAllowingStateLoss lets the transaction go through even after the activity state
        // has been saved; the cost is that this change is not kept in that saved state.
        clearFragments.commitAllowingStateLoss();

        // Besides rebuilding the list, this schedules or cancels every alarm with AlarmManager, so
        // each resume brings the system alarms back in line with the enabled column.
        displayAlarmsFromDB();

        //restart countdown timer to update time text
        updateTimeTextEveryMinute.start();
    }

    /**
     * Ties the adapter to this activity's context. closeDB, called from onDestroy, is its
     * counterpart.
     */
    private void openDB() {
        myDb = new DBAdapter(this);
        myDb.open();
    }

    private void closeDB() {
        myDb.close();
    }

    /**
     * Adds one CustomThing fragment per row, in orderDB order and tagged with the row id, and
     * places at most one AdFragment. With two or more alarms the ad goes after the second alarm,
     * with one alarm it goes at the bottom, and with no alarms there is no ad. Example: with 3
     * rows the order is alarm, alarm, ad, alarm.
     */
    private void displayAlarmsFromDB() {
        myDb.getAllRows().close();
        Cursor alarmCursor = myDb.orderDB();

        int numAlarms = alarmCursor.getCount(); //find number of alarms in database
        // findNearestAlarmOfAllAlarms leaves the cursor past its last row, so the moveToFirst
        // below is needed before the loop can read the first row again.
        setNearestAlarmText(findNearestAlarmOfAllAlarms(alarmCursor)); //find/display next alarm of all alarms
        alarmCursor.moveToFirst();

        for (int i = 0; i < numAlarms; i++) {
            // The alarm id serves as the fragment tag, and the broadcast receiver
            // uses the same tag to find the fragment.
            int alarmId = alarmCursor.getInt(DBAdapter.COL_ROWID);
            //take Integer alarmId and make it string for the fragment tag
            String alarmIdString = String.valueOf(alarmId);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            //create a CustomThing object to display alarm fragment
            CustomThing customThing = new CustomThing();

            //add customThing fragment tagged with the alarm id
            ft.add(R.id.alarmLinearLayout, customThing, alarmIdString);

            //the second alarm's transaction is committed together with the ad below
            if (i != 1) {
                ft.commitAllowingStateLoss();
            }

            //if alarm enabled on database, set alarm, otherwise cancel it
            if (alarmCursor.getInt(DBAdapter.COL_ENABLED) == 1) {
                // Because this runs on every rebuild, each enabled alarm is scheduled again each
                // time the screen opens.
                setAlarm(alarmCursor);
            } else {
                // For a disabled row, cancelAlarms removes the per-day, one-time and fixed-code
                // snooze entries.
                cancelAlarms(alarmCursor);
            }

            // The ad is added to the second alarm's transaction, after that alarm, and the
            // transaction is committed only here, so the ad sits directly below the second alarm.
            if (i == 1) {
                displayedAd = true;
                AdFragment adFragment = new AdFragment();
                ft.add(R.id.alarmLinearLayout, adFragment, "adFragment");
                ft.commitAllowingStateLoss();
            }

            alarmCursor.moveToNext();
        }
        alarmCursor.close();

        // No alarms means no ad. Marking the ad as placed skips the bottom ad below.
        if (numAlarms == 0) {
            displayedAd = true;
        }

        //if there was only one alarm, display ad on bottom
        if (displayedAd == false) {
            // Reached only with exactly one alarm in this rebuild: two or more set the flag inside
            // the loop, and zero sets it above. The ad then goes below that single alarm.
            displayedAd = true;

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            AdFragment adFragment = new AdFragment();
            ft.add(R.id.alarmLinearLayout, adFragment, "adFragment");
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Schedules one AlarmClock entry per day named in COL_DAYS, plus a one-time entry when COL_DAYS
     * is empty. COL_24HOURTIME must be "H:MM" or "HH:MM". Without a colon, indexOf returns -1 and
     * substring throws.
     */
    public void setAlarm(Cursor alarmCursor) {
        //format alarm time to be readable by calendar
        int hourOfAlarm = Integer.valueOf(alarmCursor.getString(DBAdapter.COL_24HOURTIME).substring(0, alarmCursor.getString(DBAdapter.COL_24HOURTIME).indexOf(":")));
        // Example: "7:05" gives indexOf 1, so the hour is "7" and the minute is "05", which
        // Integer.valueOf reads as 5.
        int minuteOfAlarm = Integer.valueOf(alarmCursor.getString(DBAdapter.COL_24HOURTIME).substring(alarmCursor.getString(DBAdapter.COL_24HOURTIME).indexOf(":") + 1));

        //set alarm time using calendar, according to time on the device
        Calendar calendar = Calendar.getInstance();
        // Only the time fields change, so the calendar keeps today's date. For a one-time alarm it
        // therefore already holds today at the alarm time.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hourOfAlarm);
        calendar.set(Calendar.MINUTE, minuteOfAlarm);
        // Seconds and milliseconds are zeroed so the entry fires exactly at the start of the
        // minute.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        //create intent to broadcast to alarmreceiver class when it's time for an alarm
        Intent alarmIntent = new Intent(this, AlarmReceiver.class);

        //pass stuff between MainActivity and AlarmReceiver
        alarmIntent.putExtra("obtainURI", alarmCursor.getString(DBAdapter.COL_RINGTONE));
        // All the day entries below share this one intent, so every entry scheduled for the row
        // carries the same extras.
        alarmIntent.putExtra("minoffset", alarmCursor.getInt(DBAdapter.COL_MINOFFSET));
        alarmIntent.putExtra("maxoffset", alarmCursor.getInt(DBAdapter.COL_MAXOFFSET));
        alarmIntent.putExtra("snooze", alarmCursor.getInt(DBAdapter.COL_SNOOZELENGTH));
        alarmIntent.putExtra("vibrate", alarmCursor.getInt(DBAdapter.COL_VIBRATE));
        alarmIntent.putExtra("alarmID", alarmCursor.getInt(DBAdapter.COL_ROWID));

        // These two extras are only added for a row with no days, which gets the one-time entry.
        // Weekly entries never carry them, because every weekday branch needs non-empty COL_DAYS
        // text.
        if (alarmCursor.getString(DBAdapter.COL_DAYS).isEmpty()) {
            alarmIntent.putExtra("onlyOnceMessage", "disableSwitch");
            alarmIntent.putExtra("onlyOnceId", alarmCursor.getInt(DBAdapter.COL_ROWID));
        }

        //schedule an alarm for each day of the week that the alarm occurs
        if (alarmCursor.getString(DBAdapter.COL_DAYS).contains("Mon") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Weekday") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Every")) {
            // Setting DAY_OF_WEEK moves the calendar to that weekday in the current week, so the
            // result can lie in the past. Every day branch reuses the same calendar, and each set
            // replaces the weekday set before it.
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            // Monday uses the bare row id as its request code. The other entries add 6000 per
            // step, up to 42000 for the one-time entry, so a row's entries stay apart as long as
            // row ids are below 6000.
            alarmPendingIntentMon = PendingIntent.getBroadcast(this, alarmCursor.getInt(DBAdapter.COL_ROWID), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager.AlarmClockInfo alarmClockInfo = null;

            // A time already past in this week is moved one week ahead. Example: on Wednesday at
            // 09:00, a Monday 07:00 alarm gives a negative difference, so it is scheduled for next
            // Monday at 07:00.
            if ((calendar.getTimeInMillis() - System.currentTimeMillis()) < 0) {
                alarmClockInfo = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY * 7, null);
            } else {
                alarmClockInfo = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), null);
            }
            // setAlarmClock replaces any earlier alarm that uses an equal PendingIntent, so
            // repeated calls from onResume do not pile up entries.
            alarmManager.setAlarmClock(alarmClockInfo, alarmPendingIntentMon);
        }
        if (alarmCursor.getString(DBAdapter.COL_DAYS).contains("Tue") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Weekday") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Every")) {
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
            alarmPendingIntentTue = PendingIntent.getBroadcast(this, alarmCursor.getInt(DBAdapter.COL_ROWID) + 6000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT); //must set as different PI else overwritten mon PI

            AlarmManager.AlarmClockInfo alarmClockInfo = null;

            if ((calendar.getTimeInMillis() - System.currentTimeMillis()) < 0) {
                alarmClockInfo = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY * 7, null);
            } else {
                alarmClockInfo = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), null);
            }
            alarmManager.setAlarmClock(alarmClockInfo, alarmPendingIntentTue);
        }
        if (alarmCursor.getString(DBAdapter.COL_DAYS).contains("Wed") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Weekday") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Every")) {
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
            alarmPendingIntentWed = PendingIntent.getBroadcast(this, alarmCursor.getInt(DBAdapter.COL_ROWID) + 12000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT); //must set as different PI else overwritten mon PI

            AlarmManager.AlarmClockInfo alarmClockInfo = null;

            if ((calendar.getTimeInMillis() - System.currentTimeMillis()) < 0) {
                alarmClockInfo = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY * 7, null);
            } else {
                alarmClockInfo = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), null);
            }
            alarmManager.setAlarmClock(alarmClockInfo, alarmPendingIntentWed);
        }
        if (alarmCursor.getString(DBAdapter.COL_DAYS).contains("Thu") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Weekday") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Every")) {
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
            alarmPendingIntentThu = PendingIntent.getBroadcast(this, alarmCursor.getInt(DBAdapter.COL_ROWID) + 18000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT); //must set as different PI else overwritten mon PI

            AlarmManager.AlarmClockInfo alarmClockInfo = null;

            if ((calendar.getTimeInMillis() - System.currentTimeMillis()) < 0) {
                alarmClockInfo = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY * 7, null);
            } else {
                alarmClockInfo = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), null);
            }
            alarmManager.setAlarmClock(alarmClockInfo, alarmPendingIntentThu);
        }
        if (alarmCursor.getString(DBAdapter.COL_DAYS).contains("Fri") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Weekday") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Every")) {
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
            alarmPendingIntentFri = PendingIntent.getBroadcast(this, alarmCursor.getInt(DBAdapter.COL_ROWID) + 24000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT); //must set as different PI else overwritten mon PI

            AlarmManager.AlarmClockInfo alarmClockInfo = null;

            if ((calendar.getTimeInMillis() - System.currentTimeMillis()) < 0) {
                alarmClockInfo = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY * 7, null);
            } else {
                alarmClockInfo = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), null);
            }
            alarmManager.setAlarmClock(alarmClockInfo, alarmPendingIntentFri);
        }
        // Saturday and Sunday also match "Weekend", Monday to Friday match "Weekday", and "Every"
        // matches all seven days. The checks use contains, so any COL_DAYS text holding these
        // words triggers them.
        if (alarmCursor.getString(DBAdapter.COL_DAYS).contains("Sat") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Weekend") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Every")) {
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
            alarmPendingIntentSat = PendingIntent.getBroadcast(this, alarmCursor.getInt(DBAdapter.COL_ROWID) + 30000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT); //must set as different PI else overwritten mon PI

            AlarmManager.AlarmClockInfo alarmClockInfo = null;

            if ((calendar.getTimeInMillis() - System.currentTimeMillis()) < 0) {
                alarmClockInfo = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY * 7, null);
            } else {
                alarmClockInfo = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), null);
            }
            alarmManager.setAlarmClock(alarmClockInfo, alarmPendingIntentSat);
        }
        if (alarmCursor.getString(DBAdapter.COL_DAYS).contains("Sun") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Weekend") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Every")) {
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            alarmPendingIntentSun = PendingIntent.getBroadcast(this, alarmCursor.getInt(DBAdapter.COL_ROWID) + 36000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT); //must set as different PI else overwritten mon PI

            AlarmManager.AlarmClockInfo alarmClockInfo = null;

            if ((calendar.getTimeInMillis() - System.currentTimeMillis()) < 0) {
                alarmClockInfo = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY * 7, null);
            } else {
                alarmClockInfo = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), null);
            }
            alarmManager.setAlarmClock(alarmClockInfo, alarmPendingIntentSun);
        }

        //alarm that only happens once
        if (alarmCursor.getString(DBAdapter.COL_DAYS).isEmpty()) {

            // No weekday branch runs for an empty COL_DAYS, so the calendar still holds today at
            // the alarm time.
            alarmPendingIntentOnce = PendingIntent.getBroadcast(this, alarmCursor.getInt(DBAdapter.COL_ROWID) + 42000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT); //must set as different PI else overwritten mon PI

            AlarmManager.AlarmClockInfo alarmClockInfo = null;

            //if negative, alarm time already passed today
            if ((calendar.getTimeInMillis() - System.currentTimeMillis()) < 0) {
                // Example: set at 22:00 for 06:30, today's 06:30 has already passed, so the entry
                // is placed one day later, at 06:30 tomorrow.
                alarmClockInfo = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY * 1, null);
            } else {
                alarmClockInfo = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), null);
            }
            alarmManager.setAlarmClock(alarmClockInfo, alarmPendingIntentOnce);
        }
    } //end of function setAlarm

    /**
     * Takes a duration in milliseconds from now, as returned by findNearestAlarmOfAllAlarms, and
     * writes two lines: the weekday and clock time of that moment, then the time left in days,
     * hours and minutes. The value -604800666 shows "All alarms are off" instead.
     */
    private void setNearestAlarmText(long closestAlarm) {
        TextView nearestAlarmText = (TextView) findViewById(R.id.nearestAlarmText);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean darkTheme = sharedPref.getBoolean("DarkTheme", false);
        // Settings24Hr chooses between zero-padded HOUR_OF_DAY and HOUR with AM/PM below.
        Boolean setting24Hr = sharedPref.getBoolean("Settings24Hr", false);

        if (darkTheme) {
            nearestAlarmText.setTextColor(Color.WHITE);
        } else {nearestAlarmText.setTextColor(Color.BLACK);}

        if (closestAlarm == -604800666) {
            nearestAlarmText.setText("All alarms are off");

            int padding_in_dp = 70;
            final float scale = getResources().getDisplayMetrics().density;
            // Converts dp to pixels, rounded to the nearest pixel: 70 dp at density 2.0 gives
            // 140.5, which the cast turns into 140 px. The off state gets 70 dp of top padding and
            // the two-line text gets 60 dp.
            int padding_in_px = (int) (padding_in_dp * scale + 0.5f);

            nearestAlarmText.setPadding(0, padding_in_px, 0, 0);
        } else {int padding_in_dp = 60;
            final float scale = getResources().getDisplayMetrics().density;
            int padding_in_px = (int) (padding_in_dp * scale + 0.5f);

            nearestAlarmText.setPadding(0, padding_in_px, 0, 0);

            // Splits the duration into whole days, hours within the day and minutes within the
            // hour. Example: 90,061,000 ms is 1 day, 1 hour, 1 minute and 1 second.
            int dayToast = (int) TimeUnit.MILLISECONDS.toDays(closestAlarm);
            int hourToast = (int) TimeUnit.MILLISECONDS.toHours(closestAlarm) % 24;
            int minToast = (int) TimeUnit.MILLISECONDS.toMinutes(closestAlarm) % 60;
            // This is the total number of seconds, not the leftover seconds, so any duration of at
            // least one second adds a minute below.
            int secondsUnused = (int) TimeUnit.MILLISECONDS.toSeconds(closestAlarm);

            //round up
            if (secondsUnused > 0) {
                // The carry runs from minutes to hours to days. Example: 1 day 23 h 59 min 30 s
                // gives 60 minutes, so minutes become 0 and hours 24, then hours become 0 and days
                // 2.
                minToast += 1;
                if (minToast == 60) {
                    minToast = 0;
                    hourToast += 1;
                    if (hourToast == 24) {
                        hourToast = 0;
                        dayToast += 1;
                    }
                }
            }

            String dayToastText = dayToast + " days";
            if (dayToast == 1) {dayToastText = "1 day";}
            // Parts equal to zero become empty strings, and the chain of checks below picks a
            // pattern that leaves them out.
            if (dayToast == 0) {dayToastText = "";}

            String hourToastText = hourToast + " hours";
            if (hourToast == 1) {hourToastText = "1 hour";}
            if (hourToast == 0) {hourToastText = "";}

            String minuteToastText = minToast + " minutes";
            if (minToast == 1) {minuteToastText = "1 minute";}
            if (minToast == 0) {minuteToastText = "";}
            // When every part is zero, as for a duration under one second, "1 minute" is shown
            // instead of an empty line.
            if (minToast == 0 && hourToast == 0 && dayToast == 0) {minuteToastText = "1 minute";}

            // Example: 1 day, 1 hour and 2 minutes keeps this default: "Remaining: 1 day, 1 hour,
            // and 2 minutes". The later checks overwrite it in order. For 2 days, 0 h and 0 min,
            // the day-and-minute check matches first and is then overwritten by the day-only
            // check, giving "Remaining: 2 days".
            String remainingString = "Remaining: " + dayToastText + ", " + hourToastText + ", and " + minuteToastText;
            // Example: 0 days, 3 hours and 0 minutes matches this check and then the next one,
            // ending as "Remaining: 3 hours".
            if (dayToast == 0 && hourToast != 0) {
                remainingString = "Remaining: " + hourToastText + " and " + minuteToastText;
            }
            if (dayToast == 0 && hourToast != 0 && minToast == 0) {
                remainingString = "Remaining: " + hourToastText;
            }
            if (dayToast != 0 && hourToast == 0) {
                remainingString = "Remaining: " + dayToastText + " and " + minuteToastText;
            }
            // Example: 0 days, 0 hours and 45 minutes gives "Remaining: 45 minutes".
            if (dayToast == 0 && hourToast == 0) {
                remainingString = "Remaining: " + minuteToastText;
            }
            if (dayToast != 0 && hourToast == 0 && minToast == 0) {
                remainingString = "Remaining: " + dayToastText;
            }
            if (dayToast != 0 && hourToast != 0 && minToast == 0) {
                remainingString = "Remaining: " + dayToastText + " and " + hourToastText;
            }

            //find day of week of next alarm
            Calendar calendar = Calendar.getInstance();
            // Adding the duration to the current time gives the moment of the alarm, from which
            // the weekday and clock time are read. Example: Friday 23:00 plus 2 hours reads as
            // Saturday 01:00.
            calendar.setTimeInMillis(System.currentTimeMillis());
            // The int cast holds values up to 2,147,483,647 ms, about 24.8 days, so durations of a
            // week or less pass through unchanged.
            calendar.add(Calendar.MILLISECOND, (int)closestAlarm);
            int nextAlarmDay = calendar.get(Calendar.DAY_OF_WEEK);
            String nextAlarmString = "";
            switch (nextAlarmDay) {
                case Calendar.SUNDAY: nextAlarmString = "Sunday"; break;
                case Calendar.MONDAY: nextAlarmString = "Monday"; break;
                case Calendar.TUESDAY: nextAlarmString = "Tuesday"; break;
                case Calendar.WEDNESDAY: nextAlarmString = "Wednesday"; break;
                case Calendar.THURSDAY: nextAlarmString = "Thursday"; break;
                case Calendar.FRIDAY: nextAlarmString = "Friday"; break;
                case Calendar.SATURDAY: nextAlarmString = "Saturday"; break;
            }

            if (!setting24Hr) { //if 24 hr setting false

                // HOUR runs from 0 to 11, so midnight and noon both read 0 and are shown as 12.
                // Example: 00:05 gives "12:05 AM" and 13:07 gives "1:07 PM".
                int nextAlarmHour = calendar.get(Calendar.HOUR);
                int nextAlarmMinute = calendar.get(Calendar.MINUTE);
                int nextAlarmAMPM = calendar.get(Calendar.AM_PM);

                String nextAlarmMinuteString = String.valueOf(nextAlarmMinute);

                if (nextAlarmHour == 0) {
                    nextAlarmHour = 12;
                }

                if (nextAlarmMinute < 10) {
                    nextAlarmMinuteString = "0" + nextAlarmMinuteString;
                }

                //nextAlarmString > day of week
                String nextAlarmTime = String.valueOf(nextAlarmHour) + ":" + nextAlarmMinuteString + (nextAlarmAMPM == Calendar.AM ? " AM" : " PM");
                nextAlarmString = nextAlarmString + ", " + nextAlarmTime;

            } else { //if 24 hr setting true
                int nextAlarmHour = calendar.get(Calendar.HOUR_OF_DAY);
                int nextAlarmMinute = calendar.get(Calendar.MINUTE);

                String nextAlarmHourString = String.valueOf(nextAlarmHour);
                String nextAlarmMinuteString = String.valueOf(nextAlarmMinute);

                // Example: 7:05 becomes "07:05".
                if (nextAlarmHour < 10) {
                    nextAlarmHourString = "0" + nextAlarmHourString;
                }
                if (nextAlarmMinute < 10) {
                    nextAlarmMinuteString = "0" + nextAlarmMinuteString;
                }

                //nextAlarmString > day of week
                String nextAlarmTime = nextAlarmHourString + ":" + nextAlarmMinuteString;
                nextAlarmString = nextAlarmString + ", " + nextAlarmTime;
            }

            // Example result: "Next Alarm: Monday, 7:00 AM" on the first line and "Remaining: 9
            // hours and 30 minutes" on the second.
            nearestAlarmText.setText("Next Alarm: " + nextAlarmString +"\n"+ remainingString);
        }
    }

    /**
     * Starting at the cursor's current row, reads numAlarms rows and keeps the soonest time of
     * each enabled one; the cursor is left past the end and is not rewound. It returns -604800666
     * when no row is enabled, and setNearestAlarmText and the delete-all dialog use that same
     * value, so all three places must agree.
     */
    private long findNearestAlarmOfAllAlarms(Cursor alarmCursor) {
        int numAlarms = alarmCursor.getCount();
        ArrayList<Long> allAlarmTimes = new ArrayList<Long>();
        int numEnabledAlarms = 0;

        for (int i = 0; i < numAlarms; i++) {
            if (alarmCursor.getInt(DBAdapter.COL_ENABLED) == 1) {
                allAlarmTimes.add(findNearestAlarmOfOneAlarm(alarmCursor));
                numEnabledAlarms++;
            }

            alarmCursor.moveToNext();
        }

        // Collections.min throws NoSuchElementException on an empty list, and this check keeps
        // that case away from it.
        if (numEnabledAlarms == 0) {return -604800666;}
        else {return Collections.min(allAlarmTimes);}
    }

    //helper method for setNearestAlarmText
    private long findNearestAlarmOfOneAlarm(Cursor alarmCursor) {
        // Each day starts at a very large value, so days the alarm does not use never win the
        // minimum below.
        long mondayTime = 999999999999999999L;
        long tuesdayTime = 999999999999999999L;
        long wednesdayTime = 999999999999999999L;
        long thursdayTime = 999999999999999999L;
        long fridayTime = 999999999999999999L;
        long saturdayTime = 999999999999999999L;
        long sundayTime = 999999999999999999L;
        long onlyOnceTime = 999999999999999999L;

        // Parses the same "H:MM" COL_24HOURTIME as setAlarm and throws the same way when the colon is
        // missing.
        int hourOfAlarm = Integer.valueOf(alarmCursor.getString(DBAdapter.COL_24HOURTIME).substring(0, alarmCursor.getString(DBAdapter.COL_24HOURTIME).indexOf(":")));
        int minuteOfAlarm = Integer.valueOf(alarmCursor.getString(DBAdapter.COL_24HOURTIME).substring(alarmCursor.getString(DBAdapter.COL_24HOURTIME).indexOf(":") + 1));

        //set alarm time using calendar, according to time on the device
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hourOfAlarm);
        calendar.set(Calendar.MINUTE, minuteOfAlarm);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        //compute time until the alarm for each day of the week that it occurs
        if (alarmCursor.getString(DBAdapter.COL_DAYS).contains("Mon") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Weekday") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Every")) {
            // The differences come from the same reused calendar that setAlarm uses, so both
            // methods agree on which day comes next.
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            mondayTime = calendar.getTimeInMillis() - System.currentTimeMillis();
        }
        if (alarmCursor.getString(DBAdapter.COL_DAYS).contains("Tue") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Weekday") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Every")) {
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
            tuesdayTime = calendar.getTimeInMillis() - System.currentTimeMillis();
        }
        if (alarmCursor.getString(DBAdapter.COL_DAYS).contains("Wed") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Weekday") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Every")) {
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
            wednesdayTime = calendar.getTimeInMillis() - System.currentTimeMillis();
        }
        if (alarmCursor.getString(DBAdapter.COL_DAYS).contains("Thu") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Weekday") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Every")) {
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
            thursdayTime = calendar.getTimeInMillis() - System.currentTimeMillis();
        }
        if (alarmCursor.getString(DBAdapter.COL_DAYS).contains("Fri") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Weekday") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Every")) {
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
            fridayTime = calendar.getTimeInMillis() - System.currentTimeMillis();
        }
        if (alarmCursor.getString(DBAdapter.COL_DAYS).contains("Sat") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Weekend") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Every")) {
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
            saturdayTime = calendar.getTimeInMillis() - System.currentTimeMillis();
        }
        if (alarmCursor.getString(DBAdapter.COL_DAYS).contains("Sun") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Weekend") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Every")) {
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            sundayTime = calendar.getTimeInMillis() - System.currentTimeMillis();
        }
        if (alarmCursor.getString(DBAdapter.COL_DAYS).isEmpty()) {
            // Read only when COL_DAYS is empty, in which case no branch above has moved the
            // calendar away from today.
            onlyOnceTime = calendar.getTimeInMillis() - System.currentTimeMillis();
        }

        //adjust negative times (already passed) to be positive using date adding
        if (mondayTime < 0) {mondayTime += 604800000;}
        // 604800000 ms is one week, the same shift setAlarm applies with INTERVAL_DAY * 7. The
        // 86400000 ms below is one day, matching the one-time entry.
        if (tuesdayTime < 0) {tuesdayTime += 604800000;}
        if (wednesdayTime < 0) {wednesdayTime += 604800000;}
        if (thursdayTime < 0) {thursdayTime += 604800000;}
        if (fridayTime < 0) {fridayTime += 604800000;}
        if (saturdayTime < 0) {saturdayTime += 604800000;}
        if (sundayTime < 0) {sundayTime += 604800000;}
        if (onlyOnceTime < 0) {onlyOnceTime += 86400000;}

        List<Long> toastList = Arrays.asList(mondayTime, tuesdayTime, wednesdayTime, thursdayTime, fridayTime, saturdayTime, sundayTime, onlyOnceTime);

        // The list always holds eight values, so min has something to pick from.
        long shortestTime = Collections.min(toastList);

        return shortestTime;
    }

    /**
     * Walks every row of orderDB, cancels that row's scheduled entries and stores it as disabled.
     */
    private void cancelAllAlarms() {
        myDb.getAllRows().close();
        Cursor alarmCursor = myDb.orderDB();

        int numAlarms = alarmCursor.getCount(); //find number of alarms in database
        for (int i = 0; i < numAlarms; i++) {

                cancelAlarms(alarmCursor);
                myDb.updateAlarmEnabled(alarmCursor.getInt(DBAdapter.COL_ROWID), bool2Int(false));

            alarmCursor.moveToNext();
        }
        alarmCursor.close();
    }

    /**
     * Rebuilds every PendingIntent that setAlarm could have made for this row, using the same
     * request codes and the same AlarmReceiver target, then cancels each one. PendingIntent
     * matching ignores extras, so this bare intent finds entries that were scheduled with extras.
     */
    private void cancelAlarms(Cursor alarmCursor) {

        //disable chosen alarm from database
        myDb.updateAlarmEnabled(alarmCursor.getInt(DBAdapter.COL_ROWID), bool2Int(false));

        Intent alarmIntent = new Intent(this, AlarmReceiver.class);
        Intent rpsfaRestartIntent = new Intent(getApplicationContext(), RingtonePlayingServiceForAlarms.class);
        rpsfaRestartIntent.setAction(RingtonePlayingServiceForAlarms.ACTION_RESTART);

        //cancel any potential pending intents of the alarm
        alarmPendingIntentMon = PendingIntent.getBroadcast(this, alarmCursor.getInt(DBAdapter.COL_ROWID), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmPendingIntentTue = PendingIntent.getBroadcast(this, alarmCursor.getInt(DBAdapter.COL_ROWID) + 6000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT); //must set as different PI else overwritten mon PI
        alarmPendingIntentWed = PendingIntent.getBroadcast(this, alarmCursor.getInt(DBAdapter.COL_ROWID) + 12000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT); //must set as different PI else overwritten mon PI
        alarmPendingIntentThu = PendingIntent.getBroadcast(this, alarmCursor.getInt(DBAdapter.COL_ROWID) + 18000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT); //must set as different PI else overwritten mon PI
        alarmPendingIntentFri = PendingIntent.getBroadcast(this, alarmCursor.getInt(DBAdapter.COL_ROWID) + 24000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT); //must set as different PI else overwritten mon PI
        alarmPendingIntentSat = PendingIntent.getBroadcast(this, alarmCursor.getInt(DBAdapter.COL_ROWID) + 30000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT); //must set as different PI else overwritten mon PI
        alarmPendingIntentSun = PendingIntent.getBroadcast(this, alarmCursor.getInt(DBAdapter.COL_ROWID) + 36000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT); //must set as different PI else overwritten mon PI
        alarmPendingIntentOnce = PendingIntent.getBroadcast(this, alarmCursor.getInt(DBAdapter.COL_ROWID) + 42000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT); //must set as different PI else overwritten mon PI
        // The snooze intent uses the fixed code 666666 and isn't tied to an alarm id. AlarmScreen
        // schedules its snooze with 6666666, so a pending snooze is not cancelled here.
        alarmPendingIntentSnooze = PendingIntent.getService(this, 666666, rpsfaRestartIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Both calls are made: AlarmManager.cancel removes the scheduled entry, and
        // PendingIntent.cancel voids the token itself.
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
        if (alarmPendingIntentSnooze != null) {
            alarmManager.cancel(alarmPendingIntentSnooze);
            alarmPendingIntentSnooze.cancel();
        }
    }

    /**
     * Any stored value other than 1 counts as false.
     */
    public static boolean int2Bool(int alarmEnabledInt) {
        return alarmEnabledInt == 1;
    }

    public static int bool2Int(boolean alarmEnabledBool) {
        return alarmEnabledBool ? 1 : 0;
    }

    /**
     * Undoes the onResume registrations and stops the timer, so nothing reads the database or
     * touches views while the activity is in the background. Resetting displayedAd lets the next
     * displayAlarmsFromDB place the ad again.
     */
    @Override
    public void onPause(){
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mTimeTextUpdateReceiver);
        super.onPause();
        displayedAd = false;
        updateTimeTextEveryMinute.cancel(); //stop timer because will restart in Main Activity onResume method
    }

    /**
     * The timer is cancelled before closeDB so that no later tick reads a closed adapter.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        displayedAd = false;
        updateTimeTextEveryMinute.cancel();
        closeDB();
    }

    @Override //go to the home screen instead of going back
    public void onBackPressed(){
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // The activity is not finished; it stays as it is, and the home screen comes to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Settings and About open their own activities, delete all asks for confirmation first, and
     * any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean returnValue;

        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            //Intent to open settings activity
            Intent settingsIntent = new Intent(this, SettingsActivity.class);
            startActivity(settingsIntent);
            returnValue = true;
        } else if (id == R.id.delete_all) {

            new AlertDialog.Builder(this)
                    .setMessage("Delete all alarms?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            cancelAllAlarms(); //cancel alarms before deleting alarm ids from database, else won't know which alarm ids to cancel
                            myDb.deleteAll();

                            LinearLayout linearlayout = (LinearLayout) findViewById(R.id.alarmLinearLayout);
                            // The alarm views are hidden rather than removed. onResume clears and
                            // rebuilds them from the database and shows them again.
                            linearlayout.setVisibility(View.GONE);
                            // Passing this value shows "All alarms are off" at once, without
                            // waiting for the next timer tick.
                            setNearestAlarmText(-604800666);
                        }
                    }).setNegativeButton(android.R.string.no, null).show();

            returnValue = true;
        } else if (id == R.id.about) {
            //Intent to open about activity
            Intent aboutIntent = new Intent(this, About.class);
            startActivity(aboutIntent);
            returnValue = true;
        } else {returnValue = super.onOptionsItemSelected(item);}

        return returnValue;
    }
}
