/*
 * Runs SketchActivity once as a program through the JUnit runner. It builds an intent from system
 * properties and lets the main looper run its queued work. It then renders the window's decor view
 * into a bitmap and writes it as PNG.
 */
package com.talnodor.sketch;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.talnodor.sketch.activity.SketchActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric stands for the Android host. Builds SketchActivity from an intent given
 * on the command line (-Daction, -Ddata, -Dtype; MAIN by default), shows it and writes a
 * screenshot of its window to -Dscreenshot (target/sketch.png by default).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartSketch {
    @Test
    public void start() throws Exception {
        Intent intent = new Intent(System.getProperty("action", Intent.ACTION_MAIN));
        String data = System.getProperty("data");
        intent.setType(System.getProperty("type"));
        // A SEND intent carries its content in EXTRA_STREAM, as share senders do; every other
        // action takes the URI as the intent's data.
        if (data != null && Intent.ACTION_SEND.equals(intent.getAction())) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(data));
        } else if (data != null) {
            // setData alone would clear the type set above, so data and type are set in one call.
            intent.setDataAndType(Uri.parse(data), intent.getType());
        }
        SketchActivity activity = Robolectric.buildActivity(SketchActivity.class, intent)
                .setup().visible().get();
        // Idling first makes work posted during startup show in the screenshot.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screenshot));
        // The default is relative to the working directory; the absolute form makes the printed
        // path usable from anywhere.
        File file = new File(System.getProperty("screenshot", "target/sketch.png")).getAbsoluteFile();
        FileOutputStream out = new FileOutputStream(file);
        screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + file);
    }
}
