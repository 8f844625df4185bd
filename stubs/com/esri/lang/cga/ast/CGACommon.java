// Stand-in for the host application's CGA language constants: the token table at the indices the plug-in reads.
package com.esri.lang.cga.ast;

public final class CGACommon {

	public static final String[] tokenText = new String[96];

	static {
		tokenText[11] = "case";
		tokenText[14] = ":";
		tokenText[22] = ".";
		tokenText[42] = "else";
		tokenText[43] = "==";
		tokenText[44] = "=";
		tokenText[54] = "import";
		tokenText[65] = "NIL";
		tokenText[73] = ")";
		tokenText[76] = "(";
		tokenText[78] = "-->";
		tokenText[84] = ";";
		tokenText[94] = "]";
		tokenText[95] = "[";
	}

	/* characters that would break the CGA string an import names a rule file with */
	public static final char[] INVALID_CHARS_IN_RULE_FILE_NAME = { '"', '\\', '\'', '$', ' ' };

	private CGACommon() {
	}
}
