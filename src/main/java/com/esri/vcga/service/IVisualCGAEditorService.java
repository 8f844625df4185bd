/*
 * Operations the web view can call on the editor side: saving the graph, exporting CGA, listing
 * rules and toggling extension and scope visibility, on top of logging.
 */
package com.esri.vcga.service;

import com.esri.vcga.service.datatypes.VisualCGAGraph;
import com.esri.webview.ILogService;

import java.util.List;

@SuppressWarnings("javadoc")
public interface IVisualCGAEditorService extends ILogService {

	void saveVCGA(String version, Object flow, VisualCGAGraph graph);
	
	void exportCGA();
	
	String getGraphToConfigure();
	
	String getVCGAGraphId();
	
	List<CGARule> initRules();
	
	void showExtension(boolean toEnable, String rulePath, String extensionName, boolean triggerFallback);
	
	void showScope(boolean toEnable, String scope);
}
