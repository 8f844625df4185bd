/*
 * Connects a Visual CGA editor to one workspace file and its project's CGA rule files. setFile
 * must come first, since most methods read the chosen file or the contents it loads. saveVCGA
 * stores the flow and, when a graph is given, translates it to CGA before writing the file;
 * exportCGA later writes that stored CGA to a rule file the user picks. initRules scans the
 * project's rules folder, builds a CGARule entry for each rule file and listens to those files.
 * Each change updates the cached rule list and schedules sendRules on the SWT thread, which pushes
 * the list over the RPC connection.
 */
package com.esri.vcga.service;

import static com.esri.lang.cga.ast.Annotation.Enum.HIDDEN;

import com.esri.cgac.AbstractRuleFileInfo.CGAEntry;
import com.esri.lang.cga.ast.Annotation;
import com.esri.prt.clients.ce.RuleFileInfo;
import com.esri.vcga.Activator;
import com.esri.vcga.service.datatypes.VCGACommon;
import com.esri.vcga.service.datatypes.VisualCGAFileContents;
import com.esri.vcga.service.datatypes.VisualCGAGraph;
import com.esri.webview.ILogService.Severity;
import com.esri.webview.LogService;
import com.esri.webview.RpcConnection;
import com.procedural.cga.CERuleFile;
import com.procedural.cga.ICERuleFileChangedListener;
import com.procedural.cityengine.version.CEFolder;
import com.procedural.lang.cga.CEProjectFolders;
import com.procedural.lang.cga.search.CGASearch;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.corebounce.io.IOUtilitiesWorkspace;
import org.corebounce.io.WorkspaceResources;
import org.corebounce.rcp.Log;
import org.corebounce.ui.FileSaveDialogs;
import org.corebounce.ui.SWTAsyncExecOnce;
import org.corebounce.ui.WorkbenchUtilities;
import org.corebounce.ui.WorkspaceFileDialog;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.SWT;

public class VisualCGAEditorService implements IVisualCGAEditorService, ICERuleFileChangedListener {

	/**
	 * Shared plugin logger; failures in reading, exporting and sending are logged here and then
	 * swallowed.
	 */
	private static final Log log = Activator.getDefault().log;
	private IFile file;
	private VCGAVisualizer visualizer;
	private VisualCGAFileContents fileContents;
	private final LogService logService = new LogService(Activator.getDefault().log);

	private RpcConnection rpcConnection;
	public static final String SET_RULES = "setRules";
	
	// rule files add the VCGAEditorService as a rule file change listener
	// use this list to remove them again when this instance is no longer in use
	private final List<CERuleFile> withListeners = new ArrayList<>();

	/**
	 * Passed to the RPC connection so the whole rule list, with every file's attributes, can go
	 * out in one message.
	 */
	public static final int MAX_MESSAGE_SIZE = Integer.MAX_VALUE;

	@Override
	public String getGraphToConfigure() {
		// Returns the raw UTF-8 text of the current file, or null after logging if it can't be
		// read.
		try {
			return new String(IOUtilitiesWorkspace.readFully(file), StandardCharsets.UTF_8);
		} catch (CoreException | IOException ex) {
			log.severe(null, ex);
			return null;
		}
	}

	@Override
	public String getVCGAGraphId() {
		return file.getProjectRelativePath().toString();
	}

	@Override
	public void saveVCGA(String version, Object flow, VisualCGAGraph graph) {
		// Only format version 0.1 is accepted, and this check runs only when assertions are
		// enabled.
		assert ("0.1".equals(version));
		
		fileContents.setVersion(version);
		fileContents.setFlow(flow);
		
		// A null graph updates just version and flow and leaves the stored CGA and its timestamp
		// unchanged.
		if (graph != null)
			translateGraph(graph);
		
		VCGACommon.serializeVisualCGAFile(fileContents, file);
	}

	public static final String EXPORT_TO_CGA_TITLE = "Export Visual CGA Design as CGA Rule File";
	public static final String EXPORTED_CGA_SUFFIX = "-export";
	
	@Override
	public void exportCGA() {
		
		// Proposes a sibling file named after the current one plus the suffix, e.g. house.vcga
		// gives house-export.cga in the same folder.
		IPath exportFilePath = file.getParent().getFullPath().append(
			file.getFullPath().removeFileExtension().lastSegment().concat(EXPORTED_CGA_SUFFIX)
		).addFileExtension("cga");
		IFile exportFile = WorkspaceResources.toIFile(exportFilePath.toOSString(), false);
		
		IFolder rulesFolder = file.getProject().getFolder(CEFolder.RULES.toString());
		
		WorkspaceFileDialog saveAsRuleDialog = new WorkspaceFileDialog(
			WorkbenchUtilities.getActiveShell(true), SWT.SAVE, EXPORT_TO_CGA_TITLE, 
			rulesFolder, exportFile, new String[]{"cga"});
		saveAsRuleDialog.open();
		// Continues only when the dialog returned a file, not a folder or nothing.
		if (saveAsRuleDialog.getSingleResult() instanceof IFile saveAsFile) {
		
			// A return of 0 from the overwrite prompt means go ahead; any other answer leaves the
			// file untouched.
			if (FileSaveDialogs.promptForOverwrite(WorkbenchUtilities.getActiveShell(true),
				WorkspaceResources.toFile(saveAsFile), EXPORT_TO_CGA_TITLE) == 0) {
				
				try {
					// Writes the CGA from the last save, not a fresh translation, so unsaved graph
					// edits are not exported.
					if (saveAsFile.exists()) {
						saveAsFile.setContents(new ByteArrayInputStream(
							fileContents.getCga().getBytes(StandardCharsets.UTF_8)), 
							false, false, null);
					} else {
						saveAsFile.create(new ByteArrayInputStream(
							fileContents.getCga().getBytes(StandardCharsets.UTF_8)), 
							false, null);
					}
				} catch (CoreException ex) {
					log.severe(null, ex);
				}
			}
		}
	}
	
