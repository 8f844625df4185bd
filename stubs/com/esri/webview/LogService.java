// Stand-in for the host application's log service: page messages go to a log.
package com.esri.webview;

import java.util.logging.Level;

import org.corebounce.rcp.Log;

public class LogService implements ILogService {

	private final Log log;

	public LogService(Log log) {
		this.log = log;
	}

	@Override
	public void log(Severity severity, String source, String msg) {
		Level level = severity == Severity.ERROR ? Level.SEVERE : severity == Severity.WARNING ? Level.WARNING : Level.INFO;
		log.log(level, source + ": " + msg);
	}
}
