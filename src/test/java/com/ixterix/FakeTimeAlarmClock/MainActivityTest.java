/*
 * Robolectric tests that drive MainActivity end to end: each test seeds alarm rows through the
 * statically imported Alarms helpers, calls launch, then checks the rows, the nearest-alarm text,
 * toasts, the activities it starts and the scheduled request codes. The helpers pick, rowOf and
 * nearest read the live view tree, while row, count and scheduledCodes read back what the activity
 * stored or scheduled. Tests that pause and resume reuse the controller field that launch fills,
 * so launch must come first. The last two tests reach private methods through call and compare
 * them with an independent date computation.
 */
package com.ixterix.FakeTimeAlarmClock;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Collections;

import static com.ixterix.FakeTimeAlarmClock.Alarms.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Seven request-code offsets, 6000 apart, one per weekday starting at Monday: the tests pair
     * Mon/Wed with 0 and 12000, Sat/Sun with 30000 and 36000, and Sun alone with 36000.
     */
    private static final int[] ALL_DAYS = {0, 6000, 12000, 18000, 24000, 30000, 36000};

    /**
     * Set by launch and kept so later steps can pause and resume the same activity instance.
     */
    private ActivityController<MainActivity> controller;

    /**
     * Runs before each test; nothing else is shared, since every test seeds its own rows before
     * calling launch.
     */
    @Before
    public void freshLocalBroadcasts() throws Exception {
        forgetLocalBroadcasts();
    }

    private MainActivity launch() {
        // setup takes the activity through create, start and resume; idle then drains queued work
        // so the list and nearest text are filled before any assertion.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String nearest(MainActivity activity) {
        return text(activity.getWindow().getDecorView(), R.id.nearestAlarmText);
    }

    private static LinearLayout rows(MainActivity activity) {
        return (LinearLayout) activity.findViewById(R.id.alarmLinearLayout);
    }

    private static View rowOf(MainActivity activity, int id) {
        // Each row fragment is tagged with its alarm id as a string, so this finds a row by id
        // regardless of its position in the list.
        return activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(id)).getView();
    }

    private static void pick(String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        // Asserts the exact three items and their order first, so a renamed or reordered menu
        // fails here rather than silently clicking nothing.
        assertEquals(Arrays.asList("Edit", "Duplicate", "Delete"),
                Arrays.asList(menu.getItem(0).getTitle(), menu.getItem(1).getTitle(), menu.getItem(2).getTitle()));
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().equals(title)) shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
        }
        idle();
    }

    @Test
    public void emptyListShowsTitleAndAllAlarmsOff() {
        MainActivity activity = launch();
        assertEquals("Fake Time Alarm Clock", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("All alarms are off", nearest(activity));
        assertEquals(0, rows(activity).getChildCount());
    }

    @Test
    public void listShowsEnabledRowsFirstWithTheAdAfterTheSecondAndSchedulesThem() {
        int once = insert("9:30 PM", "21:30", "", 5, 5, 0);
        int every = insert("7:05 AM", "7:05", "Every Day", 5, 10, 1);
        int monWed = insert("10:15 AM", "10:15", "Mon, Wed", 0, 20, 1);
        MainActivity activity = launch();

        LinearLayout rows = rows(activity);
        // Three alarms give four children because the ad sits after the second row; enabled rows
        // (every, monWed) come before the disabled once row.
        assertEquals(4, rows.getChildCount());
        assertEquals("7:05 AM", text(rows.getChildAt(0), R.id.alarmTime));
        assertEquals("Every Day", text(rows.getChildAt(0), R.id.alarmDays));
        // Min and max differ (5 and 10) so a range is shown; the once row has 5 and 5 and shows a
        // single value.
        assertEquals("5 - 10 minute offset", text(rows.getChildAt(0), R.id.offsetText));
        assertEquals("10:15 AM", text(rows.getChildAt(1), R.id.alarmTime));
        assertEquals(R.id.adView, rows.getChildAt(2).getId());
        assertEquals("9:30 PM", text(rows.getChildAt(3), R.id.alarmTime));
        assertEquals("Only Once", text(rows.getChildAt(3), R.id.alarmDays));
        assertEquals("5 minute offset", text(rows.getChildAt(3), R.id.offsetText));
        assertTrue(((Switch) rows.getChildAt(0).findViewById(R.id.alarmEnableSwitch)).isChecked());
        assertFalse(((Switch) rows.getChildAt(3).findViewById(R.id.alarmEnableSwitch)).isChecked());
        assertEquals(Color.BLACK, ((TextView) rows.getChildAt(0).findViewById(R.id.alarmTime)).getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.medGrey), ((TextView) rows.getChildAt(3).findViewById(R.id.alarmTime)).getCurrentTextColor());

        // The 12-hour pattern requires AM or PM, which the 24-hour settings test replaces with a
        // two-digit hour.
        assertTrue(nearest(activity), nearest(activity).matches("Next Alarm: \\w+day, \\d{1,2}:\\d\\d [AP]M\nRemaining: .+"));
        // Every Day expects seven codes and Mon, Wed two; both lists are sorted because
        // scheduledCodes does not promise an order.
        java.util.List<Integer> expected = codes(every, ALL_DAYS);
        expected.addAll(codes(monWed, 0, 12000));
        java.util.List<Integer> scheduled = scheduledCodes();
        Collections.sort(expected);
        Collections.sort(scheduled);
        assertEquals(expected, scheduled);
        assertFalse(scheduled.contains(once + 42000));
    }

    @Test
    public void oneAlarmPutsTheAdAtTheBottom() {
        insert("6:00 AM", "6:00", "", 5, 5, 1);
        LinearLayout rows = rows(launch());
        // With a single row the ad falls to the bottom, index 1, instead of after a second row.
        assertEquals(2, rows.getChildCount());
        assertEquals(R.id.adView, rows.getChildAt(1).getId());
    }

    @Test
    public void rowSwitchCancelsAndSchedulesTheAlarm() {
        int id = insert("6:00 AM", "6:00", "Weekends", 5, 5, 1);
        MainActivity activity = launch();
        assertEquals(codes(id, 30000, 36000), scheduledCodes());
        Switch alarmSwitch = (Switch) rowOf(activity, id).findViewById(R.id.alarmEnableSwitch);

        // The first click disables: toast, stored flag 0, no codes scheduled, grey time; the
        // second click below must restore both weekend codes and black text.
        alarmSwitch.performClick();
        idle();
        assertEquals("Alarm deactivated", ShadowToast.getTextOfLatestToast());
        assertEquals(0, row(id).get(DBAdapter.COL_ENABLED));
        assertTrue(scheduledCodes().isEmpty());
        assertEquals("All alarms are off", nearest(activity));
        assertEquals(activity.getResources().getColor(R.color.medGrey), ((TextView) rowOf(activity, id).findViewById(R.id.alarmTime)).getCurrentTextColor());

        alarmSwitch.performClick();
        idle();
        assertEquals(1, row(id).get(DBAdapter.COL_ENABLED));
        assertEquals(codes(id, 30000, 36000), scheduledCodes());
        assertTrue(nearest(activity).startsWith("Next Alarm: "));
        assertEquals(Color.BLACK, ((TextView) rowOf(activity, id).findViewById(R.id.alarmTime)).getCurrentTextColor());
    }

    @Test
    public void rowTapAndOptionsEditOpenTheEditorWithTheRowsValues() {
        int id = insert("7:05 PM", "19:05", "Weekdays", 3, 9, 1);
        MainActivity activity = launch();
        View row = rowOf(activity, id);

        row.performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), edit.getComponent().getClassName());
        assertEquals("7:05 PM", edit.getStringExtra("obtainAlarmTimeText"));
        assertEquals("Weekdays", edit.getStringExtra("obtainAlarmDaysText"));
        assertEquals(3, edit.getIntExtra("obtainMinOffsetTime", -1));
        assertEquals(9, edit.getIntExtra("obtainMaxOffsetTime", -1));
        assertEquals(id, edit.getIntExtra("rowIDtoUpdate", -1));
        assertEquals(SOUND, edit.getStringExtra("obtainURI"));
        assertEquals(5, edit.getIntExtra("obtainSnooze", -1));
        assertEquals(1, edit.getIntExtra("obtainVibrate", -1));

        // The options menu's Edit must start the editor with the same extras as a plain row tap,
        // compared through the Bundle's string form.
        row.findViewById(R.id.alarmSettingsButton).performClick();
        pick("Edit");
        assertEquals(edit.getExtras().toString(), shadowOf(activity).getNextStartedActivity().getExtras().toString());
    }

    @Test
    public void longPressDuplicateAddsACopyThatTheListShows() {
        int id = insert("6:00 AM", "6:00", "Sat", 5, 5, 1);
        MainActivity activity = launch();
        rowOf(activity, id).performLongClick();
        pick("Duplicate");

        assertEquals(2, count());
        // The copy gets the next id; columns 1 to 11 must match, so only column 0 may differ.
        assertEquals(row(id).subList(1, 12), row(id + 1).subList(1, 12));
        Intent refresh = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), refresh.getComponent().getClassName());
        // Duplicating restarts MainActivity through an intent; building that intent shows three
        // children, the two rows plus the ad.
        MainActivity refreshed = Robolectric.buildActivity(MainActivity.class, refresh).setup().get();
        idle();
        assertEquals(3, rows(refreshed).getChildCount());
    }

    @Test
    public void optionsDeleteCancelsRemovesAndHidesTheRow() {
        int keep = insert("5:00 AM", "5:00", "Sun", 5, 5, 1);
        int id = insert("6:00 AM", "6:00", "Every Day", 5, 5, 1);
        MainActivity activity = launch();
        View row = rowOf(activity, id);
        row.findViewById(R.id.alarmSettingsButton).performClick();
        pick("Delete");

        assertNull(row(id));
        // The deleted row's view stays in the layout but hidden, while only the kept Sunday
        // alarm's code 36000 stays scheduled.
        assertEquals(View.GONE, row.getVisibility());
        assertEquals("Alarm deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(codes(keep, 36000), scheduledCodes());
    }

    @Test
    public void deleteAllAsksThenDeletesEveryAlarm() {
        insert("6:00 AM", "6:00", "Every Day", 5, 5, 1);
        insert("7:00 AM", "7:00", "", 5, 5, 1);
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.delete_all);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Showing the confirmation dialog alone must not delete anything.
        assertEquals(2, count());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, count());
        assertTrue(scheduledCodes().isEmpty());
        assertEquals("All alarms are off", nearest(activity));

        int added = insert("8:00 AM", "8:00", "Sat", 5, 5, 1);
        // Pausing and resuming must reload the list, so an alarm inserted after the delete-all
        // appears without a relaunch.
        controller.pause().resume();
        idle();
        assertTrue("an alarm added later shows when the list comes back", rowOf(activity, added).isShown());
    }

    @Test
    public void settingsSwitchesChangeTheThemeAndClockThatTheListShows() {
        int id = insert("7:05 PM", "19:05", "Every Day", 5, 5, 1);
        int morning = insert("7:05 AM", "7:05", "Every Day", 5, 5, 1);
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // Paused before SettingsActivity runs so the resume below mirrors returning from the
        // settings screen.
        controller.pause();

        SettingsActivity settingsActivity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        ((Switch) settingsActivity.findViewById(R.id.setting24HrSwitch)).performClick();
        ((Switch) settingsActivity.findViewById(R.id.darkThemeSwitch)).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("Settings24Hr", false));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("DarkTheme", false));

        controller.resume();
        idle();
        // In 24-hour mode the morning time is zero-padded to 07:05 and the evening one becomes
        // 19:05.
        assertEquals("07:05", text(rowOf(activity, morning), R.id.alarmTime));
        assertEquals("19:05", text(rowOf(activity, id), R.id.alarmTime));
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.nearestAlarmText)).getCurrentTextColor());
        assertTrue(nearest(activity), nearest(activity).matches("Next Alarm: \\w+day, \\d\\d:\\d\\d\nRemaining: .+"));
    }

    @Test
    public void fabAndAboutOpenTheirScreensAndBackGoesHome() {
        MainActivity activity = launch();
        activity.findViewById(R.id.addAlarm_fab).performClick();
        assertEquals(Main2Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.about);
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(About.class.getName(), about.getComponent().getClassName());
        About aboutActivity = Robolectric.buildActivity(About.class, about).setup().get();
        TextView aboutText = (TextView) ((android.view.ViewGroup) aboutActivity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(R.string.about_text), aboutText.getText().toString());

        // Back from the list starts the home screen intent rather than simply closing.
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void remainingTextRoundsUpToTheMinuteAndDropsZeroParts() throws Exception {
        MainActivity activity = launch();
        long sec = 1000, min = 60 * sec, hour = 60 * min, day = 24 * hour;
        // Each duration must round up to whole minutes and omit zero parts: 2 days, 3 hours, 4 min
        // 30 s becomes 5 minutes, and a day minus 30 s becomes exactly 1 day.
        Object[][] cases = {
                {2 * day + 3 * hour + 4 * min + 30 * sec, "Remaining: 2 days, 3 hours, and 5 minutes"},
                {day + hour + min - 30 * sec, "Remaining: 1 day, 1 hour, and 1 minute"},
                {day + 30 * sec, "Remaining: 1 day and 1 minute"},
                {day + hour - 30 * sec, "Remaining: 1 day and 1 hour"},
                {day - 30 * sec, "Remaining: 1 day"},
                {2 * hour - 30 * sec, "Remaining: 2 hours"},
                {hour + 5 * min + 10 * sec, "Remaining: 1 hour and 6 minutes"},
                {3 * min + 10 * sec, "Remaining: 4 minutes"},
                {20 * sec, "Remaining: 1 minute"},
        };
        for (Object[] c : cases) {
            call(activity, "setNearestAlarmText", new Class<?>[]{long.class}, c[0]);
            assertTrue(nearest(activity), nearest(activity).endsWith("\n" + c[1]));
        }
    }

    /** Milliseconds from now to the next hh:mm that falls on one of the days. */
    private static long untilNext(LocalDateTime now, LocalTime time, EnumSet<DayOfWeek> days) {
        // Checks today first, then each following day; a candidate must be strictly after now, so
        // a time already passed today rolls to the next allowed day. days must be non-empty,
        // otherwise the loop never ends.
        for (int d = 0; ; d++) {
            LocalDateTime candidate = now.toLocalDate().plusDays(d).atTime(time);
            if (candidate.isAfter(now) && days.contains(candidate.getDayOfWeek())) return Duration.between(now, candidate).toMillis();
        }
    }

    private static String hhmm(LocalTime time) {
        // Hour unpadded and minute two digits, e.g. 7:05 or 19:05, matching the strings the other
        // tests insert.
        return time.getHour() + ":" + String.format("%02d", time.getMinute());
    }

    @Test
    public void nearestAlarmIsTheSoonestDayOfTheSoonestEnabledAlarm() throws Exception {
        LocalDateTime now = LocalDateTime.now();
        // soon is 95 minutes ahead and earlier 61 minutes behind, so earlier can only be met on a
        // later day.
        LocalTime soon = now.toLocalTime().plusMinutes(95).withSecond(0).withNano(0);
        LocalTime earlier = now.toLocalTime().minusMinutes(61).withSecond(0).withNano(0);
        DayOfWeek inTwoDays = now.getDayOfWeek().plus(2);
        String twoDaysName = inTwoDays.getDisplayName(java.time.format.TextStyle.SHORT, java.util.Locale.US);
        Object[][] cases = {
                {"Weekdays", soon, EnumSet.range(DayOfWeek.MONDAY, DayOfWeek.FRIDAY)},
                {"Weekends", earlier, EnumSet.of(DayOfWeek.SATURDAY, DayOfWeek.SUNDAY)},
                {"Every Day", earlier, EnumSet.allOf(DayOfWeek.class)},
                {twoDaysName + ", " + inTwoDays.plus(3).getDisplayName(java.time.format.TextStyle.SHORT, java.util.Locale.US), soon, EnumSet.of(inTwoDays, inTwoDays.plus(3))},
                {"", earlier, EnumSet.allOf(DayOfWeek.class)},
                {"", soon, EnumSet.allOf(DayOfWeek.class)},
        };
        MainActivity activity = launch();
        DBAdapter db = new DBAdapter(app()).open();
        for (Object[] c : cases) {
            int id = insert("x", hhmm((LocalTime) c[1]), (String) c[0], 5, 5, 1);
            long nearest = (Long) call(activity, "findNearestAlarmOfOneAlarm", new Class<?>[]{android.database.Cursor.class}, db.getRow(id));
            long expected = untilNext(LocalDateTime.now(), (LocalTime) c[1], (EnumSet<DayOfWeek>) c[2]);
            // expected is computed from a fresh now, so a 3000 ms tolerance absorbs the time
            // between the two calls.
            assertEquals(c[0] + " at " + c[1], expected, nearest, 3000);
        }

        DBAdapter all = new DBAdapter(app()).open();
        all.deleteAll();
        insert("x", hhmm(now.toLocalTime().plusMinutes(10)), "", 5, 5, 0);
        // With only a disabled alarm the method must return this fixed value.
        assertEquals(-604800666L, call(activity, "findNearestAlarmOfAllAlarms", new Class<?>[]{android.database.Cursor.class}, all.orderDB()));
        insert("x", hhmm(soon), "Every Day", 5, 5, 1);
        insert("x", hhmm(earlier), "Every Day", 5, 5, 1);
        long nearest = (Long) call(activity, "findNearestAlarmOfAllAlarms", new Class<?>[]{android.database.Cursor.class}, all.orderDB());
        // Both alarms are every day; earlier is about 23 hours away while soon is 95 minutes away,
        // so soon must win.
        assertEquals(untilNext(LocalDateTime.now(), soon, EnumSet.allOf(DayOfWeek.class)), nearest, 3000);
    }
}
