/*
 * Creates one kind of tool. Its internal name is both the registry key and the saved JSON name.
 */
package com.talnodor.sketch.tool;

public interface ToolProvider {
	
	public String getInternalName();
	
	public Tool newInstance(ToolBox toolbox);
	
	public int getExternalNameResId();
	
	public int getIconDrawableId();
	
}
