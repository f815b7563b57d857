package com.lorveto;

import android.app.Application;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds the melodies and the fonts that every screen shares. The first brojac melodies, in name
 * order, are unlocked; AlarmService unlocks the rest one by one.
 */
public class UIApplication extends Application {

    public static final int MELODIES_COUNT = 5;
    static final String MELODIES_FOLDER = "melodies";

    public static ArrayList<RingtoneItem> listOfRingtones = new ArrayList<>();
    public static Typeface customTitle;
    public static Typeface customRest;
    /**
     * How many melodies are unlocked, kept under "brojac" in the "izzy_ringtones" preferences.
     */
    public static int brojac;

    @Override
    public void onCreate() {
        super.onCreate();

        brojac = getSharedPreferences("izzy_ringtones", MODE_PRIVATE).getInt("brojac", 3);

        listOfRingtones = new ArrayList<>();
        try {
            String[] names = getAssets().list(MELODIES_FOLDER);
            Arrays.sort(names);
            for (String name : names) {
                String resource = MELODIES_FOLDER + "/" + name;
                AssetFileDescriptor afd = getAssets().openFd(resource);
                RingtoneItem.State state = listOfRingtones.size() < brojac ? RingtoneItem.State.UNLOCKED : RingtoneItem.State.LOCKED;
                listOfRingtones.add(new RingtoneItem(name, resource, afd.getLength() / 1024, state));
                afd.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        customTitle = Typeface.createFromAsset(getAssets(), "fonts/title.ttf");
        customRest = Typeface.createFromAsset(getAssets(), "fonts/rest.ttf");
    }
}
