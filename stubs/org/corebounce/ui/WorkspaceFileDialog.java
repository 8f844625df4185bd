// Stand-in for the host application's workspace file dialog: the user types a workspace path.
package org.corebounce.ui;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class WorkspaceFileDialog extends WorkspaceContainerDialog {

	private final IContainer root;

	private final String[] extensions;

	public WorkspaceFileDialog(Shell shell, int style, String title, IContainer root, IFile initial, String[] extensions) {
		super(shell, title, initial != null ? initial.getFullPath().toString() : root.getFullPath().toString());
		this.root = root;
		this.extensions = extensions;
	}

	/**
	 * @return the file the user chose (with the first extension when none was typed), or null
	 */
	public Object getSingleResult() {
		IPath path = (IPath) getResult()[0];
		if (getReturnCode() != Window.OK || path.segmentCount() < 2) {
			return null;
		}
		if (path.getFileExtension() == null) {
			path = path.addFileExtension(extensions[0]);
		}
		return root.getWorkspace().getRoot().getFile(path);
	}
}
