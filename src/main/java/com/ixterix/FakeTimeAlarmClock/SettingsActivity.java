/*
 * Shows two switches and binds each one to a boolean in the default shared preferences. Both
 * booleans read as false until they are first set. The theme is read once in onCreate, so a
 * DarkTheme change does not restyle the open screen until the activity is created again.
 */
package com.ixterix.FakeTimeAlarmClock;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * Writes the two settings that every screen reads from the default shared preferences: DarkTheme
 * and Settings24Hr.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme is applied before setContentView so that the layout is inflated with it.
        if (sharedPref.getBoolean("DarkTheme", false)) {setTheme(R.style.DarkTheme);} else {setTheme(R.style.AppTheme);}
        setContentView(R.layout.activity_settings);

        bindSwitch((Switch) findViewById(R.id.darkThemeSwitch), "DarkTheme", sharedPref);
        bindSwitch((Switch) findViewById(R.id.setting24HrSwitch), "Settings24Hr", sharedPref);
    }

    /**
     * The switch is set from the stored value before its listener is attached, so this first
     * setChecked writes nothing back. After that, each toggle is saved with apply, which commits
     * to disk asynchronously.
     */
    private void bindSwitch(Switch settingSwitch, final String key, final SharedPreferences sharedPref) {
        settingSwitch.setChecked(sharedPref.getBoolean(key, false));
        settingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPref.edit().putBoolean(key, isChecked).apply();
            }
        });
    }
}