	public VisualCGAEditorService() {
	}
	
	public void setVisualizer(VCGAVisualizer visualizer) {
		this.visualizer = visualizer;
	}
	
	public void setFile(IFile f) {
		
		// Re-registers with the visualizer only when it is set and a different file was already
		// open, so the first setFile registers nothing.
		if (visualizer != null && file != null && !file.equals(f)) {
			visualizer.unregisterVCGAFile(file);
			visualizer.registerVCGAFile(f);
		}
		
		file = f;
		
		// Reloads the stored contents from the new file; later saves overwrite these fields and
		// write them back.
		fileContents = VCGACommon.deserializeVisualCGAFile(file);
	}
	
	/**
	 * Returns null when the file has no rule info, otherwise the visible attributes ordered by
	 * their group tree.
	 */
	private static List<VCGAAttributeInfo> getAttributes(IFile file) {
		RuleFileInfo rfi = getRuleFileInfo(file);
		
		if (rfi == null)
			return null;
		
		// The root sorts with the largest possible order and is only a container; flattenTo walks
		// its children.
		VCGAGroupElement root = new VCGAGroupElement("root", Double.MAX_VALUE);
		VCGAGroupElement currLevel;
		String[] groupPath;
		double groupOrder;

		for (CGAEntry attr : rfi.getAttributes()) {

			// filter attributes:
			// - only local rules
			// - only default style
			// - exclude attributes with parameters (form fields)
			if (attr.isLocal() && attr.getStyle().equals("Default") && attr.getParameters().size() == 0
					// and exclude attributes tagged with @HIDDEN
					&& !Annotation.has(attr, HIDDEN.label)) {
				
				groupPath = Annotation.getGroupPath(attr);
				
				groupOrder = Annotation.getGroupOrder(attr);

				// create groups
				currLevel = root;
				for (String currGroup : groupPath) {
					// Walks or creates one group per path segment, e.g. path [Roof, Color] nests
					// Color under Roof, and the attribute lands in the deepest group.
					currLevel = currLevel.addOrUpdateChildGroup(currGroup, groupOrder);
				}
				
				VCGAAttributeInfo attrInfo = new VCGAAttributeInfo(attr);
				
				double attrOrder = Annotation.getOrder(attr);

				VCGAAttributeElement attrElem = new VCGAAttributeElement(attrInfo, attrOrder, attr.getName());
				currLevel.children.add(attrElem);
			}
		}

		// flatten the group tree into the attribute list
		List<VCGAAttributeInfo> attrs = new ArrayList<>();
		root.flattenTo(attrs);

		return attrs;
	}
	
	/**
	 * Lists the rules marked as extension points, or returns null when the file has no rule info.
	 */
	private static List<VCGAExtensionInfo> getExtensionPoints(IFile file) {
		RuleFileInfo rfi = getRuleFileInfo(file);
		
		if (rfi == null)
			return null;

		List<VCGAExtensionInfo> exts = new ArrayList<VCGAExtensionInfo>();
		
		for (CGAEntry rule : rfi.getRules()) {
			
			// filter rules:
			// - tagged with @_EXTENSION rule attribute
			// - no parameters (form fields)
			// - exclude tagged with @HIDDEN
			if (Annotation.has(rule, "@_EXTENSION") && rule.getParameters().size() == 0 
					&& !Annotation.has(rule, HIDDEN.label)) {
				assert(rule.isLocal());
				assert(rule.getStyle().equals("Default"));
				
				exts.add(new VCGAExtensionInfo(rule));
			}
		}
		
		return exts;
	}

	/**
	 * Returns null when rule info is missing, true at the first visible start rule without
	 * parameters, otherwise false.
	 */
	private static Boolean getHasStartRule(IFile file) {
		RuleFileInfo rfi = getRuleFileInfo(file);
		
		if (rfi == null)
			return null;
		
		for (CGAEntry rule : rfi.getRules()) {
			if (Annotation.has(rule, "@_START") && rule.getParameters().size() == 0 	
					&& !Annotation.has(rule, HIDDEN.label)) {
				assert(rule.isLocal());
				assert(rule.getStyle().equals("Default"));
				return true;
			}
		}
		
		return false;
	}
	
