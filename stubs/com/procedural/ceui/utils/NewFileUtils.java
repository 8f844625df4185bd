// Stand-in for the host application's new-file helpers.
package com.procedural.ceui.utils;

import com.procedural.cityengine.version.CEFolder;

import java.util.Arrays;

import org.corebounce.script.IScriptableWizard;
import org.corebounce.ui.SelectionUtilities;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

public final class NewFileUtils {

	private NewFileUtils() {
	}

	/**
	 * @return the workspace path of a not yet existing base[_n]ext in the folder of the selected (else the first
	 * open) project, or null without an open project
	 */
	public static IPath getUniqueFileFromSelection(IScriptableWizard wizard, CEFolder folder, String base, String ext, boolean unique) {
		IResource selected = wizard == null ? null : SelectionUtilities.firstElement(wizard.getSelection(), IResource.class);
		IProject project = selected != null ? selected.getProject() : CEFolder.getCurrentProject();
		if (project == null) {
			return null;
		}
		IFolder container = project.getFolder(folder.toString());
		String name = base + ext;
		for (int n = 1; unique && container.getFile(name).exists(); n++) {
			name = base + "_" + n + ext;
		}
		return container.getFile(name).getFullPath();
	}

	public static int numOpenProjects() {
		return (int) Arrays.stream(ResourcesPlugin.getWorkspace().getRoot().getProjects()).filter(IProject::isOpen).count();
	}
}
