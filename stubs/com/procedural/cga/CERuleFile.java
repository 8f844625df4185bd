// Stand-in for the host application's rule file: one per existing .cga/.vcga file of the workspace, read from its
// current text; its listeners are told when the file's contents change in the workspace.
package com.procedural.cga;

import com.esri.prt.clients.ce.RuleFileInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.corebounce.io.IOUtilitiesWorkspace;
import org.corebounce.rcp.Log;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ListenerList;

public class CERuleFile {

	private static final Map<IFile, CERuleFile> ruleFiles = new HashMap<>();

	private final IFile file;

	private final ListenerList<ICERuleFileChangedListener> listeners = new ListenerList<>();

	private CERuleFile(IFile file) {
		this.file = file;
	}

	/**
	 * @return the rule file of an existing .cga or .vcga file, else null
	 */
	public static synchronized CERuleFile get(IFile file) {
		if (file == null || !file.exists() || !("cga".equals(file.getFileExtension()) || "vcga".equals(file.getFileExtension()))) {
			return null;
		}
		if (ruleFiles.isEmpty()) {
			ResourcesPlugin.getWorkspace().addResourceChangeListener(CERuleFile::contentsChanged, IResourceChangeEvent.POST_CHANGE);
		}
		return ruleFiles.computeIfAbsent(file, CERuleFile::new);
	}

	private static void contentsChanged(IResourceChangeEvent event) {
		try {
			event.getDelta().accept(delta -> {
				CERuleFile ruleFile;
				synchronized (CERuleFile.class) {
					ruleFile = ruleFiles.get(delta.getResource());
				}
				if (ruleFile != null && delta.getKind() == IResourceDelta.CHANGED && (delta.getFlags() & IResourceDelta.CONTENT) != 0) {
					for (ICERuleFileChangedListener l : ruleFile.listeners) {
						l.changed(ruleFile);
					}
				}
				return true;
			});
		} catch (CoreException e) {
			Log.get(event).warning(e);
		}
	}

	public IFile getIFile() {
		return file;
	}

	/**
	 * @return the entries of the file's current text, or null when it can't be read
	 */
	public RuleFileInfo getInfo() {
		try {
			return new RuleFileInfo(new String(IOUtilitiesWorkspace.readFully(file), StandardCharsets.UTF_8));
		} catch (CoreException | IOException e) {
			return null;
		}
	}

	public void addChangeListener(ICERuleFileChangedListener l) {
		listeners.add(l);
	}

	public void removeChangeListener(ICERuleFileChangedListener l) {
		listeners.remove(l);
	}
}
