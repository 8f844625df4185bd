/*
 * Group node of the attribute tree: holds child groups and attributes, merges repeated group names
 * and flattens the tree into attribute infos in sort order.
 */
package com.esri.vcga.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A VCGA group element
 */
final class VCGAGroupElement extends VCGAElement {
	
	public final List<VCGAElement> children = new ArrayList<VCGAElement>();

	public VCGAGroupElement(String name, double order) {
		super(order, name);
	}

	/**
	 * Reuses a child group with the same name and lowers its order to the smaller value (3 then 1
	 * leaves 1); otherwise appends a new group.
	 */
	public VCGAGroupElement addOrUpdateChildGroup(String childName, double childOrder) {
		VCGAGroupElement childGroup = null;
		for(VCGAElement c : children) {
			if(c instanceof VCGAGroupElement) {
				VCGAGroupElement grp = (VCGAGroupElement)c;
				if(grp.name.equals(childName)) {
					childGroup = grp;
					break;
				}
			}
		}
		if(childGroup == null) {
			childGroup = new VCGAGroupElement(childName, childOrder);
			children.add(childGroup); 
			return childGroup;
		} else {
			childGroup.order = Math.min(childOrder, childGroup.order);
			return childGroup;
		}
	}

	/**
	 * Sorts children in place, then adds attributes depth-first, so a group's attributes appear
	 * where that group sorts.
	 */
	public void flattenTo(List<VCGAAttributeInfo> out) {
		Collections.sort(children);
		for(VCGAElement e : children) {
			if(e instanceof VCGAAttributeElement) {
				VCGAAttributeElement a = (VCGAAttributeElement)e;
				out.add(a.info);				
			} else {
				((VCGAGroupElement)e).flattenTo(out);
			}
		}
	}
	
}
