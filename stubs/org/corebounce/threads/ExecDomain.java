// Stand-in for the host application's execution domains: the SWT thread.
package org.corebounce.threads;

import org.eclipse.swt.widgets.Display;

public enum ExecDomain {
	SWT;

	public void schedule(Runnable runnable, Exec exec) {
		if (exec == Exec.ASYNC) {
			Display.getDefault().asyncExec(runnable);
		} else if (EXE.isSWTThread()) {
			runnable.run();
		} else {
			Display.getDefault().syncExec(runnable);
		}
	}
}
