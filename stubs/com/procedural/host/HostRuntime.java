// Stand-in for the host application: runs the real Eclipse workspace (org.eclipse.core.resources)
// in an embedded Equinox inside a plain java process. The bundles are the jars of the class path.
package com.procedural.host;

import java.io.File;
import java.net.URL;
import java.nio.file.Path;
import java.security.CodeSource;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarFile;

import org.eclipse.core.resources.ResourcesPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

public final class HostRuntime {
	/** Bundles to start, in this order; the system bundle (org.eclipse.osgi) is not among them. */
	private static final String[] BUNDLES = {
		"org.osgi.util.function", "org.osgi.util.promise", "org.osgi.service.component", "org.apache.felix.scr",
		"org.osgi.service.prefs", "org.eclipse.equinox.common", "org.eclipse.core.jobs", "org.eclipse.equinox.registry",
		"org.eclipse.equinox.preferences", "org.eclipse.core.contenttype", "org.eclipse.equinox.app",
		"org.eclipse.core.runtime", "org.eclipse.core.filesystem", "org.eclipse.core.expressions",
		"org.eclipse.core.resources" };

	/** The installed bundles by the absolute path of their jar (read without a lock by other threads). */
	private static final Map<Path, Bundle> BUNDLE_OF_JAR = new ConcurrentHashMap<>();
	private static Framework framework;
	/** Whether start was called; the bundles keep static state in the class-path classes, so no second start. */
	private static boolean started;

	private HostRuntime() {
	}

	/**
	 * Starts the framework and the workspace in the given folder; does nothing when already started.
	 * Throws IllegalStateException when started and stopped before: the Eclipse bundles cannot start twice in a JVM.
	 */
	public static synchronized void start(File workspace) throws Exception {
		if (framework != null)
			return;
		if (started)
			throw new IllegalStateException("The host runtime cannot start again in the same JVM");
		started = true;
		File ws = workspace.getAbsoluteFile();
		ws.mkdirs();
		Map<String, String> props = new HashMap<>();
		props.put("org.osgi.framework.bootdelegation", "*");
		props.put("osgi.parentClassloader", "app");
		props.put("osgi.instance.area", ws.toURI().toString());
		props.put("org.osgi.framework.storage", new File(ws.getParentFile(), "." + ws.getName() + "-osgi").getPath());
		props.put("org.osgi.framework.storage.clean", "onFirstInit");
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(props);
		try {
			framework.init();
			Map<String, Path> jars = bundleJars();
			Bundle[] bundles = new Bundle[BUNDLES.length];
			for (int i = 0; i < BUNDLES.length; i++) {
				Path jar = jars.get(BUNDLES[i]);
				if (jar == null)
					throw new IllegalStateException("Bundle " + BUNDLES[i] + " not on the class path");
				bundles[i] = framework.getBundleContext().installBundle("reference:" + jar.toUri());
				BUNDLE_OF_JAR.put(jar, bundles[i]);
			}
			framework.start();
			for (Bundle bundle : bundles)
				bundle.start();
			ResourcesPlugin.getWorkspace(); // fails here, not later, when the workspace did not open
		} catch (Exception | Error e) {
			stopFramework();
			throw e;
		}
	}

	/** Saves the workspace and stops the framework; does nothing when not started. */
	public static synchronized void stop() {
		if (framework == null)
			return;
		try {
			ResourcesPlugin.getWorkspace().save(true, null);
		} catch (Exception | Error e) {
			e.printStackTrace();
		} finally {
			stopFramework();
		}
	}

	private static void stopFramework() {
		try {
			framework.stop();
			framework.waitForStop(30_000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		framework = null;
		BUNDLE_OF_JAR.clear();
	}

	/** The jars of the class path by their Bundle-SymbolicName. */
	private static Map<String, Path> bundleJars() throws Exception {
		Map<String, Path> result = new HashMap<>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			if (!entry.endsWith(".jar") || !new File(entry).isFile())
				continue;
			try (JarFile jar = new JarFile(entry)) {
				String name = jar.getManifest() == null ? null
						: jar.getManifest().getMainAttributes().getValue("Bundle-SymbolicName");
				if (name != null)
					result.putIfAbsent(name.split(";")[0].trim(), Path.of(entry).toAbsolutePath().normalize());
			}
		}
		return result;
	}

	/** Tells FrameworkUtil.getBundle the bundle installed from the jar a class was loaded from. */
	public static final class BundleOfJar implements FrameworkUtilHelper {
		@Override
		public Optional<Bundle> getBundle(Class<?> type) {
			CodeSource source = type.getProtectionDomain().getCodeSource();
			URL location = source == null ? null : source.getLocation();
			if (location == null || !"file".equals(location.getProtocol()))
				return Optional.empty();
			try {
				Path jar = Path.of(location.toURI()).toAbsolutePath().normalize();
				return Optional.ofNullable(BUNDLE_OF_JAR.get(jar));
			} catch (Exception e) {
				return Optional.empty();
			}
		}
	}
}
