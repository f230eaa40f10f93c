/*
 * Lets the user create or edit one alarm. It reads the alarm's current values from the launching
 * intent's extras and uses them to fill the time display, the weekday toggles, the offset and
 * snooze seek bars, the vibrate switch and the chosen sound. When the user saves, it writes the
 * result through DBAdapter. An obtainMinOffsetTime extra of -1 means a new alarm; any other value
 * turns on edit mode, which adds the delete menu and makes saving first cancel the alarm's
 * scheduled broadcasts. The chosen time lives in timePickerDialog_hour and
 * timePickerDialog_minute, written only by kTimePickerListener and read back by getTimeInfo, while
 * the chosen sound's URI is kept as text in the soundURI view and its name in the
 * typeOfSoundSelector label. The database is opened at the end of onCreate, closed after each save
 * and reopened in onRestart.
 */
package com.ixterix.FakeTimeAlarmClock;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Main2Activity extends AppCompatActivity {

    /**
     * Time picker last built by createDialog(0), kept so onConfigurationChanged can cancel it;
     * each tap on the time area replaces it with a new one.
     */
    Dialog timePickerDialog;
    /**
     * Chosen hour in 0 to 23 form; it starts at 0, so a new alarm's picker opens at 0:00, and
     * getTimeInfo builds the saved time from it and the minute below.
     */
    int timePickerDialog_hour;
    int timePickerDialog_minute;
    /**
     * Opened at the end of onCreate, closed after a successful save and reopened in onRestart; the
     * button and menu handlers assume it is open when they run.
     */
    DBAdapter myDb;
    /**
     * True when the intent carried a real obtainMinOffsetTime. It lets saving go ahead without a
     * fresh sound pick and makes onCreateOptionsMenu add the delete action.
     */
    boolean editing = false;
    /**
     * Set when a sound is confirmed in the list dialog or returned by the document picker; for a
     * new alarm the save button refuses to save until then.
     */
    boolean pickedAlarmSound = false;
    /**
     * Hour in 0 to 23 form and minute, parsed from the obtainAlarmTimeText extra when an existing
     * alarm is opened.
     */
    int obtainedAlarmTimeHour;
    int obtainedAlarmTimeMinute;
    static final boolean LOG = false;


    /**
     * Builds the whole screen from the intent's extras and wires every listener before the
     * database is opened.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Read once and captured by the listeners below, so a theme switch only shows after the
        // screen is created again.
        final Boolean darkTheme = sharedPref.getBoolean("DarkTheme", false);
        // The theme must be applied before setContentView, because the layout is inflated with
        // whatever theme is active at that moment.
        if(darkTheme == false)
            setTheme(R.style.AppTheme);
        else
            setTheme(R.style.DarkTheme);
        setContentView(R.layout.activity_main2);

        //Monitizing
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        // Loads a default ad request into the banner that the layout provides.
        final AdView adView = (AdView) findViewById(R.id.adViewM2A);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        // Chooses between 24-hour and 12-hour form for the time display, the picker and the
        // confirmation toasts.
        Boolean setting24Hr = sharedPref.getBoolean("Settings24Hr", false);
        final SeekBar minOffsetSeekBar = (SeekBar) findViewById(R.id.minOffset);
        final SeekBar maxOffsetSeekBar = (SeekBar) findViewById(R.id.maxOffset);
        final SeekBar snoozeSeekBar = (SeekBar) findViewById(R.id.snoozeSeekBar);
        final TextView minOffsetText = (TextView) findViewById(R.id.minOffsetText);
        final TextView maxOffsetText = (TextView) findViewById(R.id.maxOffsetText);
        final TextView snoozeText = (TextView) findViewById(R.id.snoozeText);
        final ToggleButton mondayButtonToUpdate = (ToggleButton) findViewById(R.id.mondayButton);
        final ToggleButton tuesdayButtonToUpdate = (ToggleButton) findViewById(R.id.tuesdayButton);
        final ToggleButton wednesdayButtonToUpdate = (ToggleButton) findViewById(R.id.wednesdayButton);
        final ToggleButton thursdayButtonToUpdate = (ToggleButton) findViewById(R.id.thursdayButton);
        final ToggleButton fridayButtonToUpdate = (ToggleButton) findViewById(R.id.fridayButton);
        final ToggleButton saturdayButtonToUpdate = (ToggleButton) findViewById(R.id.saturdayButton);
        final ToggleButton sundayButtonToUpdate = (ToggleButton) findViewById(R.id.sundayButton);
        // Each weekday toggle recolours its label whenever its state changes. Checked uses light
        // blue under the dark theme and dark blue under the light one; unchecked uses medium grey
        // under both themes.
        mondayButtonToUpdate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               if(isChecked){
                   if(darkTheme == true)
                       buttonView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.lightBlue));
                   else
                       buttonView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkBlue));
               }
                else{
                   if(darkTheme == true)
                       buttonView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.medGrey));
                   else
                       buttonView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.medGrey));
               }
            }
        });
        // Tuesday follows the same colouring rule as Monday, as do the five days below.
        tuesdayButtonToUpdate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    if(darkTheme == true)
                        buttonView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.lightBlue));
                    else
                        buttonView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkBlue));
                }
                else{
                    if(darkTheme == true)
                        buttonView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.medGrey));
                    else
                        buttonView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.medGrey));
                }
            }
        });
        wednesdayButtonToUpdate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    if(darkTheme == true)
                        buttonView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.lightBlue));
                    else
                        buttonView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkBlue));
                }
                else{
                    if(darkTheme == true)
                        buttonView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.medGrey));
                    else
                        buttonView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.medGrey));
                }
            }
        });
        thursdayButtonToUpdate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    if(darkTheme == true)
                        buttonView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.lightBlue));
                    else
                        buttonView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkBlue));
                }
                else{
                    if(darkTheme == true)
                        buttonView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.medGrey));
                    else
                        buttonView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.medGrey));
                }
            }
        });
        fridayButtonToUpdate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    if(darkTheme == true)
                        buttonView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.lightBlue));
                    else
                        buttonView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkBlue));
                }
                else{
                    if(darkTheme == true)
                        buttonView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.medGrey));
                    else
                        buttonView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.medGrey));
                }
            }
        });
        saturdayButtonToUpdate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    if(darkTheme == true)
                        buttonView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.lightBlue));
                    else
                        buttonView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkBlue));
                }
                else{
                    if(darkTheme == true)
                        buttonView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.medGrey));
                    else
                        buttonView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.medGrey));
                }
            }
        });
        // Sunday's listener is the last of the seven, all registered before the stored days are
        // restored further down.
        sundayButtonToUpdate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    if(darkTheme == true)
                        buttonView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.lightBlue));
                    else
                        buttonView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkBlue));
                }
                else{
                    if(darkTheme == true)
                        buttonView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.medGrey));
                    else
                        buttonView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.medGrey));
                }
            }
        });
        // The vibrate switch is set from the obtainVibrate extra further down.
        final Switch vibrateSwitch = (Switch) findViewById(R.id.vibrateSwitch);
        final LinearLayout timePickerTimeInfo = (LinearLayout) findViewById(R.id.timePickerTimeInformation);
        final TextView timePickerTimeDisplay = (TextView) findViewById(R.id.timePickerTimeDisplay);
        // In 24-hour mode the display starts at 00:00, matching the zeroed hour and minute fields;
        // when editing, the stored time overwrites it further down.
        String defaultTimeString = "00:00";
        if(setting24Hr == true)
            timePickerTimeDisplay.setText(defaultTimeString);


        //Track what data we obtained
        Intent thisIntent = getIntent();
        // The time arrives as 12-hour text such as 7:05 PM, and the days arrive as the summary
        // text that onClick_addAlarm builds; each int extra falls back to -1 when absent.
        String obtainedAlarmTimeText = thisIntent.getStringExtra("obtainAlarmTimeText");
        String obtainedAlarmDaysText = thisIntent.getStringExtra("obtainAlarmDaysText");
        int obtainedMinOffsetTime = thisIntent.getIntExtra("obtainMinOffsetTime", -1);
        int obtainedMaxOffsetTime = thisIntent.getIntExtra("obtainMaxOffsetTime", -1);
        int obtainedSnoozeLength = thisIntent.getIntExtra("obtainSnooze", -1);
        int obtainedVibrate = thisIntent.getIntExtra("obtainVibrate", -1);

        final TextView typeOfSoundSelectorTextView = (TextView) findViewById(R.id.typeOfSoundSelector);
        // One-element arrays give the anonymous listeners a slot they can change, since captured
        // locals must be final. This one holds the chosen sound category, from 0 for alarms to 4
        // for Browse.
        final int[] typeOfSoundSelectorValue = new int[1];
        // Row last chosen in the sound list; it is reset to 0 whenever the category changes.
        final int[] selectedSoundIndex = new int[1];
        final TextView selectedURI = (TextView) findViewById(R.id.soundURI);
        // Stored sound URI of the alarm being edited; it is null for a new alarm, so every check
        // on it below tests for null first.
        final String obtainedURIforDB = thisIntent.getStringExtra("obtainURI");
        if(obtainedURIforDB != null) {
            selectedURI.setText(obtainedURIforDB);
            // Shown when neither the ringtone lookup nor the display-name query yields a name.
            String title = "Storage permissions required";

            // The ringtone title is the first fallback; the display-name query below replaces it
            // when it returns a row.
            Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(obtainedURIforDB));
            if (ringtone != null)
                title = ringtone.getTitle(this);
            //External media URIs can't be read without the storage permission
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED &&
                    (obtainedURIforDB.contains("//media/external/audio/media/") || obtainedURIforDB.contains("content://com.android.externalstorage.documents")))
                typeOfSoundSelectorTextView.setText("Storage permissions required");
            else {


                String[] projection = { MediaStore.Audio.AudioColumns.DISPLAY_NAME };
                ContentResolver cr = getApplicationContext().getContentResolver();
                // Asks the provider for the display-name column only; a null cursor or an empty
                // result leaves the ringtone title in place.
                Cursor metaCursor = cr.query(Uri.parse(obtainedURIforDB), projection, null, null, null);
                if(metaCursor != null)
                {
                    try {
                        if(metaCursor.moveToFirst()) {
                            title = metaCursor.getString(0);
                        }
                    }
                    finally {
                        // The finally block closes the cursor even when reading the name throws.
                        metaCursor.close();
                    }
                }
                if (metaCursor != null && !metaCursor.isClosed())
                    metaCursor.close();

                // Shrinks the font as the name grows: up to 30 characters gets size 20, 31 to 60
                // gets 16, 61 to 90 gets 14, and anything longer gets 12. For example, a
                // 45-character title shows at 16.
                if(title.length() <= 30)
                    typeOfSoundSelectorTextView.setTextSize(20);
                else if(title.length() > 30 && title.length() <= 60)
                    typeOfSoundSelectorTextView.setTextSize(16);
                else if(title.length() > 60 && title.length() <= 90)
                    typeOfSoundSelectorTextView.setTextSize(14);
                else
                    typeOfSoundSelectorTextView.setTextSize(12);

                typeOfSoundSelectorTextView.setText(title);
            }
        }
        // Tapping the sound label opens a category list. Choosing a category opens a second list
        // of that category's sounds, or the system document picker for Browse.
        typeOfSoundSelectorTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Item positions are the category codes kept in typeOfSoundSelectorValue: 0
                // alarms, 1 notifications, 2 ringtones, 3 all sounds and 4 the document picker.
                final String[] soundTypes = {"Alarms", "Notifications", "Ringtones", "View All Sounds", "Browse..."};
                AlertDialog.Builder builder1 = new AlertDialog.Builder(Main2Activity.this);

                //External media URIs can't be read without the storage permission
                if(obtainedURIforDB != null && ContextCompat.checkSelfPermission(Main2Activity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED && (obtainedURIforDB.contains("//media/external/audio/media/") || obtainedURIforDB.contains("content://com.android.externalstorage.documents"))) {
                    // Request code 8 is answered in onRequestPermissionsResult, which shows the
                    // stored sound's name once access is granted. No category dialog is built on
                    // this branch.
                    ActivityCompat.requestPermissions(Main2Activity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            8);
                    //Text field is already filled so don't change it
                }
                else{
                    //Request the storage permission if it isn't granted yet
                    if (ContextCompat.checkSelfPermission(Main2Activity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED)
                        ActivityCompat.requestPermissions(Main2Activity.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                8);
                // A category choice records the new code, clears the selected row if the category
                // changed, and then builds the matching list.
                builder1.setTitle("Sound Type").setItems(soundTypes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int oldTypeOfSoundSelectorValue = typeOfSoundSelectorValue[0];
                        typeOfSoundSelectorValue[0] = which;

                        //Clear sound selection if a sound type was changed
                        if(typeOfSoundSelectorValue[0] != oldTypeOfSoundSelectorValue)
                            selectedSoundIndex[0] = 0;
                        //Reopen dialog with sounds in that category


                        RingtoneManager ringtoneMgr = new RingtoneManager(Main2Activity.this);
                        // Files in the Alarms, Notifications and Ringtones folders of external
                        // storage are listed as well. listFiles gives null when a folder is
                        // missing or unreadable, and the length checks below count that as zero.
                        String externalPathAlarms = Environment.getExternalStorageDirectory().toString() + "/Alarms";
                        File[] fileAlarms = new File(externalPathAlarms).listFiles();
                        String externalPathNotifications = Environment.getExternalStorageDirectory().toString() + "/Notifications";
                        File[] fileNotifications = new File(externalPathNotifications).listFiles();
                        String externalPathRingtones = Environment.getExternalStorageDirectory().toString() + "/Ringtones";
                        File[] fileRingtones = new File(externalPathRingtones).listFiles();

                        // The RingtoneManager type decides which system sounds its cursor returns;
                        // code 3 asks for all types.
                        if (typeOfSoundSelectorValue[0] == 0) ringtoneMgr.setType(RingtoneManager.TYPE_ALARM);
                        else if (typeOfSoundSelectorValue[0] == 1) ringtoneMgr.setType(RingtoneManager.TYPE_NOTIFICATION);
                        else if (typeOfSoundSelectorValue[0] == 2) ringtoneMgr.setType(RingtoneManager.TYPE_RINGTONE);
                        else if (typeOfSoundSelectorValue[0] == 3) ringtoneMgr.setType(RingtoneManager.TYPE_ALL);
                        else if (typeOfSoundSelectorValue[0] == 4) {
                            //Open the document picker to choose an audio file
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                            // The result comes back to onActivityResult under request code 1. Only
                            // local, openable audio documents are offered, and read and
                            // persistable grants are requested so the URI can be kept.
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setType("audio/*");
                            startActivityForResult(intent, 1);

                        }
                        // Every category except Browse gets a single-choice list of names and a
                        // parallel array of URIs.
                        if (typeOfSoundSelectorValue[0] != 4) {
                            // The cursor starts before its first row, so the first moveToNext in
                            // the loop further down lands on row 0.
                            Cursor alarmsCursor = ringtoneMgr.getCursor();


                            int alarmsCount = alarmsCursor.getCount();
                            if (alarmsCount == 0 && !alarmsCursor.moveToFirst()) {
                            }
                            int fileAlarmsLen = fileAlarms != null ? fileAlarms.length : 0;
                            int fileNotificationsLen = fileNotifications != null ? fileNotifications.length : 0;
                            int fileRingtonesLen = fileRingtones != null ? fileRingtones.length : 0;
                            // The array is sized for all system sounds plus every listed file,
                            // whatever category is chosen; system sound URIs are stored at their
                            // cursor positions.
                            Uri uris[] = new Uri[alarmsCount + fileAlarmsLen + fileNotificationsLen +
                                    fileRingtonesLen];

                            // Names from the three folders go in first. Each name comes from
                            // querying the display name of the file's file: URI, and a file whose
                            // query returns no row adds no name.
                            List<String> listItems = new ArrayList<String>();
                            if ((typeOfSoundSelectorValue[0] == 0 || typeOfSoundSelectorValue[0] == 3) &&
                                    fileAlarms != null) {
                                for (int i = 0; i < fileAlarms.length; i++) {
                                    String[] projection = { MediaStore.Audio.AudioColumns.DISPLAY_NAME };
                                    ContentResolver cr = getApplicationContext().getContentResolver();
                                    Cursor metaCursor = cr.query(Uri.parse(fileAlarms[i].toURI().toString()), projection, null, null, null);
                                    if(metaCursor != null)
                                    {
                                        try {
                                            if(metaCursor.moveToFirst()) {
                                                listItems.add(metaCursor.getString(0));
                                            }
                                        }
                                        finally {
                                            metaCursor.close();
                                        }
                                    }
                                }
                            }
                            // Notification files are included for category 1 or 3, the same way
                            // alarm files are included for 0 or 3.
                            if ((typeOfSoundSelectorValue[0] == 1 || typeOfSoundSelectorValue[0] == 3) &&
                                    fileNotifications != null) {
                                for (int i = 0; i < fileNotifications.length; i++) {
                                    String[] projection = { MediaStore.Audio.AudioColumns.DISPLAY_NAME };
                                    ContentResolver cr = getApplicationContext().getContentResolver();
                                    Cursor metaCursor = cr.query(Uri.parse(fileNotifications[i].toURI().toString()), projection, null, null, null);
                                    if(metaCursor != null)
                                    {
                                        try {
                                            if(metaCursor.moveToFirst()) {
                                                listItems.add(metaCursor.getString(0));
                                            }
                                        }
                                        finally {
                                            metaCursor.close();
                                        }
                                    }
                                }
                            }
                            // Ringtone files are included for category 2 or 3.
                            if ((typeOfSoundSelectorValue[0] == 2 || typeOfSoundSelectorValue[0] == 3) &&
                                    fileRingtones != null) {
                                for (int i = 0; i < fileRingtones.length; i++) {
                                    String[] projection = { MediaStore.Audio.AudioColumns.DISPLAY_NAME };
                                    ContentResolver cr = getApplicationContext().getContentResolver();
                                    Cursor metaCursor = cr.query(Uri.parse(fileRingtones[i].toURI().toString()), projection, null, null, null);
                                    if(metaCursor != null)
                                    {
                                        try {
                                            if(metaCursor.moveToFirst()) {
                                                listItems.add(metaCursor.getString(0));
                                            }
                                        }
                                        finally {
                                            metaCursor.close();
                                        }
                                    }
                                }
                            }

                            // Appends each system sound's title after the folder names and records
                            // its URI in uris at that sound's cursor index.
                            while (!alarmsCursor.isAfterLast() && alarmsCursor.moveToNext()) {
                                int currentPosition = alarmsCursor.getPosition();
                                uris[currentPosition] = ringtoneMgr.getRingtoneUri(currentPosition);
                                listItems.add(alarmsCursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
                            }

                            // Fixed copies for the inner listeners, which look up names and URIs
                            // by the row index picked in the list.
                            final CharSequence[] finalItems = listItems.toArray(new CharSequence[listItems.size()]);

                            final Uri[] alarms = uris;

                            AlertDialog.Builder builder = new AlertDialog.Builder(Main2Activity.this);
                            builder.setTitle(typeOfSoundSelectorValue[0] == 0 ? "Alarms" :
                                    typeOfSoundSelectorValue[0] == 1 ? "Notification Sounds" :
                                            typeOfSoundSelectorValue[0] == 2 ? "Ringtones" :
                                                    typeOfSoundSelectorValue[0] == 3 ? "All Sounds" :
                                                            typeOfSoundSelectorValue[0] == 4 ? "Music" : "ERROR");

                            // Tapping an item stops any sound that is playing and then plays the
                            // chosen URI through RingtonePlayingServiceForAlarms as a preview.
                            builder.setSingleChoiceItems(finalItems, selectedSoundIndex[0], new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Each tap stores the row and writes its URI into soundURI at
                                    // once, so soundURI holds the last tapped item even if the
                                    // dialog is then cancelled.
                                    selectedSoundIndex[0] = which;
                                    Intent stopIntent = new Intent(Main2Activity.this, RingtonePlayingServiceForAlarms.class);
                                    stopService(stopIntent);
                                    Intent ringtoneServiceStartIntent = new Intent(Main2Activity.this, RingtonePlayingServiceForAlarms.class);
                                    // The preview service receives the URI under the obtainURI
                                    // key, the same key this screen reads for a stored sound.
                                    ringtoneServiceStartIntent.putExtra("obtainURI", alarms[selectedSoundIndex[0]].toString());
                                    selectedURI.setText(alarms[selectedSoundIndex[0]].toString());
                                    startService(ringtoneServiceStartIntent);
                                }
                            });
                            // Confirming copies the row's name into the label with the size steps
                            // used above, marks a sound as picked so a new alarm can be saved, and
                            // stops the preview.
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // save selection and dismiss(dialog)
                                    if (finalItems[selectedSoundIndex[0]].toString().length() <= 30)
                                        typeOfSoundSelectorTextView.setTextSize(20);
                                    else if (finalItems[selectedSoundIndex[0]].toString().length() > 30 && finalItems[selectedSoundIndex[0]].toString().length() <= 60)
                                        typeOfSoundSelectorTextView.setTextSize(16);
                                    else if (finalItems[selectedSoundIndex[0]].toString().length() > 60 && finalItems[selectedSoundIndex[0]].toString().length() <= 90)
                                        typeOfSoundSelectorTextView.setTextSize(14);
                                    else
                                        typeOfSoundSelectorTextView.setTextSize(12);
                                    typeOfSoundSelectorTextView.setText(finalItems[selectedSoundIndex[0]].toString());
                                    pickedAlarmSound = true;
                                    selectedURI.setText(alarms[selectedSoundIndex[0]].toString());
                                    Intent stopIntent = new Intent(Main2Activity.this, RingtonePlayingServiceForAlarms.class);
                                    stopService(stopIntent);
                                }
                            });
                            // Cancel only stops the preview; the label and pickedAlarmSound keep
                            // their earlier values.
                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent stopIntent = new Intent(Main2Activity.this, RingtonePlayingServiceForAlarms.class);
                                    stopService(stopIntent);
                                    // User cancelled the dialog
                                }
                            });
                            AlertDialog dialog2 = builder.create();
                            builder.show();
                        }
                    }
                });
                // When the category list closes and storage access is granted, the stored URI's
                // display name is queried again and shown. This replaces the permission message
                // once access exists, and it also runs after a category is chosen.
                builder1.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if(ContextCompat.checkSelfPermission(Main2Activity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED && obtainedURIforDB != null) {
                            String[] projection = {MediaStore.Audio.AudioColumns.DISPLAY_NAME};
                            ContentResolver cr = getApplicationContext().getContentResolver();
                            Cursor metaCursor = cr.query(Uri.parse(obtainedURIforDB), projection, null, null, null);
                            if (metaCursor != null) {
                                try {
                                    if (metaCursor.moveToFirst()) {
                                        typeOfSoundSelectorTextView.setText(metaCursor.getString(0));
                                    }
                                } finally {
                                    metaCursor.close();
                                }
                            }
                            if (metaCursor != null && !metaCursor.isClosed())
                                metaCursor.close();
                        }
                    }
                });
                AlertDialog dialog1 = builder1.create();
                builder1.show();
                }
            }
        });

        // The title text colour is set with inline HTML, white for the dark theme and black for
        // the light one; the Add or Edit wording follows the same -1 test that sets editing.
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(obtainedMinOffsetTime == -1) {
            if(darkTheme == true)
                getSupportActionBar().setTitle(Html.fromHtml("<font color=\"white\">Add an Alarm</font>"));
            else
                getSupportActionBar().setTitle(Html.fromHtml("<font color=\"black\">Add an Alarm</font>"));
        }
        else{
            if(darkTheme == true)
                getSupportActionBar().setTitle(Html.fromHtml("<font color=\"white\">Edit an Alarm</font>"));
            else
                getSupportActionBar().setTitle(Html.fromHtml("<font color=\"black\">Edit an Alarm</font>"));
            editing = true;
        }

        if(obtainedAlarmTimeText != null) {
            // Parses 12-hour text. For 7:05 PM the split gives 7 and "05 PM"; dropping the last
            // three characters of the second part leaves 05, so the minute is 5, and PM turns 7
            // into 19. 12 PM stays 12 and 12 AM becomes 0.
            String[] temp = obtainedAlarmTimeText.split(":");
            obtainedAlarmTimeHour = Integer.valueOf(temp[0]);
            obtainedAlarmTimeMinute = Integer.valueOf(temp[1].substring(0, temp[1].length() - 3));
            String obtainedAMorPM = temp[1].substring(temp[1].length() - 2, temp[1].length());
            if (obtainedAMorPM.equals("PM")) {
                obtainedAlarmTimeHour = obtainedAlarmTimeHour + 12;
                if(obtainedAlarmTimeHour == 24)
                    obtainedAlarmTimeHour = 12;
            } else if (obtainedAMorPM.equals("AM")) {
                if (obtainedAlarmTimeHour == 12)
                    obtainedAlarmTimeHour = 0;
            }

            // Calling the listener directly, with no picker view, stores the parsed time in the
            // hour and minute fields and redraws the display, so the picker later opens at the
            // stored time.
            kTimePickerListener.onTimeSet(null, obtainedAlarmTimeHour, obtainedAlarmTimeMinute);
        }


        // Restores the weekday toggles by substring match on the stored summary. The words
        // Weekdays, Weekends and Every Day contain none of the three-letter day names, so each has
        // its own check after the single days.
        if(obtainedMinOffsetTime != -1) {
            if (obtainedAlarmDaysText.contains("Mon")) {
                mondayButtonToUpdate.setChecked(true);
                if(darkTheme == true)
                    mondayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.lightBlue));
                else
                    mondayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkBlue));
            }
            if (obtainedAlarmDaysText.contains("Tue")) {
                tuesdayButtonToUpdate.setChecked(true);
                if(darkTheme == true)
                    tuesdayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.lightBlue));
                else
                    tuesdayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkBlue));
            }
            if (obtainedAlarmDaysText.contains("Wed")) {
                wednesdayButtonToUpdate.setChecked(true);
                if(darkTheme == true)
                    wednesdayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.lightBlue));
                else
                    wednesdayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkBlue));
            }
            if (obtainedAlarmDaysText.contains("Thu")) {
                thursdayButtonToUpdate.setChecked(true);
                if(darkTheme == true)
                    thursdayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.lightBlue));
                else
                    thursdayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkBlue));
            }
            if (obtainedAlarmDaysText.contains("Fri")) {
                fridayButtonToUpdate.setChecked(true);
                if(darkTheme == true)
                    fridayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.lightBlue));
                else
                    fridayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkBlue));
            }
            if (obtainedAlarmDaysText.contains("Sat")) {
                saturdayButtonToUpdate.setChecked(true);
                if(darkTheme == true)
                    saturdayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.lightBlue));
                else
                    saturdayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkBlue));
            }
            if (obtainedAlarmDaysText.contains("Sun")) {
                sundayButtonToUpdate.setChecked(true);
                if(darkTheme == true)
                    sundayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.lightBlue));
                else
                    sundayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkBlue));
            }
            // Weekdays checks Monday through Friday and colours them by theme.
            if (obtainedAlarmDaysText.contains("Weekdays")) {
                mondayButtonToUpdate.setChecked(true);
                tuesdayButtonToUpdate.setChecked(true);
                wednesdayButtonToUpdate.setChecked(true);
                thursdayButtonToUpdate.setChecked(true);
                fridayButtonToUpdate.setChecked(true);
                if(darkTheme == true) {
                    mondayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.lightBlue));
                    tuesdayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.lightBlue));
                    wednesdayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.lightBlue));
                    thursdayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.lightBlue));
                    fridayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.lightBlue));
                }
                else {
                    mondayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkBlue));
                    tuesdayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkBlue));
                    wednesdayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkBlue));
                    thursdayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkBlue));
                    fridayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkBlue));
                }
            }
            // Weekends checks Saturday and Sunday.
            if (obtainedAlarmDaysText.contains("Weekends")) {
                saturdayButtonToUpdate.setChecked(true);
                sundayButtonToUpdate.setChecked(true);
                if(darkTheme == true) {
                    saturdayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.lightBlue));
                    sundayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.lightBlue));
                }
                else{
                    saturdayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkBlue));
                    sundayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkBlue));
                }
            }
            // Every matches the Every Day summary and checks all seven days.
            if (obtainedAlarmDaysText.contains("Every")) {
                mondayButtonToUpdate.setChecked(true);
                tuesdayButtonToUpdate.setChecked(true);
                wednesdayButtonToUpdate.setChecked(true);
                thursdayButtonToUpdate.setChecked(true);
                fridayButtonToUpdate.setChecked(true);
                saturdayButtonToUpdate.setChecked(true);
                sundayButtonToUpdate.setChecked(true);
                if(darkTheme == true) {
                    mondayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.lightBlue));
                    tuesdayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.lightBlue));
                    wednesdayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.lightBlue));
                    thursdayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.lightBlue));
                    fridayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.lightBlue));
                    saturdayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.lightBlue));
                    sundayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.lightBlue));
                }
                else {
                    mondayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkBlue));
                    tuesdayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkBlue));
                    wednesdayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkBlue));
                    thursdayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkBlue));
                    fridayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkBlue));
                    saturdayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkBlue));
                    sundayButtonToUpdate.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkBlue));
                }
            }
        }
        // The seek-bar listeners are attached only further down, so setProgress here does not
        // update the texts. They are set by hand because onClick_addAlarm reads the offsets from
        // those text views.
        if(obtainedMinOffsetTime != -1) {
            minOffsetSeekBar.setProgress(obtainedMinOffsetTime);
            minOffsetText.setText(Integer.toString(obtainedMinOffsetTime));
            maxOffsetSeekBar.setProgress(obtainedMaxOffsetTime);
            maxOffsetText.setText(Integer.toString(obtainedMaxOffsetTime));
        }
        // A missing snooze extra leaves the seek bar and its text as the layout defines them.
        if(obtainedSnoozeLength != -1) {
            snoozeSeekBar.setProgress(obtainedSnoozeLength);
            snoozeText.setText(Integer.toString(obtainedSnoozeLength));
        }
        // A missing vibrate extra, -1, counts as off.
        if(obtainedVibrate == 1) vibrateSwitch.setChecked(true);
        else if(obtainedVibrate == 0 || obtainedVibrate == -1) vibrateSwitch.setChecked(false);


        // A new alarm opens the time picker straight away; an edited one waits for a tap on the
        // time area.
        if(obtainedMinOffsetTime == -1) {
            timePickerDialog = createDialog(0);
            timePickerDialog.show();
        }

        Button setAlarmButton = (Button) findViewById(R.id.setAlarm_button);
        setAlarmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new alarm can only be saved with a confirmed sound; when editing, the stored
                // sound already counts.
                if(pickedAlarmSound || editing) {

                    // A save that onClick_addAlarm refuses for want of the storage permission
                    // leaves the stored alarm and its schedule as they are.
                    String URIforDB = ((TextView) findViewById(R.id.soundURI)).getText().toString();
                    if(editing && !(ContextCompat.checkSelfPermission(Main2Activity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED && URIforDB.contains("//media/external/audio/media/"))){
                        // When editing, the old schedule is removed before saving.
                        // updateAlarmEnabled is called with 0, the row id is sent in a local
                        // update_alarms broadcast, and all eight alarm broadcasts for the row are
                        // cancelled; onClick_addAlarm then writes the row back.
                        Intent intent = getIntent();
                        Bundle bundle = intent.getExtras();
                        int dBrowID = bundle.getInt("rowIDtoUpdate");
                        // The cursor from getRow is read at DBAdapter.COL_ROWID without being
                        // moved, so getRow must return it already positioned on the row; that row
                        // id keys every call that follows.
                        Cursor cursor = myDb.getRow(dBrowID);
                        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                        myDb.updateAlarmEnabled(cursor.getInt(DBAdapter.COL_ROWID), 0);
                        Intent updateAlarms = new Intent("update_alarms");
                        updateAlarms.putExtra("rowID", cursor.getInt(DBAdapter.COL_ROWID));
                        LocalBroadcastManager.getInstance(Main2Activity.this).sendBroadcast(updateAlarms);

                        Intent alarmIntent = new Intent(Main2Activity.this, AlarmReceiver.class);
                        // Request codes step by 6000 per day. Monday uses the row id itself,
                        // Tuesday adds 6000 and so on up to Sunday at 36000, and the one-time
                        // alarm adds 42000, so row 5 gives 5, 6005 through 36005, and 42005. A
                        // PendingIntent matches only on an equal request code and intent, so these
                        // codes must be the ones used when the alarms were set.
                        PendingIntent alarmPendingIntentMon = PendingIntent.getBroadcast(Main2Activity.this, cursor.getInt(DBAdapter.COL_ROWID), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        PendingIntent alarmPendingIntentTue = PendingIntent.getBroadcast(Main2Activity.this, cursor.getInt(DBAdapter.COL_ROWID) + 6000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        PendingIntent alarmPendingIntentWed = PendingIntent.getBroadcast(Main2Activity.this, cursor.getInt(DBAdapter.COL_ROWID) + 12000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        PendingIntent alarmPendingIntentThu = PendingIntent.getBroadcast(Main2Activity.this, cursor.getInt(DBAdapter.COL_ROWID) + 18000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        PendingIntent alarmPendingIntentFri = PendingIntent.getBroadcast(Main2Activity.this, cursor.getInt(DBAdapter.COL_ROWID) + 24000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        PendingIntent alarmPendingIntentSat = PendingIntent.getBroadcast(Main2Activity.this, cursor.getInt(DBAdapter.COL_ROWID) + 30000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        PendingIntent alarmPendingIntentSun = PendingIntent.getBroadcast(Main2Activity.this, cursor.getInt(DBAdapter.COL_ROWID) + 36000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        PendingIntent alarmPendingIntentOnce = PendingIntent.getBroadcast(Main2Activity.this, cursor.getInt(DBAdapter.COL_ROWID) + 42000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        // AlarmManager.cancel removes the pending alarm, and cancelling the
                        // PendingIntent itself drops it from the system as well.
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
                        // The row cursor is closed only after every id lookup above is done.
                        cursor.close();
                    }

                    // Returns the 12-hour time text, or Permissions needed when saving was
                    // refused.
                    String time = onClick_addAlarm(v);
                    //Permissions weren't granted
                    if (time.contains("Permissions needed")) {
                        Toast.makeText(Main2Activity.this, "Please select an Alarm Sound", Toast.LENGTH_LONG).show();
                    } else {
                        //Return to Main Activity
                        Intent gotoMainActivity = new Intent(Main2Activity.this, MainActivity.class);
                        // A new alarm is confirmed with its time. An edit shows the new time only
                        // when it differs from the time the screen opened with, and otherwise just
                        // says the alarm is set.
                        if (obtainedMinOffsetTime == -1) {
                            if (setting24Hr == true)
                                Toast.makeText(Main2Activity.this, "Alarm set for " + getTimeInfo(), Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(Main2Activity.this, "Alarm set for " + time, Toast.LENGTH_LONG).show();
                        } else {
                            if (setting24Hr == true) {
                                TextView timePickerTimeDisplay = (TextView) findViewById(R.id.timePickerTimeDisplay);
                                // Both sides are 24-hour text with a two-digit hour: the converter
                                // turns 7:05 PM into 19:05, and the display holds the padded form
                                // written by kTimePickerListener.
                                if (!obtainedAlarmTimeTextConverter(obtainedAlarmTimeText).equals(timePickerTimeDisplay.getText())) {
                                    String toastTime24Hr = getTimeInfo();
                                    // getTimeInfo leaves the hour unpadded, so 7:05 is turned into
                                    // 07:05 here for the toast.
                                    String toastTime24HrHour = toastTime24Hr.substring(0, toastTime24Hr.indexOf(":"));
                                    String toastTime24HrMin = toastTime24Hr.substring(toastTime24Hr.indexOf(":") + 1, toastTime24Hr.length());
                                    int toastTime24HrHourInt = Integer.valueOf(toastTime24HrHour);
                                    if (toastTime24HrHourInt < 10)
                                        toastTime24HrHour = "0" + toastTime24HrHour;
                                    Toast.makeText(Main2Activity.this, "Alarm updated to " + toastTime24HrHour + ":" + toastTime24HrMin, Toast.LENGTH_LONG).show();
                                } else
                                    Toast.makeText(Main2Activity.this, "Alarm set", Toast.LENGTH_LONG).show();
                            } else {
                                TextView timePickerTimeDisplay = (TextView) findViewById(R.id.timePickerTimeDisplay);
                                // In 12-hour mode the display holds the convertTo12HrTime form,
                                // which has the same shape as the stored text, so the two are
                                // compared directly.
                                if (!obtainedAlarmTimeText.equals(timePickerTimeDisplay.getText()))
                                    Toast.makeText(Main2Activity.this, "Alarm updated to " + time, Toast.LENGTH_LONG).show();
                                else
                                    Toast.makeText(Main2Activity.this, "Alarm set", Toast.LENGTH_LONG).show();
                            }
                        }
                        // MainActivity is started on top and this screen is not finished, which is
                        // why onRestart reopens the database.
                        startActivity(gotoMainActivity);
                    }
                }
                else
                    Toast.makeText(Main2Activity.this, "Please select an Alarm Sound", Toast.LENGTH_SHORT).show();

            }
        });

        Button cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Return to Main Activity
                Intent gotoMainActivity = new Intent(Main2Activity.this, MainActivity.class);
                // Cancel saves nothing and also starts MainActivity rather than finishing.
                startActivity(gotoMainActivity);
            }
        });

        // Keeps the minimum at or below the maximum: if a drag of the minimum ends above the
        // maximum, it snaps back to the maximum. The text view follows every progress change
        // because saving reads the text.
        minOffsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                minOffsetText.setText(Integer.toString(progress));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {}

            public void onStopTrackingTouch(SeekBar seekBar) {
                if(seekBar.getProgress() > maxOffsetSeekBar.getProgress())
                    seekBar.setProgress(maxOffsetSeekBar.getProgress());
            }
        });
        // Mirror of the rule above: a drag of the maximum that ends below the minimum snaps up to
        // the minimum.
        maxOffsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                maxOffsetText.setText(Integer.toString(progress));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {}

            public void onStopTrackingTouch(SeekBar seekBar) {
                if(seekBar.getProgress() < minOffsetSeekBar.getProgress())
                    seekBar.setProgress(minOffsetSeekBar.getProgress());
            }
        });
        // Snooze has no bound besides the seek bar's own range; its text view mirrors the progress
        // so it can be saved.
        snoozeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                snoozeText.setText(Integer.toString(progress));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {}

            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // Tapping the time area opens a new picker set to the currently stored hour and minute.
        timePickerTimeInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                timePickerDialog = createDialog(0);
                timePickerDialog.show();
            }
        });

        // The database is opened last; nothing above uses myDb until a button or menu item runs.
        openDB();
    }

    private void openDB(){
        myDb = new DBAdapter(this);
        myDb.open();
    }
    private void closeDB(){
        myDb.close();
    }



    /**
     * Collects every field from the views, saves them as a new row or as an update of
     * rowIDtoUpdate, closes the database and returns the 12-hour time text. If storage access is
     * missing and the sound is an external media URI, nothing is written, the database stays open
     * and Permissions needed is returned.
     */
    public String onClick_addAlarm(View v){


        Intent thisIntent = getIntent();
        // Track the obtained values
        final int obtainedMinOffsetTime = thisIntent.getIntExtra("obtainMinOffsetTime", -1);
        // The 24-hour form is H:MM with an unpadded hour, such as 7:05 or 19:30.
        String time24hour = getTimeInfo();
        String time12hour = convertTo12HrTime(time24hour);

        // Everything before the last three characters is the hour. 19:30 gives 19, so am is 0;
        // 7:05 gives 7, so am is 1.
        String amTest = time24hour.substring(0, time24hour.length() - 3);
        int amTestInt = Integer.valueOf(amTest);
        int am;
        if(amTestInt < 12)
            am = 1;
        else
            am = 0;
        ToggleButton mondayButton = (ToggleButton) findViewById(R.id.mondayButton);
        ToggleButton tuesdayButton = (ToggleButton) findViewById(R.id.tuesdayButton);
        ToggleButton wednesdayButton = (ToggleButton) findViewById(R.id.wednesdayButton);
        ToggleButton thursdayButton = (ToggleButton) findViewById(R.id.thursdayButton);
        ToggleButton fridayButton = (ToggleButton) findViewById(R.id.fridayButton);
        ToggleButton saturdayButton = (ToggleButton) findViewById(R.id.saturdayButton);
        ToggleButton sundayButton = (ToggleButton) findViewById(R.id.sundayButton);

        // Builds a comma-separated list in Monday-to-Sunday order. With Monday and Wednesday
        // checked this gives "Mon, Wed, ", and the trailing comma and space are then cut off; with
        // no day checked the string stays empty.
        String daysOfTheWeek = "";
        if(mondayButton.isChecked()){
            daysOfTheWeek += "Mon, ";
        }
        if(tuesdayButton.isChecked()){
            daysOfTheWeek += "Tue, ";
        }
        if(wednesdayButton.isChecked()){
            daysOfTheWeek += "Wed, ";
        }
        if(thursdayButton.isChecked()){
            daysOfTheWeek += "Thu, ";
        }
        if(fridayButton.isChecked()){
            daysOfTheWeek += "Fri, ";
        }
        if(saturdayButton.isChecked()){
            daysOfTheWeek += "Sat, ";
        }
        if(sundayButton.isChecked()){
            daysOfTheWeek += "Sun, ";
        }
        if(daysOfTheWeek.length() > 0)
            daysOfTheWeek = daysOfTheWeek.substring(0, daysOfTheWeek.length() - 2);
        // Exact patterns replace the list with a summary. Monday to Friday alone gives Weekdays,
        // Saturday and Sunday alone give Weekends, and all seven give Every Day; onCreate parses
        // these same words back.
        if(mondayButton.isChecked() && tuesdayButton.isChecked() && wednesdayButton.isChecked() && thursdayButton.isChecked() && fridayButton.isChecked()
                && !saturdayButton.isChecked() && !sundayButton.isChecked())
            daysOfTheWeek = "Weekdays";
        if(!mondayButton.isChecked() && !tuesdayButton.isChecked() && !wednesdayButton.isChecked() && !thursdayButton.isChecked() && !fridayButton.isChecked()
                && saturdayButton.isChecked() && sundayButton.isChecked())
            daysOfTheWeek = "Weekends";
        if(mondayButton.isChecked() && tuesdayButton.isChecked() && wednesdayButton.isChecked() && thursdayButton.isChecked() && fridayButton.isChecked() && saturdayButton.isChecked()
                && sundayButton.isChecked())
            daysOfTheWeek = "Every Day";

        SeekBar minOffset = (SeekBar) findViewById(R.id.minOffset);
        SeekBar maxOffset = (SeekBar) findViewById(R.id.maxOffset);
        SeekBar snooze = (SeekBar) findViewById(R.id.snoozeSeekBar);
        TextView minOffsetText = (TextView) findViewById(R.id.minOffsetText);
        TextView maxOffsetText = (TextView) findViewById(R.id.maxOffsetText);
        TextView snoozeText = (TextView) findViewById(R.id.snoozeText);
        // The values come from the text views beside the seek bars, which onCreate and the
        // seek-bar listeners keep equal to the progress.
        int minOffsetIntForDB = Integer.valueOf((String) minOffsetText.getText());
        int maxOffsetIntForDB = Integer.valueOf((String) maxOffsetText.getText());
        int snoozeIntForDB = Integer.valueOf((String) snoozeText.getText());

        TextView URITextView = (TextView) findViewById(R.id.soundURI);
        String URIforDB = URITextView.getText().toString();

        // Same test as in the save button: a missing storage permission blocks saving only for
        // external media-store audio URIs.
        if(ContextCompat.checkSelfPermission(Main2Activity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED && URIforDB.contains("//media/external/audio/media/"))
            time12hour = "Permissions needed";
        else {


            Switch vibrateSwitch = (Switch) findViewById(R.id.vibrateSwitch);
            int vibrateSwitchEnable = isVibrateSwitchEnabled(vibrateSwitch);

            // Track the row we are modifying (should = -1 if setting an alarm)
            int rowIDtoUpdateDBWith = thisIntent.getIntExtra("rowIDtoUpdate", -1);

            //You added a new alarm
            if (obtainedMinOffsetTime == -1 || rowIDtoUpdateDBWith == -1) {
                myDb.insertRow(time12hour, am, daysOfTheWeek, minOffsetIntForDB, maxOffsetIntForDB, URIforDB, snoozeIntForDB, vibrateSwitchEnable, 1, time24hour, 0);
            }

            //You edited an existing alarm
            else {
                myDb.updateRow(rowIDtoUpdateDBWith, time12hour, am, daysOfTheWeek, minOffsetIntForDB, maxOffsetIntForDB, URIforDB, snoozeIntForDB, vibrateSwitchEnable, 1, time24hour, 0);
            }
            // Closed only after a successful write; onRestart opens it again if the user returns
            // to this screen.
            closeDB();
        }
        return time12hour;
    }
    /**
     * Turns the switch into the 1 or 0 the database columns take.
     */
    private int isVibrateSwitchEnabled(Switch vibrateSwitch){
        return vibrateSwitch.isChecked() ? 1 : 0;
    }
    /**
     * Only id 0 is known. It builds a TimePickerDialog that starts at the stored hour and minute,
     * is in 24-hour mode when Settings24Hr is set, and reports to kTimePickerListener; any other
     * id returns null.
     */
    protected Dialog createDialog(int id) {
        final Dialog dialog;
        switch(id) {
            case 0:
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                Boolean setting24Hr = sharedPref.getBoolean("Settings24Hr", false);
                final Boolean darkTheme = sharedPref.getBoolean("DarkTheme", false);
                if(setting24Hr == true)
                    dialog = new TimePickerDialog(this, kTimePickerListener, timePickerDialog_hour, timePickerDialog_minute, true);
                else
                    dialog = new TimePickerDialog(this, kTimePickerListener, timePickerDialog_hour, timePickerDialog_minute, false);
                break;
            default:
                dialog = null;
                    break;
        }

        return dialog;
    }
    /**
     * Receives every chosen time, both from the picker and from onCreate when an edited alarm is
     * restored. It stores the values and redraws the display as 07:05 in 24-hour mode or 7:05 AM
     * in 12-hour mode.
     */
    protected TimePickerDialog.OnTimeSetListener kTimePickerListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Boolean setting24Hr = sharedPref.getBoolean("Settings24Hr", false);


            timePickerDialog_hour = hourOfDay;
            timePickerDialog_minute = minute;
            TextView timePickerTimeDisplay = (TextView) findViewById(R.id.timePickerTimeDisplay);
            String time = getTimeInfo();
            // Padding is added only for hours below 10 in 24-hour mode, so 7:05 becomes 07:05
            // while 19:30 stays as it is.
            if(setting24Hr == true && hourOfDay < 10)
                time = "0" + time;
            if(setting24Hr == false)
                time = convertTo12HrTime(time);
            timePickerTimeDisplay.setText(time);
        }
    };
    /**
     * Turns H:MM or HH:MM 24-hour text into 12-hour text. 19:30 gives 7:30 PM, 12:00 gives 12:00
     * PM, 0:05 gives 12:05 AM and 9:15 gives 9:15 AM. The hour is everything before the last three
     * characters and the minutes are the last two, so the input must end in a colon and two
     * digits.
     */
    private String convertTo12HrTime(String time) {
        String time12Hours = time.substring(0, time.length() - 3);
        int time12HoursInt = Integer.valueOf(time12Hours);
        String time12HoursMinutes = time.substring(time.length() - 2, time.length());
        int time12HoursMinutesInt = Integer.valueOf(time12HoursMinutes);
        if (time12HoursInt == 12) {
            time12Hours = time12Hours + ":" + time12HoursMinutes;
            time = time12Hours + " PM";
        } else if (time12HoursInt > 12) {
            time12HoursInt = time12HoursInt - 12;
            time = Integer.toString(time12HoursInt) + ":" + time12HoursMinutes + " PM";
        } else if (time12HoursInt == 0) {
            time12HoursInt = 12;
            time = Integer.toString(time12HoursInt) + ":" + time12HoursMinutes + " AM";
        } else {
            time = time12Hours + ":" + time12HoursMinutes + " AM";
        }
        return time;
    }
    /**
     * Formats the stored time as H:MM, padding only the minute, so hour 7 and minute 5 give 7:05
     * and hour 19 and minute 30 give 19:30.
     */
    public String getTimeInfo(){
        String hour = Integer.toString(timePickerDialog_hour);
        String minute = Integer.toString(timePickerDialog_minute);
        if(timePickerDialog_minute < 10)
            minute = "0" + Integer.toString(timePickerDialog_minute);
        String time = hour + ":" + minute;
        return time;
    }
    /**
     * Removes every row, not just this alarm, and then closes the database.
     */
    public void onClick_deleteAlarm(View v){
        myDb.deleteAll();
        closeDB();
    }

    @Override
    protected void onRestart() {
        // The existing comment explains the reopen; super is called first as the lifecycle
        // requires.
        super.onRestart();
        // A save closes the database, and the screen stays on the stack below the list it opens.
        myDb.open();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database; a new RingtoneManager is then created only to close the cursor it
        // returns.
        closeDB();

        RingtoneManager ringtoneMgr = new RingtoneManager(this);
        Cursor alarmsCursor = ringtoneMgr.getCursor();
        alarmsCursor.close();
    }

    /**
     * The delete action appears only when editing, using the menu resource that matches the theme.
     * For a new alarm false is returned, which keeps the menu from showing.
     */
    @Override
   public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        boolean result = false;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean darkTheme = sharedPref.getBoolean("DarkTheme", false);
        if(editing) {
            MenuInflater inflater = getMenuInflater();
            if (darkTheme == true)
                inflater.inflate(R.menu.delete_action_button, menu);
            else
                inflater.inflate(R.menu.delete_action_button_light, menu);
            result = true;
        }
        return result;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The delete item is recognised by its title text, so the menu resources must give it the
        // title DeleteThisAlarm.
        if(item.getTitle().equals("DeleteThisAlarm")){

            Intent intent = getIntent();

            Bundle bundle = intent.getExtras();
            int dBrowID = bundle.getInt("rowIDtoUpdate");

            Cursor cursor = myDb.getRow(dBrowID);

            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            // Deleting removes the schedule the same way saving an edit does, with the same
            // request codes, and removes the row only after that.
            myDb.updateAlarmEnabled(cursor.getInt(DBAdapter.COL_ROWID), 0);
            Intent updateAlarms = new Intent("update_alarms");
            updateAlarms.putExtra("rowID", cursor.getInt(DBAdapter.COL_ROWID));
            LocalBroadcastManager.getInstance(this).sendBroadcast(updateAlarms);

            Intent alarmIntent = new Intent(this, AlarmReceiver.class);
            PendingIntent alarmPendingIntentMon = PendingIntent.getBroadcast(this, cursor.getInt(DBAdapter.COL_ROWID), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            PendingIntent alarmPendingIntentTue = PendingIntent.getBroadcast(this, cursor.getInt(DBAdapter.COL_ROWID)+6000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            PendingIntent alarmPendingIntentWed = PendingIntent.getBroadcast(this, cursor.getInt(DBAdapter.COL_ROWID)+12000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            PendingIntent alarmPendingIntentThu = PendingIntent.getBroadcast(this, cursor.getInt(DBAdapter.COL_ROWID)+18000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            PendingIntent alarmPendingIntentFri = PendingIntent.getBroadcast(this, cursor.getInt(DBAdapter.COL_ROWID)+24000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            PendingIntent alarmPendingIntentSat = PendingIntent.getBroadcast(this, cursor.getInt(DBAdapter.COL_ROWID)+30000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            PendingIntent alarmPendingIntentSun = PendingIntent.getBroadcast(this, cursor.getInt(DBAdapter.COL_ROWID)+36000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            PendingIntent alarmPendingIntentOnce = PendingIntent.getBroadcast(this, cursor.getInt(DBAdapter.COL_ROWID)+42000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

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


            // The row is deleted by the id read from the cursor, and the cursor is closed
            // afterwards.
            myDb.deleteRow(cursor.getInt(DBAdapter.COL_ROWID));
            cursor.close();

            // Returns to the list by starting MainActivity; false is returned whether or not the
            // item was handled.
            Intent returnToMA = new Intent(this, MainActivity.class);
            startActivity(returnToMA);
        }

        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


        // The open picker is cancelled on a configuration change; the chosen time survives in the
        // hour and minute fields.
        if(timePickerDialog != null) {
            timePickerDialog.cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Only the document picker's result, request code 1, is handled, and only when the user
        // picked something.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // The URI of the picked document is in the returned intent.
            Uri musicUri = resultData.getData();
            // Used as the name when the provider returns no display name.
            String musicName = "Music";
            String[] projection = { MediaStore.Audio.AudioColumns.DISPLAY_NAME };

            // Only the read grant is kept from the returned flags, and it is made persistable so
            // the alarm can still open the file after the device restarts.
            int takeFlags = resultData.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION;
            ContentResolver cr = getApplicationContext().getContentResolver();
            cr.takePersistableUriPermission(musicUri, takeFlags);


            Cursor metaCursor = cr.query(musicUri, projection, null, null, null);
            if(metaCursor != null)
            {
                try {
                    if(metaCursor.moveToFirst()) {
                        musicName = metaCursor.getString(0);
                    }
                }
                finally {
                    metaCursor.close();
                }
            }
            TextView typeOfSoundSelectorTextView = (TextView) findViewById(R.id.typeOfSoundSelector);
            typeOfSoundSelectorTextView.setText(musicName);
            // A document pick counts as a chosen sound, so a new alarm can be saved.
            pickedAlarmSound = true;
            TextView selectedURI = (TextView) findViewById(R.id.soundURI);

            // Uses the same font-size steps as the other sound labels.
            if(musicName.length() <= 30)
                typeOfSoundSelectorTextView.setTextSize(20);
            else if(musicName.length() > 30 && musicName.length() <= 60)
                typeOfSoundSelectorTextView.setTextSize(16);
            else if(musicName.length() > 60 && musicName.length() <= 90)
                typeOfSoundSelectorTextView.setTextSize(14);
            else
                typeOfSoundSelectorTextView.setTextSize(12);
            selectedURI.setText(musicUri.toString());

            Intent stopIntent = new Intent(Main2Activity.this, RingtonePlayingServiceForAlarms.class);
            // Stops any preview started from the sound list.
            stopService(stopIntent);
            if (metaCursor != null && !metaCursor.isClosed())
                metaCursor.close();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //Continue with their request
        switch (requestCode) {

            // Request code 8 comes from the sound label's click handler. For each granted storage
            // permission, the stored sound's display name is looked up and replaces the label
            // text.
            case 8: {
                for(int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];
                    if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE) && grantResult == PackageManager.PERMISSION_GRANTED) {
                        // Storage permission granted: show the stored sound's name

                        TextView typeOfSoundSelectorTextView = (TextView) findViewById(R.id.typeOfSoundSelector);

                        final String obtainedURIforDB = getIntent().getStringExtra("obtainURI");
                        if (obtainedURIforDB != null) {
                            String[] projection = {MediaStore.Audio.AudioColumns.DISPLAY_NAME};
                            ContentResolver cr = getApplicationContext().getContentResolver();
                            Cursor metaCursor = cr.query(Uri.parse(obtainedURIforDB), projection, null, null, null);
                            if (metaCursor != null) {
                                try {
                                    if (metaCursor.moveToFirst()) {
                                        typeOfSoundSelectorTextView.setText(metaCursor.getString(0));
                                    }
                                } finally {
                                    metaCursor.close();
                                }
                            }
                            if (metaCursor != null && !metaCursor.isClosed())
                                metaCursor.close();
                        }
                    }
                }

            }
        }
    }
    /**
     * Turns stored 12-hour text into 24-hour HH:MM with a two-digit hour: 7:05 PM gives 19:05,
     * 12:30 PM gives 12:30, 12:15 AM gives 00:15 and 9:00 AM gives 09:00. The minute is the two
     * characters after the first colon, and AM or PM is the last two characters.
     */
    public String obtainedAlarmTimeTextConverter(String obtainedAlarmTimeText) {
        String hour = obtainedAlarmTimeText.substring(0, obtainedAlarmTimeText.indexOf(":"));
        String minute = obtainedAlarmTimeText.substring(obtainedAlarmTimeText.indexOf(":") + 1, obtainedAlarmTimeText.indexOf(":") + 3);
        String ampm = obtainedAlarmTimeText.substring(obtainedAlarmTimeText.length() - 2, obtainedAlarmTimeText.length());

        // Strip a leading newline from the hour
        if (hour.contains("\n"))
            hour = hour.substring(1, hour.length());

        int hourInt = Integer.valueOf(hour);
        if (ampm.contains("PM")) {
            hourInt += 12;
            if (hourInt == 24)
                hourInt = 12;
        }
        if (ampm.contains("AM")) {
            if (hourInt == 12)
                hourInt -= 12;

        }
        // Wraps an hour of 24 or more back into the 0 to 23 range.
        if(hourInt >= 24)
            hourInt -= 24;

        if (hourInt < 10)
            hour = "0" + Integer.toString(hourInt);
        else
            hour = Integer.toString(hourInt);

        return hour + ":" + minute;
    }
}
