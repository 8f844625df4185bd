// Stand-in for the host application's text helpers.
package org.corebounce.util;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;

public final class TextUtilities {

	private TextUtilities() {
	}

	public static boolean isValidWorkspaceFilename(String name) {
		return ResourcesPlugin.getWorkspace().validateName(name, IResource.FILE).isOK();
	}

	public static boolean hasFileExtension(String name, String[] extensions) {
		for (String extension : extensions) {
			if (name.toLowerCase().endsWith("." + extension.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	public static String getFileNameWithoutExtension(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}
}
