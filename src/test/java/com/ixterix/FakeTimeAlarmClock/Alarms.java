/*
 * Static helpers shared by the Robolectric tests. They insert and read alarm rows through the
 * app's DBAdapter, with each call opening and closing its own connection. They also list the
 * shadow AlarmManager's alarm clocks by request code, drain the main looper, and reach private
 * members by reflection.
 */
package com.ixterix.FakeTimeAlarmClock;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: saved alarms through the app's own DBAdapter, and what AlarmManager holds. */
final class Alarms {
    /**
     * Tone URI stored in every inserted row; AlarmFlowTest registers it as playable media.
     */
    static final String SOUND = "content://media/internal/audio/media/1";

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static int insert(String time12, String time24, String days, int min, int max, int enabled) {
        DBAdapter db = new DBAdapter(app()).open();
        // The AM flag comes from the 12-hour text, so "7:05 AM" gives 1 while "7:05 PM" or a
        // placeholder such as "x" gives 0. The sound, snooze length 5, vibrate 1 and the final 0
        // are fixed, and the new row id is returned as an int.
        long id = db.insertRow(time12, time12.endsWith("AM") ? 1 : 0, days, min, max, SOUND, 5, 1, enabled, time24, 0);
        db.close();
        return (int) id;
    }

    /** Column values of a row, or null when it is gone. */
    static List<Object> row(int id) {
        DBAdapter db = new DBAdapter(app()).open();
        Cursor c = db.getRow(id);
        List<Object> values = null;
        // A missing id yields an empty cursor and therefore null. Text columns are read as strings
        // and every other column as Integer, so rows can be compared directly with Arrays.asList
        // of ints and strings.
        if (c.getCount() == 1) {
            values = new ArrayList<>();
            for (int i = 0; i < c.getColumnCount(); i++) {
                boolean text = i == DBAdapter.COL_TIME || i == DBAdapter.COL_DAYS || i == DBAdapter.COL_RINGTONE || i == DBAdapter.COL_24HOURTIME;
                values.add(text ? c.getString(i) : (Object) c.getInt(i));
            }
        }
        c.close();
        db.close();
        return values;
    }

    static int count() {
        DBAdapter db = new DBAdapter(app()).open();
        int n = db.getAllRows().getCount();
        db.close();
        return n;
    }

    static ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /** Request codes of the alarm clocks now scheduled. */
    static List<Integer> scheduledCodes() {
        List<Integer> codes = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            codes.add(shadowOf(alarm.operation).getRequestCode());
        }
        return codes;
    }

    /**
     * Adds each day offset to the id, so codes(7, 0, 6000) gives [7, 6007], in the order the
     * offsets are given.
     */
    static List<Integer> codes(int id, int... dayOffsets) {
        List<Integer> codes = new ArrayList<>();
        for (int offset : dayOffsets) codes.add(id + offset);
        return codes;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls one of the app's own methods that is private to its class. */
    static Object call(Object target, String name, Class<?>[] types, Object... args) throws Exception {
        // The lookup searches only the target's own runtime class, so a private method declared in
        // a superclass would not be found.
        Method method = target.getClass().getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(target, args);
    }

    /** LocalBroadcastManager is a process-wide singleton that Robolectric does not reset between tests. */
    static void forgetLocalBroadcasts() throws Exception {
        // Clearing the static field makes the next getInstance build a fresh manager, so receivers
        // registered in one test cannot hear another test's broadcasts.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private Alarms() {
    }
}
