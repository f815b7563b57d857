/*
 * Checks the play, stop and settings behaviour of the melody rows on a started MainActivity. Every
 * media source reports a 2000 ms duration, so playback progress and completion are driven by
 * idling the main looper for a set time. Rows are reached as RecyclerView children by position,
 * and the player state is read from MainActivity's static fields.
 */
package com.lorveto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CustomListAdapterTest {

    static final int DURATION_MS = 2000;

    MainActivity activity;
    RecyclerView list;

    @Before
    public void startWithMediaInfo() {
        // Every data source gets the same duration and no preparation delay, so the player starts
        // and finishes under the looper's clock.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(DURATION_MS, 0));
        // A static field can keep its value from one test to the next in the same run, so it is
        // cleared before each start.
        MainActivity.isLockedForSettingsPressed = false;
        activity = MainActivityTest.start();
        list = activity.findViewById(R.id.rintoneList);
    }

    View row(int position) {
        return list.getChildAt(position);
    }

    void tap(int position) {
        row(position).performClick();
        // Clicks post work to the main looper; idling runs it before the checks.
        ShadowLooper.idleMainLooper();
    }

    int playIcon(int position) {
        ImageView button = row(position).findViewById(R.id.btnPlay);
        // Compares the drawable by the resource it was created from.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tapsPlayStopAndSwitchMelodies() {
        tap(0);
        assertTrue(MainActivity.mMediaPlayer.isPlaying());
        assertEquals(0, MainActivity.mPlayingPosition);
        assertEquals(R.drawable.btn_stop_selector, playIcon(0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // 500 of 2000 ms played gives 25.
        assertEquals(25, ((ProgressBar) row(0).findViewById(R.id.ringtoneProgress)).getProgress());

        tap(0);
        assertFalse(MainActivity.mMediaPlayer.isPlaying());
        assertEquals(MainActivity.NOT_PLAYING, MainActivity.mPlayingPosition);
        assertEquals(R.drawable.btn_play_selector, playIcon(0));

        tap(0);
        // Starting row 1 while row 0 plays moves playback to row 1 and puts row 0's play icon
        // back.
        tap(1);
        assertTrue(MainActivity.mMediaPlayer.isPlaying());
        assertEquals(1, MainActivity.mPlayingPosition);
        assertEquals(R.drawable.btn_play_selector, playIcon(0));
        assertEquals(R.drawable.btn_stop_selector, playIcon(1));
    }

    @Test
    public void rowResetsWhenTheMelodyEnds() {
        tap(2);
        // Idling 100 ms past the duration lets the completion run, which clears the playing
        // position, the icon and the progress.
        ShadowLooper.idleMainLooper(DURATION_MS + 100, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.NOT_PLAYING, MainActivity.mPlayingPosition);
        assertEquals(R.drawable.btn_play_selector, playIcon(2));
        assertEquals(0, ((ProgressBar) row(2).findViewById(R.id.ringtoneProgress)).getProgress());
    }

    @Test
    public void lockedRowShowsToastAndPlaysNothing() {
        // Row 3 is the first locked one, since three melodies start unlocked.
        tap(3);
        assertEquals(activity.getString(R.string.ringtone_locked), ShadowToast.getTextOfLatestToast());
        assertFalse(MainActivity.mMediaPlayer.isPlaying());
        assertEquals(MainActivity.NOT_PLAYING, MainActivity.mPlayingPosition);
    }

    @Test
    public void settingsButtonStopsPlaybackAndOpensOneSettingsScreen() {
        tap(1);
        View settings = row(1).findViewById(R.id.btnSettings);
        settings.performClick();
        // The second click must not open a second settings screen.
        settings.performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Row 1 holds the second asset in name order.
        assertEquals("Chime.ogg", intent.getStringExtra("ringtoneNameWithExtension"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertFalse(MainActivity.mMediaPlayer.isPlaying());
        assertEquals(MainActivity.NOT_PLAYING, MainActivity.mPlayingPosition);
    }
}
