/*
 * Holds the deserialized node graph of a visual CGA file and converts it into a JGraphT directed
 * graph for checking. Conversion runs in two passes: first every node becomes a vertex and is
 * indexed by id, then each node's input and output ids become edges. It rejects null nodes,
 * duplicate vertices, self-references and cycles with IllegalArgumentException.
 */
package com.esri.vcga.service.datatypes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

import org.jgrapht.alg.cycle.CycleDetector;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.graph.SimpleDirectedGraph;

public class VisualCGAGraph {

    private final int schema;

    public int getSchema() {
        return this.schema;
    }

    private final String id;

    public String getId() {
        return this.id;
    }

    private final VisualCGANode[] nodes;

    public VisualCGANode[] getNodes() {
        return this.nodes;
    }

    @JsonCreator
    public VisualCGAGraph(@JsonProperty("schema") int schema,
                          @JsonProperty("id") String id,
                          @JsonProperty("nodes") VisualCGANode[] nodes) {
        this.schema = schema;
        this.id = id;
        this.nodes = nodes;
    }

    public static SimpleDirectedGraph<VisualCGANode, DefaultEdge> convertToJGraphT(VisualCGAGraph graph) {
        SimpleDirectedGraph<VisualCGANode, DefaultEdge> jgraph = new SimpleDirectedGraph<>(DefaultEdge.class);

        HashMap<String, VisualCGANode> visualCGANodeHashMap = new HashMap<>();

        // All vertices must exist before any edge is added, which is why this is a separate first
        // pass.
        for (VisualCGANode node : graph.nodes) {
            if (node == null) {
                throw new IllegalArgumentException("null node in graph encountered");
            }

            // addVertex returns false when an equal node is already present, as judged by the
            // nodes' equals and hashCode.
            if (!jgraph.addVertex(node)) {
                throw new IllegalArgumentException("duplicate node id encountered");
            }

            visualCGANodeHashMap.put(node.getId(), node);
        }

        for (VisualCGANode node : graph.nodes) {
            if (node.getInputNodeIds() != null) {
                for (String nodeId : node.getInputNodeIds()) {
                    // Ids with no matching node are skipped silently, so a dangling reference
                    // creates no edge.
                    VisualCGANode otherNode = visualCGANodeHashMap.get(nodeId);
                    if (otherNode != null) {
                        // A link declared on both ends, as B's input and A's output, adds only one
                        // edge because a simple graph refuses parallel edges. A node naming itself
                        // makes addEdge throw, since loops are not allowed.
                        jgraph.addEdge(otherNode, node);
                    }
                }
            }

            if (node.getOutputNodeIds() != null) {
                for (String nodeId : node.getOutputNodeIds()) {
                    VisualCGANode otherNode = visualCGANodeHashMap.get(nodeId);
                    if (otherNode != null) {
                        jgraph.addEdge(node, otherNode);
                    }
                }
            }
        }

        CycleDetector<VisualCGANode, DefaultEdge> cd = new CycleDetector<>(jgraph);
        // Example: A outputs to B and B outputs to A, which gives edges A to B and B to A, a
        // cycle, so the conversion fails.
        if (cd.detectCycles()) {
            throw new IllegalArgumentException("detected cycles in graph");
        }

        return jgraph;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Node array contents, id and schema feed the hash, the same fields that equals compares.
        result = prime * result + Arrays.hashCode(this.nodes);
        result = prime * result + Objects.hash(this.id, this.schema);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        }

        VisualCGAGraph that = (VisualCGAGraph) obj;

        if (Objects.equals(this.id, that.id) &&
                Arrays.equals(this.nodes, that.nodes) &&
                this.schema == that.schema) {
            return true;
        }

        return false;
    }
}
