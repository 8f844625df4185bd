// Stand-in for the host application's renderable derivation context: a shape whose generated parts can be decorated.
package com.esri.prt.clients.ce;

import java.util.Map;
import java.util.Set;

public interface IRenderableDerivationContext {

	/**
	 * @param perDecorationsTreekeys the tree keys of the shapes to draw with each decoration, or null for none
	 */
	void setPerDecorationsTreekeys(Map<NativeRender.Decorations, Set<String>> perDecorationsTreekeys);
}
