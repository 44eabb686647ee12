/*
 * Checks that ReplaceCommand and CommandGroup change a GroupOfActivePicture's child list when
 * finish() is called, and that undo and redo restore or reapply exactly that list. The group case
 * needs the group to undo its commands newest first, because each later command's indexes refer to
 * the list as the earlier commands left it.
 */
package com.talnodor.sketch.command;

import static org.junit.Assert.*;

import android.content.Context;

import com.talnodor.sketch.graphic.ActivePicture;
import com.talnodor.sketch.graphic.GroupOfActivePicture;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommandTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds count distinct pictures with the given parent but does not add them to its children,
     * so each test controls the list itself and can compare it by identity.
     */
    private ActivePicture[] pictures(GroupOfActivePicture parent, int count) {
        ActivePicture[] pictures = new ActivePicture[count];
        for (int i = 0; i < count; i++) {
            pictures[i] = new GroupOfActivePicture(context, parent);
        }
        return pictures;
    }

    @Test
    public void replaceIsUndoneAndRedoneAndAGroupUndoesNewestFirst() {
        GroupOfActivePicture parent = new GroupOfActivePicture(context, null);
        ActivePicture[] abc = pictures(parent, 3);
        ActivePicture[] xy = pictures(parent, 2);
        parent.getChildren().addAll(Arrays.asList(abc));

        // Indexes 1 to 3 act as a half-open range here: on [a, b, c], b and c are removed and x0
        // is put in their place, giving [a, x0].
        ReplaceCommand replace = new ReplaceCommand(parent, 1, 3, xy[0]);
        replace.finish();
        assertTrue(replace.canRevert());
        assertEquals(Arrays.asList(abc[0], xy[0]), parent.getChildren());
        replace.undo();
        assertEquals(Arrays.asList(abc), parent.getChildren());
        replace.redo();
        assertEquals(Arrays.asList(abc[0], xy[0]), parent.getChildren());
        // This undo puts the list back to [a, b, c] so the group below starts from the original
        // children.
        replace.undo();

        CommandGroup group = new CommandGroup();
        assertFalse(group.canRevert());
        // Applied in order, the empty range at 0 inserts x0 to give [x0, a, b, c], and the range 1
        // to 2 then replaces a with x1. Undoing the insert first would shift the list, so the
        // change's index 1 would no longer point at x1.
        Command insert = new ReplaceCommand(parent, 0, 0, xy[0]);
        Command change = new ReplaceCommand(parent, 1, 2, xy[1]);
        group.add(insert);
        group.add(change);
        group.finish();
        assertTrue(group.canRevert());
        assertEquals(Arrays.asList(xy[0], xy[1], abc[1], abc[2]), parent.getChildren());
        group.undo();
        assertEquals(Arrays.asList(abc), parent.getChildren());
        group.redo();
        assertEquals(Arrays.asList(xy[0], xy[1], abc[1], abc[2]), parent.getChildren());

        // An empty range with nothing to put in changes nothing, so the command reports that it
        // has nothing to revert.
        assertFalse(new ReplaceCommand(parent, 1, 1).canRevert());
    }
}
