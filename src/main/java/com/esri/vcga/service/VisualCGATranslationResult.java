/*
 * Immutable pair of a graph's id and the CGA text translated from it.
 */
package com.esri.vcga.service;

public class VisualCGATranslationResult {

	private final String id;
	private final String result;

	public String getId() {
	    return id;
    }

	public String getResult() {
	    return result;
    }
	
	public VisualCGATranslationResult(String id, String result) {
		this.id = id;
		this.result = result;
	}
	
}
