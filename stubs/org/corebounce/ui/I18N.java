// Stand-in for the host application's UI texts.
package org.corebounce.ui;

public enum I18N {
	SAVE_AS_("Save As...");

	private final String text;

	I18N(String text) {
		this.text = text;
	}

	public String value() {
		return text;
	}
}
