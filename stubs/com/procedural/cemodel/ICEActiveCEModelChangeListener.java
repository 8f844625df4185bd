// Stand-in for the host application's listener to the active scene.
package com.procedural.cemodel;

public interface ICEActiveCEModelChangeListener {

	void activeModelChanged(CEModel prevModel, CEModel newActiveModel);
}
