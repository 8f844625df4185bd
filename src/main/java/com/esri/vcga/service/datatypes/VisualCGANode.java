package com.esri.vcga.service.datatypes;

import com.esri.vcga.service.VisualCGATranslationBuilder;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;
import java.util.Set;

/**
 * The "type" property picks the subclass when a graph is read. The names must match what the page
 * sends, such as "attrValue" or "component".
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({ @JsonSubTypes.Type(value = VisualCGAValueNode.class, name = "value"),
		@JsonSubTypes.Type(value = VisualCGAAttrValueNode.class, name = "attrValue"),
		@JsonSubTypes.Type(value = VisualCGAExtensionNode.class, name = "extension"),
		@JsonSubTypes.Type(value = VisualCGAComponentNode.class, name = "component"),
		@JsonSubTypes.Type(value = VisualCGAShapeNode.class, name = "shape"),
		@JsonSubTypes.Type(value = VisualCGAFilterNode.class, name = "filter"),
		@JsonSubTypes.Type(value = VisualCGAConditionalFlowControlNode.class, name = "conditional"),
		@JsonSubTypes.Type(value = VisualCGACheckboxSwitchNode.class, name = "checkboxSwitch"),
		@JsonSubTypes.Type(value = VisualCGARadioSwitchNode.class, name = "radioSwitch") })
public abstract class VisualCGANode {

	/**
	 * Map key in the node collection
	 */
	private final String id;

	/**
	 * Label to display
	 */
	private final String name;

	public VisualCGANode(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * @return the ids of the nodes this node depends on, or null
	 */
	public Set<String> getInputNodeIds() {
		// Null, not an empty set, means no links, so callers must check for null.
		return null;
	}

	/**
	 * @return the ids of the nodes that depend on this node, or null
	 */
	public Set<String> getOutputNodeIds() {
		// Same rule as getInputNodeIds: null stands for no dependents.
		return null;
	}

	/**
	 * Writes the CGA code of this node, in topological order of the graph.
	 */
	public void visit(VisualCGATranslationBuilder builder) {
	}

	/**
	 * @return the code that calls this node from an extension slot, or null when it can't be called
	 */
	public String emitOverrideCode(VisualCGATranslationBuilder builder) {
		return null;
	}

	@Override
	public int hashCode() {
		// Keep hashCode and equals on the same fields; subclasses build on both and add their own.
		return Objects.hash(id, name);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		// Compares exact classes, so two nodes of different kinds with the same id and name are
		// never equal.
		if (getClass() != obj.getClass()) return false;
		VisualCGANode other = (VisualCGANode) obj;
		return Objects.equals(id, other.id) && Objects.equals(name, other.name);
	}
}
