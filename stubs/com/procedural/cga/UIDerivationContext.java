// Stand-in for the host application's shape in the scene: its rule, its shape tree (given by the host, the
// procedural runtime is not rebuilt) and the decorations it is given, kept and printed.
package com.procedural.cga;

import com.esri.prt.clients.ce.IDerivable;
import com.esri.prt.clients.ce.IRenderableDerivationContext;
import com.esri.prt.clients.ce.IShapeTree;
import com.esri.prt.clients.ce.NativeRender;

import java.util.Map;
import java.util.Set;

public class UIDerivationContext implements IRenderableDerivationContext, IDerivable {

	private final String name;

	private final String ruleBase;

	private final boolean deriveAutomatically;

	private final IShapeTree.IShapeTreeNode shapeTreeRoot;

	private Map<NativeRender.Decorations, Set<String>> perDecorationsTreekeys;

	int generations;

	public UIDerivationContext(String name, String ruleBase, boolean deriveAutomatically, IShapeTree.IShapeTreeNode shapeTreeRoot) {
		this.name = name;
		this.ruleBase = ruleBase;
		this.deriveAutomatically = deriveAutomatically;
		this.shapeTreeRoot = shapeTreeRoot;
	}

	/**
	 * @return the shape an object of the scene is, or null
	 */
	public static UIDerivationContext fromObject(Object o) {
		return o instanceof UIDerivationContext dc ? dc : null;
	}

	public String getName() {
		return name;
	}

	public boolean hasRenderHandle() {
		return shapeTreeRoot != null;
	}

	public IDerivable getDerivable() {
		return this;
	}

	public IShapeTree.IShapeTreeNode getShapeTreeRoot() {
		return shapeTreeRoot;
	}

	@Override
	public boolean getDeriveAutomatically() {
		return deriveAutomatically;
	}

	@Override
	public String getRuleBase() {
		return ruleBase;
	}

	@Override
	public void setPerDecorationsTreekeys(Map<NativeRender.Decorations, Set<String>> perDecorationsTreekeys) {
		this.perDecorationsTreekeys = perDecorationsTreekeys;
		System.out.println("[scene] " + name + " decorations " + perDecorationsTreekeys);
	}

	public Map<NativeRender.Decorations, Set<String>> getPerDecorationsTreekeys() {
		return perDecorationsTreekeys;
	}

	/**
	 * @return how often the shape was generated again
	 */
	public int getGenerations() {
		return generations;
	}
}
