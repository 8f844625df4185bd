// Stand-in for the host application's merged async execution: calls made before it ran run it once.
package org.corebounce.ui;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.widgets.Display;

public abstract class SWTAsyncExecOnce {

	private final AtomicBoolean pending = new AtomicBoolean();

	public abstract void runOnSWTThread();

	public void asyncExec() {
		if (pending.compareAndSet(false, true)) {
			Display.getDefault().asyncExec(() -> {
				pending.set(false);
				runOnSWTThread();
			});
		}
	}
}
