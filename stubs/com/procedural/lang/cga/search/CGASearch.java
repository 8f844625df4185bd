// Stand-in for the host application's rule-file search.
package com.procedural.lang.cga.search;

import java.util.Set;

import org.corebounce.rcp.Log;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

public final class CGASearch {

	private CGASearch() {
	}

	/**
	 * Adds every .cga file below the container.
	 */
	public static void findAllCGAFiles(IContainer container, Set<IFile> out) {
		if (!container.exists()) {
			return;
		}
		try {
			container.accept(r -> {
				if (r instanceof IFile f && "cga".equals(f.getFileExtension())) {
					out.add(f);
				}
				return true;
			});
		} catch (CoreException e) {
			Log.get(container).warning(e);
		}
	}
}
