/*
 * Shows the about layout under the dark or the default theme, whichever the DarkTheme preference
 * selects.
 */
package com.ixterix.FakeTimeAlarmClock;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

/**
 * A plain screen about the app.
 */
public class About extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme has to run before setContentView so that the inflated views take the chosen
        // theme's styles.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("DarkTheme", false)) {setTheme(R.style.DarkTheme);} else {setTheme(R.style.AppTheme);}
        setContentView(R.layout.activity_about);
    }
}
