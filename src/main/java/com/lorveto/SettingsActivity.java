/*
 * Turns one bundled melody into a system sound. onCreate finds the RingtoneItem whose title
 * matches the intent extra, shows that title without its extension and wires three buttons to
 * setAs. The three calls differ only in sound type, public folder, MediaStore flag column and
 * message. setAs copies the asset to a file, inserts a MediaStore row for that file and hands the
 * returned uri to RingtoneManager, in that order, since each step needs the result of the one
 * before.
 */
package com.lorveto;

import android.app.Activity;
import android.content.ContentValues;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes one melody (extra "ringtoneNameWithExtension") the phone's ringtone, notification sound or
 * alarm sound: the asset is copied to external storage, registered with the MediaStore and set as
 * the default of that type.
 */
public class SettingsActivity extends Activity {

    /**
     * Set once in onCreate from the shared list; setAs reads its title and asset path.
     */
    RingtoneItem ringtone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        String title = getIntent().getStringExtra("ringtoneNameWithExtension");
        // The loop does not stop at a match, so if two items shared a title the last one would
        // win.
        for (RingtoneItem item : UIApplication.listOfRingtones) {
            if (item.title.equals(title)) {
                ringtone = item;
            }
        }

        TextView txtTitle = (TextView) findViewById(R.id.txtSettingsTitle);
        // Drops the last four characters, the dot and a three-letter extension: "Rain.ogg" shows
        // as "Rain".
        txtTitle.setText(title.substring(0, title.length() - 4));
        txtTitle.setTypeface(UIApplication.customTitle);

        findViewById(R.id.btnSetRingtone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAs(RingtoneManager.TYPE_RINGTONE, Environment.DIRECTORY_RINGTONES, MediaStore.Audio.AudioColumns.IS_RINGTONE, R.string.ringtone_set);
            }
        });
        findViewById(R.id.btnSetNotification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAs(RingtoneManager.TYPE_NOTIFICATION, Environment.DIRECTORY_NOTIFICATIONS, MediaStore.Audio.AudioColumns.IS_NOTIFICATION, R.string.notification_set);
            }
        });
        findViewById(R.id.btnSetAlarm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAs(RingtoneManager.TYPE_ALARM, Environment.DIRECTORY_ALARMS, MediaStore.Audio.AudioColumns.IS_ALARM, R.string.alarm_set);
            }
        });
    }

    void setAs(int type, String directory, String kindColumn, int doneMessage) {
        try {
            File folder = Environment.getExternalStoragePublicDirectory(directory);
            // Creates the public folder if it is missing; an existing folder is left as it is.
            folder.mkdirs();
            File file = new File(folder, ringtone.title);
            // Both streams close when the block ends, so the file is complete before the
            // MediaStore row points at it.
            try (InputStream in = getAssets().open(ringtone.resource); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the asset, which stops the copy; each pass writes
                // only the bytes just read.
                for (int read; (read = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, read);
                }
            }

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, ringtone.title.substring(0, ringtone.title.length() - 4));
            // Takes the last three characters as the subtype, so "Rain.ogg" gives "audio/ogg".
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/" + ringtone.title.substring(ringtone.title.length() - 3));
            values.put(kindColumn, true);
            Uri uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);

            // The uri from the insert becomes the default for this sound type.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            Toast.makeText(this, getString(doneMessage), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.set_failed), Toast.LENGTH_SHORT).show();
        }
    }
}
