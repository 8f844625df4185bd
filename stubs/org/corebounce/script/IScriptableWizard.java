// Stand-in for the host application's scriptable wizard type.
package org.corebounce.script;

import org.eclipse.jface.viewers.ISelection;

public interface IScriptableWizard {

	ISelection getSelection();
}
