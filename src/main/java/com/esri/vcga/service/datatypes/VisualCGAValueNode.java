/*
 * A graph node that carries one literal value read from JSON. A sibling valueType property picks
 * the Java type: boolean, number, string, a two-dimensional array of one of these, or Object for
 * null.
 */
package com.esri.vcga.service.datatypes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Arrays;
import java.util.Objects;

public class VisualCGAValueNode extends VisualCGANode {

	/**
	 * User or default value
	 */
	@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXTERNAL_PROPERTY, property = "valueType")
	@JsonSubTypes({ @JsonSubTypes.Type(value = Boolean.class, name = "boolean"),
			@JsonSubTypes.Type(value = Double.class, name = "number"),
			@JsonSubTypes.Type(value = String.class, name = "string"),
			@JsonSubTypes.Type(value = Boolean[][].class, name = "booleanArray"),
			@JsonSubTypes.Type(value = Double[][].class, name = "numberArray"),
			@JsonSubTypes.Type(value = String[][].class, name = "stringArray"),
			@JsonSubTypes.Type(value = Object.class, name = "null") })
	private final Object value;

	public Object getValue() {
		return this.value;
	}

	/**
	 * Any non-null value counts as valid; nothing here checks its type or whether a number is
	 * finite.
	 */
	public boolean hasValidValue() {
		return this.value != null;
	}

	@JsonCreator
	public VisualCGAValueNode(
		/** @see VisualCGANode#getId() Map key in node collection */
		@JsonProperty("id") String id,
		/** @see VisualCGANode#getName() Label to display */
		@JsonProperty("name") String name,
		/** @see VisualCGAValueNode#getValue() User or default value */
		@JsonProperty("value") Object value)
	{
		super(id, name);
		this.value = value;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Wrapping the value in a one-element array lets deepHashCode hash nested arrays by
		// content, so two nodes holding equal Double[][] values get equal hashes, in line with
		// deepEquals in equals.
		return prime * super.hashCode() + Arrays.deepHashCode(new Object[] { value });
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!super.equals(obj)) return false;
		// super.equals has already compared the classes, so this check only guards the cast.
		if (getClass() != obj.getClass()) return false;
		VisualCGAValueNode other = (VisualCGAValueNode) obj;
		return Objects.deepEquals(value, other.value);
	}
}
