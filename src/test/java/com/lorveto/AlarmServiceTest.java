/*
 * Drives the daily unlock alarm through Robolectric's AlarmManager shadow. A start of MainActivity
 * schedules the alarm, and each firing is delivered to AlarmService.Receiver. After each firing
 * the test checks the stored count, the list items and the row alpha. A second test checks which
 * stored settings and counts make a start schedule the alarm.
 */
package com.lorveto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {

    final Context context = RuntimeEnvironment.getApplication();
    final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    /**
     * Sending the PendingIntent only queues the broadcast; idling the main looper delivers it to
     * Receiver before the asserts.
     */
    void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void eachFiringUnlocksTheNextMelodyUntilAllAreUnlocked() throws Exception {
        MainActivity activity = MainActivityTest.start();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        fire(alarm);
        // The count starts at 3, so one firing gives 4 and unlocks item 3.
        assertEquals(4, UIApplication.brojac);
        assertEquals(RingtoneItem.State.UNLOCKED, UIApplication.listOfRingtones.get(3).state);
        RecyclerView list = activity.findViewById(R.id.rintoneList);
        assertEquals(1f, list.getChildAt(3).getAlpha(), 0f);

        // A new start of the app keeps the count.
        ((Application) context).onCreate();
        assertEquals(4, UIApplication.brojac);
        assertEquals(RingtoneItem.State.UNLOCKED, UIApplication.listOfRingtones.get(3).state);
        assertEquals(RingtoneItem.State.LOCKED, UIApplication.listOfRingtones.get(4).state);

        // Going from 4 to 5 reaches MELODIES_COUNT, so the same firing cancels the alarm; firing
        // the old PendingIntent again hits the count guard and leaves 5.
        fire(alarm);
        assertEquals(5, UIApplication.brojac);
        assertNull(alarms.getNextScheduledAlarm());
        fire(alarm);
        assertEquals(5, UIApplication.brojac);
    }

    @Test
    public void anUpdateSchedulesTheAlarmAgainOnlyWhileMelodiesAreLocked() {
        SharedPreferences settings = context.getSharedPreferences("izzy_ringtones", Context.MODE_PRIVATE);
        // With PrviPut false and the current versionCode stored, this start is expected to
        // schedule nothing.
        settings.edit().putBoolean("PrviPut", false).putInt("versionCode", BuildConfig.VERSION_CODE).commit();
        MainActivityTest.start();
        assertNull(alarms.getNextScheduledAlarm());

        settings.edit().putInt("versionCode", BuildConfig.VERSION_CODE - 1).commit();
        UIApplication.brojac = UIApplication.MELODIES_COUNT;
        MainActivityTest.start();
        assertNull(alarms.getNextScheduledAlarm());

        // With one melody still locked and an older versionCode stored, the start schedules a
        // daily alarm and stores the current versionCode.
        UIApplication.brojac = UIApplication.MELODIES_COUNT - 1;
        MainActivityTest.start();
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.getNextScheduledAlarm().getIntervalMs());
        assertEquals(BuildConfig.VERSION_CODE, settings.getInt("versionCode", 0));
    }
}
