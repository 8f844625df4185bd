// Stand-in for the host application's UI plug-in: its id.
package com.procedural.ceui;

public final class Activator {

	public static final String ID = "com.procedural.ceui";

	private Activator() {
	}
}
