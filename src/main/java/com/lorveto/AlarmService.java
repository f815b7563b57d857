package com.lorveto;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Schedules the daily alarm whose Receiver unlocks the next locked melody, until all
 * MELODIES_COUNT are unlocked.
 */
public class AlarmService {

    private final Context context;

    public AlarmService(Context context) {
        this.context = context;
    }

    public void startAlarm() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, alarmIntent(context));
    }

    static PendingIntent alarmIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, Receiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Fired by the alarm: unlocks the next melody, stores the new count and refreshes a list on
     * screen. Once all are unlocked it cancels the alarm.
     */
    public static class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (UIApplication.brojac < UIApplication.MELODIES_COUNT) {
                // Items are in name order and the first brojac are unlocked, so the next locked
                // one sits at index brojac.
                UIApplication.listOfRingtones.get(UIApplication.brojac).state = RingtoneItem.State.UNLOCKED;
                UIApplication.brojac++;
                context.getSharedPreferences("izzy_ringtones", Context.MODE_PRIVATE).edit()
                        .putInt("brojac", UIApplication.brojac).apply();
                if (MainActivity.cla != null) {
                    MainActivity.cla.notifyDataSetChanged();
                }
            }
            if (UIApplication.brojac >= UIApplication.MELODIES_COUNT) {
                ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent(context));
            }
        }
    }
}
