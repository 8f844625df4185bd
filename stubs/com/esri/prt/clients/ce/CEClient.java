// Stand-in for the host application's procedural runtime client: resolves rule paths to workspace files.
package com.esri.prt.clients.ce;

import com.procedural.cityengine.version.CEFolder;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

public final class CEClient {

	private CEClient() {
	}

	/**
	 * @return the file a rule path names: a workspace path ("/project/rules/a.cga"), a path in the project
	 * ("rules/a.cga") or in its folder ("a.cga"); null when it must exist and doesn't
	 */
	public static IFile resolveFile(CEFolder folder, IProject project, String ruleBase, boolean mustExist) {
		IFile file;
		if (ruleBase.startsWith("/") || project == null) {
			file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(ruleBase));
		} else {
			file = project.getFile(ruleBase);
			if (!file.exists()) {
				file = project.getFolder(folder.toString()).getFile(ruleBase);
			}
		}
		return mustExist && !file.exists() ? null : file;
	}
}
