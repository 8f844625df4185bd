// Stand-in for the host application's workbench helpers.
package org.corebounce.ui;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public final class WorkbenchUtilities {

	private WorkbenchUtilities() {
	}

	/**
	 * @return the active shell, else any shell when asked for one, or null
	 */
	public static Shell getActiveShell(boolean orAnyShell) {
		Shell shell = Display.getDefault().getActiveShell();
		Shell[] shells = Display.getDefault().getShells();
		return shell == null && orAnyShell && shells.length > 0 ? shells[0] : shell;
	}
}
