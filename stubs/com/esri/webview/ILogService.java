// Stand-in for the host application's log service, which a web page calls.
package com.esri.webview;

public interface ILogService {

	enum Severity {
		INFO, WARNING, ERROR
	}

	void log(Severity severity, String source, String msg);
}
