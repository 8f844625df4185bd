// Stand-in for the host application's scene: its selection and its view.
package com.procedural.cemodel;

import com.procedural.ceui.CEModelUI;

public class CEModel {

	private final CESelectionProvider selectionProvider = new CESelectionProvider();

	private final CEModelUI ui = new CEModelUI();

	public CESelectionProvider getSelectionProvider() {
		return selectionProvider;
	}

	public ICEModelUI getUI() {
		return ui;
	}
}
