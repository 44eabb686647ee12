/*
 * Maps an Android intent action string to one of five open modes, with the pick, get-content and
 * image-capture actions all sharing GET_CONTENT.
 */
package com.talnodor.sketch.intent;

import android.content.Intent;
import android.provider.MediaStore;

public enum OpenMode {
    EDIT, GET_CONTENT, MAIN, SEND, VIEW;
    /**
     * The action must be non-null, since equals is called on it; any action not listed throws a
     * RuntimeException instead of falling back to a default.
     */
    public static OpenMode fromIntentAction(String action) {
        if (action.equals(Intent.ACTION_MAIN)) {
            return MAIN;
        } else if (action.equals(Intent.ACTION_GET_CONTENT)
                || action.equals(Intent.ACTION_PICK)
                || action.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
            return GET_CONTENT;
        } else if (action.equals(Intent.ACTION_EDIT)) {
            return EDIT;
        } else if (action.equals(Intent.ACTION_VIEW)) {
            return VIEW;
        } else if (action.equals(Intent.ACTION_SEND)) {
            return SEND;
        } else {
            throw new RuntimeException("unsupported action");
        }
    }
}
