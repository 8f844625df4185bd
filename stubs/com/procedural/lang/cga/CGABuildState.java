// Stand-in for the host application's CGA build state: a design and a rule file of the same name conflict.
package com.procedural.lang.cga;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

public final class CGABuildState {

	private CGABuildState() {
	}

	/**
	 * @return the file of the same name with the other rule extension (.cga for .vcga, .vcga for .cga)
	 */
	public static File getConflictingFile(IFile file, boolean ruleFile) {
		IPath location = file.getLocation().removeFileExtension();
		return location.addFileExtension("vcga".equals(file.getFileExtension()) ? "cga" : "vcga").toFile();
	}
}
