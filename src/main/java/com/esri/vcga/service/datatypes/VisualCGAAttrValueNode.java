/*
 * Value node that declares a CGA attribute when translated, writing either its literal value or a
 * reference expression after the attribute name. useReference chooses the source for both the
 * validity check and the emitted code, and component nodes call hasValidValue before binding a
 * slot to this node's name.
 */
package com.esri.vcga.service.datatypes;

import com.esri.vcga.service.VisualCGATranslationBuilder;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public class VisualCGAAttrValueNode extends VisualCGAValueNode {
	private final String reference;
	private final boolean useReference;

	public String getReference() {
		return this.reference;
	}

	public boolean useReference() {
		return this.useReference;
	}

	@Override
	public boolean hasValidValue() {
		// In reference mode only a non-null reference counts as valid; the stored value is
		// ignored.
		if (this.useReference) {
			return this.reference != null;
		}
		return super.hasValidValue();
	}
	
	@JsonCreator
	public VisualCGAAttrValueNode(
		/** @see VisualCGANode#getId() Map key in node collection */
		@JsonProperty("id") String id,
		/** @see VisualCGANode#getName() Label to display */
		@JsonProperty("name") String name,
		/** @see VisualCGAValueNode#getValue() User or default value */
		@JsonProperty("value") Object value,
		/** @see VisualCGAAttrValueNode#getReference() Code assigned to the attribute when used */
		@JsonProperty("reference") String reference,
		/** @see VisualCGAAttrValueNode#useReference() Use reference instead of attr value */
		@JsonProperty("useReference") boolean useReference)
	{
		super(id, name, value);
		this.reference = reference;
		this.useReference = useReference;
	}
	
	@Override
	public void visit(VisualCGATranslationBuilder builder) {
		// An empty reference passes hasValidValue yet produces no line here.
		if (this.useReference) {
			if (this.reference != null && !this.reference.isEmpty())
			{
				// attr name = reference
				builder.append("attr ");
				builder.append(this.getName());
				builder.append(VCGACommon.EQUALS);
				builder.appendLine(reference);
			}
		} else {
			if (this.hasValidValue())
			{
				// attr name = value
				builder.append("attr ");
				builder.append(this.getName());
				builder.append(VCGACommon.EQUALS);
				// The value is rendered as a CGA literal, e.g. a node named height with value 3.0
				// gives attr height, then EQUALS, then 3.
				builder.appendLine(VCGACommon.valueObjectToString(this.getValue()));
			}
		}
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		// Combines the superclass hash with the reference, matching the fields compared in equals.
		return prime * super.hashCode() + Objects.hash(reference);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!super.equals(obj)) return false;
		if (getClass() != obj.getClass()) return false;
		VisualCGAAttrValueNode other = (VisualCGAAttrValueNode) obj;
		return Objects.equals(reference, other.reference);
	}
}
