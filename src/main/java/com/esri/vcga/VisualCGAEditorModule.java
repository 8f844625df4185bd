/*
 * Builds the editor's SWT browser and joins it to a new editor service through an RPC connection
 * that serves the page resource, then points the browser at that connection's URL. The fields stay
 * null until createControl runs, so it must come before any getter or dispose. If the connection
 * cannot be opened, an UncheckedIOException is thrown before any browser exists.
 */
package com.esri.vcga;

import com.esri.swtchr.IBrowser;
import com.esri.vcga.service.VisualCGAEditorService;
import com.esri.webview.RpcConnection;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;

/**
 * Joins the editor's web page, shown in a browser, to its service through an RPC connection.
 */
public class VisualCGAEditorModule {

	public static final String PAGE = "/web/vcga.html";

	private VisualCGAEditorService service;

	private RpcConnection rpcConnection;

	private IBrowser browser;

	public void createControl(Composite parent) {
		service = new VisualCGAEditorService();
		try {
			rpcConnection = new RpcConnection(service, VisualCGAEditorModule.class.getResource(PAGE));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		final Browser widget = new Browser(parent, SWT.NONE);
		browser = () -> widget;
		widget.setUrl(getUrl());
	}

	public VisualCGAEditorService getService() {
		return service;
	}

	public RpcConnection getRpcConnection() {
		return rpcConnection;
	}

	public IBrowser getBrowser() {
		return browser;
	}

	public String getUrl() {
		return rpcConnection.getUrl();
	}

	public void dispose() {
		service.dispose();
		rpcConnection.close();
		// The widget may already have been disposed along with its parent, so it is disposed only
		// while it is still alive.
		if (!browser.getWidget().isDisposed()) {
			browser.getWidget().dispose();
		}
	}
}
