// Stand-in for the host application's control decorations: the texts of common controls.
package org.corebounce.caf;

public final class ControlDecorations {

	public static final String BROWSE = "Browse...";

	private ControlDecorations() {
	}
}
