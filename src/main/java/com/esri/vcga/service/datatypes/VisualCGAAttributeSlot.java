package com.esri.vcga.service.datatypes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Arrays;
import java.util.Objects;

/**
 * Input slot of a component node that feeds one attribute of the imported file.
 * VisualCGAComponentNode checks linked first, then an inactive slot with a user value, then an
 * active slot, and otherwise passes the name through.
 */
public class VisualCGAAttributeSlot extends VisualCGASlot {

	/**
	 * The id of the node that is the source of this slot
	 */
	private final String sourceId;

	/**
	 * If the user decides to overrule the default value a value object is given
	 * 
	 */
	@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXTERNAL_PROPERTY, property = "valueType")
	@JsonSubTypes({ @JsonSubTypes.Type(value = Boolean.class, name = "boolean"),
			@JsonSubTypes.Type(value = Double.class, name = "number"),
			@JsonSubTypes.Type(value = String.class, name = "string"),
			@JsonSubTypes.Type(value = Boolean[][].class, name = "booleanArray"),
			@JsonSubTypes.Type(value = Double[][].class, name = "numberArray"),
			@JsonSubTypes.Type(value = String[][].class, name = "stringArray"),
			@JsonSubTypes.Type(value = Object.class, name = "null") })
	private final Object userValue;

	/**
	 * If this is true, the attribute is listed in the hidden annotation of
	 * the importing component
	 */
	private final boolean hidden;

	/**
	 * If linked is true the attribute is bound to the name of the
	 * VisualCGAAttrValueNode given by the source id
	 */
	private final boolean linked;

	// Getter
	public String getSourceId() {
		return this.sourceId;
	}

	public Object getUserValue() {
		return this.userValue;
	}
	
	public boolean isHidden() {
		return hidden;
	}
	
	public boolean isLinked() {
		return linked;
	}

	/**
	 * The concrete type of userValue comes from the external "valueType" property. "number" always
	 * maps to Double, so whole numbers reach valueObjectToString as Double, and "null" maps to
	 * Object.
	 */
	@JsonCreator
	public VisualCGAAttributeSlot(
			/** @see VisualCGASlot#getName() Label to display */
			@JsonProperty("name") String name,
			/** @see VisualCGASlot#isActive() Connected to a node */
			@JsonProperty("active") boolean active,
			/** @see getSourceId Id of the source node */
			@JsonProperty("sourceId") String sourceId,
			/** @see getUserValue() User value */
			@JsonProperty("userValue") Object userValue,
			/** @see isHidden For internal use */
			@JsonProperty("hidden") boolean hidden,
			/** @see isLinked For internal use */
			@JsonProperty("linked") boolean linked)

	{
		super(name, active);
		this.sourceId = sourceId;
		this.userValue = userValue;
		this.hidden = hidden;
		this.linked = linked;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// deepHashCode and deepEquals are needed because userValue may be a two-dimensional array.
		// Plain hashing would use array identity, so equal grids would compare unequal.
		return prime * super.hashCode() + Arrays.deepHashCode(new Object[] { hidden, linked, sourceId, userValue });
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!super.equals(obj)) return false;
		if (getClass() != obj.getClass()) return false;
		VisualCGAAttributeSlot other = (VisualCGAAttributeSlot) obj;
		return hidden == other.hidden && linked == other.linked && Objects.equals(sourceId, other.sourceId)
				&& Objects.deepEquals(userValue, other.userValue);
	}
}
