/*
 * Robolectric tests that take an alarm from its saved row through to ringing. MainActivity
 * schedules alarm clocks in the shadow AlarmManager, a chosen PendingIntent is sent by hand, and
 * the ringtone service and AlarmScreen are then built from the intents that capture. The tests
 * check sound and vibration, the fake time and how it advances, snooze and its countdown, dismiss,
 * rescheduling at boot, and the fake-time string arithmetic. Each test first forgets the shared
 * LocalBroadcastManager and registers the test tone as 60 seconds of playable media, so the shadow
 * player can prepare it.
 */
package com.ixterix.FakeTimeAlarmClock;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static com.ixterix.FakeTimeAlarmClock.Alarms.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmFlowTest {
    /**
     * Request code under which the snooze alarm clock is scheduled; snooze() finds the alarm by
     * this value.
     */
    private static final int SNOOZE_CODE = 6666666;

    /**
     * Both steps must run before each test: stale broadcast receivers from an earlier test are
     * dropped, and SOUND gets media info without which ShadowMediaPlayer cannot open it.
     */
    @Before
    public void playableSound() throws Exception {
        forgetLocalBroadcasts();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(SOUND)), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** The list schedules the saved alarms; the alarm clock with this request code then fires as Android would. */
    private static Intent[] ring(int requestCode) throws Exception {
        // Setting up the list and then pausing and stopping it makes the app schedule every saved
        // alarm. The array returned below holds the next started service and then the next started
        // activity, and each is null if nothing was started.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            // Sending the PendingIntent stands in for AlarmManager firing it. The idle afterwards
            // runs the receiver's posted work before the started intents are read.
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) alarm.operation.send();
        }
        idle();
        return new Intent[]{shadowOf(app()).getNextStartedService(), shadowOf(app()).getNextStartedActivity()};
    }

    private static MediaPlayer player() throws Exception {
        // The player is a static field of the service, read by reflection so that tests see the
        // instance currently in use. get(null) works only because the field is static.
        Field player = RingtonePlayingServiceForAlarms.class.getDeclaredField("player");
        player.setAccessible(true);
        return (MediaPlayer) player.get(null);
    }

    /**
     * Returns null when no snooze alarm clock is scheduled, which the tests use to assert that
     * none exists.
     */
    private static ShadowAlarmManager.ScheduledAlarm snooze() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == SNOOZE_CODE) return alarm;
        }
        return null;
    }

    /**
     * Collects every time the real clock could show, from now plus fromMinutes to now plus
     * toMinutes, each padded with one space on both sides as AlarmScreen pads its fake time. At
     * 7:00 AM with 3 and 7, for example, it holds " 7:03 AM " through " 7:07 AM ".
     */
    private static Set<String> clock(String pattern, int fromMinutes, int toMinutes) {
        Set<String> times = new HashSet<>();
        DateTimeFormatter format = DateTimeFormatter.ofPattern(pattern, Locale.US);
        for (int m = fromMinutes; m <= toMinutes; m++) times.add(" " + LocalTime.now().plusMinutes(m).format(format) + " ");
        return times;
    }

    private static String text(ActivityController<AlarmScreen> screen, int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void ringPlaysVibratesAndShowsAnAdvancingFakeTime() throws Exception {
        // Empty days make a one-time alarm, which these tests ring under request code id + 42000.
        // The offset range is 3 to 8 minutes and the last argument 1 leaves the alarm enabled.
        int id = insert("7:05 AM", "7:05", "", 3, 8, 1);
        Intent[] started = ring(id + 42000);
        assertEquals(RingtonePlayingServiceForAlarms.class.getName(), started[0].getComponent().getClassName());
        assertEquals(SOUND, started[0].getStringExtra("obtainURI"));
        assertEquals(1, started[0].getIntExtra("vibrate", -1));
        assertEquals(AlarmScreen.class.getName(), started[1].getComponent().getClassName());
        assertEquals(id, started[1].getIntExtra("alarmID", -1));

        // startCommand delivers the captured extras to onStartCommand with start id 1, as Android
        // would for the intent the receiver sent.
        Robolectric.buildService(RingtonePlayingServiceForAlarms.class, started[0]).create().startCommand(0, 1);
        assertTrue(player().isPlaying());
        assertTrue(player().isLooping());
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
        assertArrayEquals(new long[]{0, 800, 400}, shadowOf(vibrator).getPattern());
        assertTrue(shadowOf(vibrator).isVibrating());

        // The window is sampled before and after setup, so a minute boundary crossed while the
        // screen computes its fake time still leaves a matching entry.
        Set<String> possible = clock("h:mm a", 3, 7);
        ActivityController<AlarmScreen> screen = Robolectric.buildActivity(AlarmScreen.class, started[1]).setup();
        possible.addAll(clock("h:mm a", 3, 7));
        String fake = text(screen, R.id.fakeTimeAlarmText);
        assertTrue(fake + " in " + possible, possible.contains(fake));
        assertEquals(0, row(id).get(DBAdapter.COL_ENABLED));
        assertEquals("Snooze for 5 minutes", text(screen, R.id.snoozeButton));

        // Advancing the main looper by 60 seconds lets the screen's timer run. Parsing the shown
        // time and adding one minute rebuilds the expected string, so " 7:09 AM " should become "
        // 7:10 AM ".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        DateTimeFormatter format = DateTimeFormatter.ofPattern("h:mm a", Locale.US);
        assertEquals(" " + LocalTime.parse(fake.trim(), format).plusMinutes(1).format(format) + " ", text(screen, R.id.fakeTimeAlarmText));

        // Tapping the first posted notification leads back to AlarmScreen, and pressing Back
        // leaves the screen running.
        PendingIntent reopen = shadowOf(notifications()).getAllNotifications().get(0).contentIntent;
        assertEquals(AlarmScreen.class.getName(), shadowOf(reopen).getSavedIntent().getComponent().getClassName());
        screen.get().onBackPressed();
        assertFalse(screen.get().isFinishing());
    }

    @Test
    public void twentyFourHourSettingShowsTheFixedOffsetInTwentyFourHourForm() throws Exception {
        // commit rather than apply makes the setting visible before the screen reads it.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("Settings24Hr", true).commit();
        // Offsets of 10 to 10 pin the fake time at now plus 10 minutes; the window runs to 11 to
        // allow for a minute rollover during setup.
        int id = insert("7:05 AM", "7:05", "Every Day", 10, 10, 1);
        Set<String> possible = clock("HH:mm", 10, 11);
        // ring(id) fires the first of the seven per-day codes of this Every Day alarm, which are
        // id plus 0 through 36000.
        ActivityController<AlarmScreen> screen = Robolectric.buildActivity(AlarmScreen.class, ring(id)[1]).setup();
        assertTrue(possible.contains(text(screen, R.id.fakeTimeAlarmText)));
        // Unlike the one-time alarm in the first test, a repeating alarm keeps COL_ENABLED at 1
        // after it rings.
        assertEquals(1, row(id).get(DBAdapter.COL_ENABLED));
    }

    @Test
    public void snoozeStopsTheSoundAndRestartsItAfterTheSnoozeLength() throws Exception {
        // The stored time is two hours in the past, so the alarm's own next occurrence cannot fall
        // inside the five-minute snooze. Its 12-hour text "x" does not end in AM, so Alarms.insert
        // stores the AM flag as 0.
        int id = insert("x", LocalTime.now().minusHours(2).format(DateTimeFormatter.ofPattern("H:mm")), "", 5, 5, 1);
        Intent[] started = ring(id + 42000);
        RingtonePlayingServiceForAlarms service = Robolectric.buildService(RingtonePlayingServiceForAlarms.class, started[0]).create().startCommand(0, 1).get();
        ActivityController<AlarmScreen> screen = Robolectric.buildActivity(AlarmScreen.class, started[1]).setup();

        // now is taken just before the click so that the snooze trigger can be checked against now
        // plus 5 minutes, within 2000 ms.
        long now = System.currentTimeMillis();
        screen.get().findViewById(R.id.snoozeButton).performClick();
        Intent stop = shadowOf(app()).getNextStartedService();
        assertEquals(RingtonePlayingServiceForAlarms.ACTION_STOP, stop.getAction());
        // The stop intent goes to the service instance that is already running, with start id 2,
        // so the player it started is the one that must stop.
        service.onStartCommand(stop, 0, 2);
        assertFalse(player().isPlaying());
        assertEquals(1, row(id).get(DBAdapter.COL_ISSNOOZE));
        ShadowAlarmManager.ScheduledAlarm snooze = snooze();
        assertEquals(now + 5 * 60000, snooze.getAlarmClockInfo().getTriggerTime(), 2000);
        // One second after the click, the button shows the time left after a line break: 4:5x
        // means between 4:50 and 4:59 of the 5 minutes remain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(screen, R.id.snoozeButton), text(screen, R.id.snoozeButton).matches("Snoozing \n4:5\\d"));

        // The snooze alarm clock is fired by sending its PendingIntent, the same way ring() fires
        // the first ring.
        snooze.operation.send();
        idle();
        Intent restart = shadowOf(app()).getNextStartedService();
        assertEquals(RingtonePlayingServiceForAlarms.ACTION_RESTART, restart.getAction());
        // The restart is handled by a fresh service instance. The snooze flag in the row is then
        // back to 0 and the static player is playing again.
        Robolectric.buildService(RingtonePlayingServiceForAlarms.class, restart).create().startCommand(0, 3);
        idle();
        assertEquals(0, row(id).get(DBAdapter.COL_ISSNOOZE));
        assertTrue(player().isPlaying());
    }

    @Test
    public void aSnoozeAfterANearerAlarmClockHasRungCountsDownTheWholeSnooze() throws Exception {
        // The Every Day alarm lies two minutes ahead, inside the five-minute snooze, so it is the
        // nearest alarm clock when the one-time alarm rings.
        int nearer = insert("x", LocalTime.now().plusMinutes(2).format(DateTimeFormatter.ofPattern("H:mm")), "Every Day", 5, 5, 1);
        int id = insert("x", LocalTime.now().minusHours(2).format(DateTimeFormatter.ofPattern("H:mm")), "", 5, 5, 1);
        ActivityController<AlarmScreen> screen = Robolectric.buildActivity(AlarmScreen.class, ring(id + 42000)[1]).setup();
        // The nearer alarm clock rings: AlarmManager hands it over and holds it no longer.
        assertEquals(nearer, shadowOf(alarmManager().getNextScheduledAlarm().operation).getSavedIntent().getIntExtra("alarmID", -1));
        screen.get().findViewById(R.id.snoozeButton).performClick();
        // At three minutes, past the nearer alarm's time, the countdown is still running. At five
        // minutes and one second it ends, so its length comes from the snooze itself and not from
        // whichever alarm clock was next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(1, row(id).get(DBAdapter.COL_ISSNOOZE));
        assertTrue(text(screen, R.id.snoozeButton).startsWith("Snoozing"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2).plusSeconds(1));
        assertEquals(0, row(id).get(DBAdapter.COL_ISSNOOZE));
        assertEquals("Snooze for 5 minutes", text(screen, R.id.snoozeButton));
    }

    @Test
    public void aSnoozeFlagWithNoAlarmClockLeftEndsTheCountdown() throws Exception {
        // A restart lost this switched-off alarm's snooze but not its flag; then a one-time alarm rings.
        int snoozed = insert("6:00 AM", "6:00", "", 5, 5, 0);
        // The flag is set straight through DBAdapter on an alarm with enabled 0, outside any ring.
        DBAdapter db = new DBAdapter(app()).open();
        db.setSnoozing(snoozed);
        db.close();
        int id = insert("x", LocalTime.now().minusHours(2).format(DateTimeFormatter.ofPattern("H:mm")), "", 5, 5, 1);
        Intent ringing = ring(id + 42000)[1];
        // Removing the next scheduled alarm clock from the shadow AlarmManager leaves the stale
        // flag with no alarm clock behind it. The screen must then show the plain, enabled snooze
        // button rather than a countdown.
        alarmManager().getNextScheduledAlarm();
        ActivityController<AlarmScreen> screen = Robolectric.buildActivity(AlarmScreen.class, ringing).setup();
        idle();
        assertEquals("Snooze for 5 minutes", text(screen, R.id.snoozeButton));
        assertTrue(screen.get().findViewById(R.id.snoozeButton).isEnabled());
    }

    @Test
    public void aToneThatCannotBeOpenedGivesWayToTheDefaultAlarmSound() throws Exception {
        String gone = "content://media/internal/audio/media/9";
        ShadowMediaPlayer.addException(DataSource.toDataSource(app(), Uri.parse(gone)), new IOException("no such sound"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent ring = new Intent(app(), RingtonePlayingServiceForAlarms.class).putExtra("obtainURI", gone).putExtra("vibrate", 0);
        Robolectric.buildService(RingtonePlayingServiceForAlarms.class, ring).create().startCommand(0, 1);
        assertTrue(player().isPlaying());

        // setAction changes ring itself, so this second start carries the same extras together
        // with ACTION_RESTART.
        Robolectric.buildService(RingtonePlayingServiceForAlarms.class, ring.setAction(RingtonePlayingServiceForAlarms.ACTION_RESTART)).create().startCommand(0, 1);
        idle();
        assertTrue(player().isPlaying());
    }

    @Test
    public void snoozeZeroIsDisabled() throws Exception {
        // The extras are built by hand, so no saved row backs the screen; a snooze length of 0 is
        // enough to disable the button.
        Intent intent = new Intent(app(), AlarmScreen.class).putExtra("snooze", 0).putExtra("minoffset", 5).putExtra("maxoffset", 5);
        ActivityController<AlarmScreen> screen = Robolectric.buildActivity(AlarmScreen.class, intent).setup();
        Button snooze = (Button) screen.get().findViewById(R.id.snoozeButton);
        assertEquals("Snooze Disabled", snooze.getText().toString());
        assertFalse(snooze.isEnabled());
        // The click is made anyway to show that no snooze alarm clock gets scheduled and no
        // service gets started.
        snooze.performClick();
        assertNull(snooze());
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void dismissCancelsTheSnoozeStopsTheSoundAndReschedules() throws Exception {
        int once = insert("6:00 AM", "6:00", "", 5, 5, 1);
        // The one-time alarm rings before the daily alarm exists, so only its code fires. The
        // daily alarm is first scheduled by the list set up further down.
        Intent ringing = ring(once + 42000)[1];
        int daily = insert("7:05 AM", "7:05", "Every Day", 5, 5, 1);
        ActivityController<AlarmScreen> screen = Robolectric.buildActivity(AlarmScreen.class, ringing).setup();
        screen.get().findViewById(R.id.snoozeButton).performClick();
        assertNotNull(snooze());
        assertEquals(1, row(once).get(DBAdapter.COL_ISSNOOZE));
        // Refreshing the list here must leave the snooze scheduled even though the one-time
        // alarm's row is switched off.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull("the list's refresh keeps the snooze of the switched-off alarm", snooze());

        screen.get().findViewById(R.id.dismissAlarmButton).performClick();
        assertNull(snooze());
        assertEquals(RingtonePlayingServiceForAlarms.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        List<Integer> scheduled = scheduledCodes();
        scheduled.sort(null);
        // After dismiss, only the daily alarm's seven per-day codes remain, 6000 apart. The
        // switched-off one-time alarm is not put back and its snooze is gone.
        assertEquals(codes(daily, 0, 6000, 12000, 18000, 24000, 30000, 36000), scheduled);
        assertEquals(daily, shadowOf(alarmManager().getScheduledAlarms().get(0).operation).getSavedIntent().getIntExtra("alarmID", -1));
        assertEquals(Arrays.asList(0, 0), Arrays.asList(row(once).get(DBAdapter.COL_ISSNOOZE), row(daily).get(DBAdapter.COL_ISSNOOZE)));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void bootSchedulesEveryEnabledAlarmAgain() {
        // Only enabled alarms come back. Mon and Fri give codes id+0 and id+24000, the one-time
        // alarm gives id+42000, and the disabled Every Day alarm gives nothing.
        int monFri = insert("6:00 AM", "6:00", "Mon, Fri", 5, 5, 1);
        int once = insert("7:00 AM", "7:00", "", 5, 5, 1);
        insert("8:00 AM", "8:00", "Every Day", 5, 5, 0);
        // The boot broadcast reaches the app's receiver, and idle lets the work it posts finish
        // before AlarmManager is read.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        List<Integer> scheduled = scheduledCodes();
        scheduled.sort(null);
        assertEquals(Arrays.asList(monFri, monFri + 24000, once + 42000), scheduled);
    }

    @Test
    public void fakeTimeCarriesAcrossTheHourAndSwitchesAmPm() {
        // The activity is only constructed, not created, which is enough for these string
        // conversions.
        AlarmScreen screen = Robolectric.buildActivity(AlarmScreen.class).get();
        // getFakeTimeString adds the offset to a split 12-hour time and pads the result with
        // spaces. 11:50 AM plus 15 carries into 12:05 PM, and 11:59 PM plus 1 rolls over to 12:00
        // AM.
        assertEquals(" 12:05 PM ", screen.getFakeTimeString("11", "50", "AM", 15));
        assertEquals(" 1:10 PM ", screen.getFakeTimeString("12", "50", "PM", 20));
        assertEquals(" 12:00 AM ", screen.getFakeTimeString("11", "59", "PM", 1));
        assertEquals(" 9:05 AM ", screen.getFakeTimeString("9", "05", "AM", 0));

        // The 12-hour increment turns 12:59 PM into 1:00 PM, not 13. The 24-hour increment wraps
        // 23:59 to 00:00 and keeps two-digit hours, and fakeTimeTo24HrTime maps 12 AM to 00 and 12
        // PM to 12.
        assertEquals(" 12:00 PM ", screen.getFakeTimeIncrement(" 11:59 AM ", 1));
        assertEquals(" 1:00 PM ", screen.getFakeTimeIncrement(" 12:59 PM ", 1));
        assertEquals(" 9:10 AM ", screen.getFakeTimeIncrement(" 9:09 AM ", 1));
        assertEquals(" 10:00 PM ", screen.getFakeTimeIncrement(" 9:59 PM ", 1));

        assertEquals(" 00:00 ", screen.getFakeTimeIncrement24Hr(" 23:59 ", 1));
        assertEquals(" 10:00 ", screen.getFakeTimeIncrement24Hr(" 09:59 ", 1));
        assertEquals(" 00:09 ", screen.getFakeTimeIncrement24Hr(" 00:08 ", 1));

        assertEquals(" 21:05 ", screen.fakeTimeTo24HrTime(" 9:05 PM "));
        assertEquals(" 00:30 ", screen.fakeTimeTo24HrTime(" 12:30 AM "));
        assertEquals(" 12:15 ", screen.fakeTimeTo24HrTime(" 12:15 PM "));
        assertEquals(" 09:05 ", screen.fakeTimeTo24HrTime(" 9:05 AM "));
    }
}
