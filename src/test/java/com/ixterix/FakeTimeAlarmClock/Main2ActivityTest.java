/*
 * Robolectric tests of the alarm editor, opened the way the list opens it: from the add button or
 * from a tap on a saved row. A fake provider under the "media" authority answers the app's sound
 * queries, so the Sound Type dialog lists fixed titles. The tests set a time, days, offsets,
 * snooze and vibration, then save and check the toast, the stored row, the next started activity
 * and the scheduled request codes. Other tests cover editing, deleting, cancelling, 24-hour
 * display, time conversions and a sound stored on external storage.
 */
package com.ixterix.FakeTimeAlarmClock;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ixterix.FakeTimeAlarmClock.Alarms.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Main2ActivityTest {

    /** The device's media store, the host's part: one alarm, one notification and one ringtone sound. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Each entry holds an id, a title, and the MediaStore flag column that its category
         * selects on.
         */
        static final String[][] SOUNDS = {{"1", "Morning Bell", "is_alarm"}, {"2", "Soft Ping", "is_notification"}, {"3", "Old Phone", "is_ringtone"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] sound : SOUNDS) {
                boolean item = uri.getLastPathSegment().equals(sound[0]);
                boolean listed = uri.getPath().endsWith("internal/audio/media") && selection != null && selection.contains(sound[2]);
                if (!item && !listed) continue;
                List<Object> row = new ArrayList<>();
                for (String column : projection) {
                    row.add(column.equals("_id") ? sound[0] : column.startsWith("\"") ? column.replace("\"", "") : sound[1]);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void mediaStore() throws Exception {
        forgetLocalBroadcasts();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** The editor as the list's FAB opens it. */
    private Main2Activity openNew() {
        // Building the editor from the list's next started intent gives it exactly the extras the
        // add button sends.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity list = controller.get();
        list.findViewById(R.id.addAlarm_fab).performClick();
        controller.pause().stop();
        return Robolectric.buildActivity(Main2Activity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private ActivityController<Main2Activity> rowEditor;

    /** The editor as a tap on a row opens it. */
    private Main2Activity openRow(int id) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity list = controller.get();
        // idle lets the list attach its row fragments, each tagged with its alarm id as a string,
        // before the tap.
        idle();
        list.getSupportFragmentManager().findFragmentByTag(String.valueOf(id)).getView().performClick();
        controller.pause().stop();
        // The controller is kept in a field so that a test can drive the editor's lifecycle
        // afterwards.
        rowEditor = Robolectric.buildActivity(Main2Activity.class, shadowOf(list).getNextStartedActivity()).setup();
        return rowEditor.get();
    }

    private static void pickTime(int hour, int minute) {
        // The latest dialog must be the time picker. updateTime followed by the positive button
        // sets the time as a user would, and idle runs whatever the click posts.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) items.add(list.getAdapter().getItem(i).toString());
        return items;
    }

    /** Opens "Sound Type", picks a category and returns the sound list dialog. */
    private static AlertDialog soundList(Activity editor, int category) {
        // The category index follows the asserted order: 0 Alarms, 1 Notifications, 2 Ringtones, 3
        // View All Sounds and 4 Browse...
        editor.findViewById(R.id.typeOfSoundSelector).performClick();
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Alarms", "Notifications", "Ringtones", "View All Sounds", "Browse..."), items(types.getListView()));
        shadowOf(types.getListView()).performItemClick(category);
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void save(Activity editor) {
        editor.findViewById(R.id.setAlarm_button).performClick();
        idle();
    }

    @Test
    public void newAlarmWithoutASoundIsRefused() {
        // A new editor starts with no sound chosen, so a time alone is not enough to save.
        Main2Activity editor = openNew();
        pickTime(7, 5);
        assertEquals("7:05 AM", shown(editor, R.id.timePickerTimeDisplay));
        save(editor);
        assertEquals("Please select an Alarm Sound", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count());
    }

    @Test
    public void newAlarmWithAPreviewedSoundIsSavedToastedAndScheduled() {
        Main2Activity editor = openNew();
        pickTime(19, 5);
        ToggleButton monday = (ToggleButton) editor.findViewById(R.id.mondayButton);
        monday.performClick();
        editor.findViewById(R.id.wednesdayButton).performClick();
        assertEquals(editor.getResources().getColor(R.color.darkBlue), monday.getCurrentTextColor());
        SeekBar min = (SeekBar) editor.findViewById(R.id.minOffset);
        // With min set to 30 and max at 25, the minimum ends as 10, both on screen and in the
        // saved row. setProgress alone does not reach onStopTrackingTouch, so the test calls that
        // callback itself.
        min.setProgress(30);
        shadowOf(min).getOnSeekBarChangeListener().onStopTrackingTouch(min);
        assertEquals("10", shown(editor, R.id.minOffsetText));
        SeekBar max = (SeekBar) editor.findViewById(R.id.maxOffset);
        max.setProgress(25);
        ((SeekBar) editor.findViewById(R.id.snoozeSeekBar)).setProgress(7);
        ((Switch) editor.findViewById(R.id.vibrateSwitch)).setChecked(true);

        AlertDialog sounds = soundList(editor, 0);
        assertEquals(Arrays.asList("Morning Bell"), items(sounds.getListView()));
        // Tapping a sound starts the service to preview its URI. The positive button then stops
        // the preview and puts the title on the selector.
        shadowOf(sounds.getListView()).performItemClick(0);
        Intent preview = shadowOf(app()).getNextStartedService();
        assertEquals(RingtonePlayingServiceForAlarms.class.getName(), preview.getComponent().getClassName());
        assertEquals("content://media/internal/audio/media/1", preview.getStringExtra("obtainURI"));
        sounds.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(RingtonePlayingServiceForAlarms.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals("Morning Bell", shown(editor, R.id.typeOfSoundSelector));

        save(editor);
        assertEquals("Alarm set for 7:05 PM", ShadowToast.getTextOfLatestToast());
        // The saved row in column order is id 1, the 12-hour text, AM flag 0, the days, min and
        // max offsets, the sound, snooze 7, vibrate 1, enabled 1, the 24-hour text and a final 0.
        assertEquals(Arrays.<Object>asList(1, "7:05 PM", 0, "Mon, Wed", 10, 25, "content://media/internal/audio/media/1", 7, 1, 1, "19:05", 0), row(1));
        Intent list = shadowOf(editor).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), list.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, list).setup();
        // Mon and Wed give id+0 and id+12000, matching the 6000-per-day spacing of the codes seen
        // for Every Day alarms. They appear only after the list has run.
        assertEquals(codes(1, 0, 12000), scheduledCodes());
    }

    @Test
    public void soundCategoriesListTheirSoundsAndBrowseTakesADocument() {
        Main2Activity editor = openNew();
        AlertDialog notifications = soundList(editor, 1);
        assertEquals(Arrays.asList("Soft Ping"), items(notifications.getListView()));
        // Each dialog is dismissed with its negative button before the next one opens, so
        // getLatestDialog always returns the list just requested.
        notifications.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        AlertDialog all = soundList(editor, 3);
        assertEquals(3, items(all.getListView()).size());
        all.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        soundList(editor, 4);
        Intent browse = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, browse.getAction());
        assertEquals("audio/*", browse.getType());
        // The result carries the read-permission flag that a document picker grants. Its URI ends
        // in 3, so the provider names it Old Phone and that URI is what gets saved.
        Intent picked = new Intent().setData(Uri.parse("content://media/internal/audio/media/3")).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shadowOf(editor).receiveResult(browse, Activity.RESULT_OK, picked);
        assertEquals("Old Phone", shown(editor, R.id.typeOfSoundSelector));
        save(editor);
        assertEquals("content://media/internal/audio/media/3", row(1).get(DBAdapter.COL_RINGTONE));
    }

    @Test
    public void editingOpensFilledAndUpdatesTheSameRow() {
        // Weekdays checks Monday to Friday in the editor. The shown snooze 5, vibrate and Morning
        // Bell title come from the defaults in Alarms.insert and the provider.
        int id = insert("7:05 PM", "19:05", "Weekdays", 3, 9, 1);
        Main2Activity editor = openRow(id);
        assertEquals("Edit an Alarm", editor.getSupportActionBar().getTitle().toString());
        assertEquals("7:05 PM", shown(editor, R.id.timePickerTimeDisplay));
        int[] days = {R.id.mondayButton, R.id.tuesdayButton, R.id.wednesdayButton, R.id.thursdayButton, R.id.fridayButton, R.id.saturdayButton, R.id.sundayButton};
        for (int i = 0; i < 7; i++) assertEquals(i < 5, ((ToggleButton) editor.findViewById(days[i])).isChecked());
        assertEquals(3, ((SeekBar) editor.findViewById(R.id.minOffset)).getProgress());
        assertEquals("9", shown(editor, R.id.maxOffsetText));
        assertEquals("5", shown(editor, R.id.snoozeText));
        assertTrue(((Switch) editor.findViewById(R.id.vibrateSwitch)).isChecked());
        assertEquals("Morning Bell", shown(editor, R.id.typeOfSoundSelector));
        assertFalse(scheduledCodes().isEmpty());

        // After an unchanged save the toast carries no time and the shadow AlarmManager holds no
        // alarm clocks, while a changed time below is named in the toast.
        save(editor);
        assertEquals("Alarm set", ShadowToast.getTextOfLatestToast());
        assertTrue(scheduledCodes().isEmpty());

        editor = openRow(id);
        editor.findViewById(R.id.timePickerTimeInformation).performClick();
        pickTime(8, 10);
        editor.findViewById(R.id.saturdayButton).performClick();
        save(editor);
        assertEquals("Alarm updated to 8:10 AM", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count());
        // Adding Saturday to Weekdays stores the full list of day names. 8:10 AM sets the AM flag
        // to 1 and the 24-hour text to 8:10 with no leading zero, and the row count stays 1.
        assertEquals(Arrays.<Object>asList(id, "8:10 AM", 1, "Mon, Tue, Wed, Thu, Fri, Sat", 3, 9, SOUND, 5, 1, 1, "8:10", 0), row(id));
    }

    @Test
    public void theEditorShownAgainAfterASaveSavesAgain() {
        int id = insert("7:05 PM", "19:05", "", 5, 5, 1);
        Main2Activity editor = openRow(id);
        save(editor);
        // The same editor instance is stopped and brought back after a save, and a second save
        // must still update its row.
        rowEditor.pause().stop().restart().resume();
        editor.findViewById(R.id.timePickerTimeInformation).performClick();
        pickTime(8, 10);
        save(editor);
        assertEquals("Alarm updated to 8:10 AM", ShadowToast.getTextOfLatestToast());
        assertEquals("8:10 AM", row(id).get(DBAdapter.COL_TIME));
    }

    @Test
    public void editorDeleteActionRemovesTheAlarm() {
        int id = insert("6:00 AM", "6:00", "Every Day", 5, 5, 1);
        Main2Activity editor = openRow(id);
        // An Every Day alarm is scheduled as seven per-day codes, and deleting from the toolbar
        // removes the row and all seven.
        assertEquals(7, scheduledCodes().size());
        idle();
        ((Toolbar) editor.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.deleteThisAlarm, 0);
        assertNull(row(id));
        assertTrue(scheduledCodes().isEmpty());
        assertEquals(MainActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelReturnsWithoutSaving() {
        Main2Activity editor = openNew();
        pickTime(6, 0);
        // Cancel returns to the list even after a time has been picked, and nothing is inserted.
        editor.findViewById(R.id.cancel_button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, count());
    }

    @Test
    public void twentyFourHourSettingShowsAndToastsPaddedTimes() {
        // With Settings24Hr, the display and the toast use zero-padded 08:10, while the stored
        // 24-hour text stays unpadded as 8:10.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("Settings24Hr", true).commit();
        int id = insert("7:05 PM", "19:05", "", 5, 5, 1);
        Main2Activity editor = openRow(id);
        assertEquals("19:05", shown(editor, R.id.timePickerTimeDisplay));
        save(editor);
        assertEquals("Alarm set", ShadowToast.getTextOfLatestToast());

        editor = openRow(id);
        editor.findViewById(R.id.timePickerTimeInformation).performClick();
        pickTime(8, 10);
        assertEquals("08:10", shown(editor, R.id.timePickerTimeDisplay));
        save(editor);
        assertEquals("Alarm updated to 08:10", ShadowToast.getTextOfLatestToast());
        assertEquals("8:10", row(id).get(DBAdapter.COL_24HOURTIME));
    }

    @Test
    public void timeConversionsDaysStringAndAmFlag() throws Exception {
        Main2Activity editor = openNew();
        String[][] to12 = {{"0:30", "12:30 AM"}, {"12:15", "12:15 PM"}, {"19:05", "7:05 PM"}, {"9:05", "9:05 AM"}, {"11:59", "11:59 AM"}};
        // convertTo12HrTime is private and is called by reflection. Hour 0 becomes 12 AM, 12 stays
        // 12 PM and 19 becomes 7 PM.
        for (String[] c : to12) assertEquals(c[1], call(editor, "convertTo12HrTime", new Class<?>[]{String.class}, c[0]));
        String[][] to24 = {{"12:10 AM", "00:10"}, {"7:05 PM", "19:05"}, {"12:30 PM", "12:30"}, {"\n9:05 AM", "09:05"}};
        // obtainedAlarmTimeTextConverter goes the other way: it pads the hour to two digits and
        // ignores a leading line break, so "\n9:05 AM" gives 09:05.
        for (String[] c : to24) assertEquals(c[1], editor.obtainedAlarmTimeTextConverter(c[0]));

        int[] week = {R.id.mondayButton, R.id.tuesdayButton, R.id.wednesdayButton, R.id.thursdayButton, R.id.fridayButton, R.id.saturdayButton, R.id.sundayButton};
        // Each case lists the hour, the minute, the days tapped (0 Monday to 6 Sunday), the stored
        // days text, the AM flag and the 12-hour text. Monday to Friday collapse to Weekdays,
        // Saturday and Sunday to Weekends, and all seven to Every Day. Other sets list short
        // names, and no days stores an empty string.
        Object[][] saves = {
                {0, 0, new int[]{0, 1, 2, 3, 4}, "Weekdays", 1, "12:00 AM"},
                {12, 0, new int[]{5, 6}, "Weekends", 0, "12:00 PM"},
                {23, 59, new int[]{0, 1, 2, 3, 4, 5, 6}, "Every Day", 0, "11:59 PM"},
                {11, 59, new int[]{0, 6}, "Mon, Sun", 1, "11:59 AM"},
                {9, 5, new int[]{}, "", 1, "9:05 AM"},
        };
        for (int i = 0; i < saves.length; i++) {
            Object[] c = saves[i];
            editor = openNew();
            pickTime((Integer) c[0], (Integer) c[1]);
            for (int day : (int[]) c[2]) editor.findViewById(week[day]).performClick();
            // onClick_addAlarm is called directly with a null view and returns the 12-hour text it
            // saved. Each new editor inserts the next row, so case i lands in row i + 1.
            assertEquals(c[5], editor.onClick_addAlarm(null));
            List<Object> saved = row(i + 1);
            assertEquals(c[3], saved.get(DBAdapter.COL_DAYS));
            assertEquals(c[4], saved.get(DBAdapter.COL_AM));
            assertEquals(c[5], saved.get(DBAdapter.COL_TIME));
            // The expected 24-hour text is the hour without padding and the minute with two
            // digits, so 9 and 5 give 9:05.
            assertEquals(c[0] + ":" + String.format("%02d", c[1]), saved.get(DBAdapter.COL_24HOURTIME));
        }
    }

    @Test
    public void externalSoundWithoutStoragePermissionIsRefused() {
        int id = insert("7:05 PM", "19:05", "", 5, 5, 1);
        DBAdapter db = new DBAdapter(app()).open();
        // The row is pointed at an external-storage sound, and the editor then shows a
        // storage-permission notice in place of a title.
        db.updateRow(id, "7:05 PM", 0, "", 5, 5, "content://media/external/audio/media/5", 5, 0, 1, "19:05", 0);
        db.close();
        Main2Activity editor = openRow(id);
        assertEquals("Storage permissions required", shown(editor, R.id.typeOfSoundSelector));
        editor.findViewById(R.id.timePickerTimeInformation).performClick();
        pickTime(8, 10);
        // The save finds no usable sound and refuses. The row keeps its old time, the editor
        // starts nothing, and the alarm stays enabled with its one-time code id + 42000 still
        // scheduled.
        save(editor);
        assertEquals("Please select an Alarm Sound", ShadowToast.getTextOfLatestToast());
        assertEquals("7:05 PM", row(id).get(DBAdapter.COL_TIME));
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals(1, row(id).get(DBAdapter.COL_ENABLED));
        assertEquals(codes(id, 42000), scheduledCodes());
    }
}
