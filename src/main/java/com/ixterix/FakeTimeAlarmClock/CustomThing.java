/*
 * Shows one stored alarm as a card and lets the user edit, copy, delete or toggle it. onCreateView
 * reads the alarm's database row once through a cursor, fills the card's texts and colours, and
 * attaches listeners for the options button, taps, long presses and the on/off switch. These
 * listeners share the cursor, the database adapter and the per-day PendingIntent fields. Turning
 * an alarm on calls setAlarm, which registers one AlarmManager alarm clock per selected weekday or
 * a single one-time alarm. Turning it off or deleting it rebuilds matching PendingIntents and
 * cancels them. onDestroyView closes the cursor and database, so they stay usable only while the
 * view exists.
 */
package com.ixterix.FakeTimeAlarmClock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

/**
 * The fragment's tag must be the decimal row id of the alarm it shows, because onCreateView parses
 * it and uses it to load and update that row.
 */
public class CustomThing extends Fragment {
    TextView alarmTimeText;
    TextView alarmDaysText;
    TextView minMaxOffsetText;
    Switch alarmSwitch;
    Button alarmOptionsButton;
    LinearLayout linearlayout;
    TextView customThingURIText;

    /**
     * Taken from the system service in onCreateView and used by the switch and Delete handlers as
     * well as setAlarm.
     */
    AlarmManager alarmManager;
    /**
     * The Mon to Sun and Once fields hold the broadcasts last built for this row, each keyed by
     * request code row id plus a fixed step: Mon +0, Tue +6000, Wed +12000, Thu +18000, Fri
     * +24000, Sat +30000, Sun +36000, Once +42000. For row 5, Tue is 6005 and Once is 42005.
     * setAlarm and every cancel path must use the same codes, or a cancel would miss the scheduled
     * alarm.
     */
    PendingIntent alarmPendingIntentMon;
    PendingIntent alarmPendingIntentTue;
    PendingIntent alarmPendingIntentWed;
    PendingIntent alarmPendingIntentThu;
    PendingIntent alarmPendingIntentFri;
    PendingIntent alarmPendingIntentSat;
    PendingIntent alarmPendingIntentSun;
    PendingIntent alarmPendingIntentOnce;
    PendingIntent alarmPendingIntentRepeat;

    static final boolean LOG = false;

    /**
     * The row read once in onCreateView; this class never requeries it, so later Edit, Duplicate,
     * Delete and setAlarm calls all see the values from when the view was built.
     */
    Cursor alarmCursor;

    /**
     * Opened in onCreateView and closed in onDestroyView, so it may only be used while the view
     * exists.
     */
    DBAdapter myDb;

