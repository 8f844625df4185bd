// Stand-in for the host application's UI texts.
package com.procedural.ceui;

import java.text.MessageFormat;

public enum I18N {
	ERROR_V2("Error"),
	OPENING_FILE_FOR_EDITING_("Opening file for editing..."),
	FOLDER_containerName_IS_INVALID("Folder {0} is invalid."),
	UNABLE_TO_CREATE_containerName_t_getClass_getName_t_getMessage("Unable to create {0}: {1}: {2}");

	private final String text;

	I18N(String text) {
		this.text = text;
	}

	public String value() {
		return text;
	}

	public String value(Object... args) {
		return MessageFormat.format(text, args);
	}
}
