/*
 * Checkbox switch node: each extension slot is one checkbox whose on or off state becomes a
 * boolean attribute, and that slot's children are emitted only when the attribute is true. visit
 * declares the attributes and emitOverrideCode tests them, both naming them through
 * getPropAttrName, so the declared and tested names always match.
 */
package com.esri.vcga.service.datatypes;

import com.esri.vcga.service.VisualCGATranslationBuilder;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class VisualCGACheckboxSwitchNode extends VisualCGASwitch {

	@JsonCreator
	public VisualCGACheckboxSwitchNode(
			/** @see VisualCGANode#getId() Map key in nodeCollection */
			@JsonProperty("id") String id,
			/** @see VisualCGANode#getName() Label to display */
			@JsonProperty("name") String name,
			/** @see VisualCGAExtensionNode#getExtensionSlots() One slot per checkbox */
			@JsonProperty("extensionSlots") VisualCGAExtensionSlot[] extensionSlots) {
		super(id, name, extensionSlots);
	}

	@Override
	public void visit(VisualCGATranslationBuilder builder)
	{
		// extensionSlots -> attr name_slotName = active_slot
		VisualCGAExtensionSlot[] extensionSlots = this.getExtensionSlots();
		// Example: a switch named roof with an active slot flat emits attr roof_flat, EQUALS,
		// true; an inactive slot gives false.
		for (int i = 0; i < extensionSlots.length; i++) {
			VisualCGAExtensionSlot extensionSlot = extensionSlots[i];
			builder.append("attr ");
			builder.append(this.getPropAttrName(extensionSlot));
			builder.append(VCGACommon.EQUALS);
			builder.appendLine(Boolean.toString(extensionSlot.isActive()));
		}
	}

	@Override
	public String emitOverrideCode(VisualCGATranslationBuilder builder)
	{
		// extensionSlots
		VisualCGAExtensionSlot[] extensionSlots = this.getExtensionSlots();

		StringBuilder code = new StringBuilder();

		// Each slot produces its own case block comparing its attribute with true and ending in
		// the inherited NIL else fragment, so every slot is tested on its own.
		for (int i = 0; i < extensionSlots.length; i++) {
			VisualCGAExtensionSlot caseInputSlot = extensionSlots[i];
			code.append(VCGACommon.ARRAY_OPEN + VCGACommon.CASE + " ");
			code.append(this.getPropAttrName(caseInputSlot));
			code.append(VCGACommon.EQUAL);
			code.append(Boolean.toString(true) + VCGACommon.COLON);
			code.append(this.getGenerateSlotChildren(caseInputSlot, builder));
			code.append(this.getNILElseStatement(builder));
		}
		return code.toString();
	}

	/**
	 * Builds the attribute name of a slot as switchName_slotName
	 * 
	 * @param slot
	 * @return the attribute name
	 */
	private String getPropAttrName(VisualCGAExtensionSlot slot) {
		return this.getName() + VCGACommon.UNDERSCORE + slot.getName();
	}
	
	@Override
	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * No fields of its own, so hash and equality come from the superclass; the class check keeps
	 * it from equalling a different switch subclass with the same slots.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		return true;
	}
}
