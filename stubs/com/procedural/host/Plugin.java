// Stand-in for the host application's plug-in loading: a bundle-like class loader over the plug-in's classes that
// defines the classes of the plug-in's own packages itself and, as an OSGi bundle does, accepts resource names
// starting with '/'. It starts the activator that META-INF/MANIFEST.MF names and creates the classes that
// plugin.xml registers.
package com.procedural.host;

import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class Plugin extends URLClassLoader {

	private final String id;

	private final Document extensions;

	private final Object activator;

	private Plugin(URL root, ClassLoader parent) throws Exception {
		super(new URL[] { root }, parent);
		Attributes manifest;
		try (InputStream in = findResource("META-INF/MANIFEST.MF").openStream()) {
			manifest = new Manifest(in).getMainAttributes();
		}
		id = manifest.getValue("Bundle-SymbolicName").split(";")[0].trim();
		try (InputStream in = findResource("plugin.xml").openStream()) {
			extensions = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		// Only constructed: OSGi would also call the activator's start(BundleContext), which never
		// happens here.
		activator = loadClass(manifest.getValue("Bundle-Activator")).getConstructor().newInstance();
	}

	/**
	 * Loads the plug-in whose plugin.xml the class path holds.
	 */
	public static Plugin load() throws Exception {
		URL pluginXml = Plugin.class.getClassLoader().getResource("plugin.xml");
		return new Plugin(new URL(pluginXml, "."), Plugin.class.getClassLoader());
	}

	public String getId() {
		return id;
	}

	public Object getActivator() {
		return activator;
	}

	/**
	 * @return a new instance of the class that an element of the extension point registers with the attribute's
	 * value (one of a comma separated list)
	 */
	public <T> T create(String point, String attribute, String value, Class<T> type) throws ReflectiveOperationException {
		NodeList points = extensions.getElementsByTagName("extension");
		for (int i = 0; i < points.getLength(); i++) {
			Element extension = (Element) points.item(i);
			NodeList elements = extension.getChildNodes();
			for (int j = 0; point.equals(extension.getAttribute("point")) && j < elements.getLength(); j++) {
				if (elements.item(j) instanceof Element e && Arrays.asList(e.getAttribute(attribute).split("\\s*,\\s*")).contains(value)) {
					// Only the no-arg constructor runs, unlike Eclipse, which also calls
					// setInitializationData on an IExecutableExtension.
					return type.cast(loadClass(e.getAttribute("class")).getConstructor().newInstance());
				}
			}
		}
		throw new ClassNotFoundException("No " + point + " with " + attribute + "=" + value + " in " + id);
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		if (!name.startsWith(id + ".")) {
			return super.loadClass(name, resolve);
		}
		synchronized (getClassLoadingLock(name)) {
			Class<?> c = findLoadedClass(name);
			return c != null ? c : findClass(name);
		}
	}

	@Override
	public URL getResource(String name) {
		return super.getResource(name.startsWith("/") ? name.substring(1) : name);
	}
}
