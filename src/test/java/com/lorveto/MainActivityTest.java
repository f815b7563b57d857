/*
 * Checks MainActivity's first screen and its lifecycle. Covered are the title and rows built from
 * UIApplication, the tutorial toast on the first two starts, and the two-way link between the seek
 * bar and the music volume. Other tests cover the release of the player and the settings observer
 * on recreation or exit, and when closing an interstitial finishes the activity. The start helper
 * is shared with the other test classes.
 */
package com.lorveto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity start() {
        // setup runs the activity through create, start and resume and makes it visible, so rows
        // are laid out and can be read as children.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startShowsTitleAndMelodies() {
        MainActivity activity = start();

        TextView title = activity.findViewById(R.id.txtTitle);
        assertEquals(activity.getString(R.string.app_name).toUpperCase(), title.getText().toString());
        assertEquals(UIApplication.customTitle, title.getTypeface());
        // With the ad library reporting no ads and no banner, the banner holder is expected
        // hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.rlAdViewHolder).getVisibility());

        RecyclerView list = activity.findViewById(R.id.rintoneList);
        assertEquals(UIApplication.MELODIES_COUNT, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("Bells", ((TextView) first.findViewById(R.id.txtRingtoneTitle)).getText().toString());
        // The size line is the item's KB value followed by "KB - " and the txt_size string.
        assertEquals(UIApplication.listOfRingtones.get(0).info + "KB - " + activity.getString(R.string.txt_size),
                ((TextView) first.findViewById(R.id.txtRingtoneSize)).getText().toString());
        // The first three melodies are unlocked, the rest are locked and dimmed.
        for (int i = 0; i < UIApplication.MELODIES_COUNT; i++) {
            boolean unlocked = i < 3;
            assertEquals(unlocked ? RingtoneItem.State.UNLOCKED : RingtoneItem.State.LOCKED, UIApplication.listOfRingtones.get(i).state);
            assertEquals(unlocked ? 1f : 0.5f, list.getChildAt(i).getAlpha(), 0f);
        }
    }

    @Test
    public void tutorialToastOnTheFirstTwoStartsOnly() {
        String tutorial = RuntimeEnvironment.getApplication().getString(R.string.txt_tutorial);
        // Each start follows the earlier ones in the same test, so starts 1 and 2 show the
        // tutorial and start 3 does not.
        for (int startNumber = 1; startNumber <= 3; startNumber++) {
            // Cleared so the latest toast can only come from this start.
            ShadowToast.reset();
            start();
            assertEquals(startNumber <= 2, tutorial.equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void seekBarAndMusicVolumeFollowEachOther() {
        MainActivity activity = start();
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), seekBar.getMax());

        seekBar.setProgress(2);
        // Moving the bar sets the music stream volume to the same step.
        assertEquals(2, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A change from elsewhere (volume keys) reaches the bar through the settings observer.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        activity.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        // The observer's callback runs on the main looper, so the looper must idle before the bar
        // is read.
        ShadowLooper.idleMainLooper();
        assertEquals(5, seekBar.getProgress());
    }

    @Test
    public void recreationReleasesTheOldPlayerAndObserver() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MediaPlayer oldPlayer = MainActivity.mMediaPlayer;
        controller.recreate();

        // END is the shadow player's state after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(oldPlayer).getState());
        // A single observer after recreate means the old activity unregistered its own before the
        // new one registered.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .getContentObservers(Settings.System.CONTENT_URI).size());
    }

    @Test
    public void backFinishesAndReleasesThePlayer() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());

        // Finishing alone does not clear the player; it is gone once the activity is paused and
        // stopped.
        controller.pause().stop();
        assertNull(MainActivity.mMediaPlayer);
    }

    @Test
    public void exitInterstitialCloseFinishesOnlyAfterBack() {
        MainActivity activity = start();
        // Without a back press first, closing the Exit interstitial keeps the activity open.
        activity.onInterstitialClose(activity.getString(R.string.Exit));
        assertFalse(activity.isFinishing());

        activity.wamsShouldExit = true;
        // With the flag set, only the Exit placement finishes the activity; Start does not.
        activity.onInterstitialClose(activity.getString(R.string.Start));
        assertFalse(activity.isFinishing());
        activity.onInterstitialClose(activity.getString(R.string.Exit));
        assertTrue(activity.isFinishing());
    }
}
