// Stand-in for the host application's translation helper.
package org.corebounce.caf;

public final class I18Ncaf {

	private I18Ncaf() {
	}

	/**
	 * @return the key flagged as a text that has no translation
	 */
	public static String flagText(String key) {
		return "!" + key + "!";
	}
}
