/*
 * A bundle's log with the OSGi log levels: 1 error, 2 warning, 3 info, 4 debug. An entry at or
 * under the print level is printed to System.out with its throwable's stack trace; one at or under
 * the log level goes to the framework's LogService when one is registered.
 */
package com.zalnoren.util.ref;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.log.LogService;

/**
 * Prints and logs entries by level.
 */
public class Log {

	private BundleContext bc;

	private int printLevel = LogService.LOG_ERROR;

	private int logLevel = LogService.LOG_INFO;

	/**
	 * Creates new <code>Log</code> object for the bundle.
	 */
	public Log(BundleContext bc) {
		this.bc = bc;
	}

	public void setPrintLevel(int level) {
		printLevel = level;
	}

	public void setLogLevel(int level) {
		logLevel = level;
	}

	public void info(String message) {
		log(LogService.LOG_INFO, message, null);
	}

	public void error(String message, Throwable e) {
		log(LogService.LOG_ERROR, message, e);
	}

	public void debug(String message, Throwable e) {
		log(LogService.LOG_DEBUG, message, e);
	}

	/**
	 * Releases the bundle context; later entries are only printed.
	 */
	public void close() {
		bc = null;
	}

	private void log(int level, String message, Throwable e) {
		if (level <= printLevel) {
			System.out.println(message);
			if (e != null) {
				e.printStackTrace(System.out);
			}
		}
		// The service is looked up by name, so the optional log package is needed only when a
		// LogService is registered.
		ServiceReference ref = bc == null || level > logLevel ? null
				: bc.getServiceReference("org.osgi.service.log.LogService");
		if (ref != null) {
			((LogService) bc.getService(ref)).log(level, message, e);
			bc.ungetService(ref);
		}
	}
}
