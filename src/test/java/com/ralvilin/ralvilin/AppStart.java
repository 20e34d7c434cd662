package com.ralvilin.ralvilin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: Robolectric hosts it. Starts the backend replacement, launches the launcher activity, follows
 * each activity that it starts into MainActivity, lets the home page load, prints the screen and writes a PNG of it.
 * Then launches it a second time, when the first run is over, and shows that it goes straight to MainActivity.
 * Run with: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity screen = Host.launch();
        System.out.println("started " + screen.getClass().getSimpleName());
        while (!(screen instanceof MainActivity)) {
            if (screen instanceof OnboardingScrollerActivity) {
                System.out.println("tapping Shop now");
                Host.touch(screen.findViewById(R.id.bt_shopnow));
            }
            screen = Host.start(Host.nextStarted());
            System.out.println("started " + screen.getClass().getSimpleName());
        }
        MainActivity main = (MainActivity) screen;
        Host.idleUntil(() -> Host.rows(main) > 0);
        Host.idle(3000);
        System.out.println("---- the screen ----");
        System.out.print(Host.text(main.getWindow().getDecorView()));
        System.out.println("--------------------");
        View decor = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // The first frame starts the images' cross-fades from their placeholders; the one drawn later shows them.
        decor.draw(new Canvas(bitmap));
        Host.idle(500);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png);

        screen = Host.launch();
        System.out.println("second run: started " + screen.getClass().getSimpleName());
        screen = Host.start(Host.nextStarted());
        System.out.println("second run: started " + screen.getClass().getSimpleName());
    }
}
