// Stand-in for the host application's project folders helper.
package com.procedural.lang.cga;

import com.procedural.cityengine.version.CEFolder;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.corebounce.ui.SelectionUtilities;

public final class CEProjectFolders {

	private CEProjectFolders() {
	}

	/**
	 * @return the path by which a CGA import in the context file names the file: relative to the context's folder
	 * within a project, else the workspace path
	 */
	public static String toString(CEFolder folder, IFile context, IFile file) {
		if (!context.getProject().equals(file.getProject())) {
			return file.getFullPath().toString();
		}
		return file.getFullPath().makeRelativeTo(context.getParent().getFullPath()).toString();
	}

	/**
	 * @return the selection moved to the folder of the selected project, or the selection when nothing is selected
	 */
	public static ISelection adjustSelection(CEFolder folder, Object context, IStructuredSelection selection, boolean mustExist) {
		IResource selected = SelectionUtilities.firstElement(selection, IResource.class);
		if (selected == null || selected.getProject() == null) {
			return selection;
		}
		IResource moved = selected.getProject().getFolder(folder.toString());
		return mustExist && !moved.exists() ? new StructuredSelection(selected.getProject()) : new StructuredSelection(moved);
	}
}
