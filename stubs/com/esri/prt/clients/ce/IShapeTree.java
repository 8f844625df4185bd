// Stand-in for the host application's shape tree: the shapes a rule generated from a shape, with their rule signatures.
package com.esri.prt.clients.ce;

import java.util.ArrayList;
import java.util.List;

public interface IShapeTree {

	interface IShapeTreeNode {

		String getFullSignature();

		IShapeTreeNode getParent();

		List<IShapeTreeNode> getChildren();

		String getTreeKey();
	}

	/**
	 * A shape of the tree, as the host's runtime hands it over.
	 */
	class Node implements IShapeTreeNode {

		private final String treeKey;

		private final String fullSignature;

		private final Node parent;

		private final List<IShapeTreeNode> children = new ArrayList<>();

		public Node(String treeKey, String fullSignature, Node parent) {
			this.treeKey = treeKey;
			this.fullSignature = fullSignature;
			this.parent = parent;
			if (parent != null) {
				parent.children.add(this);
			}
		}

		@Override
		public String getFullSignature() {
			return fullSignature;
		}

		@Override
		public IShapeTreeNode getParent() {
			return parent;
		}

		@Override
		public List<IShapeTreeNode> getChildren() {
			return children;
		}

		@Override
		public String getTreeKey() {
			return treeKey;
		}
	}
}
