// Stand-in for the host application's guarded runnable: what the work throws is logged.
package org.corebounce.ui;

import org.corebounce.rcp.Log;
import org.eclipse.ui.IWorkbenchPart;

public abstract class GuardedRunnable implements Runnable {

	public GuardedRunnable() {
	}

	public GuardedRunnable(IWorkbenchPart[] parts) {
	}

	protected abstract void runGuarded() throws Throwable;

	@Override
	public final void run() {
		try {
			runGuarded();
		} catch (Throwable t) {
			Log.get(this).severe(null, t);
		}
	}
}
