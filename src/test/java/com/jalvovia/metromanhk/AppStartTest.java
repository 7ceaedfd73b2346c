/*
 * Runs the app against a local UpdateServer that serves the city files from src/main/assets. It
 * then lays out the main screen at 1080×1920, prints its texts and saves a native-graphics drawing
 * of it as a PNG. Updater.baseUrl must be set before TestApp.start so the app's requests reach
 * that server.
 */
package com.jalvovia.metromanhk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jalvovia.metromanhk.common.Updater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import updateserver.UpdateServer;

import static org.junit.Assert.assertTrue;

/**
 * The README's start command: starts the app, prints what the main screen shows and writes a PNG
 * of it to target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void start() throws Exception {
        // The update address points at the update server stand-in, serving the shipped city.
        UpdateServer server = new UpdateServer().addCity("HKG", new File("src/main/assets/route/HKG/1"), 1, 0);
        Updater.baseUrl = server.start();
        MainActivity main = TestApp.start();
        View screen = main.getWindow().getDecorView();
        // Exact measure specs followed by layout give the decor view a size; a view that has not
        // been laid out draws nothing.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        List<String> texts = TestApp.texts(screen);
        System.out.println("The main screen shows: " + texts);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes this draw produce real pixels.
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            // PNG is lossless, so the quality of 100 is ignored; the target folder must already
            // exist for the stream to open.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/app-start.png");
        server.stop();
        // Only the Search label is asserted; the printout and the image are for a person to
        // inspect.
        assertTrue(texts.contains("Search"));
    }
}
