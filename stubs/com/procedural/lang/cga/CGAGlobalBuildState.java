// Stand-in for the host application's CGA compiler: when a rule file changes it tells that file's listeners with the
// file's CGA (of a .vcga: the CGA it holds). It finds no problems itself.
package com.procedural.lang.cga;

import com.esri.webview.JsonConverter;
import com.procedural.cga.CERuleFile;
import com.procedural.cga.ICERuleFileChangedListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.corebounce.io.IOUtilitiesWorkspace;
import org.corebounce.io.XFile;
import org.corebounce.rcp.Log;
import org.eclipse.core.runtime.CoreException;

public class CGAGlobalBuildState implements ICERuleFileChangedListener {

	private static final CGAGlobalBuildState DEFAULT = new CGAGlobalBuildState();

	private final Map<XFile, CGAEnvironment> environments = new HashMap<>();

	private final Map<XFile, Set<ICGACompilerListener>> listeners = new HashMap<>();

	public static CGAGlobalBuildState getDefault() {
		return DEFAULT;
	}

	public synchronized CGAEnvironment getCGAEnvironment(XFile file) {
		return environments.computeIfAbsent(file, f -> new CGAEnvironment());
	}

	public synchronized void addCompilerListener(XFile file, ICGACompilerListener l) {
		listeners.computeIfAbsent(file, f -> new LinkedHashSet<>()).add(l);
		CERuleFile ruleFile = CERuleFile.get(file.file());
		if (ruleFile != null) {
			ruleFile.addChangeListener(this);
		}
	}

	public synchronized void removeCompilerListener(ICGACompilerListener l) {
		listeners.values().forEach(set -> set.remove(l));
	}

	@Override
	public void changed(CERuleFile ruleFile) {
		XFile source = XFile.get(ruleFile.getIFile());
		Set<ICGACompilerListener> told;
		synchronized (this) {
			told = new LinkedHashSet<>(listeners.getOrDefault(source, Set.of()));
		}
		if (told.isEmpty()) {
			return;
		}
		try {
			byte[] bytes = IOUtilitiesWorkspace.readFully(ruleFile.getIFile());
			String cga = "vcga".equals(source.file().getFileExtension())
					? ((VisualCGAFileCGAContents) JsonConverter.deserializeJsonToJavaObject(new ByteArrayInputStream(bytes), VisualCGAFileCGAContents.class)).getCga()
					: new String(bytes, StandardCharsets.UTF_8);
			for (ICGACompilerListener l : told) {
				l.compiled(source, cga, getCGAEnvironment(source));
			}
		} catch (CoreException | IOException e) {
			Log.get(this).warning(e);
		}
	}
}
