// Stand-in for the host application's generation progress: the monitor shape generation reports to.
package com.procedural.ceui.commands;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public final class GenerateSpinningWheel {

	private GenerateSpinningWheel() {
	}

	public static IProgressMonitor startSpinningWheelOfDeath() {
		return new NullProgressMonitor();
	}
}
