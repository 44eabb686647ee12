/*
 * Static registry that maps each internal name to its provider. It is filled in the class
 * initializer with the eraser, pen and bucket, and it creates tools by name.
 */
package com.talnodor.sketch.tool;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ToolFactory {

	private static Map<String, ToolProvider> providers;

	static {
		providers = new HashMap<String, ToolProvider>();
		register(Eraser.PROVIDER);
		register(Pen.PROVIDER);
		register(Bucket.PROVIDER);
	}

	public static Tool create(ToolBox toolbox, String name) {
		ToolProvider provider = providers.get(name);
		// An unknown name gives null, and ToolBox.valueOf skips such entries.
		return provider != null ? provider.newInstance(toolbox) : null;
	}

	public static void register(ToolProvider provider) {
		// Registering a name that is already present replaces the earlier provider.
		providers.put(provider.getInternalName(), provider);
	}
	
	public static Collection<ToolProvider> getAllProviders() {
		return providers.values();
	}

}
