// Stand-in for the host application's 3D renderer: the edit-mode alpha it is given is kept and printed.
package com.esri.prt.clients.ce;

public class NativeRender {

	public enum Decorations {
		S_SCOPE, LE_SELECTION
	}

	private float editModelAlpha = 1f;

	public void setRendererEditModelAlpha(float alpha) {
		editModelAlpha = alpha;
		System.out.println("[renderer] edit-mode alpha " + alpha);
	}

	public float getRendererEditModelAlpha() {
		return editModelAlpha;
	}
}
