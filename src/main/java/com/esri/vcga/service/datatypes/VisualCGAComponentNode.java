/*
 * Component node that imports another CGA file under the node's name and overrides its attributes
 * and extension rules. visit writes an optional hidden annotation, the import line, and a property
 * block built first from attribute slots and then from active extension slots. Extension slots
 * pull code from their child nodes by id through the builder and call each child's
 * emitOverrideCode, which lets components nest: a child component contributes its start rule, a
 * bypass, or NIL.
 */
package com.esri.vcga.service.datatypes;

import com.esri.lang.cga.ast.Annotation;
import com.esri.vcga.service.VisualCGATranslationBuilder;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Objects;

public class VisualCGAComponentNode extends VisualCGAExtensionNode {
	private final String cgaFile;
	private final boolean enabled;
	private final boolean bypassed;
	private final VisualCGAAttributeSlot[] attributeSlots;

	public String getCgaFile() {
		return this.cgaFile;
	}

	public boolean isEnabled() {
		return this.enabled;
	}
	
	public boolean isBypassed() {
		return this.bypassed;
	}

	public VisualCGAAttributeSlot[] getAttributeSlots() {
		return this.attributeSlots;
	}
	
	@Override
	public LinkedHashSet<String> getInputNodeIds() {
		// Null when there are no attribute slots; otherwise source ids in slot order without
		// duplicates, where a slot with no source adds a null entry.
		if (this.attributeSlots == null) return null;
		LinkedHashSet<String> result = new LinkedHashSet<>();
		for (VisualCGAAttributeSlot slot : this.attributeSlots) {
			result.add(slot.getSourceId());
		}
		return result;
	}
	
	@Override
	public String emitOverrideCode(VisualCGATranslationBuilder builder) {
		String result;
		// Disabled gives NIL; enabled and not bypassed refers to the imported start rule, e.g. a
		// node named Facade gives Facade, DOT, start.
		if (this.enabled) {
			if (this.bypassed) {
				// Bypass requires at least one extension slot and uses only the first: its
				// children's code takes the component's place, or the bypassed leaf when that slot
				// is unconnected.
				VisualCGAExtensionSlot slot = this.getExtensionSlots()[0]; 
				if (slot.isActive()) {
					ArrayList<String> props = collectExtProp(slot, builder);
					result = String.join(System.lineSeparator(), props);
				} else {
					result = VCGACommon.BYPASSED_LEAF;
				}
			} else {
				result = this.getName() + VCGACommon.DOT + VCGACommon.START;
			}
		} else {
			result = VCGACommon.NIL;
		}
		return result;
	}
	
	@JsonCreator
	public VisualCGAComponentNode(
		/** @see VisualCGANode#getId() Map key in node collection */
		@JsonProperty("id") String id,
		/** @see VisualCGANode#getName() Label to display */
		@JsonProperty("name") String name,
		/** @see VisualCGAComponentNode#getCgaFile() Imported CGA file */
		@JsonProperty("cgaFile") String cgaFile,
		/** @see VisualCGAComponentNode#isEnabled() Enable or disable the component */
		@JsonProperty("enabled") boolean enabled,
		/** @see VisualCGAComponentNode#isBypassed() Omit .start extension and use the first output slot */
		@JsonProperty("bypassed") boolean bypassed,
		/** @see VisualCGAComponentNode#getAttributeSlots() InputSlots*/
		@JsonProperty("attributeSlots") VisualCGAAttributeSlot[] attributeSlots,
		/** @see VisualCGAExtensionNode#getExtensionSlots() OutputSlots*/
		@JsonProperty("extensionSlots") VisualCGAExtensionSlot[] extensionSlots)
	{
		super(id, name, extensionSlots);
		this.cgaFile = cgaFile;
		this.enabled = enabled;
		this.bypassed = bypassed;
		this.attributeSlots = attributeSlots;
	} 
	
	private String getImportName()
	{
		String name = this.getName();
		// The name must be a valid identifier, a letter or underscore followed by letters, digits
		// or underscores, so 2Floors or my roof throw.
		if (name.matches("[a-zA-Z_][a-zA-Z0-9_]*"))
		{
			return name;
		}
		else
		{
			throw new IllegalStateException("Node has invalid title (only alphanumericals are allowed)");
		}
	}
	
	private void addHiddenSpecifier(VisualCGATranslationBuilder builder)
	{
		ArrayList<String> hiddenAttributes = new ArrayList<>();
		for (VisualCGAAttributeSlot slot : this.getAttributeSlots()) {
			if (slot.isHidden()) {
				hiddenAttributes.add(slot.getName());
			}
		}
		// Written only when at least one slot is hidden, as the HIDDEN annotation label with the
		// names joined by COMMA inside PROP_OPEN and PROP_CLOSE; visit writes it just before the
		// import line.
		if (!hiddenAttributes.isEmpty()) {
			builder.appendLine(Annotation.Enum.HIDDEN.label + VCGACommon.PROP_OPEN +
					String.join(VCGACommon.COMMA, hiddenAttributes) + VCGACommon.PROP_CLOSE);
		}
	}
	
	private void addImportStatement(VisualCGATranslationBuilder builder)
	{
		String scriptName = this.cgaFile;
		String importName = getImportName();
		builder.appendLine(VCGACommon.IMPORT + " " + importName 
				+ VCGACommon.COLON + VCGACommon.STRING_QUOTE 
				+ scriptName + VCGACommon.STRING_QUOTE);
	}
	
