// Stand-in for the host application's CGA problem: a message about a rule file, with its cause.
package com.esri.lang.cga;

import org.corebounce.io.XFile;

public class CGAProblem {

	public static final int WARNING = 1;
	public static final int ERROR = 2;

	public static class Source {

		private final XFile definingFile;

		public Source(XFile definingFile) {
			this.definingFile = definingFile;
		}

		public XFile getDefiningFile() {
			return definingFile;
		}
	}

	private final int severity;

	private final String message;

	private final Source source;

	private final Throwable exception;

	public CGAProblem(int severity, String message, XFile file, Throwable exception) {
		this.severity = severity;
		this.message = message;
		this.source = new Source(file);
		this.exception = exception;
	}

	public int getSeverity() {
		return severity;
	}

	public Source getSource() {
		return source;
	}

	public Throwable getException() {
		return exception;
	}

	@Override
	public String toString() {
		return (severity == ERROR ? "ERROR: " : "WARNING: ") + message;
	}
}
