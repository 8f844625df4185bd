// Stand-in for the host application's workspace dialogs: a plain dialog where the user types a workspace path.
package org.corebounce.ui;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class WorkspaceContainerDialog extends Dialog {

	private final String title;

	private String path;

	public WorkspaceContainerDialog(Shell shell, IContainer root, IContainer initial, boolean showFiles, String title) {
		this(shell, title, initial != null ? initial.getFullPath().toString() : "");
	}

	protected WorkspaceContainerDialog(Shell shell, String title, String path) {
		super(shell);
		this.title = title;
		this.path = path;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		new Label(area, SWT.NONE).setText("Workspace path:");
		Text text = new Text(area, SWT.BORDER | SWT.SINGLE);
		text.setLayoutData(new GridData(400, SWT.DEFAULT));
		text.setText(path);
		text.addModifyListener(e -> path = text.getText());
		return area;
	}

	/**
	 * @return the path the user typed
	 */
	public Object[] getResult() {
		return new Object[] { new Path(path) };
	}
}
