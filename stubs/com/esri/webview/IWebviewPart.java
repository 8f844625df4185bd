// Stand-in for the host application's web-view part: a part showing a page at an address.
package com.esri.webview;

public interface IWebviewPart {

	String getUrl();
}
