package com.lorveto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * README's start: Robolectric, the Android host here, starts the app as a launcher would, draws
 * the main screen to target/screen.png and prints the rows it shows. Run with
 * mvn -B test -Dtest=Start (its name keeps it out of the normal test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println(((TextView) activity.findViewById(R.id.txtTitle)).getText());
        RecyclerView list = activity.findViewById(R.id.rintoneList);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(((TextView) row.findViewById(R.id.txtRingtoneTitle)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.txtRingtoneSize)).getText() + "  "
                    + UIApplication.listOfRingtones.get(i).state);
        }
        System.out.println("screen: target/screen.png");
    }
}
