/*
 * Plugin activator that keeps a shared instance in a static field; each constructor call replaces
 * it and creates that instance's log.
 */
package com.esri.vcga;

import org.corebounce.rcp.IDUtilities;
import org.corebounce.rcp.Log;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class Activator extends AbstractUIPlugin {

	public static final String ID = IDUtilities.id(Activator.class);
	private static Activator plugin;
	public Log log;

	public Activator() {
		log = Log.get(this);
		setPlugin(this);
	}

	/**
	 * When no instance exists yet, one is constructed here, which registers itself, so callers
	 * never receive null.
	 */
	public static Activator getDefault() {
		if(plugin == null) {
			System.err.println(Activator.class.getName() + ".getDefault() called before plugin initialization.");
			setPlugin(new Activator());
		}
		return plugin;
	}

	private static void setPlugin(Activator plugin) {
		Activator.plugin = plugin;
	}

}
