// Stand-in for the host application's shape generation: the procedural runtime is not rebuilt, each shape it is
// asked to generate again is counted and printed.
package com.procedural.cga;

import com.esri.prt.clients.ce.IDerivable;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public final class CGAUtilities {

	private CGAUtilities() {
	}

	/**
	 * @return the derivables among the objects
	 */
	public static List<IDerivable> findDerivables(Object[] objects) {
		List<IDerivable> derivables = new ArrayList<>();
		for (Object o : objects) {
			UIDerivationContext dc = UIDerivationContext.fromObject(o);
			if (dc != null) {
				derivables.add(dc.getDerivable());
			}
		}
		return derivables;
	}

	public static void deriveMultiple(IProgressMonitor monitor, IDerivable[] derivables) {
		monitor.beginTask("Generating", derivables.length);
		for (IDerivable derivable : derivables) {
			if (derivable instanceof UIDerivationContext dc) {
				dc.generations++;
				System.out.println("[scene] generated " + dc.getName() + " with " + dc.getRuleBase());
			}
			monitor.worked(1);
		}
		monitor.done();
	}
}
