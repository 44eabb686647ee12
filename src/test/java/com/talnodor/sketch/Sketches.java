package com.talnodor.sketch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.android.internal.view.menu.MenuBuilder;
import com.talnodor.sketch.activity.SketchActivity;
import com.talnodor.sketch.graphic.GroupOfActivePicture;
import com.talnodor.sketch.tool.Tool;
import com.talnodor.sketch.view.SketchView;
import com.talnodor.sketch.view.ToolBoxView;

import de.sellerix.common.ui.color.ColorSelectorView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Drives SketchActivity as its users do: intents, touches, menus, files.
 */
public class Sketches {
    private static File external;

    /**
     * Robolectric gives each test a new external storage folder, but FileHelper keeps the one it
     * saw first, as a device's stays the same: every test gets that one.
     */
    public static File useOneExternalStorage() throws IOException {
        if (external == null) {
            external = Files.createTempDirectory("sketch-external").toFile();
        }
        ShadowEnvironment.setExternalStorageDirectory(external.toPath());
        return external;
    }

    public static SketchActivity start(Intent intent) {
        SketchActivity activity = Robolectric.buildActivity(SketchActivity.class, intent)
                .setup().visible().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static SketchView sketchView(Activity activity) {
        return (SketchView) activity.findViewById(R.id.sketchView);
    }

    public static GroupOfActivePicture layer(SketchView view) {
        return (GroupOfActivePicture) view.getRootActivePicture().get(0);
    }

    public static ToolBoxView toolBoxView(Activity activity) {
        return (ToolBoxView) activity.findViewById(R.id.toolBoxView);
    }

    /** Selects the tool whose provider has this internal name, and returns it. */
    public static Tool select(Activity activity, String name) {
        ToolBoxView box = toolBoxView(activity);
        for (int i = 0; i < box.getToolBox().size(); i++) {
            Tool tool = box.getToolBox().get(i);
            if (tool.getProvider().getInternalName().equals(name)) {
                box.getToolBox().select(tool);
                return tool;
            }
        }
        throw new AssertionError(name);
    }

    /** The options menu as the activity builds it. */
    public static MenuBuilder menu(SketchActivity activity) {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /** An event at the current time; xy holds the x and y of pointers with ids 0, 1, ... */
    public static MotionEvent event(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** One event of a gesture, 20 ms after the one before. */
    public static void touch(View view, int action, float... xy) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(20));
        MotionEvent event = event(action, xy);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Down at the first point, a move to each next one, up at the last. */
    public static void stroke(View view, float... xy) {
        touch(view, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            touch(view, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        touch(view, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
        idle();
    }

    /** The picture's colour at a point of the view. */
    public static int colorAt(SketchView view, float x, float y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return view.getColor(location[0] + x, location[1] + y);
    }

    public static File png(File file, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    public static Bitmap decode(File file) {
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public static Intent intent(String action, File file, String type) {
        return new Intent(action).setDataAndType(Uri.fromFile(file), type);
    }

    public static boolean isDark(int color) {
        return Color.red(color) + Color.green(color) + Color.blue(color) < 100;
    }

    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Drags each bar of the colour selector under root to its end: 0 to the left, else right. */
    public static void pickColor(View root, int red, int green, int blue) {
        ColorSelectorView selector = find(root, ColorSelectorView.class);
        int[] values = { red, green, blue };
        for (int i = 0; i < values.length; i++) {
            SeekBar bar = (SeekBar) selector.getChildAt(i);
            float x = values[i] == 0 ? 0 : bar.getWidth();
            touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2);
            touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2);
        }
    }
}
