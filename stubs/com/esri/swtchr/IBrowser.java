// Stand-in for the host application's browser type: the SWT widget that shows a page.
package com.esri.swtchr;

import org.eclipse.swt.widgets.Control;

public interface IBrowser {

	Control getWidget();
}
