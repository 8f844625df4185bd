// Stand-in for the host application's save dialogs.
package org.corebounce.ui;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public final class FileSaveDialogs {

	private FileSaveDialogs() {
	}

	/**
	 * @return 0 to go on (no such file, or the user agreed to overwrite it), 1 else
	 */
	public static int promptForOverwrite(Shell shell, File file, String title) {
		if (!file.exists() || MessageDialog.openQuestion(shell, title, file.getName() + " already exists. Overwrite it?")) {
			return 0;
		}
		return 1;
	}
}
