// Stand-in for the host application's file handle: a workspace file, equal for the same file.
package org.corebounce.io;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

public record XFile(IFile file) {

	public static XFile get(IFile file) {
		return new XFile(file);
	}

	public IPath getFullPath() {
		return file.getFullPath();
	}
}
