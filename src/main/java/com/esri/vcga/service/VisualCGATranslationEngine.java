/*
 * Translates a Visual CGA graph into CGA text by converting it to a JGraphT directed graph and
 * visiting nodes in topological order with one shared builder.
 */
package com.esri.vcga.service;

import com.esri.vcga.Activator;
import com.esri.vcga.service.datatypes.VisualCGAGraph;
import com.esri.vcga.service.datatypes.VisualCGANode;

import org.corebounce.rcp.Log;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.graph.SimpleDirectedGraph;
import org.jgrapht.traverse.TopologicalOrderIterator;

public class VisualCGATranslationEngine {

	private static final Log log = Activator.getDefault().log;
	
	public VisualCGATranslationEngine() {
	}

	public static VisualCGATranslationResult translate(VisualCGAGraph graph) {
		
		try {
		
			SimpleDirectedGraph<VisualCGANode, DefaultEdge> jgraphGraph = VisualCGAGraph.convertToJGraphT(graph);
			
			// Topological order visits every node after all of its predecessors, so text a node
			// depends on is already emitted.
			TopologicalOrderIterator<VisualCGANode, DefaultEdge> tsiter = new TopologicalOrderIterator<VisualCGANode, DefaultEdge>(jgraphGraph);
		
			VisualCGATranslationBuilder builder = new VisualCGATranslationBuilder(graph);
			
			while (tsiter.hasNext()) {
				VisualCGANode n = tsiter.next();
				n.visit(builder);
			}
			
			return new VisualCGATranslationResult(graph.getId(), builder.toString());
		}
		catch(IllegalArgumentException ex) {
			log.severe(null, ex);
			return new VisualCGATranslationResult(graph.getId(), "import vcga:\"ERROR\"");
		}
	}
	
}
