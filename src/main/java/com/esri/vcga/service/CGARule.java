/*
 * Immutable record describing one CGA rule file for JSON output: its path, attributes, extensions
 * and whether it has a start rule.
 */
package com.esri.vcga.service;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import org.eclipse.core.resources.IFile;

public class CGARule {
	
	/**
	 * Left out of JSON; the readable location goes out as cgaFilePath.
	 */
	@JsonIgnore
	public final IFile cgaFile;

	public final List<VCGAAttributeInfo> attributes;
	
	public final List<VCGAExtensionInfo> extensions;

	public final String cgaFilePath;

	public final Boolean hasStartRule;
	
	public CGARule(IFile file, String path, List<VCGAAttributeInfo> attr, List<VCGAExtensionInfo> exts, Boolean hasStart) {
		this.cgaFile = file;
	 	this.cgaFilePath = path;
		this.attributes = attr;
		this.extensions = exts;
		this.hasStartRule = hasStart;
	}
	
}