	private ArrayList<String> collectImportProps(VisualCGATranslationBuilder builder)
	{
		ArrayList<String> props = new ArrayList<>();
		props.addAll(collectAttrProps(builder));
		props.addAll(collectExtProps(builder));
		return props;
	}
	
	private ArrayList<String> collectAttrProps(VisualCGATranslationBuilder builder)
	{
		VisualCGAAttributeSlot[] slots = this.getAttributeSlots();
		ArrayList<String> props = new ArrayList<>();
		
		for (VisualCGAAttributeSlot slot : slots) {
			// Branches are tried in order, so a linked slot is handled here whether or not it is
			// active.
			if (slot.isLinked()) {
				/* Slot linked to a value node */
				// Get source valueNode linked to this attribute
				String valueNodeId = slot.getSourceId();
				if (slot.getSourceId() == null) {
					throw new IllegalArgumentException("Linked attribute does not provide valid source id");
				} else {
					// A linked slot must resolve to a VisualCGAAttrValueNode with a name,
					// otherwise translation aborts; a value node without a valid value is only
					// skipped.
					VisualCGANode node = builder.getNode(valueNodeId);
					if (node instanceof VisualCGAAttrValueNode) {
						VisualCGAAttrValueNode valueNode = (VisualCGAAttrValueNode) node;
						String attrName;
						if ((attrName = valueNode.getName()) == null)
							throw new IllegalArgumentException(
									"Name of linked attribute could not be resolved");
						if (valueNode.hasValidValue()) {
							props.add(slot.getName() + VCGACommon.EQUALS + attrName);
						}
					} else {
						throw new IllegalArgumentException("Linked attribute is not connected to valid AttrValueNode");
					}
				}
			} else if (!slot.isActive() && slot.getUserValue() != null) {
				
				/* User defined simple value constant */
				String userValueString = VCGACommon.valueObjectToString(slot.getUserValue());
				// Inactive slot with a user value writes the literal, e.g. height with 12.0 gives
				// height, EQUALS, 12; unsupported value types convert to null and are dropped.
				if (userValueString != null) {
					props.add(slot.getName() + VCGACommon.EQUALS + userValueString);
				}
				
			} else if (slot.isActive()) {
				
				// Active slot: bound to the source node's name only when the source is a value
				// node with a valid value; anything else is skipped without error.
				if (slot.getSourceId() != null) {
					VisualCGANode node = builder.getNode(slot.getSourceId());
					if (node instanceof VisualCGAValueNode) {
						if (((VisualCGAValueNode)node).hasValidValue()) {
							props.add(slot.getName() + VCGACommon.EQUALS + node.getName());
						}
					}
				}
				
			} else {
				// Inactive slot without a user value is passed through by bare name only when the
				// builder already knows an attribute of that name.
				String name = slot.getName();
				if (builder.hasAttribute(name)) {
					props.add(name);
				}
			}
		}
		
		return props;
	}
	
	private ArrayList<String> collectExtProps(VisualCGATranslationBuilder builder)
	{
		VisualCGAExtensionSlot[] slots = this.getExtensionSlots();
		ArrayList<String> props = new ArrayList<>();
		
		for (VisualCGAExtensionSlot slot : slots) {
			if (slot.isActive()) {
				// Each active slot with children becomes its name, RULE_DEFINITION and a newline,
				// then one line per child; an active slot with no children is left out.
				String name = slot.getName() + " " + VCGACommon.RULE_DEFINITION + System.lineSeparator();
				ArrayList<String> rules = collectExtProp(slot, builder);
				if (!rules.isEmpty()) {
				String code = name + String.join(System.lineSeparator(), rules);
					props.add(code);
				}
			}
		}
		return props;
	}
	
	private ArrayList<String> collectExtProp(VisualCGAExtensionSlot slot, VisualCGATranslationBuilder builder) {
		ArrayList<String> props = new ArrayList<>();
		for (String childNodeId : slot.getChildNodeIds()) {
			VisualCGANode node = builder.getNode(childNodeId);
			// A null result marks a node type that cannot stand in an extension slot, which aborts
			// translation with that node's name.
			String code = node.emitOverrideCode(builder);
			if (code != null) {
				props.add(code);
			} else {
				throw new IllegalArgumentException(node.getName() + " node is not a valid extension node");
			}
		}
		return props;
	}
	
	private void addImportProps(VisualCGATranslationBuilder builder)
	{
		ArrayList<String> props = collectImportProps(builder);
		// No block is written when nothing is overridden; otherwise there is one prop per line,
		// separated by COMMA.
		if (props.isEmpty()) return;
		builder.appendLine(VCGACommon.PROP_OPEN);
		builder.appendLine(String.join(VCGACommon.COMMA + System.lineSeparator(), props));
		builder.appendLine(VCGACommon.PROP_CLOSE);
	}
	
	@Override
	public void visit(VisualCGATranslationBuilder builder) {
		addHiddenSpecifier(builder);
		addImportStatement(builder);
		addImportProps(builder);
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + Arrays.hashCode(attributeSlots);
		// Slot arrays are hashed element by element, consistent with Arrays.equals in equals.
		return prime * result + Objects.hash(cgaFile, enabled, bypassed);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!super.equals(obj)) return false;
		if (getClass() != obj.getClass()) return false;
		VisualCGAComponentNode other = (VisualCGAComponentNode) obj;
		return Objects.equals(cgaFile, other.cgaFile) && enabled == other.enabled && bypassed == other.bypassed
				&& Arrays.equals(attributeSlots, other.attributeSlots);
	}
}
