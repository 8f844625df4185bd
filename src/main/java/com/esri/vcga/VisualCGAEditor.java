/*
 * Editor part that shows a visual CGA file in an embedded browser module and keeps that view tied
 * to the CGA build system and the workspace. createPartControl starts a background visualizer for
 * the file, builds the module, hands its service the visualizer, file and RPC connection, then
 * registers as compiler listener and rule-file change listener. Compile results set the title icon
 * and log parse errors, and rule-file changes re-derive selected objects whose rules come from
 * this file. Workspace deltas close the editor when the file is deleted or switch the input when
 * it is moved. The resulting input change rewires the service and listeners through
 * propertyChanged, and Save As copies the file's bytes.
 */
package com.esri.vcga;

import com.esri.lang.cga.CGAFunctionEnvironment;
import com.esri.lang.cga.CGAProblem;
import com.esri.prt.clients.ce.CEClient;
import com.esri.prt.clients.ce.IDerivable;
import com.esri.swtchr.IBrowser;
import com.esri.vcga.service.VCGAVisualizer;
import com.esri.vcga.service.VisualCGAEditorService;
import com.esri.webview.IWebviewPart;
import com.procedural.cemodel.CEModel;
import com.procedural.cemodel.CEModelProvider;
import com.procedural.ceui.commands.GenerateSpinningWheel;
import com.procedural.cga.CERuleFile;
import com.procedural.cga.CGAUtilities;
import com.procedural.cga.ICERuleFileChangedListener;
import com.procedural.cityengine.version.CEFolder;
import com.procedural.lang.cga.CGAEnvironment;
import com.procedural.lang.cga.CGAGlobalBuildState;
import com.procedural.lang.cga.ICGACompilerListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.RecognitionException;
import org.corebounce.editors.EditorUtilities;
import org.corebounce.io.IOUtilitiesWorkspace;
import org.corebounce.io.WorkspaceResources;
import org.corebounce.io.XFile;
import org.corebounce.rcp.Log;
import org.corebounce.swt.ImageRegistry;
import org.corebounce.threads.Exec;
import org.corebounce.threads.ExecDomain;
import org.corebounce.ui.FileSaveDialogs;
import org.corebounce.ui.GuardedRunnable;
import org.corebounce.ui.I18N;
import org.corebounce.ui.WorkspaceFileDialog;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Editor for visual CGA (".vcga") files, shown in a web view.
 */