	private void translateGraph(VisualCGAGraph graph) {
		
		VisualCGATranslationResult translationResult = VisualCGATranslationEngine.translate(graph);
		String translatedCga = translationResult.getResult();
		
		// do not make changes in file when translation result is identical with last one
		String currentCga =  fileContents.getCga();
		// An identical result leaves the timestamp unchanged as well, so saving an unchanged graph
		// does not look like a new CGA.
		if (currentCga != null && currentCga.equals(translatedCga))
			return;
		
		fileContents.setCgaTs(System.currentTimeMillis());
		
		fileContents.setCga(translatedCga);
		
	}
	
	/**
	 * Files without a CERuleFile are skipped; registered ones are recorded so dispose can detach
	 * this listener.
	 */
	private void listenToChanges(IFile ruleFile) {
		CERuleFile ceRuleFile = CERuleFile.get(ruleFile);
		
		if (ceRuleFile != null) {
			ceRuleFile.addChangeListener(this);
			withListeners.add(ceRuleFile);
		}
	}

	private List<CGARule> rulesInfoList;
	
	@Override
	public List<CGARule> initRules() {
		
		// reset all
		dispose();

		rulesInfoList = getRules();

		for (CGARule rule : rulesInfoList) {
			listenToChanges(rule.cgaFile);
		}
		
		return rulesInfoList;
	}
	
	/**
	 * Clearing the list also makes the scheduled send a no-op until initRules registers again.
	 */
	public void dispose() {
		for (CERuleFile rule : withListeners) {
			rule.removeChangeListener(this);
		}
		withListeners.clear();
	}
	
	private List<CGARule> getRules() {
		Set<IFile> rules = new HashSet<>();
		IFolder rulesFolder = file.getProject().getFolder(CEFolder.RULES.toString());
		// Collects every CGA file under the project's rules folder; the set keeps each file once.
		CGASearch.findAllCGAFiles(rulesFolder, rules);
		
		List<CGARule> rulesWithAttributes = new ArrayList<>();
		String ruleFilePath;
		
		for (IFile rule : rules) {
			// The path is taken relative to the rules folder and stored with the rule so the
			// client can refer to it.
			ruleFilePath = CEProjectFolders.toString(CEFolder.RULES, file, rule);
			rulesWithAttributes.add(
					new CGARule(rule, ruleFilePath, getAttributes(rule), 
							getExtensionPoints(rule), getHasStartRule(rule))
				);
		}
		
		return rulesWithAttributes;
	}
	
	private static RuleFileInfo getRuleFileInfo(IFile file) {
		CERuleFile cgaRuleFile = CERuleFile.get(file);
		return cgaRuleFile != null ? cgaRuleFile.getInfo() : null;
	}

	public void setRpcConnection(RpcConnection rpcConnection) {
		// The size limit is set before the connection is stored, so every send uses it.
		rpcConnection.setMaxMessageSize(MAX_MESSAGE_SIZE);
		this.rpcConnection = rpcConnection;
	}
	
	/**
	 * Requires setRpcConnection and initRules to have run; an IOException is logged and the update
	 * is dropped.
	 */
	public void sendRules() {
		try {
			rpcConnection.callNoResult(SET_RULES, rulesInfoList);
		} catch (IOException ex) {
			log.severe(null, ex);
		}
	}

	public void log(Severity severity, String source, String msg) {
		logService.log(severity, source, msg);
	}

	@Override
	public void showExtension(boolean show, String rulePath, String extensionName, boolean triggerFallback) {
		visualizer.vcgaShowExtensionPoint(file, show, rulePath, extensionName);
	}

	@Override
	public void showScope(boolean show, String scope) {
		visualizer.vcgaShowScope(file, show, scope);
	}

	/**
	 * Moves the send onto the SWT thread, and skips it when dispose has run since the change.
	 */
	private final SWTAsyncExecOnce sendRules = new SWTAsyncExecOnce() {

		@Override
		public void runOnSWTThread() {
			if (!withListeners.isEmpty()) {
				sendRules();
			}
		}
	};
	
	@Override
	public void changed(CERuleFile ruleFile) {
		// Builds a new list instead of editing the old one, so a send already using the old list
		// is not changed.
		List<CGARule> newRulesInfoList = new ArrayList<>();
		CGARule updatedRule;
		
		for (CGARule rule : rulesInfoList) {
			// Drops rule files that no longer exist; files created after initRules are not added
			// here.
			if (rule.cgaFile.exists()) {
				updatedRule = rule;
				
				// Only the changed file's entry is rebuilt from its fresh rule info; the others
				// are reused as they are.
				if (rule.cgaFile.equals(ruleFile.getIFile())) {
					updatedRule = new CGARule(
						rule.cgaFile, 
						rule.cgaFilePath, 
						getAttributes(rule.cgaFile), 
						getExtensionPoints(rule.cgaFile), 
						getHasStartRule(rule.cgaFile)
					);
				}
				
				newRulesInfoList.add(updatedRule);
			}
		}
		
		rulesInfoList = newRulesInfoList;
		sendRules.asyncExec();
	}
	
}
