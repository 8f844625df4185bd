package com.esri.vcga.service.datatypes;

import com.esri.vcga.service.VisualCGATranslationBuilder;

/**
 * Base of the switch nodes: each opens its case list with {@link VCGACommon#ARRAY_OPEN}
 * and closes it with {@link #getNILElseStatement(VisualCGATranslationBuilder)}.
 */
public abstract class VisualCGASwitch extends VisualCGAExtensionNode {

	public VisualCGASwitch(String id, String name, VisualCGAExtensionSlot[] extensionSlots) {
		super(id, name, extensionSlots);
	}

	/**
	 * @return the else branch to NIL that closes a case list
	 */
	protected String getNILElseStatement(VisualCGATranslationBuilder builder) {
		// The order is fixed: else, colon, NIL, then the array close. This gives the closing
		// "else:NIL]" seen after each case list in the translated CGA.
		return VCGACommon.ELSE + VCGACommon.COLON + VCGACommon.NIL + VCGACommon.ARRAY_CLOSE;
	}
}
