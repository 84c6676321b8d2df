package com.ixlarel.backgroundchanger;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its host here: launches MainActivity, lays it out, writes the
 * screen to target/screens/main.png and prints the buttons' texts. Run by name only:
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // The decor view has a size only because setup() laid it out; a zero size would make
        // createBitmap throw.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory, which Maven sets to the project folder.
        File out = new File("target/screens/main.png");
        out.getParentFile().mkdirs();
        FileOutputStream fos = new FileOutputStream(out);
        screen.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.close();
        System.out.println("Screen written to " + out.getPath());
        int[] ids = {R.id.btn_photo, R.id.btn_video, R.id.btn_my_work, R.id.btn_premium};
        for (int id : ids) {
            System.out.println("Button: " + ((Button) activity.findViewById(id)).getText());
        }
    }
}
