/*
 * Leaf node of the attribute group tree, wrapping one attribute's info for sorting.
 */
package com.esri.vcga.service;

/**
 * A VCGA attribute
 */
final class VCGAAttributeElement extends VCGAElement {

	public final VCGAAttributeInfo info;
	
	public VCGAAttributeElement(VCGAAttributeInfo info, double order, String path) {
		super(order, path);
		this.info = info;
	}
	
}
