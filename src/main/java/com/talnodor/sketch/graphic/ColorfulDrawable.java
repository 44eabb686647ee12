package com.talnodor.sketch.graphic;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * <p>The colorful drawable, set the color by call {@link #setColor(int)}.
 * If the color is 0, then the original color is demonstrated.
 */
public class ColorfulDrawable {
    /**
     * The drawable to be rendered.
     */
    private final Drawable drawable;

    /**
     * The layers of drawable that can be colored.
     */
    private final int[] colorfulLayers;

    /**
     * @param layers a list of layers whose color to be set
     */
    public ColorfulDrawable(LayerDrawable drawable, int... layers) {
        this.drawable = drawable;
        this.colorfulLayers = layers;
    }

    public ColorfulDrawable(Drawable drawable) {
        this.drawable = drawable;
        // An array of one zero makes the loop run once; the index is unused when the drawable is
        // not a LayerDrawable.
        this.colorfulLayers = new int[1];
    }

    public Drawable asDrawable() {
        return drawable;
    }

    /**
     * Set the color of the specified layers, if the drawable is not an instance
     * of {@link LayerDrawable}, then set the color of whole drawable.
     * @param color the color to be set, 0 means clear the color
     */
    public void setColor(int color) {
        Drawable d;
        // With an empty layers array setColor does nothing.
        for (int i : this.colorfulLayers) {
            if (drawable instanceof LayerDrawable) {
                d = ((LayerDrawable)drawable).getDrawable(i);
            } else {
                d = drawable;
            }
            // 0 clears the filter, so transparent black cannot be applied as a tint.
            if (color == 0) {
                d.clearColorFilter();
            } else {
                // MULTIPLY scales the layer's colors by this color, so it can darken but never
                // lighten.
                d.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            }
        }
    }
}
