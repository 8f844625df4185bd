/*
 * Turns one CGA rule-file entry into a JSON-friendly attribute description: its fully qualified
 * name, a slot type string, flags for the color, file, angle and percent annotations, and an
 * optional numeric range. The constructor reads everything from the entry once, and the nested
 * annotation and range classes are plain mutable holders filled there.
 */
package com.esri.vcga.service;

import com.esri.cgac.AbstractRuleFileInfo;
import com.esri.lang.cga.ast.Annotation;
import com.esri.lang.cga.ast.ITypedNode;

public class VCGAAttributeInfo {
	
	/* fully qualified name */
	public final String fullyQualifiedName;
	
	/* the slot type (note this is NOT the ITypedNode.CGAType name; if types in CGA change, this mapping must change) */
	public final String type;

	public final VCGAAnnotation annotation;
	
	static class VCGAAnnotation {
		
		public boolean color;
		public boolean file;
		public boolean angle;
		public boolean percent;
		/**
		 * Stays null unless the entry has a float range for its return type.
		 */
		public VCGARange range;
		
	}
	
	static class VCGARange {
		
		public double min;
		public double max;
		public double stepsize;
		public boolean restricted;
	}
	
	/* VCGA offers following default types */
	public enum SlotType {
		BOOL("boolean"), NUMBER("number"), STR("string"), BOOLA("booleanArray"), NUMBERA("numberArray"), STRA("stringArray");
		
		/**
		 * The string stored in type for this slot, e.g. "number" for NUMBER.
		 */
		private final String toString;
		
		SlotType(String toString) {
			this.toString = toString;
		}
	}

	public VCGAAttributeInfo(AbstractRuleFileInfo.CGAEntry entry) {
		fullyQualifiedName = entry.getFQName();
		
		ITypedNode.CGAType returnType = entry.getReturnType();
		type = toSlotTypeString(returnType);
		
		annotation = new VCGAAnnotation();
		annotation.color = entry.getAnnotation(Annotation.Enum.COLOR.label) != null;
		annotation.file = entry.getAnnotation(Annotation.Enum.FILE.label) != null;
		annotation.angle = entry.getAnnotation(Annotation.Enum.ANGLE_DEG.label) != null; 
		annotation.percent = entry.getAnnotation(Annotation.Enum.PERCENT.label) != null;
		
		// A null result leaves annotation.range unset.
		final Annotation.FloatRange anno = Annotation.getFloatRange(entry, returnType.toType()); 
		if(anno != null) {
			annotation.range = new VCGARange();
			annotation.range.min = anno.min; 
			annotation.range.max = anno.max;
			annotation.range.stepsize = anno.stepsize;
			annotation.range.restricted = anno.restricted;
		}
	}
	
	/**
	 * Maps the six supported CGA types to slot strings, so FLOAT becomes "number" and FLOATA
	 * "numberArray"; any other type yields null, which then ends up in type.
	 */
	public String toSlotTypeString(ITypedNode.CGAType t) {
		switch(t) {
			case BOOL: return SlotType.BOOL.toString;
			case FLOAT: return SlotType.NUMBER.toString;
			case STR: return SlotType.STR.toString;
			case BOOLA: return SlotType.BOOLA.toString;
			case FLOATA: return SlotType.NUMBERA.toString;
			case STRA: return SlotType.STRA.toString;
			default: return null;
		}
	}

}
