/*
 * An immutable slot with a label and a flag for whether a node is connected. Equality and hashing
 * use both fields, so two slots match only when the name and the active flag both agree.
 */
package com.esri.vcga.service.datatypes;

import java.util.Objects;

public class VisualCGASlot {

	/**
	 * Label to display
	 */
	private final String name;

	/**
	 * Connected to a node
	 */
	private final boolean active;

	public VisualCGASlot(String name, boolean active) {
		this.name = name;
		this.active = active;
	}

	public String getName() {
		return this.name;
	}

	public boolean isActive() {
		return this.active;
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, active);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		VisualCGASlot other = (VisualCGASlot) obj;
		return Objects.equals(name, other.name) && active == other.active;
	}
}
