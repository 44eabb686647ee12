/*
 * Checks how ToolBox.newInstance rebuilds tools from a JSON string in shared preferences, and how
 * selecting, deselecting, moving and removing tools behave. restore writes the string under the
 * key that newInstance reads, so each call builds a fresh box from just that string. Saved tools
 * are matched by internal name, and each w and c value sets the tool's size and colour.
 */
package com.talnodor.sketch.tool;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Color;

import my.talnodor.common.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolBoxTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private ToolBox restore(String json) {
        SharedPreferencesHelper.putString(context, "toolBox", "toolBox", json);
        return ToolBox.newInstance(context, null);
    }

    /**
     * Joins each tool's internal name in box order, separated by single spaces.
     */
    private static String names(ToolBox box) {
        String names = "";
        for (int i = 0; i < box.size(); i++) {
            names += box.get(i).getProvider().getInternalName() + " ";
        }
        return names.trim();
    }

    @Test
    public void savedToolBoxSkipsUnknownToolsFallsBackToTheFirstAndAppendsMissingOnes() {
        // The unknown "Gone" entry is dropped, leaving three tools in their saved order. The saved
        // position 7 is out of range for three tools, so the first tool is selected. Each c is a
        // signed colour int, and the assertions expect -65536 to read back as Color.RED.
        ToolBox box = restore("{pos: 7, tools: [{name: Gone, content: {}},"
                + " {name: Bucket, content: {w: 5, c: -65536}}, {name: Pen, content: {w: 9, c: -16776961}},"
                + " {name: Eraser, content: {w: 30, c: 0}}]}");
        assertEquals("Bucket Pen Eraser", names(box));
        assertSame(box.get(0), box.getSelected());
        assertEquals(Color.RED, box.get(0).getColor());
        assertEquals(9, box.get(1).getSize(), 0);
        assertEquals(Color.BLUE, box.get(1).getColor());
        assertEquals(30, box.get(2).getSize(), 0);

        // A tool added since the save is appended, and selected.
        box = restore("{pos: 0, tools: [{name: Pen, content: {w: 9, c: 0}}]}");
        // Only Pen was saved, so the box still holds three tools: the two missing ones come after
        // Pen, and the last tool added is selected.
        assertEquals(3, box.size());
        assertEquals("Pen", box.get(0).getProvider().getInternalName());
        assertSame(box.get(2), box.getSelected());

        // Text that is not JSON, and JSON with only unknown tools, both give the full set of three
        // default tools.
        assertEquals(3, restore("not json").size());
        assertEquals(3, restore("{pos: 0, tools: [{name: Gone, content: {}}]}").size());
    }

    @Test
    public void selectionHistoryDeselectsBackAndRemovalDropsTheTool() {
        // An empty string gives the default box, whose selected tool is not the first, so
        // selecting first changes the selection and returns true. Selecting it again returns
        // false, and deselect goes back to the tool selected before.
        ToolBox box = restore("");
        Tool first = box.get(0);
        Tool last = box.getSelected();
        assertTrue(box.select(first));
        assertFalse(box.select(first));
        box.deselect();
        assertSame(last, box.getSelected());

        // Removing a tool a second time returns false. Removing the selected tool must move the
        // selection to a different tool, and the box shrinks from three to two.
        assertTrue(box.move(first, 2));
        assertSame(first, box.get(2));
        assertTrue(box.remove(last));
        assertFalse(box.remove(last));
        assertNotSame(last, box.getSelected());
        assertEquals(2, box.size());

        // A restored box's history holds only the selected tool; removing it selects the first.
        box = restore("{pos: 1, tools: [{name: Pen, content: {w: 9, c: 0}},"
                + " {name: Eraser, content: {w: 9, c: 0}}, {name: Bucket, content: {w: 9, c: 0}}]}");
        assertTrue(box.remove(box.getSelected()));
        assertSame(box.get(0), box.getSelected());
    }
}
