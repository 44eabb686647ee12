/*
 * Supplies horizontal and vertical scale factors for drawing a tool preview.
 */
package com.talnodor.sketch.tool;

public interface ToolPreviewScaleProvider {
	
	public float getToolPreviewSX();
	
	public float getToolPreviewSY();
	
}
