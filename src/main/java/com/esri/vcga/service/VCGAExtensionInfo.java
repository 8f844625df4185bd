/*
 * Describes one CGA rule-file entry as a shape-typed extension, flagged when the entry carries the
 * "@_NIL" annotation.
 */
package com.esri.vcga.service;

import com.esri.cgac.AbstractRuleFileInfo;

public class VCGAExtensionInfo {

	public final static String SHAPE_TYPE = "shape";
	
	public final String name;

	public final boolean defaultNILbehaviour;
	
	public final String type;
	
	public VCGAExtensionInfo(AbstractRuleFileInfo.CGAEntry entry) {
		name = entry.getName();
		defaultNILbehaviour = entry.getAnnotation("@_NIL") != null;
		type = SHAPE_TYPE;
	}
	
}
