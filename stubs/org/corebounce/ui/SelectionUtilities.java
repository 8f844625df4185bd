// Stand-in for the host application's selection helpers.
package org.corebounce.ui;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public final class SelectionUtilities {

	private SelectionUtilities() {
	}

	/**
	 * @return the first element of the selection as the type, or null
	 */
	public static <T> T firstElement(ISelection selection, Class<T> type) {
		if (selection instanceof IStructuredSelection s && !s.isEmpty()) {
			return Adapters.adapt(s.getFirstElement(), type);
		}
		return null;
	}
}