@SuppressWarnings("restriction")
public final class VisualCGAEditor extends EditorPart
		implements IWebviewPart, ICGACompilerListener, ICERuleFileChangedListener, IResourceChangeListener, IResourceDeltaVisitor, IPropertyListener {

	/**
	 * We need this log system
	 */
	private static final Log log = Activator.getDefault().log;

	/**
	 * Module for this editor.
	 */
	protected VisualCGAEditorModule module;
	
	/**
	 * The visualcga service
	 */
	private VisualCGAEditorService service;

	// ° UI ° //

	private static final Image DEF_IMG = 
			ImageRegistry.getPluginImage(Activator.ID, IImageKeys.VCGA);
	/**
	 * Default icon with the error overlay in its bottom-left corner, created once and shared by
	 * all editor instances; the title shows it while the file's CGA problems include an error.
	 */
	private static final Image ERR_IMG = 
			new DecorationOverlayIcon(DEF_IMG, 
					ImageRegistry.getPluginImageDescriptor(Activator.ID, IImageKeys.ERROR), 
					IDecoration.BOTTOM_LEFT).createImage();
	
	/**
	 * Rule file this editor is registered on as a change listener, or null when CERuleFile.get
	 * returned none; it is kept so the same object can be unregistered on input change and
	 * dispose.
	 */
	private CERuleFile withListener;
	
	@Override
	public void createPartControl(Composite parent) {
		
		// init rejects any other input type, so this cast holds here.
		final IFile file = ((IFileEditorInput)getEditorInput()).getFile();
		
		// always start the background visualizer
		final VCGAVisualizer vcga = VCGAVisualizer.start(file);
		
		// Service and RPC connection are read from the module only after createControl has built
		// it.
		module = new VisualCGAEditorModule();
		module.createControl(parent);
		
		service = module.getService();
		service.setVisualizer(vcga);
		service.setFile(file);
		service.setRpcConnection(module.getRpcConnection());
		
		// The initial title icon comes from problems already recorded for this file, before any
		// new compile event arrives.
		final CGAEnvironment functionEnvironment = (CGAEnvironment)CGAGlobalBuildState.getDefault().getCGAEnvironment(XFile.get(file));
		setTitleImage(functionEnvironment.getProblems().has(CGAProblem.ERROR) ? ERR_IMG : DEF_IMG);
		// Later compiles of this file are reported to compiled(), which updates the icon again.
		CGAGlobalBuildState.getDefault().addCompilerListener(XFile.get(file), this);
		
		withListener = CERuleFile.get(file);
		if(withListener != null) {
			withListener.addChangeListener(this);
		}

		// Registered last because propertyChanged writes to service, which is only set above.
		addPropertyListener(this);
	}

	/**
	 * Focus goes to the browser widget only when the module exists and the widget is not disposed;
	 * otherwise the call does nothing.
	 */
	@Override
	public void setFocus() {
		if(module != null) {
			IBrowser browser = module.getBrowser();
			if(browser != null && !browser.getWidget().isDisposed()) {
				browser.getWidget().setFocus();
			}
		}
	}
	
	/**
	 * Undoes init and createPartControl: stops the visualizer for the current input file, disposes
	 * the module, and drops the resource, compiler and rule-file listeners before the superclass
	 * dispose.
	 */
	@Override
	public void dispose() {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);

		VCGAVisualizer.stop(((IFileEditorInput)getEditorInput()).getFile());

		// module stays null when the part control was never created.
		if(module != null)
			module.dispose();
		
		CGAGlobalBuildState.getDefault().removeCompilerListener(this);
		if(withListener != null) {
			withListener.removeChangeListener(this);
		}
		
		super.dispose();
	}
	
	@Override
	public String getUrl() {
		return module.getUrl();
	}

	/**
	 * Refreshes the title icon from the new problems, then builds a severe log report if any parse
	 * errors belong to this source. A problem counts only when it is an ERROR, its defining file
	 * equals the compiled source and its exception is an ANTLR RecognitionException; the report
	 * lists the source path, each such problem and the full CGA code that was compiled.
	 */
	@Override
	public void compiled(XFile source, String cgaCode, CGAFunctionEnvironment ctx) {
		setTitleImage(ctx.getProblems().has(CGAProblem.ERROR) ? ERR_IMG : DEF_IMG);
		List<CGAProblem> parseError = new ArrayList<CGAProblem>();
		for(CGAProblem p : ctx.getProblems().getAll(CGAProblem.ERROR)) {
			// Each link in the chain is null-checked, so problems without a source or defining
			// file are skipped instead of throwing.
			if(p.getSource() != null && p.getSource().getDefiningFile() != null && p.getSource().getDefiningFile().equals(source) && p.getException() instanceof RecognitionException) {
				parseError.add(p);
			}
		}
		if(!parseError.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			sb.append("Internal CGA error\n");
			sb.append("FILE:\n");
			sb.append(source.getFullPath() + "\n");
			sb.append("\n");
			sb.append("PROBLEMS:\n");
			for(CGAProblem p : parseError) {
				sb.append(p.toString() + "\n");
			}
			sb.append("\n");
			sb.append("CGA CODE:\n");
			sb.append(cgaCode + "\n");
			log.severe(sb.toString());
		}
	}

	/**
	 * Re-derives the selected derivables that derive automatically and whose rule base resolves to
	 * this editor's file. With no current model it returns at once, and with no match no
	 * derivation is started.
	 */
	@Override
	public void changed(CERuleFile rf) {
		IFile rfFile = ((IFileEditorInput)getEditorInput()).getFile();
		CEModel currentModel = CEModelProvider.getDefault().getCurrentModel();
		if(currentModel == null) {
			return;
		}
		List<IDerivable> deriveMe = new ArrayList<IDerivable>();
		for(IDerivable derivable : CGAUtilities.findDerivables(currentModel.getSelectionProvider().getSelectedObjects())) {
			if(derivable.getDeriveAutomatically()) {
				// The rule base is resolved in the rules folder of the current project; a null
				// result skips the derivable.
				IFile ref = CEClient.resolveFile(CEFolder.RULES, CEFolder.getCurrentProject(), derivable.getRuleBase(), true);
				if (ref != null && ref.equals(rfFile)) {
					deriveMe.add(derivable);
				}
			}
		}
		// All matches are derived in one call, with a spinning-wheel indicator started for it.
		if(!deriveMe.isEmpty()) {
			CGAUtilities.deriveMultiple(GenerateSpinningWheel.startSpinningWheelOfDeath(), deriveMe.toArray(new IDerivable[deriveMe.size()]));			
		}
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		assert false; // should not be called
	}

	/**
	 * Asks for a target .vcga file in the workspace, confirms overwriting, copies the current
	 * file's bytes to it unchanged and switches the editor input to the copy. Nothing is written
	 * when the dialog yields no IFile or the overwrite prompt returns anything but 0.
	 */
	public void doSaveAs() {
		WorkspaceFileDialog wfd = new WorkspaceFileDialog(getSite().getShell(),
				SWT.SAVE, I18N.SAVE_AS_.value(),
				WorkspaceResources.getWorkspaceRoot(),
				EditorUtilities.getIFile(this),
				new String[] {"vcga"});
		wfd.open();
		Object result = wfd.getSingleResult();
		if (result instanceof IFile newiFile
				&& 	FileSaveDialogs.promptForOverwrite(getSite().getShell(), 
						WorkspaceResources.toFile(newiFile), 
						I18N.SAVE_AS_.value()) 
				== 0) {
			IFile iFile = ((IFileEditorInput)getEditorInput()).getFile();
			try {
				// The copy is taken from the file's stored bytes, not from the web view.
				byte[] bytes = IOUtilitiesWorkspace.readFully(iFile );
				// Existing targets are overwritten with setContents and new ones are created, both
				// with force false.
				if (newiFile.exists()) {
					newiFile.setContents(
							new ByteArrayInputStream(bytes), 
							false, false, null);
				} else {
					newiFile.create(new ByteArrayInputStream(bytes),
							false, null);
				}
				// Fires PROP_INPUT, so propertyChanged rebinds the service and listeners to the
				// new file.
				setInputWithNotify(new FileEditorInput(newiFile));
			} catch (CoreException | IOException e) {
				// Failures are only logged; the input then stays on the old file because the
				// switch above is skipped.
				log.severe(null, e);
			}
		}
	}

	/**
	 * Only file-backed input is accepted because methods throughout cast the input to
	 * IFileEditorInput; the workspace listener added here lets deletion and moves of the file be
	 * tracked.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		if (!(input instanceof IFileEditorInput))
			throw new PartInitException("Invalid Input: Must be IFileEditorInput");
		setSite(site);
		setInput(input);
		setPartName(input.getName());
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
	}

	/**
	 * Always false, so the workbench never treats this editor as holding unsaved changes.
	 */
	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return true;
	}

	/**
	 * Events without a delta are ignored, and a CoreException from visiting is logged as a
	 * warning.
	 */
	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		IResourceDelta delta = event.getDelta();
		try {
			if (delta != null) {
				delta.accept(this);
			}
		} catch (CoreException e) {
			log.warning(e);
		}
	}

	/**
	 * Returns true for every delta so the visitor descends through all children until it reaches
	 * this editor's file. For that file, a removal without MOVED_TO counts as deletion and closes
	 * the editor without saving; a removal with MOVED_TO switches the input to the new path.
	 */
	@Override
	public boolean visit(IResourceDelta delta) throws CoreException {
		if (delta == null) return true;
		IFile iFile = ((IFileEditorInput) getEditorInput()).getFile();
		if (! iFile.equals(delta.getResource())) return true;
		
		if (delta.getKind() == IResourceDelta.REMOVED) {
			// MOVED_TO is a bit flag, so it is tested by masking the flags instead of by equality.
			if ((delta.getFlags() 
					& IResourceDelta.MOVED_TO) 
					== 0) { /* the file has been deleted */
				// Resource-change callbacks can run off the UI thread, so editor work is scheduled
				// asynchronously on the SWT thread.
				ExecDomain.SWT.schedule(new GuardedRunnable() {
					@Override
					public void runGuarded() {
						VisualCGAEditor.this.getSite().getPage().closeEditor(VisualCGAEditor.this, false);
					}
				}, Exec.ASYNC);
			} else {  // the file has been renamed
				// The target path is resolved now, while the delta is still valid; the runnable
				// captures only the resulting IFile.
				IFile newFile = ResourcesPlugin.getWorkspace().getRoot().getFile(delta.getMovedToPath());
				ExecDomain.SWT.schedule(new GuardedRunnable(new IWorkbenchPart[] {this}) {
				
					@Override
					public void runGuarded() {
						setInputWithNotify(new FileEditorInput(newFile));
					}
				}, Exec.ASYNC);
						
			}
		}
		return true;
	}
	
	/**
	 * Reacts only to PROP_INPUT, which setInputWithNotify fires after Save As or a move: updates
	 * the tab name and the service's file, moves the rule-file listener from the old rule file to
	 * the new one, and registers as compiler listener for the new file.
	 */
	@Override
	public void propertyChanged(Object source, int propId) {
		if (propId == IEditorPart.PROP_INPUT) {
			final IFileEditorInput fileInput = (IFileEditorInput)getEditorInput();
			setPartName(fileInput.getName());
			final IFile file = fileInput.getFile();
			service.setFile(file);			
			// The old registration is removed before withListener is overwritten; otherwise the
			// old rule file would keep notifying this editor.
			if(withListener!= null) {
				withListener.removeChangeListener(this);
			}			
			withListener = CERuleFile.get(file);
			if(withListener!= null) {
				withListener.addChangeListener(this);
			}
			CGAGlobalBuildState.getDefault().addCompilerListener(XFile.get(file), this);
		}
	}

}
