// Stand-in for the host application's scene view: its renderer.
package com.procedural.ceui;

import com.esri.prt.clients.ce.NativeRender;
import com.procedural.cemodel.ICEModelUI;

public class CEModelUI implements ICEModelUI {

	private final NativeRender nativeRender = new NativeRender();

	public NativeRender getNativeRender() {
		return nativeRender;
	}
}
