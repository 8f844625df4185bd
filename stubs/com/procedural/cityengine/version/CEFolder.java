// Stand-in for the host application's project folders and current project.
package com.procedural.cityengine.version;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

public enum CEFolder {
	RULES("rules");

	private final String folderName;

	CEFolder(String folderName) {
		this.folderName = folderName;
	}

	@Override
	public String toString() {
		return folderName;
	}

	/**
	 * @return the first open project of the workspace, or null
	 */
	public static IProject getCurrentProject() {
		return Arrays.stream(ResourcesPlugin.getWorkspace().getRoot().getProjects()).filter(IProject::isOpen).findFirst().orElse(null);
	}
}
