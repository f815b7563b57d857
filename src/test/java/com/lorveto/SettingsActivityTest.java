/*
 * Checks SettingsActivity's two outcomes against a content provider registered under the
 * MediaStore authority. A successful copy makes the inserted row the default ringtone, with the
 * asset's exact bytes in the copied file. A copy that cannot be written shows the failure message
 * and leaves both the provider and the default untouched.
 */
package com.lorveto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The host's media provider, which Robolectric lacks: it keeps what is inserted.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Inserted rows in order; a row's uri ends with its 1-based index into this list.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The first insert returns the given uri with "/1" appended, the second with "/2", and
            // so on.
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        ContentValues row(Uri uri) {
            // Reverses insert: a uri ending in "/1" gives rows.get(0).
            return rows.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
        }

        @Override
        public String getType(Uri uri) {
            // Reports the MIME type stored with the row, such as "audio/ogg" for an .ogg melody.
            return row(uri).getAsString(MediaStore.MediaColumns.MIME_TYPE);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the copied file read-only by the path in the DATA column, so the uri the
            // default points to resolves to real bytes.
            return ParcelFileDescriptor.open(new File(row(uri).getAsString(MediaStore.MediaColumns.DATA)), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // These answer with no rows and no changes.
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void ringtoneButtonMakesTheCopiedMelodyTheDefaultRingtone() throws Exception {
        // Registers the provider so the activity's insert through the content resolver lands in
        // media.rows.
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Intent intent = new Intent().putExtra("ringtoneNameWithExtension", "Rain.ogg");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();

        activity.findViewById(R.id.btnSetRingtone).performClick();

        // The default read back is the uri that insert returned, which row maps to the stored
        // values.
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
        ContentValues row = media.row(uri);
        assertTrue(row.getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
        InputStream asset = activity.getAssets().open("melodies/Rain.ogg");
        byte[] melody = new byte[asset.available()];
        // The count check makes sure one read filled the array before the bytes are compared.
        assertEquals(melody.length, asset.read(melody));
        // The file named in DATA must hold exactly the asset's bytes.
        assertArrayEquals(melody, Files.readAllBytes(new File(row.getAsString(MediaStore.MediaColumns.DATA)).toPath()));
        assertEquals(activity.getString(R.string.ringtone_set), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedCopyTellsTheUserAndSetsNothing() throws Exception {
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // A folder where the copy belongs makes the copy fail.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS), "Rain.ogg").mkdirs());
        Intent intent = new Intent().putExtra("ringtoneNameWithExtension", "Rain.ogg");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();

        // The alarm button targets the alarms folder, where the blocking folder sits.
        activity.findViewById(R.id.btnSetAlarm).performClick();

        assertEquals(activity.getString(R.string.set_failed), ShadowToast.getTextOfLatestToast());
        // The failure comes from the copy, before the insert, so no row is added and the alarm
        // default stays unset.
        assertTrue(media.rows.isEmpty());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM));
    }
}
