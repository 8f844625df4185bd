// Stand-in for the host application's editor helpers.
package org.corebounce.editors;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;

public final class EditorUtilities {

	private EditorUtilities() {
	}

	/**
	 * @return the workspace file the editor shows, or null
	 */
	public static IFile getIFile(IEditorPart editor) {
		return editor.getEditorInput() instanceof IFileEditorInput input ? input.getFile() : null;
	}
}
