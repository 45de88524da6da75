/*
 * Builds the format plugin list on first use and returns the first plugin that accepts a file.
 */
package com.peldevo.book.format;

import com.peldevo.book.core.filesystem.XgFile;
import com.peldevo.book.format.oeb.OEBFormatPlugin;
import com.peldevo.book.format.txt.TxtFormatPlugin;

import java.util.ArrayList;

public class PluginCollection {
	private static PluginCollection ourInstance;

	private final ArrayList<FormatPlugin> mPlugins = new ArrayList<FormatPlugin>();

	public static PluginCollection getInstance() {
		if (ourInstance == null) {
			ourInstance = new PluginCollection();
			ourInstance.mPlugins.add(new TxtFormatPlugin());
			ourInstance.mPlugins.add(new OEBFormatPlugin());
		}
		return ourInstance;
	}

	/**
	 * Returns null for a file no plugin accepts.
	 */
	public FormatPlugin getPlugin(XgFile file) {
		// Plugins are tried in insertion order, text before EPUB, so the first one to accept a
		// file wins.
		for (FormatPlugin plugin : mPlugins) {
			if (plugin.acceptsFile(file)) {
				return plugin;
			}
		}
		return null;
	}
}
