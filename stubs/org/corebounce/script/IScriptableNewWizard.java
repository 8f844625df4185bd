// Stand-in for the host application's scriptable new-wizard type.
package org.corebounce.script;

import org.eclipse.ui.INewWizard;

public interface IScriptableNewWizard extends IScriptableWizard, INewWizard {

	boolean canHandle(String mimeType);
}
