// Stand-in for the host application's log: a java.util.logging logger named after the owner's class.
package org.corebounce.rcp;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class Log {

	private final Logger logger;

	private Log(Logger logger) {
		this.logger = logger;
	}

	public static Log get(Object owner) {
		return new Log(Logger.getLogger(owner.getClass().getName()));
	}

	public void log(Level level, String msg) {
		logger.log(level, msg);
	}

	public void severe(String msg, Throwable t) {
		logger.log(Level.SEVERE, msg, t);
	}

	public void severe(String msg) {
		logger.severe(msg);
	}

	public void warning(Throwable t) {
		logger.log(Level.WARNING, t.getMessage(), t);
	}
}
