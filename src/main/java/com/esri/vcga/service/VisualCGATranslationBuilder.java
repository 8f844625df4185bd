/*
 * Collects the CGA text produced while graph nodes are visited, and gives visitors lookup of nodes
 * by id and of the attribute names the graph defines.
 */
package com.esri.vcga.service;

import com.esri.vcga.service.datatypes.VisualCGAAttrValueNode;
import com.esri.vcga.service.datatypes.VisualCGAGraph;
import com.esri.vcga.service.datatypes.VisualCGANode;

import java.util.HashMap;
import java.util.HashSet;

public class VisualCGATranslationBuilder {

	private final StringBuilder cgaStringBuilder;
	private final HashMap<String, VisualCGANode> nodeMap;
	private final HashSet<String> attributeNames;
	
	public VisualCGATranslationBuilder(VisualCGAGraph graph) {
		cgaStringBuilder = new StringBuilder();
		
		nodeMap = new HashMap<String, VisualCGANode>();
		for (VisualCGANode n : graph.getNodes()) {
			nodeMap.put(n.getId(), n);
		}
		
		attributeNames = new HashSet<>();
		
		for (VisualCGANode n : graph.getNodes()) {
			// Exact class match: subclasses of VisualCGAAttrValueNode do not add names, nor do
			// nodes whose name is null.
			if (n.getClass() == VisualCGAAttrValueNode.class) {
				String attrName = ((VisualCGAAttrValueNode)n).getName();
				
				if (attrName != null)
					attributeNames.add(attrName);
			}
		}
	}
	
	public void append(String s) {
		cgaStringBuilder.append(s);
	}
	
	public void appendLine(String s) {
		// Uses the platform line separator, so the generated CGA differs between operating
		// systems.
		cgaStringBuilder.append(s + System.lineSeparator());
	}
	
	public VisualCGANode getNode(String nodeId) {
		VisualCGANode n = nodeMap.get(nodeId);
		// Thrown for an unknown id; the translation engine catches it and writes a placeholder CGA
		// instead.
		if (n==null)
			throw new IllegalArgumentException("Node with id " + nodeId + " does not exist in graph");
		return n;
	}
	
	public boolean hasAttribute(String attrName) {
		return attributeNames.contains(attrName);
	}
	
	@Override
	public String toString() {
		return cgaStringBuilder.toString();
	}
	
}
