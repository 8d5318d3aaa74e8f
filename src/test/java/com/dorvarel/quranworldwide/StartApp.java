package com.dorvarel.quranworldwide;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as Android would: opens the launcher screen, waits for its playlist, prints the
 * rows and the action bar title, and writes a screenshot to target/radio56617.png.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        Host host = new Host(AudioService.class);
        Radio56617 activity = Robolectric.buildActivity(Radio56617.class).setup().get();

        host.run();
        System.out.println("Action bar title: " + activity.getSupportActionBar().getTitle());
        ListAdapter rows = activity.getListAdapter();
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            AudioItem item = (AudioItem)rows.getItem(i);
            System.out.println("Row " + i + ": " + item.getTitle() + " - " + item.getDescription());
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/radio56617.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/radio56617.png");
    }
}
