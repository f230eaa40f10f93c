package com.ixterix.FakeTimeAlarmClock;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import java.io.IOException;

//Handles playing of the alarm when it is going off
public class RingtonePlayingServiceForAlarms extends Service {
    DBAdapter myDb;
    public static final String ACTION_STOP = "stop_music_service";
    public static final String ACTION_RESTART = "restart_music_service";
    /**
     * Field initialisers run after construction, so this is the service itself.
     */
    Context context = this;

    private Ringtone ringtone;

    Vibrator vibrator = null;

    // The music player
    private static MediaPlayer player = null;
    static final boolean LOG = false;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    //There are three possible cases for using this service:
    //1) ACTION_STOP stops the ringtone and vibration and stops the service
    //2) ACTION_RESTART clears the snooze state of all alarms and plays the given ringtone again
    //3) Otherwise the ringtone given in the intent is played
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // A null intent can come when a sticky service is restarted after being killed; return
            // without playing.
            return START_NOT_STICKY;
        }
        //Used to stop current player
        if (intent.getAction() != null && intent.getAction().equals(ACTION_STOP)) {
            if (player != null && player.isPlaying()) {
                player.setVolume(0, 0);
                player.stop();
            }
            if (vibrator != null) {
                // Only cancelled if an earlier start set vibrator; a fresh instance has it null
                // and skips this.
                vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                vibrator.cancel();
            }
            stopSelf(startId);
            return START_STICKY;
        } else if (intent.getAction() != null && intent.getAction().equals(ACTION_RESTART)) {
            //Load up DB to reset any past alarms that have been dismissed and are currently still snoozing
            myDb = new DBAdapter(getApplicationContext());
            myDb.open();

            // The cursor returned here is not used.
            myDb.getAllRows().close();

            Cursor c = myDb.orderDB();
            int rowCount = c.getCount();
            for (int i = 0; i < rowCount; i++) {
                myDb.noLongerSnoozing(c.getInt(DBAdapter.COL_ROWID));
                c.moveToNext();
            }

            c.close();
            myDb.close();


            // Get the intent extras
            int vibrate = intent.getExtras().getInt("vibrate", -500);

            Uri ringtoneURI = Uri.parse(intent.getExtras().getString("obtainURI"));

            // Get rid of old player for new alarm to take over
            if (player != null && player.isPlaying() && vibrator != null) {
                if (player != null && player.isPlaying()) {
                    player.stop();
                }
                if (vibrator != null) {
                    vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    vibrator.cancel();
                }
            }

            if (player != null) player.release();
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_ALARM);

            //Try to set data source, if alarm tone comes from music check if app has been given permission
            //if not, use the first alarm tone in the list
            try {
                // Music-library tones need storage permission; without it the first system alarm
                // tone is played instead.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ringtoneURI.toString().contains("//media/external/audio/media/")) {
                    RingtoneManager ringtoneManager = new RingtoneManager(this);
                    ringtoneManager.setType(RingtoneManager.TYPE_ALARM);
                    Cursor cursor = ringtoneManager.getCursor();
                    cursor.moveToFirst();
                    int pos = cursor.getPosition();
                    Uri uri = ringtoneManager.getRingtoneUri(pos);
                    player.setDataSource(context, uri);
                    // Asynchronous here, so playback only begins when the prepared listener fires.
                    player.prepareAsync();
                } else {
                    player.setDataSource(context, ringtoneURI);
                    player.prepareAsync();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A tone that can't be opened gives way to the default alarm sound.
                try {
                    player.reset();
                    player.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
                    player.prepareAsync();
                } catch (IOException defaultSoundError) {
                    defaultSoundError.printStackTrace();
                }
            }

            // Set after prepareAsync, which is expected to finish later on its own thread.
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    player.setLooping(true);
                    player.start();
                }
            });


            if (vibrate == 1) {
                vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                if (vibrator != null) {
                    // 0 : start without a delay
                    // 800 : vibrate for 800 milliseconds
                    // 400 : sleep for 400 milliseconds
                    long[] pattern = {0, 800, 400};

                    // 0 : repeat from index 0
                    vibrator.vibrate(pattern, 0);
                }
            } else {
                // Fetched even without vibration so that stop and onDestroy can still cancel it.
                vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            }
        } else {
            //Play the ringtone given in the intent
            if (intent.getExtras().getString("obtainURI") != null) {
                int vibrate = intent.getExtras().getInt("vibrate", -500);
                Uri ringtoneURI = Uri.parse(intent.getExtras().getString("obtainURI"));

                // Get rid of old player for new alarm to take over
                if (player != null && player.isPlaying() && vibrator != null) {
                    if (player != null && player.isPlaying()) {
                        player.stop();
                    }
                    if (vibrator != null) {
                        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        vibrator.cancel();
                    }
                }

                if (vibrate == 1) {
                    vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    if (vibrator != null) {
                        // 0 : start without a delay
                        // 800 : vibrate for 800 milliseconds
                        // 400 : sleep for 400 milliseconds
                        long[] pattern = {0, 800, 400};

                        // 0 : repeat from index 0
                        vibrator.vibrate(pattern, 0);
                    }
                } else {
                    vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                }


                if (player != null) player.release();
                player = new MediaPlayer();
                player.setAudioStreamType(AudioManager.STREAM_ALARM);

                //Try to set data source, if alarm tone comes from music check if app has been given permission
                //if not, use the first alarm tone in the list
                try {

                    //This is from music player, get the first alarm on the list instead
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ringtoneURI.toString().contains("//media/external/audio/media/")) {
                        RingtoneManager ringtoneManager =  new RingtoneManager(this);
                        ringtoneManager.setType(RingtoneManager.TYPE_ALARM);
                        Cursor cursor = ringtoneManager.getCursor();
                        cursor.moveToFirst();
                        int pos = cursor.getPosition();
                        Uri uri = ringtoneManager.getRingtoneUri(pos);
                        player.setDataSource(context, uri);
                        // Synchronous prepare, so the listener set below is too late to fire for
                        // this one.
                        player.prepare();
                    } else {
                        //This is from an alarm tone, play it
                        player.setDataSource(context, ringtoneURI);
                        player.prepare();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A tone that can't be opened or prepared gives way to the default alarm sound.
                    try {
                        player.reset();
                        player.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
                        player.prepare();
                    } catch (IOException defaultSoundError) {
                        defaultSoundError.printStackTrace();
                    }
                }


                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        if (!player.isPlaying()) {
                            player.setLooping(true);
                            player.start();
                        }
                    }
                });
                //Retry starting the player up to ten times
                int startRingTone = 10;
                while (!player.isPlaying() && startRingTone > 0) {
                    startRingTone--;
                    player.setLooping(true);
                    player.start();
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // A stopped player is released too.
        if (player != null) {
            if (player.isPlaying()) player.stop();
            player.release();
            player = null;
        }
        if (vibrator != null) {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.cancel();
        }
        super.onDestroy();
    }
}
