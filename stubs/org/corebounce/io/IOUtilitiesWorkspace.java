// Stand-in for the host application's workspace I/O helpers.
package org.corebounce.io;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

public final class IOUtilitiesWorkspace {

	private IOUtilitiesWorkspace() {
	}

	public static byte[] readFully(IFile file) throws CoreException, IOException {
		try (InputStream in = file.getContents(true)) {
			return in.readAllBytes();
		}
	}
}
