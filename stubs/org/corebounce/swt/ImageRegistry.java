// Stand-in for the host application's image registry: blank 16x16 placeholders (SWT reads no SVG).
package org.corebounce.swt;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;

public final class ImageRegistry {

	private static final Map<String, Image> images = new HashMap<>();

	private ImageRegistry() {
	}

	public static ImageDescriptor getPluginImageDescriptor(String pluginId, String path) {
		return ImageDescriptor.createFromImageDataProvider(zoom -> new ImageData(16, 16, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF)));
	}

	public static Image getPluginImage(String pluginId, String path) {
		return images.computeIfAbsent(pluginId + path, key -> getPluginImageDescriptor(pluginId, path).createImage());
	}
}
