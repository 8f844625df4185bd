/*
 * Base node of the attribute tree, ordered by its order value.
 */
package com.esri.vcga.service;

/**
 * Base class for a VCGA element
 */
abstract class VCGAElement implements Comparable<VCGAElement> {
	
	public double order;
	
	public final String name;
	
	public VCGAElement(double order, String name) {
		this.order = order;
		this.name = name;
	}

	/**
	 * Sorts by order first; at equal order a non-group comes before a group, and names break the
	 * remaining ties, so an attribute and a group both at 2 sort attribute first.
	 */
	@Override
	public int compareTo(VCGAElement o) {
		int result = Double.compare(order, o.order);
		if(result != 0)
			return result;
		if(this instanceof VCGAGroupElement) {
			if(!(o instanceof VCGAGroupElement))
				return 1;
		} else {
			if(o instanceof VCGAGroupElement)
				return -1;
		}
		return name.compareTo(o.name);
	}
	
	@Override
	public String toString() {
		return name;
	}

}
