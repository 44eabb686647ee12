/*
 * Keeps the ordered tool list and a stack of selection history, saves both as JSON in shared
 * preferences, and passes change notices on to observers. newInstance restores the saved box and
 * then appends a new tool for each registered provider that is missing from it. The mutators
 * notify only when they actually change something. The top of the stack is the current tool, and
 * neither remove nor deselect ever empties a non-empty stack.
 */
package com.talnodor.sketch.tool;

import android.content.Context;

import com.google.common.base.Strings;
import com.talnodor.sketch.view.ToolBoxView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.Stack;

import my.talnodor.common.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolBox extends Observable implements Observer {

	/**
	 * The saved form is {"pos": index of the selected tool, "tools": [{"name": provider internal
	 * name, "content": the tool's own JSON}]}.
	 */
	private static final String KEY_POS = "pos";
	private static final String KEY_TOOLS = "tools";
	
	private static final String KEY_TOOL_NAME = "name";
	private static final String KEY_TOOL_CONTENT = "content";

	private static final String PREFS_NAME = "toolBox";
	private static final String PREFS_KEY = "toolBox";
	
	/**
	 * Store the old tool, which has been selected by user recently
	 */
	private final Stack<Tool> selection;
	/**
	 * Keep track of the order of the tools
	 */
	private final ArrayList<Tool> tools;
	
	private final ToolBoxView toolboxView;
	
	private ToolBox(ToolBoxView toolboxView) {
		tools = new ArrayList<Tool>();
		selection = new Stack<Tool>();
		this.toolboxView = toolboxView;
	}

	public static ToolBox newInstance(Context context, ToolBoxView toolboxView) {
		String json = SharedPreferencesHelper.getString(context, 
				PREFS_NAME, PREFS_KEY, "");
		ToolBox toolBox = null;
		if (!Strings.isNullOrEmpty(json)) {
			try {
				toolBox = valueOf(new JSONObject(json), toolboxView);
			} catch (JSONException e) {
			} catch (IndexOutOfBoundsException e) {
				// No saved tool has a registered provider, so there is none to select.
			}
		}
		// A missing or unparsable save, or one with no loadable tool, leaves this null, so an
		// empty box is used instead.
		if (toolBox == null) {
			toolBox = new ToolBox(toolboxView);
		}
		
		// Mechanism for tool toolBox migration
		Collection<ToolProvider> providers = ToolFactory.getAllProviders();
		Collection<String> names = new LinkedList<String>();

		for (Tool tool : toolBox.tools) {
			names.add(tool.getProvider().getInternalName());
		}
		
		// Each missing provider goes through add, which also selects it. For example, if pen and
		// eraser were saved and bucket is registered, bucket is appended and becomes selected.
		// Providers are visited in HashMap order.
		for (ToolProvider provider : providers) {
			if (!names.contains(provider.getInternalName())) {
				toolBox.add(ToolFactory.create(toolBox, provider.getInternalName()));
			}
		}
		
		return toolBox;
	}
	
	public void save(Context context) {
		String json = toJSONObject().toString();
  		SharedPreferencesHelper.putString(context, PREFS_NAME, 
  				PREFS_KEY, json);
	}
	
	/**
	 * Tools are appended directly rather than through add, so no notices are sent and only the
	 * saved tool enters the history.
	 */
	private static ToolBox valueOf(JSONObject jo, ToolBoxView toolboxView) throws JSONException {
		ToolBox toolbox = new ToolBox(toolboxView);
		int pos = jo.getInt(KEY_POS);
		JSONArray jaTools = jo.getJSONArray(KEY_TOOLS);
		for (int i = 0; i < jaTools.length(); i++) {
			JSONObject joTool = ((JSONObject) jaTools.get(i));
			
			String name = joTool.getString(KEY_TOOL_NAME);
			JSONObject content = joTool.getJSONObject(KEY_TOOL_CONTENT);
		
			Tool tool = ToolFactory.create(toolbox, name);
			// Skipping an unknown name shifts the later indexes, so the saved pos can end up
			// pointing at a different tool.
			if (tool == null) {
				continue;
			}
			tool.load(content);
			toolbox.tools.add(tool);
			tool.addObserver(toolbox);
		}
		Tool tool;
		try {
			tool = toolbox.tools.get(pos);
		} catch (IndexOutOfBoundsException ioob) {
			// select first tool instead
			tool = toolbox.tools.get(0);
		}
		toolbox.selection.push(tool);
		return toolbox;
	}
	
	private JSONObject toJSONObject() {
		try {
			JSONObject jo = new JSONObject();
			// This is the selected tool's index in the list, found with indexOf.
			int pos = getPos();
			jo.put(KEY_POS, pos);
			JSONArray jaTools = new JSONArray();
			for (Tool tool : tools) {
				JSONObject joTool = new JSONObject();
				joTool.put(KEY_TOOL_NAME, tool.getProvider().getInternalName());
				joTool.put(KEY_TOOL_CONTENT, tool.toJSONObject());
				jaTools.put(joTool);
			}
			jo.put(KEY_TOOLS, jaTools);
			return jo;
		} catch (JSONException e) {
			return null;
		}
	}
	
	/**
	 * Add a tool at the end of the toolbox and select it.
	 * Nothing is added if the tool already exists in the toolbox.
	 * 
	 * @param tool
	 * @return Whether the tool is added or not.
	 */
	public boolean add(Tool tool) {
		boolean success;
		if (tools.contains(tool)) {
			success = false;
		} else {
			success = tools.add(tool);
		}
		if (success) {
			selection.push(tool);
			tool.addObserver(this);
			setChanged();
			notifyObservers();
		}
		return success;
	}
	
	/**
	 * pos is the index after the tool has been taken out. For example, with [A, B, C], move(A, 2)
	 * gives [B, C, A]. Asking for the tool's current position returns false and sends no notice.
	 */
	public boolean move(Tool tool, int pos) {
		boolean success = false;
		int oldPos = tools.indexOf(tool);
		if (oldPos >= 0 && oldPos != pos) {
			tools.remove(oldPos);
			tools.add(pos, tool);
			success = true;
			setChanged();
			notifyObservers();
		}
		return success;
	}
	
	public boolean remove(Tool tool) {
		boolean success = false;
		// The last remaining tool is never removed.
		if (tools.size() > 1) {
			success = tools.remove(tool);
			if (success) {
				// Every copy of the tool in the history is removed, so deselect cannot go back to
				// it.
				selection.removeAll(Arrays.asList(tool));
				// A history of only that tool falls back to the first tool, so one stays selected.
				if (selection.isEmpty()) {
					selection.push(tools.get(0));
				}
				setChanged();
				notifyObservers();
			}
		}
		return success;
	}

	public boolean select(Tool tool) {
		boolean success = false;
		if (tools.contains(tool)) {
			// Selecting the tool that is already current pushes nothing and returns false.
			if (getSelected() != tool) {
				selection.push(tool);
				setChanged();
				notifyObservers();
				success = true;
			}
		}
		return success;
	}

	public Tool getSelected() {
		return selection.peek();
	}

	private int getPos() {
		Tool tool = getSelected();
		return tools.indexOf(tool);
	}

	public void deselect() {
		// The bottom entry is always kept. For example, a history of [A, B, A] pops back to B, and
		// [A] stays as it is.
		if (selection.size() > 1) {
			selection.pop();
			setChanged();
			notifyObservers();
		}
	}

	/**
	 * Any change to a held tool is re-announced as a change to the box.
	 */
	@Override
	public void update(Observable observable, Object data) {
		setChanged();
		notifyObservers();
	}

	public int size() {
		return tools.size();
	}

	public Tool get(int pos) {
		return tools.get(pos);
	}
	
	public ToolBoxView getToolBoxView() {
		return toolboxView;
	}

}
