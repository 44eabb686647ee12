/*
 * Checks, inside a running SketchActivity, the fast tool button and the tool selector panel of the
 * ToolBoxView. A tap on the fast tool opens the selector, a tap on a tool's icon selects that
 * tool, and back closes the selector. Tools with settings keep the selector open to show them,
 * such as the pen's colour bars. Drags on the fast tool either resize the selected tool or pick a
 * colour from the page, and the tests follow this through the visibility of fast, selector and the
 * feedback images.
 */
package com.talnodor.sketch.view;

import static com.talnodor.sketch.Sketches.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.LayerDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.talnodor.sketch.R;
import com.talnodor.sketch.activity.SketchActivity;
import com.talnodor.sketch.tool.Tool;
import com.talnodor.sketch.tool.ToolBox;

import de.sellerix.common.ui.color.ColorSelectorView;

import my.talnodor.common.graphics.TextDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolBoxViewTest {
    private SketchActivity activity;
    private ToolBox toolBox;
    private View fast;
    private View selector;

    @Before
    public void setUp() throws Exception {
        useOneExternalStorage();
        activity = start(new Intent(Intent.ACTION_MAIN));
        toolBox = toolBoxView(activity).getToolBox();
        fast = activity.findViewById(R.id.fastToolView);
        selector = activity.findViewById(R.id.toolSelectorView);
    }

    /**
     * A back key down followed by up goes through the activity as one full key press.
     */
    private void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Finds the icon in the selector row whose drawable is the very same object as the tool's
     * icon, and throws an AssertionError naming the tool if none matches.
     */
    private ImageView iconOf(Tool tool) {
        ViewGroup row = (ViewGroup) selector.findViewById(R.id.horizontal);
        for (int i = 0; i < row.getChildCount(); i++) {
            ImageView icon = (ImageView) row.getChildAt(i);
            if (icon.getDrawable() == tool.getIconDrawable()) {
                return icon;
            }
        }
        throw new AssertionError(tool);
    }

    @Test
    public void fastToolOpensTheSelectorWhereATapSelectsAToolAndBackCloses() {
        Tool eraser = select(activity, "Eraser");
        Tool pen = select(activity, "Pen");
        // Bucket is left selected, so the later taps on the pen and eraser each change the
        // selection.
        select(activity, "Bucket");
        // A one-point stroke is a tap on the fast tool. The selector must then show with one icon
        // per tool while the fast tool is hidden.
        stroke(fast, 24, 24);
        assertEquals(View.VISIBLE, selector.getVisibility());
        assertEquals(View.INVISIBLE, fast.getVisibility());
        assertEquals(toolBox.size(), ((ViewGroup) selector.findViewById(R.id.horizontal)).getChildCount());

        // The pen has settings: the selector stays, showing its colour selector.
        iconOf(pen).performClick();
        assertSame(pen, toolBox.getSelected());
        assertEquals(View.VISIBLE, selector.getVisibility());
        View settings = ((ViewGroup) selector.findViewById(R.id.toolConfigParent)).getChildAt(0);
        assertTrue(settings instanceof ColorSelectorView);

        // The eraser has none: selecting it closes the selector.
        iconOf(eraser).performClick();
        assertSame(eraser, toolBox.getSelected());
        assertEquals(View.VISIBLE, fast.getVisibility());
        assertEquals(View.INVISIBLE, selector.getVisibility());

        stroke(fast, 24, 24);
        assertEquals(View.VISIBLE, selector.getVisibility());
        // Back closes the open selector and does not finish the activity.
        back();
        assertEquals(View.INVISIBLE, selector.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void colourPickedInThePensSettingsIsTheColourOfItsNextStroke() {
        Tool pen = select(activity, "Pen");
        pen.setColor(Color.MAGENTA);
        // At the selector's first opening, the pen's settings show its colour.
        stroke(fast, 24, 24);
        ColorSelectorView colors = find(selector, ColorSelectorView.class);
        // For magenta the bars read 255, 0 and 255. Together with the blue case below, this shows
        // that bars 0, 1 and 2 are red, green and blue.
        assertEquals(255, ((SeekBar) colors.getChildAt(0)).getProgress());
        assertEquals(0, ((SeekBar) colors.getChildAt(1)).getProgress());
        assertEquals(255, ((SeekBar) colors.getChildAt(2)).getProgress());
        back();
        // Shown by a tap on its icon, they show it too, and one bar moves one channel.
        pen.setColor(Color.BLUE);
        select(activity, "Eraser");
        stroke(fast, 24, 24);
        iconOf(pen).performClick();
        assertEquals(0, ((SeekBar) colors.getChildAt(0)).getProgress());
        assertEquals(255, ((SeekBar) colors.getChildAt(2)).getProgress());
        SeekBar green = (SeekBar) colors.getChildAt(1);
        // Touching the right end of the green bar sets green to its maximum. Added to blue, this
        // gives cyan.
        touch(green, MotionEvent.ACTION_DOWN, green.getWidth(), green.getHeight() / 2);
        touch(green, MotionEvent.ACTION_UP, green.getWidth(), green.getHeight() / 2);
        assertEquals(Color.CYAN, pen.getColor());
        // pickColor sets the three channels, and the pen's next stroke on the page is drawn in
        // that green.
        pickColor(selector, 0, 255, 0);
        assertEquals(Color.GREEN, pen.getColor());
        back();

        SketchView view = sketchView(activity);
        stroke(view, 40, 50, 140, 50);
        assertEquals(Color.GREEN, colorAt(view, 90, 50));
    }

    /**
     * Returns the first visible ImageView child of the toolbox view whose drawable is an instance
     * of drawableType, or null if there is none.
     */
    private View visibleFeedback(Class<?> drawableType) {
        ViewGroup box = toolBoxView(activity);
        for (int i = 0; i < box.getChildCount(); i++) {
            View child = box.getChildAt(i);
            if (child instanceof ImageView && child.getVisibility() == View.VISIBLE
                    && drawableType.isInstance(((ImageView) child).getDrawable())) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void draggingTheFastToolSidewaysResizesAndUpwardPicksAColour() {
        Tool pen = select(activity, "Pen");
        touch(fast, MotionEvent.ACTION_DOWN, 24, 24);
        touch(fast, MotionEvent.ACTION_MOVE, 60, 24);
        touch(fast, MotionEvent.ACTION_MOVE, 90, 24);
        // Dragging 66 to the right sets the pen size to 8. While the finger is down, a text image
        // and the pen's preview are visible, and after lifting the text goes away without the
        // selector opening.
        assertEquals(8, pen.getSize(), 0);
        assertNotNull(visibleFeedback(TextDrawable.class));
        assertNotNull(visibleFeedback(pen.getPreviewDrawable().getClass()));
        touch(fast, MotionEvent.ACTION_UP, 90, 24);
        assertNull(visibleFeedback(TextDrawable.class));
        assertEquals(View.INVISIBLE, selector.getVisibility());

        SketchView view = sketchView(activity);
        pen.setColor(Color.RED);
        pen.setSize(20);
        stroke(view, 100, 100, 200, 100);
        pen.setColor(Color.BLACK);
        // The colour is taken touchHintDistanceToFinger above the finger.
        int[] target = new int[2];
        view.getLocationOnScreen(target);
        int[] origin = new int[2];
        fast.getLocationOnScreen(origin);
        float above = activity.getResources().getDimension(R.dimen.touchHintDistanceToFinger);
        // The view point (150, 100) is converted into the fast tool's own coordinates. It is then
        // shifted down by touchHintDistanceToFinger, so that the point being picked lies on the
        // red line.
        float x = target[0] + 150 - origin[0];
        float y = target[1] + 100 + above - origin[1];
        touch(fast, MotionEvent.ACTION_DOWN, 24, 24);
        // The move up to y -5 comes before the move onto the page, matching the test's upward drag
        // for picking a colour.
        touch(fast, MotionEvent.ACTION_MOVE, 24, -5);
        touch(fast, MotionEvent.ACTION_MOVE, x, y);
        // The marker shows over the page, its bottom left corner where the colour is taken.
        idle();
        Rect marker = new Rect();
        assertTrue(visibleFeedback(LayerDrawable.class).getGlobalVisibleRect(marker));
        assertEquals(new Point(target[0] + 150, target[1] + 100),
                new Point(marker.left, marker.bottom));
        touch(fast, MotionEvent.ACTION_UP, x, y);
        // Lifting the finger sets the pen to the picked red and leaves its size at 20.
        assertEquals(Color.RED, pen.getColor());
        assertEquals(20, pen.getSize(), 0);
    }
}
