/*
 * Abstract base for a drawing tool held in a ToolBox. Subclasses supply the icons, touch
 * listeners, color, size, config view and JSON state, and this class keeps the link back to the
 * box. A ToolBox registers itself as an observer of each tool it holds. getContext goes from the
 * tool to its ToolBox and then to that box's view, so it needs a box that has a view.
 */
package com.talnodor.sketch.tool;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.talnodor.sketch.view.ToolBoxView;
import com.talnodor.sketch.view.touchlistener.BaseTouchListener;

import java.util.List;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Tool extends Observable {

	private ToolBox toolBox;

	public Tool(ToolBox toolBox) {
		this.toolBox = toolBox;
	}

	public abstract Drawable getIconDrawable();
	
	public abstract Drawable getPreviewDrawable();

	public abstract List<BaseTouchListener> getTouchListeners();
	
	public void setToolBox(ToolBox toolBox) {
		this.toolBox = toolBox;
	}
	
	public ToolBox getToolBox() {
		return toolBox;
	}

	/**
	 * ToolBox calls these two to restore and save the tool's own state, which is stored under the
	 * content key of the tool's entry.
	 */
	abstract void load(JSONObject jo) throws JSONException;

	abstract JSONObject toJSONObject();
	
	public abstract ToolProvider getProvider();
	
	/**
	 * Both default to true, so a subclass overrides them only to opt out of color or size.
	 */
	public boolean colorful() {
		return true;
	}
	
	public boolean resizable() {
		return true;
	}

	public abstract void setColor(int color);
	
	public abstract int getColor();

	public abstract void setSize(float size);
	
	public abstract float getSize();

	public abstract View getAttributeConfigView(Context context);
	
	public void onAttributeConfigViewShown(boolean shown) {
		
	}
	
	public ToolBoxView getToolBoxView() {
		return getToolBox().getToolBoxView();
	}
	
	public Context getContext() {
		return getToolBoxView().getContext();
	}

}