    @Override
    public View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.custom_thing, container, false);

        // The adapter must be opened before getRow is called a few lines below.
        myDb = new DBAdapter(getActivity());
        myDb.open();

        // The 24-hour and dark-theme preferences are read once here, and the listeners keep the
        // values from when the view was built.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        Boolean setting24Hr = sharedPref.getBoolean("Settings24Hr", false);
        Boolean darkTheme = sharedPref.getBoolean("DarkTheme", false);

        alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        alarmTimeText = (TextView) view.findViewById(R.id.alarmTime);
        alarmDaysText = (TextView) view.findViewById(R.id.alarmDays);
        alarmSwitch = (Switch) view.findViewById(R.id.alarmEnableSwitch);
        alarmOptionsButton = (Button) view.findViewById(R.id.alarmSettingsButton);
        linearlayout = (LinearLayout) view.findViewById(R.id.customThing);
        minMaxOffsetText = (TextView) view.findViewById(R.id.offsetText);
        customThingURIText = (TextView) view.findViewById(R.id.customThingURI);

        // Integer.valueOf throws NumberFormatException if the tag is null or not a number, so the
        // fragment must be added with a numeric tag.
        final String thisSwitchId = getTag();           //Get tag of the CustomThing based on what #th it is for database indexing
        final int thisSwitchIdInt = Integer.valueOf(thisSwitchId);

        // The cursor has to stay open after this method returns, because every listener below
        // reads from it.
        alarmCursor = myDb.getRow(thisSwitchIdInt);
        String alarmTime = alarmCursor.getString(DBAdapter.COL_TIME);
        String alarmTime24Hr = alarmCursor.getString(DBAdapter.COL_24HOURTIME);
        String alarmDays = alarmCursor.getString(DBAdapter.COL_DAYS);
        int alarmEnabledInt = alarmCursor.getInt(DBAdapter.COL_ENABLED);
        // The enabled column is stored as an int and is converted to a boolean here for the
        // switch.
        boolean alarmEnabled = MainActivity.int2Bool(alarmEnabledInt);
        // The offsets are kept as strings for the label and parsed back with Integer.valueOf when
        // the editor is started, so the int round-trips unchanged.
        final String minOffsetString = Integer.toString(alarmCursor.getInt(DBAdapter.COL_MINOFFSET));
        final String maxOffsetString = Integer.toString(alarmCursor.getInt(DBAdapter.COL_MAXOFFSET));
        final String customThingURITextString = alarmCursor.getString(DBAdapter.COL_RINGTONE);

        // One popup is shared by the options button and the long-press handler, so each of them
        // clears and refills its menu before showing it.
        final PopupMenu popup = new PopupMenu(getContext(), alarmOptionsButton);

        // An empty days column marks a one-time alarm; only the label is changed here, and
        // setAlarm still tests the stored text for emptiness.
        if (alarmDays.equals("")) {
            alarmDays = "Only Once";
        }

        // In 12-hour mode the stored display time is shown as is. In 24-hour mode the stored
        // 24-hour text is shown, padded to two hour digits when needed.
        if(!setting24Hr) {
            setAlarmTime(alarmTime);
        }else{
            // A one-digit hour puts the colon within the first two characters. For example, "7:05"
            // gives "7:", so the text is shown as "07:05", while "17:05" gives "17" and is shown
            // unchanged. The stored value needs at least two characters, or substring throws.
            if(alarmTime24Hr.substring(0, 2).contains(":")){
                setAlarmTime('0' + alarmTime24Hr);           //Make hour always show two digits
            }else{
                setAlarmTime(alarmTime24Hr);
            }
        }


        setAlarmDays(alarmDays);
        // The switch is set here, before its change listener is attached further down, so
        // restoring the saved state neither writes to the database nor schedules alarms.
        setChecked(alarmEnabled);
        setOffsetText(minOffsetString, maxOffsetString);
        setCustomThingURIText(customThingURITextString);

        // The themed dots are set first and then replaced by grey ones when the alarm is off;
        // reversing these two steps would leave a disabled card with themed dots.
        if(darkTheme) {
            alarmOptionsButton.setBackgroundResource(R.drawable.whitedots);
        }else{
            alarmOptionsButton.setBackgroundResource(R.drawable.blackdots);
        }
        if(!alarmSwitch.isChecked()) {
            alarmOptionsButton.setBackgroundResource(R.drawable.greydots);
        }


        // The same three-way styling (dark on, light on, off) is repeated in the switch listener,
        // so both places must change together.
        if (alarmSwitch.isChecked()) {                                                      //If the customthing is turned on from a previous session turn on the visuals
            if(darkTheme) {
                view.setBackgroundResource(R.drawable.shape_darkblue);                 //set shape of customthing background to highlight
                alarmTimeText.setTextColor(ContextCompat.getColor(this.getContext(), R.color.white));
                alarmDaysText.setTextColor(ContextCompat.getColor(this.getContext(), R.color.white));
                minMaxOffsetText.setTextColor(ContextCompat.getColor(this.getContext(), R.color.white));
            }else{
                view.setBackgroundResource(R.drawable.shape_lightblue);                 //set shape of customthing background to highlight

                alarmTimeText.setTextColor(ContextCompat.getColor(this.getContext(), R.color.black));
                alarmDaysText.setTextColor(ContextCompat.getColor(this.getContext(), R.color.black));
                minMaxOffsetText.setTextColor(ContextCompat.getColor(this.getContext(), R.color.black));
            }

        }else{                                                                              //Otherwise make it gray
            view.setBackgroundResource(R.drawable.shape);                                   //set shape of customthing to not have highlight

            alarmTimeText.setTextColor(ContextCompat.getColor(this.getContext(), R.color.medGrey));
            alarmDaysText.setTextColor(ContextCompat.getColor(this.getContext(), R.color.medGrey));
            minMaxOffsetText.setTextColor(ContextCompat.getColor(this.getContext(), R.color.medGrey));

        }

        // The options button builds the Edit, Duplicate and Delete menu; an item is recognised by
        // its title text, so the titles in the menu resource must match these strings exactly.
        alarmOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first stops a second tap from inflating the items again on top of the
                // first set.
                popup.getMenu().clear();
                popup.getMenuInflater().inflate(R.menu.options_popup, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getTitle().equals("Edit")) {                       //Update with that alarmID
                            Intent editAlarm = new Intent(getActivity(), Main2Activity.class);

                            // These extras carry the whole row to the editor, and rowIDtoUpdate
                            // tells it which row to overwrite rather than insert.
                            editAlarm.putExtra("obtainAlarmTimeText", alarmCursor.getString(DBAdapter.COL_TIME));
                            editAlarm.putExtra("obtainAlarmDaysText", alarmCursor.getString(DBAdapter.COL_DAYS));
                            editAlarm.putExtra("obtainMinOffsetTime", Integer.valueOf(minOffsetString));
                            editAlarm.putExtra("obtainMaxOffsetTime", Integer.valueOf(maxOffsetString));
                            editAlarm.putExtra("rowIDtoUpdate", alarmCursor.getInt(DBAdapter.COL_ROWID));
                            editAlarm.putExtra("obtainURI", alarmCursor.getString(DBAdapter.COL_RINGTONE));
                            editAlarm.putExtra("obtainSnooze", alarmCursor.getInt(DBAdapter.COL_SNOOZELENGTH));
                            editAlarm.putExtra("obtainVibrate", alarmCursor.getInt(DBAdapter.COL_VIBRATE));

                            startActivity(editAlarm);
                        } else if (item.getTitle().equals("Duplicate")) { //Create new alarm with the same settings/parameters as this alarm
                            // The copy takes the enabled flag from COL_ENABLED, so the new row starts
                            // in the same on or off state as this one.
                            myDb.insertRow(alarmCursor.getString(DBAdapter.COL_TIME),alarmCursor.getInt(DBAdapter.COL_AM), alarmCursor.getString(DBAdapter.COL_DAYS),
                                    alarmCursor.getInt(DBAdapter.COL_MINOFFSET), alarmCursor.getInt(DBAdapter.COL_MAXOFFSET), alarmCursor.getString(DBAdapter.COL_RINGTONE),
                                    alarmCursor.getInt(DBAdapter.COL_SNOOZELENGTH), alarmCursor.getInt(DBAdapter.COL_VIBRATE), alarmCursor.getInt(DBAdapter.COL_ENABLED),
                                    alarmCursor.getString(DBAdapter.COL_24HOURTIME), alarmCursor.getInt(DBAdapter.COL_ISSNOOZE));


                            //Refresh the main activity
                            Intent intent = new Intent(getContext(), MainActivity.class);
                            // MainActivity is started again with no animation so its list is
                            // rebuilt and shows the new copy without a visible transition.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivityForResult(intent, 0);
                            // Passing 0 for both animations removes the transition animation when
                            // the list is restarted.
                            getActivity().overridePendingTransition(0, 0);
                        } else if (item.getTitle().equals("Delete")) { //Delete the row with index alarmID and cancel the alarms
                            // The enabled flag is cleared before the broadcast and cancellations,
                            // and the row itself is removed last.
                            myDb.updateAlarmEnabled(alarmCursor.getInt(DBAdapter.COL_ROWID), 0);

                            // The local broadcast carries the row id so listeners elsewhere in the
                            // app can react to this alarm going away.
                            Intent intent = new Intent("update_alarms");
                            intent.putExtra("rowID", alarmCursor.getInt(DBAdapter.COL_ROWID));
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);


                            // PendingIntent matching ignores extras, so an intent with only the
                            // receiver class, together with each day's request code, finds the
                            // alarms setAlarm registered with extras.
                            Intent alarmIntent = new Intent(getContext(), AlarmReceiver.class);
                            // Each request code follows the same scheme as setAlarm: the row id
                            // for Monday, then +6000 per weekday up to +36000 for Sunday, and
                            // +42000 for the one-time alarm.
                            alarmPendingIntentMon = PendingIntent.getBroadcast(getContext(), alarmCursor.getInt(DBAdapter.COL_ROWID), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            alarmPendingIntentTue = PendingIntent.getBroadcast(getContext(), (alarmCursor.getInt(DBAdapter.COL_ROWID) + 6000), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            alarmPendingIntentWed = PendingIntent.getBroadcast(getContext(), (alarmCursor.getInt(DBAdapter.COL_ROWID) + 12000), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            alarmPendingIntentThu = PendingIntent.getBroadcast(getContext(), (alarmCursor.getInt(DBAdapter.COL_ROWID) + 18000), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            alarmPendingIntentFri = PendingIntent.getBroadcast(getContext(), (alarmCursor.getInt(DBAdapter.COL_ROWID) + 24000), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            alarmPendingIntentSat = PendingIntent.getBroadcast(getContext(), (alarmCursor.getInt(DBAdapter.COL_ROWID) + 30000), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            alarmPendingIntentSun = PendingIntent.getBroadcast(getContext(), (alarmCursor.getInt(DBAdapter.COL_ROWID) + 36000), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            alarmPendingIntentOnce = PendingIntent.getBroadcast(getContext(), (alarmCursor.getInt(DBAdapter.COL_ROWID) + 42000), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                            // Each block removes the alarm from AlarmManager and then cancels the
                            // PendingIntent itself, so later lookups with the same code create a
                            // new one.
                            if(alarmPendingIntentOnce != null) {
                                alarmManager.cancel(alarmPendingIntentOnce);
                                alarmPendingIntentOnce.cancel();
                            }

                            if(alarmPendingIntentMon != null) {
                                alarmManager.cancel(alarmPendingIntentMon);
                                alarmPendingIntentMon.cancel();
                            }
                            if(alarmPendingIntentTue != null) {
                                alarmManager.cancel(alarmPendingIntentTue);
                                alarmPendingIntentTue.cancel();
                            }
                            if(alarmPendingIntentWed != null) {
                                alarmManager.cancel(alarmPendingIntentWed);
                                alarmPendingIntentWed.cancel();
                            }
                            if(alarmPendingIntentThu != null) {
                                alarmManager.cancel(alarmPendingIntentThu);
                                alarmPendingIntentThu.cancel();
                            }
                            if(alarmPendingIntentFri != null) {
                                alarmManager.cancel(alarmPendingIntentFri);
                                alarmPendingIntentFri.cancel();
                            }
                            if(alarmPendingIntentSat != null) {
                                alarmManager.cancel(alarmPendingIntentSat);
                                alarmPendingIntentSat.cancel();
                            }
                            if(alarmPendingIntentSun != null) {
                                alarmManager.cancel(alarmPendingIntentSun);
                                alarmPendingIntentSun.cancel();
                            }

                            // The row is deleted only after all its alarms are cancelled, while
                            // the cursor can still supply the row id for each step.
                            myDb.deleteRow(alarmCursor.getInt(DBAdapter.COL_ROWID));
                        }
                        // Returning true marks the menu click as handled for every item, including
                        // titles that match none of the branches.
                        return true;
                    }
                });
                popup.show();
            }
        });


        // A plain tap opens the editor with the same extras as the Edit menu item.
        linearlayout.setOnClickListener(new View.OnClickListener() {                    //Edit the alarm by clicking the linearlayout
            @Override
            public void onClick(View v) {
                Intent editAlarm = new Intent(getActivity(), Main2Activity.class);

                editAlarm.putExtra("obtainAlarmTimeText", alarmCursor.getString(DBAdapter.COL_TIME));
                editAlarm.putExtra("obtainAlarmDaysText", alarmCursor.getString(DBAdapter.COL_DAYS));
                editAlarm.putExtra("obtainMinOffsetTime", Integer.valueOf(minOffsetString));
                editAlarm.putExtra("obtainMaxOffsetTime", Integer.valueOf(maxOffsetString));
                editAlarm.putExtra("rowIDtoUpdate", alarmCursor.getInt(DBAdapter.COL_ROWID));
                editAlarm.putExtra("obtainURI", alarmCursor.getString(DBAdapter.COL_RINGTONE));
                editAlarm.putExtra("obtainSnooze", alarmCursor.getInt(DBAdapter.COL_SNOOZELENGTH));
                editAlarm.putExtra("obtainVibrate", alarmCursor.getInt(DBAdapter.COL_VIBRATE));

                startActivity(editAlarm);
            }
        });

        // A long press shows the same options popup as the button, with its own copy of the menu
        // handler.
        linearlayout.setOnLongClickListener(new View.OnLongClickListener() {            //Get the options popup by long clicking the linearlayout
            @Override
            public boolean onLongClick(View v) {
                // The shared popup is cleared and refilled here for the same reason as in the
                // button handler.
                popup.getMenu().clear();
                popup.getMenuInflater().inflate(R.menu.options_popup, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getTitle().equals("Edit")) {                       //Update with that alarmID
                            Intent editAlarm = new Intent(getActivity(), Main2Activity.class);

                            editAlarm.putExtra("obtainAlarmTimeText", alarmCursor.getString(DBAdapter.COL_TIME));
                            editAlarm.putExtra("obtainAlarmDaysText", alarmCursor.getString(DBAdapter.COL_DAYS));
                            editAlarm.putExtra("obtainMinOffsetTime", Integer.valueOf(minOffsetString));
                            editAlarm.putExtra("obtainMaxOffsetTime", Integer.valueOf(maxOffsetString));
                            editAlarm.putExtra("rowIDtoUpdate", alarmCursor.getInt(DBAdapter.COL_ROWID));
                            editAlarm.putExtra("obtainURI", alarmCursor.getString(DBAdapter.COL_RINGTONE));
                            editAlarm.putExtra("obtainSnooze", alarmCursor.getInt(DBAdapter.COL_SNOOZELENGTH));
                            editAlarm.putExtra("obtainVibrate", alarmCursor.getInt(DBAdapter.COL_VIBRATE));

                            startActivity(editAlarm);
                        } else if (item.getTitle().equals("Duplicate")) {           //Create new alarm with the same settings/parameters as this alarm
                            // This copy always stores 1 in the enabled column, unlike the button
                            // menu's Duplicate, which copies COL_ENABLED.
                            myDb.insertRow(alarmCursor.getString(DBAdapter.COL_TIME),alarmCursor.getInt(DBAdapter.COL_AM), alarmCursor.getString(DBAdapter.COL_DAYS),
                                    alarmCursor.getInt(DBAdapter.COL_MINOFFSET), alarmCursor.getInt(DBAdapter.COL_MAXOFFSET), alarmCursor.getString(DBAdapter.COL_RINGTONE),
                                    alarmCursor.getInt(DBAdapter.COL_SNOOZELENGTH), alarmCursor.getInt(DBAdapter.COL_VIBRATE), 1,
                                    alarmCursor.getString(DBAdapter.COL_24HOURTIME), alarmCursor.getInt(DBAdapter.COL_ISSNOOZE));


                            //Refresh the main activity
                            Intent intent = new Intent(getContext(), MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivityForResult(intent, 0);
                            getActivity().overridePendingTransition(0, 0);
                        } else if (item.getTitle().equals("Delete")) {              //Delete the row with index alarmID and cancel the alarms
                            // Unlike the button menu's Delete, this path does not write the
                            // enabled flag before deleting the row; it goes straight to the
                            // broadcast and cancellations.
                            Intent intent = new Intent("update_alarms");
                            intent.putExtra("rowID", alarmCursor.getInt(DBAdapter.COL_ROWID));
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);


                            // The intent without extras and the same request codes are used here
                            // so the cancellations match what setAlarm registered.
                            Intent alarmIntent = new Intent(getContext(), AlarmReceiver.class);
                            alarmPendingIntentMon = PendingIntent.getBroadcast(getContext(), alarmCursor.getInt(DBAdapter.COL_ROWID), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            alarmPendingIntentTue = PendingIntent.getBroadcast(getContext(), alarmCursor.getInt(DBAdapter.COL_ROWID) + 6000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            alarmPendingIntentWed = PendingIntent.getBroadcast(getContext(), alarmCursor.getInt(DBAdapter.COL_ROWID) + 12000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            alarmPendingIntentThu = PendingIntent.getBroadcast(getContext(), alarmCursor.getInt(DBAdapter.COL_ROWID) + 18000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            alarmPendingIntentFri = PendingIntent.getBroadcast(getContext(), alarmCursor.getInt(DBAdapter.COL_ROWID) + 24000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            alarmPendingIntentSat = PendingIntent.getBroadcast(getContext(), alarmCursor.getInt(DBAdapter.COL_ROWID) + 30000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            alarmPendingIntentSun = PendingIntent.getBroadcast(getContext(), alarmCursor.getInt(DBAdapter.COL_ROWID) + 36000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            alarmPendingIntentOnce = PendingIntent.getBroadcast(getContext(), alarmCursor.getInt(DBAdapter.COL_ROWID) + 42000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                            if(alarmPendingIntentOnce != null) {
                                alarmManager.cancel(alarmPendingIntentOnce);
                                alarmPendingIntentOnce.cancel();
                            }

                            if(alarmPendingIntentMon != null) {
                                alarmManager.cancel(alarmPendingIntentMon);
                                alarmPendingIntentMon.cancel();
                            }
                            if(alarmPendingIntentTue != null) {
                                alarmManager.cancel(alarmPendingIntentTue);
                                alarmPendingIntentTue.cancel();
                            }
                            if(alarmPendingIntentWed != null) {
                                alarmManager.cancel(alarmPendingIntentWed);
                                alarmPendingIntentWed.cancel();
                            }
                            if(alarmPendingIntentThu != null) {
                                alarmManager.cancel(alarmPendingIntentThu);
                                alarmPendingIntentThu.cancel();
                            }
                            if(alarmPendingIntentFri != null) {
                                alarmManager.cancel(alarmPendingIntentFri);
                                alarmPendingIntentFri.cancel();
                            }
                            if(alarmPendingIntentSat != null) {
                                alarmManager.cancel(alarmPendingIntentSat);
                                alarmPendingIntentSat.cancel();
                            }
                            if(alarmPendingIntentSun != null) {
                                alarmManager.cancel(alarmPendingIntentSun);
                                alarmPendingIntentSun.cancel();
                            }

                            // The row is removed after its alarms are cancelled, as in the button
                            // menu's Delete.
                            myDb.deleteRow(alarmCursor.getInt(DBAdapter.COL_ROWID));
                        }
                        return true;
                    }
                });
                popup.show();
                // Returning true consumes the long press, so the plain tap listener does not also
                // fire and open the editor.
                return true;
            }
        });

        //Set the Switch properties
        alarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // The new state is saved at once under the row id parsed from the tag, before any
                // styling or scheduling.
                int updatedStatus = MainActivity.bool2Int(isChecked);
                myDb.updateAlarmEnabled(thisSwitchIdInt, updatedStatus);
                if(updatedStatus == 1) {                                        //When the CustomThing goes from off to on

                    if(!darkTheme) {
                        getView().setBackgroundResource(R.drawable.shape_lightblue);     //set shape of customthing background to highlight
                        alarmTimeText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                        alarmDaysText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                        minMaxOffsetText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                        alarmOptionsButton.setBackgroundResource(R.drawable.blackdots);
                    }else{
                        getView().setBackgroundResource(R.drawable.shape_darkblue);     //set shape of customthing background to highlight
                        alarmTimeText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                        alarmDaysText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                        minMaxOffsetText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                        alarmOptionsButton.setBackgroundResource(R.drawable.whitedots);        //Change the dots to white
                    }

                    // setAlarm reads the time, days and options from the cursor, so it schedules
                    // the row as it was when this view was built.
                    setAlarm();                                             //Method that sends alarms to AlarmManager
                }else{                                                          //When the alarm goes from on to off
                    getView().setBackgroundResource(R.drawable.shape);
                    alarmTimeText.setTextColor(ContextCompat.getColor(getContext(), R.color.medGrey));
                    alarmDaysText.setTextColor(ContextCompat.getColor(getContext(), R.color.medGrey));
                    minMaxOffsetText.setTextColor(ContextCompat.getColor(getContext(), R.color.medGrey));
                    alarmOptionsButton.setBackgroundResource(R.drawable.greydots);

                    // Turning the switch off cancels the same eight request codes that setAlarm
                    // and Delete use.
                    if(alarmManager != null) {                                      //Stop the alarm
                        // The toast is shown before the cancellations and does not depend on
                        // whether any alarm was actually registered.
                        Toast.makeText(getActivity(), "Alarm deactivated", Toast.LENGTH_LONG).show();

                        // A bare intent for the receiver class is enough to match the scheduled
                        // broadcasts, since the extras are not compared.
                        Intent alarmIntent = new Intent(getContext(), AlarmReceiver.class);
                        alarmPendingIntentMon = PendingIntent.getBroadcast(getContext(), alarmCursor.getInt(DBAdapter.COL_ROWID), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        alarmPendingIntentTue = PendingIntent.getBroadcast(getContext(), alarmCursor.getInt(DBAdapter.COL_ROWID) + 6000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        alarmPendingIntentWed = PendingIntent.getBroadcast(getContext(), alarmCursor.getInt(DBAdapter.COL_ROWID) + 12000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        alarmPendingIntentThu = PendingIntent.getBroadcast(getContext(), alarmCursor.getInt(DBAdapter.COL_ROWID) + 18000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        alarmPendingIntentFri = PendingIntent.getBroadcast(getContext(), alarmCursor.getInt(DBAdapter.COL_ROWID) + 24000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        alarmPendingIntentSat = PendingIntent.getBroadcast(getContext(), alarmCursor.getInt(DBAdapter.COL_ROWID) + 30000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        alarmPendingIntentSun = PendingIntent.getBroadcast(getContext(), alarmCursor.getInt(DBAdapter.COL_ROWID) + 36000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        alarmPendingIntentOnce = PendingIntent.getBroadcast(getContext(), alarmCursor.getInt(DBAdapter.COL_ROWID) + 42000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        if(alarmPendingIntentOnce != null) {
                            alarmManager.cancel(alarmPendingIntentOnce);
                            alarmPendingIntentOnce.cancel();
                        }

                        if(alarmPendingIntentMon != null) {
                            alarmManager.cancel(alarmPendingIntentMon);
                            alarmPendingIntentMon.cancel();
                        }
                        if(alarmPendingIntentTue != null) {
                            alarmManager.cancel(alarmPendingIntentTue);
                            alarmPendingIntentTue.cancel();
                        }
                        if(alarmPendingIntentWed != null) {
                            alarmManager.cancel(alarmPendingIntentWed);
                            alarmPendingIntentWed.cancel();
                        }
                        if(alarmPendingIntentThu != null) {
                            alarmManager.cancel(alarmPendingIntentThu);
                            alarmPendingIntentThu.cancel();
                        }
                        if(alarmPendingIntentFri != null) {
                            alarmManager.cancel(alarmPendingIntentFri);
                            alarmPendingIntentFri.cancel();
                        }
                        if(alarmPendingIntentSat != null) {
                            alarmManager.cancel(alarmPendingIntentSat);
                            alarmPendingIntentSat.cancel();
                        }
                        if(alarmPendingIntentSun != null) {
                            alarmManager.cancel(alarmPendingIntentSun);
                            alarmPendingIntentSun.cancel();
                        }


                    }


                }

                // An "update_text" broadcast is sent on every toggle, on or off, after the
                // database write and the scheduling or cancellation.
                Intent intent = new Intent("update_text");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // The cursor and database are closed when the view is destroyed because the listeners
        // attached to that view are the last users of them.
        super.onDestroyView();
        // The row's listeners use the cursor and database until its view goes.
        alarmCursor.close();
        myDb.close();
    }

    /**
     * Shows the stored ringtone text as it is, with no formatting.
     */
    private void setCustomThingURIText(String customThingURITextString) {
        customThingURIText.setText(customThingURITextString);
    }

    /**
     * Equal offsets give one number and different ones give a range; for example 5 and 5 show "5
     * minute offset", while 5 and 10 show "5 - 10 minute offset". The check compares the decimal
     * strings, which is the same as comparing the ints they came from.
     */
    private void setOffsetText(String minOffsetString, String maxOffsetString) {
        if(minOffsetString.equals(maxOffsetString)) {
            minMaxOffsetText.setText(minOffsetString + " minute offset");
        }else {
            minMaxOffsetText.setText(minOffsetString + " - " + maxOffsetString + " minute offset");
        }
    }

    /**
     * Schedules one setAlarmClock entry per selected weekday, or one entry when the days text is
     * empty. It reads the 24-hour time from COL_24HOURTIME, which must hold a ':'.
     */
    public void setAlarm() {
        // The hour is the text before the first colon. For "7:30", indexOf gives 1 and
        // substring(0, 1) gives "7", so the hour is 7; a leading zero as in "07" also parses to 7.
        int hourOfAlarm = Integer.valueOf(alarmCursor.getString(DBAdapter.COL_24HOURTIME).substring(0, alarmCursor.getString(DBAdapter.COL_24HOURTIME).indexOf(":")));
        // The minute is everything after the colon, so "7:30" gives "30" and the minute is 30.
        int minuteOfAlarm = Integer.valueOf(alarmCursor.getString(DBAdapter.COL_24HOURTIME).substring(alarmCursor.getString(DBAdapter.COL_24HOURTIME).indexOf(":") + 1));

        // The calendar starts at today with the alarm's time and zeroed seconds and milliseconds.
        // Each day branch below only changes the weekday, so the time of day carries through every
        // branch.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hourOfAlarm);
        calendar.set(Calendar.MINUTE, minuteOfAlarm);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Every extra must be put on this intent before any PendingIntent is built from it, since
        // all the day branches share the same intent.
        Intent alarmIntent = new Intent(getContext(), AlarmReceiver.class);
        alarmIntent.putExtra("obtainURI", alarmCursor.getString(DBAdapter.COL_RINGTONE));
        alarmIntent.putExtra("minoffset", alarmCursor.getInt(DBAdapter.COL_MINOFFSET));
        alarmIntent.putExtra("maxoffset",alarmCursor.getInt(DBAdapter.COL_MAXOFFSET));
        alarmIntent.putExtra("snooze", alarmCursor.getInt(DBAdapter.COL_SNOOZELENGTH));

        alarmIntent.putExtra("vibrate", alarmCursor.getInt(DBAdapter.COL_VIBRATE));
        // The receiver gets the row id so it knows which alarm fired.
        alarmIntent.putExtra("alarmID", alarmCursor.getInt(DBAdapter.COL_ROWID));

        // Only a one-time alarm gets these extras, which the receiver can use to turn this row's
        // switch off after the alarm fires.
        if(alarmCursor.getString(DBAdapter.COL_DAYS).isEmpty()) {
            alarmIntent.putExtra("onlyOnceMessage", "disableSwitch");
            alarmIntent.putExtra("onlyOnceId", alarmCursor.getInt(DBAdapter.COL_ROWID));

        }

        // "Weekday" selects Monday to Friday, "Weekend" selects Saturday and Sunday, and "Every"
        // selects all seven days.
        if(alarmCursor.getString(DBAdapter.COL_DAYS).contains("Mon") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Weekday") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Every")) {
            // Setting DAY_OF_WEEK moves the date to that weekday within the calendar's current
            // week, which can be earlier than today.
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            //Each day gets its own request code: alarmID plus a multiple of 6000
            alarmPendingIntentMon = PendingIntent.getBroadcast(getContext(), alarmCursor.getInt(DBAdapter.COL_ROWID), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);



            AlarmManager.AlarmClockInfo alarmClockInfo;
            // A time already past is pushed on by 604800000 ms, which is seven days. For example,
            // if it is Wednesday 10:00 and the alarm is Monday 07:30, this week's Monday is in the
            // past, so the alarm is set for next Monday. A Friday 07:30 alarm is still ahead, so
            // it is used as is.
            alarmClockInfo = new AlarmManager.AlarmClockInfo(
                    ((calendar.getTimeInMillis() - System.currentTimeMillis()) < 0) ? calendar.getTimeInMillis() + 604800000 : calendar.getTimeInMillis(), null);
            // setAlarmClock is given null as the show intent in AlarmClockInfo, and the broadcast
            // to AlarmReceiver is what fires at the trigger time.
            alarmManager.setAlarmClock(alarmClockInfo, alarmPendingIntentMon);
        }

        // The remaining weekday branches repeat Monday's steps with their own Calendar day and
        // request code step.
        if(alarmCursor.getString(DBAdapter.COL_DAYS).contains("Tue") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Weekday") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Every")) {
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
            alarmPendingIntentTue = PendingIntent.getBroadcast(getContext(), alarmCursor.getInt(DBAdapter.COL_ROWID) + 6000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(
                    ((calendar.getTimeInMillis() - System.currentTimeMillis()) < 0) ? calendar.getTimeInMillis() + 604800000 : calendar.getTimeInMillis(), null);

            alarmManager.setAlarmClock(alarmClockInfo, alarmPendingIntentTue);
        }
        if(alarmCursor.getString(DBAdapter.COL_DAYS).contains("Wed") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Weekday") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Every")) {
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
            alarmPendingIntentWed = PendingIntent.getBroadcast(getContext(), alarmCursor.getInt(DBAdapter.COL_ROWID) + 12000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(
                    ((calendar.getTimeInMillis() - System.currentTimeMillis()) < 0) ? calendar.getTimeInMillis() + 604800000 : calendar.getTimeInMillis(), null);

            alarmManager.setAlarmClock(alarmClockInfo, alarmPendingIntentWed);
        }
        if(alarmCursor.getString(DBAdapter.COL_DAYS).contains("Thu") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Weekday") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Every")) {
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
            alarmPendingIntentThu = PendingIntent.getBroadcast(getContext(), alarmCursor.getInt(DBAdapter.COL_ROWID) + 18000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(
                    ((calendar.getTimeInMillis() - System.currentTimeMillis()) < 0) ? calendar.getTimeInMillis() + 604800000 : calendar.getTimeInMillis(), null);

            alarmManager.setAlarmClock(alarmClockInfo, alarmPendingIntentThu);
        }
        if(alarmCursor.getString(DBAdapter.COL_DAYS).contains("Fri") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Weekday") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Every")) {
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
            alarmPendingIntentFri = PendingIntent.getBroadcast(getContext(), alarmCursor.getInt(DBAdapter.COL_ROWID) + 24000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(
                    ((calendar.getTimeInMillis() - System.currentTimeMillis()) < 0) ? calendar.getTimeInMillis() + 604800000 : calendar.getTimeInMillis(), null);

            alarmManager.setAlarmClock(alarmClockInfo, alarmPendingIntentFri);

        }
        // Saturday and Sunday are chosen by their own names, by "Weekend" or by "Every", but not
        // by "Weekday".
        if(alarmCursor.getString(DBAdapter.COL_DAYS).contains("Sat") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Weekend") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Every")) {
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
            alarmPendingIntentSat = PendingIntent.getBroadcast(getContext(), alarmCursor.getInt(DBAdapter.COL_ROWID) + 30000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);


            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(
                    ((calendar.getTimeInMillis() - System.currentTimeMillis()) < 0) ? calendar.getTimeInMillis() + 604800000 : calendar.getTimeInMillis(), null);

            alarmManager.setAlarmClock(alarmClockInfo, alarmPendingIntentSat);
        }
        if(alarmCursor.getString(DBAdapter.COL_DAYS).contains("Sun") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Weekend") || alarmCursor.getString(DBAdapter.COL_DAYS).contains("Every")) {
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            alarmPendingIntentSun = PendingIntent.getBroadcast(getContext(), alarmCursor.getInt(DBAdapter.COL_ROWID) + 36000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);


            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(
                    ((calendar.getTimeInMillis() - System.currentTimeMillis()) < 0) ? calendar.getTimeInMillis() + 604800000 : calendar.getTimeInMillis(), null);

            alarmManager.setAlarmClock(alarmClockInfo, alarmPendingIntentSun);
        }
        // An empty days text matches none of the weekday branches, so the calendar here still
        // holds today's date at the alarm time.
        if(alarmCursor.getString(DBAdapter.COL_DAYS).isEmpty()) {
            //A one-time alarm already past today goes off tomorrow
            alarmPendingIntentOnce = PendingIntent.getBroadcast(getContext(), alarmCursor.getInt(DBAdapter.COL_ROWID) + 42000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // 86400000 ms is one day.
            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(
                    ((calendar.getTimeInMillis() - System.currentTimeMillis()) < 0) ? calendar.getTimeInMillis() + 86400000 : calendar.getTimeInMillis(), null);

            alarmManager.setAlarmClock(alarmClockInfo, alarmPendingIntentOnce);
        }
    }

    /**
     * Sets the time label exactly as given; onCreateView chooses between the 12-hour and padded
     * 24-hour text before calling it.
     */
    public void setAlarmTime(String text) {
        alarmTimeText.setText(text);
    }

    /**
     * Sets the days label; onCreateView passes "Only Once" in place of an empty days text.
     */
    public void setAlarmDays(String text) {
        alarmDaysText.setText(text);
    }

    /**
     * Sets the switch state; if the change listener is already attached, this fires it and saves
     * and schedules or cancels the alarm.
     */
    public void setChecked(boolean check) {
        alarmSwitch.setChecked(check);
    }
}
