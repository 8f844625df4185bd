// Stand-in for the host application's workspace helpers, on the real Eclipse workspace.
package org.corebounce.io;

import java.io.File;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public final class WorkspaceResources {

	private WorkspaceResources() {
	}

	public static IWorkspaceRoot getWorkspaceRoot() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}

	public static File toFile(IFile file) {
		return file.getLocation().toFile();
	}

	/**
	 * @return the file at the workspace path, or null when it must exist and doesn't
	 */
	public static IFile toIFile(String path, boolean mustExist) {
		IFile file = getWorkspaceRoot().getFile(new Path(path));
		return mustExist && !file.exists() ? null : file;
	}

	/**
	 * @return the container at the workspace path, or null when it must exist and doesn't
	 */
	public static IContainer toIContainer(String path, boolean mustExist) {
		IPath p = new Path(path);
		IContainer container = p.segmentCount() == 0 ? getWorkspaceRoot()
				: p.segmentCount() == 1 ? getWorkspaceRoot().getProject(p.segment(0)) : getWorkspaceRoot().getFolder(p);
		return mustExist && !container.exists() ? null : container;
	}

	/**
	 * @return the file system location of the workspace path
	 */
	public static IPath getLocation(String path) {
		IResource resource = getWorkspaceRoot().findMember(path);
		return resource != null ? resource.getLocation() : getWorkspaceRoot().getLocation().append(path);
	}

	public static void createFolder(IFolder folder) throws CoreException {
		if (folder.getParent() instanceof IFolder parent && !parent.exists()) {
			createFolder(parent);
		}
		folder.create(true, true, null);
	}
}
