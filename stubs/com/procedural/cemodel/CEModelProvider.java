// Stand-in for the host application's scene provider: the host sets the current scene, its listeners are told.
package com.procedural.cemodel;

import org.eclipse.core.runtime.ListenerList;

public class CEModelProvider {

	private static final CEModelProvider DEFAULT = new CEModelProvider();

	private final ListenerList<ICEActiveCEModelChangeListener> listeners = new ListenerList<>();

	private CEModel currentModel;

	public static CEModelProvider getDefault() {
		return DEFAULT;
	}

	public CEModel getCurrentModel() {
		return currentModel;
	}

	public void setCurrentModel(CEModel model) {
		CEModel prevModel = currentModel;
		currentModel = model;
		for (ICEActiveCEModelChangeListener l : listeners) {
			l.activeModelChanged(prevModel, model);
		}
	}

	public void addActiveCEModelChangedListener(ICEActiveCEModelChangeListener l) {
		listeners.add(l);
	}

	public void removeActiveCEModelChangedListener(ICEActiveCEModelChangeListener l) {
		listeners.remove(l);
	}
}
