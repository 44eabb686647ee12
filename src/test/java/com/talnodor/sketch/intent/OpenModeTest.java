/*
 * Checks that OpenMode.fromIntentAction maps both pick and image capture to GET_CONTENT and send
 * to SEND, and that it throws a RuntimeException for an action it does not handle, such as delete.
 */
package com.talnodor.sketch.intent;

import static org.junit.Assert.*;

import android.content.Intent;
import android.provider.MediaStore;

import org.junit.Test;

public class OpenModeTest {
    @Test
    public void pickAndCaptureAreGetContentAndAnUnknownActionIsRefused() {
        assertEquals(OpenMode.GET_CONTENT, OpenMode.fromIntentAction(Intent.ACTION_PICK));
        assertEquals(OpenMode.GET_CONTENT, OpenMode.fromIntentAction(MediaStore.ACTION_IMAGE_CAPTURE));
        assertEquals(OpenMode.SEND, OpenMode.fromIntentAction(Intent.ACTION_SEND));
        try {
            OpenMode.fromIntentAction(Intent.ACTION_DELETE);
            fail();
        } catch (RuntimeException expected) {
        }
    }
}
