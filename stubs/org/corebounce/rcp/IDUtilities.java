// Stand-in for the host application's plug-in id helper.
package org.corebounce.rcp;

public final class IDUtilities {

	private IDUtilities() {
	}

	/**
	 * @return the id of the plug-in a class belongs to: its package
	 */
	public static String id(Class<?> c) {
		return c.getPackageName();
	}
}
