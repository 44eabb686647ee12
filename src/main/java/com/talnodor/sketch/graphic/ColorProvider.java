package com.talnodor.sketch.graphic;

public interface ColorProvider {

    /**
     * Get the color at the point.
     */
    public int getColor(float x, float y);
}
